/*
 * Keeps up to three recently used book ids in ini settings under book01, book02 and book03, with
 * the newest in book01. Reading the books resolves each id through the Director and clears any
 * slot whose book is not found. swapUsedBookId pushes a new id to the front and broadcasts a
 * refresh.
 */
package com.iflytek.elpmobile.logicmodule.dictate.controllor;

import android.content.Context;

import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.utils.IniUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 管理最近使用的课本的类
 * 
 */
public class BookBiz {
	public static String BOOK01 = "book01";
	public static String BOOK02 = "book02";
	public static String BOOK03 = "book03";

	private List<String> bookIds = null;
	private List<BookInfo> usedBooks = null;
    
	/**
	 * Always gives three entries in slot order, with an empty string for an unset slot.
	 */
	private void setUsedBooksId() {
		bookIds = new ArrayList<String>();
		String bookId01 = IniUtils.getString(BOOK01,"");    
		String bookId02 = IniUtils.getString(BOOK02,"");    
		String bookId03 = IniUtils.getString(BOOK03,"");    
		bookIds.add(bookId01);
		bookIds.add(bookId02);
		bookIds.add(bookId03);
	}

	public List<String> getUsedBooksId() {
		setUsedBooksId();
		return bookIds;
	}

	public List<BookInfo> getUsedBooks() {
   
		String bookKey = "";	
		usedBooks = new ArrayList<BookInfo>();
		setUsedBooksId();
		// i follows the iterator so each id stays matched with the ini key it came from, letting a
		// missing book clear exactly that slot.
		int i = 0;
		for(final Iterator<String> iterator = bookIds.iterator(); iterator.hasNext();)
		{
			if(i == 0)
				bookKey = BOOK01;
			else if(i == 1)
				bookKey = BOOK02;
			else
				bookKey = BOOK03;
			String bookId = iterator.next();
			BookInfo book = Director.getInstance().getBook(bookId);
			if(book == null)
			{
				//删除配置参数
				IniUtils.clear(bookKey);
			}
			else
				usedBooks.add(book);
			i++;
		}
		return usedBooks;
	}
     
	/**
	 * 交换正在使用的课本列表
	 */
	public static void swapUsedBookId(List<String> usedbookids,String bookid,Context c) {
		
		// An id already in the list changes nothing but still sends the refresh. Otherwise entries
		// shift down one slot: with [a, b, c] and new id d, book03 becomes b, book02 a and book01
		// d, so c drops out. The list needs at least two entries.
		if(!usedbookids.contains(bookid))
		{
			if(usedbookids.get(0).equals(""))
				IniUtils.putString(BOOK01,bookid);
			else if(usedbookids.get(1).equals(""))
			{
				IniUtils.putString(BOOK02,usedbookids.get(0));
				IniUtils.putString(BOOK01,bookid);
			}
			else
			{
				IniUtils.putString(BOOK03,usedbookids.get(1));
				IniUtils.putString(BOOK02,usedbookids.get(0));
				IniUtils.putString(BOOK01,bookid);
			}
		}

	    AppModule.instace().broadcast(c,ConstDef.REFRESH,null);
	}

 
}
