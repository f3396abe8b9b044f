/*
 * Handwriting input area: a ScrollView that shows an EditText over ruled lines and links a sibling
 * DrawCanvasView to the HcrInputImpl recognition engine. Stroke events from the canvas go to the
 * engine through the listener methods. Each pen-up posts a delayed UP_TIMEOUT_ID check that ends
 * the writing session once no touch has happened for getDelay() ms. Engine results are posted to
 * mHandler as UP_SETRESULT_ID. update() acts on these messages through the command and data of the
 * ViewModel given to setData, turns the results into candidate strings for the OnInputCallBack,
 * and clears the canvas. loadEngine must run before any stroke arrives, because the touch
 * callbacks use mHcrInput without a null check.
 */
package com.iflytek.elpmobile.app.dictateword.common_ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Message;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.phone_dictate.actor.OnInputCallBack;
import com.iflytek.elpmobile.engines.aiwrite.HcrCallbackImpl;
import com.iflytek.elpmobile.engines.aiwrite.KeystokeCallbackImpl;
import com.iflytek.elpmobile.framework.msg.entity.ControllerHandler;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.mvc.interfaces.IBaseController;
import com.iflytek.elpmobile.framework.mvc.model.ViewModel;
import com.iflytek.elpmobile.utils.DensityUtil;
import com.iflytek.elpmobile.utils.Logging;
import com.iflytek.inputmethod.business.inputdecode.impl.hcr.entity.HcrResult;
import com.iflytek.inputmethod.business.inputdecode.impl.hcr.impl.HcrInputImpl;
import com.iflytek.inputmethod.business.inputdecode.impl.hcr.interfaces.HcrInputListener;
import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.impl.KeystokeInputImpl;

import java.util.ArrayList;
import java.util.List;

public class WriteView extends ScrollView implements HcrInputListener, IBaseController, DrawCanvasView.OnCanvasDrawListener {
	private static final String TAG = "DictateInputKeyboardEditText";
	
	/**
	 * These ids are both the message codes posted to mHandler and the commands that update()
	 * switches on.
	 */
	private static final int UP_TIMEOUT_ID = 1;
	private static final int UP_SETRESULT_ID = 2;
	
	private DrawCanvasView mCanvasView;
	/**
	 * Time of the latest move or up event, compared with getDelay() when a timeout check runs.
	 */
	private long mLastTouchTime = 0;
	/**
	 * Set when the engine is loaded, when a result arrives or when results are dropped; while
	 * true, the next touch start clears mAiwriteEnd.
	 */
	private boolean mAiwriteBegin = false;
	private boolean mAiwriteEnd = false;
	private KeystokeInputImpl mKeystokeInput = null;
	private HcrInputImpl mHcrInput = null;
	private ControllerHandler mHandler = null;
    private ViewModel mViewModel = null;
    private OnInputCallBack mCallBack = null;
	
	private final int TEXT_PADDING = 10;
	private final int TEXT_SIZE = 29;
	private final int TEXT_COLOR = getResources().getColor(R.color.dictate_input_gray);
	private final int TEXT_BG_COLOR = getResources().getColor(R.color.transparent);
	private Rect mRect;
	private Paint mPaint;
	private int mEditBaseLine = 0;
	private int mEditHeight = 0;
	private int mEditLineMinCount = 0;
	private EditText mEditText = null;
	private Object mLock = null;
	
	public WriteView(Context context) {
        super(context);
        initWriteView();
    }
	
	public WriteView(Context context, AttributeSet attrs){
		super(context, attrs);
		initWriteView();
	}
	
	public void setOnInputCallBackListener(OnInputCallBack listener){
		mCallBack = listener;
	}
	
	public EditText getEditText(){
		return mEditText;
	}
	
	/**
	 * Cancels pending timeout and result messages, discards the engine's local input and clears
	 * the canvas, then marks a new session as ready to begin.
	 */
	public void dropResultCallback(){
		synchronized (mLock) {
			mHandler.removeMessages(UP_TIMEOUT_ID);
			mHandler.removeMessages(UP_SETRESULT_ID);
			mHcrInput.dropLocalInput();
			endAiwrite();
			mAiwriteBegin = true;
		}
	}
	
