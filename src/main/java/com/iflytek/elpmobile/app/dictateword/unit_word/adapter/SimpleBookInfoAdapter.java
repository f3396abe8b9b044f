/*
 * Adapts a list of simple book records to BookItemLayout rows. It frees the cover bitmaps of the
 * previous books whenever a new list is installed. Rows are reused: a recycled view is rebound to
 * the new book instead of being rebuilt.
 */
package com.iflytek.elpmobile.app.dictateword.unit_word.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.iflytek.elpmobile.app.dictateword.book.controller.BookItemLayout;
import com.iflytek.elpmobile.logicmodule.book.model.SimpleBookInfo;

import java.util.ArrayList;
import java.util.List;

public class SimpleBookInfoAdapter extends BaseAdapter{

	//书籍数据列表
	private List<SimpleBookInfo> mBooks = null;
	
	//填充书籍数据列表的上下文
	private Context mContext = null;
	
	/**
	 * 构造函数
	 * @param ctx
	 */
	public SimpleBookInfoAdapter(Context ctx){
		mBooks = new ArrayList<SimpleBookInfo>();
		mContext = ctx;
	}
	
	/**
	 * @fun 数据列表填数据，并回收旧书籍的封面
	 * @param books
	 */
	public void setUnits(List<SimpleBookInfo> books){
		// Covers of the outgoing books are recycled before the list is swapped, so those bitmaps
		// must not be drawn anywhere afterwards.
		for(SimpleBookInfo book : mBooks){
			if(book.getCover() != null){
				book.getCover().recycle();
			}
		}
		mBooks.clear();
		// The caller's list object becomes the adapter's list directly, with no copy made here.
		mBooks = books;
	}
	
	/**
	 * 返回书籍数量
	 */
	@Override
	public int getCount() {
		return mBooks.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null instead of throwing.
		if(position >= 0 && position < mBooks.size())
			return mBooks.get(position);
		return null;
		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View bv = null;
		if(convertView != null){
			// A recycled view is cast to BookItemLayout, which holds because this adapter only
			// ever creates that type.
			bv = convertView;
			((BookItemLayout) bv).setViewInfo((SimpleBookInfo)getItem(position));
		}else{
			BookItemLayout bookView = new BookItemLayout(mContext);
			bookView.setViewInfo((SimpleBookInfo)getItem(position));
			bv = bookView;
		}
		return bv;
	}

	
}
