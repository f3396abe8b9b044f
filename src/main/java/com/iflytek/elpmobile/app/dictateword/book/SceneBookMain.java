/*
 * Runs the book screen inside its shell. A sliding menu shows the book-main actor's view as its
 * left pane, and the content area switches between three actors: the new-words book, the unit list
 * and the online book list. Each actor is created the first time it is shown and reused after
 * that. Every show method first hides all three actors, then shows its own, then sets the shell's
 * menu mode. The shell passes messages, activity results and back/menu keys to this scene, and the
 * scene sends each one on to the actors that handle it. onLoadView must build the sliding menu
 * before any key event reaches onKeyDown.
 */
package com.iflytek.elpmobile.app.dictateword.book;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.unit_word.actor.ActorNewWordsBook;
import com.iflytek.elpmobile.app.dictateword.unit_word.actor.ActorUnitChoice;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.cache.NewWordsBook;
import com.iflytek.elpmobile.logicmodule.user.controller.HeadPortraitBiz;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.utils.IniUtils;
import com.iflytek.elpmobile.utils.OSUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.lang.ref.WeakReference;

public class SceneBookMain extends BaseScene implements SlidingMenu.OnClosedListener, SlidingMenu.OnOpenedListener{ 
	
	/**
	 * Built in showSlidingMenu and null until then. toggle, showContent, showMenu and
	 * setSlidingEnabled do nothing while it is null.
	 */
	private SlidingMenu mSlidingMenu = null;
	private ActorBookMain mActorBookMain = null; 
	/**
	 * This and the next two actors stay null until their show method first runs, and they are
	 * reused after that. Null checks elsewhere treat null as never shown.
	 */
	private ActorNewWordsBook mActorNewWords = null;
	private ActorUnitChoice mActorUnits = null; 
	private ActorOnlineBooks mActorOnlineBooks = null;
	
	/**
	 * Holds the scene only through a weak reference, so queued messages do not keep the scene
	 * alive.
	 */
	private MyHandler mHandler = null;
	
	public SceneBookMain(BaseShell shell, View sceneBookView)
	{
		super(shell);
		// Created before anything else so that getStartActor can return it and showSlidingMenu can
		// use its view as the menu pane.
		mActorBookMain = new ActorBookMain(this);
		AttachView(sceneBookView);
		// Uses the main looper, so handleMessage in MyHandler runs on the UI thread.
		mHandler = new MyHandler(this, getContext().getMainLooper());
	}
	
	@Override
	public String getSceneName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public BaseActor getStartActor() {
		return mActorBookMain;
	}
	
	/**
	 * The book-main actor is not hidden here because it lives in the menu pane. The new-words hide
	 * flag is set as well as its view hidden, because onKeyDown and onClosed read that flag. Every
	 * caller then gets the default menu mode.
	 */
	public void hideAllActor()
	{
		if (mActorNewWords != null)
		{
			mActorNewWords.setHide(true);
			mActorNewWords.hideView();
		}
		if (mActorUnits != null)
			mActorUnits.hideView();
		if (mActorOnlineBooks != null)
			mActorOnlineBooks.hideView();
		
		setDefaultMode();
	}

	@Override
	public Boolean isAutoPlay() {
		return false;
	}

	@Override
	protected void onCloseScence() {
		
	}

	@Override
	protected void onInitScence() {
	}

	@Override
	public void onLoadView() {
	    // Uses 10 when the intent has no "menu_type_id". If the value is REQUEST_ONLINE_BOOK, the
	    // online list opens. Any other value opens the unit list of the book in use, and falls
	    // back to the online list when Director has no book for that id.
	    int typeId = getContext().getIntent().getIntExtra("menu_type_id", 10);
        showSlidingMenu();
        switch (typeId) {
            case ConstDef.REQUEST_ONLINE_BOOK: {
                showOnlineBooks();
                break;
            }
            default: {
                if (mActorBookMain != null) {
                    String usedId = mActorBookMain.getUsedId();
                    BookInfo book = Director.getInstance().getBook(usedId);
                    if (book != null) {
                        showUnitList(book);
                    } else {
                        showOnlineBooks();
                    }
                }
                // Written on every non-online start, even when no book was found.
                IniUtils.putInt("app_used", 1);
            }
        }
        
		
	}

	@Override
	protected void onReleaseScence() {
		
	}

	@Override
	protected void onShowScence() {
		super.onShowScence();
		if (mActorNewWords != null)
			mActorNewWords.onShowActor();
	}
	
