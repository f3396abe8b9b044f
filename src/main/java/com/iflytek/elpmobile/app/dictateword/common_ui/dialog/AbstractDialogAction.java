/*
 * Base for dialog actions. It keeps the delegate object given at construction and the status
 * listener that a dialog registers, so subclasses can report progress and completion to it.
 */
package com.iflytek.elpmobile.app.dictateword.common_ui.dialog;

/**
 * 抽象的显示窗口需要执行的操作
 */
public abstract class AbstractDialogAction implements DialogAction {

    protected Object mDelegate;                 // delegate对象
    protected OnDialogActionStatusListener mListener;              // 执行完成的时候进行通知

    protected AbstractDialogAction(Object delegate) {
        mDelegate = delegate;
    }

    public Object getDelegate() {
        return mDelegate;
    }

    @Override
    public void setOnDialogActionCompleteListener(OnDialogActionStatusListener listener) {
        mListener = listener;
    }
}
