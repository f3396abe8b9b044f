/*
 * A horizontal row made of an image from srcStr, a caption from textStr that takes the free width,
 * and a "›" arrow at the right. setCurrentText replaces the caption.
 */
package com.iflytek.elpmobile.app.common_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.app.dictateword.R;

/**
 * A row button: the image srcStr on the left, the caption textStr, and an arrow on the right.
 * setCurrentText changes the caption.
 */
public class ImageLeftTextRightImgBtn extends LinearLayout {

	private TextView mText;

	public ImageLeftTextRightImgBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// The whole row takes clicks, not just its parts.
		setClickable(true);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Custom);
		ImageView image = new ImageView(context);
		image.setImageDrawable(a.getDrawable(R.styleable.Custom_srcStr));
		addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mText = new TextView(context);
		mText.setText(a.getString(R.styleable.Custom_textStr));
		// 8 dp turned into pixels; at density 1.5 this gives 12 px of padding on each side of the
		// caption.
		int gap = (int) (8 * getResources().getDisplayMetrics().density);
		mText.setPadding(gap, 0, gap, 0);
		// Width 0 with weight 1 gives the caption all the width left over, which pushes the arrow
		// to the right edge.
		addView(mText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		a.recycle();
		TextView arrow = new TextView(context);
		arrow.setText("\u203A");
		addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setCurrentText(String text) {
		mText.setText(text);
	}
}
