/*
 * Shows the new-words book as a list and lets the user select words to delete or to send to paper
 * dictation, phone dictation or word identification. onLoadView binds the header and footer views,
 * and initView and loadWords build a fresh WordAdapter from the words Director holds. A long press
 * or a MODIFY_VIEW_ID message enters edit mode through modifyView, item clicks then toggle
 * selections, and cancelEditMode leaves edit mode. Deletion runs on TaskExecuter and reports back
 * to MyHandler, which reloads the view. The word-insert results that lead to word identification
 * arrive through the handler returned by getCurrentHandle.
 */
package com.iflytek.elpmobile.app.dictateword.unit_word.actor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.elpmobile.app.common_ui.ImageButtonEx;
import com.iflytek.elpmobile.app.common_ui.ImageTextContentImageButton;
import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.book.SceneBookMain;
import com.iflytek.elpmobile.app.dictateword.paper_dictate.ShellPaperDictate;
import com.iflytek.elpmobile.app.dictateword.phone_dictate.ShellPhoneDictate;
import com.iflytek.elpmobile.app.dictateword.unit_word.ShellWordList;
import com.iflytek.elpmobile.app.dictateword.unit_word.adapter.WordAdapter;
import com.iflytek.elpmobile.app.dictateword.word_identify.ShellWordIdentify;
import com.iflytek.elpmobile.framework.msg.entity.TaskExecuter;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.mvc.model.ViewModel;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.controllor.BatchAddNewWordControllor;
import com.iflytek.elpmobile.logicmodule.dictate.dao.WordIdentifyHelper;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordLearnPack;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.utils.OSUtils;

import java.util.List;

import org.json.JSONException;

public class ActorNewWordsBook extends BaseActor implements ActorHandle {

	/**
	 * Static and shared by every instance: loadWords overwrites it with the list it binds, so it
	 * always holds the most recently loaded list.
	 */
	public static ListView mParentView = null;
	private AllWordHandle mWordHandle = null;
	private Handler mHandler = null;
	private SceneBookMain mSceneBookMain = null;
	private String mTitle = "";
	private WordAdapter mAdapter = null;
	private ListView mWordsView = null;
	/**
	 * Set only through setTouchEvent and cleared each time the actor is shown.
	 */
	private boolean mTouchEvent = false;
	/**
	 * First visible row, recorded when scrolling stops. loadWords and the long-press handler
	 * restore it with setSelection so the list keeps its place.
	 */
	private int mPosition = 0;

	private LinearLayout mGeneral_top_linear = null;
	private LinearLayout mGeneral_footer_linear = null;
	private LinearLayout mEdit_top_linear = null;
	private LinearLayout mEdit_footer_linear = null;
	private TextView mSelectedWord_tv = null;
	private Button mSelectAll_btn = null;
	private ImageTextContentImageButton mDelete_btn = null;
	private ImageTextContentImageButton mPaperDictate_btn1 = null;
	private WordIdentifyHelper mHelper = null;
	private WordLearnPack mPck = null;
	private boolean mIsHide = true;
	/**
	 * Set after a long press has already toggled the pressed row. The next edit-mode click then
	 * returns early instead of toggling that same row back.
	 */
	private boolean mLongClick = false;

