package com.iflytek.elpmobile.app.dictateword.phone_dictate.actor;

import java.util.List;

/**
 * 演员对象输入回调接口
 */
public interface OnInputCallBack {

	/**
	 * 获取输入结果
	 * @param results    可能结果的集合
	 */
	public void getResults(List<String> results);

}
