/*
 * Runs a word-list screen that shows a unit's words (or the right and wrong words from a score
 * report). The user can filter the words through a popup and select some of them in an edit mode
 * before opening paper dictation, phone dictation or word identification. initView reads the book,
 * unit and list type from the launching Intent and loads the unit's words into mWordPcks.
 * initLayout then builds a fresh adapter, and setViewType picks the title and the list to show.
 * The adapter's edit-mode flag and selected-index list are state shared by the item listeners, the
 * select-all button, isWordsNull and startLearnActivity, which forwards the selection to the next
 * screen. handleMessage and the Handler from getCurrentHandle route outside events back into these
 * same methods.
 */
package com.iflytek.elpmobile.app.dictateword.unit_word.actor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.iflytek.elpmobile.app.dictateword.paper_dictate.ShellPaperDictate;
import com.iflytek.elpmobile.app.dictateword.phone_dictate.ShellPhoneDictate;
import com.iflytek.elpmobile.app.dictateword.unit_word.ShellWordList;
import com.iflytek.elpmobile.app.dictateword.unit_word.adapter.WordAdapter;
import com.iflytek.elpmobile.app.dictateword.word_identify.ShellWordIdentify;
import com.iflytek.elpmobile.framework.msg.entity.TaskExecuter;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.mvc.model.ViewModel;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.UnitInfo;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.controllor.BatchAddNewWordControllor;
import com.iflytek.elpmobile.logicmodule.dictate.dao.WordIdentifyHelper;
import com.iflytek.elpmobile.logicmodule.dictate.flow.IDictateFlow;
import com.iflytek.elpmobile.logicmodule.dictate.flow.ScoreReport;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordLearnPack;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordResultInfo;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.utils.OSUtils;
import com.iflytek.elpmobile.utils.StringUtils;

import java.util.Collection;

import org.json.JSONException;

/**
 * Implements ActorHandle so it can be passed to the popup window and to AllWordHandle. Every view
 * reference stays null until onLoadView runs initView.
 */
public class ActorWordChoice extends BaseActor implements ActorHandle {
	private WordIdentifyHelper mHelper = null;

	/**
	 * The field initializers further down run before this body, so their null defaults do not
	 * override these assignments. mWordPcks must exist before initView adds the unit's words to
	 * it.
	 */
	public ActorWordChoice(BaseScene scene) {
		super(scene);
		mHelper = new WordIdentifyHelper();
		mWordPcks = new WordLearnPack();
		mPopWindow = new SelectPicPopupWindow(getContext(),this);
		mWordHandle = new AllWordHandle(this);
	}
	
	/**
	 * 普通模式和编辑模式下均会调用关闭按钮
	 */
	public void backBookMain(){
		// Relies on mAdapter, so it can only be called after initLayout. The cast assumes the
		// hosting activity is a ShellWordList.
		if(mAdapter.getIsEditMode()){
			cancelEditMode();
		}else{
			((ShellWordList)getContext()).clickBackMain();
		}
	}
	
	/**
	 * Resets the adapter's edit flag and selection, redraws the list, restores the normal top bar
	 * and tells the shell that edit mode has ended. This is the reverse of modifyView.
	 */
	public void cancelEditMode(){
    	mAdapter.setIsEditMode(false);
		mAdapter.clearWordIndexList();
		mAdapter.notifyDataSetChanged();
		mGeneral_top_linear.setVisibility(View.VISIBLE);
    	mEdit_top_linear.setVisibility(View.GONE);
    	setCancelEditModel(false);
	}
	
	/**
	 * Every wrong word's book and unit must resolve through Director. A single unresolved word
	 * shows a toast and aborts the whole batch. Otherwise the full wrong-word pack is posted to
	 * BatchAddNewWordControllor through TaskExecuter. The button is then relabelled as added and
	 * disabled, which is the same end state that setAddWordType reaches.
	 */
	public void clickAddNewBook() {
		ScoreReport reports = Director.getInstance().getScoreReport();
		WordLearnPack pcks = reports.getWrongWords();
		Collection<WordResultInfo> resultInfo = pcks.getResults();
		for (WordResultInfo wri : resultInfo) {
			WordInfo wi = wri.getWord();
			BookInfo bi = Director.getInstance().getBook(wi.getBookId());
			UnitInfo ui = Director.getInstance().getUnit(bi, wi.getUnitId());
			if (bi==null || ui==null){
				showToast(R.string.newwords_book_exist);
				return;
			}
		}
		BatchAddNewWordControllor controllor = new BatchAddNewWordControllor();
		controllor.setData(new ViewModel(0, pcks));
		TaskExecuter.postExecute(controllor, null);
		mAddBooked.setText(R.string.add_new_booked);
		mBtnAddNewBook.setEnabled(false);
	}
	