	/**
	 * Acts only outside edit mode. It enters edit mode, then calls itemClickListener directly so
	 * the pressed word becomes the first selection. Returning false leaves the press unconsumed,
	 * which mLongClick covers.
	 */
	AdapterView.OnItemLongClickListener longListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
			if(!mAdapter.getIsEditMode()){
				modifyView();
				mSelectAll_btn.setText(R.string.allselected);
				mWordsView.setSelection(mPosition);
				itemClickListener.onItemClick(parent, view, position, id);
				mLongClick = true;
			}
			return false;
		}
	};

	/**
	 * Each row's tag is its ActorWordListItem. Outside edit mode the item handles the tap itself.
	 * In edit mode the select-all flag is cleared before the toggle, and after the toggle the
	 * count is re-read from the adapter's index list. For example, with 5 words and 4 selected,
	 * tapping the fifth makes 5 == 5, so the button switches to cancel-all again.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			ActorWordListItem item = (ActorWordListItem) view.getTag();
			if(!mAdapter.getIsEditMode()){
				item.NormalMode(item.getIndex());
			}else{
				if(mLongClick){
					mLongClick = false;
					return;
				}
				if(mAdapter.getIsSelectedAll()){
					mSelectAll_btn.setText(R.string.allselected);
					mAdapter.setIsSelectedAll(false);
				}
				item.setCheckBoxBg(view);
				setSelectedWordText(mAdapter.getWordIndexList().size());
				if (mAdapter.getCount() == mAdapter.getWordIndexList().size()) {
					mSelectAll_btn.setText(R.string.cancel_allselected);
					mAdapter.setIsSelectedAll(true);
				}
			}
		}
	};

	public static ListView getParentView() {
		return mParentView;
	}

	public static void setParentView(ListView mParentView) {
		ActorNewWordsBook.mParentView = mParentView;
	}

	public boolean hasTouchEvent(){
		return mTouchEvent;
	}

	public void setTouchEvent(){
		this.mTouchEvent= true;
	}

	public WordAdapter getWordAdapter(){
		return mAdapter;
	}

	public void setHide(boolean isHide){
		this.mIsHide = isHide;
	}

	public boolean IsHide(){
		return this.mIsHide;
	}

	/**
	 * The handler is bound to the main looper, so controller results posted by TaskExecuter are
	 * handled on the UI thread.
	 */
	public ActorNewWordsBook(BaseScene scene) {
		super(scene);
		mSceneBookMain = (SceneBookMain)scene;
		mResourceId = R.layout.unitword_newwords_main_scene;
		mHandler = new MyHandler(getContext().getMainLooper());
		mHelper = new WordIdentifyHelper();
		mWordHandle = new AllWordHandle(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles the sliding scene and puts it back into its default mode.
		case R.id.unitword_wordlist_btn_back_unit_list:
			if(this.getScene() instanceof SceneBookMain){
				SceneBookMain scene = (SceneBookMain)getScene();
				scene.toggle();
				scene.setDefaultMode();
			}
			break;
		case R.id.newword_cancel_btn://取消编辑
			cancelEditMode();
			break;
		case R.id.newword_selected_all_btn: // 全选
			selectAllClick();
			break;
		case R.id.newword_wordidentify_btn2: // 单词认读
		case R.id.newword_wordidentify_btn1: // 单词认读
			downloadOrOperate();
			break;
		case R.id.newword_to_phone_dictate_btn1: // 手机听写
		case R.id.newword_to_phone_dictate_btn2: // 手机听写
			goToPhoneDictate();
			break;
		case R.id.newword_to_paper_dictate_btn1: // 生成试卷
		case R.id.newword_to_paper_dictate_btn2:
			goToPaperDictate();
			break;
		case R.id.newword_delete_words_btn: // 删除
			clickDeleteWord();
			break;
		default:
			break;
		}
	}

	/**
	 * Dictate id 2 opens the word-identify screen.
	 */
	public void downloadOrOperate() {
		if (!isWordsNull()) {
			// When the helper reports no stored words, they are first inserted through
			// mWordHandle. The identify screen opens later from getCurrentHandle on
			// INSERT_COMPLETED, and INSERT_FAIL shows a retry toast instead.
			if(mHelper.allWordIsNull()){
				mWordHandle.startProgress_insert2DB();
			}else{
				startLearnActivity(2);
			}
		}
	}

	/**
	 * Under ShellWordList, back returns result code 1 with the launching intent and finishes the
	 * activity. Under SceneBookMain, the first back only leaves edit mode, and a later back
	 * toggles the scene.
	 */
	public void clickBackMain(){
		if(getScene().getShell() instanceof ShellWordList){
			Intent intent = getContext().getIntent();
			getScene().getShell().setResult(1, intent);
			getContext().finish();
		}else if(getScene() instanceof SceneBookMain){
			if(mAdapter.getIsEditMode()){
				cancelEditMode();
			}else if(getScene() instanceof SceneBookMain){
				SceneBookMain scene = (SceneBookMain)getScene();
				scene.toggle();
			}
		}
	}

	/**
	 * Undoes modifyView: sliding is re-enabled, the selection is cleared so the next edit session
	 * starts empty, and the scene is told edit mode ended.
	 */
	private void cancelEditMode(){
		mSceneBookMain.setSlidingEnabled(true);
		mAdapter.setIsEditMode(false);
		mAdapter.clearWordIndexList();
		mAdapter.notifyDataSetChanged();
		// Restores the normal header and footer.
		mGeneral_top_linear.setVisibility(View.VISIBLE);
		mGeneral_footer_linear.setVisibility(View.VISIBLE);
		mEdit_top_linear.setVisibility(View.GONE);
		mEdit_footer_linear.setVisibility(View.GONE);
		setCancelEditModel(false);
	}

	/**
	 * Only SceneBookMain receives the flag; any other scene leaves this call without effect.
	 */
	private void setCancelEditModel(boolean value) {
		if(getScene() instanceof SceneBookMain){
			SceneBookMain scene = (SceneBookMain)getScene();
			scene.setCancelEditModel(value);
		}
	}


	private void goToPhoneDictate() {
		if (!isWordsNull()) {
			startLearnActivity(1);
		}
	}

	private void goToPaperDictate() {
		if (!isWordsNull()) {
			startLearnActivity(0);
		}
	}

	/**
	 * dictateId selects the target: 0 is paper dictation, 1 is phone dictation and 2 is word
	 * identification. The selected indexes travel with the book and unit ids; cancelEditMode
	 * clears that list when edit mode ends.
	 */
	private void startLearnActivity(int dictateId){
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putString("book_id", mAdapter.getBookId());
		data.putString("unit_id", mAdapter.getUnitId());
		data.putIntegerArrayList("selected_words",mAdapter.getWordIndexList()); // 当前选中的单词索引
		// Matches the view type passed to setWordsPack in loadWords.
		data.putInt("type_id", ConstDef.NEW_WORD_LIST_VIEW);
		data.putInt("dictate_id", dictateId);
		intent.putExtras(data);
		switch (dictateId) {
		case 0:
			intent.setClass(this.getContext(), ShellPaperDictate.class);
			break;
		case 1:
			intent.setClass(this.getContext(), ShellPhoneDictate.class);
			break;
		case 2:
			intent.setClass(this.getContext(), ShellWordIdentify.class);
			break;
		}
		startActivity(intent);
	}

	/**
	 * Toggles on the adapter's select-all flag. Selecting adds one index per word held by
	 * Director, so 12 words give addAllWordIndex(12) and the label "已选择12项". Deselecting clears
	 * the list and shows 0. A null word list leaves everything unchanged.
	 */
	private void selectAllClick() {
		List<WordInfo> words = Director.getInstance().getNewWords();
		if (words != null) {
			if (!mAdapter.getIsSelectedAll()) {
				mAdapter.setIsSelectedAll(true);
				mAdapter.addAllWordIndex(words.size());
				setSelectedWordText(words.size());
				mSelectAll_btn.setText(R.string.cancel_allselected);
			} else {
				mAdapter.setIsSelectedAll(false);
				mAdapter.clearWordIndexList();
				setSelectedWordText(0);
				mSelectAll_btn.setText(R.string.allselected);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	// 从生词本中删除单词
	private void clickDeleteWord() {
		if (!isWordsNull()) {
			// A new controller is made for each delete, and it receives the adapter itself wrapped
			// in a ViewModel.
			BatchAddNewWordControllor controllor = new BatchAddNewWordControllor();
			ViewModel viewModel = new ViewModel(1,mAdapter);
			controllor.setData(viewModel);
			// The result comes back to mHandler, and MyHandler rebuilds the view on
			// BATCH_ADD_NEWWORDS.
			TaskExecuter.postExecute(controllor, mHandler);
		}
	}

	@Override
	public IActorResult update() throws JSONException {
		return null;
	}

	/**
	 * Clears the touch flag every time the actor becomes visible.
	 */
	@Override
	public void onShowActor() {
		mTouchEvent = false;
	}

	/**
	 * Also re-run after a delete and for several messages. Each run rebinds the views, resets to
	 * the normal header and footer, and rebuilds the adapter through initView.
	 */
	@Override
	public void onLoadView() {
		mGeneral_top_linear = (LinearLayout)findViewById(R.id.newword_list_main_linear01);
		mEdit_top_linear = (LinearLayout)findViewById(R.id.newword_list_main_linear02);
		mGeneral_footer_linear = (LinearLayout)findViewById(R.id.newword_footer_linear1);
		mEdit_footer_linear = (LinearLayout)findViewById(R.id.newword_footer_linear2);
		mGeneral_top_linear.setVisibility(View.VISIBLE);
		mEdit_top_linear.setVisibility(View.GONE);
		mGeneral_footer_linear.setVisibility(View.VISIBLE);
		mEdit_footer_linear.setVisibility(View.GONE);
		ImageButtonEx btnBackHome = (ImageButtonEx) findViewById(R.id.unitword_wordlist_btn_back_unit_list);
		ImageTextContentImageButton btnPhoneDictate1 = (ImageTextContentImageButton) findViewById(R.id.newword_to_phone_dictate_btn1);
		ImageTextContentImageButton btnPhoneDictate2 = (ImageTextContentImageButton) findViewById(R.id.newword_to_phone_dictate_btn2);
		mPaperDictate_btn1 = (ImageTextContentImageButton) findViewById(R.id.newword_to_paper_dictate_btn1);
		ImageTextContentImageButton btnPaperDictate2 = (ImageTextContentImageButton) findViewById(R.id.newword_to_paper_dictate_btn2);
		mSelectedWord_tv = (TextView) findViewById(R.id.selected_words_text);
		mSelectAll_btn = (Button) findViewById(R.id.newword_selected_all_btn);
		mDelete_btn = (ImageTextContentImageButton) findViewById(R.id.newword_delete_words_btn);
		mSelectAll_btn.setOnClickListener(this);
		mDelete_btn.setOnClickListener(this);
		btnPhoneDictate1.setOnClickListener(this);
		btnPhoneDictate2.setOnClickListener(this);
		mPaperDictate_btn1.setOnClickListener(this);
		btnPaperDictate2.setOnClickListener(this);
		// These three buttons are wired by id through the base helper instead of through held
		// references.
		setOnClickListener(R.id.newword_cancel_btn);
		setOnClickListener(R.id.newword_wordidentify_btn1);
		setOnClickListener(R.id.newword_wordidentify_btn2);
		btnBackHome.setOnClickListener(this);
		initView();
		super.onLoadView();
	}

	/**
	 * Calls size() on Director's list directly, so this path expects a non-null list. With 0 words
	 * the normal footer is hidden and the no-word label shows in a translucent grey. setTimeInit
	 * must come after loadWords, because loadWords creates mAdapter.
	 */
	private void initView() {
		TextView noWord = (TextView) findViewById(R.id.unitword_word_word_item_noword);
		List<WordInfo> list = Director.getInstance().getNewWords();
		int size = list.size();
		if(size == 0){
			mGeneral_footer_linear.setVisibility(View.GONE);
			noWord.setVisibility(View.VISIBLE);
			noWord.setTextColor(Color.argb(100, 88, 88, 88));
		} else {
			noWord.setVisibility(View.GONE);
			mGeneral_footer_linear.setVisibility(View.VISIBLE);
		}
		String unitId = getContext().getIntent().getStringExtra("unit_id");
		loadWords(unitId);
		mAdapter.setTimeInit();
	}

	@Override
	public BaseActor getPrevActor() {
		return null;
	}

	@Override
	public BaseActor getNextActor() {
		return null;
	}

	@Override
	public void onClose() {
		super.onClose();
	}

	/**
	 * Every call creates a new adapter, so any edit mode or selection held by the previous adapter
	 * is dropped. The pack is filled from Director's current new words with the new-word view
	 * type.
	 */
	private void loadWords(String unitId){
		mTitle = "";
		mAdapter = new WordAdapter(getContext(), this);
		setSelectedWordText(mAdapter.getWordIndexList().size());
		mWordsView = (ListView) findViewById(R.id.unitword_word_word_item);
		setParentView(mWordsView);
		TextView unitTitle = (TextView) findViewById(R.id.unitword_word_main_unit);

		// 当前展现的所有单词
		mPck = new WordLearnPack();
		mPck.addWords(Director.getInstance().getNewWords());
		mAdapter.setWordsPack(null, null, mPck, ConstDef.NEW_WORD_LIST_VIEW,"");
		mTitle = getResources().getString(R.string.newwords_book);
		unitTitle.setText(mTitle);
		mWordsView.setAdapter(mAdapter);
		mWordsView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Recording only when scrolling stops avoids updating on every scroll frame.
				if(scrollState==SCROLL_STATE_IDLE){
					mPosition = mWordsView.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		mWordsView.setSelection(mPosition);
		mWordsView.setLongClickable(true);
		mWordsView.setOnItemLongClickListener(longListener);
		mWordsView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Looks the label up if it is not bound yet, so a call before onLoadView has bound it still
	 * works. For example, a count of 3 shows "已选择3项".
	 */
	public void setSelectedWordText(int count){
		if(mSelectedWord_tv == null){
			mSelectedWord_tv = (TextView) findViewById(R.id.selected_words_text);
		}

		mSelectedWord_tv.setText("已选择" +count +"项");
	}

	/**
	 * With no words it only shows a toast and stays in normal mode. Otherwise the delete button
	 * takes the paper-dictate button's laid-out height, and setBtnHeight ignores 0 before layout.
	 * Sliding is disabled until cancelEditMode or a delete re-enables it.
	 */
	public void modifyView() {
		if(mPck.getWords().size() == 0){
			Toast.makeText(getContext(), "单词为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		setBtnHeight(mDelete_btn, mPaperDictate_btn1.getBottom()- mPaperDictate_btn1.getTop());
		mAdapter.clearWordIndexList();
		mAdapter.init();
		mGeneral_top_linear.setVisibility(View.GONE);
		mEdit_top_linear.setVisibility(View.VISIBLE);
		mGeneral_footer_linear.setVisibility(View.GONE);
		mEdit_footer_linear.setVisibility(View.VISIBLE);
		mSceneBookMain.setSlidingEnabled(false);
		OSUtils.mobileShake(getContext(), 100);
		setSelectedWordText(mAdapter.getWordIndexList().size());
		mAdapter.setIsEditMode(true);
		mAdapter.setIsSelectedAll(false);
		mAdapter.notifyDataSetChanged();
		setCancelEditModel(true);
	}

	public boolean isModifyView(){
		return  mAdapter.getIsEditMode();
	}

	/**
	 * Codes 15, REQUEST_PHONE_DICTATE and REQUEST_PAPER_DICTATE reload the whole view. Codes 16 to
	 * 18 only rebuild the list through initView. MODIFY_VIEW_ID enters edit mode only while the
	 * shell is shown. Every code, known or not, returns true.
	 */
	public boolean handleMessage(Context context, int what, Object obj) {
		switch(what){
		case 15:
		case ConstDef.REQUEST_PHONE_DICTATE:
		case ConstDef.REQUEST_PAPER_DICTATE:
			onLoadView();
			break;
		case 16:
		case 17:
		case 18:
			initView();
			break;
		case ConstDef.DICTATE_BOOK_IS_NULL:
			showToast(R.string.book_not_exist);
			break;
		case ConstDef.MODIFY_VIEW_ID:
			if(getScene().getShell().isShow()){
				modifyView();
			}
			break;
		case ConstDef.CANCEL_EDITMODEL_ID:
		case ConstDef.FINISH_WORD_LIST:
		case ConstDef.KEYDOWN_BACK_ID:
			cancelEditMode();
			break;
		}
		return true;
	}

	private void showToast(int resId) {
		Toast.makeText(getContext(),getResources().getString(resId), Toast.LENGTH_SHORT).show();
	}

	/**
	 * && binds tighter than ||, so the check is true when edit mode has nothing selected, or when
	 * the pack has no words at all. For example, edit mode with 0 selected shows the toast and
	 * returns true. Normal mode with 3 words returns false, and the caller proceeds.
	 */
	private boolean isWordsNull(){
		if(mAdapter.getIsEditMode() && mAdapter.getWordIndexList().size() == 0 || mPck.getWords().size() == 0){
			Toast.makeText(getContext(), "请选择单词！", Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	/**
	 * A height of 0, as before layout, or a null button leaves the layout params unchanged.
	 */
	public void setBtnHeight(ImageTextContentImageButton btn,int h){
		if(h==0||btn==null) return;

		ViewGroup.LayoutParams lp = btn.getLayoutParams();
		lp.height = h;
		btn.setLayoutParams(lp);
	}

	/**
	 * Only BATCH_ADD_NEWWORDS is acted on; any other message is ignored.
	 */
	public class MyHandler extends Handler {

		public MyHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BatchAddNewWordControllor.BATCH_ADD_NEWWORDS:
				onDeletedView();
				break;
			}
		}

		/**
		 * onLoadView rebuilds the adapter from Director's updated list and restores the normal
		 * header and footer. The scene is then told edit mode is over, and the new adapter is
		 * refreshed.
		 */
		private void onDeletedView() {
			mSceneBookMain.setSlidingEnabled(true);
			onLoadView();
			setCancelEditModel(false);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns a new Handler on every call, built with the no-argument constructor, so it uses the
	 * looper of the calling thread. Both insert outcomes dismiss the progress bar first; success
	 * opens word identification (id 2), and failure shows a retry toast.
	 */
	@Override
	public Handler getCurrentHandle() {
		return new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case WordIdentifyControllor.INSERT_COMPLETED:
					mWordHandle.cancelBar();
					startLearnActivity(2);
					break;
				case WordIdentifyControllor.INSERT_FAIL:
					mWordHandle.cancelBar();
					Toast.makeText(getContext(), "单词入库失败，请重试！", Toast.LENGTH_LONG).show();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * getContext is returned as the activity, the same object startLearnActivity and clickBackMain
	 * use.
	 */
	@Override
	public Activity getCurrentActivity() {
		return this.getContext();
	}
}
