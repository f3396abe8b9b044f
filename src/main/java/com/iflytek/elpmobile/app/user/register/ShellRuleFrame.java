/*
 * A shell, scene and actor chain whose only work is in ActorRule.onLoadView. There it reads the
 * rule_about extra, defaulting to 0 when absent, and loads one of two bundled HTML pages into the
 * WebView. Clicks and updates do nothing.
 */
package com.iflytek.elpmobile.app.user.register;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;

import org.json.JSONException;

/**
 * Shows a static page: "about us" when the int extra "rule_about" is 4 (as the settings screen
 * sends it), the registration rules otherwise. The pages are assets under rule/.
 */
public class ShellRuleFrame extends BaseShell {

	private SceneRule mStartScene = null;

	@Override
	public void onLoadView() {
		View v = BindView(false, R.layout.setting_rule);
		mStartScene = new SceneRule(this, v);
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
	public boolean handleMessage(Context context, int what, Object param) {
		// No broadcast messages are handled here.
		return false;
	}

	public class SceneRule extends BaseScene {

		private ActorRule mActorRule = null;

		public SceneRule(BaseShell shell, View view) {
			super(shell);
			// The actor is created before AttachView, so mActorRule is already set whenever
			// onLoadView binds it.
			mActorRule = new ActorRule(this);
			AttachView(view);
		}

		@Override
		public BaseActor getStartActor() {
			return mActorRule;
		}

		@Override
		protected void onInitScence() {

		}

		@Override
		protected void onCloseScence() {

		}

		@Override
		protected void onReleaseScence() {

		}

		@Override
		public void onLoadView() {
			bindView2Actor(mActorRule, R.id.setting_rule_ui);
		}
	}

	public class ActorRule extends BaseActor {

		public ActorRule(BaseScene scene) {
			super(scene);
		}

		@Override
		public void onLoadView() {
			// Example: the register screen sends ConstDef.RULE_VIEW, and any value other than 4,
			// including a missing extra read as 0, gives rule.html.
			boolean about = getContext().getIntent().getIntExtra("rule_about", 0) == 4;
			((WebView) findViewById(R.id.rule_web)).loadUrl(
					about ? "file:///android_asset/rule/about.html" : "file:///android_asset/rule/rule.html");
			super.onLoadView();
		}

		@Override
		public void onClick(View v) {

		}

		@Override
		public IActorResult update() throws JSONException {
			return null;
		}
	}
}
