/*
 * The screen shell for the word-identify quiz. On load it holds a wake lock, binds the main
 * layout, and builds a scene whose single actor runs the quiz. Messages pass from the shell to the
 * scene to the actor, and the back key goes straight to the actor. Umeng analytics records page
 * start and end around resume and pause.
 */
package com.iflytek.elpmobile.app.dictateword.word_identify;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.menu.DictateExitMenuHandle;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.umeng.analytics.MobclickAgent;

public class ShellWordIdentify extends BaseShell {
	
	private SceneWordIdentify mScene = null;

	public ShellWordIdentify() {
		// Sets up the exit menu handler for this shell.
		mBaseMenu = new DictateExitMenuHandle(this);
	}

	@Override
	public void onLoadView() {
		// The wake lock is taken before the view is bound.
		acquireWakeLock();
		View sceneView = BindView(false, R.layout.word_identify_main);
		mScene = new SceneWordIdentify(this, sceneView);
	}

	public class SceneWordIdentify extends BaseScene {

		private ActorBaseWordIdentify mStartActor = null;

		public SceneWordIdentify(BaseShell shell, View sceneView) {
			super(shell);
			// The actor must exist before AttachView, because onLoadView binds it to the actor
			// view id.
			mStartActor = new ActorBaseWordIdentify(this);
			AttachView(sceneView);
		}

		public ActorBaseWordIdentify getActor() {
			return mStartActor;
		}

		@Override
		protected void onInitScence() {

		}

		@Override
		public BaseActor getStartActor() {
			return mStartActor;
		}

		@Override
		public void onLoadView() {
			bindView2Actor(mStartActor, R.id.word_identify_main_actor);
		}

		public boolean handleMessage(Context context, int what, Object object) {
			switch (what) {
			// The scene also passes on message 10, but the shell only forwards the two
			// eye-protection codes, so 10 reaches the actor only when something calls the scene
			// directly.
			case 10:
			case ConstDef.EYE_PROTECT_TIMEEND:
			case ConstDef.EYE_PROTECT_TIMECANCEL:
				mStartActor.handleMessage(context,what,object);
				break;
			}
			// Returns false even after forwarding.
			return false;
		}

		@Override
		protected void onReleaseScence() {
		}

		@Override
		protected void onCloseScence() {
		}

	}

	@Override
	public BaseScene getStartScene() {
		return mScene;
	}

	@Override
	public void OnClosed() {
		
	}

	@Override
	public boolean handleMessage(Context context, int what, Object object) {
		switch (what) {
		case ConstDef.EYE_PROTECT_TIMEEND:
		case ConstDef.EYE_PROTECT_TIMECANCEL:
			mScene.handleMessage(context, what, object);
			break;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back goes to the actor, but consumed stays false, so the key is reported as not
				// handled.
				mScene.getActor().onBackClick();
				break;
			default:
				consumed = super.onKeyDown(keyCode, event);
				break;
		}
		return consumed;
	}

    @Override
    protected void onResume() {
        super.onResume();
        // These calls pair with the onPageEnd and onPause calls in onPause.
        MobclickAgent.onPageStart("WordIdentifyPage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WordIdentifyPage");
        MobclickAgent.onPause(this);
    }
}
