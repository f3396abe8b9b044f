/*
 * A Button whose background is a state list built from XML images, with a second image set shown
 * while checked. It also has an optional colour list for the caption and a guard that drops clicks
 * coming too soon. The constructor reads both styleables and sets the normal set as the
 * background. setCheck switches sets through getImages and showImages, which subclasses override
 * to place the images somewhere else.
 */
package com.iflytek.elpmobile.app.common_ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

import com.iflytek.elpmobile.app.dictateword.R;

/**
 * Button drawn from images: normal_src / press_src / disable_src, and a second set (normal_src1 /
 * press_src1 / disable_src1) shown while checked, e.g. play and stop. A caption (android:text)
 * is drawn over the image, coloured by normal_text_color / press_text_color /
 * disable_text_color. setClickedInterval drops clicks that follow an accepted one too closely.
 */
public class ImageButtonEx extends Button {

	/**
	 * State sets shared by the image state lists and the caption colour list.
	 */
	private static final int[] PRESSED = { android.R.attr.state_pressed };
	/**
	 * A negative attribute matches when the view is not enabled.
	 */
	private static final int[] DISABLED = { -android.R.attr.state_enabled };

	private Drawable mImages = null;
	private Drawable mCheckedImages = null;
	private boolean mChecked = false;
	private int mClickedInterval = 0;
	private long mLastClickTime = -1;

	public ImageButtonEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageButtonEx);
		// Null when normal_src is not given, because states needs a normal image.
		mImages = states(a.getDrawable(R.styleable.ImageButtonEx_normal_src),
				a.getDrawable(R.styleable.ImageButtonEx_press_src),
				a.getDrawable(R.styleable.ImageButtonEx_disable_src));
		mCheckedImages = states(a.getDrawable(R.styleable.ImageButtonEx_normal_src1),
				a.getDrawable(R.styleable.ImageButtonEx_press_src1),
				a.getDrawable(R.styleable.ImageButtonEx_disable_src1));
		// The enable attribute defaults to true, so the button is enabled unless the layout turns
		// it off.
		setEnabled(a.getBoolean(R.styleable.ImageButtonEx_enable, true));
		a.recycle();

		a = context.obtainStyledAttributes(attrs, R.styleable.TextImageButtonEx);
		if (a.hasValue(R.styleable.TextImageButtonEx_normal_text_color)) {
			int normal = a.getColor(R.styleable.TextImageButtonEx_normal_text_color, 0);
			// The first matching state set wins and the empty set matches everything, so a view
			// that is both pressed and disabled takes the pressed colour. Each missing colour
			// falls back to the normal one.
			setTextColor(new ColorStateList(new int[][] { PRESSED, DISABLED, {} }, new int[] {
					a.getColor(R.styleable.TextImageButtonEx_press_text_color, normal),
					a.getColor(R.styleable.TextImageButtonEx_disable_text_color, normal), normal }));
		}
		a.recycle();

		// Without normal_src the button keeps the background its style gives it.
		if (mImages != null) {
			setBackgroundDrawable(mImages);
		}
	}

	/** A state list of the given images; the pressed and disabled images fall back to normal. */
	protected static Drawable states(Drawable normal, Drawable pressed, Drawable disabled) {
		if (normal == null) {
			return null;
		}
		StateListDrawable d = new StateListDrawable();
		// Disabled comes first, so a disabled button never shows its pressed image. The empty set
		// comes last as the catch-all.
		d.addState(DISABLED, disabled != null ? disabled : normal);
		d.addState(PRESSED, pressed != null ? pressed : normal);
		d.addState(new int[0], normal);
		return d;
	}

	/** Shows the "1" image set when checked, the normal set otherwise. */
	public void setCheck(boolean checked) {
		mChecked = checked;
		// When the button is checked but has no checked set, getImages gives the normal set.
		Drawable images = getImages();
		if (images != null) {
			showImages(images);
		}
	}

	/** The image set for the current checked state (null when the layout gave none). */
	protected Drawable getImages() {
		return (mChecked && mCheckedImages != null) ? mCheckedImages : mImages;
	}

	protected void showImages(Drawable images) {
		setBackgroundDrawable(images);
	}

	public void setText(String text) {
		super.setText(text);
	}

	/** The caption as a plain String, so it compares equal to the String it was set from. */
	@Override
	public String getText() {
		CharSequence text = super.getText();
		return text == null ? null : text.toString();
	}

	/** Clicks within ms of the last accepted click are dropped; 0 accepts every click. */
	public void setClickedInterval(int ms) {
		mClickedInterval = ms;
	}

	@Override
	public boolean performClick() {
		long now = SystemClock.uptimeMillis();
		// mLastClickTime is -1 until the first click, so the first click always passes. For
		// example, with an interval of 500, a click accepted at 1000 makes a click at 1300 be
		// dropped, while one at 1600 passes. Dropped clicks do not move the window.
		if (mLastClickTime >= 0 && now - mLastClickTime < mClickedInterval) {
			return false;
		}
		// uptimeMillis is not changed when the wall clock is set, so a clock change cannot open or
		// close the window.
		mLastClickTime = now;
		return super.performClick();
	}
}
