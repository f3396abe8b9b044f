/*
 * Stands in for the SlidingMenu library's com.slidingmenu.lib.SlidingMenu (not served by any
 * registry here). Written from this app's callers (SceneBookMain), with only the members they use.
 * The content lies over the menu; opening slides the content to the right by the menu's width,
 * uncovering the menu; closing slides it back. A horizontal swipe (from anywhere with
 * TOUCHMODE_FULLSCREEN) drags it, and a tap on the uncovered content closes it.
 */
package com.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

	/** The menu is on the left: the only mode there is. */
	public static final int LEFT = 0;
	/** A swipe anywhere on the content opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** attachToActivity puts the activity's content view above the menu. */
	public static final int SLIDING_CONTENT = 1;

	private static final int DURATION = 250;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout mBehind;
	private View mContent = null;
	private final GradientDrawable mShadow = new GradientDrawable(
			GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0x00000000, 0x55000000 });
	private int mShadowWidth = 0;
	private int mBehindOffset = 0;
	private int mBehindWidth = -1;
	private float mScrollScale = 0.33f;
	private int mTouchMode = 0;
	private boolean mSlidingEnabled = true;

	/** How far open, 0 (closed) to 1 (open); mMenuShowing is where it is heading. */
	private float mOpenFraction = 0;
	private boolean mMenuShowing = false;
	private boolean mSettledOpen = false;
	private ValueAnimator mAnimator = null;
	private OnOpenedListener mOpenedListener = null;
	private OnClosedListener mClosedListener = null;

	private final int mTouchSlop;
	private float mDownX, mDownY, mDragStart;
	private boolean mDragging = false;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		addView(mBehind);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMode(int mode) {
		// LEFT is the only mode.
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	/** The menu is as wide as this view less the offset (until setBehindWidth). */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		mBehindWidth = -1;
		requestLayout();
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		requestLayout();
	}

	/** How far the menu moves along with the content: 0 keeps it still, 1 moves it alongside. */
	public void setBehindScrollScale(float scale) {
		mScrollScale = scale;
		apply(mOpenFraction);
	}

	/** Moves the activity's content view into this view and this view into the activity. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		if (parent.getChildCount() > 0) {
			mContent = parent.getChildAt(0);
			parent.removeView(mContent);
			addView(mContent);
		}
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu) {
		if (menu.getParent() instanceof ViewGroup) {
			((ViewGroup) menu.getParent()).removeView(menu);
		}
		mBehind.removeAllViews();
		mBehind.addView(menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		slideTo(!mMenuShowing);
	}

	public void showMenu() {
		slideTo(true);
	}

	public void showContent() {
		slideTo(false);
	}

	private void slideTo(final boolean open) {
		mMenuShowing = open;
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		float target = open ? 1f : 0f;
		if (mOpenFraction == target) {
			settle(open);
			return;
		}
		mAnimator = ValueAnimator.ofFloat(mOpenFraction, target);
		mAnimator.setDuration(DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				apply((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean mCancelled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mCancelled) {
					mAnimator = null;
					settle(open);
				}
			}
		});
		mAnimator.start();
	}

	/** Tells the listener once the menu has come to rest in a new state. */
	private void settle(boolean open) {
		apply(open ? 1f : 0f);
		if (open == mSettledOpen) {
			return;
		}
		mSettledOpen = open;
		if (open && mOpenedListener != null) {
			mOpenedListener.onOpened();
		} else if (!open && mClosedListener != null) {
			mClosedListener.onClosed();
		}
	}

	private void apply(float fraction) {
		mOpenFraction = fraction;
		int width = mBehind.getWidth();
		if (mContent != null) {
			mContent.setTranslationX(fraction * width);
		}
		mBehind.setTranslationX((fraction - 1) * width * mScrollScale);
		mBehind.setVisibility(fraction > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	private int menuWidth(int total) {
		return Math.max(0, mBehindWidth >= 0 ? mBehindWidth : total - mBehindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		mBehind.measure(MeasureSpec.makeMeasureSpec(menuWidth(width), MeasureSpec.EXACTLY), h);
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mBehind.layout(0, 0, mBehind.getMeasuredWidth(), b - t);
		if (mContent != null) {
			mContent.layout(0, 0, r - l, b - t);
		}
		apply(mOpenFraction);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mContent != null && mShadowWidth > 0 && mOpenFraction > 0) {
			int x = (int) mContent.getTranslationX();
			mShadow.setBounds(x - mShadowWidth, 0, x, getHeight());
			mShadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// While the menu is open, a touch on the uncovered content closes or drags it.
			return mMenuShowing && mContent != null && ev.getX() >= mContent.getTranslationX();
		case MotionEvent.ACTION_MOVE:
			return startDragIfSwiped(ev);
		default:
			return false;
		}
	}

	private boolean startDragIfSwiped(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
				&& (mMenuShowing ? dx < 0 : (dx > 0 && mTouchMode == TOUCHMODE_FULLSCREEN))) {
			if (mAnimator != null) {
				mAnimator.cancel();
				mAnimator = null;
			}
			mDragging = true;
			mDragStart = mOpenFraction;
			mDownX = ev.getX();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			return mMenuShowing || mTouchMode == TOUCHMODE_FULLSCREEN;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				startDragIfSwiped(ev);
			}
			if (mDragging && mBehind.getWidth() > 0) {
				float f = mDragStart + (ev.getX() - mDownX) / mBehind.getWidth();
				apply(Math.max(0f, Math.min(1f, f)));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mDragging = false;
				slideTo(mOpenFraction > 0.5f);
			} else if (mMenuShowing) {
				showContent();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				slideTo(mMenuShowing);
			}
			return true;
		default:
			return true;
		}
	}
}
