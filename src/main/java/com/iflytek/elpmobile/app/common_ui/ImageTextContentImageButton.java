/*
 * Extends ImageButtonEx so that the image set becomes an icon placed around a caption, or centred
 * behind it, over a separate state background. The superclass constructor first sets the image set
 * as the background. When a background is given, this constructor replaces it and shows the images
 * again through the overridden showImages. With FRONT, the icon is not a compound drawable: onDraw
 * centres and draws it itself, and verifyDrawable and the callback let its state changes redraw
 * the view.
 */
package com.iflytek.elpmobile.app.common_ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.iflytek.elpmobile.app.dictateword.R;

/**
 * Button with a state background (normal_bg / press_bg / disable_bg), an icon (the normal_src set
 * of ImageButtonEx) and a caption (normal_text or android:text). text_position places the caption
 * above, below, left or right of the icon, or in front of it; text_margin is the gap between them.
 * Without a background set it behaves as ImageButtonEx (the images fill the button).
 */
public class ImageTextContentImageButton extends ImageButtonEx {

	/**
	 * text_position is read as an int and compared with these values.
	 */
	private static final int TOP = 0, BOTTOM = 1, LEFT = 2, RIGHT = 3, FRONT = 4;

	private int mTextPosition = BOTTOM;
	private Drawable mIcon = null;
	private boolean mHasBackground = false;

	public ImageTextContentImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageContentImageButton);
		// Null when normal_bg is not given, and then the button keeps the ImageButtonEx behaviour.
		Drawable bg = states(a.getDrawable(R.styleable.ImageContentImageButton_normal_bg),
				a.getDrawable(R.styleable.ImageContentImageButton_press_bg),
				a.getDrawable(R.styleable.ImageContentImageButton_disable_bg));
		a.recycle();

		a = context.obtainStyledAttributes(attrs, R.styleable.ImageTextContentImageButton);
		String text = a.getString(R.styleable.ImageTextContentImageButton_normal_text);
		if (text != null) {
			// When given, normal_text replaces any android:text.
			setText(text);
		}
		if (a.hasValue(R.styleable.ImageTextContentImageButton_text_size)) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX,
					a.getDimension(R.styleable.ImageTextContentImageButton_text_size, 0));
		}
		if (a.hasValue(R.styleable.ImageTextContentImageButton_normal_state_text_color)) {
			int normal = a.getColor(R.styleable.ImageTextContentImageButton_normal_state_text_color, 0);
			setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_pressed },
					{ -android.R.attr.state_enabled }, {} }, new int[] {
					a.getColor(R.styleable.ImageTextContentImageButton_press_state_text_color, normal),
					a.getColor(R.styleable.ImageTextContentImageButton_disable_state_text_color, normal),
					normal }));
		}
		mTextPosition = a.getInt(R.styleable.ImageTextContentImageButton_text_position, BOTTOM);
		// The gap between a compound drawable and the caption, so text_margin has no effect with
		// FRONT.
		setCompoundDrawablePadding(a.getDimensionPixelSize(
				R.styleable.ImageTextContentImageButton_text_margin, 0));
		a.recycle();

		if (bg != null) {
			mHasBackground = true;
			setBackgroundDrawable(bg);
			// The superclass has already set the images as the background, so they are shown again
			// here to move them to the icon position.
			if (getImages() != null) {
				showImages(getImages());
			}
		}
	}

	@Override
	protected void showImages(Drawable images) {
		// This also covers calls made while the superclass constructor runs, because
		// mHasBackground is still false then.
		if (!mHasBackground) {
			super.showImages(images);
			return;
		}
		mIcon = images;
		// setCompoundDrawables uses the drawable's own bounds, so they are set to its intrinsic
		// size first.
		mIcon.setBounds(0, 0, mIcon.getIntrinsicWidth(), mIcon.getIntrinsicHeight());
		// The caption is on one side, so the icon goes on the opposite side.
		setCompoundDrawables(mTextPosition == RIGHT ? mIcon : null,
				mTextPosition == BOTTOM ? mIcon : null,
				mTextPosition == LEFT ? mIcon : null,
				mTextPosition == TOP ? mIcon : null);
		if (mTextPosition == FRONT) {
			// With the callback set, the view is invalidated when the icon asks to redraw itself,
			// and verifyDrawable accepts it.
			mIcon.setCallback(this);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mTextPosition == FRONT && mIcon != null) {
			int w = mIcon.getIntrinsicWidth(), h = mIcon.getIntrinsicHeight();
			// Centres the icon in the view. The scroll offset is added because the canvas is
			// already moved by the scroll. For example, a width of 200 and an icon 48 wide give a
			// left edge of 76.
			int left = getScrollX() + (getWidth() - w) / 2, top = getScrollY() + (getHeight() - h) / 2;
			mIcon.setBounds(left, top, left + w, top + h);
			// Gives the icon the view's pressed or disabled state, so the state list picks the
			// matching image.
			mIcon.setState(getDrawableState());
			mIcon.draw(canvas);
		}
		// The icon is drawn before the superclass, so the caption lands on top of it.
		super.onDraw(canvas);
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == mIcon || super.verifyDrawable(who);
	}
}
