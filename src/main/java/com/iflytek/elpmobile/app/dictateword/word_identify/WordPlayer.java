/*
 * Plays a word's pronunciation and runs a timed progress bar for one word-identification screen.
 * playSound looks up the word's book and unit through Director, opens the packed audio file, and
 * starts a MutiTimeMediaPlayer on the mp3 slice, with this object as its status listener. The
 * OnPlay, OnStop and OnCompletion callbacks then switch the animation and the play button's
 * checked state. pause and resume act on the player and the progress handler together. Navigation
 * events go out as messages on the Handler from setView, so setView must run before any of the
 * message senders.
 */
package com.iflytek.elpmobile.app.dictateword.word_identify;

import android.content.Context;
import android.os.Handler;
import android.widget.ProgressBar;

import com.iflytek.elpmobile.app.common_ui.ImageButtonEx;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.UnitInfo;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;
import com.iflytek.elpmobile.utils.MutiTimeMediaPlayer;
import com.iflytek.elpmobile.utils.PackageUtils;

import java.io.FileDescriptor;
import java.lang.ref.WeakReference;

public class WordPlayer implements MutiTimeMediaPlayer.OnPlayerStatusListener {
	/*
	 * 背单词独特类
	 */ 
	
	public static final int FINISH_WORD = 1;
	public static final int PLAY_NEXT_WORD = 2;
	/**
	 * Sent by setProgressTime, with the time carried in arg1.
	 */
	public static final int PROGRESS_TIME = 3;
	public static final int READY_NEXT_WORD = 4;
	public static final int ENTER_NEXT_WORD = 5;
	
	/**
	 * Caller-owned flag, written by setPause and read by getIsPause; no playback method here reads
	 * it.
	 */
	private boolean mIsPausePlay = false;
	/**
	 * Written only through setPlayerStatus, which also mirrors it onto the play button.
	 */
	private boolean mIsPlayingMp3 = false; 
	private boolean mIsStop = false;
	/**
	 * Starts as true and is exposed only through its setter and getter.
	 */
	private boolean mPauseState = true;
	
	private Context mContext = null;
	private WordAnimation mAnimation = null;
	/**
	 * Reopened by every playSound call; each call overwrites the previous descriptor.
	 */
	private FileDescriptor mPackageFD = null;
	private MutiTimeMediaPlayer mPlayer = null;
	private ProgressBar mProgressBar = null;
	private ImageButtonEx mPlayStop_btn = null;
	private Handler mHandler = null;
	/**
	 * Created in the constructor and replaced by startProgressBar. stopProgress sets it to null,
	 * so pause, resume and completion skip it until the next startProgressBar.
	 */
	private WordIdentyProgressHandler mProgressHandler = null;
	/**
	 * Held weakly so this player does not keep the actor alive; once the actor is collected,
	 * clickErrorButton drops the click.
	 */
	private WeakReference<ActorBaseWordIdentify> mRef = null;
	
	/**
	 * One-shot flag: setSkipNext raises it, and the next OnCompletion sends READY_NEXT_WORD and
	 * clears it.
	 */
	private boolean mSkipNextWord = false;
	private WordIdentifyType mType= null;

	public WordPlayer(ActorBaseWordIdentify actor, Context context, WordAnimation ani) {
		mContext = context;
		mProgressHandler = new WordIdentyProgressHandler();
		mAnimation = ani;
		mRef = new WeakReference<ActorBaseWordIdentify> (actor);
	}
	
	public void setView(Handler handler, ImageButtonEx play_btn, ProgressBar bar, WordIdentifyType type) {
		mHandler = handler;
		mProgressBar = bar;
		mPlayStop_btn = play_btn;
		mType = type;
	}
	
	public WordIdentifyType getIdentifyType() {
		// The type is read from the animation, not from the mType stored by setView.
		return mAnimation.getIdentifyType();
	}
	
	public void setSkipNext() {
		mSkipNextWord = true;	
	}

	public boolean getIsPause() {
		return mIsPausePlay;
	}
	
    public void setPauseState(Boolean pause) {
				mPauseState = pause;
		}
    
    public boolean getPauseState(){
			return mPauseState;
		}

	/**
	 * 判断是否正在播放
	 * 
	 * @return
	 */
	public boolean IsPlaying() {
		return mIsPlayingMp3;
	}

	public void setStop(boolean mIsStop) {
		this.mIsStop= mIsStop;
	}
	
	public void startNormalAnim() {
		mAnimation.startNormalAnim();
	}
	
	public void clickErrorButton(int identifyId) {
		if (mRef.get() != null) {
			mRef.get().clickErrorButton(identifyId);
		}
	}
	
	/**
	 * 恢复播放
	 */
	public void resume() {
		// Resumes the player before the progress handler, the reverse of the order in pause.
		resumePlayer();
		resumeProgress();
	}
	
	/**
	 * 暂停播放
	 */
	public void pause() {
		pausePlayer();
		pauseProgress();	
	}
	
	private void resumePlayer(){
		if(mPlayer != null) {
			// Clears the pause flag first, then asks the player to restore its position.
			mPlayer.setPause(false);
			mPlayer.setRestore();
		} 
	}
	
