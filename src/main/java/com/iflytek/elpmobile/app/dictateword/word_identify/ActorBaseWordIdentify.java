/*
 * Runs a word-identification quiz. It keeps its own copy of the word pack and picks one of three
 * IWordIdentify modes per word from the global type setting. For each word it shows four shuffled
 * answers through WordIdentifyAssist, counts right and wrong answers and stores a result, and
 * leaves audio and the countdown to WordPlayer. onLoadView wires the clicks, copies the words,
 * shares the pack with every mode, and registers a one-time pre-draw listener whose handler loads
 * the first word once layout is ready. After an answer, the mode's onWordComplete tells the
 * player, and MyHandler turns the player's messages into a delay, the next word, the countdown
 * digits or the score report. Both handlers hold the actor only weakly.
 */
package com.iflytek.elpmobile.app.dictateword.word_identify;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.elpmobile.app.common_ui.ImageButtonEx;
import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.ui.anim.FrameAnimation;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordIdentifyInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordLearnPack;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordResultInfo;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.utils.OSUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ActorBaseWordIdentify extends BaseActor {
	private OnPreDrawHandler mPreDrawHandler;

	public static final int ENTER_NEXT_WORD_WAIT_TIME = 2000;

	/**
	 * Four answer slots, refilled by WordIdentifyUtil.shuffle for each new word.
	 */
	private WordIdentifyInfo[] mAns = new WordIdentifyInfo[4];

	private WordIdentifyAssist mAssit = null;

	public void startNormalAnim() {
		mAnimation.startNormalAnim();
	}

	private ImageView mCurrent_img1 = null;

	private ImageView mCurrent_img2 = null;

	private ImageView mCurrent_img3 = null;

	/**
	 * Set by IshasNext; canPlayAudio and getCurrentIndex dereference it, so they need a word to
	 * have been loaded first.
	 */
	private IWordIdentify mCurrentObject = null;

	private WordInfo mCurrentWord = null;

	private SetDialog mDialog = null;

	private MyHandler mHandler = null;

	private boolean mIsShake = false;

	private boolean mIsTiShi = false;

	private Map<WordIdentifyType, IWordIdentify> mMap = null;

	private ImageButtonEx mPlayStop_btn = null;

	private ProgressBar mProgressBar = null;

	private int mProgressBarTime = 10;

	private int mRightCount = 0;

	private TextView mRightCounts_tv = null;

	private ImageView mTime = null;

	private ImageView mTime2 = null;

	private ImageView mTotal_img1 = null;

	private ImageView mTotal_img2 = null;

	private ImageView mTotal_img3 = null;

	private String mType = null;

	private int mViewType = 0;

	public WordIdentifyType mIdentifyType = WordIdentifyType.AUDIO2CN;

	/**
	 * Holds the copied words and the per-word results that createResult adds; the score report
	 * reads from it.
	 */
	private WordLearnPack mWordPcks = new WordLearnPack();

	private int mWrongCount = 0;

	private WordPlayer mPlayer = null;

	private TextView mWrongCounts_tv = null;

	private WordAnimation mAnimation = null;

	private ImageView mXbImg = null;

	/**
	 * Each mode is keyed by its own getType, so a later mode with the same type would replace an
	 * earlier one; the player is built last because it takes the animation.
	 */
	protected ActorBaseWordIdentify(BaseScene scene) {
		super(scene);
		mAnimation = new WordAnimation(getContext());
		mMap = new HashMap<WordIdentifyType, IWordIdentify>();
		addWordIdentify(new AudioChoiceChinese());
		addWordIdentify(new EngishChoiceChinese());
		addWordIdentify(new ChineseChoiceEngish());
		mAssit = new WordIdentifyAssist(getContext());
		mHandler = new MyHandler(this);
		mPlayer = new WordPlayer(this, getContext(), mAnimation);
	}

	public WordIdentifyType getIdentifyType() {
		return mIdentifyType;
	}

	private void setIdentifyType(WordIdentifyType type) {
		mIdentifyType = type;
		mAnimation.setIdentifyType(type);
	}

	private void addWordIdentify(IWordIdentify word) {
		mMap.put(word.getType(), word);
	}

	public boolean canPlayAudio() {
		return mCurrentObject.canPlayAudio();
	}

	/**
	 * Counts the miss, stores a false result, and picks the animation and progress state from the
	 * flag. Only TIME_OUT reveals the right answer here: a wrong pick already revealed it in
	 * findRightAns, and the helper button revealed it in onHelperClick. An unknown flag is still
	 * counted and stored, but gets no animation.
	 */
	public void clickErrorButton(int flag) {
		mWrongCount++;
		mWrongCounts_tv.setText(mWrongCount + "");

		if (GlobalVariables.getShake()) {
			OSUtils.mobileShake(getContext(), 100);
		}
		// 存储结果数据
		WordResultInfo res = mWordPcks.createResult(mCurrentWord);
		res.setResult(false);
		switch (flag) {
		case WordIdentifyAssist.WRONG:
			mAnimation.startWrongAnim();
			mAssit.initProgress(WordIdentifyAssist.WRONG);
			break;
		case WordIdentifyAssist.REMEMBER_NEXT_TIME:
			mAnimation.startThinkAnim();
			mAssit.initProgress(WordIdentifyAssist.REMEMBER_NEXT_TIME);
			break;
		case WordIdentifyAssist.TIME_OUT:
			mAnimation.startSagAnim();
			mAssit.initProgress(WordIdentifyAssist.TIME_OUT);
			mAssit.showRightAns(mAns, mCurrentWord);
			break;
		}
		getWordIdentify().onWordComplete(mPlayer, mCurrentWord, true);
	}

	/**
	 * The prompt tone path is set only when the mode is not CN2EN and the global prompt-tone
	 * setting is on; otherwise the path is cleared to null.
	 */
	public void setSound(FrameAnimation fa, String Resid) {
		if (getIdentifyType() != WordIdentifyType.CN2EN) {
			if (GlobalVariables.getPromptTone()) {
				fa.setSoundPath(Resid);
			} else {
				fa.setSoundPath(null);
			}
		} else {
			fa.setSoundPath(null);
		}
	}

	public void clickRightButton() {
		mRightCount++;
		mRightCounts_tv.setText(mRightCount + "");
		// 存储结果数据
		WordResultInfo rs = mWordPcks.createResult(mCurrentWord);
		rs.setResult(true);
		mAssit.initProgress(WordIdentifyAssist.RIGHT);
		mAnimation.startRightAnimation();

		getWordIdentify().onWordComplete(mPlayer, mCurrentWord, false);
	}

	/**
	 * Splits the 1-based position into three digit images, e.g. index 41 gives 42, so 0, 4, 2;
	 * index 122 gives 1, 2, 3. Positions above 999 push the hundreds value past 9.
	 */
	public void currentTitle() {
		int current = getCurrentIndex() + 1;
		int current_hundreds = current / 100;
		int current_tens = (current % 100) / 10;
		int current_units = current % 10;

		mAssit.setCurrentAndTotal(current_hundreds, current_tens, current_units,
				mCurrent_img1, mCurrent_img2, mCurrent_img3);
	}

	public void enterScoreReport() {
		WordIdentifyUtil.enterScoreReport(getContext(), mWordPcks,
				mCurrentObject, mViewType);
	}

	/**
	 * The right answer is revealed before the comparison; a null view only reveals it and counts
	 * nothing.
	 */
	public void findRightAns(View v) {
		View rightView = mAssit.showRightAns(mAns, mCurrentWord);
		if (v != null) {
			if (v.getId() != rightView.getId()) {
				v.setBackgroundResource(R.drawable.w_optionwrong);
				mAssit.setWrongState(v);
				v.setVisibility(View.VISIBLE);
				clickErrorButton(WordIdentifyAssist.WRONG);
			} else {
				clickRightButton();
			}
		}
	}

	private int getCurrentIndex() {
		return mCurrentObject.getCurrentIndex();
	}

	public int getProgressBarTime() {
		return mProgressBarTime;
	}

	public IWordIdentify getWordIdentify() {
		return mMap.get(getIdentifyType());
	}

	public int getWordSize() {
		return mWordPcks.size();
	}

	public boolean handleMessage(Context context, int msgTag, Object obj) {
		switch (msgTag) {
		// Tag 10 toggles the settings dialog; the eye-protect tags pause or resume it only while
		// it is not showing.
		case 10:
			onSetClick();
			break;

		case ConstDef.EYE_PROTECT_TIMEEND:
			if (!mDialog.isShowing()) {
				mDialog.pause();
			}
			break;

		case ConstDef.EYE_PROTECT_TIMECANCEL:
			if (!mDialog.isShowing()) {
				mDialog.resume();
			}
			break;
		}
		return false;
	}

	/**
	 * The pre-draw listener removes itself on the first call, so the first word loads exactly
	 * once. Sending a message defers that work to the handler instead of running it inside the
	 * draw pass.
	 */
	private void Initialize() {
		mPreDrawHandler = new OnPreDrawHandler(this);

		mAnimation.getInitialValue(mXbImg);
		mAnimation.initSize();

		// 获得ViewTreeObserver
		final ViewTreeObserver viewObserver = getView()
				.getViewTreeObserver();
		// 注册预绘制回调
		viewObserver
				.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// 移除监听器，避免重复的回调
						getView().getViewTreeObserver()
								.removeOnPreDrawListener(this);

						mPreDrawHandler.sendEmptyMessage(1);
						return true;
					}
				});
	}

	public void initView() {
		mCurrent_img1 = (ImageView) findViewById(R.id.current1);
		mCurrent_img2 = (ImageView) findViewById(R.id.current2);
		mCurrent_img3 = (ImageView) findViewById(R.id.current3);
		mTotal_img1 = (ImageView) findViewById(R.id.total1);
		mTotal_img2 = (ImageView) findViewById(R.id.total2);
		mTotal_img3 = (ImageView) findViewById(R.id.total3);
		mTime = (ImageView) findViewById(R.id.count0);
		mTime2 = (ImageView) findViewById(R.id.count1);
		mXbImg = (ImageView) findViewById(R.id.wordidentify_panada);
		mRightCounts_tv = (TextView) findViewById(R.id.right_counts_tv);
		mWrongCounts_tv = (TextView) findViewById(R.id.wrong_counts_tv);
		mPlayStop_btn = (ImageButtonEx) findViewById(R.id.play_stop_btn);
		mProgressBar = (ProgressBar) findViewById(R.id.wordidenty_progressbar);

		// The words come from the activity's intent and are copied, so stored results do not touch
		// the caller's objects.
		WordLearnPack pck = WordLearnPack.getWords(getContext().getIntent());
		setWordPcks(pck);
		mWordPcks.initResultValue();
		mPlayer.setView(mHandler, mPlayStop_btn, mProgressBar, mIdentifyType);
	}

	/*
	 * 复制一份数据
	 */
	private void setWordPcks(WordLearnPack pck) {
		ArrayList<WordInfo> dest = new ArrayList<WordInfo>();
		Collection<WordInfo> value = pck.getWords();
		for (WordInfo w : value) {
			WordInfo wordInfo = new WordInfo();
			wordInfo.assign(w);
			dest.add(wordInfo);
		}
		mWordPcks.addWords(dest);
	}

	/**
	 * Re-reads the type setting for every word, so a mode change takes effect on the next word.
	 * The new mode is moved to the current word so the position carries over. When no word is
	 * left, it still updates the play button and returns false before resetting the assist.
	 */
	public boolean IshasNext() {
		mType = GlobalVariables.getTypeSet();
		setIdentifyType(WordIdentifyUtil.setCurrentObject(mType));
		mCurrentObject = getWordIdentify();
		if (mCurrentWord != null) {
			mCurrentObject.seekWord(mCurrentWord);
		}
		mCurrentWord = mCurrentObject.getNextWord();

		mAssit.show_hiddenPlayBtn(getIdentifyType(), mPlayStop_btn);
		if (mCurrentWord == null) {
			return false;
		}

		mAssit.remove();

		currentTitle();
		mAssit.clickable();

		// 显示单词内容
		WordIdentifyUtil.shuffle(mCurrentObject, mAns);
		mAssit.setValue(mCurrentWord, mAns, getIdentifyType());
		return true;
	}

	public boolean isIsShake() {
		return mIsShake;
	}

	public boolean isIsTiShi() {
		return mIsTiShi;
	}

	public void onBackClick() {
		showExitAlertDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackClick();
			break;
		case R.id.set_btn:
			onSetClick();
			break;
		case R.id.a_relative:
		case R.id.b_relative:
		case R.id.c_relative:
		case R.id.d_relative:
			sendMessage(v);
			break;
		case R.id.helper_imgbtn:
			onHelperClick();
			pauseProgree_Play();
			// The helper button reveals the answer, stops the countdown and records the word as
			// missed with REMEMBER_NEXT_TIME.
			clickErrorButton(WordIdentifyAssist.REMEMBER_NEXT_TIME);
			break;
		case R.id.play_stop_btn:
			onPlayStopClick();
			break;
		}

	}

	private boolean mIsBackground = false;

	public void setBackground(boolean b) {
		mIsBackground = b;
	}

	public boolean getBackground() {
		return mIsBackground;
	}

	@Override
	public void onClose() {
		// The background flag is set by onFinishClick or on the last word. In that case the player
		// and animations are shut down and the flag is cleared. Otherwise tag 10 is posted after
		// 300 ms, which MyHandler turns into showDialog.
		if (getBackground()) {
			mPlayer.setStop(true);
			mPlayer.stopSound();
			mPlayer.stopProgress();
			mAnimation.stopAllAnimation();
			mAnimation.release();
			setBackground(false);
		} else {
			mHandler.sendEmptyMessageDelayed(10, 300);
		}
		super.onClose();
	}

	public void onFinishClick() {
		mPlayer.setStop(true);
		// setStop makes any later playNextWordClick finish the activity instead of advancing.
		setBackground(true);
		enterScoreReport();
	}

	private void onHelperClick() {
		mAssit.showRightAns(mAns, mCurrentWord);
	}

	public WordIdentifyAssist getAssist() {
		return mAssit;
	}

	@Override
	public void onLoadView() {
		setOnClickListener(R.id.back_btn);
		setOnClickListener(R.id.set_btn);

		setOnClickListener(R.id.a_relative);
		setOnClickListener(R.id.b_relative);
		setOnClickListener(R.id.c_relative);
		setOnClickListener(R.id.d_relative);

		setOnClickListener(R.id.helper_imgbtn);

		setOnClickListener(R.id.play_stop_btn);

		// initView fills mWordPcks before it is shared with the modes and used for the totals;
		// Initialize comes after, so the first word loads only once every mode has the pack.
		initView();
		mAssit.initView();
		setWordPack(mWordPcks);
		mAssit.setTotals(mWordPcks, mTotal_img1, mTotal_img2, mTotal_img3);
		Initialize();
		mDialog = new SetDialog(getContext(), mPlayer);
		mDialog.onLoadView();

		super.onLoadView();
	}

	private void onPlayStopClick() {
		if (mPlayer.IsPlaying()) {
			mPlayer.stopSound();
		} else {
			playSound(1, 0);
		}
	}

	public void showDialog() {
		if (mDialog != null) {
			mDialog.show();
		}
	}

	private void onSetClick() {
		if (!mDialog.isShowing()) {
			mDialog.show();
		} else {
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}
	}

	public void pauseProgree_Play() {
		mPlayer.stopPauseProgress();
		mAssit.UnClickable();
	}

	public void playNextWordClick() {
		if (mPlayer.getIsStop()) {
			getContext().finish();
		} else {
			int index = getCurrentIndex();

			// The last word is reached when index + 1 equals the size, e.g. with 20 words at index
			// 19 the quiz goes to the score report.
			if (index + 1 == mWordPcks.getWords().size()) {
				mPlayer.stopSound();
				mAnimation.stopAllAnimation();
				setBackground(true);
				enterScoreReport();
			} else {
				readyNextWord(IshasNext());
			}
		}
	}

	private void readyNextWord(boolean isNext) {
		if (isNext) {
			// The player is marked paused before the countdown restarts; ENTER_NEXT_WORD clears
			// this state again.
			mPlayer.setPauseState(true);
			mPlayer.stopSound();
			mPlayer.startProgressBar(mAssit);
			isCanplayAudio(canPlayAudio());
		}
	}

	private void isCanplayAudio(boolean candplay) {
		if (candplay) {
			playSound(1, 0);
		} else {
			mAnimation.startNormalAnim();
		}
	}

	public void sendMessage(View v) {
		pauseProgree_Play();
		findRightAns(v);
	}

	public void setIsTiShi(boolean mIsTiShi) {
		this.mIsTiShi = mIsTiShi;
	}

	public void setProgressBarTime(int mProgressBarTime) {
		this.mProgressBarTime = mProgressBarTime;
	}

	public void setProgressTime(int time) {
		// Shows the remaining seconds as two digits, e.g. 7 gives 0 and 7 and 10 gives 1 and 0;
		// the hundreds slot gets 0 and no image.
		int tens = time / 10;
		int units = time % 10;

		mAssit.setCurrentAndTotal(0, tens, units, null, mTime, mTime2);
	}

	private void setWordPack(WordLearnPack pack) {
		for (IWordIdentify ins : mMap.values()) {
			ins.setWordPack(pack);
		}
	}

	public void showExitAlertDialog(ActorBaseWordIdentify actor) {
		WordIdentifyUtil.showExitAlertDialog(actor);
	}

	@Override
	public IActorResult update() throws JSONException {
		return null;
	}

	/**
	 * Holds the actor weakly, so pending messages are dropped once it is collected; tag 10 matches
	 * the one posted by onClose.
	 */
	public static class MyHandler extends Handler {
		private ActorBaseWordIdentify mActor = null;
		private WeakReference<ActorBaseWordIdentify> ref = null;

		public MyHandler(ActorBaseWordIdentify actor) {
			ref = new WeakReference<ActorBaseWordIdentify>(actor);
		}

		@Override
		public void handleMessage(Message msg) {
			if (ref.get() != null) {
				mActor = ref.get();
				switch (msg.what) {

				case 10:
					mActor.showDialog();
					break;

				case WordPlayer.FINISH_WORD:
					mActor.onFinishClick();
					break;
				case WordPlayer.PLAY_NEXT_WORD:
					mActor.playNextWordClick();
					break;

				case WordPlayer.PROGRESS_TIME:
					mActor.setProgressTime(msg.arg1);
					break;

				case WordPlayer.READY_NEXT_WORD:
					// CN2EN waits 1000 ms before the next word; every other mode waits
					// ENTER_NEXT_WORD_WAIT_TIME, 2000 ms.
					if (mActor.getIdentifyType() == WordIdentifyType.CN2EN) {
						sendEmptyMessageDelayed(WordPlayer.ENTER_NEXT_WORD, 1000);
					} else {
						sendEmptyMessageDelayed(WordPlayer.ENTER_NEXT_WORD,
								ENTER_NEXT_WORD_WAIT_TIME);
					}
					break;

				case WordPlayer.ENTER_NEXT_WORD:
					mActor.mPlayer.setPauseState(false);
					// Advances only when getIsPause reports false after the pause state has been
					// cleared.
					if (!mActor.mPlayer.getIsPause()) {
						mActor.playNextWordClick();
					}
					break;
				}
			}
		}
	}

	public void playSound(int playTime, int interval) {

		mPlayer.playSound(mCurrentWord, playTime, interval);
	}

	private static class OnPreDrawHandler extends Handler {
		private WeakReference<ActorBaseWordIdentify> actorRef;

		public OnPreDrawHandler(ActorBaseWordIdentify actor) {
			actorRef = new WeakReference<ActorBaseWordIdentify>(actor);
		}

		@Override
		public synchronized void handleMessage(Message msg) {
			ActorBaseWordIdentify actor = actorRef.get();

			if (actor != null) {
				// Loads the first word after layout. If there is none, sound stops and the
				// activity finishes; otherwise the countdown starts, and audio plays once in modes
				// that allow it.
				boolean hasNext = actor.IshasNext();
				if (hasNext) {
					actor.mPlayer.startProgressBar(actor.getAssist());
					if (actor.canPlayAudio()) {
						actor.playSound(1, 0);
					} else {
						actor.startNormalAnim();
					}
				} else {
					actor.mPlayer.stopSound();
					actor.getContext().finish();
				}
			}
		}
	}
}
