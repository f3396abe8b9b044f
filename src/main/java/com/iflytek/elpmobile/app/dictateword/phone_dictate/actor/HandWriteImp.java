/*
 * Runs the handwriting answer mode. A WriteView engine feeds candidate lists to getResults, which
 * filters and reorders them, types the first one into the on-screen text and offers the whole list
 * in HandWriteOptionalToolProxy, where a choice replaces that character. Other buttons add a
 * space, delete, clear, or open a SignPopWindow of sign keys. Next copies the text into the base
 * buffer, shows DictateResultDialog, signals RIGHT or ERROR to the result handler and lets the
 * inherited DialogHandler end the input two seconds later. onInit must run before the other calls,
 * because it looks up the views and creates the dialog.
 */
package com.iflytek.elpmobile.app.dictateword.phone_dictate.actor;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.elpmobile.app.common_ui.ImageButtonEx;
import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.common_ui.WriteView;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class HandWriteImp extends InputImp implements View.OnClickListener,HandWriteOptionalToolProxy.OnOptionalToolActionListener{
	private HandWriteOptionalToolProxy mOptionalToolProxy = null;
	private ImageButtonEx mSignBtn;
	private WriteView mWriteView = null;
	private TextView mResultView = null;
	private ViewGroup mModifiToolLayout = null;
	/**
	 * Uppercase letters for which fixHeadCapitalChar puts the lowercase form in front when the
	 * letter is the top candidate.
	 */
	private final HashSet<String> mReRangeSet = initNeedRangeSet();
	/**
	 * Created lazily on the first tap of the sign button, then reused.
	 */
	private SignPopWindow mSignPopWindow = null;
	/**
	 * Receives DictateAnimEnum.RIGHT or ERROR each time nextStep judges an answer.
	 */
	private Handler mResultHandler= null;
	
	public HandWriteImp(BaseShell shell,Handler flowHandler,Handler resultHandler, int resid) {
		super(shell, flowHandler,resid);
		mResultHandler=resultHandler;
	}

	@Override
	public void onClose() {
		
	}

	@Override
	public void onInit(Context context, ViewGroup group) {
		// Must come first, because the base call inflates mChildView, which every lookup below
		// uses.
		super.onInit(context, group);
		mWriteView = (WriteView) mChildView.findViewById(R.id.inputmethod_aiwrite_view);
		mResultView = mWriteView.getEditText();
		mWriteView.loadEngine();
		// Registers this object as the WriteView's callback, which is how getResults receives
		// candidates.
		mWriteView.setOnInputCallBackListener(this);

		ImageButtonEx spaceBtn = (ImageButtonEx) mChildView.findViewById(R.id.input_handwrite_space_btn);
		ImageButtonEx trashBtn = (ImageButtonEx) mChildView.findViewById(R.id.input_handwrite_trash_btn);
		ImageButtonEx backSpaceBtn = (ImageButtonEx) mChildView.findViewById(R.id.input_handwrite_back_space_btn);
		ImageButtonEx nextBtn=(ImageButtonEx)mChildView.findViewById(R.id.dictate_scence_input_box_next_btn);
		mSignBtn = (ImageButtonEx) mChildView.findViewById(R.id.input_handwrite_sign_btn);

		mSignBtn.setOnClickListener(this);
		spaceBtn.setOnClickListener(this);
		trashBtn.setOnClickListener(this);
		backSpaceBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);

		mModifiToolLayout = (ViewGroup)mChildView.findViewById(R.id.dictate_handwrite_modifi_tool);
		mOptionalToolProxy = new HandWriteOptionalToolProxy((ViewGroup)mChildView.findViewById(R.id.dictate_handwrite_optional_tool));
		mOptionalToolProxy.setOnOptionalToolActionListener(this);
		// Creating the dialog here means nextStep can only be used after onInit.
		mDictateResulDialog=new DictateResultDialog(context);
	}
	
	private HashSet<String> initNeedRangeSet(){
		HashSet<String> set=new HashSet<String>();
		set.add("C");
		set.add("K");
		set.add("L" );
		set.add("M");
		set.add("O");
		set.add("P");
		set.add("S");
		set.add("U");
		set.add("V");
		set.add("W");
		set.add("Z");
		set.add("X");
		return set;
	}
	
	@Override
	public void onChanged(boolean isOn) {
		// When the mode is switched away, pending recognition is dropped and the typed text is
		// moved into the base buffer before the base call removes the view.
		if(!isOn){
			mWriteView.dropResultCallback();
			// super.appendInput reaches InputImp's buffer at mOffset, not the TextView, because
			// the one-argument overload there delegates to the two-argument one.
			super.appendInput(mResultView.getEditableText().toString());
			mOptionalToolProxy.HideOptionalTool();
		}
		super.onChanged(isOn);
	}
	
	@Override
	public void onRelease() {
		mWriteView.releaseEngine();
	}

	@Override
	public void clearInput() {
		// The base buffer and the visible text are kept separately, so both are cleared.
		super.clearInput();
		mResultView.setText("");
	}

	@Override
	public void getResults(List<String> results) {
		// Order matters: single-character filtering first, then the "D"/"o" swap, then the
		// lowercase promotion, so the promotion sees the already-swapped head.
		List<String> list  = fixHeadCapitalChar(fixChar_O_D(filterResult(results)));
		// The base getResults calls the appendInput overridden here, so the first candidate is
		// inserted at the TextView cursor.
		super.getResults(list);
		boolean isShowOptional = mOptionalToolProxy.showOptionalTool(list);
		if(isShowOptional){
			// Stays hidden until HideOptionalTool calls onHideTool, which shows it again.
			mModifiToolLayout.setVisibility(View.INVISIBLE);
		}		
	}

	@Override
	public void soundComplete() {
		
	}
	
	public void setEndOfFlow(boolean isEnd){
		ImageButtonEx nextBtn=(ImageButtonEx)mChildView.findViewById(R.id.dictate_scence_input_box_next_btn);
		// Labels the next button "complete" on the last word and "next" otherwise.
		nextBtn.setText(isEnd?R.string.complete:R.string.text_next);
	}

	@Override
	protected void appendInput(String appendResult) {
		if(appendResult != null && "" != appendResult){
			// Inserts at the cursor. When the cursor is at or past the end, it appends instead.
			int index = mResultView.getSelectionStart();
			Editable edit = mResultView.getEditableText();
			if(index >= edit.length()){
				edit.append(appendResult);
			}else{
				edit.insert(index, appendResult);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.input_handwrite_trash_btn:
			clearInput();
			break;
		case R.id.input_handwrite_back_space_btn:
			backSpaceBtnClicked();
			break;
		case R.id.input_handwrite_space_btn:
			appendInput(" ");
			break;
		case R.id.dictate_scence_input_box_next_btn:
			// Pending recognition is dropped first so that no late candidate changes the text
			// while it is being judged.
			mWriteView.dropResultCallback();
			String result=mResultView.getEditableText().toString();
			nextStep(result);
			mOptionalToolProxy.HideOptionalTool();
			break;
		case R.id.input_handwrite_sign_btn:
			showSignPop();
			break;
		}
	}

	private void backSpaceBtnClicked(){
		int index = mResultView.getSelectionStart();
		// At the start of the text nothing is deleted; otherwise the single character before the
		// cursor is removed.
		if(index != 0){
			Editable edit = mResultView.getEditableText();
			edit.delete(index-1, index);
		}
	}

	/**
	 * Keeps only one-character candidates that are ASCII letters, '-', an apostrophe or '.', and
	 * stops at the number of candidate buttons. Example with 2 buttons: ["ab","c","1","D","x"]
	 * becomes ["c","D"]. If nothing qualifies the list is empty, so getResults types nothing and
	 * the tool is not shown.
	 */
	private List<String> filterResult(List<String> results){
		if(results == null || results.size() == 0) return results;
		int optionalCount = mOptionalToolProxy.getOptionalCount();
		List<String> resultList = new ArrayList<String>(optionalCount);
		for(String result : results){
			if(1 == result.length()){
				char c = result.charAt(0);
				if( ( c >= ('a') && c <= ('z') ) || ( c >= ('A') && c <= ('Z') ) || c == ('-') || c == ('\'') ||  c == ('.')   ){
					resultList.add(result);
					if(optionalCount == resultList.size()) break;
				}
			}
		}
		return resultList;
	}
	
	/**
	 * Example: ["C","c","e"] gains "c" at the front, giving ["c","C","c","e"]. The scan from index
	 * 2 then removes the first later "c", leaving ["c","C","e"]. The list can end up one longer
	 * than the button count.
	 */
	private List<String> fixHeadCapitalChar(List<String> results){
		if(results == null || results.size() == 0) return results;
		String result_0 = results.get(0);
		if(1 == result_0.length()){
			char c = result_0.charAt(0);
			if(Character.isUpperCase(c) && mReRangeSet.contains(result_0)){
				String lowerStr = String.valueOf(Character.toLowerCase(c));
				results.add(0, lowerStr);
				for(int i=2; i<results.size(); i++){
					if(lowerStr.equals(results.get(i))){
						results.remove(i);
						break;
					}
				}
			}
		}
		return results;
	}
	
	/**
	 * When "D" leads a list of at least three, the code looks for an "o" or "O" directly followed
	 * by another one. It removes that pair and the "D" and puts "o","O","D" in front. Example:
	 * ["D","O","o","b"] becomes ["o","O","D","b"]. A lone "o" makes the loop skip the item after
	 * it, and an "o" in last place returns the list unchanged.
	 */
	private List<String>  fixChar_O_D(List<String> results){
		if(results == null || results.size() == 0) return results;
		String result_0 = results.get(0);
		if(result_0.equals("D") && results.size() >= 3){
			int size = results.size();
			for(int i=1; i<size; i++){
				String target = results.get(i).toLowerCase(Locale.ENGLISH);
				if(target.equals("o")){
					int nextCount = i+1;
					if(nextCount >= size) return results;
					String testResult = results.get(nextCount).toLowerCase(Locale.ENGLISH);
					if(testResult.equals("o")){
						results.remove(nextCount);
						results.remove(i);
						results.remove(0);
						results.add(0, "o");
						results.add(1, "O");
						results.add(2, "D");
						break;
					}
					i = nextCount;
				}
			}
		}
		return results;
	}

	@Override
	public void onChoose(CharSequence chooseResult) {
		// Removes the character before the cursor, which after getResults is the first candidate
		// it typed, then inserts the chosen one in its place.
		backSpaceBtnClicked();
		appendInput(chooseResult.toString());
	}

	@Override
	public void onBackSpace() {
		backSpaceBtnClicked();
	}

	@Override
	public void onHideTool() {
		mModifiToolLayout.setVisibility(View.VISIBLE);
		
	}

	@Override
	public String getInput() {
		// Returns the visible text, not the base buffer.
		return mResultView.getEditableText().toString();
	}
	
	@Override
	public void syncInput(IInputImp imp) {
		// The overridden appendInput writes only to the TextView, so the base buffer stays cleared
		// after a sync.
		this.clearInput();
		this.appendInput(imp.getInput());
	}
	
	private void nextStep(String result){
		// While the result dialog is still showing, further taps on next do nothing.
		if(mDictateResulDialog.isDismiss()){
			// Adds the answer to the base buffer, which endInput later reports.
			super.appendInput(result);
			boolean isRight=resultIsRight(result);
			// Passes the expected answer, so the wrong-answer layout can display it.
			mDictateResulDialog.showResultDlg(getResult(), isRight);
			mResultHandler.sendEmptyMessage(isRight?DictateAnimEnum.RIGHT:DictateAnimEnum.ERROR);
			// After 2000 ms, DialogHandler dismisses the dialog and calls endInput.
			mDialogHandler.sendEmptyMessageDelayed(RESULT_MSG_NEXT_STEP,2000);
		}
	}
	
	private void showSignPop(){
		if (mSignPopWindow == null) {
			// getContext() must be an Activity, because the constructor casts it to one.
			mSignPopWindow = new SignPopWindow(getContext());
		}
		if (mSignPopWindow.isDismiss()) {
			mSignPopWindow.show();
		}
	}
	
	private void signChoose(CharSequence sign){
		appendInput(sign.toString());
	}
	
	/**
	 * Also acts as a Handler, so it can dismiss itself shortly after a sign is picked.
	 */
	private class SignPopWindow extends Handler implements View.OnClickListener{
		private PopupWindow mPopupWindow = null;
		private View mSignView;
		private HashMap<Integer,ImageButtonEx> mSignBtnMap = null;
		private int mFinalX;
		private int mFinalY;
		private final int SIGN_POPWINDOW_DISMISS = 1;
		private Activity mActivity;
		
		public SignPopWindow(Context context){
			mActivity = (Activity)context;
			initialize();
		}
		
		public void show() {
			// The offsets come from initFinalOffset, so the popup appears above the sign button
			// instead of below it.
			mPopupWindow.showAsDropDown(mSignBtn, mFinalX, mFinalY);
		}
		
		public boolean isDismiss(){
			return (mPopupWindow == null) || !mPopupWindow.isShowing();
		}
		
		private void initialize(){
			initPopupWindow();
			initFinalOffset();
			initEvent();
		}
		
		private void initPopupWindow(){
			mSignView = mActivity.getLayoutInflater().inflate(R.layout.phone_dictate_handwrite_signpopup, null);
			mPopupWindow = new PopupWindow(mSignView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
		}
		
		@SuppressWarnings("deprecation")
		private void initFinalOffset(){
			mSignView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Centres the popup on the button horizontally. Example: a 60-wide, 40-tall button and
			// a 100x50 popup give x = -20 and y = -90. The values are computed once, at
			// construction.
			mFinalX = (mSignBtn.getWidth()-mSignView.getMeasuredWidth())/2;
			mFinalY = -(mSignView.getMeasuredHeight()+mSignBtn.getHeight());
		}
		
		private void initEvent(){
			// Only direct ImageButtonEx children become sign keys, keyed by id for the lookup in
			// onClick.
			ViewGroup signBtnLayout = (ViewGroup)mSignView;
			mSignBtnMap = new HashMap<Integer, ImageButtonEx>();
			int length = signBtnLayout.getChildCount();
			for(int i=0; i<length; i++){
				View view = signBtnLayout.getChildAt(i);
				if(view instanceof ImageButtonEx){
					ImageButtonEx btn = (ImageButtonEx)view;
					btn.setOnClickListener(this);
					mSignBtnMap.put(btn.getId(), btn);
				}
			}
		}

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			if(mSignBtnMap.containsKey(vid)){
				ImageButtonEx btn = (ImageButtonEx)v;
				// Inserts the button's text at the cursor. The 100 ms delayed message then closes
				// the popup.
				signChoose(btn.getText());
				this.sendEmptyMessageDelayed(SIGN_POPWINDOW_DISMISS, 100);
			}
		}
		
		@Override
		public synchronized void handleMessage(Message msg) {
			switch(msg.what){
			case SIGN_POPWINDOW_DISMISS:
				// Checks that the popup is still showing, since it may already have been dismissed
				// by an outside touch.
				if(mPopupWindow != null && mPopupWindow.isShowing()) mPopupWindow.dismiss();
				break;
			}
		}
	}
}
