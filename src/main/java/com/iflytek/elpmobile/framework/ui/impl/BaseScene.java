/*
 * Scenes sit between a shell and its actors. The constructor registers the scene with the shell,
 * so the shell drives onShowScence, onCloseScence and release for it. AttachView stores the root,
 * picks the client group, then runs onInitScence and onLoadView in that order; onLoadView hands
 * views to actors, whose AttachView runs their own onLoadView.
 */
package com.iflytek.elpmobile.framework.ui.impl;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A part of a shell's screen that owns actors. A scene registers with its shell when it is
 * built. AttachView gives it its root view and then loads it (onInitScence, onLoadView), where
 * the scene hands views to its actors with bindView2Actor or addView2Actor.
 */
public abstract class BaseScene implements View.OnClickListener {

	/** Where actors' show() adds their views: the scene root unless a scene sets another group. */
	protected ViewGroup mClientViewGroup = null;

	private BaseShell mShell = null;
	private View mRootView = null;

	public BaseScene(BaseShell shell) {
		mShell = shell;
		// Runs inside the base constructor, before subclass fields are set; addScene only stores
		// the reference.
		shell.addScene(this);
	}

	public abstract BaseActor getStartActor();

	protected abstract void onInitScence();

	protected abstract void onCloseScence();

	protected abstract void onReleaseScence();

	public abstract void onLoadView();

	/** Runs when the shell resumes: the start actor is told it shows again. */
	protected void onShowScence() {
		// Only the start actor is notified; other actors are left to the subclass.
		BaseActor actor = getStartActor();
		if (actor != null) {
			actor.onShowActor();
		}
	}

	/** Runs when the shell is destroyed: the start actor is closed and released, then the scene. */
	void release() {
		// Only the start actor is closed and released here; onReleaseScence runs afterwards for
		// anything else the scene owns.
		BaseActor actor = getStartActor();
		if (actor != null) {
			actor.onClose();
			actor.onRelease();
		}
		onReleaseScence();
	}

	public Boolean isAutoPlay() {
		return Boolean.FALSE;
	}

	public String getSceneName() {
		return getClass().getSimpleName();
	}

	public void OnCanNext(Boolean canNext) {
	}

	public void OnCanPrevious(Boolean canPrevious) {
	}

	@Override
	public void onClick(View v) {
	}

	public BaseShell getShell() {
		return mShell;
	}

	public Activity getContext() {
		return mShell;
	}

	public Resources getResources() {
		return getContext().getResources();
	}

	public void AttachView(View view) {
		mRootView = view;
		// A root that is not a ViewGroup leaves mClientViewGroup as it was.
		if (view instanceof ViewGroup) {
			mClientViewGroup = (ViewGroup) view;
		}
		// Init comes before load, so onLoadView can rely on what onInitScence prepared.
		onInitScence();
		onLoadView();
	}

	public View findViewById(int viewId) {
		return mRootView.findViewById(viewId);
	}

	/** The actor takes over a view that is already in the scene's layout. */
	public void bindView2Actor(BaseActor actor, int viewId) {
		// The id is looked up under the scene root; the view it finds becomes the actor's own.
		actor.AttachView(findViewById(viewId));
	}

	/** The layout is inflated into the scene's client group and given to the actor. */
	public void addView2Actor(BaseActor actor, int layoutId) {
		// Inflating against the group with attach false applies layout params suited to that
		// group; the explicit addView then attaches the view once.
		View view = LayoutInflater.from(getContext()).inflate(layoutId,
				mClientViewGroup, false);
		mClientViewGroup.addView(view);
		actor.AttachView(view);
	}
}
