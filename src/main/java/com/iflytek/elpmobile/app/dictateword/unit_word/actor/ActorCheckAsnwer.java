/*
 * Walks the user through checking a dictated word list one word at a time. Each word is shown with
 * its name, bracketed spelling, part of speech and translation, and the user marks it right or
 * wrong. After the last word, a result is built for every word and the score report screen starts.
 * onLoadView must run first, because it fills mWordsPck and mSum, which the click handlers read.
 * mIndex is the shared cursor; moving to the next word and filling in the translation are both
 * posted through MyHandler, and a toggle button plays or stops the word's audio.
 */
package com.iflytek.elpmobile.app.dictateword.unit_word.actor;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.iflytek.elpmobile.app.common_ui.ImageButtonEx;
import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.report.ShellScoreReport;
import com.iflytek.elpmobile.app.dictateword.ui.CustomDetailTextView;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.UnitInfo;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.flow.IDictateFlow;
import com.iflytek.elpmobile.logicmodule.dictate.flow.PaperDictateFlow;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordLearnPack;
import com.iflytek.elpmobile.utils.MutiTimeMediaPlayer;
import com.iflytek.elpmobile.utils.PackageUtils;

import java.io.FileDescriptor;
import java.lang.ref.WeakReference;

import org.json.JSONException;

public class ActorCheckAsnwer extends BaseActor implements MutiTimeMediaPlayer.OnPlayerStatusListener {

	/**
	 * Word currently on screen; setTreanslate reads it when the posted translation message
	 * arrives.
	 */
	private WordInfo mWORD = null;
	/**
	 * Captured once at construction; right and wrong clicks do nothing unless it is a
	 * PaperDictateFlow.
	 */
	private IDictateFlow mFlow = null;
	private String mBookId = null;
	private String mUnitId = null;
	private WordLearnPack mWordsPck = null;

	private CustomDetailTextView mWordView = null;
	private TextView mSpellView = null;
	private TextView mTranslateView = null;
	private TextView mPropertyView = null;
	private ImageButtonEx mPlayMp3 = null;
	private TextView mPercent = null;
	/**
	 * Raw type_id extra; only its low 8 bits are passed on to the report.
	 */
	private int mViewType = 0;
	/**
	 * Word count taken in onLoadView; the last word is reached when mIndex + 1 equals it.
	 */
	private int mSum = 0;
	private int mIndex = 0;

	/**
	 * Drives the play button toggle and is kept in step with the button's checked state by
	 * setPlayerStatus.
	 */
	private boolean mIsPlaying = false;
	private MutiTimeMediaPlayer mPlayer = null;
	private FileDescriptor mPackageFD = null;

	//Handler Message Code
	private static final int MES_NEXT_WORD = 1;
	private static final int MES_TRANS = 2;

