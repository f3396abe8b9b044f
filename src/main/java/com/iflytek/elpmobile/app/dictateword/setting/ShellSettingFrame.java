/*
 * Hosts the settings screen as a shell with one scene and one actor. onLoadView inflates the
 * settings layout and builds SceneSetting, which creates ActorSettingMain and binds it to the main
 * settings view. Messages and the back key pass from shell to scene to actor, so onLoadView must
 * run before handleMessage or a back press reaches mStartScene. Page analytics start in onResume
 * and stop in onPause.
 */
package com.iflytek.elpmobile.app.dictateword.setting;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.iflytek.elpmobile.app.common_ui.cropimage.CropHelper;
import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.menu.DictateExitMenuHandle;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.umeng.analytics.MobclickAgent;

public class ShellSettingFrame extends BaseShell {

	/**
	 * 开始个人中心主场景
	 */
	private SceneSetting mStartScene = null;

	public ShellSettingFrame() {
		// Uses the dictation exit menu handler as this shell's menu.
		mBaseMenu = new DictateExitMenuHandle(this);
	}

	@Override
	public void onLoadView() {
		View v = BindView(false, R.layout.user_setting_main);
		mStartScene = new SceneSetting(this, v);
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
	public boolean handleMessage(Context context, int action, Object param) {
			// Forwards to the scene and always returns false, whatever the scene returns.
			mStartScene.handleMessage(context, action, param);
		return false;
	}

	public class SceneSetting extends BaseScene {

		private ActorSettingMain mActorSettingMain = null;

		public SceneSetting(BaseShell shell, View view) {
			super(shell);
			mActorSettingMain = new ActorSettingMain(this);
			// The actor is created before the view is attached, so it already exists when
			// onLoadView binds it.
			AttachView(view);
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
			return mActorSettingMain;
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
			bindView2Actor(mActorSettingMain, R.id.user_setting_main);
		}

		@Override
		public void OnCanNext(Boolean canNext) {

		}

		@Override
		public void OnCanPrevious(Boolean canPrev) {

		}

		public boolean handleMessage(Context context, int action, Object param) {
			mActorSettingMain.handleMessage(context, action, param);
			return false;
		}

		public boolean onKeyDown(int keyCode, KeyEvent event) {
			mActorSettingMain.onKeyDown(keyCode, event);
			// Always reports the key as handled, so back never falls through to the default
			// handling.
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only back goes to the scene; other keys get the base shell's handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			return mStartScene.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Crop results go to CropHelper before the base class sees them.
		new CropHelper(this).handleResult(getContext(), requestCode, resultCode, data, 2112);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This page name pairs with onPageEnd in onPause so the analytics session counts time on
		// this screen.
		MobclickAgent.onPageStart("SettingFramePage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingFramePage");
		MobclickAgent.onPause(this);
	}


}
