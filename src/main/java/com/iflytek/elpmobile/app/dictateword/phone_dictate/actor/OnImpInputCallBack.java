package com.iflytek.elpmobile.app.dictateword.phone_dictate.actor;

/**
 * description: 具体输入实现callback
 */
public interface OnImpInputCallBack {

	/**
	 * 输入完成
	 * @param resultString
	 */
	public void endInput(String resultString);
}
