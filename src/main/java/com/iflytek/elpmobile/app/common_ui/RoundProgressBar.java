/*
 * A custom View that draws progress as a clockwise arc, or a filled pie, starting at twelve
 * o'clock, over an optional full ring in Back_Color. The attributes are read once in the
 * constructor, setProgress clamps the value and asks for a redraw, and onDraw fits the circle into
 * the padded area on each draw.
 */
package com.iflytek.elpmobile.app.common_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.iflytek.elpmobile.app.dictateword.R;

/**
 * Progress shown as a ring (or, with fill, a pie) growing clockwise from twelve o'clock over the
 * ring of Back_Color (drawn when Show_Bottom). Paint_Width is the ring's width, Inside_Interval the
 * gap between the outer ring and the pie.
 */
public class RoundProgressBar extends View {

	private int mMax;
	private int mProgress = 0;
	private boolean mFill;
	private boolean mShowBottom;
	private float mInsideInterval;
	private int mBackColor;
	/**
	 * One paint is reused for every shape, so onDraw sets its style and colour before each use.
	 */
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		mMax = a.getInt(R.styleable.RoundProgressBar_max, 100);
		mFill = a.getBoolean(R.styleable.RoundProgressBar_fill, false);
		mPaint.setStrokeWidth(a.getDimension(R.styleable.RoundProgressBar_Paint_Width, 6));
		mPaint.setColor(a.getColor(R.styleable.RoundProgressBar_Paint_Color, 0xff2e9b3c));
		mShowBottom = a.getBoolean(R.styleable.RoundProgressBar_Show_Bottom, true);
		mInsideInterval = a.getDimension(R.styleable.RoundProgressBar_Inside_Interval, 0);
		mBackColor = a.getColor(R.styleable.RoundProgressBar_Back_Color, 0xffdddddd);
		a.recycle();
	}

	/** Sets the progress, kept within 0..max. */
	public void setProgress(int progress) {
		// For example, with max 100, a progress of 150 is stored as 100 and -5 as 0.
		// postInvalidate can be called from any thread.
		mProgress = Math.max(0, Math.min(progress, mMax));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Saved because the background ring borrows the paint and the colour is put back
		// afterwards.
		int color = mPaint.getColor();
		// The stroke is centred on the oval's edge, so pulling in by half its width keeps the ring
		// inside the view.
		float half = mPaint.getStrokeWidth() / 2;
		// The largest square that fits in the padded area, centred in it. A 200 x 100 view with no
		// padding gives size 100 and left 50.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		mOval.set(left + half, top + half, left + size - half, top + size - half);
		mPaint.setStyle(Paint.Style.STROKE);
		if (mShowBottom) {
			mPaint.setColor(mBackColor);
			canvas.drawOval(mOval, mPaint);
			mPaint.setColor(color);
		}
		// For example, 25 of 100 sweeps 90 degrees. A max of 0 draws no arc.
		float sweep = mMax > 0 ? 360f * mProgress / mMax : 0;
		if (mFill) {
			// Pulls in past the ring's inner edge and then by Inside_Interval more, which leaves a
			// gap between the ring and the pie.
			mOval.inset(half + mInsideInterval, half + mInsideInterval);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawArc(mOval, -90, sweep, true, mPaint);
		} else {
			canvas.drawArc(mOval, -90, sweep, false, mPaint);
		}
	}
}
