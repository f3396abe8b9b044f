/*
 * Callbacks through which a running action moves the dialog's progress bar or closes it.
 */
package com.iflytek.elpmobile.app.dictateword.common_ui.dialog;

/**
 * Dialog 状态监听器，进度条 or dismiss状态监听，对话框的执行状态同步至对话框
 */
public interface OnDialogActionStatusListener {

    void onActionComplete();
    void onActionProgress(int present);

}
