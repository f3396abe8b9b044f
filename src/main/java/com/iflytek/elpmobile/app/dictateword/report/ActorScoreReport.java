/*
 * Shows the score report for a finished dictation or word-learning session. onLoadView reads the
 * book, unit and source ids from the launching intent, takes the current dictate flow from
 * Director and fills the counts, grade and time from its ScoreReport. For sources other than 2, it
 * posts a background progress update through WordProgressControllor and broadcasts
 * MSG_UPDATE_BOOK_ITEM when the update completes. Taps go through onClick to handlers that store
 * the flow or its word pack in Director. The handlers then start the word list or a retest screen,
 * passing on the same intent extras.
 */
package com.iflytek.elpmobile.app.dictateword.report;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.elpmobile.app.common_ui.ImageButtonEx;
import com.iflytek.elpmobile.app.common_ui.ImageLeftTextRightImgBtn;
import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.paper_dictate.ShellPaperDictate;
import com.iflytek.elpmobile.app.dictateword.phone_dictate.ShellPhoneDictate;
import com.iflytek.elpmobile.app.dictateword.unit_word.ShellWordList;
import com.iflytek.elpmobile.app.dictateword.word_identify.ShellWordIdentify;
import com.iflytek.elpmobile.app.share.Share;
import com.iflytek.elpmobile.framework.msg.entity.TaskExecuter;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.mvc.model.ViewModel;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.UnitInfo;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.controllor.WordProgressControllor;
import com.iflytek.elpmobile.logicmodule.dictate.flow.IDictateFlow;
import com.iflytek.elpmobile.logicmodule.dictate.flow.ScoreReport;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordLearnPack;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.utils.StringUtils;

import java.util.Collection;
import java.util.Iterator;

import org.json.JSONException;

public class ActorScoreReport extends BaseActor {

	/**
	 * Kept as a field because shareScore reads the grade text shown here.
	 */
	private TextView mGrade = null;

	/**
	 * Its label depends on mUnitId: an empty unit id means the report came from the new-word book,
	 * otherwise from a textbook unit.
	 */
	private ImageLeftTextRightImgBtn mGobackbooklistbtn = null;
	// 听写来源(0纸笔听写,1手机听写,2单词学习)
	private String mBookId = "";
	/**
	 * An empty value here, or in mBookId, sends the record update down the new-word path instead
	 * of the book/unit path.
	 */
	private String mUnitId = "";
	/**
	 * Read from "dictate_id" with default 0. It picks the share label, whether a study record is
	 * updated (not for 2), and which retest shell starts (0 paper, 1 phone, anything else word
	 * identify).
	 */
	private int mDictateId = 0;
	private int mViewType = 0;
	/**
	 * Subject and title are passed straight to Share.shareScore along with the captured card view.
	 */
	private static final String SHARE_SUBJECT = "熊宝报听写-成绩分享";

	private static final String SHARE_TITLE = "分享";

	private static final String WORD_DICTATE = "单词听写";

	private static final String WORD_INENTIFY = "单词学习";
	
	private static final String BACK_NEWWORD = "返回生词本";
	
	private static final String BACK_BOOKLIST = "返回课本";

