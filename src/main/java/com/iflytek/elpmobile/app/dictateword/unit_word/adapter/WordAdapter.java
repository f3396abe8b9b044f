/*
 * Adapts a word learning pack to rows, each driven by an ActorWordListItem kept in the row's tag,
 * and tracks which rows are checked in edit mode. Checked state is kept twice: mWordIndexList
 * lists checked positions and mWordsTagMap maps each position to true or false. The add, cancel
 * and clear methods update both together. setWordsPack installs a cloned pack and calls init,
 * which unchecks every row and, for the new-word view type, rebuilds the per-row date-group flags
 * handed to the row actors.
 */
package com.iflytek.elpmobile.app.dictateword.unit_word.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.iflytek.elpmobile.app.dictateword.unit_word.actor.ActorWordListItem;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.UnitInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordLearnPack;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordAdapter extends BaseAdapter{

	private String mAddTime = ""; 
	private BookInfo mBook = null;
	private UnitInfo mUnit = null;
	private WordLearnPack mWordsPck = null;
	private int mViewType = 0;
	private String mName = "";
	private boolean mIsEditMode = false;
	private boolean mIsSelectedAll = false;
	private List<Integer> mTimeTag = null;
	private Map<Integer, Boolean> mWordsTagMap = null;
	public List<Integer> mWordIndexList = null;
	
	private BaseActor mParentActor = null;
	
	/**
	 * 构造函数
	 * @param ctx
	 */
	public WordAdapter(Context ctx, BaseActor actor){
		mParentActor = actor;
		mWordIndexList = new ArrayList<Integer>();
		mTimeTag = new ArrayList<Integer>();
		mWordsTagMap = new HashMap<Integer, Boolean>();
		mWordsPck = new WordLearnPack();
	}
	
	public void addWordIndex(int index){
		// Duplicates are ignored, so each position appears in the list at most once.
		if(!mWordIndexList.contains(index)){
			mWordIndexList.add(index);
			mWordsTagMap.put(index, true);
		}
	}
	
	public void clearWordIndexList(){	
		if(mWordIndexList != null){
			for( int i = 0; i < mWordIndexList.size(); i++){
				mWordsTagMap.put(mWordIndexList.get(i), false);
			}
			mWordIndexList.clear();
		}
	}
	
	public void cancelWordIndex(int index){
		if(mWordIndexList.contains(index)){
			// Boxing selects List.remove(Object); remove(int) would drop whatever sits at that
			// position rather than the value.
			mWordIndexList.remove(Integer.valueOf(index));
			mWordsTagMap.put(index, false);
		}
	}
	
	/**
	 * Checks positions 0 to count-1, skipping any already checked; a count of 0 leaves the
	 * selection unchanged.
	 */
	public void addAllWordIndex(int count) {
		if (count != 0) {
			for (int i = 0; i < count; i++) {
				if (!mWordIndexList.contains(i)) {
					mWordIndexList.add(i);
					mWordsTagMap.put(i, true);
				}
			}
		}
	}
	public void setTimeInit(){
		init();
	}
	
	/**
	 * The cast holds because the constructor creates an ArrayList.
	 */
	public ArrayList<Integer> getWordIndexList(){
		if(mWordIndexList == null)
			return new ArrayList<Integer>();
		else
			return (ArrayList<Integer>) mWordIndexList;
		
	}
	
	public void init(){
		// Resets every row's checked flag to false, and with them the list of checked rows.
		for(int i = 0; i < getCount(); i++){
			mWordsTagMap.put(i, false);
		}
		mWordIndexList.clear();
		// 视图类型3按添加日期分组显示
		if(mViewType == ConstDef.NEW_WORD_LIST_VIEW) {
			comper();
		}
	}
	
	
	public void setWordsPack(BookInfo book, UnitInfo unit, WordLearnPack pck, int viewType, String name){
		mBook = book;
		mUnit = unit;
		// The adapter keeps its own clone of the pack instead of the caller's instance.
		mWordsPck = pck.clone();
		mViewType = viewType;
		mName = name;
		init();
		notifyDataSetChanged();
	}
	
	/**
	 * 设置进入离开编辑模式
	 * @param value
	 */
	public void setIsEditMode(boolean value){
		mIsEditMode = value;
	}
	
	/**
	 * 获得当前模式
	 * @return 返回编辑模式 - true; 默认模式 - false
	 */
	public boolean getIsEditMode(){
		return mIsEditMode;
	}
	
	public boolean getIsChecked(int key){
		// An empty map, as before any pack is set, reports every key as unchecked.
		if(mWordsTagMap == null || mWordsTagMap.size() == 0)
			return false;
		else
			return mWordsTagMap.get(key);
	}
	
	public String getBookId(){
		return (mBook == null)? "" : mBook.getId();
	}
	
	public String getUnitId(){
		return (mUnit == null)? "" : mUnit.getUnitId();
	}
	
	/***
	 * @fun 返回歌数据数量
	 */
	@Override
	public int getCount() {
		return mWordsPck.size();
	}

	/***
	 * @fun 返回具体项
	 */
	@Override
	public Object getItem(int position) {
		WordInfo word = mWordsPck.getWord(position);
		Object result = mWordsPck.getWordResult(word);
		// A row gets the word's recorded result when the pack has one, and the bare WordInfo
		// otherwise.
		return (result == null)? word : result;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Fills mTimeTag with one entry per word: 1 when the first ten characters of its date differ
	 * from those of the latest group start, else 0. Example: prefixes A, A, B, B, A give 1, 0, 1,
	 * 0, 1.
	 */
	public void comper(){
		mTimeTag.clear();
		if(getCount() > 0){	
			for(int i = 0; i < getCount(); i++){
				if(i==0){
					mTimeTag.add(1);
					mAddTime = mWordsPck.getWord(0).getDate().substring(0, 10);
				}else{
					if(!mWordsPck.getWord(i).getDate().substring(0, 10).equals(mAddTime)){
						mTimeTag.add(1);
						mAddTime = mWordsPck.getWord(i).getDate().substring(0, 10);
					}else{
						mTimeTag.add(0);
					}
				}
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ActorWordListItem actor = null;
		if(convertView == null){
			actor = new ActorWordListItem(mParentActor, mViewType, mName, this);
		}else if(convertView.getTag() instanceof ActorWordListItem){
			actor = (ActorWordListItem)view.getTag();
			// A reused actor is closed before it is rebound to the new position.
			actor.onClose();
		} else {
			// A recycled view whose tag is not a row actor is returned unchanged.
			return view;
		}
		
		actor.setObject(getItem(position));
		actor.setTimeTag(mTimeTag);
		actor.setIndex(position);
		actor.setBook(mBook);
		actor.setUnit(mUnit);
		actor.setIsEditMode(mIsEditMode);
		// When isEmpty reports true the row view is taken from the actor's getView; otherwise
		// onLoadView runs on the reused actor and the recycled view is kept.
		if(actor.isEmpty()){
			view = actor.getView();
		} else {
			actor.onLoadView();
		}
		
		// The actor is stored in the tag so the next bind of this view can find and reuse it.
		view.setTag(actor);

		return view;
	}

	public void setIsSelectedAll(boolean value) {
		mIsSelectedAll = value;
	}

	public boolean getIsSelectedAll() {
		return mIsSelectedAll;
	}


}