	/**
	 * Id 0 selects ShellPaperDictate in startLearnActivity. The edit flag is turned off, but the
	 * selected index list is kept, so the selection is still sent along.
	 */
	private void clickPaperDictate(){
		if(!isWordsNull()){
			mAdapter.setIsEditMode(false);
			startLearnActivity(0);
		}
	}
	
	/**
	 * Id 1 selects ShellPhoneDictate. The rest works like clickPaperDictate.
	 */
	private void clickPhoneDictate(){
		if(!isWordsNull()){
			mAdapter.setIsEditMode(false);
			startLearnActivity(1);
		}
	}

	/**
	 * Caches the current flow's report word pack in Director and broadcasts CLOSE_SCORE_REPORT. It
	 * then relaunches the dictation type stored in mDictateId and finishes this activity.
	 */
	public void clickWrongWordsAgain() {
		mAdapter.setIsEditMode(false);
		mFlow = Director.getInstance().getDictateFlow();
		WordLearnPack pck = mFlow.getReport().getWordsPack();
		Director.getInstance().setCacheWords(pck);
        AppModule.instace().broadcast(getContext(), ConstDef.CLOSE_SCORE_REPORT, null);
		Director.getInstance().setDictateFlow(
                mFlow);
        // Set before startLearnActivity because it is written into the Intent as "type_id", so the
        // next screen knows it is working on the wrong-word list.
        mViewType = ConstDef.ERROR_WORD_LIST_VIEW;
        startLearnActivity(mDictateId);
        this.getContext().finish();
	}
	
	public void downloadOrOperate(){
		if(!isWordsNull()){
    		// When the helper reports that all words are null, they are first inserted with a
    		// progress bar. INSERT_COMPLETED then continues to operate(), and INSERT_FAIL reports
    		// the failed insert.
    		if(mHelper.allWordIsNull()){
    			mWordHandle.startProgress_insert2DB();
    		}else{
    			operate();
    		}
    	}
	}
	
	@Override
	public String getActorName() {
		return "WordList";
	}
	
	public SelectPicPopupWindow.FilterInfo getFilterInfo() {
		return mFilterInfo;
	}

	@Override
	public BaseActor getNextActor() {
		return null;
	}

	@Override
	public BaseActor getPrevActor() {
		return null;
	}

	public WordAdapter getWordAdapter() {
		return mAdapter;
	}
	
