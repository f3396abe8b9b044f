/*
 * The actor for the "my books" menu of SceneBookMain. Its view shows the user account, the book
 * list run by BooksListController, and the buttons that switch the scene's content. The actor is
 * the controller's callback, so openBook and changeBook lead back to the scene, while
 * handleMessage turns app broadcasts into list and account updates. mEditMode is shared between
 * the edit button and restoreEditMode, and leaving edit mode saves the order of the books.
 */
package com.iflytek.elpmobile.app.dictateword.book;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.book.controller.BooksListController;
import com.iflytek.elpmobile.app.dictateword.setting.ShellSettingFrame;
import com.iflytek.elpmobile.app.user.common.UserUIControllor;
import com.iflytek.elpmobile.app.user.login.ShellLoginFrame;
import com.iflytek.elpmobile.app.user.register.ShellRegisterFrame;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.logicmodule.book.listcontroller.BaseBooksController;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.SimpleBookInfo;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.user.controller.HeadPortraitBiz;
import com.iflytek.elpmobile.logicmodule.user.dao.UserHelper;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.logicmodule.user.model.UserInfo;
import com.iflytek.elpmobile.utils.StringUtils;

import org.json.JSONException;

/**
 * The sliding "my books" menu of SceneBookMain: the user's head and name, the entries to the
 * new-words book and the online books, the book list (open, delete and drag in edit mode) and the
 * edit and settings buttons.
 */
public class ActorBookMain extends BaseActor implements BaseBooksController.BooksCallBack {

	private BooksListController mBooksController = null;
	private UserUIControllor mUIControllor = null;
	private boolean mEditMode = false;

	public ActorBookMain(SceneBookMain scene) {
		super(scene);
		// The layout inflated for this actor.
		mResourceId = R.layout.books_main;
		mUIControllor = new UserUIControllor(this);
	}

	private SceneBookMain getBookScene() {
		return (SceneBookMain) getScene();
	}

	@Override
	public void onLoadView() {
		// onLoadView can run more than once. The controller and the click listeners are set up
		// only the first time, but the account is refreshed every time.
		if (mBooksController == null) {
			mBooksController = new BooksListController(getContext(),
					(ListView) findViewById(R.id.books_booklist));
			mBooksController.setBookItemCallBack(this);
			mBooksController.loadBooksView();
			// Marks the book that was last used, or the first book as getUsedId falls back to it.
			mBooksController.setCurrentId(getUsedId());

			setOnClickListener(R.id.booklist_btn_newwords);
			setOnClickListener(R.id.booklist_btn_onlinebook);
			setOnClickListener(R.id.main_bom_edit);
			setOnClickListener(R.id.main_bom_setting);
			setOnClickListener(R.id.books_main_login);
			setOnClickListener(R.id.books_main_regist);
			setOnClickListener(R.id.user_head_portrait);
		}
		showUserAccount();
		super.onLoadView();
	}

	/**
	 * Logged out: the login and register buttons. Logged in: the user's name and head image.
	 */
	private void showUserAccount() {
		String userName = GlobalVariables.getUserName();
		// A user is looked up only when a name is stored; an empty name counts as logged out.
		UserInfo user = StringUtils.isEmpty(userName) ? null : new UserHelper().getUser(userName);
		boolean logined = user != null;
		TextView name = (TextView) findViewById(R.id.username);
		// A local user shows the login name, and any other user shows getName.
		name.setText(!logined ? "" : UserHelper.isLocalUser(user) ? user.getUserName() : user.getName());
		findViewById(R.id.books_main_login).setVisibility(logined ? View.GONE : View.VISIBLE);
		findViewById(R.id.books_main_regist).setVisibility(logined ? View.GONE : View.VISIBLE);
		HeadPortraitBiz.setImageView(getContext(), (ImageView) findViewById(R.id.user_head_portrait),
				userName, R.drawable.photo_img);
	}

	/**
	 * The book last opened; while none is saved, or it is gone, the first book of the list.
	 */
	public String getUsedId() {
		String usedId = mBooksController == null ? "" : mBooksController.getUsedId();
		// A saved id whose book Director no longer has is replaced by the first row of the list.
		if (mBooksController != null && Director.getInstance().getBook(usedId) == null) {
			Object first = ((ListView) findViewById(R.id.books_booklist)).getItemAtPosition(0);
			// An empty list gives no SimpleBookInfo, and then the unusable id is returned as it
			// was.
			usedId = first instanceof SimpleBookInfo ? ((SimpleBookInfo) first).getBookID() : usedId;
		}
		return usedId;
	}

	public boolean getEditMode() {
		return mEditMode;
	}