	public ActorCheckAsnwer(BaseScene scene) {
		super(scene);
		// The flow is read from the shared Director here, before onLoadView runs.
		mFlow = Director.getInstance().getDictateFlow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId ()) {
		case R.id.unitword_check_answer_but_palymp3:
			clickPlayDeatilMp3();
			break;
		case R.id.unitword_check_answer_right:
			clickRightButton();
			break;
		case R.id.unitword_check_answer_error:
			clickErrorButton();
			break;
		case R.id.unitword_check_answer_jumpcheck:
			clickBackWordList();
			break;
		default:
			break;
		}
	}

	/**
	 * 移动到下一个单词
	 */
	private void nextWord() {
		// mIndex has already been advanced by the click handler before this message runs.
		WordInfo word = mWordsPck.getWord(mIndex);
		setText(word);
	}

	/**
	 * 点击对的事件处理
	 */
	private void clickRightButton() {
		// Records the result for the current position, then either finishes or advances. For
		// example, with mSum 5 and mIndex 4 the report opens; with mIndex 2, mIndex becomes 3 and
		// word 3 is shown once the posted message is handled.
		if(mFlow instanceof PaperDictateFlow){
			((PaperDictateFlow) mFlow).setWordResult(mIndex, true);
			if(mSum == mIndex + 1){
				enterScoreReport();
			}else{
				mIndex++;
				setHandle();
			}
		}
	}

	/**
	 * 点击错误事件处理
	 */
	private void clickErrorButton() {
		// Same path as the right button, but stores false for the current word.
		if(mFlow instanceof PaperDictateFlow){
			((PaperDictateFlow) mFlow).setWordResult(mIndex, false);
			if(mSum == mIndex + 1){
				enterScoreReport();
			}else{
				mIndex++;
				setHandle();
			}
		}
	}

	/**
	 * 进入评分报告页面
	 */
	private void enterScoreReport() {
		WordInfo word = null;
		// Reads the flow from Director again rather than mFlow, and creates a result for every
		// word in its words pack before setResult.
		WordLearnPack pck = Director.getInstance().getDictateFlow().getWordsPack();

		for(int i = 0; i < pck.size(); i++){
			word = pck.getWord(i);
			pck.createResult(word);
		}
		pck.setResult();
		Intent intent = new Intent();
		Bundle extras = new Bundle();
		extras.putString("book_id", mBookId);
		extras.putString("unit_id", mUnitId);
		extras.putInt("dictate_id", 0);
		// Keeps the low 8 bits of the view type and sets bit 8. For example, 0x203 becomes 0x03 |
		// 0x100 = 0x103.
		extras.putInt("type_id", (mViewType&0xFF)|0x100);
		intent.putExtras(extras);
		// Puts this actor's flow back on Director so the report screen reads the same flow.
		Director.getInstance().setDictateFlow(mFlow);
		intent.setClass(getContext(), ShellScoreReport.class);
		getContext().startActivity(intent);
		// Closes this screen so going back from the report skips the check.
		getContext().finish();
	}

	/**
	 * 向Handler 发消息
	 */
	private void setHandle() {
		// A new handler made on the calling thread's looper; the word change runs on a later pass
		// of that queue rather than inside the click.
		MyHandler myHandler = new MyHandler(this);
		Message msg = new Message();
		msg.what = MES_NEXT_WORD;
		myHandler.sendMessage(msg);
	}

	/**
	 * 点击播放详细音频
	 */
	private synchronized void clickPlayDeatilMp3() {
		WordInfo word = mWordsPck.getWord(mIndex);
		if (word != null) {
			BookInfo book = Director.getInstance().getBook(word.getBookId());
			UnitInfo unit = Director.getInstance().getUnit(book,
					word.getUnitId());
			PackageUtils.FilePosition pos = Director.getInstance().getMp3Position(unit,
					word);
			mPackageFD = Director.getInstance().openPacket(unit, word);

			// Acts as a toggle: with no audio position it only stops; otherwise it stops if
			// playing and plays once (play time 1, interval 0) if not.
			if (pos == null) {
				stopSound();
			} else {
				if (mIsPlaying) {
					stopSound();
				} else {
					playSound(1, 0);
				}
			}
		}
	}

	public synchronized void stopSound() {
		if(mPlayer != null){
			mPlayer.stop();
		}
		// Cleared so playSound builds a fresh player next time.
		mPlayer = null;
		setPlayerStatus(false);
	}

	public synchronized void playSound(int playTime, int interval) {
		WordInfo word = mWordsPck.getWord(mIndex);
		if (word != null) {
			// Stops any earlier player before a new one replaces the reference.
			if(mPlayer != null) mPlayer.stop();
			BookInfo book = Director.getInstance().getBook(word.getBookId());
			UnitInfo unit = Director.getInstance().getUnit(book,
					word.getUnitId());

			PackageUtils.FilePosition pos = Director.getInstance().getMp3Position(unit,
					word);
			mPackageFD = Director.getInstance().openPacket(unit, word);

			mPlayer = MutiTimeMediaPlayer.createPlayer(getContext(), mPackageFD,
					pos.getOffset(), pos.getSize(), playTime, interval);
			// Registering this actor as listener lets OnPlay, OnStop and OnCompletion update the
			// button; the status is set to playing even if createPlayer returned null.
			if (mPlayer != null) {
				mPlayer.setOnPlayerStatusListener(this);
				mPlayer.start();
			}
			setPlayerStatus(true);
		}
	}

	private void setPlayerStatus(boolean isPlay) {
		mIsPlaying = isPlay;

		// Keeps the button's checked look matching mIsPlaying, which the toggle in
		// clickPlayDeatilMp3 relies on.
		mPlayMp3.setCheck(isPlay);
	}

	@Override
	public void OnPlay(int currentTime) {

		setPlayerStatus(true);
	}

	@Override
	public void OnStop() {
		setPlayerStatus(false);
	}

	@Override
	public void OnCompletion(int currentTime) {
		// Completion is handled like a stop, so the button unchecks when playback ends.
		OnStop();
	}

	/**
	 * 点击退出当前，返回单词浏览区
	 */
	private void clickBackWordList() {
		Intent intent = this.getContext().getIntent();
		// Hands the launching intent back with result code 200 and closes the screen.
		this.getContext().setResult(200, intent);
		this.getContext().finish();
	}

	@Override
	public IActorResult update() throws JSONException {
		return null;
	}

	@Override
	public void onLoadView() {

		Intent intent = this.getContext().getIntent();
		mBookId = intent.getStringExtra("book_id");
		mUnitId = intent.getStringExtra("unit_id");
		mViewType = intent.getIntExtra("type_id", 0x0000);
		// A paper flow supplies its result pack; any other flow supplies its plain words pack.
		if (Director.getInstance().getDictateFlow() instanceof PaperDictateFlow) {
			PaperDictateFlow flow = (PaperDictateFlow) Director.getInstance()
					.getDictateFlow();
			mWordsPck = flow.getResultPack();
		} else {
			mWordsPck = Director.getInstance().getDictateFlow().getWordsPack();
		}

		ImageButtonEx jumpcheck = (ImageButtonEx) findViewById(R.id.unitword_check_answer_jumpcheck);
		jumpcheck.setOnClickListener(this);

		ImageButtonEx butRight = (ImageButtonEx) findViewById(R.id.unitword_check_answer_right);
		ImageButtonEx butError = (ImageButtonEx) findViewById(R.id.unitword_check_answer_error);

		butRight.setOnClickListener(this);
		butError.setOnClickListener(this);

		mPlayMp3 = (ImageButtonEx) findViewById(R.id.unitword_check_answer_but_palymp3);
		mPlayMp3.setOnClickListener(this);

		// Click listeners are wired before the base load runs.
		super.onLoadView();
		// 初始化单词数据
		if(!mWordsPck.isEmptyResult()){
			mSum = mWordsPck.size();
			setText(mWordsPck.getWord(0));
		}else{
			enterScoreReport();
		}
	}

	/**
	 * 设置显示界面的数据
	 */
	private void setText(WordInfo word) {
		mWORD = word;
		if (word != null) {
			// Spelling and part of speech are in the word's own entry, as on the detail screen.
			Director.getInstance().loadWord(Director.getInstance().getUnit(
					Director.getInstance().getBook(word.getBookId()), word.getUnitId()), word);
			// Views are looked up again on every call; setChangeTrans needs mTranslateView and
			// mWORD set before its message arrives.
			mWordView = (CustomDetailTextView) findViewById(R.id.unitword_check_answer_word);
			mSpellView = (TextView) findViewById(R.id.unitword_check_answer_spell);
			mTranslateView = (TextView) findViewById(R.id.unitword_check_answer_translate);
			mPropertyView = (TextView) findViewById(R.id.unitword_check_answer_property);
			mPercent = (TextView) findViewById(R.id.unitword_check_answer_count);
			setChangeTrans();
			mWordView.setText(word.getName());
			String spell = word.getSpell();
			// Null and empty spellings hide the view. Otherwise the spelling is wrapped in
			// brackets, so "abc" shows as "[abc]".
			if (spell != null && !"".equals(spell)) {
				mSpellView.setText("[" + spell + "]");
				mSpellView.setVisibility(View.VISIBLE);
			} else {
				mSpellView.setVisibility(View.GONE);
			}
			// The typeface is created from the asset on every word change.
			mSpellView.setTypeface(Typeface.createFromAsset(getContext()
					.getAssets(), "font/segoeui.ttf"));
			mPropertyView.setText(word.getProperty());
			// 获得word 对象的所在位置索引,
			for (int i = 0; i < mWordsPck.size(); i++) {
				if (word.equals(mWordsPck.getWord(i))) {
					mIndex = i;
				}
			}
			// One-based counter, for example mIndex 2 of 10 shows "3/10".
			String sum = String.format("%d/%d", mIndex + 1, mSum);
			mPercent.setText(sum);
		}
	}

	/**
	 * 界面绘制前显示翻译
	 */
	private void setChangeTrans() {
		// On the next draw pass, posts MES_TRANS so the translation is filled in after the new
		// word's views are laid out.
		ViewTreeObserver viewObserver = getView().getViewTreeObserver();
		viewObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				getView().getViewTreeObserver() // 过滤监听器来确保它只调用一次。
						.removeOnPreDrawListener(this);
				MyHandler myHandler = new MyHandler(ActorCheckAsnwer.this);
				Message msg = new Message();
				msg.what = MES_TRANS;
				myHandler.sendMessage(msg);
				// Returning true lets the current draw go ahead.
				return true;
			}
		});
	}

	private void setTreanslate() {
		// mWORD is the word most recently passed to setText, so the translation matches the word
		// shown.
		mTranslateView.setText(mWORD.getTranslate());
	}

	/**
	 * 异步操作类
	 *
	 */
	private static class MyHandler extends Handler {
		/**
		 * A weak reference lets a queued message outlive the actor without keeping it alive; if
		 * the actor is gone, the message is dropped.
		 */
		private WeakReference<ActorCheckAsnwer> mActorCheckAsnwer = null;

		public MyHandler(ActorCheckAsnwer asnwer) {
			mActorCheckAsnwer = new WeakReference<ActorCheckAsnwer>(asnwer);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MES_NEXT_WORD:
				if(mActorCheckAsnwer.get() != null){
					mActorCheckAsnwer.get().nextWord();
				}
				break;

			case MES_TRANS:
				if(mActorCheckAsnwer.get() != null){
					mActorCheckAsnwer.get().setTreanslate();
				}
			default:
				break;
			}
		}

	}

	@Override
	public void onClose() {
		super.onClose();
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
	public String getActorName() {
		return "ChoiceAnswer";
	}

}
