/*
 * Inflates one of two word-list layouts and drives it through the inner SceneWordList, whose
 * ActorWordChoice is bound to unitword_word_list_main_actor. The "type_id" intent extra, read in
 * onLoadView and kept in mViewType, decides three things: the menu, the layout and the back-key
 * behavior. RIGHT_WORD_LIST_VIEW and ERROR_WORD_LIST_VIEW get an exit menu and default back
 * handling. Other types get a GoEditModeMenuHandle in edit mode, and back becomes a broadcast.
 * Messages other than FINISH_WORD_LIST pass unchanged to the scene and then the actor.
 */
package com.iflytek.elpmobile.app.dictateword.unit_word;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.setting.ShellSettingFrame;
import com.iflytek.elpmobile.app.dictateword.unit_word.actor.ActorChoiceDictate;
import com.iflytek.elpmobile.app.dictateword.unit_word.actor.ActorWordChoice;
import com.iflytek.elpmobile.app.menu.DictateExitMenuHandle;
import com.iflytek.elpmobile.app.menu.GoEditModeMenuHandle;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.umeng.analytics.MobclickAgent;

public class ShellWordList extends BaseShell {

    private SceneWordList mStartScene = null;
    /**
     * Holds the "type_id" extra, or 0 when it is absent, copied in onLoadView. onKeyDown reads it
     * to choose the back behavior.
     */
    private int mViewType = 0;

    @Override
    public void onLoadView() {
        mViewType = getContext().getIntent().getIntExtra("type_id", 0);
        switch (mViewType) {
            case ConstDef.RIGHT_WORD_LIST_VIEW:
            case ConstDef.ERROR_WORD_LIST_VIEW:
                mBaseMenu = new DictateExitMenuHandle(this);
                break;
            default:
                // The cast on the next line is valid only because mBaseMenu was just assigned a
                // GoEditModeMenuHandle.
                mBaseMenu = new GoEditModeMenuHandle(this, ShellSettingFrame.class);
                ((GoEditModeMenuHandle) mBaseMenu).setEditModel(true);
                break;
        }
        View view;
        // Only NEW_WORD_LIST_VIEW uses the new-words layout. Every other type, including the right
        // and error lists, uses unitword_word_main_scene.
        if (mViewType == ConstDef.NEW_WORD_LIST_VIEW) {
            view = this.BindView(false, R.layout.unitword_newwords_main_scene);
        } else {
            view =  this.BindView(false, R.layout.unitword_word_main_scene);
        }

        mStartScene = new SceneWordList(this, view);
    }

    /**
     * The cast requires mBaseMenu to be a GoEditModeMenuHandle. onLoadView guarantees that only
     * for types other than RIGHT_WORD_LIST_VIEW and ERROR_WORD_LIST_VIEW.
     */
    public void setCancelEditModel(boolean canncel) {
        ((GoEditModeMenuHandle) mBaseMenu).setCancelEditModel(canncel);
    }

    @Override
    public BaseScene getStartScene() {
        return mStartScene;
    }

    @Override
    public String getShellName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void OnClosed() {

    }

    @Override
    public boolean handleMessage(Context sender, int what, Object param) {
        switch (what) {
            // FINISH_WORD_LIST finishes the activity without reaching the scene.
            case ConstDef.FINISH_WORD_LIST:
                // finish() ends the activity, and this message goes no further.
                finish();
                break;
            default:
                // Any other code reaches the scene with sender, what and param unchanged.
                mStartScene.handleMessage(sender, what, param);
                break;
        }
        // Returns false whatever the scene or actor does.
        return false;
    }


    /**
     * Static factory that only calls the ActorChoiceDictate constructor, which takes the view
     * before the dialog.
     */
    public static ActorChoiceDictate getChoiceDictateActor(BaseScene scene, Dialog mDicatateDlg, View alertDialogView){
        return new ActorChoiceDictate(scene, alertDialogView, mDicatateDlg);
    }

    /**
     * The body is empty, so results are dropped and super.onActivityResult is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Hands back the intent that launched this activity as the result data, with result code 16,
     * then finishes. setResult has to come before finish for the result to reach the caller.
     */
    public void clickBackMain() {
        Intent intent = this.getContext().getIntent();
        this.setResult(16, intent);
        this.getContext().finish();
    }

    /**
     * The back key always returns true, even when super.onKeyDown ran, because its result is
     * ignored. Every other key returns the base handler's result directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // For types 1 and 2, back takes the base path. For all other types it broadcasts
                // WORD_SELECTED_KEY_BACK instead, and the base back handling never runs.
                if (mViewType == ConstDef.ERROR_WORD_LIST_VIEW || mViewType == ConstDef.RIGHT_WORD_LIST_VIEW) {
                    super.onKeyDown(keyCode, event);
                } else {
                    AppModule.instace().broadcast(this.getContext(), ConstDef.WORD_SELECTED_KEY_BACK, null);
                }
                break;
            default:
                return super.onKeyDown(keyCode,event);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WordListPage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WordListPage");
        MobclickAgent.onPause(this);
    }

    public class SceneWordList extends BaseScene {

        /**
         * Declared as ActorWordChoice rather than BaseActor, so handleMessage can call the actor
         * without a cast.
         */
        private ActorWordChoice mStartActor = null;

        public SceneWordList(BaseShell shell, View root) {
            super(shell);
            // The actor is created before AttachView(root), so it exists when the scene's
            // onLoadView binds it.
            mStartActor = new ActorWordChoice(this);
            this.AttachView(root);
        }

        @Override
        public Boolean isAutoPlay() {
            return false;
        }

        @Override
        public String getSceneName() {
            return this.getClass().getSimpleName();
        }

        @Override
        public BaseActor getStartActor() {
            return mStartActor;
        }

        @Override
        protected void onCloseScence() {

        }

        @Override
        protected void onInitScence() {

        }

        @Override
        protected void onReleaseScence() {

        }

        @Override
        public void onLoadView() {
            // Both layouts the shell may inflate are bound through this one id.
            this.bindView2Actor(mStartActor, R.id.unitword_word_list_main_actor);
        }

        @Override
        public void OnCanNext(Boolean can) {

        }

        @Override
        public void OnCanPrevious(Boolean can) {

        }

        /**
         * The actor's result is discarded, and false is always returned.
         */
        public boolean handleMessage(Context sender, int what, Object param) {
            mStartActor.handleMessage(sender, what, param);
            return false;
        }
    }
}
