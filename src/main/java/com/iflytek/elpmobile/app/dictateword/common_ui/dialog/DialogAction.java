/*
 * A job that a dialog starts once it is shown and stops once it is cancelled.
 */
package com.iflytek.elpmobile.app.dictateword.common_ui.dialog;

/**
 * 表示需要显示窗口后需要执行的动作
 */
public interface DialogAction {

    void setOnDialogActionCompleteListener(OnDialogActionStatusListener listener);   // 传递数据状态监听器
    void doAction();            // 显示窗口后需要执行的操作
    void cancelAction();        // 窗口取消后需要停止的操作
}
