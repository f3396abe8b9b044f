/*
 * Represents one row in the book list. The base class inflates booklist_item_layout, and bindView
 * finds the row's child views. Taps on the delete and open areas go to the item callback,
 * depending on edit mode. The row switches between two background selectors: one marks the open
 * book, the other is the plain look. loadBitmap reads the book's cover image out of its resource
 * package through Director.
 */
package com.iflytek.elpmobile.app.dictateword.book.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.logicmodule.book.listcontroller.BaseBookItemLayout;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.PackageUtils;

public class BookItemLayout extends BaseBookItemLayout{

	public BookItemLayout(Context context) {
		super(context, R.layout.booklist_item_layout);
	}

	public BookItemLayout(Context context, AttributeSet attrs) {
		super(context, R.layout.booklist_item_layout, attrs);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.book_item_delete_layout:
			// Delete only reaches the callback in edit mode and open only outside it, so one tap
			// never triggers both actions.
			if (mBookItemCallBack != null && isEditMode) {
				mBookItemCallBack.deleteBookItemById(getBookId());
			}
			break;
		case R.id.book_item_open_layout: 
			if (mBookItemCallBack != null && !isEditMode) {
				mBookItemCallBack.openBook(getBookId());
				// Highlights this row immediately on open, without waiting for the list to reset
				// backgrounds.
				setBackgroundResource(R.drawable.main2_listing_selector);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void bindView() {
		mCoverImg = (ImageView) findViewById(R.id.bookcover);
		mBookName = (TextView) findViewById(R.id.books_booklist_name);
		mGraspWord = (TextView) findViewById(R.id.graspWord);
		mTotalWord = (TextView) findViewById(R.id.totalWord);
		mDeleteLayout = (LinearLayout) findViewById(R.id.book_item_delete_layout);
		mDragLayout = (LinearLayout) findViewById(R.id.book_item_drag_layout);
		mOpenLayout = (LinearLayout) findViewById(R.id.book_item_open_layout);
		// Every row starts with the plain selector; a click or setBackground switches it to the
		// highlighted one.
		setBackgroundResource(R.drawable.main_listing_selector);
	}

	@Override
	protected void loadBitmap() {
		BookInfo book = Director.getInstance().getBook(mBookInfo.getBookID());
		// A null position means the package has no cover.jpg entry, and the cover image is left
		// unchanged.
		PackageUtils.FilePosition pos = Director.getInstance().getFilePosition(book, "cover.jpg");
		if(pos != null){
			String path = Director.getInstance().getResPackFullName(book);
			Bitmap bit = BitmapUtils.getBitmap(path, pos);
			mBookInfo.setCover(bit);
			mCoverImg.setImageBitmap(mBookInfo.getCover());
		}
	}
	
	@Override
	protected void setBackground(String currId) {
		// equals returns false for null or for an id that matches no row, so those cases get the
		// plain selector; resetBackground passes an empty id.
		if(getBookId().equals(currId)){
			setBackgroundResource(R.drawable.main2_listing_selector);
		}else{
			setBackgroundResource(R.drawable.main_listing_selector);
		}
	}
}
