/*
 * Inflates unitword_word_detail and drives it through the inner SceneWordDetail, whose
 * ActorWordDetail is bound to unitword_word_detail_main_actor. The menu is chosen in onLoadView
 * from the "type_id" intent extra, not in a constructor. RIGHT_WORD_LIST_VIEW and
 * ERROR_WORD_LIST_VIEW get a DictateExitMenuHandle, and every other value gets a
 * DictateDefaultMenuHandle given ShellSettingFrame. Every message except FINISH_WORD_LIST passes
 * unchanged from shell to scene to actor. A boolean flag is exposed through getUpdate and
 * setUpdate.
 */
package com.iflytek.elpmobile.app.dictateword.unit_word;

import android.content.Context;
import android.view.View;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.setting.ShellSettingFrame;
import com.iflytek.elpmobile.app.dictateword.unit_word.actor.ActorWordDetail;
import com.iflytek.elpmobile.app.menu.DictateDefaultMenuHandle;
import com.iflytek.elpmobile.app.menu.DictateExitMenuHandle;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.umeng.analytics.MobclickAgent;

public class ShellWordDetail extends BaseShell {

    private SceneWordDetail mStartScene = null;
    /**
     * Starts false and changes only through setUpdate.
     */
    private boolean mUpdate = false;

    public boolean getUpdate() {
        return mUpdate;
    }

    public void setUpdate(boolean update) {
        this.mUpdate = update;
    }

    @Override
    public void onLoadView() {
        // Reads 0 when the launching intent has no "type_id" extra, and 0 then takes whichever
        // branch matches it.
        int typeId = getContext().getIntent().getIntExtra("type_id", 0);
        switch (typeId) {
            case ConstDef.RIGHT_WORD_LIST_VIEW:
            case ConstDef.ERROR_WORD_LIST_VIEW:
                mBaseMenu = new DictateExitMenuHandle(this);
                break;
            default:
                mBaseMenu = new DictateDefaultMenuHandle(this, ShellSettingFrame.class);
                break;
        }

        View view = this.BindView(false, R.layout.unitword_word_detail);
        // The menu is assigned above before the scene is built, so mBaseMenu is set by the time
        // this method returns.
        mStartScene = new SceneWordDetail(this, view);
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
            // FINISH_WORD_LIST finishes the activity and is not passed on to the scene.
            case ConstDef.FINISH_WORD_LIST:
                // finish() ends the activity, and the message goes no further.
                finish();
                break;
            default:
                // Any other code, known or not, reaches the scene and then the actor with sender,
                // what and param unchanged. Their results are discarded.
                mStartScene.handleMessage(sender, what, param);
                break;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WordDetailPage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WordDetailPage");
        MobclickAgent.onPause(this);
    }

    public class SceneWordDetail extends BaseScene {

        private BaseActor mStartActor = null;

        public SceneWordDetail(BaseShell shell, View root) {
            super(shell);
            // The actor is created before AttachView(root), so it exists when the scene's
            // onLoadView binds it.
            mStartActor = new ActorWordDetail(this);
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
            this.bindView2Actor(mStartActor, R.id.unitword_word_detail_main_actor);
        }

        @Override
        public void OnCanNext(Boolean can) {

        }

        @Override
        public void OnCanPrevious(Boolean can) {

        }

        /**
         * Calls the actor's onLoadView directly and does not repeat the scene's bindView2Actor
         * step.
         */
        public void reloadView() {
            mStartActor.onLoadView();
        }

        /**
         * The actor's result is discarded and false is always returned. The cast relies on the
         * constructor always storing an ActorWordDetail.
         */
        public boolean handleMessage(Context sender, int what, Object param) {
            ((ActorWordDetail)mStartActor).handleMessage(sender, what, param);
            return false;
        }
    }
}
