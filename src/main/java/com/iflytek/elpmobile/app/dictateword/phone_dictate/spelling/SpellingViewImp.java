/*
 * Runs a spoken-spelling input panel. Tapping begin plays a start tone. When the tone completes, a
 * message on the main-looper handler starts the spelling engine's evaluation against the expected
 * word mResult, recording into a per-user PCM cache file. The engine answers through the listener
 * callbacks (right, wrong, invalid, relearn, cancel, audio level, end of audio), which swap the
 * visible actors and button rows and save or clear the PCM cache. Switching the panel on through
 * onChanged may first download engine resources, and MyHandler loads the engine when that download
 * completes.
 */
package com.iflytek.elpmobile.app.dictateword.phone_dictate.spelling;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.iflytek.elpmobile.app.common_ui.ImageButtonEx;
import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.phone_dictate.actor.DictateAnimEnum;
import com.iflytek.elpmobile.app.dictateword.phone_dictate.actor.DictateLogicAction;
import com.iflytek.elpmobile.app.dictateword.phone_dictate.actor.IInputImp;
import com.iflytek.elpmobile.app.dictateword.phone_dictate.actor.InputImp;
import com.iflytek.elpmobile.engines.spell.model.EvalType;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.controllor.DownloadBiz;
import com.iflytek.elpmobile.logicmodule.dictate.controllor.DownloadBizInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.utils.Logging;
import com.iflytek.elpmobile.utils.MutiTimeMediaPlayer;

import java.lang.ref.WeakReference;

