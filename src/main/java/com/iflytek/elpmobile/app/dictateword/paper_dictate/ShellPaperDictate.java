/*
 * In onLoadView the shell builds its one scene from the main layout. The scene creates its actor
 * when it is constructed and binds it to the actor view in its own onLoadView. Of all messages,
 * only the two eye-protect codes pass down from shell to scene to actor. The home and back keys
 * follow the same path, and other keys are left to the base class. Resuming and pausing also start
 * and end analytics tracking under a fixed page name, and acquire or release the wake lock.
 */
package com.iflytek.elpmobile.app.dictateword.paper_dictate;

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

/**
 * Shell with a single scene and actor. It forwards the eye-protect messages and the home/back keys
 * down to the actor.
 */
public class ShellPaperDictate extends BaseShell {

	private ScenePaperDictate mStartScene = null;

	public ShellPaperDictate() {
		// The exit menu is set up before any view is loaded.
		mBaseMenu = new DictateExitMenuHandle(this);
	}

	@Override
	public void onLoadView() {
		View view = BindView(false, R.layout.paper_dictate_scence_main);
		// mStartScene is null until this runs, so getStartScene and the message and key forwarding
		// all depend on it having run.
		mStartScene = new ScenePaperDictate(this, view);
	}

	@Override
	public BaseScene getStartScene() {
		return mStartScene;
	}

	@Override
	public void OnClosed() {

	}

	@Override
	public String getShellName() {
		return getClass().getSimpleName();
	}

	
	// **********  ScencePaperDictate  ***********//
	public class ScenePaperDictate extends BaseScene {
		
		private ActorPaperDictate mStartActor = null;

		public ScenePaperDictate(BaseShell shell, View view) {
			super(shell);
			mStartActor = new ActorPaperDictate(this);
			AttachView(view);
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
			bindView2Actor(mStartActor, R.id.paper_dictate_main_actor);
		}

		public boolean handleMessage(Context context, int what, Object object) {

			switch (what) {
			case ConstDef.EYE_PROTECT_TIMEEND:
			case ConstDef.EYE_PROTECT_TIMECANCEL:
				mStartActor.handleMessage(context, what, object);
				break;
			default:
				break;
			}

			// Returns false for every code, whether it was forwarded or not.
			return false;
		}

		public boolean onKeyDown(int keyCode, KeyEvent event) {
			switch(keyCode){
			// Home closes the actor and then reloads its view; back only asks for confirmation
			// through the exit dialog.
			case KeyEvent.KEYCODE_HOME:mStartActor.onClose();mStartActor.onLoadView();break;
			case KeyEvent.KEYCODE_BACK:mStartActor.showExitAlertDialog();break;
			default:break;
			}
			return false;
		}

	}
	
	@Override
	public boolean handleMessage(Context context, int what, Object object) {

		switch (what) {
		case ConstDef.EYE_PROTECT_TIMEEND:
		case ConstDef.EYE_PROTECT_TIMECANCEL:
			mStartScene.handleMessage(context, what, object);
			break;
		default:
			break;
		}

		return false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
		// Releasing the wake lock on pause and acquiring it on resume keep it held only between
		// those two lifecycle calls.
		releaseWakeLock();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
		acquireWakeLock();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
			// Home and back are handled here and return false instead of reaching the base class;
			// every other key goes to super.
			mStartScene.onKeyDown(keyCode, event);
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		
		return false;
	}

}
