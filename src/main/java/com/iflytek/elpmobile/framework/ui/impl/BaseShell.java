/*
 * Base activity of the app. onCreate registers the shell with AppModule and then calls onLoadView,
 * whose scenes add themselves to mScenes through their constructors. Resume and pause walk the
 * scenes, and destroy releases them, calls OnClosed, clears the keep-screen-on flag and
 * unregisters the shell. The menu callbacks go to mBaseMenu when one is set.
 */
package com.iflytek.elpmobile.framework.ui.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.interfaces.IBaseMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of the app. onCreate builds it through onLoadView, which binds a layout (BindView) and
 * creates the scenes. Every scene built with this shell registers itself here: on resume each is
 * shown, on pause each is closed, and on destroy each releases its start actor. Messages from
 * AppModule.broadcast arrive in handleMessage.
 */
public abstract class BaseShell extends Activity {

	/**
	 * Options menu handle. Some shells set it in their constructor and others in onLoadView, so it
	 * is read afresh on every menu call.
	 */
	protected IBaseMenu mBaseMenu = null;

	/**
	 * Filled only by BaseScene's constructor through addScene; cleared in onDestroy.
	 */
	private final List<BaseScene> mScenes = new ArrayList<BaseScene>();
	private boolean mIsShow = false;

	public abstract void onLoadView();

	public abstract BaseScene getStartScene();

	public abstract void OnClosed();

	public abstract boolean handleMessage(Context sender, int msgTag, Object param);

	public String getShellName() {
		return getClass().getSimpleName();
	}

	public Activity getContext() {
		return this;
	}

	void addScene(BaseScene scene) {
		mScenes.add(scene);
	}

	/**
	 * Inflates the layout, makes it the content view and returns its root. Every caller passes
	 * false for the flag, which changes nothing.
	 */
	public View BindView(boolean isFullScreen, int layoutId) {
		// Inflated without a parent; setContentView then places the view in the window.
		View view = getLayoutInflater().inflate(layoutId, null);
		setContentView(view);
		return view;
	}

	/** True between onResume and onPause. */
	public boolean isShow() {
		return mIsShow;
	}

	/** Keeps the screen on while this shell shows. Calling it again changes nothing. */
	public void acquireWakeLock() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void releaseWakeLock() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before onLoadView, so the shell is already in AppModule's list while its
		// scenes are built.
		AppModule.instace().addShell(this);
		onLoadView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsShow = true;
		// Iterates a copy, so a scene built during a callback cannot break the loop.
		for (BaseScene scene : new ArrayList<BaseScene>(mScenes)) {
			scene.onShowScence();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsShow = false;
		for (BaseScene scene : new ArrayList<BaseScene>(mScenes)) {
			// Pause calls each scene's own onCloseScence; the actors are not told here.
			scene.onCloseScence();
		}
	}

	@Override
	protected void onDestroy() {
		for (BaseScene scene : new ArrayList<BaseScene>(mScenes)) {
			// Each scene releases its start actor before the list is cleared, and OnClosed runs
			// only after all of them.
			scene.release();
		}
		mScenes.clear();
		OnClosed();
		// Placed before super.onDestroy, so the window is still there when the keep-screen-on flag
		// is cleared.
		releaseWakeLock();
		AppModule.instace().removeShell(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// mBaseMenu is read at each call, so a menu set after creation still takes the call.
		if (mBaseMenu != null) {
			return mBaseMenu.onCreateOptionsMenu(menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (mBaseMenu != null) {
			return mBaseMenu.onPrepareOptionsMenu(menu);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mBaseMenu != null) {
			return mBaseMenu.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		if (mBaseMenu != null) {
			mBaseMenu.onOptionsMenuClosed(menu);
		} else {
			super.onOptionsMenuClosed(menu);
		}
	}
}
