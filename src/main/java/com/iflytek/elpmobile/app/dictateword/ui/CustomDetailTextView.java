/*
 * At each measure with a bounded width, finds the largest text size from the layout's size
 * downward, in one-pixel steps, at which the whole text fits on one line, then lets TextView
 * measure at that size.
 */
package com.iflytek.elpmobile.app.dictateword.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Shows one word on a single line at the layout's text size, shrinking the size until the word
 * fits the width it is given (down to 8sp).
 */
public class CustomDetailTextView extends TextView {

	private final float mMaxTextSize;
	private final float mMinTextSize;
	private final Paint mMeasurePaint = new Paint();

	public CustomDetailTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxTextSize = getTextSize();
		mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
				getResources().getDisplayMetrics());
		setSingleLine(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With an UNSPECIFIED width there is no limit to fit, so whatever size was last chosen
		// stays.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			int avail = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft()
					- getCompoundPaddingRight();
			String text = getText().toString();
			mMeasurePaint.set(getPaint());
			float size = mMaxTextSize;
			mMeasurePaint.setTextSize(size);
			// Sizes are in pixels; e.g. from 48px with text too wide, it tries 47, 46 and so on,
			// stopping at the first size that fits or at the 8sp floor even if the text still
			// overflows.
			while (size > mMinTextSize && mMeasurePaint.measureText(text) > avail) {
				size = Math.max(mMinTextSize, size - 1);
				mMeasurePaint.setTextSize(size);
			}
			// Only a changed size is set, because setTextSize starts a new layout.
			if (size != getTextSize()) {
				setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