public class SpellingViewImp extends InputImp implements View.OnClickListener, SpellingEngine.ISpellingListen,
		MutiTimeMediaPlayer.OnPlayerStatusListener {
	
	/**
	 * Private message codes for MyHandler, handled in the same switch as the DownloadBizInfo
	 * download codes.
	 */
	private static final int MSG_NEXT_ID = 0;
	private static final int MSG_STOP_RECORDER = 1;
	private static final int MSG_START_EVAL = 2;
	
	/**
	 * Milliseconds a right answer stays on screen before the delayed MSG_NEXT_ID message advances
	 * to the next word.
	 */
	public static final int RIGHT_DELAY_TIME = 2000;
	
	public SpellingEngine mEngine = null;
	private MutiTimeMediaPlayer mPlayer;	
	private ActorSpellingBegin mSpellingBegin = null;
	private ActorSpellingSpeech mSpellingSpeech = null;
	private ActorSpellingResult mSpellingResult = null;
	private ActorSpellingProblem mProblemView = null;
	/**
	 * Last positive audio level seen while recording. If it is still 0 when speech ends, nothing
	 * was heard and the problem view is shown.
	 */
	private int mLevel = 0;
	/**
	 * Raw id of the tone being played, or 0 when none. onClick ignores every click while it is
	 * nonzero, and OnStop or OnCompletion resets it.
	 */
	private int mResId = 0 ;
	/**
	 * Word last reported right. clickNextBtn submits it as input only if it still equals mResult,
	 * and wrongSpeech resets it to "".
	 */
	private String mResultWord = "";
	
	/**
	 * Holds the panel through a weak reference, so a queued or delayed message does not keep it
	 * alive. Messages that arrive after it is collected are dropped.
	 */
	public static class MyHandler extends Handler{
		private WeakReference<SpellingViewImp> mSpellingViewImpRef = null;
		
		public MyHandler(Looper looper, SpellingViewImp spellingImp) {
			super(looper);
			 mSpellingViewImpRef = new WeakReference<SpellingViewImp>(spellingImp);
		}

		@Override
		public void handleMessage(Message msg) {
			SpellingViewImp spellingImp = mSpellingViewImpRef.get();
			if ( spellingImp != null ) {
				switch (msg.what) {
				case MSG_NEXT_ID:
					spellingImp.nextWord( msg.obj );
					break;
				case MSG_STOP_RECORDER:
					spellingImp.playMedia(R.raw.tone_stop);
					break;
				case MSG_START_EVAL:
					spellingImp.OnStartEval();
					break;
				// engine resource download: finished
				case DownloadBizInfo.DOWNLOAD_COMPLETE:
					// Same model files as onChanged uses when the resource is already present.
					spellingImp.mEngine.setModel(DownloadBiz.getAiETPath("aiet_model.jet"), DownloadBiz.getAiETPath("aiet_txtae.jet"));
					spellingImp.mEngine.loadEngine( SpellingEngine.SPELLING_AIET_ENGINE );
					spellingImp.enterSpelling();
					Toast.makeText( spellingImp.getContext() , "引擎下载完成", Toast.LENGTH_SHORT).show();
					break;
				// engine resource download: failed
				case DownloadBizInfo.DOWNLOAD_FAIL:
					spellingImp.setBtnDisabled();
					Toast.makeText( spellingImp.getContext() , "引擎下载失败", Toast.LENGTH_SHORT).show();
					break;
				// engine resource download: cancelled
				case DownloadBizInfo.DOWNLOAD_CANCEL:
					spellingImp.setBtnDisabled();
					Toast.makeText( spellingImp.getContext() , "引擎下载取消", Toast.LENGTH_SHORT).show();
					break;
				// engine resource download: declined by the user
				case DownloadBizInfo.DOWNLOAD_NO:
					spellingImp.setBtnDisabled();
					break;
				default:
					break;
				}
			}
		}
	}
	
	private MyHandler mHandler = null;
	private Handler mResultHandler = null;
	/**
	 * True from a right answer until its delayed MSG_NEXT_ID is handled. While set, it blocks
	 * begin and manual next.
	 */
	private boolean mWaitEnterNext = false;
	/**
	 * Last isOn passed to onChanged. OnStartEval evaluates only while it is true, and
	 * enterSpelling acts only while it is false.
	 */
	private boolean mIsChanged = false;
	/**
	 * Set when begin or respeech plays the start tone, cleared by speech end and cancel.
	 * OnCompletion starts evaluation, and onAudioLevel updates the meter, only while it is set.
	 */
	private boolean mUIStartEval = false;
	public ImageButtonEx mBeginBtn = null;
	public ImageButtonEx mNextBtn = null;
	
	/**
	 * The handler is bound to the main looper, so everything MyHandler runs happens on the main
	 * thread, whichever thread sends the message.
	 */
	public SpellingViewImp(BaseShell shell, Handler flowHandler, Handler resultHandler, int resid) {
		super(shell, flowHandler, resid);
		mHandler = new MyHandler( getContext().getMainLooper(), this);
		mResultHandler = resultHandler;
		mEngine = new SpellingEngine(shell);
		mEngine.setListen(this);
		
		mEngine.setPath( GlobalVariables.getELPTempPath() );
	}
	
	
	/**
	 * Called by the delayed MSG_NEXT_ID with the word that was right. It advances only if mResult
	 * still equals that word. For example, if "cat" was right but the expected word has since
	 * changed, the message only clears the wait flag.
	 */
	public void nextWord( Object obj ){
		mWaitEnterNext = false;
		if ( mResult.equals(obj) ) {
			clickNextBtn();
		}
	}
	
	/**
	 * Wires the five buttons to this listener, then starts in the prepare row with the begin actor
	 * shown.
	 */
	@Override
	public void onInit(Context context, ViewGroup container) {
		super.onInit(context, container);
		ImageButtonEx speech_btn = (ImageButtonEx) mChildView.findViewById(
				R.id.dictate_scence_input_box_speech_btn);
		ImageButtonEx respeech_btn = (ImageButtonEx) mChildView.findViewById(
				R.id.dictate_scence_input_box_respeech_btn);
		ImageButtonEx cancel_btn = (ImageButtonEx) mChildView.findViewById(
				R.id.dictate_scence_input_box_canel_btn);
		mBeginBtn = (ImageButtonEx) mChildView.findViewById(
				R.id.dictate_scence_input_box_begin_btn);
		mNextBtn = (ImageButtonEx) mChildView.findViewById(
				R.id.dictate_scence_input_box_next_btn);
		speech_btn.setOnClickListener(this);
		respeech_btn.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);
		mBeginBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		
		mClientViewGroup = (ViewGroup) mChildView
				.findViewById(R.id.inputmethod_spelling_view);
		
		hideAllActor();
		showPrepareSpeechBtn();
		showSpellingView();
	}
	
	@Override
	public void onClick( View v ) {
		// ignore clicks while a tone is playing or the engine resource is missing
		if ( mResId != 0 || mEngine.hasResource() != true )
			return;
		switch (v.getId()) {
		case R.id.dictate_scence_input_box_next_btn:
			clickNextBtn();
			break;
		case R.id.dictate_scence_input_box_begin_btn:
			clickBeginBtn();
			break;
		case R.id.dictate_scence_input_box_speech_btn:
			clickSpeechEndBtn();
			break;
		case R.id.dictate_scence_input_box_respeech_btn:
			clickReSpeechBtn();
			break;
		case R.id.dictate_scence_input_box_canel_btn:
			clickCancelBtn();
			break;
		}
	}

	/**
	 * Closing the panel behaves like cancel: it stops any evaluation and clears the PCM cache.
	 */
	@Override
	public void onClose() {
		clickCancelBtn();
	}

	@Override
	public void onRelease() {
		mEngine.terminateEval();
		mEngine.releaseEngine();
		Director.getInstance().getPcmFileCache().cleanPcmCache();
	}
	
	/**
	 * Used by the download fail, cancel and decline cases. onChanged enables both buttons again.
	 */
	public void setBtnDisabled(){
		mBeginBtn.setEnabled( false );
		mNextBtn.setEnabled( false );
	}
	
	private void showPrepareSpeechBtn() {
		View prepareView = mChildView.findViewById( R.id.dictate_scence_spelling_begin );
		View speechView = mChildView.findViewById( R.id.dictate_scence_spelling_speech );
		prepareView.setVisibility( View.VISIBLE );
		speechView.setVisibility( View.GONE );
	}

	private void showSpeechBtn() {
		View prepareView = mChildView.findViewById( R.id.dictate_scence_spelling_begin );
		View speechView = mChildView.findViewById( R.id.dictate_scence_spelling_speech );
		prepareView.setVisibility( View.GONE );
		speechView.setVisibility( View.VISIBLE );
		View speechVBtn = mChildView.findViewById(R.id.dictate_scence_input_box_speech_btn );
		View respeechVBtn = mChildView.findViewById(R.id.dictate_scence_input_box_respeech_btn );
		speechVBtn.setVisibility( View.VISIBLE );
		respeechVBtn.setVisibility( View.GONE );
	}

	private void showReSpeechBtn(){
		View prepareView = mChildView.findViewById( R.id.dictate_scence_spelling_begin );
		View speechView = mChildView.findViewById( R.id.dictate_scence_spelling_speech );
		prepareView.setVisibility( View.GONE );
		speechView.setVisibility( View.VISIBLE );
		View speechVBtn = mChildView.findViewById(R.id.dictate_scence_input_box_speech_btn );
		View respeechVBtn = mChildView.findViewById(R.id.dictate_scence_input_box_respeech_btn );
		respeechVBtn.setVisibility( View.VISIBLE );
		speechVBtn.setVisibility( View.GONE );
	}
	
	/**
	 * Returns to the prepare state and ends input. The input is the word only when it was spelt
	 * right: after a right "cat" it is "cat", and after a wrong answer mResultWord is "" so the
	 * input ends empty. Any running evaluation is terminated afterwards.
	 */
	private void clickNextBtn(){
		if ( mWaitEnterNext  != true){
			hideAllActor();
			showPrepareSpeechBtn();
			showSpellingView();
			clearInput();
			if ( mResult.equals(mResultWord) ) {
				appendInput(mResultWord);
			}
			endInput();
			mEngine.terminateEval();
		}
	}
	
	/**
	 * Does not record itself. It silences the flow, forbids flow sounds, drops stale start and
	 * stop messages and plays the start tone, and OnCompletion then queues MSG_START_EVAL.
	 */
	private void clickBeginBtn() {
		if ( mWaitEnterNext == true || mEngine.isStartEval() == true|| mEngine.hasResource() != true )
			return;
		mFlowHandler.sendEmptyMessage( DictateLogicAction.STOP_SOUND );
		mFlowHandler.removeMessages( DictateLogicAction.IS_CAN_PLAY_SOUND );
		mHandler.removeMessages( MSG_START_EVAL );
		mHandler.removeMessages( MSG_STOP_RECORDER );
		
		hideAllActor();
		showSpeechBtn();
		showSpeechView();
		
		// Tells the flow handler not to play sounds until onEndAudio or enterSpelling sends true
		// again.
		sendObtainMessage(mFlowHandler, DictateLogicAction.IS_CAN_PLAY_SOUND, false );
		mLevel  = 0;
		playMedia(R.raw.tone_start);
		mHandler.removeMessages( MSG_START_EVAL );
		mUIStartEval = true;
	}
	
	/**
	 * Synchronized on this, like clickCancelBtn and OnCompletion, so clearing the flag and the
	 * queued start cannot interleave with a tone completion. Otherwise it stops recording, and the
	 * engine reports the result through the listener methods.
	 */
	private void clickSpeechEndBtn() {
		synchronized (this) {
			mUIStartEval = false;
			mHandler.removeMessages( MSG_START_EVAL );
			
			// no audio level was reported, treat the recording as a problem
			if ( mLevel == 0 ){
				hideAllActor();
				showReSpeechBtn();
				showSpeechProblemView();
				if ( mEngine.isStartEval() )
					mEngine.terminateEval();
			}
			else{
				if ( mEngine.isStartEval() )
					mEngine.stopAudioRecord();
			}
		}
	}
	
	/**
	 * If an evaluation is running, the first tap only terminates it and returns. A later tap
	 * repeats the begin sequence without clickBeginBtn's wait and resource checks.
	 */
	private void clickReSpeechBtn() {
		if ( mEngine.isStartEval() ){
			mEngine.terminateEval();
			return;
		}
		mFlowHandler.sendEmptyMessage( DictateLogicAction.STOP_SOUND );
		mFlowHandler.removeMessages( DictateLogicAction.IS_CAN_PLAY_SOUND );
		sendObtainMessage(mFlowHandler, DictateLogicAction.IS_CAN_PLAY_SOUND, false );
		hideAllActor();
		showSpeechBtn();
		showSpeechView();
		mLevel  = 0;
		playMedia(R.raw.tone_start);
		mHandler.removeMessages( MSG_START_EVAL );
		mUIStartEval = true;
	}
	
	/**
	 * Resets the panel and discards the cached recording whether or not an evaluation was running.
	 */
	private void clickCancelBtn() {
		synchronized (this) {
			mUIStartEval = false;
			mHandler.removeMessages( MSG_START_EVAL );
			
			hideAllActor();
			showPrepareSpeechBtn();
			showSpellingView();
			
			if ( mEngine.isStartEval() ){
				mEngine.terminateEval();
			}
			Director.getInstance().getPcmFileCache().cleanPcmCache();
		}
	}
	
	private void hideAllActor() {
		if ( mSpellingBegin != null )
			mSpellingBegin.hideView();
		if ( mSpellingSpeech != null )
			mSpellingSpeech.hideView();
		if ( mSpellingResult != null )
			mSpellingResult.hideView();
		if ( mProblemView != null )
			mProblemView.hideView();
	}

	/**
	 * Actors are created lazily: show() on first use, showView() afterwards. showSpeechView,
	 * showSpeechProblemView and the result and problem views follow the same pattern.
	 */
	private void showSpellingView() {
		if ( mSpellingBegin != null ) {
			mSpellingBegin.showView();
		} else {
			mSpellingBegin = new ActorSpellingBegin(this);
			mSpellingBegin.show();
		}
	}

	private void showSpeechView() {
		if ( mSpellingSpeech != null ){	
			mSpellingSpeech.setProblem( false );
			mSpellingSpeech.showView();
		}
		else{
			mSpellingSpeech = new ActorSpellingSpeech( this );
			mSpellingSpeech.show();
			mSpellingSpeech.setProblem( false );
		}
	}

	private void showSpeechProblemView() {
		if ( mSpellingSpeech != null ){
			mSpellingSpeech.showView();
			mSpellingSpeech.setProblem( true );
		}
		else{
			mSpellingSpeech = new ActorSpellingSpeech( this );
			mSpellingSpeech.show();
			mSpellingSpeech.setProblem( true );
		}
	}

	private void showRightView() {
		if (mSpellingResult != null) {
			mSpellingResult.setResult(true);
			mSpellingResult.showView();
		} else {
			mSpellingResult = new ActorSpellingResult(this);
			mSpellingResult.show();
			mSpellingResult.setResult(true);
		}
		mResultHandler.sendEmptyMessage( DictateAnimEnum.RIGHT );
	}
	
	private void showWrongView() {
		if (mSpellingResult != null) {
			mSpellingResult.showView();
			mSpellingResult.setResult(false);
		} else {
			mSpellingResult = new ActorSpellingResult(this);
			mSpellingResult.show();
			mSpellingResult.setResult(false);
		}
		mResultHandler.sendEmptyMessage( DictateAnimEnum.ERROR );
	}
	
	private void showProblemView() {
		if (mProblemView != null) {
			mProblemView.showView();
		} else {
			mProblemView = new ActorSpellingProblem(this);
			mProblemView.show();
		}
	}
	
	/**
	 * Removes pending messages with the same what before sending, so only the newest value waits
	 * in the queue. For example, a queued false is replaced by a later true.
	 */
	private void sendObtainMessage( Handler handler, int what, Object obj ) {
		handler.removeMessages( what );
		Message msg = handler.obtainMessage( what, obj );
		handler.sendMessage( msg );
	}

	
	/*
	 * 设置录音引擎监听start
	 */
	@Override
	public void reLearnWord(String last) {
		// Engine asks for the word to be learnt again: back to the prepare row, with the problem
		// actor shown.
		hideAllActor();
		showPrepareSpeechBtn();
		showProblemView();
	}

	@Override
	public void invalidSpeech(String last) {
		// Keeps the recording row with respeech offered and discards the recorded audio.
		hideAllActor();
		showReSpeechBtn();
		showSpeechProblemView();
		Director.getInstance().getPcmFileCache().cleanPcmCache();
	}

	@Override
	public void rightSpeech( String last, String printRight ,String printResult ) {
		// Remembers the word, shows the right actor and result tone, and schedules MSG_NEXT_ID
		// carrying the word after RIGHT_DELAY_TIME. The recording is saved with score 100.
		mResultWord  = last;
		hideAllActor();
		showPrepareSpeechBtn();
		showRightView();
		playMedia(R.raw.tone_result);
		mSpellingResult.setText( printResult );
		Message msg = mHandler.obtainMessage(MSG_NEXT_ID, last);
		mHandler.sendMessageDelayed(msg, RIGHT_DELAY_TIME );
		mWaitEnterNext = true;
		
		Director.getInstance().getPcmFileCache().savePcmCache( 100 , printRight );
	}

	@Override
	public void wrongSpeech( String last, String printWrong , String printResult ) {
		// Clears mResultWord so a manual next submits no word.
		mResultWord = "";
		hideAllActor();
		showPrepareSpeechBtn();
		showWrongView();
		playMedia(R.raw.tone_error);
		mSpellingResult.setText( printResult );
		// The wrong-answer level is the percentage of the word's characters that were spelt right
		// (not shown as '_'), truncated. For example, "c_t" for "cat" gives 66.
		int level = printWrong.replace("_", "").length() * 100 / last.length();
		
		Director.getInstance().getPcmFileCache().savePcmCache( level , printWrong );
	}

	@Override
	public void cancelSpeech(String last) {
		hideAllActor();
		showPrepareSpeechBtn();
		showSpellingView();
	}
	
	@Override
	public void onAudioLevel(int level) {
		if ( mUIStartEval == true  ){
			if ( level > 0 )
				mLevel = level;
			mSpellingSpeech.setAudioLevel( level );
		}
	}
	/*
	 * 设置录音引擎监听end
	 */

	/*
	 * set my input
	 */
	@Override
	public void syncInput(IInputImp imp) {
		// Replaces this panel's input with the text of another input method.
		clearInput();
		appendInput(imp.getInput());
	}

	@Override
	public void onChanged(boolean isOn) {
		// The download reports its progress to mHandler, which handles it in its DownloadBizInfo
		// cases.
		DownloadBiz biz = new DownloadBiz(mHandler);
		mBeginBtn.setEnabled( true );
		mNextBtn.setEnabled( true );
		// If this call does not return true, the engine is loaded only by the DOWNLOAD_COMPLETE case
		// of MyHandler.
		if ( isOn == true && biz.downloadAiTEResource( getContext() ) ) {
			mEngine.setModel( DownloadBiz.getAiETPath("aiet_model.jet"), DownloadBiz.getAiETPath("aiet_txtae.jet"));
			mEngine.loadEngine( SpellingEngine.SPELLING_AIET_ENGINE );
			enterSpelling();
		}
		mIsChanged = isOn;
		super.onChanged(isOn);
	}
	
	/**
	 * Resets the panel to the prepare state and lets the flow play sounds again, but only while
	 * mIsChanged is false.
	 */
	private synchronized void enterSpelling(){
		if ( mIsChanged != true ) {
			clickCancelBtn();
			mFlowHandler.removeMessages( DictateLogicAction.IS_CAN_PLAY_SOUND );
			sendObtainMessage(mFlowHandler, DictateLogicAction.IS_CAN_PLAY_SOUND, true);
		}
	}
	
	
	/**
	 * Stops the previous player before replacing it. mResId is set after start, so clicks are
	 * ignored until OnStop or OnCompletion clears it.
	 */
	public void playMedia( int resid ){
		if ( mPlayer != null ){
			mPlayer.stop();
		}
		mPlayer = MutiTimeMediaPlayer.createPlayer( getContext(),  resid , 1 , 0);
		mPlayer.setOnPlayerStatusListener(this);
		mPlayer.start();
		mResId = resid;
	}

	@Override
	public void OnPlay(int position) {
		
	}


	@Override
	public void OnStop() {
		mResId = 0;
	}


	@Override
	public void OnCompletion(int position) {
		synchronized (this) {
			// start evaluating once the start tone has finished
			if ( mUIStartEval && mResId == R.raw.tone_start ){
				mHandler.sendEmptyMessage( MSG_START_EVAL );
			}
		}
		mResId = 0;
	}

	/**
	 * Runs on the main thread from MSG_START_EVAL. It resets the level, records into the per-user
	 * cache file for the expected word, and logs the word with the file name after the last '/'.
	 * For example, "/a/b/x.pcm" logs as "x.pcm".
	 */
	public synchronized void OnStartEval(){
		if ( mIsChanged == true ){
			mLevel = 0;
			String path = Director.getInstance().getPcmFileCache().getPcmFile( GlobalVariables.getUserName() , mResult );
			mEngine.setPcmPath( path );
			mEngine.startEval( EvalType.Spelling_Word , mResult );
			Logging.writeLog( String.format("%s,%s", mResult , path.substring( path.lastIndexOf("/")+1 ) ));
		}
	}

	@Override
	public void onEndAudio() {
		mHandler.sendEmptyMessage( MSG_STOP_RECORDER );
		sendObtainMessage(mFlowHandler, DictateLogicAction.IS_CAN_PLAY_SOUND, true);
	}
	
	@Override
	public void setEndOfFlow(boolean isEnd) {
		ImageButtonEx nextBtn = (ImageButtonEx) mChildView
				.findViewById(R.id.dictate_scence_input_box_next_btn);
		nextBtn.setText(isEnd ? R.string.complete : R.string.text_next);
	}


	@Override
	public void soundComplete() {
		if ( GlobalVariables.getAutoRecordType() ){
			clickBeginBtn();
		}
	}

}
