/*
 * Base for the input-mode scenes. onInit inflates the layout resource into mChildView, and
 * onChanged attaches or detaches it from the host group. Typed text builds up in a StringBuilder
 * at mOffset. The shared DialogHandler, on RESULT_MSG_NEXT_STEP, dismisses the result dialog and
 * passes the buffer through endInput to the OnImpInputCallBack. onInit must run before onChanged,
 * because onChanged reads mViewGroup and mChildView.
 */
package com.iflytek.elpmobile.app.dictateword.phone_dictate.actor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;

import java.util.List;

public abstract class InputImp extends BaseScene implements IInputImp{
	/**
	 * Message code that subclasses send, delayed, to mDialogHandler to finish the current word.
	 */
	protected static final int RESULT_MSG_NEXT_STEP=1;
	private int mResid = 0;
	private ViewGroup mViewGroup = null;
	private StringBuilder mInput = null;
	/**
	 * Insertion point in mInput, kept just after the text appended so far.
	 */
	protected int mOffset = 0;
	protected boolean mIsNeedRecord = true;
	protected String mResult=null;

	protected Handler mFlowHandler = null;
	protected View mChildView = null;
	protected OnImpInputCallBack mInputCallBack=null;
	
	protected DialogHandler mDialogHandler=null;
	protected DictateResultDialog mDictateResulDialog=null;

	public InputImp(BaseShell shell,Handler flowHandler, int resid) {
		super(shell);
		mResid = resid;
		this.mFlowHandler = flowHandler;
		mInput = new StringBuilder();
		mDialogHandler=new DialogHandler();
	}
	
	/**
	 * Both values must be non-null and non-empty. The comparison ignores case and trims only the
	 * typed value, so "Apple " matches "apple".
	 */
	protected boolean resultIsRight(String result){
		return result!=null&&!result.equals("")&&mResult!=null&&!mResult.equals("")
				&&mResult.toLowerCase().equals(result.trim().toLowerCase());
	}
	
	@Override
	public void setOnImpInputCallBackListener(OnImpInputCallBack listener){
		mInputCallBack=listener;
	}

	@Override
	public void onInit(Context context, ViewGroup group){
		mViewGroup = group;
		mChildView = View.inflate(context, mResid, null);
	}

	@Override
	public void onChanged(boolean isOn) {
		// Checking for the view first makes repeated calls harmless: it is added only if absent
		// and removed only if present.
		int count = mViewGroup.getChildCount();
		boolean isHas = false;
		for(int i=0; i<count; i++){
			View view = mViewGroup.getChildAt(i);
			if(view == mChildView){
				isHas = true;
				break;
			}
		}

		if(!isOn){
			if(isHas) mViewGroup.removeView(mChildView);
		}else{
			if(!isHas) mViewGroup.addView(mChildView);
		}
		mViewGroup.invalidate();
	}


	public int getInputOffset(){
		return mOffset;
	}

	public void getResults(List<String> results) {
		if(results == null || results.size() == 0) return;
		// Uses only the top candidate. Subclasses that override appendInput redirect where it
		// goes.
		appendInput(results.get(0));
	}

	protected void appendInput(String appendResult){
		appendInput(appendResult, getInputOffset());
	}

	protected void appendInput(String appendResult, int offset){
		if(appendResult == null || appendResult.equals("")) return;
		mInput.insert(offset, appendResult);
		// The offset advances only when text is inserted at or before it. Example: with mOffset 3,
		// inserting "ab" at 3 moves it to 5, while inserting at 4 leaves it at 3.
		if(mOffset>=offset) mOffset += appendResult.length();
	}
	
	@Override
	public void setResult(String result) {
		mResult=result;
	}
	
	@Override
	public String getResult(){
		return mResult;
	}
	
	@Override
	public void endInput(){
		// Without a listener, the finished input is not reported anywhere.
		if(mInputCallBack!=null){
			mInputCallBack.endInput(mInput.toString());
		}
	}
	
	@Override
	public void clearInput() {
		mOffset = 0;
		mInput.delete(0, mInput.length());
		
	}

	@Override
	public String getInput() {
		return mInput.toString();
	}


	@Override
	protected void onShowScence() {
	}

	@Override
	protected void onCloseScence() {
	}

	@Override
	protected void onInitScence() {
	}

	@Override
	protected void onReleaseScence() {
	}

	@Override
	public BaseActor getStartActor(){
		return null;
	}
	
	@Override
	public void onLoadView() {
		
	}

	@Override
	public abstract void onClose();


	/**
	 * Created in the constructor, so it runs on the looper of the thread that builds the InputImp.
	 */
	protected class DialogHandler extends Handler{
		
		@Override
		public synchronized void handleMessage(Message msg) {
			switch(msg.what){
			case RESULT_MSG_NEXT_STEP:
				if(mDictateResulDialog!=null)
					mDictateResulDialog.dismissDialog();
				// Reports the buffer even when no result dialog was ever created.
				endInput();
				break;
			}
		}
	}
	
	public interface OnEndInputListener{
		public void endInput(String result);
	}

}
