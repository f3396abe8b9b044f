/*
 * Keyboard answer input for a dictation flow: an on-screen keyboard proxy edits an EditText at its
 * caret, and a commit passes the typed text to the base class, checks it, posts RIGHT or ERROR to
 * the result handler, shows the result dialog and schedules the next step. onInit binds mEditText,
 * mKeyboardProxy and the mask view, so it has to run before the other methods that use them. The
 * class shares state with InputImp through the inherited mChildView, mDictateResulDialog and
 * mDialogHandler.
 */
package com.iflytek.elpmobile.app.dictateword.phone_dictate.actor;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.common_ui.DictateInputKeyboardEditText;
import com.iflytek.elpmobile.app.dictateword.common_ui.DictateInputKeyboardViewEx;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;

/**
 * description: 键盘输入
 */
public class KeyboardWriteImp extends InputImp implements View.OnClickListener, DictateInputKeyboardViewProxy.OnKeyboardDictateActionListener{

	private static final String TAG = "KeyboardWriteImp";

	// handler
	private Handler mResultHandler = null;

	// 遮罩view
	private View mMaskView = null;

	// 结果EditText
	private EditText mEditText = null;

	// 键盘代理
	private DictateInputKeyboardViewProxy mKeyboardProxy = null;

	/**
	 * construction
	 * @param flowHandler
	 * @param resid
	 */
	public KeyboardWriteImp(BaseShell baseShell, Handler flowHandler, Handler resultHandler, int resid) {
		super(baseShell, flowHandler, resid);
		// This handler only receives the right/wrong outcome messages sent from onCommit. The flow
		// handler goes to the base class.
		mResultHandler = resultHandler;
	}

	/*
	 * (non-Javadoc)
	 * @see com.iflytek.elpmobile.app.dictateword.phone_dictate.actor.InputImp#onInit(android.content.Context, android.view.ViewGroup)
	 */
	public void onInit(Context context, ViewGroup parent){
		// mChildView, which the lookups below read, comes from the base class, so the base
		// initialization runs first.
		super.onInit(context, parent);

		// 初始化键盘代理
		DictateInputKeyboardEditText keyboardEditView = (DictateInputKeyboardEditText) mChildView.findViewById(R.id.inputmethod_keyboard_result_editview);
		// Text is edited in the EditText inside the custom view, not in the wrapper, and every
		// later read of the answer goes through mEditText.
		mEditText = keyboardEditView.getEditText();
		mKeyboardProxy = new DictateInputKeyboardViewProxy((DictateInputKeyboardViewEx) mChildView.findViewById(R.id.inputmethod_handwrite_keyboard));
		// This object is registered as both the input callback and the keyboard action listener of
		// the proxy.
		mKeyboardProxy.setOnInputCallBackListener(this);
		mKeyboardProxy.setOnKeyboardDictateActionListener(this);

		// 设置遮罩view
		this.mMaskView = mChildView.findViewById(R.id.inputmethod_keyboard_mask_view);
		// Returning true consumes every touch, so while the mask is shown, touches do not reach
		// the views beneath it.
		this.mMaskView .setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// 结果dialog
		mDictateResulDialog = new DictateResultDialog(context);
	}

	/*
	* (non-Javadoc)
	* @see com.iflytek.elpmobile.app.dictateword.phone_dictate.actor.InputImp#onRelease()
	*/
	public void onRelease(){

	}

	/*
	 * (non-Javadoc)
	 * @see com.iflytek.elpmobile.app.dictateword.phone_dictate.actor.InputImp#onChanged(boolean)
	 */
	public void onChanged(boolean onScreen){
		// When the view leaves the screen, the typed text goes to the base class through
		// super.appendInput, which is not the override below that edits the field. This happens
		// before the base handles the change.
		if (!onScreen){
			super.appendInput(this.mEditText.getEditableText().toString());
		}
		super.onChanged(onScreen);
	}

