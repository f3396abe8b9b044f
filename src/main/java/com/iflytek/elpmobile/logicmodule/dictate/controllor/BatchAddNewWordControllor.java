/*
 * Runs the batch command carried by a view model. Command 0 records each word of a WordLearnPack
 * as a new word through the Director singleton. Command 1 deletes the words selected in a
 * WordAdapter. setData must be called before update, because update reads the command and the
 * model data from the stored view model.
 */
package com.iflytek.elpmobile.logicmodule.dictate.controllor;

import com.iflytek.elpmobile.app.dictateword.unit_word.adapter.WordAdapter;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.mvc.interfaces.IBaseController;
import com.iflytek.elpmobile.framework.mvc.model.ActorResult;
import com.iflytek.elpmobile.framework.mvc.model.ViewModel;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.UnitInfo;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordLearnPack;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordResultInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 批量添加、删除错词的数据控制类
 * 
 */

public class BatchAddNewWordControllor implements IBaseController{
	
	public static final int BATCH_ADD_NEWWORDS = 200; //批量添加错词信息
	
	private ViewModel mViewModel = null;

	@Override
	public void setData(ViewModel viewModel) {
		this.mViewModel = viewModel;
	}

	@Override
	public IActorResult update() {
		// Result code 0 is returned for adding and for any other command; only deletion sets
		// BATCH_ADD_NEWWORDS.
		IActorResult actorResult = new ActorResult(null, 0);
		if (mViewModel.getCommand() == 0) 	// 批量添加错词
		{
			batchAddNewWord();
		} 
		else if (mViewModel.getCommand() == 1) // 批量删除错词
		{
			deleteNewWord();
			actorResult.setResult(BATCH_ADD_NEWWORDS, "");			
		}
		return actorResult;
	}
	
	private void batchAddNewWord(){
		// Command 0 needs the model data to be a WordLearnPack; each ordered result's book and
		// unit are looked up by the word's ids before the word is stored.
		WordLearnPack pck = (WordLearnPack) mViewModel.getModelData();
		Collection<WordResultInfo> words =  pck.getOrderResults();
		Iterator<WordResultInfo> it = words.iterator();
		while (it.hasNext()) {
			WordResultInfo w = it.next();
			WordInfo word = w.getWord();
			BookInfo book = Director.getInstance().getBook(word.getBookId());
			UnitInfo unit = Director.getInstance().getUnit(book, word.getUnitId());
			Director.getInstance().updateNewWords(book, unit, word);			
		}
	}
	
	private void deleteNewWord(){
		WordAdapter adapter = (WordAdapter) mViewModel.getModelData();
		List<WordInfo> words = new ArrayList<WordInfo>();

		// Selected positions are turned into words before any deletion starts, so every index is
		// read against the adapter as it was when the command began.
		int[] wordIndexes = new int[adapter.getWordIndexList().size()];
		for(int i =0;i<adapter.getWordIndexList().size();i++)
		{
			int index = adapter.getWordIndexList().get(i);
			WordInfo word = (WordInfo)adapter.getItem(index);
			words.add(word);
			wordIndexes[i] = index;
		}
		
		for(int i =0;i<words.size();i++)
		{
			WordInfo word = words.get(i);
			BookInfo book = Director.getInstance().getBook(word.getBookId());
			UnitInfo unit = Director.getInstance().getUnit(book, word.getUnitId());
			Director.getInstance().deleteNewWord(book, unit, word);
		}
		
	}

}
