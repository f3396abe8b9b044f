/*
 * Hosts the score report screen. onLoadView inflates report_card and builds the single scene,
 * which creates ActorScoreReport and binds it to report_card_main. The shell installs the exit
 * menu, finishes itself on a CLOSE_SCORE_REPORT broadcast, routes Back through the scene, and
 * reports page start and end to Umeng analytics on resume and pause.
 */
package com.iflytek.elpmobile.app.dictateword.report;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.menu.DictateExitMenuHandle;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.umeng.analytics.MobclickAgent;

public class ShellScoreReport extends BaseShell {

	/**
	 * Creates the report actor before calling AttachView with the inflated report_card view.
	 */
	public class SceneWordList extends BaseScene {

		private BaseActor mStartActor = null;

		public SceneWordList(BaseShell shell, View view) {
			super(shell);
			mStartActor = new ActorScoreReport(this);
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
			// report_card_main is also the view that ActorScoreReport captures when sharing the
			// score.
			bindView2Actor(mStartActor, R.id.report_card_main);
		}

		@Override
		public void OnCanNext(Boolean canNext) {
		}

		@Override
		public void OnCanPrevious(Boolean canPrev) {
		}

		/**
		 * Back finishes the activity and broadcasts REQUEST_BACK_WORD_LIST. Returning true marks the
		 * key as consumed.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			getContext().finish();
			AppModule.instace().broadcast(getContext(), ConstDef.REQUEST_BACK_WORD_LIST, null);
			return true;
		}

	}

	/**
	 * Null until onLoadView runs; getStartScene and the Back handling both read it.
	 */
	private SceneWordList mStartScene = null;

	@Override
	public void onLoadView() {
		View v = BindView(false, R.layout.report_card);
		mStartScene = new SceneWordList(this, v);
	}

	public ShellScoreReport() {
		// The exit menu handler is set at construction, before onLoadView builds the scene.
		mBaseMenu = new DictateExitMenuHandle(this); //退出菜单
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
	public boolean handleMessage(Context context, int what, Object obj) {

		// CLOSE_SCORE_REPORT finishes this report; every message returns false.
		switch (what) {
		case ConstDef.CLOSE_SCORE_REPORT:
			this.finish();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back broadcasts KEYDOWN_BACK_ID first, then the scene finishes and broadcasts
		// REQUEST_BACK_WORD_LIST. The scene always returns true, so super.onKeyDown never runs
		// for Back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppModule.instace().broadcast(this.getContext(), ConstDef.KEYDOWN_BACK_ID, null);
			boolean result = mStartScene.onKeyDown(keyCode, event);
			if (result)
				return result;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart and onPageEnd use the same page name so Umeng can pair the start and end of
		// each visit.
		MobclickAgent.onPageStart("ScoreReportPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ScoreReportPage");
		MobclickAgent.onPause(this);
	}
}
