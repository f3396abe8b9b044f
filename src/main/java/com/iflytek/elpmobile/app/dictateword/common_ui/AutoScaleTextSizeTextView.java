/*
 * Shrinks its text until all lines fit the view's height, using a max size, min size and step read
 * from styled attributes. The view height is captured once by a one-shot pre-draw listener. Each
 * text change resets the size to the maximum and then fits it. The fitted size is cached per line
 * count in mTempSparseArray, so a line count seen before reuses its cached size without repeating
 * the loop.
 */
package com.iflytek.elpmobile.app.dictateword.common_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.iflytek.elpmobile.app.dictateword.R;

/**
 * 自适应文本大小的TextView
 */
public class AutoScaleTextSizeTextView extends TextView {

    private float mMaxTextSize;
    private float mMinTextSize;
    private float mSizeReduceStep;
    private int mTextViewHeight;
    private SparseArray<Float> mTempSparseArray;

    public AutoScaleTextSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextSizeTextView);
        // Both fallback values are pixel sizes, used when the attributes are absent.
        mMaxTextSize = typedArray.getDimensionPixelSize(R.styleable.AutoScaleTextSizeTextView_maxTextSize, 14);
        mMinTextSize = typedArray.getDimensionPixelSize(R.styleable.AutoScaleTextSizeTextView_minTextSize, 2);
        mSizeReduceStep = typedArray.getFloat(R.styleable.AutoScaleTextSizeTextView_sizeReduceStep, 0.1f);
        setTextSize(TypedValue.COMPLEX_UNIT_PX,mMaxTextSize);
        mTempSparseArray = new SparseArray<Float>();
		getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						AutoScaleTextSizeTextView thisText = AutoScaleTextSizeTextView.this;
						thisText.getViewTreeObserver()
								.removeOnPreDrawListener(this);

						// mTextViewHeight is 0 until this runs, so any fit before the first
						// pre-draw shrinks straight to mMinTextSize. Returning false skips this
						// one draw pass.
						mTextViewHeight = thisText.getHeight();

						return false;
					}
				});
    }

    private void fitTextSize(String text) {

        if (mTempSparseArray == null) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mMaxTextSize);
            return;
        }
        int lineCount = getLineCount();
        // The cache is keyed only by line count, so two texts with the same number of lines share
        // one size.
        Float textSize = mTempSparseArray.get(lineCount);
        if (textSize == null) {
            float currentTextSize = mMaxTextSize;
            // Each pass lowers the size by mSizeReduceStep and re-measures getLineHeight. The size
            // is clamped at mMinTextSize, and the loop ends there even if the lines still
            // overflow.
            while (getLineHeight() * lineCount > mTextViewHeight) {
                currentTextSize -= mSizeReduceStep;
                if (currentTextSize < mMinTextSize) {
                    currentTextSize = mMinTextSize;
                }
                setTextSize(TypedValue.COMPLEX_UNIT_PX,currentTextSize);
                if (currentTextSize == mMinTextSize) {
                    break;
                }
            }
            mTempSparseArray.put(lineCount, currentTextSize);
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        // Resetting first makes each fit start from mMaxTextSize rather than from the previous
        // shrunken size.
        setTextSize(TypedValue.COMPLEX_UNIT_PX,mMaxTextSize);
        super.onTextChanged(text, start, before, after);
        if (text != null) {
            fitTextSize(text.toString());
        }
    }
}
