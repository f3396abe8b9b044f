/*
 * A ScrollView holding a single AlwaysBlinkEditText, with ruled lines drawn under the text rows
 * like lined paper. init creates and styles the edit text. A one-shot pre-draw listener then sizes
 * it to the view's width minus padding and records three values: the first line's bounds, the line
 * height, and how many lines fill the view's height. onDraw uses them to draw that many rules, or
 * one per text line when the text has more lines.
 */
package com.iflytek.elpmobile.app.dictateword.common_ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.utils.DensityUtil;

public class DictateInputKeyboardEditText extends ScrollView {

    private static final String TAG = DictateInputKeyboardEditText.class.getSimpleName();

    private final int TEXT_PADDING = 10;
    /**
     * setTextSize(float) treats TEXT_SIZE as scaled pixels, while TEXT_PADDING is converted from
     * dip before use.
     */
    private final int TEXT_SIZE = 29;
    /**
     * Field initialisers run after super(context, attrs), so getResources is usable here.
     */
    private final int TEXT_COLOR = getResources().getColor(R.color.dictate_input_gray);
    private final int TEXT_BG_COLOR = getResources().getColor(R.color.transparent);

    private EditText mEditText;
    private Rect mRect;
    private Paint mPaint;
    private int mEditBaseLine = 0;
    private int mEditHeight = 0;
    private int mEditLineMinCount = 0;

    public DictateInputKeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEditText = null;
        init(context);
    }

    public EditText getEditText() {
        return this.mEditText;
    }

    private void init(Context context) {
        mEditText = new AlwaysBlinkEditText(context);
        mEditText.setTextSize(TEXT_SIZE);
        mEditText.setBackgroundColor(TEXT_BG_COLOR);
        mEditText.setTextColor(TEXT_COLOR);
        mEditText.setGravity(Gravity.NO_GRAVITY);
        // With no scroller on the EditText, scrolling is left to the enclosing ScrollView.
        mEditText.setScroller(null);
        mEditText.setInputType(mEditText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        addView(mEditText);

        mRect = new Rect();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(getResources().getColor(R.color.dictate_input_line_gray));

        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                DictateInputKeyboardEditText thisLayout = DictateInputKeyboardEditText.this;
                thisLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                int layoutHeight = thisLayout.getHeight();
                int layoutWidth = thisLayout.getWidth();
                // The cast holds because ScrollView extends FrameLayout, so addView gave the child
                // FrameLayout params.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mEditText.getLayoutParams();
                params.width = layoutWidth - DensityUtil.dip2px(thisLayout.getContext(),TEXT_PADDING);
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER_HORIZONTAL;
                mEditText.setLayoutParams(params);
                // mRect receives the first line's box; its bottom is where onDraw draws the first
                // rule.
                mEditBaseLine = mEditText.getLineBounds(0, mRect);
                mEditHeight = mEditText.getLineHeight();
                // Example: a 300px view with 40px lines gives 7 rules even when the field is
                // empty.
                mEditLineMinCount = layoutHeight / mEditHeight;
                mEditText.setMaxWidth(params.width);

                return false;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int textLineCount = mEditText.getLineCount();
        // Rules start at the first line's bottom and step down by one line height each.
        int i = 0, height = mRect.top + mRect.height();
        int lineMaxCount = mEditLineMinCount > textLineCount ? mEditLineMinCount : textLineCount;
        for (i = 0; i < lineMaxCount; i++) {
            canvas.drawLine(mRect.left, height, mRect.right, height, mPaint);
            height += mEditHeight;
        }

        // onDraw runs before the children are drawn, so the transparent EditText's text appears on
        // top of the rules.
        super.onDraw(canvas);
    }
}