	public ActorScoreReport(BaseScene scene) {
		super(scene);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.score_report_share: // 成绩分享
			shareScore();
			break;
		case R.id.report_right_words_layout: // 正确词
			clickRightWords();
			break;
		case R.id.report_wrong_words_layout: // 错误词
			clickWrongWords();
			break;
		case R.id.report_btn_test_again: // 再考
			clickTestAgain();
			break;
		case R.id.report_btn_test_wrong: // 错题再考
			clickTestWrong();
			break;
		case R.id.back_to_book_list_btn:
			clickBackBookList();
			break;
		default:
			break;
		}
	}

	private void shareScore() {
		View view = findViewById(R.id.report_card_main);// 分享主区
		String learnType = "";
		// Sources 0 and 1 both share as dictation and 2 as learning; any other id leaves learnType
		// empty.
		switch (mDictateId) {
		case 0:
		case 1:
			learnType = WORD_DICTATE;
			break;
		case 2:
			learnType = WORD_INENTIFY;
			break;
		default:
			break;
		}
		Share.shareScore(getContext(), view, learnType, mGrade.getText()
				.toString(), SHARE_SUBJECT, SHARE_TITLE);
	}

	private void clickBackBookList() {
		// The broadcast is sent before finish(), so listeners hear FINISH_WORD_LIST while this
		// activity is still alive.
		AppModule.instace().broadcast(getContext(), ConstDef.FINISH_WORD_LIST, null);
		getContext().finish();
	}

	@Override
	public IActorResult update() throws JSONException {
		return null;
	}

	/**
	 * Set only in onLoadView. The four handlers that read it get click listeners only inside the
	 * non-null branch there.
	 */
	private IDictateFlow mFlow = null;

	@Override
	public void onLoadView() {
		Intent intent = getScene().getShell().getIntent();
		// getStringExtra returns null when the extra is absent. Both ids are later tested with
		// StringUtils.isEmpty rather than compared directly.
		mBookId = intent.getStringExtra("book_id");
		mUnitId = intent.getStringExtra("unit_id");
		mDictateId = intent.getIntExtra("dictate_id", 0);
		mViewType = intent.getIntExtra("type_id", 0);

		TextView right_words = (TextView) findViewById(R.id.report_txt_right_words);
		TextView wrong_words = (TextView) findViewById(R.id.report_txt_wrong_words);
		mGrade = (TextView) findViewById(R.id.report_txt_grade);
		TextView cost_time = (TextView) findViewById(R.id.report_txt_cost_time);

		ImageButtonEx shareBtn = (ImageButtonEx) findViewById(R.id.score_report_share);
		shareBtn.setClickedInterval(2000);
		shareBtn.setOnClickListener(this);
		mGobackbooklistbtn = (ImageLeftTextRightImgBtn) findViewById(R.id.back_to_book_list_btn);
		// Example: unit_id missing, so mUnitId is null and the button reads the new-word book
		// label.
		if (StringUtils.isEmpty(mUnitId)) {
			mGobackbooklistbtn.setCurrentText(BACK_NEWWORD);
		} else {
			mGobackbooklistbtn.setCurrentText(BACK_BOOKLIST);
		}
		mGobackbooklistbtn.setOnClickListener(this);

		mFlow = Director.getInstance().getDictateFlow();

		// Without a flow from Director, the labels stay unfilled, the word and retest areas take
		// no taps and super.onLoadView() is not called.
		if (mFlow != null) {
			setOnClickListener(R.id.report_right_words_layout);
			setOnClickListener(R.id.report_wrong_words_layout);
			setOnClickListener(R.id.report_btn_test_again);
			setOnClickListener(R.id.report_btn_test_wrong);
			ScoreReport report = mFlow.getReport();
			right_words.setText(String.format("%d",
					report.getRightWordCount()));
			wrong_words.setText(String.format("%d",
					report.getWrongWordCount()));
			mGrade.setText(report.getGrade());
			cost_time.setText(report.getUseTime());
			if (mDictateId != 2) {
				// 来源不是单词学习，则更新学习记录
				if (StringUtils.isEmpty(mBookId) || StringUtils.isEmpty(mUnitId)) {
					updateNewBookStudyRecord(mFlow.getReport());
				} else {
					updateStudyRecord(mFlow.getReport());
				}
			}
			super.onLoadView();
		}
	}

	private void updateNewBookStudyRecord(ScoreReport report) {
		WordProgressControllor controllor = new WordProgressControllor();
		// Type 1 wraps the report alone, while updateStudyRecord uses type 0 with an array
		// payload.
		ViewModel model = new ViewModel(1, report);
		controllor.setData(model);
		// A Handler built without a Looper binds to the calling thread, so handleMessage runs on
		// the UI thread that called onLoadView. Only UPDATE_COMPLETED triggers
		// MSG_UPDATE_BOOK_ITEM; other results are ignored.
		TaskExecuter.postExecute(controllor, new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WordProgressControllor.UPDATE_COMPLETED:// 本地更新成功
					AppModule.instace().broadcast(getContext(), ConstDef.MSG_UPDATE_BOOK_ITEM, null);
					break;
				}
			};
		});
	}

	private void updateStudyRecord(ScoreReport report) {
		// Repeats the caller's check, so a direct call with an empty id does nothing.
		if (!StringUtils.isEmpty(mBookId) && !StringUtils.isEmpty(mUnitId)) {
			UnitInfo unit = null;
			BookInfo book = Director.getInstance().getBook(mBookId);
			unit = Director.getInstance().getUnit(book, mUnitId);
			// A book or unit that Director cannot resolve leaves unit null, so no update is posted
			// and no broadcast follows.
			if (unit != null) {
				WordProgressControllor controllor = new WordProgressControllor();
				ViewModel model = new ViewModel(0,
						new Object[] { mDictateId, book, unit, report });
				controllor.setData(model);
				TaskExecuter.postExecute(controllor, new Handler() {
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case WordProgressControllor.UPDATE_COMPLETED:
							AppModule.instace().broadcast(getContext(), ConstDef.MSG_UPDATE_BOOK_ITEM, null);
							break;
						}
					};
				});
			}

		}
	}

	/**
	 * 释放资源
	 */
	@Override
	public void onClose() {
		super.onClose();
	}

	/**
	 * 点击答对单词
	 */
	private void clickRightWords() {
		// With zero right words a toast is shown and the screen stays. Otherwise the flow is put
		// back into Director and the word list opens with type 1.
		ScoreReport report = mFlow.getReport();
		if (report.getRightWordCount() == 0) {
			Toast.makeText(this.getContext(), "无正确单词", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		Director.getInstance().setDictateFlow(mFlow);
		startWordsActivity(1);
	}

	/**
	 * 点击答错单词
	 */
	private void clickWrongWords() {

		// Same as clickRightWords but for wrong words, opening the list with type 2.
		ScoreReport report = mFlow.getReport();
		if (report.getWrongWordCount() == 0) {
			Toast.makeText(this.getContext(), "无错误单词", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		Director.getInstance().setDictateFlow(mFlow);
		startWordsActivity(2);
	}

	/**
	 * 再考一次
	 */
	private void clickTestAgain() {
		ScoreReport report = mFlow.getReport();
		// Checks the whole word pack rather than the wrong count, so a retest runs whenever any
		// word was tested.
		if (report.getWordsPack().size() == 0) {
			Toast.makeText(this.getContext(), "无单词", Toast.LENGTH_SHORT).show();
			return;
		}
		// The pack is cached in Director, then the learn screen starts with type 4 and this report
		// finishes.
		Director.getInstance().setCacheWords(mFlow.getReport().getWordsPack());
		startLearnActivity(4);
		getContext().finish();
	}

	/**
	 * 错误单词再考
	 */
	private void clickTestWrong() {
		ScoreReport report = mFlow.getReport();
		// Retesting wrong words stores the flow itself, not a pack, then starts the learn screen
		// with type 2 and finishes this report.
		if (report.getWrongWordCount() == 0) {
			Toast.makeText(this.getContext(), "无错误单词", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		Director.getInstance().setDictateFlow(mFlow);
		startLearnActivity(2);
		getContext().finish();
	}

	/**
	 * 添加生词本
	 */
	private void clickAddNewWords() {

		// Without both ids, or when the unit is not found, the newwords_book_exist message is
		// shown. Otherwise each wrong word is passed to Director.updateNewWords and then
		// newwords_book_add is shown.
		if (StringUtils.isEmpty(mBookId) || StringUtils.isEmpty(mUnitId)) {
			showToast(R.string.newwords_book_exist);
			return;
		}

		BookInfo book = Director.getInstance().getBook(mBookId);
		UnitInfo unit = Director.getInstance().getUnit(book, mUnitId);
		if (unit != null) {
			WordLearnPack pck = mFlow.getReport().getWrongWords();
			Collection<WordInfo> words = pck.getWords();
			Iterator<WordInfo> iter = words.iterator();
			while (iter.hasNext()) {
				WordInfo w = iter.next();
				Director.getInstance().updateNewWords(book, unit, w);
			}
			showToast(R.string.newwords_book_add);
		} else {
			showToast(R.string.newwords_book_exist);
		}
	}

	private void showToast(int resId) {
		Toast.makeText(getContext(), getResources().getString(resId),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sends the same four extras onLoadView reads, with type_id replaced. Example: mDictateId 2
	 * falls to the else branch and opens ShellWordIdentify.
	 */
	private void startLearnActivity(int typeId) {
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putString("book_id", mBookId);
		data.putString("unit_id", mUnitId);
		data.putInt("dictate_id", mDictateId);
		data.putInt("type_id", typeId);
		if (mDictateId == 0) {
			intent.setClass(getContext(), ShellPaperDictate.class);
		} else if (mDictateId == 1) {
			intent.setClass(getContext(), ShellPhoneDictate.class);
		} else {
			intent.setClass(getContext(), ShellWordIdentify.class);
		}
		intent.putExtras(data);
		startActivity(intent);

	}

	/**
	 * Always opens ShellWordList. Callers pass type 1 for right words and 2 for wrong words, and
	 * the source id is kept so the list knows the origin.
	 */
	private void startWordsActivity(int typeId) {
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putString("book_id", mBookId);
		data.putString("unit_id", mUnitId);
		data.putInt("dictate_id", mDictateId);
		data.putInt("type_id", typeId);
		intent.setClass(getContext(), ShellWordList.class);
		intent.putExtras(data);
		startActivity(intent);

	}

	@Override
	public String getActorName() {
		return "ScoreReport";
	}

}