	private void initWriteView(){
		mLock = new Object();
		mHandler = new ControllerHandler(getContext(), this);
		mEditText = new AlwaysBlinkEditText(getContext());
		mEditText.setTextSize(TEXT_SIZE);
		mEditText.setBackgroundColor(TEXT_BG_COLOR);
		mEditText.setGravity(Gravity.NO_GRAVITY);
		mEditText.setTextColor(TEXT_COLOR);
		mEditText.setScroller(null);
		mEditText.setInputType(mEditText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		addView(mEditText);
		
		mRect = new Rect();
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(getResources().getColor(R.color.dictate_input_line_gray));
        final WriteView thisLayout = this;
		ViewTreeObserver observer = getViewTreeObserver();
		// Runs once, because it removes itself on the first call, at a point where layout sizes
		// are known. The parent must contain a DrawCanvasView with the
		// inputmethod_aiwrite_canvas_view id.
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
			@Override
			public boolean onPreDraw() {
				thisLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewGroup viewGroup = (ViewGroup)thisLayout.getParent();
                mCanvasView = (DrawCanvasView)viewGroup.findViewById(R.id.inputmethod_aiwrite_canvas_view);
                mCanvasView.setOnCanvasDrawListener(thisLayout);
                // Sends the canvas's current size to the engine directly, since a size change
                // before the listener was set never reached this view.
                onCanvasSizeChanged(mCanvasView.getWidth(), mCanvasView.getHeight(), 0, 0);
				int viewheight = thisLayout.getHeight();
				int viewWidth = thisLayout.getWidth();
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mEditText.getLayoutParams();
				// The edit box is the view's width less TEXT_PADDING dp, centred horizontally.
				lp.width = viewWidth - DensityUtil.dip2px(thisLayout.getContext(), TEXT_PADDING);
				lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
				lp.gravity = Gravity.CENTER_HORIZONTAL;
				mEditText.setLayoutParams(lp);	
				// Fills mRect with the bounds of the first text line; onDraw uses them as the
				// template for every rule.
				mEditBaseLine = mEditText.getLineBounds(0, mRect);
				mEditHeight = mEditText.getLineHeight();
				// Number of rules needed to fill the view's height; for example, 600 px with 50 px
				// lines gives 12.
				mEditLineMinCount = viewheight / mEditHeight;
				//设置EditView最大宽
				mEditText.setMaxWidth(lp.width);
				
				// Returning false cancels the current draw pass, so the next pass uses the new
				// layout parameters.
				return false;
			}
	    });
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int lineCount =  mEditText.getLineCount();
		// Draws at least enough rules to fill the view, and more as the text grows. The first rule
		// sits at the bottom of the first line's bounds and each further rule is one line height
		// lower: with top 8 and height 50 they fall at 58, 108, and so on.
		int drawLineCount = (mEditLineMinCount > lineCount ? mEditLineMinCount : lineCount);
		int startX = mRect.left;
		int stopX = mRect.right;
		int startY = mRect.top + mRect.height();
		int stopY = startY;
		for(int i = 0;i<drawLineCount;i++){
			canvas.drawLine(startX, startY, stopX, stopY, mPaint);
			startY += mEditHeight;
			stopY = startY;
		}
	} 
	
	/**
	 * Pause in milliseconds after a pen-up before the session is ended; the same value is used to
	 * re-post the check.
	 */
	public int getDelay() {
		return 500;
	}

	public void loadEngine() {
		// The engines are created only once; later calls do nothing.
		if (null == mKeystokeInput) {
			KeystokeCallbackImpl keystokeCallback = new KeystokeCallbackImpl(
			        getContext(), R.raw.key_sym, R.raw.py_map, R.raw.en_map,
			        R.raw.st_map, R.raw.cphrase_default);
			mKeystokeInput = KeystokeInputImpl.getInstance(getContext(), keystokeCallback);
			HcrCallbackImpl hcrCallback = new HcrCallbackImpl();
			mHcrInput = HcrInputImpl.getInstance(getContext(), hcrCallback);
			mHcrInput.setHcrWorkListener(this);
			mHcrInput.setHcrRecogManner(8193);
			mHcrInput.startHcrWork();
			mAiwriteBegin = true;
		}
	}

	public void releaseEngine() {
		if (null != mHcrInput)
			mHcrInput.stopHcrWork(); 
		if (null != mKeystokeInput)
			mKeystokeInput.releaseSmartEngine();
	}
	
	
	@Override
	public void onResult(List<HcrResult> results, boolean isLast) {
		// Defers the results to mHandler as an UP_SETRESULT_ID message, so they are handled in
		// update() under mLock and not inside the engine callback; isLast is not used.
		synchronized (mLock) {
			Message msg = mHandler.obtainMessage();
			msg.what = UP_SETRESULT_ID;
			msg.obj = results;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onError(int type) {

	}

	@Override
	public void onHcrBegin() {
	}

	@Override
	public void onFade(int[] seq) {
	}

	@Override
	public void setData(ViewModel viewModel) {
		mViewModel = viewModel;
	}
	
	@Override
	public synchronized IActorResult update() {
		final ViewModel viewModel = mViewModel;
		if (viewModel != null) {
			long now = System.currentTimeMillis();
			synchronized (mLock) {
				switch (viewModel.getCommand()) {
					case UP_TIMEOUT_ID: {
						if (!mAiwriteEnd) {
							// When getDelay() ms have passed since the last touch, the engine is
							// told to time out and the session ends; otherwise the check is posted
							// again after another getDelay() ms.
							if (now - mLastTouchTime >= getDelay()) {
								// 超时，通知引擎并结束本次手写
								mHcrInput.setHcrTimeout(); 
								endAiwrite();
							} else {
								mHandler.sendEmptyMessageDelayed(UP_TIMEOUT_ID,
										getDelay());
							}

						} else {// 已经结束手写状态，再次UP事件发过来直接拿掉残图
								// With the session already over, a late check only clears whatever
								// is left on the canvas.
								if (null != mCanvasView)
									mCanvasView.clearBitmap();
							}
					}
						break;
					case UP_SETRESULT_ID: {
						// mAiwriteBegin is set even when there is no callback, in which case the
						// results are dropped.
						mAiwriteBegin = true;
						if (null != mCallBack) {
							List<HcrResult> results = (List<HcrResult>) viewModel.getModelData();
							List<String> candidates = new ArrayList<String>();
							
							if(null != results){
								String result = null;
								for (HcrResult hcrResult : results) {
									result = hcrResult.getResult();
									// Null and empty strings are skipped, and a null list gives an
									// empty candidate list.
									if(result == null || result.equals("")) continue;
									candidates.add(result);
								}
							}
							// The canvas is cleared before the candidates are delivered, so the
							// next character starts on a blank surface.
							if(null!=mCanvasView)
								mCanvasView.clearBitmap();
							mCallBack.getResults(candidates);
						}
					}
				}
			}
		}
		return null;
	}
	
	private void endAiwrite(){
		// Closes the session so the next touch start can reopen it, and clears the canvas.
		mAiwriteBegin = false;
		mAiwriteEnd = true;
		if (null != mCanvasView)
			mCanvasView.clearBitmap();
		
		Logging.i("Clear", "ClearMap");
	}

	@Override
	public void onTouchStart(MotionEvent event) {
		// Cancels a pending timeout, so a stroke that starts within the delay stays in the same
		// recognition session.
		mHandler.removeMessages(UP_TIMEOUT_ID);
		mHcrInput.addHcrMotionEvent(event);
		if (mAiwriteBegin == true)
			mAiwriteEnd = false;
	}

	@Override
	public void onTouchMove(MotionEvent event) {
		mLastTouchTime = System.currentTimeMillis();
		mHcrInput.addHcrMotionEvent(event);
	}

	@Override
	public void onTouchUp(MotionEvent event) {
		mHcrInput.addHcrMotionEvent(event);
		mLastTouchTime = System.currentTimeMillis();
		// Each pen-up arms a new timeout check.
		mHandler.sendEmptyMessageDelayed(UP_TIMEOUT_ID, getDelay());
	}

	@Override
	public void onCanvasSizeChanged(int w, int h, int oldw, int oldh) {
		// Has no effect until loadEngine has created the engine.
		if(null != mHcrInput )
			mHcrInput.setWritingArea(0, 0, w, h);
	}

}