	/*
	 * (non-Javadoc)
	 * @see com.iflytek.elpmobile.app.dictateword.phone_dictate.actor.InputImp#appendInput(java.lang.String)
	 */
	@Override
	protected void appendInput(String appendResult){
		// Null input is ignored.
		if (appendResult != null && "" != appendResult){
			int position = this.mEditText.getSelectionStart();
			Editable editable = this.mEditText.getEditableText();
			// With the caret at or past the end, the text is appended; otherwise it is inserted at
			// the caret. For example, with "cat" and the caret at 1, inserting "x" gives "cxat".
			// Only the selection start is used, so selected text is not replaced.
			if (position >= editable.length()){
				editable.append(appendResult);
			} else {
				editable.insert(position, appendResult);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.iflytek.elpmobile.app.dictateword.phone_dictate.actor.InputImp#setEndOfFlow(boolean)
	 */
	@Override
	public void setEndOfFlow(boolean endOfFlow) {
		// The enter key reads "complete" on the last item of the flow and "next" otherwise.
		this.mKeyboardProxy.setEnterKeyText(endOfFlow ?
				getResources().getString(R.string.complete) : getResources().getString(R.string.text_next));
	}

	/*
	 * (non-Javadoc)
	 * @see com.iflytek.elpmobile.app.dictateword.phone_dictate.actor.IInputImp#getInput()
	 */
	@Override
	public String getInput(){
		return this.mEditText.getEditableText().toString();
	}

	/*
	 * (non-Javadoc)
	 * @see com.iflytek.elpmobile.app.dictateword.phone_dictate.actor.IInputImp#clearInput()
	 */
	@Override
	public void clearInput(){
		// The base state is cleared first. The null check lets this run before onInit has bound
		// the field.
		super.clearInput();
		if (this.mEditText != null){
			this.mEditText.setText("");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.iflytek.elpmobile.app.dictateword.phone_dictate.actor.IInputImp#syncInput(com.iflytek.elpmobile.app.dictateword.phone_dictate.actor.IInputImp)
	 */
	@Override
	public void syncInput(IInputImp inputImp){
		// This replaces the text rather than merging it. After clearing, the field is empty, so
		// the caret is at 0 >= length 0 and the append path is taken.
		this.clearInput();
		this.appendInput(inputImp.getInput());
	}

    /*
     * (non-Javadoc)
     * @see com.iflytek.elpmobile.app.dictateword.phone_dictate.actor.IInputImp#soundComplete()
     */
	@Override
    public void soundComplete(){

    }

	/*
	 * (non-Javadoc)
	 * @see com.iflytek.elpmobile.app.dictateword.phone_dictate.actor.InputImp#onClose()
	 */
	@Override
	public void onClose(){

	}

    /*
     * (non-Javadoc)
     * @see com.iflytek.elpmobile.app.dictateword.phone_dictate.actor.IInputImp#onCommit()
    */
    public void onCommit(){
        // Acts only while the result dialog is dismissed, so commits made while a result is
        // showing are ignored.
        if (mDictateResulDialog.isDismiss()) {
            String resultStr = mEditText.getEditableText().toString();

            // The answer is recorded in the base class; the field itself is not changed.
            super.appendInput(resultStr);

            boolean isRight = resultIsRight(resultStr);
            // 1: 回答正确, 2: 回答错误
            mResultHandler.sendEmptyMessage(isRight ? DictateAnimEnum.RIGHT : DictateAnimEnum.ERROR);
			super.mDictateResulDialog.showResultDlg(getResult(), isRight);
			// RESULT_MSG_NEXT_STEP reaches the dialog handler 2000 ms after the result dialog is
			// shown.
			super.mDialogHandler.sendEmptyMessageDelayed(RESULT_MSG_NEXT_STEP, 2000L);
        }
    }

    /**
     * Deletes the one character before the caret; at caret 0 it does nothing. For example, with
     * "cat" and the caret at 2, delete(1, 2) leaves "ct".
     */
    public void onBackspace(){
        int position = this.mEditText.getSelectionStart();
        if(position != 0){
            Editable editable = this.mEditText.getEditableText();
            editable.delete(position - 1, position);
        }
    }

	/**
	 * 流程往下走
	 */
	private void nextStep(String resultStr){
		resultIsRight(resultStr);
		this.endInput();
	}
}
