/*
 * Shows a screen inflated from unitword_check_word_answer, built from this shell, the inner
 * SceneCheckAnswer and a single ActorCheckAsnwer. The constructor installs a DictateExitMenuHandle
 * as mBaseMenu before any view exists. onLoadView then creates the scene, whose constructor
 * creates the actor and attaches the root view. The scene's own onLoadView binds that actor to
 * unitword_check_answer_actor. The shell reports the scene as its start scene, ignores all
 * messages and activity results, and makes paired MobclickAgent calls under "CheckAnswerPage".
 */
package com.iflytek.elpmobile.app.dictateword.unit_word;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.unit_word.actor.ActorCheckAsnwer;
import com.iflytek.elpmobile.app.dictateword.unit_word.actor.ActorChoiceDictate;
import com.iflytek.elpmobile.app.menu.DictateExitMenuHandle;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.umeng.analytics.MobclickAgent;

public class ShellCheckAnswer extends BaseShell {

    /**
     * Stays null until onLoadView runs, so getStartScene returns null before that.
     */
    private SceneCheckAnswer mStartScene = null;

    public ShellCheckAnswer() {
        mBaseMenu = new DictateExitMenuHandle(this);
    }

    @Override
    public void onLoadView() {
        View view = this.BindView(false, R.layout.unitword_check_word_answer);
        mStartScene = new SceneCheckAnswer(this, view);
    }

    @Override
    public BaseScene getStartScene() {
        return mStartScene;
    }

    @Override
    public String getShellName() {
        // The name comes from the runtime class, so a subclass would report its own simple name.
        return this.getClass().getSimpleName();
    }

    @Override
    public void OnClosed() {

    }

    @Override
    public boolean handleMessage(Context sender, int what, Object param) {
        // Returns false for every message and acts on none.
        return false;
    }

    /**
     * Static factory that only calls the ActorChoiceDictate constructor. Note that the constructor
     * takes the view before the dialog, the reverse of this method's parameter order.
     */
    public static ActorChoiceDictate getChoiceDictateActor(BaseScene scene, Dialog mDicatateDlg, View alertDialogView){
        return new ActorChoiceDictate(scene, alertDialogView, mDicatateDlg);
    }

    /**
     * The body is empty, so results delivered here are dropped and super.onActivityResult is not
     * called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back broadcasts KEYDOWN_BACK_ID with no payload before super.onKeyDown runs.
                AppModule.instace().broadcast(getContext(), ConstDef.KEYDOWN_BACK_ID, null);
                break;
            default: break;
        }
        // Every key, back included, still reaches the base handler, and its result is returned.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CheckAnswerPage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CheckAnswerPage");
        MobclickAgent.onPause(this);
    }

    /**
     * Inner scene with a single actor. Apart from the constructor and onLoadView, its lifecycle
     * and navigation hooks are empty overrides.
     */
    public class SceneCheckAnswer extends BaseScene {

        private BaseActor mStartActor = null;

        public SceneCheckAnswer(BaseShell shell, View root) {
            super(shell);
            // mStartActor is assigned before AttachView(root). The scene's onLoadView binds
            // whatever mStartActor holds when it runs.
            mStartActor = new ActorCheckAsnwer(this);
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
        protected void onShowScence() {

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
            // Binds the scene's single actor to the view with id unitword_check_answer_actor
            // inside the attached layout.
            this.bindView2Actor(mStartActor, R.id.unitword_check_answer_actor);
        }

        @Override
        public void OnCanNext(Boolean can) {

        }

        @Override
        public void OnCanPrevious(Boolean can) {

        }

    }
}