	/**
	 * Leaves edit mode, keeping the order the rows were dragged into.
	 */
	public void restoreEditMode() {
		if (mEditMode) {
			setEditMode(false);
		}
	}

	private void setEditMode(boolean mode) {
		mEditMode = mode;
		// The order is saved only when edit mode ends, so dragging takes effect once the user
		// leaves edit mode.
		mBooksController.isOpenEditMode(mode);
		if (!mode) {
			mBooksController.saveBooksState();
		}
		ViewGroup edit = (ViewGroup) findViewById(R.id.main_bom_edit);
		// The button is a group, so every TextView in it gets the label for the new mode.
		for (int i = 0; i < edit.getChildCount(); i++) {
			if (edit.getChildAt(i) instanceof TextView) {
				((TextView) edit.getChildAt(i)).setText(mode ? "取消" : "编辑模式");
			}
		}
	}

	@Override
	public void openBook(String bookId) {
		BookInfo book = Director.getInstance().getBook(bookId);
		if (book != null) {
			// Fills the unit list before the scene shows its content.
			getBookScene().showUnitList(book);
			getBookScene().showContent();
		}
	}

	/**
	 * The current book was deleted: the next one is shown, or the online books when none is left.
	 */
	@Override
	public void changeBook(String bookId) {
		BookInfo book = Director.getInstance().getBook(bookId);
		if (book != null) {
			mBooksController.openBook(bookId);
		} else {
			getBookScene().showOnlineBooks();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.booklist_btn_newwords:
			// Edit mode ends first, which saves the order of the books before the content changes.
			restoreEditMode();
			getBookScene().showNewWordsBook();
			getBookScene().showContent();
			break;
		case R.id.booklist_btn_onlinebook:
			restoreEditMode();
			getBookScene().showOnlineBooks();
			getBookScene().showContent();
			break;
		case R.id.main_bom_edit:
			setEditMode(!mEditMode);
			break;
		case R.id.main_bom_setting:
			// ShellBookFrame enables it again on resume, so a second tap cannot open it twice.
			v.setEnabled(false);
			Intent setting = new Intent(getContext(), ShellSettingFrame.class);
			setting.putExtra("where", "bookmain");
			startActivity(setting);
			break;
		case R.id.books_main_login:
			startUserShell(ShellLoginFrame.class);
			break;
		case R.id.books_main_regist:
			startUserShell(ShellRegisterFrame.class);
			break;
		case R.id.user_head_portrait:
			// Changing the head image is offered only to a logged-in user.
			if (!StringUtils.isEmpty(GlobalVariables.getUserName())) {
				mUIControllor.popSelectDialog(false, getContext());
			}
			break;
		default:
			break;
		}
	}

	private void startUserShell(Class<?> shell) {
		Intent intent = new Intent(getContext(), shell);
		intent.putExtra("usersetting", "true");
		startActivityForResult(intent, 14);
	}

	public boolean handleMessage(Context context, int msgCode, Object msgContent) {
		switch (msgCode) {
		// These messages and MSG_HEAD_UPLOADED all redraw the name and head image.
		case 16:
		case 17:
		case 18:
		case 19:
		case HeadPortraitBiz.MSG_HEAD_UPLOADED:
			showUserAccount();
			break;
		case 21:
			startUserShell(ShellLoginFrame.class);
			break;
		case 2111:
			// Points HeadPortraitBiz at the head view before the upload, using the user's name.
			HeadPortraitBiz.setTempImageView((ImageView) findViewById(R.id.user_head_portrait));
			HeadPortraitBiz.upload(getContext(), "上传头像", GlobalVariables.getUserName());
			break;
		case ConstDef.MSG_LOAD_BOOK_LIST:
			// Removes the book that getUsedId returns from the list.
			mBooksController.deleteBook(getUsedId());
			break;
		case ConstDef.MSG_DELETE_BOOK_LIST:
			mBooksController.deleteBook(String.valueOf(msgContent));
			break;
		case ConstDef.MSG_ADD_BOOK_LIST:
			mBooksController.addBook(String.valueOf(msgContent));
			break;
		case ConstDef.MSG_UPDATE_BOOK_ITEM:
			mBooksController.modifBookItemInfo();
			break;
		case ConstDef.MSG_USED_BOOK:
			mBooksController.openBook(String.valueOf(msgContent));
			break;
		default:
			break;
		}
		// Returns false for every code, including the ones handled above.
		return false;
	}

	@Override
	public IActorResult update() throws JSONException {
		return null;
	}

	@Override
	public String getActorName() {
		return "BookMain";
	}
}
