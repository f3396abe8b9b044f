/*
 * Welcome-screen shell that resets the shared Director on create, registers a MobileUploadEvent
 * with AppModule, and starts the sync service when storage is present and no data is loaded yet.
 * onLoadView inflates the layout and builds a SceneEnterSofte, whose single ActorEnterSofteWare is
 * the start actor. Message tags 2104 and 2105 both lead to the same jump to ShellBookFrame, after
 * which this shell finishes. The back key either skips all handling or relaunches ShellRootFrame
 * with FLAG_ACTIVITY_CLEAR_TOP, the flag value ShellRootFrame checks for. Umeng page timing is
 * opened in onResume and closed in onPause.
 */
package com.iflytek.elpmobile.app.dictateword.welcomepage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.book.ShellBookFrame;
import com.iflytek.elpmobile.app.dictateword.unit_word.actor.ActorChoiceDictate;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.service.AlarmReceiver;
import com.iflytek.elpmobile.logicmodule.user.controller.MobileUploadEvent;
import com.iflytek.elpmobile.utils.IniUtils;
import com.iflytek.elpmobile.utils.OSUtils;
import com.umeng.analytics.MobclickAgent;

public class ShellEnterSofte extends BaseShell {

	private SceneEnterSofte mStartScene = null;

	/**
	 * Builds a choice-dictate actor for another scene; the constructor takes the view before the
	 * dialog, the reverse of this method's parameter order.
	 */
	public static ActorChoiceDictate getChoiceDictateActor(
			BaseScene parent_scene, Dialog choice_dlg, View choice_dict_view) {
		return new ActorChoiceDictate(parent_scene, choice_dict_view,
				choice_dlg);
	}

	@Override
	public void onLoadView() {
		View startView = BindView(false, R.layout.enter_softeware_main);
		// The scene is created only here, so getStartScene returns null until onLoadView has run.
		mStartScene = new SceneEnterSofte(this, startView);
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

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.onError(this);
		// Automatic activity tracking is turned off so the manual onPageStart and onPageEnd calls
		// in onResume and onPause do the page timing.
		MobclickAgent.openActivityDurationTrack(false);
		// The Director singleton is closed before being bound to this activity, so state from an
		// earlier activity is dropped first.
		Director.getInstance().close();
		Director.getInstance().InitActivity(this);
		AppModule.instace().setMobileApkEvent(new MobileUploadEvent());
		// The sync service starts only when external storage exists and the Director has not
		// loaded data yet.
		if (OSUtils.ExistSDCard() && !Director.getInstance().hasLoadData())
			AlarmReceiver.startTaskSyncService(this);
	};

	@Override
	public boolean handleMessage(Context context, int msgTag, Object obj) {
		switch (msgTag) {
		case 2104:
			clickInSoftwareMain();
			break;

		case 2105:
			clickInSoftwareMain();
			break;
		default:
			break;
		}
		// Returns false for every tag, including 2104 and 2105.
		return false;
	}

	public class SceneEnterSofte extends BaseScene {

		private BaseActor mStartActor = null;

		public SceneEnterSofte(BaseShell hostShell, View hostView) {
			super(hostShell);
			// The actor is built in the constructor, so getStartActor returns it from then on,
			// before onLoadView binds it to its view id.
			mStartActor = new ActorEnterSofteWare(this);
			AttachView(hostView);
		}

		@Override
		public Boolean isAutoPlay() {
			return false;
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
		public String getSceneName() {
			return this.getClass().getSimpleName();
		}

		@Override
		public void onLoadView() {
			bindView2Actor(mStartActor, R.id.enter_softeware_main_actor);
		}

		@Override
		public void OnCanNext(Boolean canNext) {

		}

		@Override
		public void OnCanPrevious(Boolean canPrevious) {

		}

		@Override
		public BaseActor getStartActor() {
			return mStartActor;
		}
	}

	public void clickInSoftwareMain() {
		Intent jumpmain = new Intent();
		jumpmain.setClass(this, ShellBookFrame.class);
		// The shell finishes right after the launch, so the welcome screen does not stay beneath
		// the book frame.
		startActivityForResult(jumpmain, 18);
		finish();
	}

	@Override
	public void onDestroy() {
		// Reports the start actor to the upload event set in onCreate before the base class tears
		// down; this depends on mStartScene having been built in onLoadView.
		AppModule.instace().getMobileApkEvent()
				.onActorEndMe(mStartScene.getStartActor());
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == event.KEYCODE_BACK) {
			// With data already loaded and the ini flag app_used equal to 1, the method returns at
			// once, skipping both the relaunch and the base class key handling.
			if (Director.getInstance().hasLoadData()
					&& IniUtils.getInt("app_used", 0) == 1) {
				return false;
			}
			Intent intent = new Intent();
			intent.setClass(this, ShellRootFrame.class);
			// ShellRootFrame finishes when its intent flags equal this single flag, so this back
			// path clears the stack down to it and then closes it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WelcomePage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WelcomePage");
		MobclickAgent.onPause(this);
	}
}
