/*
 * Shared state and adapter behind the books list. The adapter holds the SimpleBookInfo list and
 * builds rows through the subclass's createBookItem. Each bound row gets this controller as its
 * callback, along with the current edit mode and current book id, so changing those fields and
 * notifying the adapter restyles every row. BooksSortHelper keeps the order and the last used id
 * in preferences, and drop marks the list as reordered.
 */
package com.iflytek.elpmobile.logicmodule.book.listcontroller;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.iflytek.elpmobile.logicmodule.book.model.SimpleBookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The my-books list: its adapter, the saved order and last used book (mShardHelp), the current
 * book and edit mode. Subclasses fill the list and say what the rows do; the host hears of opened
 * and changed books through a BooksCallBack.
 */
public abstract class BaseBooksController implements BaseBookItemLayout.BookItemCallBack {

	public enum PlanType {
		isOpenEditMode, setBackgroundResource
	}

	/**
	 * What the list tells its host.
	 */
	public interface BooksCallBack {
		void openBook(String bookId);

		void changeBook(String bookId);
	}

	protected Context mContext;
	protected BooksAdapter mAdapter;
	protected List<SimpleBookInfo> mSimpleBooks = new ArrayList<SimpleBookInfo>();
	protected BooksSortHelper mShardHelp;
	/**
	 * Stays empty until setCurrentId; every row receives this value through setBackground when it
	 * is bound.
	 */
	protected String mCurrentId = "";
	protected boolean mIsEditMode = false;
	/**
	 * Set to true by BooksAdapter.drop after a reorder.
	 */
	protected boolean mIsSort = false;
	protected BooksCallBack mBookItemCallBack = null;

	public BaseBooksController(Context context, ListView view) {
		mContext = context;
		// The adapter starts with an empty list until setUnits gives it one.
		mAdapter = new BooksAdapter();
		mShardHelp = new BooksSortHelper(context);
	}

	public void setBookItemCallBack(BooksCallBack callBack) {
		mBookItemCallBack = callBack;
	}

	public void setCurrentId(String bookId) {
		mCurrentId = bookId;
	}

	public String getUsedId() {
		return mShardHelp.getUsedId();
	}

	public abstract void loadBooksView();

	protected abstract void updateListView();

	protected abstract void deleteBookResource(String bookId);

	public abstract void addBook(String bookId);

	public abstract void deleteBook(String bookId);

	public abstract void modifBookItemInfo();

	public abstract void resetBackground();

	public abstract void isOpenEditMode(boolean mode);

	public abstract void saveBooksState();

	protected abstract BaseBookItemLayout createBookItem();

	/**
	 * The cover the list already shows for this book, so a rebuilt row need not wait for it.
	 */
	protected Bitmap getCoverCache(String bookId) {
		// Only a bitmap that has not been recycled is returned, so a reused cover can still be
		// drawn; the result is null when the book is not listed or has no live cover.
		for (SimpleBookInfo book : mAdapter.getUnits()) {
			if (book.getBookID().equals(bookId) && book.getCover() != null && !book.getCover().isRecycled()) {
				return book.getCover();
			}
		}
		return null;
	}

	protected class BooksAdapter extends BaseAdapter {

		private List<SimpleBookInfo> mBooks = new ArrayList<SimpleBookInfo>();

		public void setUnits(List<SimpleBookInfo> books) {
			// The given list is kept, not copied, so later changes to it appear in the adapter
			// once notifyDataSetChanged runs.
			mBooks = books;
		}

		public List<SimpleBookInfo> getUnits() {
			return mBooks;
		}

		public void addBook(SimpleBookInfo book) {
			mBooks.add(book);
			notifyDataSetChanged();
		}

		public void removeBook(String bookId) {
			int index = indexOf(bookId);
			if (index >= 0) {
				mBooks.remove(index);
				notifyDataSetChanged();
			}
		}

		public void modifBookInfo(SimpleBookInfo book) {
			int index = indexOf(book.getBookID());
			if (index >= 0) {
				mBooks.set(index, book);
				notifyDataSetChanged();
			}
		}

		/**
		 * "" when there is no book at this position.
		 */
		public String getBookId(int position) {
			return (position >= 0 && position < mBooks.size()) ? mBooks.get(position).getBookID() : "";
		}

		/**
		 * Moves a row to where it was dropped; the new order is saved by saveBooksState.
		 */
		public void drop(int from, int to) {
			if (from != to) {
				// For example, from 0 to 2 on [a,b,c] removes a, leaving [b,c], then inserts it at
				// 2, giving [b,c,a]; to is an index into the list after the removal.
				mBooks.add(to, mBooks.remove(from));
				mIsSort = true;
				notifyDataSetChanged();
			}
		}

		private int indexOf(String bookId) {
			for (int i = 0; i < mBooks.size(); i++) {
				if (mBooks.get(i).getBookID().equals(bookId)) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getCount() {
			return mBooks.size();
		}

		@Override
		public Object getItem(int position) {
			return mBooks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is reused when the list hands back one of ours; every field is set again
			// below, so a recycled row shows nothing of its old book.
			BaseBookItemLayout item = (convertView instanceof BaseBookItemLayout) ? (BaseBookItemLayout) convertView
					: createBookItem();
			// The row's field is set directly rather than through a setter; this works because
			// both classes are in the same package.
			item.mBookItemCallBack = BaseBooksController.this;
			item.setViewInfo(mBooks.get(position));
			item.isOpenEditMode(mIsEditMode);
			item.setBackground(mCurrentId);
			return item;
		}
	}
}
