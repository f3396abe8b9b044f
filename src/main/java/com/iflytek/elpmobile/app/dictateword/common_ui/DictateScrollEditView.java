/*
 * A ScrollView that draws a horizontal rule under each line slot of its first child, an EditText,
 * down the view's height. On every draw it fetches that child and reads the first line's left and
 * right bounds and the line height. It then draws one rule for each full line height that fits.
 */
package com.iflytek.elpmobile.app.dictateword.common_ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ScrollView;

import com.iflytek.elpmobile.app.dictateword.R;

public class DictateScrollEditView extends ScrollView {
    private EditText mEditText = null;
    private Rect mRect = new Rect();
    private Paint mPaint = new Paint();
    
    public DictateScrollEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(getResources().getColor(R.color.dictate_input_line_gray));
    }
    
    public EditText getEditText() {
        return this.mEditText;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        mEditText = (EditText)this.getChildAt(0);
        Rect r = mRect;
        Paint paint = mPaint;
        mEditText.getLineBounds(0, r);
        int baselineLength = mEditText.getLineHeight();
        int i = 0, height = baselineLength, viewHeight = this.getHeight();
        // Integer division drops a partial line. Example: a 310px view with 40px lines draws 7
        // rules, at 40, 80 and so on up to 280.
        int lineCount = viewHeight / baselineLength;
        for (i = 0; i < lineCount; i++) {        
            canvas.drawLine(r.left, height, r.right, height, paint);
            height += baselineLength;
        }
               
        super.onDraw(canvas);
    }
}