	public void showSlidingMenu()
	{
		// Each call builds a new menu and replaces the field.
		mSlidingMenu = new SlidingMenu(getContext());
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.attachToActivity(getContext(), SlidingMenu.SLIDING_CONTENT);
		mSlidingMenu.setMenu(mActorBookMain.getView());
		// The menu pane takes 85% of the scene width, for example 720 * 85 / 100 = 612.
		// Multiplying before dividing keeps the integer result from shrinking to zero.
		mSlidingMenu.setBehindWidth(OSUtils.getScenceWidth()*85/100);
		// A scale of 0 keeps the menu pane still while the content slides over it.
		mSlidingMenu.setBehindScrollScale(0.0f);
		// Opening the menu sets the default menu mode, and closing it may restore edit mode; see
		// onOpened and onClosed.
		mSlidingMenu.setOnClosedListener(this);
		mSlidingMenu.setOnOpenedListener(this);
	}
	
	public void showNewWordsBook()
	{
		hideAllActor();
		
		if (mActorNewWords == null) {
			mActorNewWords = new ActorNewWordsBook(this);
			mActorNewWords.show();
		}
		else
		{
			mActorNewWords.showView();
		}
		// Edit mode is set after hideAllActor has reset to default mode. setHide(false) comes
		// last, so the new-words book counts as visible to onKeyDown and onClosed.
		setEditMode();
		mActorNewWords.setHide(false);
	}
	
	public void showUnitList(BookInfo book)
	{
		hideAllActor();
		
		if (mActorUnits == null)
		{
			mActorUnits = new ActorUnitChoice(this);
			// The book id is set before the first show and on every re-show, so the list always
			// follows the book passed in. The book must not be null.
			mActorUnits.setBookId(book.getId());
			mActorUnits.show();
		}
		else
		{
			mActorUnits.setBookId(book.getId());
			mActorUnits.showView();
		}
		setDefaultMode();
	}
	
	public void showOnlineBooks()
	{
	    hideAllActor();
	    
	    if (mActorOnlineBooks == null)
	    {
	        mActorOnlineBooks = new ActorOnlineBooks(this);
	        mActorOnlineBooks.show();
	    }
	    else
	    {
	        mActorOnlineBooks.showView();
	    }
	    setDefaultMode();
	}
	
	private void setEditMode() {
		// Does nothing unless the shell is a ShellBookFrame. setCancelEditModel and setDefaultMode
		// follow the same rule.
		if (getShell() instanceof ShellBookFrame) {
			((ShellBookFrame)getShell()).setEditMenu();
		}
	}
	
	public void setCancelEditModel(boolean flag)
	{
		if (getShell() instanceof ShellBookFrame) {
			((ShellBookFrame)getShell()).setCancelEditMenu(flag);
		}
	}
	
	public void setDefaultMode() {
		if (getShell() instanceof ShellBookFrame) {
			((ShellBookFrame)getShell()).setDefaultMenu();
		}
	}
	

	public void modifyNewWordsView()
	{
	}
	
	public void toggle()
	{
		if (mSlidingMenu != null)
			mSlidingMenu.toggle();
	}
	
	public void showContent()
	{
		if (mSlidingMenu != null)
			mSlidingMenu.showContent();
	}
	
	public void showMenu()
	{
	    if (mSlidingMenu != null)
            mSlidingMenu.showMenu();
	}
	
	/**
	 * 由书本菜单处理的消息
	 */
	private boolean isActorBookMainHandle(int msgCode)
	{
		// Codes in this set always reach the book-main actor. Codes outside it never do.
		return msgCode == 18 || 
				msgCode == 2111 ||
				msgCode == 2112 ||
				msgCode == 16 ||
				msgCode == 17 ||
				msgCode == HeadPortraitBiz.MSG_HEAD_UPLOADED ||
				msgCode == HeadPortraitBiz.MSG_HEAD_DOWNLOADED ||
				msgCode == 21 ||
				msgCode == ConstDef.MSG_LOAD_BOOK_LIST ||
				msgCode == ConstDef.MSG_ADD_BOOK_LIST ||
				msgCode == ConstDef.MSG_DELETE_BOOK_LIST ||
				msgCode == ConstDef.MSG_UPDATE_BOOK_ITEM ||
				msgCode == ConstDef.MSG_USED_BOOK; 			   
	}
	