	/**
	 * Builds the pack for the chosen filter from mWordPcks. The learned and unlearned cases only
	 * show a toast and return, changing nothing, when their set is empty. Only the period case
	 * keeps the passed periodName; the others replace it with a fixed label. A typeId matching no
	 * case leaves an empty pack.
	 */
	public void getWordsByType(int typeId, String periodName) {
		WordLearnPack pck = new WordLearnPack();
		switch (typeId) {
		case WordConstDef.ALL_WORDS_ID:
			pck = mWordPcks.clone();
			periodName = "全部词汇";
			break;
		case WordConstDef.LEARNED_WORDS_ID:
			pck = mWordPcks.getLearnedWords();
			if (pck.getWords().isEmpty()) {
				Toast.makeText(getContext(), "已掌握词汇为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			periodName = "已掌握词汇";
			break;
		case WordConstDef.UNLEARN_WORDS_ID:
			pck = mWordPcks.getUnLearnWords();
			if (pck.getWords().isEmpty()) {
				Toast.makeText(getContext(), "未掌握词汇为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			periodName = "未掌握词汇";
			break;
		case WordConstDef.PERIOD_WORDS_ID:
			pck = mWordPcks.getPeriodWords(periodName);
			break;
		}
		// mViewType now holds the filter id, and startLearnActivity later sends it as "type_id".
		mViewType = typeId;
		mName = periodName;
		mPeriod_tv.setText(periodName);
		mAdapter.setWordsPack(mBook, mUnit, pck, mViewType,periodName);
		mWordsView.setAdapter(mAdapter);
		// Restores the scroll position that scrollListener saved, so a refilter does not jump back
		// to the top.
		mWordsView.setSelection(mPosition);
	}
	
	/**
	 * Always returns true, whatever the action. The first group resets the filter to all words and
	 * rebuilds the screen. The request codes go through init, which first drops a learned or
	 * unlearned filter that has become empty.
	 */
	public boolean handleMessage(Context context, int action, Object obj) {
		switch (action) {
		case 16:
		case 17:
		case 18:
		case ConstDef.KEYDOWN_BACK_ID:
			mFilterInfo.Id = WordConstDef.ALL_WORDS_ID;
			initView();
			break;
		case ConstDef.REQUEST_BACK_WORD_LIST:
		case ConstDef.REQUEST_PHONE_DICTATE:
		case ConstDef.REQUEST_PAPER_DICTATE:
		case ConstDef.REQUEST_IDENTIFY:
			init();
			break;
		case ConstDef.MODIFY_VIEW_ID:
			// Edit mode is entered only while the shell is on screen.
			if(getScene().getShell().isShow()){
				modifyView();
			}
			break;
		
		case ConstDef.CANCEL_EDITMODEL_ID:
			cancelEditMode();
			break;
		
		case ConstDef.WORD_SELECTED_KEY_BACK:
			backBookMain();
			break;
		}
		return true;
	}
	
	public boolean hasTouchEvent(){
		return mTouchEvent;
	}

	/**
	 * After a learning screen returns, the learned or unlearned sets may have changed. If the
	 * active filter's set is now empty, it falls back to ALL_WORDS_ID. Otherwise getWordsByType,
	 * reached through setTitle, would only show a toast and keep the old list.
	 */
	private void init(){
		WordLearnPack tempPcks = new WordLearnPack();
		if(mFilterInfo.Id == WordConstDef.LEARNED_WORDS_ID){
			tempPcks = mWordPcks.getLearnedWords();
			if(tempPcks.getWords().isEmpty()){
				mFilterInfo.Id = WordConstDef.ALL_WORDS_ID;
			}
		}
		if(mFilterInfo.Id == WordConstDef.UNLEARN_WORDS_ID){
			tempPcks = mWordPcks.getUnLearnWords();
			if(tempPcks.getWords().isEmpty()){
				mFilterInfo.Id = WordConstDef.ALL_WORDS_ID;
			}
		}
		initView();
	}
	
	/**
	 * A new WordAdapter is created on every call, so each rebuild starts with no selection and
	 * edit mode off. The top bars are reset to match.
	 */
	private void initLayout() {
		mTitle = "";
		mAdapter = new WordAdapter(getContext(),this);
		mWordsView = (ListView) findViewById(R.id.unitword_word_word_item);
		mGeneral_top_linear = (LinearLayout) findViewById(R.id.unitword_word_list_main_linear01);
		mEdit_top_linear = (LinearLayout) findViewById(R.id.unitword_word_list_main_linear02);
		mGeneral_top_linear.setVisibility(View.VISIBLE);
		mEdit_top_linear.setVisibility(View.GONE);
		
		mGeneralBottom_linear = (LinearLayout) findViewById(R.id.uintword_footer_linear1);
		mWrongBottom_linear = (LinearLayout) findViewById(R.id.uintword_footer_linear2);
		
		// Must run after the adapter exists, because every case of setViewType fills the adapter
		// or calls getWordsByType, which uses it.
		setViewType(mViewType);
		
		mWordsView.setAdapter(mAdapter);
		mWordsView.setOnScrollListener(scrollListener);
		mWordsView.setSelection(mPosition);
		mWordsView.setOnItemLongClickListener(longListener);
		mWordsView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Looks up the views and wires the click handlers first. setTitle returns early while
	 * mSelectPeriod_linear, mGeneral_tv or mPeriod_tv is still null.
	 */
	private void initView() {
		mSelectedWord_tv = (TextView) findViewById(R.id.selected_words_text);
		mSelectPeriod_linear = (LinearLayout) findViewById(R.id.select_period_linear);
		mPeriod_tv = (TextView) findViewById(R.id.period_name_tv);
		mGeneral_tv = (TextView) findViewById(R.id.unitword_word_main_unit);
		mSelectAll_btn = (Button) findViewById(R.id.selected_all_btn);

		mSelectPeriod_linear.setOnClickListener(this);

		ImageTextContentImageButton btnPhoneDictate = (ImageTextContentImageButton)findViewById(R.id.unitword_wordlist_phone_dictate);
		ImageTextContentImageButton btnPaperDictate = (ImageTextContentImageButton)findViewById(R.id.unitword_wordlist_paper_dictate);
		ImageButtonEx btnBackHome = (ImageButtonEx) findViewById(R.id.unitword_wordlist_btn_back_unit_list);
		
		ImageTextContentImageButton btnWordIdentify = (ImageTextContentImageButton)findViewById(R.id.unitword_word_wordidentify);
		
		btnPhoneDictate.setOnClickListener(this);
		btnPaperDictate.setOnClickListener(this);
		btnWordIdentify.setOnClickListener(this);
		btnBackHome.setOnClickListener(this);
		
		setOnClickListener(R.id.cancel_btn);
		setOnClickListener(R.id.selected_all_btn);
		
		LinearLayout btnWrongTestAgain = (LinearLayout)findViewById(R.id.unitword_wordlist_wrong_again);
		mBtnAddNewBook = (LinearLayout)findViewById(R.id.unitword_wordlist_add_wrong_newbook);
		
		btnWrongTestAgain.setOnClickListener(this);
		mBtnAddNewBook.setOnClickListener(this);

		Intent intent = getContext().getIntent();
		String bookId = intent.getStringExtra("book_id");
		String unitId = intent.getStringExtra("unit_id");
		int viewType = intent.getIntExtra("type_id", -1);
		// getIntExtra returns -1 when "type_id" is absent, so a missing extra keeps the current
		// mViewType.
		if (viewType >= 0) {
			mViewType = viewType;
		}
		if (!StringUtils.isEmpty(bookId)) {
        	// mBook must be set before getUnit, which takes the book as its first argument.
        	mBook = Director.getInstance().getBook(bookId);
        }
		if (!StringUtils.isEmpty(unitId)) {
        	mUnit = Director.getInstance().getUnit(mBook, unitId);
        	mWordPcks.addWords(Director.getInstance().getUnitWords(mBook,mUnit));
        }
		// The period list is read after the unit's words are added, so the popup is built from the
		// loaded words.
		mPeriodList = mWordPcks.getPeriodsType();
		initLayout();
		mPopWindow.createPopupWindow(mPeriodList);
	}
	
	/**
	 * Returns true, after showing a toast, in two cases: edit mode with no word selected, or a
	 * word pack with no words at all. In normal mode with words present it returns false.
	 */
	private boolean isWordsNull(){
		boolean flag = false;
    	if ((mAdapter.getIsEditMode()
				&& mAdapter.getWordIndexList().size() == 0)
				|| mWordPcks.getWords().size() == 0) {
    		Toast.makeText(getContext(), "请选择单词！", Toast.LENGTH_SHORT).show();
    		flag = true;
    	}
    	return flag;
	}
	
	/**
	 * 切换至编辑模式
	 */
	public boolean modifyView() {
		// Returns false without entering edit mode on the right-word and wrong-word lists, which
		// are recognised by mTitle, and also when there are no words. It returns true only after
		// edit mode has been set up, and longListener depends on that result.
		boolean flag = false;
		if (mTitle.equals(getResources().getString(R.string.wrong_words)) || mTitle.equals(getResources().getString(R.string.right_words))) {
			return flag;
		}
		if (mWordPcks.getWords().size() == 0) {
			Toast.makeText(getContext(), "单词为空！", Toast.LENGTH_SHORT).show();
		} else {
			// Clears any old selection before showing the edit bar, so the count shown by
			// setSelectedWordText(0) matches the adapter.
			mAdapter.clearWordIndexList();
			mAdapter.init();
			mGeneral_top_linear.setVisibility(View.GONE);
        	mEdit_top_linear.setVisibility(View.VISIBLE);
        	OSUtils.mobileShake(getContext(), 100);
			mAdapter.setIsEditMode(true);
			mAdapter.setIsSelectedAll(false);
			mAdapter.notifyDataSetChanged();
			mWordsView.setSelection(mPosition);	
			setSelectedWordText(0);
			setCancelEditModel(true);
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Does nothing when the context is not a ShellWordList.
	 */
	private void setCancelEditModel(boolean value) {
		if (getContext() instanceof ShellWordList) {
			((ShellWordList) getContext()).setCancelEditModel(value);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.unitword_wordlist_btn_back_unit_list:
			if (getContext() instanceof ShellWordList) {
				((ShellWordList) getContext()).clickBackMain();
			}
			break;
		case R.id.select_period_linear:
			showPopWindow();
			break;
		case R.id.cancel_btn:
			cancelEditMode();
			break;
		case R.id.selected_all_btn:
			selectAllClick();
			break;
		case R.id.unitword_word_wordidentify:
			downloadOrOperate();
			break;
		case R.id.unitword_wordlist_phone_dictate:
			clickPhoneDictate();
			break;
		case R.id.unitword_wordlist_paper_dictate:
			clickPaperDictate();
			break;
		case R.id.unitword_wordlist_wrong_again:
			clickWrongWordsAgain();
			break;
		case R.id.unitword_wordlist_add_wrong_newbook:
			clickAddNewBook();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClose() {
		super.onClose();
	}

	@Override
	public void onLoadView() {
		// Views are found and the lists filled before the base class finishes loading the view.
		initView();
		super.onLoadView();
	}

	@Override
	public void onShowActor() {
		// Clears the flag that setTouchEvent sets and hasTouchEvent reads.
		mTouchEvent = false;
	}

	/**
	 * Id 2 selects ShellWordIdentify. This is also the follow-up once INSERT_COMPLETED arrives.
	 */
	public void operate() {
		mAdapter.setIsEditMode(false);
    	startLearnActivity(2);
	}
	
	/**
	 * Toggles select-all. When selecting, addAllWordIndex receives the adapter's item count, and
	 * the counter text and button label change with it. When deselecting, the index list is
	 * emptied and the counter goes back to 0.
	 */
	private void selectAllClick() {
		if (!mAdapter.getIsSelectedAll()) {
			mAdapter.setIsSelectedAll(true);
			mAdapter.addAllWordIndex(mAdapter.getCount());
			setSelectedWordText(mAdapter.getCount());
			mSelectAll_btn.setText(R.string.cancel_allselected);
		} else {
			mAdapter.setIsSelectedAll(false);
			mAdapter.clearWordIndexList();
			setSelectedWordText(0);
			mSelectAll_btn.setText(R.string.allselected);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Counts the wrong words that isExitNewWord already reports, using null book and unit
	 * arguments. The button is disabled only when that count equals pck.size(). For example, 3 of
	 * 3 disables it, while 2 of 3 leaves it enabled.
	 */
	private void setAddWordType(WordLearnPack pck){
		Collection<WordInfo> words = pck.getWords();
		int count = 0;
		for(WordInfo word:words){
			if(Director.getInstance().isExitNewWord(null, null, word)){
				count++;
			}
		}
		if(count == pck.size()){
			mAddBooked.setText(R.string.add_new_booked);
			mBtnAddNewBook.setEnabled(false);
		}
	}
	
	public void setSelectedWordText(int size) {
		// Looks the view up on demand in case it is needed before initView has found it.
		if(mSelectedWord_tv == null){
			mSelectedWord_tv = (TextView) findViewById(R.id.selected_words_text);
		}
		mSelectedWord_tv.setText("已选择" + size + "项");
	}
	
	private void setTitle(int type, String title) {
		// Returns silently until initView has found the title views.
		if (mSelectPeriod_linear == null || mGeneral_tv == null || mPeriod_tv == null) {
			return;
		}
		switch (type) {
		case WordConstDef.PERIOD_TITLE_ID:
			mSelectPeriod_linear.setVisibility(View.VISIBLE);
			mGeneral_tv.setVisibility(View.GONE);
			// The period title loads its list through the current filter's id and name.
			getWordsByType(mFilterInfo.Id, mFilterInfo.Name);
			break;
		case WordConstDef.GENERAL_TITLE_ID:
			mSelectPeriod_linear.setVisibility(View.GONE);
			mGeneral_tv.setVisibility(View.VISIBLE);
			mGeneral_tv.setText(title);
			break;
		default:
			break;
		}
	}
	
	public void setTouchEvent() {
		mTouchEvent = true;
	}
	
	private void setViewType(int viewType) {
		// Only the low 8 bits choose the case, while the full viewType is still passed to the
		// adapter.
		switch (0xff & viewType) {
		case ConstDef.UNIT_WORD_LIST_VIEW:
			// The unit list is filled only when the unit was resolved from the Intent.
			if (mUnit != null) {
				setTitle(WordConstDef.PERIOD_TITLE_ID, null);
			}
			break;
		case ConstDef.RIGHT_WORD_LIST_VIEW:
			mTitle = getResources().getString(R.string.right_words);
			setTitle(WordConstDef.GENERAL_TITLE_ID, mTitle);
			mGeneralBottom_linear.setVisibility(View.GONE);
			WordLearnPack pcks = Director.getInstance().getScoreReport().getRightWords();
			mAdapter.setWordsPack(mBook, mUnit, pcks, viewType, "");
			break;
		case ConstDef.ERROR_WORD_LIST_VIEW:
			mTitle = getResources().getString(R.string.wrong_words);
			setTitle(WordConstDef.GENERAL_TITLE_ID, mTitle);
			mGeneralBottom_linear.setVisibility(View.GONE);
			mWrongBottom_linear.setVisibility(View.VISIBLE);
			// Kept so clickWrongWordsAgain can relaunch the same dictation type. It defaults to 0
			// when the extra is absent.
			mDictateId = this.getContext().getIntent().getIntExtra("dictate_id", 0);
			mAddBooked = (TextView)findViewById(R.id.unitword_word_detail_item_books);
			ScoreReport reports = Director.getInstance().getScoreReport();
			WordLearnPack pck = reports.getWrongWords();
			mAdapter.setWordsPack(mBook, mUnit, pck, viewType, "");
			setAddWordType(pck);
			break;
		}
	}

	/**
	 * Shows the popup when it is hidden and dismisses it when it is showing.
	 */
	private void showPopWindow() {
		if (!mPopWindow.isShowing()) {
			mPopWindow.showPopWindow();
		} else if (mPopWindow != null) {
			mPopWindow.dismiss();
		}
	}

	private void showToast(int id){
		Toast.makeText(getContext(), getResources().getString(id), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Book and unit ids come from the adapter, not from mBook or mUnit. The selected indexes,
	 * mName and mViewType are forwarded with the ids.
	 */
	private void startLearnActivity(int dictateId) {
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putString("book_id", mAdapter.getBookId());
		data.putString("unit_id", mAdapter.getUnitId());
		data.putString("period_name", mName);
		data.putIntegerArrayList("selected_words",
				mAdapter.getWordIndexList());
		data.putInt("type_id", mViewType);
		data.putInt("dictate_id", dictateId);
		intent.putExtras(data);
		switch (dictateId) {// 0：试卷听写,1：语音听写,2：单词确认
		case 0:
			intent.setClass(getContext(), ShellPaperDictate.class);
			break;
		case 1:
			intent.setClass(getContext(), ShellPhoneDictate.class);
			break;
		case 2:
			intent.setClass(getContext(), ShellWordIdentify.class);
			break;
		}
		startActivity(intent);
	}
	
	/**
	 * In normal mode the tap is handed to the row item. In edit mode the tap toggles the row and
	 * refreshes the counter. Any tap clears select-all, and selecting the last remaining row sets
	 * select-all again. For example, with 5 rows and 4 selected, one more tap makes the list size
	 * 5, which equals getCount.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ActorWordListItem item = (ActorWordListItem) view.getTag();
			if (!mAdapter.getIsEditMode()) { // 普通模式
				item.NormalMode(item.getIndex());
			} else {// 编辑模式
				// The long-click handler returns false, so an ordinary click can follow a long
				// press. This flag swallows that one click, which keeps the row the long press
				// just checked from being unchecked.
				if (mLongClick) { // 长按事件屏蔽
					mLongClick = false;
				} else {
					// 点击后之前全选-->非全选
					if (mAdapter.getIsSelectedAll()) {
						mSelectAll_btn.setText(R.string.allselected);
						mAdapter.setIsSelectedAll(false);
					}
					item.setCheckBoxBg(view);
					setSelectedWordText(mAdapter.getWordIndexList().size());
					// 手动选择到最后一个
					if (mAdapter.getCount() == mAdapter.getWordIndexList()
							.size()) {
						mSelectAll_btn.setText(R.string.cancel_allselected);
						mAdapter.setIsSelectedAll(true);
					}
				}
			}
		}
	};
	
	/**
	 * Works only in normal mode. It enters edit mode and then checks the pressed row by calling
	 * the click listener directly. mLongClick is set after that call, because setting it first
	 * would make the direct call be swallowed.
	 */
	AdapterView.OnItemLongClickListener longListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (!mAdapter.getIsEditMode()) {
				if (modifyView()) {
					mSelectAll_btn.setText(R.string.allselected);
					itemClickListener.onItemClick(parent, view, position, id);
					mLongClick = true;
				}
			}
			return false;
		}
	};

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case SCROLL_STATE_TOUCH_SCROLL:
				break;
			case SCROLL_STATE_FLING:
				break;
			case SCROLL_STATE_IDLE:
				// The position is saved only when scrolling stops. setSelection uses it after each
				// rebuild or refilter.
				mPosition = mWordsView.getFirstVisiblePosition();
				break;
			}
		}
	};

	@Override
	public IActorResult update() throws JSONException {
		return null;
	}

	@Override
	public Handler getCurrentHandle(){
		// A new Handler is created on every call and bound to the calling thread's Looper. In both
		// insert outcomes the progress bar is closed before anything else happens.
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WordIdentifyControllor.INSERT_COMPLETED:
					mWordHandle.cancelBar();
					operate();
					break;

				case WordIdentifyControllor.INSERT_FAIL:
					mWordHandle.cancelBar();
					Toast.makeText(ActorWordChoice.this.getContext(), 
							"单词入库失败，请重试！", Toast.LENGTH_LONG).show();
					break;
                 default:
                	 break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public Activity getCurrentActivity() {
		return this.getContext();
	}
	
	/**
	 * Period name sent as "period_name". getWordsByType sets it.
	 */
	private String mName = "";
    private String mTitle = "";
    /**
     * List type read from the Intent. getWordsByType later overwrites it with the filter id.
     */
    private int mViewType = 0;
    private AllWordHandle mWordHandle = null;
	private BookInfo mBook = null;
	private UnitInfo mUnit = null;
	/**
	 * Dictation type read from the Intent on the wrong-word list and reused by
	 * clickWrongWordsAgain.
	 */
	private int mDictateId = 0;
	/**
	 * 词汇页面图片的筛选信息
	 */
	private SelectPicPopupWindow.FilterInfo mFilterInfo = new SelectPicPopupWindow.FilterInfo(WordConstDef.ALL_WORDS_ID);

	private Collection<String> mPeriodList = null;

	@SuppressWarnings("unused")
	private IDictateFlow mFlow = null;
	/**
	 * Set by a long press so that the next item click is ignored once.
	 */
	private boolean mLongClick = false;

	private boolean mTouchEvent = false;

	private WordAdapter mAdapter = null;
	/**
	 * Every word of the unit. All filtered packs and the period list are derived from it.
	 */
	private WordLearnPack mWordPcks = null;
	
	private LinearLayout mGeneral_top_linear = null;
	private LinearLayout mEdit_top_linear = null;
	
	private LinearLayout mGeneralBottom_linear = null;
	private LinearLayout mWrongBottom_linear = null;
	private TextView mAddBooked = null;
	private LinearLayout mBtnAddNewBook = null;

	private TextView mSelectedWord_tv = null;
	private LinearLayout mSelectPeriod_linear = null;
	private TextView mGeneral_tv = null;
	private TextView mPeriod_tv = null;
	private Button mSelectAll_btn = null;
	
	private SelectPicPopupWindow mPopWindow = null;


	private ListView mWordsView;

	/**
	 * First visible row, saved by scrollListener and restored with setSelection.
	 */
	private int mPosition = 0;
	public static final int DOWNLOAD_COMPLETE = 0;
	public static final int DOWNLOAD_FAIL = 1;
	public static Dialog mDialog = null;
	
}
