/*
 * Drives a drag-sortable list of books. It builds a SimpleBookInfo for each book Director returns,
 * orders them with the shared sort helper and hands them to the adapter. It also reacts to item
 * clicks, drops and deletions. mCurrentId tracks the open book and is set by openBook and
 * deleteBookItemById. Edit mode and background resets are pushed only to the rows currently on
 * screen, through getChildDoPlan and doPlan. loadBooksView adds the footer and attaches mAdapter;
 * the later update methods refresh that same adapter in place.
 */
package com.iflytek.elpmobile.app.dictateword.book.controller;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.logicmodule.book.listcontroller.BaseBookItemLayout;
import com.iflytek.elpmobile.logicmodule.book.listcontroller.BaseBooksController;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.SimpleBookInfo;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.dao.StudyScoreHelper;
import com.mobeta.android.dslv.DragSortItemView;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class BooksListController extends BaseBooksController 
implements AdapterView.OnItemClickListener, DragSortListView.DropListener{

	private View mFootView;
	private DragSortListView mBookLayout;
	private StudyScoreHelper mHelper;
    
	public BooksListController(Context context,ListView view) {
		super(context,view);
		// The cast throws ClassCastException if the caller passes a plain ListView.
		mBookLayout = (DragSortListView) view;
		mBookLayout.setOnItemClickListener(this);
		mBookLayout.setDropListener(this);
		mHelper = new StudyScoreHelper();
	}

	@Override 
	public void loadBooksView() {
        mFootView = LinearLayout.inflate(mContext, R.layout.books_list_footview, null);
        // The footer is added before setAdapter and marked not selectable, so taps on it do not
        // reach onItemClick.
        mBookLayout.addFooterView(mFootView,null,false);
		initAdapterData();
		mBookLayout.setAdapter(mAdapter);
	}

	@Override
	protected void updateListView() {
		initAdapterData();
		mAdapter.notifyDataSetChanged();		
	}
	
	@Override
	protected void deleteBookResource(String bookId){
		Director.getInstance().deleteBookResource(bookId);
	}

	@Override
	public void addBook(String bookId) {
		BookInfo book = Director.getInstance().getBook(bookId);
		if(book != null){
			SimpleBookInfo sBook =  getSimpleBookInfo(book);
			mAdapter.addBook(sBook);
		}
	}

	@Override
	public void deleteBook(String bookId) {
		mAdapter.removeBook(bookId);
	}

	@Override
	public void modifBookItemInfo() {
		BookInfo book = Director.getInstance().getCurrentBook();
		if(book != null){
			SimpleBookInfo sBook =  getSimpleBookInfo(book);
			mAdapter.modifBookInfo(sBook);
		}
	}

	@Override
	public void resetBackground() {
		// An empty id matches no book, so visible rows simply get the plain selector.
		mCurrentId = "";
		getChildDoPlan(PlanType.setBackgroundResource);
	}

	@Override
	public void isOpenEditMode(boolean mode) {
		// The mode is stored first so that doPlan pushes the new value to each visible row.
		mIsEditMode = mode;
		getChildDoPlan(PlanType.isOpenEditMode);
	}

	@Override
	public void saveBooksState() {
		// The order is persisted only when mIsSort is set. The flag is then cleared so an
		// unchanged order is not written again.
		if(mIsSort){
			mShardHelp.setSortIds(mAdapter.getUnits());
		}
		mIsSort = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(!mIsEditMode){
			String bookId = mAdapter.getBookId(position);
			openBook(bookId);
			// The drag-sort library wraps each row in a DragSortItemView, and the book row is its
			// first child.
			View bv = ((DragSortItemView)view).getChildAt(0);
			if(bv instanceof BookItemLayout){
				((BookItemLayout)bv).setBackgroundResource(R.drawable.main2_listing_selector);
			}
		}
	}
	
	private void getChildDoPlan(PlanType type) {
		int size = mBookLayout.getChildCount();
		int itemCount = mAdapter.getCount();
		// When the footer is visible, the last visible position reaches itemCount, so one child is
		// left out of the loop. Example: with 5 books and the footer showing, last is 5, 5 >= 5,
		// and childCount-1 children are visited.
		int last = mBookLayout.getLastVisiblePosition();
		if(last >= itemCount){
			size--;
		}
		
		if(size > 0){
			for (int i = 0; i < size; i++) {
				// getView returns null for any child that is not a wrapped BookItemLayout, and
				// such children are skipped.
				BookItemLayout bv = getView(mBookLayout.getChildAt(i));
				if (bv != null) {
					doPlan(type, bv);
				}
			}
		}
	}
	
	private void doPlan(PlanType type, BookItemLayout bv) {
		switch (type) {
			case isOpenEditMode:
				bv.isOpenEditMode(mIsEditMode);
				break;
			case setBackgroundResource:
				bv.setBackgroundResource(R.drawable.main_listing_selector);
				break;
			default:
				break;
		}
	}
	
	private void initAdapterData(){
		// Builds a new list on every refresh instead of reusing the previous one. With no books,
		// the empty list is still sorted and set.
		this.mSimpleBooks = new ArrayList<SimpleBookInfo>();
		List<BookInfo> books = Director.getInstance().getBooks();
		if(books != null && books.size() > 0){
			for(BookInfo book : books){
				mSimpleBooks.add(getSimpleBookInfo(book));
			}
		}
		// Sorting runs after all books are collected, so the saved order is applied to the whole
		// set at once.
		mShardHelp.sort(mSimpleBooks);
		mAdapter.setUnits(mSimpleBooks);
	}

	private SimpleBookInfo getSimpleBookInfo(BookInfo book) {
		// Calls Director.openBook before the word counts are read; initAdapterData does this for
		// every book.
		Director.getInstance().openBook(book);
		SimpleBookInfo simplebook = new SimpleBookInfo();
		simplebook.setBookName(book.getResourceName());
		simplebook.setGraspWord(mHelper.getRightWordCount(book));
		simplebook.setWordTotal(Director.getInstance().getValidCount(book.getId()));
		simplebook.setBookID(book.getId());
		simplebook.setCover(getCoverCache(book.getId()));
		return simplebook;
	}
	
	private BookItemLayout getView(View v){
		if(v != null){
			if(v instanceof DragSortItemView){
				View bv = ((DragSortItemView)v).getChildAt(0);
				if(bv instanceof BookItemLayout){
					return (BookItemLayout)bv;
				}
			}
		}
		return null;
	}

	@Override
	protected BaseBookItemLayout createBookItem() {
		return new BookItemLayout(mContext);
	}

	@Override
	public void drop(int from, int to) {
		mAdapter.drop(from, to);
	}

	@Override
	public void deleteBookItemById(String bookId) {
		// Removes the book's resources, then the adapter row, then sends broadcast 15. If the
		// deleted book was the open one, whichever book is now first becomes current and the
		// callback is told.
		deleteBookResource(bookId);
		deleteBook(bookId);
		AppModule.instace().broadcast(mContext, 15, null);
		if(bookId.equals(mCurrentId)){
			mCurrentId = mAdapter.getBookId(0);
			if(mBookItemCallBack != null){
				mBookItemCallBack.changeBook(mCurrentId);
			}
		}
	}

	@Override
	public void openBook(String bookId) {
		if(mBookItemCallBack != null){
			mBookItemCallBack.openBook(bookId);
		}
		// The callback hears about the book before mCurrentId and the saved last-used id change.
		mCurrentId = bookId;
		mShardHelp.setUsedId(bookId);
	}
}
