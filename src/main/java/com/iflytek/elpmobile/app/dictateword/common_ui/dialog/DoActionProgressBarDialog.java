/*
 * A progress dialog that runs a DialogAction for as long as it is visible. setAction registers the
 * dialog as the action's status listener. show() then starts the action. Progress reports move the
 * bar, and a completion report dismisses the dialog. Every dismiss calls cancelAction, including
 * the dismiss that completion triggers.
 */
package com.iflytek.elpmobile.app.dictateword.common_ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 拥有进度条并且能够根据delegated 对象完成特定操作的自定义对话框
 */
public class DoActionProgressBarDialog extends ProgressDialog implements OnDialogActionStatusListener {

    protected DialogAction mAction;

    public DoActionProgressBarDialog(Context context) {
        super(context);
    }

    public void setAction(DialogAction action) {
        // The listener is attached here, so setAction must be called before show() for progress
        // and completion to reach this dialog.
        mAction = action;
        if (mAction != null) {
            mAction.setOnDialogActionCompleteListener(this);
        }
    }

    @Override
    public void show() {
        super.show();
        if (mAction != null) {
            mAction.doAction();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mAction != null) {
            mAction.cancelAction();
        }
    }

    @Override
    public void onActionComplete() {
        this.dismiss();
    }

    @Override
    public void onActionProgress(int progress) {
        this.setProgress(progress);
    }
}
