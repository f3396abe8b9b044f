/*
 * Each actor is both a click listener and a controller. setOnClickListener routes clicks on its
 * views to its onClick. setData stores a ViewModel, and update() does the work, whether
 * TaskExecuter, ControllerHandler or the actor's own code calls it. The empty hooks are called by
 * the scene: onShowActor on resume, then onClose and onRelease on destroy.
 */
package com.iflytek.elpmobile.framework.ui.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.mvc.interfaces.IBaseController;
import com.iflytek.elpmobile.framework.mvc.model.ViewModel;

import org.json.JSONException;

/**
 * The smallest unit of a screen: one view tree and its logic. An actor gets its view either from
 * its scene (AttachView, through bindView2Actor or addView2Actor) or by inflating mResourceId the
 * first time getView() is asked for it. Once the view is set, onLoadView fills it.
 */
public abstract class BaseActor implements View.OnClickListener, IBaseController {

	/** Layout that getView() inflates when no view was attached. */
	protected int mResourceId = 0;

	private BaseScene mScene = null;
	private View mView = null;
	private ViewModel mViewModel = null;

	public BaseActor(BaseScene scene) {
		mScene = scene;
	}

	/**
	 * Re-declared abstract so every concrete actor must supply update().
	 */
	@Override
	public abstract IActorResult update() throws JSONException;

	@Override
	public void setData(ViewModel viewModel) {
		mViewModel = viewModel;
	}


	public void onLoadView() {
	}

	public void onClose() {
	}

	public void onRelease() {
	}

	public void onShowActor() {
	}

	public BaseActor getPrevActor() {
		return null;
	}

	public BaseActor getNextActor() {
		return null;
	}

	public String getActorName() {
		return getClass().getSimpleName();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public BaseScene getScene() {
		return mScene;
	}

	public Activity getContext() {
		// Resolved through the scene to its shell on every call.
		return mScene.getContext();
	}

	public Resources getResources() {
		return getContext().getResources();
	}

	public void startActivity(Intent intent) {
		getContext().startActivity(intent);
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		getContext().startActivityForResult(intent, requestCode);
	}

	/** The view is stored before onLoadView runs, so onLoadView may already call getView(). */
	public void AttachView(View view) {
		mView = view;
		onLoadView();
	}

	public View getView() {
		if (mView == null && mResourceId != 0) {
			// The layout is inflated without a parent, and AttachView runs onLoadView, so the
			// first getView() call also fills the view.
			AttachView(LayoutInflater.from(getContext()).inflate(mResourceId, null));
		}
		return mView;
	}

	/** True while the actor has no view yet. */
	public boolean isEmpty() {
		return mView == null;
	}

	public View findViewById(int viewId) {
		// Needs a view to be attached first; mView is null until then.
		return mView.findViewById(viewId);
	}

	public void setOnClickListener(int viewId) {
		// The actor itself is the listener, so its onClick must dispatch by view id.
		findViewById(viewId).setOnClickListener(this);
	}

	/** Builds the view if needed, adds it to the scene's client group and shows it. */
	public void show() {
		View view = getView();
		// A view that already has a parent, such as one bound through bindView2Actor, is not added
		// again; Android throws if a view that has a parent is added to another group.
		if (view.getParent() == null) {
			mScene.mClientViewGroup.addView(view);
		}
		view.setVisibility(View.VISIBLE);
	}

	/** Shows the view again and reloads it, so it reflects data set while it was hidden. */
	public void showView() {
		mView.setVisibility(View.VISIBLE);
		// onLoadView runs on every showView, so it must tolerate being called again, e.g. setting
		// texts and listeners a second time.
		onLoadView();
	}

	public void hideView() {
		mView.setVisibility(View.GONE);
	}
}
