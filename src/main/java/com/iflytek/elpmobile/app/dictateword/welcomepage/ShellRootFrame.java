/*
 * Entry shell with no scene or view that decides where to go on create. It first requests the
 * Umeng online config. If there is no SD card, it shows a toast and finishes. If it was started
 * with flags equal to FLAG_ACTIVITY_CLEAR_TOP, it finishes as well. Otherwise it opens
 * ShellEnterSofte and stays open beneath it.
 */
package com.iflytek.elpmobile.app.dictateword.welcomepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.utils.OSUtils;
import com.umeng.analytics.MobclickAgent;

public class ShellRootFrame extends BaseShell {

	@Override
	public void onLoadView() {

	}

	@Override
	public BaseScene getStartScene() {
		// Has no scene; all of its work happens in onCreate.
		return null;
	}

	@Override
	public void OnClosed() {

	}

	@Override
	public boolean handleMessage(Context context, int msgTag, Object obj) {
		return false;
	}

	public void onCreate(Bundle onSaveInstance) {
		super.onCreate(onSaveInstance);
		// The config request comes before the storage check, so it runs even when the shell
		// finishes at once.
		MobclickAgent.updateOnlineConfig(getContext());
		if (selectSD()) {
			finish();
			return;
		}
		Intent intent = getIntent();

		// The flags must equal FLAG_ACTIVITY_CLEAR_TOP exactly. Any other combination, including no
		// flags, opens the welcome shell instead.
		if ((intent != null) && intent.getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP) {
			finish();
		} else {
			Intent jumpnext = new Intent(ShellRootFrame.this,
					ShellEnterSofte.class);
			startActivity(jumpnext);
		}

	}

	/**
	 * Returns true when no card is present, which is the case where onCreate aborts; the toast is
	 * shown as a side effect.
	 */
	public boolean selectSD() {
		boolean noCard = false;
		if (OSUtils.ExistSDCard() == false) {
			Toast.makeText(getContext(), "请插入存储卡！", Toast.LENGTH_SHORT).show();
			noCard = true;
		}
		return noCard;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RootFrame");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RootFrame");
		MobclickAgent.onPause(this);
	}
}
