package com.iflytek.elpmobile.logicmodule.dictate.flow;

import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordLearnPack;

/**
 * 默写流程接口
 *
 */
public interface IDictateFlow {
	/**
	 * 获取默写词库
	 * @return
	 */
	public WordLearnPack getWordsPack();
	
	/**
	 * 获取下一个单词
	 * @return
	 */
	public WordInfo nextWord();
	
	/**
	 * 获取默写结果
	 * @return
	 */
	public ScoreReport getReport();
}
