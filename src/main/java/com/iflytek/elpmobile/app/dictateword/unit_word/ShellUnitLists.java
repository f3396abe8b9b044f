/*
 * Inflates unitword_unit_main and hands it to the inner SceneUnitList, whose ActorUnitChoice is
 * bound to a view id also named unitword_unit_main. The constructor installs a
 * DictateDefaultMenuHandle given ShellSettingFrame before any view exists. MSG_UPDATE_BOOK_ITEM
 * travels from shell to scene to actor. At both hops the sender is replaced by the forwarding
 * object's context and the payload by null. onResume and onPause make paired MobclickAgent calls
 * under "UnitListsPage".
 */
package com.iflytek.elpmobile.app.dictateword.unit_word;

import android.content.Context;
import android.view.View;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.setting.ShellSettingFrame;
import com.iflytek.elpmobile.app.dictateword.unit_word.actor.ActorUnitChoice;
import com.iflytek.elpmobile.app.menu.DictateDefaultMenuHandle;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.umeng.analytics.MobclickAgent;

public class ShellUnitLists extends BaseShell {

    /**
     * Null until onLoadView. The MSG_UPDATE_BOOK_ITEM branch of handleMessage dereferences it.
     */
    private SceneUnitList mStartScene = null;

    public ShellUnitLists() {
        mBaseMenu = new DictateDefaultMenuHandle(this, ShellSettingFrame.class);
    }

    @Override
    public void onLoadView() {
        View view = this.BindView(false, R.layout.unitword_unit_main);
        mStartScene = new SceneUnitList(this, view);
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
            // Only MSG_UPDATE_BOOK_ITEM is forwarded. Every other message is dropped and returns false.
            case ConstDef.MSG_UPDATE_BOOK_ITEM:
                // The original sender and param are not passed on. The scene receives this shell's
                // context and null.
                mStartScene.handleMessage(this.getContext(), what, null);
                break;
            default:
                break;
        }
        // The scene's result is discarded, so false comes back even when the message was
        // forwarded.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("UnitListsPage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UnitListsPage");
        MobclickAgent.onPause(this);
    }

    public class SceneUnitList extends BaseScene {

        private BaseActor mStartActor = null;

        /**
         * Creates the actor before attaching the root view, so mStartActor is non-null from then
         * on.
         */
        public SceneUnitList(BaseShell shell, View root) {
            super(shell);

            mStartActor = new ActorUnitChoice(this);
            this.AttachView(root);
        }

        /**
         * Ignores its own sender and param, and forwards what with the scene's context and null.
         * It returns the actor's result, unlike the shell, which always returns false. The cast
         * holds because the constructor always stores an ActorUnitChoice.
         */
        public boolean handleMessage(Context sender, int what, Object param) {
            return ((ActorUnitChoice)mStartActor).handleMessage(this.getContext(), what, null);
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
            // The actor is bound to the view id unitword_unit_main, which shares its name with the
            // layout the shell inflated.
            this.bindView2Actor(mStartActor, R.id.unitword_unit_main);
        }

    }
}