	public boolean handleMessage(Context context, int msgCode, Object msgContent) {
		if (isActorBookMainHandle(msgCode))
		{
			switch (msgCode)
			{
			// For these four codes, the unit and new-words actors are updated and the new-words
			// cache is reloaded before the book-main actor handles the same code.
			case 16:
			case 17:
			case 18:
			case ConstDef.MSG_UPDATE_BOOK_ITEM:
				if (mActorUnits != null)
					mActorUnits.handleMessage(context, msgCode, msgContent);
				if (mActorNewWords != null)
					mActorNewWords.handleMessage(context, msgCode, msgContent);
				NewWordsBook newWordsBook = Director.getInstance().getNewWordsBook();
				if (newWordsBook != null)
					newWordsBook.LoadNewWords();
				break;
			default:
				break;
			}			
			mActorBookMain.handleMessage(context, msgCode, msgContent);
		}
		else
		{
			
			// Each remaining code is forwarded to at most one of the content actors, and only if
			// that actor has been created.
			switch (msgCode)
			{
			case 15:
				if (mActorNewWords != null)
					mActorNewWords.handleMessage(context, msgCode, msgContent);
				break;
			case ConstDef.DICTATE_BOOK_IS_NULL:
			case 24:
			case ConstDef.MODIFY_VIEW_ID:
			case ConstDef.CANCEL_EDITMODEL_ID:
			case ConstDef.REQUEST_PHONE_DICTATE:
			case ConstDef.REQUEST_PAPER_DICTATE:
			case ConstDef.FINISH_WORD_LIST:
			case ConstDef.KEYDOWN_BACK_ID:
				if (mActorNewWords != null)
					mActorNewWords.handleMessage(context, msgCode, msgContent);
				break;
			case ConstDef.SYN_SUCC_Volume:
			case ConstDef.SYN_SUCC_Publisher:
			case ConstDef.SYN_SUCC_Grade:
				if (mActorOnlineBooks != null) {
				    mActorOnlineBooks.handleMessage(context, msgCode, msgContent);
				}
				break;
			default:
				break;
			}
		}
		// Returns false for every code, handled or not.
		return false;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode) {
		// Only request code 16 is acted on. It reopens the unit list for Director's current book,
		// and does nothing if there is none.
		case 16:
			BookInfo book = Director.getInstance().getCurrentBook();
			if (book != null)
				showUnitList(book);
			break;
		default:
			break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// A return of true means the key was consumed. If the new-words book is visible and the
		// menu is closed, back leaves the new-words book. If it is hidden and the menu is closed,
		// back opens the menu. If the menu is open, back is consumed only to leave book-main edit
		// mode.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (mActorNewWords != null && !mActorNewWords.IsHide())
			{
				// Returning false lets the shell handle back, and the shell then opens the root
				// frame.
				if (mSlidingMenu.isMenuShowing())
					return false;
				else
				{
					mActorNewWords.clickBackMain();
					setDefaultMode();
					return true;
				}
			}
			else
			{
				if (mSlidingMenu.isMenuShowing())
				{
					if (mActorBookMain.getEditMode())
					{
					    mActorBookMain.restoreEditMode();
					    return true;
					}
					else
					    return false;
				}
				else
				{
					toggle();
					return true;
				}
			}			
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// In book-main edit mode the menu key is swallowed.
			if (mActorBookMain.getEditMode())
			{ 
			    return true;
			}
			else
			{
			    return false;
			}
		}
		// Any other key is reported as consumed.
		return true;
	}
	
	public void setSlidingEnabled(boolean flag)
	{
	    if(mSlidingMenu != null)
	    {
	        mSlidingMenu.setSlidingEnabled(flag);
	    }
	}

	@Override
	public void onClosed() {
		// Closing the menu always ends book-main edit mode. Edit mode is then set again if the
		// new-words book is visible, because onOpened had switched to default mode.
		mActorBookMain.restoreEditMode();
		if (mActorNewWords != null && !mActorNewWords.IsHide())
		{
			setEditMode();
		}
	}

	@Override
	public void onOpened() {
		setDefaultMode();
	}
	
	
	/**
	 * 处理消息的handle
	 * 
	 */
	public static class MyHandler extends Handler {
		
		/**
		 * Messages that arrive after the scene is collected are dropped, because get() returns
		 * null.
		 */
		private WeakReference<SceneBookMain> mScene = null;
		
		public MyHandler(SceneBookMain scene,Looper looper)
		{
			super(looper);
			mScene = new WeakReference<SceneBookMain>(scene);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			// Code 14 closes the menu to show the content. Other codes are ignored.
			case 14:
				if (mScene.get() != null) {
					mScene.get().showContent();
				}
				break;
			default:
				break;
			}
		}
	}

}
