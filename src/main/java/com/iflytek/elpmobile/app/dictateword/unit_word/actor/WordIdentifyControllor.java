/*
 * Controller that reads the word-identify records from WordIdentifyHelper, inserts that same list
 * through the helper's insert call and reports the outcome as an ActorResult code.
 */
package com.iflytek.elpmobile.app.dictateword.unit_word.actor;

import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.mvc.interfaces.IBaseController;
import com.iflytek.elpmobile.framework.mvc.model.ActorResult;
import com.iflytek.elpmobile.framework.mvc.model.ViewModel;
import com.iflytek.elpmobile.logicmodule.dictate.dao.WordIdentifyHelper;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordIdentifyInfo;

import java.util.List;

public class WordIdentifyControllor implements IBaseController {

	/**
	 * Result codes placed on the ActorResult by update: 16 when the insert succeeds and 17 when it
	 * fails.
	 */
	public static final int INSERT_COMPLETED =  16;
	public static final int INSERT_FAIL =  17;
	
	private ViewModel mViewModel = null;
	
	/***
	 * @fun	填充数据以备Func更新他们
	 */
	@Override
	public void setData(ViewModel viewModel) {
		mViewModel = viewModel;
	}

	/***
	 * @fun	生成更新(数据库)
	 */
	@Override
	public IActorResult update() {
		boolean flag = insertIdentifyResouse();
		// The result is always given one of the two insert codes before it is returned.
		ActorResult result = new ActorResult(null, 0);
		if(flag){
			result.setResult(INSERT_COMPLETED, null);
		} else {
			result.setResult(INSERT_FAIL, null);
		}
		return result;
	}

	/***
	 * @fun	插入资源数据
	 * @return
	 */
	private boolean insertIdentifyResouse(){
		WordIdentifyHelper wordIdentifyHelper = new WordIdentifyHelper();
		List<WordIdentifyInfo> list = wordIdentifyHelper.getWordIdentifyList();
		// The whole list goes to the helper in one call, and its boolean is returned unchanged.
		return wordIdentifyHelper.insertWordIdentifyList(list);
	}
	
}