	private void resumeProgress(){
		if(mProgressHandler != null) {
			mProgressHandler.setPause(false);
		}
	}
	
	public boolean getIsStop() {
		return mIsStop;
	}
	
	public synchronized void stopSound() {
		if (mPlayer != null) {
			mPlayer.stop();
		} 
		// Dropping the reference makes the next playSound build a fresh player; the button is then
		// unchecked.
		mPlayer = null;
		setPlayerStatus(false);	
	}

	/**
	 * 开始播放
	 */
	@Override
	public void OnPlay(int numberOfLoop) {
		setPlayerStatus(true);
		// For CN2EN the speaking animation is skipped, while the play button still shows playing.
		if (getIdentifyType() != WordIdentifyType.CN2EN) {
			mAnimation.startSayAnim();
		}		
	}
	
	public void stopPauseProgress(){
		// Pauses the bar before stopping the sound, so the bar is already frozen when OnStop
		// fires.
		pauseProgress();
		stopSound();
	} 
	
	/**
	 * 动画只会在发音时候执行
	 */
	@Override
	public void OnStop() {
		setPlayerStatus(false);
		mAnimation.startNormalAnim();
	}
	
	/**
	 * 完成时的动画执行
	 */
	@Override
	public void OnCompletion(int numberOfLoop) {
		OnStop();
		mAnimation.startNormalAnim();
		setPlayerStatus(false);
		// Only a completion reporting loop 1 tells the progress handler to wait for the bar and
		// play; other loop counts only reset the UI.
		if (numberOfLoop == 1 && mProgressHandler != null) {
			mProgressHandler.waitProcessBarAndPlay();
		} 
		if(mSkipNextWord) {
			readyNextWord();
			mSkipNextWord = false;
		}
	}
	
	private void  pausePlayer(){
		if(mPlayer != null) {
			mPlayer.setPause(true);
		}
	}

	
	private void setPlayerStatus(boolean isPlaying) {
		mIsPlayingMp3 = isPlaying;
		// The button is null until setView runs; the flag is still updated.
		if(mPlayStop_btn != null) { 
			mPlayStop_btn.setCheck(isPlaying);	
		} 
	}
	
	/**
	 * 播放mp3
	 */
	public synchronized void playSound(WordInfo vocabulary, int numberOfLoop,int interval) {
		// A null word returns without touching the current player, so any sound already playing
		// keeps playing.
		if (vocabulary == null) {
			return;
		}
		// The old player is stopped before the new one is built, so two sounds never overlap.
		if (mPlayer != null) {
			mPlayer.stop();
		}
		BookInfo book = Director.getInstance().getBook(vocabulary.getBookId());
		UnitInfo unit = Director.getInstance().getUnit(book, vocabulary.getUnitId());
		// The offset and size give the mp3's slice inside the package file opened on the next
		// line.
		PackageUtils.FilePosition mp3pos = Director.getInstance().getMp3Position(unit, vocabulary);
		mPackageFD = Director.getInstance().openPacket(unit, vocabulary);
		mPlayer = MutiTimeMediaPlayer.createPlayer(mContext, mPackageFD, mp3pos.getOffset(), mp3pos.getSize(), numberOfLoop,interval);
		// createPlayer can return null, in which case no listener is attached and nothing starts.
		if (mPlayer != null) {
			mPlayer.setOnPlayerStatusListener(this);
			mPlayer.start();
		}
		// The button shows playing at once, without waiting for OnPlay.
		setPlayerStatus(true);
	}

	/**
	 *  设置，是否暂停播放
	 */
	public void setPause(boolean flag) {
		mIsPausePlay = flag;
	}
	
	/**
	 * 停止进度条
	 */
	public void stopProgress() {
		if(mProgressHandler != null) {
			// The handler is stopped and then discarded; startProgressBar builds a new one.
			mProgressHandler.stopProgressBar();
			mProgressHandler = null;
		} 
	}
	
	/**
	 * 暂停进度条
	 */
	private void pauseProgress() {
		if(mProgressHandler != null) {
			// Sets the handler's pause flag before freezing the bar.
			mProgressHandler.setPause(true);
			mProgressHandler.pauseProgressBar();
		}
	}
	
	/**
	 * 开始进度条
	 */
	public void startProgressBar(WordIdentifyAssist assist) {
		// Tears down any running handler first, so only one handler drives the bar at a time.
		stopProgress();
		mProgressHandler = new WordIdentyProgressHandler();
		// Passes this player to the handler along with the bar and the assist object.
		mProgressHandler.setProgressBar(mProgressBar, this, assist);
		mProgressHandler.startProgressBar();
	}
	
	public void setProgressTime(int time) {
		// Carries the time in arg1 with arg2 set to 0; mHandler must already be set by setView.
		mHandler.sendMessage(mHandler.obtainMessage(PROGRESS_TIME, time, 0));
	}
	
	public void onFinishClick() {
		mHandler.sendEmptyMessage(FINISH_WORD);
	}
	
	public void playNextWordClick() {
		mHandler.sendEmptyMessage(PLAY_NEXT_WORD);
	}
	
	/**
	 * 发送准备下一单词的消息
	 */
	public void readyNextWord() {
		mHandler.sendEmptyMessage(READY_NEXT_WORD);
	}
}
