/*
 * A drawing surface for freehand pen strokes. Each touch sequence builds a smoothed Path that is
 * shown live; on release the path is drawn into an off-screen bitmap the size of the view. onDraw
 * paints that bitmap first and the stroke still in progress over it. Each touch step updates this
 * view's own state before it is passed to the optional listener. The bitmap and its canvas exist
 * only after a size change to a non-zero size, and clearBitmap erases them to transparent.
 */
package com.iflytek.elpmobile.app.dictateword.common_ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.utils.OSUtils;

public class DrawCanvasView extends View{

	private Paint mBitmapPaint;
	private Bitmap mBitmap;
	private Canvas mPaintCanvas;
	private Path mPath;
	private Paint mPenPaint;
	/**
	 * Pen width as a fraction of OSUtils.getScenceWidth(); for a value of 720 the stroke is 720 *
	 * 0.022 = 15.84 px.
	 */
	private final float HANDWRITE_PEN_WIDTH = 0.022f;
	private final int HANDWRITE_PEN_COLOR = getResources().getColor(R.color.dictate_input_handwrite);
	private float mX, mY;
	/**
	 * Minimum movement in pixels along either axis before a move adds a segment to the path.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	private OnCanvasDrawListener mOnDrawListener;
	/**
	 * Drawing with this CLEAR-mode paint sets every pixel of the target to transparent.
	 */
	private Paint mClearPaint;
	
	public DrawCanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init()
	{
		mPath = new Path();
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		mPenPaint = new Paint();
		mPenPaint.setAntiAlias(true);
		mPenPaint.setDither(true);
		mPenPaint.setColor(HANDWRITE_PEN_COLOR);
		mPenPaint.setStyle(Paint.Style.STROKE);
		mPenPaint.setStrokeJoin(Paint.Join.ROUND);
		mPenPaint.setStrokeCap(Paint.Cap.ROUND);
		mPenPaint.setStrokeWidth(OSUtils.getScenceWidth() * HANDWRITE_PEN_WIDTH);
		mClearPaint = new Paint();
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
	
	public void setOnCanvasDrawListener(OnCanvasDrawListener l){
		mOnDrawListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		int width = getWidth();
		int height = getHeight();
		// The bitmap is recreated on every non-zero size change, so strokes drawn earlier are
		// lost; the listener is told only in this case.
		if (width != 0 && height != 0) {
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mPaintCanvas = new Canvas(mBitmap);

			if (null != mOnDrawListener) {
				mOnDrawListener.onCanvasSizeChanged(w, h, oldw, oldh);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		canvas.drawPath(mPath, mPenPaint);

	}
	
	public void clearBitmap(){
		if(null!= mPaintCanvas)
        {
            // Erases the whole committed bitmap; does nothing until the first non-zero size change
            // has created it.
            mPaintCanvas.drawPaint(mClearPaint);
            invalidate();
        }
	}
	
    private void touch_start(MotionEvent event)
    {
        final float x = event.getX();
        final float y = event.getY();
        if(null!=mPaintCanvas)
            mPaintCanvas.drawPoint(x, y, mPenPaint);
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        if(null!=mOnDrawListener)
            mOnDrawListener.onTouchStart(event);
    }
    
    private void touch_move(MotionEvent event)
    {
        final float x = event.getX();
        final float y = event.getY();
        final float dx = Math.abs(x - mX);
        final float dy = Math.abs(y - mY);
        // A move shorter than the tolerance on both axes is skipped without updating mX/mY, so the
        // next move is measured from the same point: from (10,10), a move to (12,13) gives dx=2
        // and dy=3 and is skipped.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // The last accepted point is the control point and the midpoint is the end point: from
            // (10,10) to (20,10) this curves to (15,10).
            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
        }
        // The listener gets every move event, including moves skipped by the tolerance check.
        if(null!=mOnDrawListener)
            mOnDrawListener.onTouchMove(event);
    }
    
    private void touch_up(MotionEvent event)
    {
        // Closes the gap from the last midpoint to the last accepted point, then commits the
        // stroke to the bitmap and resets the path so onDraw does not paint it twice.
        mPath.lineTo(mX, mY);
        if(null != mPaintCanvas)
            mPaintCanvas.drawPath(mPath, mPenPaint);
        mPath.reset();
        if(null != mOnDrawListener)
            mOnDrawListener.onTouchUp(event);
    }
	
	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
		 switch (event.getAction()) {
		 	case MotionEvent.ACTION_DOWN:
		 		touch_start(event);
		 		invalidate();
		 		break;
	
		 	case MotionEvent.ACTION_MOVE:
		 		touch_move(event);
		 		invalidate();
		 		break;
		 	case MotionEvent.ACTION_UP:
		 		touch_up(event);
		 		invalidate();
		 		break;
		 }
		 return true;
	}

	public interface OnCanvasDrawListener {
		
		public void onCanvasSizeChanged(int w, int h, int oldw, int oldh);
		
		public void onTouchStart(MotionEvent event);
		
		public void onTouchMove(MotionEvent event);
		
		public void onTouchUp(MotionEvent event);


	}
}
