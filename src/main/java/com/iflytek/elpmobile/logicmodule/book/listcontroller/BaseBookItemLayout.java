/*
 * Base row view of the books list. The constructor inflates the subclass's layout into this view,
 * calls bindView to fill the view fields, makes this the click listener of the delete and open
 * areas, and starts outside edit mode. setViewInfo then shows a book, and onClick must come from
 * the subclass.
 */
package com.iflytek.elpmobile.logicmodule.book.listcontroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.logicmodule.book.model.SimpleBookInfo;

/**
 * A row of the my-books list: inflates its layout, lets the subclass find its views (bindView),
 * and shows a SimpleBookInfo. In edit mode the delete and drag handles show.
 */
public abstract class BaseBookItemLayout extends LinearLayout implements View.OnClickListener {

	/**
	 * What a row asks of its list.
	 */
	public interface BookItemCallBack {
		void deleteBookItemById(String bookId);

		void openBook(String bookId);
	}

	/**
	 * This field is set by BaseBooksController's adapter each time the row is bound.
	 */
	protected BookItemCallBack mBookItemCallBack = null;
	protected boolean isEditMode = false;
	protected SimpleBookInfo mBookInfo = null;

	protected ImageView mCoverImg = null;
	protected TextView mBookName = null;
	protected TextView mGraspWord = null;
	protected TextView mTotalWord = null;
	protected LinearLayout mDeleteLayout = null;
	protected LinearLayout mDragLayout = null;
	protected LinearLayout mOpenLayout = null;

	public BaseBookItemLayout(Context context, int layoutRes) {
		this(context, layoutRes, null);
	}

	public BaseBookItemLayout(Context context, int layoutRes, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, layoutRes, this);
		// bindView runs inside this constructor, before the subclass's own field initializers. A
		// subclass field with an initializer would therefore overwrite what bindView assigned to
		// it.
		bindView();
		if (mDeleteLayout != null) {
			mDeleteLayout.setOnClickListener(this);
		}
		if (mOpenLayout != null) {
			mOpenLayout.setOnClickListener(this);
		}
		isOpenEditMode(false);
	}

	protected abstract void bindView();

	protected abstract void loadBitmap();

	protected abstract void setBackground(String currId);

	public String getBookId() {
		// Only valid after setViewInfo, because mBookInfo is null before that.
		return mBookInfo.getBookID();
	}

	public void setViewInfo(SimpleBookInfo info) {
		mBookInfo = info;
		// mBookName, mGraspWord, mTotalWord and mCoverImg must have been set by bindView; only the
		// three layouts may stay null.
		mBookName.setText(info.getBookName());
		mGraspWord.setText(String.valueOf(info.getGraspWord()));
		mTotalWord.setText(String.valueOf(info.getWordTotal()));
		// Without a cover the image view keeps whatever it last showed; loadBitmap runs in both
		// cases.
		if (info.getCover() != null) {
			mCoverImg.setImageBitmap(info.getCover());
		}
		loadBitmap();
	}

	public void isOpenEditMode(boolean mode) {
		isEditMode = mode;
		int visibility = mode ? View.VISIBLE : View.GONE;
		if (mDeleteLayout != null) {
			mDeleteLayout.setVisibility(visibility);
		}
		if (mDragLayout != null) {
			mDragLayout.setVisibility(visibility);
		}
	}
}
