/*
 * Inflates online_bookinfo and drives it through the inner SceneEnterSofte, whose single
 * ActorOnlineBookDetail is bound to the view with id online_book_detail. The constructor installs
 * a DictateDefaultMenuHandle given ShellSettingFrame. Each key press passes from shell to scene to
 * actor, and the base handler runs afterwards. Messages and activity results are ignored. onResume
 * and onPause make paired MobclickAgent calls under "OnlineBookDownloadPage".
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
import com.iflytek.elpmobile.app.dictateword.unit_word.actor.ActorOnlineBookDetail;
import com.iflytek.elpmobile.app.menu.DictateDefaultMenuHandle;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.umeng.analytics.MobclickAgent;

/**
 * @description 词本预览界面
 */
public class ShellOnlineBookDownload extends BaseShell {

    /**
     * Assigned in onLoadView. onKeyDown dereferences it for every key, so keys are expected only
     * after the view is loaded.
     */
    private SceneEnterSofte mStartScene = null;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scene's return value is discarded and super.onKeyDown decides the result. Forwarding
        // a key to the actor therefore never suppresses the default handling.
        mStartScene.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Static factory that only calls the ActorChoiceDictate constructor, which takes the view
     * before the dialog.
     */
    public static ActorChoiceDictate getChoiceDictateActor(BaseScene scene, Dialog mDicatateDlg, View alertDialogView){
        return new ActorChoiceDictate(scene, alertDialogView, mDicatateDlg);
    }

    public ShellOnlineBookDownload() {
        mBaseMenu = new DictateDefaultMenuHandle(this, ShellSettingFrame.class);
    }

    @Override
    public String getShellName() {
        // Returns a fixed string rather than getSimpleName(), so renaming the class does not
        // change this value.
        return "ShellOnlineBookDwd";
    }

    @Override
    public BaseScene getStartScene() {
        return mStartScene;
    }

    @Override
    public boolean handleMessage(Context sender, int what, Object param) {
        // Returns false for every message without acting on it.
        return false;
    }

    /**
     * The body is empty, so results are dropped and super.onActivityResult is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void OnClosed() {

    }

    @Override
    public void onLoadView() {
        View view = this.BindView(false, R.layout.online_bookinfo);
        mStartScene = new SceneEnterSofte(this, view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("OnlineBookDownloadPage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OnlineBookDownloadPage");
        MobclickAgent.onPause(this);
    }

    public class SceneEnterSofte extends BaseScene {

        private BaseActor mStartActor = null;

        /**
         * The actor is created before AttachView(root), so mStartActor is set whenever the scene's
         * onLoadView binds it afterwards.
         */
        public SceneEnterSofte(BaseShell shell, View root) {
            super(shell);

            mStartActor = new ActorOnlineBookDetail(this);
            this.AttachView(root);
        }
        /**
         * Always returns true, whatever the actor does with the key. The cast relies on the
         * constructor always storing an ActorOnlineBookDetail.
         */
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            ((ActorOnlineBookDetail)mStartActor).onKeyDown(keyCode, event);
            return true;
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
        public Boolean isAutoPlay() {
            return false;
        }

        @Override
        public void OnCanNext(Boolean can) {

        }

        @Override
        public void OnCanPrevious(Boolean can) {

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
            // Binds the single actor to the view with id online_book_detail inside the attached
            // online_bookinfo layout.
            this.bindView2Actor(mStartActor, R.id.online_book_detail);
        }

    }
}
