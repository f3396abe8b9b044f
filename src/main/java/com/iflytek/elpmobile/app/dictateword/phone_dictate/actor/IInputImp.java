/*
 * Defines one input-mode scene: lifecycle calls (onInit, onChanged, onRelease), the expected
 * answer through setResult and getResult, and the typed answer through getInput, clearInput,
 * syncInput and endInput.
 */
package com.iflytek.elpmobile.app.dictateword.phone_dictate.actor;

import android.content.Context;
import android.view.ViewGroup;

public interface IInputImp extends OnInputCallBack {
	public void onInit(Context context, ViewGroup group);
	public void onChanged(boolean isOn);
	public void onClose();
	public void onRelease();
	public int getInputOffset();
	public void soundComplete();
	
	public void setOnImpInputCallBackListener(OnImpInputCallBack listener);

	public void setResult(String result);
	public String getResult();
	
	public void endInput();
	public String getInput();
	public void clearInput();
	public void syncInput(IInputImp imp);
	public void setEndOfFlow(boolean isEnd);//设置为最后一个
}
