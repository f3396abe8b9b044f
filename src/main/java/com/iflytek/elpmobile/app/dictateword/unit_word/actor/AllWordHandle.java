/*
 * Shows a blocking progress dialog while words are written into the database, then hands a
 * WordIdentifyControllor task to TaskExecuter along with the actor's current handler.
 * startProgress_insert2DB runs both steps in order; cancelBar dismisses the dialog afterwards and
 * relies on startBar having created it.
 */
package com.iflytek.elpmobile.app.dictateword.unit_word.actor;

import android.app.ProgressDialog;

import com.iflytek.elpmobile.framework.msg.entity.TaskExecuter;

public class AllWordHandle {

    public static final int DOWNLOAD_COMPLETE = 0;
    public static final int DOWNLOAD_FAIL = 1;

    public ActorHandle mActor = null;
    private ProgressDialog mDialog = null;

    public AllWordHandle(ActorHandle actor) {
        mActor = actor;
    }

    private void startBar() {
        mDialog = ProgressDialog.show(mActor.getCurrentActivity(), "单词正在入库",
                "请稍等！", true);
        // Back presses cannot close the dialog, so it stays up until cancelBar dismisses it.
        mDialog.setCancelable(false);
    }

    public void cancelBar() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void insertintoDB() {
        WordIdentifyControllor controllor = new WordIdentifyControllor();
        // The task is posted with the actor's handler, which receives its outcome.
        TaskExecuter.postExecute(controllor, mActor.getCurrentHandle());
    }
    
    public void startProgress_insert2DB()
    {
        startBar();
        insertintoDB();
    }
}
