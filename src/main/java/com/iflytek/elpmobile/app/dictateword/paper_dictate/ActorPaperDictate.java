/*
 * Drives the paper dictation screen. It loads the word pack from the launching intent into a
 * PaperDictateFlow, shows each word's position and translation, and plays the word's mp3 through
 * MutiTimeMediaPlayer. A one-shot pre-draw listener posts to OnPreDrawHandler, which shows the
 * first word. Later words come from the next button, and in auto mode OnCompletion hands control
 * to ProgressHandler.waitProcessBarAndPlay. Player callbacks swap the blink and talk frame
 * animations and keep mIsPlaying and the play button in step. Finishing stores the flow in
 * Director and opens ShellCheckAnswer, and eye-protection messages pause or resume both the player
 * and the progress bar.
 */
package com.iflytek.elpmobile.app.dictateword.paper_dictate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.app.common_ui.ImageButtonEx;
import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.unit_word.ShellCheckAnswer;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.ui.anim.FrameAnimation;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.UnitInfo;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.flow.PaperDictateFlow;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordLearnPack;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.utils.MutiTimeMediaPlayer;
import com.iflytek.elpmobile.utils.PackageUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;

/**
 * 听写界面的View类
 * 主要完成对按键等控件的显示，各个控件对象数据更新等
 */
public class ActorPaperDictate extends BaseActor implements MutiTimeMediaPlayer.OnPlayerStatusListener
{
	private OnPreDrawHandler mPreDrawHandler;
    private ImageButtonEx mPlayAndPauseBtn = null;		// 播放按钮
    private TextView mCurrentWordCountText = null;			// 当前单词数
    private ImageView mXbImg = null;						// 播放小人
    private ProgressBar mProgressBar = null;				// 自动听写时候的进度条
	private TextView mCurrentWordTranslateText = null;	// 当前单词的翻译
    private ImageView mShowProgressBarImg = null;			// 需要显示进度条的开关
    private ImageButtonEx mPlayNextBtn = null;				// 下一个单词的按钮
	private RelativeLayout mTransparentBg = null;			// 显示透明单词背景层
	
    /**
     * This is the 1-based position of the shown word: 0 before the first word, and equal to the
     * flow's word count on the last word.
     */
    private int mCurrentWordCount	= 0;					// 当前显示的单词的个数
    private PaperDictateFlow mFlow	= null;    					// 听写流程
    private boolean mIsPlaying		= false;				// 当前播放器播放状态
    private boolean mIsAutoPlay		= false;					// 是否为自动播放
    private WordInfo mCurrentWord	= null;            			// 当前的单词
    private int mViewType			= 0;              			// 当前听写页面的显示类型
    
    /**
     * Return code of nextWord when the flow has no more words. It is also the what of the
     * first-word message, which the handler does not read.
     */
    private final int mNoNextWord	= 1;
    private MutiTimeMediaPlayer mPlayer	= null;
    private ProgressHandler mProgressHandler = null;
    private PaperPicPopupWindow mPopWindow = null;
    private FrameAnimation mNomalFrame = null;
    private FrameAnimation mSayFrame = null; 
    /**
     * 构造函数
     * 
     * @param scene
     * 			
     */
    protected ActorPaperDictate(BaseScene scene)
    {
    	super(scene);
    	// Two animations share the mascot image: the blink animation is shown while idle and the
    	// talk animation while a word plays, both sized 200 by 320.
    	mNomalFrame = new FrameAnimation(this.getContext());
    	mSayFrame = new FrameAnimation(this.getContext());
    	mNomalFrame.readFrameFile("blink/anim.txt");
       	mSayFrame.readFrameFile("talk/anim.txt");
       	mNomalFrame.setSize(200, 320);
    	mSayFrame.setSize(200, 320);
    }


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.paper_dictate_back_btn:
			goBackClick();
			break;
		case R.id.paper_dictate_set_btn:
			showPaperPopupWindow();
			break;
		case R.id.paper_dictate_play_pause_btn:
			playAndPauseMp3Click();
			break;
		case R.id.paper_dicatte_auto_manual_btn:
			matchAutoAndManualClick();
			break;
		case R.id.paper_dictate_next_btn:
			playNextWordClick();
			break;
		default:
			break;
		}
	}
       

    private void showPaperPopupWindow(){
    	// Toggles the settings popup, showing it if hidden and dismissing it otherwise.
    	if(!mPopWindow.isShowing()){
    		mPopWindow.showPopWindow();
    	}
    	else if(mPopWindow != null){
    		mPopWindow.dismiss();
    	}
    }
    /**
     * 设置下个按钮的文字
     * 
     * @param text
     * 			将要设置的文本
     */
    public void setPlayNextBtnText(String text)
    {
    	if (mPlayNextBtn != null)
    	{
    		mPlayNextBtn.setText(text);
    	}
    }

    /**
     * 获取当前单词的个数
     *  
     * @return 当前单词的个数
     */
    public int getCurrentWordCount()
    {
    	return mCurrentWordCount;
    }

    /**
     * 获取听写流程
     * 
     * @return 听写流程
     */
    public PaperDictateFlow getFlow()
    { 
   	 return mFlow;
    } 

    /**
     * 点击返回按钮
     */
    private void goBackClick()
    {
        showExitAlertDialog();
    } 
    
    /**
     * 退出上一级页面
     */
    private void showPreView()
    {
    	Intent intent = this.getContext().getIntent();	
   	 	// Returns result code 200 with the launching intent to the caller before the screen
   	 	// finishes.
   	 	this.getScene().getShell().setResult(200, intent);
   	 	
   	 	AppModule.instace().broadcast(getContext(), ConstDef.REQUEST_PAPER_DICTATE, null);
   	 	
   	 	this.getContext().finish();
    }

   /**
    * 点击完成听写
    */
   public void finishDictateClick()
   {   
   	   choiceDictateResult();
   }

    /**
     * 播放暂停按钮点击
     */
    private void playAndPauseMp3Click()
    {
		if (mIsPlaying)
    	{
			stopSound();
    	}
    	else
    	{
			// A manual play repeats the word once with no interval, not the configured read times.
			playSound(1, 0);
    	}
    }   

    /**
     * 播放下一个单词按钮点击
     */
    private void playNextWordClick()
    {
    	// The next button doubles as the finish button; it is recognised by its label matching the
    	// complete text.
    	if (mPlayNextBtn.getText().equals(GlobalVariables.getCompleteText()))
    	{
   		 	stopSound();
    		choiceDictateResult();
    	}
    	else
    	{
     		nextWord();
    		if (mIsAutoPlay)
	    	{
	    		// The old handler is replaced before restarting, so the bar runs from the start
	    		// for the new word.
	    		stopProgress();
	    		mProgressHandler.startProgressBar();
	    	}
    		// Relabels the button on the last word; for example, with 10 words, reaching the tenth
    		// sets the count to 10 and the label becomes the complete text.
    		if (mCurrentWordCount == mFlow.getWordCount())
	    	{
    			mPlayNextBtn.setText(GlobalVariables.getCompleteText());
	    	}
    		playSound(GlobalVariables.getReadTimes(), GlobalVariables.getPlayMp3Interval());
    	}
    }
    
    /**
     * 自动/手动切换按钮点击事件
     */
    private void matchAutoAndManualClick()
    {  
    	if (mIsAutoPlay)
    	{
    		mIsAutoPlay = false;
    		mShowProgressBarImg.setBackgroundResource(R.drawable.switch_close);
    		mTransparentBg.setBackgroundResource(0);
    		// The stopped handler is swapped for a fresh one bound to the same bar, so a later
    		// start begins cleanly.
    		mProgressHandler.stopProgressBar();
    		mProgressHandler = new ProgressHandler();
    		mProgressHandler.setProgressBar(mProgressBar, this);
    	}
    	else
    	{ 
    		mIsAutoPlay = true;
    		mShowProgressBarImg.setBackgroundResource(R.drawable.switch_open);
    		mTransparentBg.setBackgroundResource(R.drawable.paper_bar_boxbg_green);
    		// Auto play resumes only while the count is within the total; otherwise the screen
    		// goes straight to results.
    		if (mCurrentWordCount <= mFlow.getWordCount())
    		{
    			mProgressHandler.startProgressBar();
				playSound(GlobalVariables.getReadTimes(),GlobalVariables.getPlayMp3Interval());
    		}
    		else
    		{
    			stopSound();
       		 	choiceDictateResult();
    		}
    	}
    }
    
    /**
     * 停止进度条
     */
	public void stopProgress()
	{
		// A stopped ProgressHandler is discarded rather than reused; the fresh one is bound to the
		// same bar and this actor.
		mProgressHandler.stopProgressBar();
		mProgressHandler = new ProgressHandler();
		mProgressHandler.setProgressBar(mProgressBar, this);
	}

	/**
	 * 当音频流开始播放的时候触发			
	 */
	@Override
	public void OnPlay(int currentTime)
	{  
		setPlayerStatus(true);
		mNomalFrame.stopAnimation();
		mSayFrame.setAnimation(mXbImg);
		mSayFrame.startAnimation(false);
	}

	/**
	 * 当音频流停止时触发
	 */
	@Override
	public void OnStop()
	{
		setPlayerStatus(false);
		mSayFrame.stopAnimation();
		mNomalFrame.setAnimation(mXbImg);
		mNomalFrame.startAnimation(false);
	}

	/**
	 * 当音频流播放完毕的时候触发，表明任务结束
	 */
	@Override
	public void OnCompletion(int currentTime)
	{  
		this.OnStop();
 		// Auto mode hands over only after the last repeat, when currentTime is at least the
 		// configured read times; earlier completions just restore the idle animation.
 		if (mIsAutoPlay && (currentTime >= GlobalVariables.getReadTimes()))
		{ 
 			mProgressHandler.waitProcessBarAndPlay();
		}
	}
	
	/**
	 * 更新听写界面状态
	 * 
	 * @return null
	 */
	@Override
	public IActorResult update() throws JSONException {
		return null;
	}

	/**
	 * 停止播放当前单词
	 */
	public synchronized void stopSound()
	{
		if(mPlayer != null)
		{
			mPlayer.stop();
		}
		// Clearing the reference makes pausePlayer and resumePlayer do nothing until the next
		// playSound.
		mPlayer  = null;
		setPlayerStatus(false);
	}
	
	/**
	 * 播放当前单词的mp3
	 */
	public synchronized void playSound(int playTime, int interval)
	{
		// Any running player is stopped first, so only one word plays at a time.
		if(mPlayer != null)
		{
			mPlayer.stop();
		}
		Director director =Director.getInstance();
		// This needs mCurrentWord to be set, so nextWord must have supplied a word before any
		// play.
		WordInfo wordInfo = mCurrentWord;
		BookInfo book = director.getBook(wordInfo.getBookId());
		UnitInfo unitInfo = director.getUnit(book, wordInfo.getUnitId());
		PackageUtils.FilePosition wordPosition = Director.getInstance().getMp3Position(unitInfo,wordInfo);
		// When no mp3 position is found, nothing plays and the status is left unchanged.
		if (wordPosition != null)
		{
			mPlayer = MutiTimeMediaPlayer.createPlayer(getContext(),Director.getInstance().openPacket(unitInfo, wordInfo), wordPosition.getOffset(), wordPosition.getSize(), playTime, interval);
			if(mPlayer != null) 
			{
				mPlayer.setOnPlayerStatusListener(this);
				mPlayer.start();
			}
			// The status is set to playing whenever a position was found, whether or not a player
			// was created.
			setPlayerStatus(true);
		}
	}
         
    /**
     * 下一个单词
     * 
     * @return 0，成功显示下一个单词；1，没有下一个单词；2，单词所在的书不存在
     * 
     * 单词存在，更新当前单词个数和布局中的单词翻译
     * 
     */
    public int nextWord()
    {	   
    	// Stays 2 when the word's book is missing or does not exist;
    	// DICTATE_BOOK_IS_NULL is broadcast in both cases.
    	int result = 2;
    	mCurrentWord = mFlow.nextWord();
    	if (mCurrentWord == null)
    	{
    		// 1 means the flow is exhausted; the count and text views are left as they were.
    		result = mNoNextWord;
    	}
    	else 
    	{
   		 	BookInfo book = Director.getInstance().getBook(mCurrentWord.getBookId());
   		 	
   		 	if(book == null)
   		 	{
   		 		AppModule.instace().broadcast(getContext(), ConstDef.DICTATE_BOOK_IS_NULL, null);
   		 	}
   		 	else if(!Director.getInstance().isExitBook(book))
   		 	{
   		 		AppModule.instace().broadcast(getContext(), ConstDef.DICTATE_BOOK_IS_NULL, null);
   		 	}
   		 	else
   		 	{
   		 		// The flow index is 0-based; index 0 displays as word 1.
   		 		mCurrentWordCount = mFlow.getWordIndex() + 1;
        	 	mCurrentWordCountText.setText(String.valueOf(mCurrentWordCount));
        	 	mCurrentWordTranslateText.setText(mCurrentWord.getTranslate());
        	 	result = 0;
   		 	} 	
    	}
    	return result;
    }
      
    /**
     * 是否为自动播放
     * 
     * @return 是否为自动播放
     */
    public boolean getIsAutoPlay()
    {
    	return mIsAutoPlay;
    }
    
    /**
     * Keeps the playing flag and the play button's checked state in step; mPlayAndPauseBtn must
     * already be bound.
     */
    private void setPlayerStatus(boolean isPlay) {

    	mIsPlaying = isPlay;
    	mPlayAndPauseBtn.setCheck(isPlay);
    }


	@Override
	public void onLoadView()
	{ 

		Button setBtn= (Button) findViewById(R.id.paper_dictate_set_btn);
    	ImageButton goBackBtn = (ImageButton) findViewById(R.id.paper_dictate_back_btn);
    	
    	mPlayAndPauseBtn = (ImageButtonEx) findViewById(R.id.paper_dictate_play_pause_btn);
    	mPlayNextBtn = (ImageButtonEx) findViewById(R.id.paper_dictate_next_btn);
    	ImageButtonEx autoAndManualBtn = (ImageButtonEx) findViewById(R.id.paper_dicatte_auto_manual_btn);
    	mCurrentWordCountText = (TextView) findViewById(R.id.paper_dictate_current_count);
    	mXbImg  = (ImageView)findViewById(R.id.paper_dictate_Xb_img);
    	mProgressBar  = (ProgressBar)findViewById(R.id.paper_dictate_mp3_progress);
    	
		mCurrentWordTranslateText = (TextView)findViewById(R.id.paper_dictate_word_translate);
		mTransparentBg = (RelativeLayout)findViewById(R.id.paper_dictate_bottom_content);
		mShowProgressBarImg = (ImageView)findViewById(R.id.paper_dictate_show_progressbar_img);
    	
    	setBtn.setOnClickListener(this);
    	goBackBtn.setOnClickListener(this);
    	mPlayAndPauseBtn.setOnClickListener(this);
    	mPlayNextBtn.setOnClickListener(this);
    	autoAndManualBtn.setOnClickListener(this);
    	
    	// Initialize reads mPlayNextBtn, mProgressBar and mShowProgressBarImg, so it must follow
    	// the view lookups above.
    	Initialize();	     	
        super.onLoadView();
        // The popup is created only after the view has loaded; showPaperPopupWindow relies on it
        // existing.
        mPopWindow = new PaperPicPopupWindow(getContext(),this);
        mPopWindow.onCreate();
        
   	 	mNomalFrame.setAnimation(mXbImg);
   	 	mNomalFrame.startAnimation(false);
	}
	
	/**
     * 初始化听写界面
     */
    private void Initialize(){
    	
    	WordLearnPack pack = WordLearnPack.getWords(getContext().getIntent());
    	mIsAutoPlay = GlobalVariables.isAutoPlayMp3();
    	
    	mProgressHandler = new ProgressHandler();
    	mProgressHandler.setProgressBar(mProgressBar, this);
    	
    	//记录一些初始数据
    	mFlow = new PaperDictateFlow();
    	mFlow.addWordsPack(pack);
    	
    	TextView totalCountText = (TextView) findViewById(R.id.paper_dictate_total_count);
		totalCountText.setText(String.valueOf(mFlow.getWordCount()));
        
        // With a single word, the button starts out as the finish button.
        if (mFlow.getWordCount() == 1)
        {
        	mPlayNextBtn.setText(GlobalVariables.getCompleteText());
        }
    
        mShowProgressBarImg.setBackgroundResource(R.drawable.switch_open);
        mPreDrawHandler = new OnPreDrawHandler(this);
        ViewTreeObserver vto = getView().getViewTreeObserver();  
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
        	    
  	      @Override  
  	      public boolean onPreDraw()   
  	      { 
  	    	// The listener removes itself, so the first word is shown only once, on the first draw
  	    	// pass.
  	    	getView().getViewTreeObserver().removeOnPreDrawListener(this);   
  	      	 //进行Handle发送延时处理，完成第一个单词的显示
  	      	mPreDrawHandler.sendEmptyMessage(mNoNextWord); 
  	    	return true;   
  	      } 
  	    });  
    }
    
	@Override
	public void onClose()
	{
		stopSound();
		// Auto mode is switched off and its bar stopped so nothing keeps running after the screen
		// closes.
		if (mIsAutoPlay)
		{
			mIsAutoPlay = false;
			mShowProgressBarImg.setBackgroundResource(R.drawable.switch_close);
			stopProgress();
			mTransparentBg.setBackgroundResource(0);
		}
		super.onClose();
	}

	@Override
	public void onRelease()
	{
		this.stopSound();
		if (mIsAutoPlay)
		{
			this.stopProgress();
		}
    	// Both animations are released here, so they cannot be restarted after release.
    	mSayFrame.release();
    	mNomalFrame.release();
	}

	@Override
	public BaseActor getPrevActor()
	{
		return null;
	}

	@Override
	public BaseActor getNextActor()
	{
		return null;
	}
	
	/**
	 * 选择听写结果
	 */
    public void choiceDictateResult()
    {
		// Every word up to the current count is marked false before the flow is finished.
		for(int i = 0; i < mCurrentWordCount; i++)
		{
			mFlow.setWordResult(i, false);
		}
    	mFlow.finish();
    	Intent oldIntent = getContext().getIntent();
    	String unitId = oldIntent.getStringExtra("unit_id");		
		String bookId = oldIntent.getStringExtra("book_id");

		// The finished flow is passed to the next screen through the Director singleton, not
		// through the intent.
		Director.getInstance().setDictateFlow(mFlow);

		Intent intent = new Intent();
		Bundle extras = new Bundle();	
		extras.putString("book_id", bookId);
		extras.putString("unit_id", unitId);
		// The high byte marks this mode and the low byte carries the view type; with mViewType 0
		// the value is 0x100, that is 256.
		extras.putInt("type_id", 0x100 | (mViewType & 0xff));	
		extras.putInt("dictate_id", 0);	
		intent.setClass(this.getContext(), ShellCheckAnswer.class);
		intent.putExtras(extras);
		startActivity(intent);
		// The dictation screen finishes after launching the check screen, so back does not return
		// to it.
		getContext().finish();
    }
    
	@Override
	public String getActorName() {
		return "PaperDictate";
	}


	public void showExitAlertDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(R.string.dictate_back_Confirm_msg);
		builder.setPositiveButton(R.string.dictate_back_Confirm_ok,new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{	
				// 对话框关闭之后，退出到上一级页面
				dialog.dismiss();
				// Only the confirm button leaves the page; cancel just closes the dialog.
				showPreView();
			}
		}); 			
		builder.setNegativeButton(R.string.dictate_back_Confirm_cancel,new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{ 
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * 暂停滚动条
	 */
	public void pauseProgress()
	{
		mProgressHandler.setPause(true);
		mProgressHandler.pauseProgressBar();
	}
	
	/**
	 * 恢复滚动条
	 */
	public void resumeProgress()
	{
		// This only clears the pause flag; unlike pauseProgress it makes no further call on the
		// handler.
		mProgressHandler.setPause(false);
	}
	
	/**
	 * 暂停播放器
	 */
	public void pausePlayer()
	{
		if(mPlayer != null)
		{
			mPlayer.setPause(true);
		}
	}
	
	/**
	 * 恢复播放器
	 */
	public void resumePlayer()
	{
		if(mPlayer != null)
		{
			mPlayer.setPause(false);
			// After unpausing, setRestore is called on the player.
			mPlayer.setRestore();
		}
	}
	
	public boolean handleMessage(Context context, int what, Object obj)
	{
		// An eye-protection time end pauses both player and bar, and a cancel resumes both.
		switch(what)
		{
		case ConstDef.EYE_PROTECT_TIMEEND:
		{
			this.pausePlayer();
			this.pauseProgress();
		}
			break;
			
		case ConstDef.EYE_PROTECT_TIMECANCEL:
		{
			this.resumePlayer();
			this.resumeProgress();
		}
			break;
		default:
			break;
		}
		// Returns false for every message, including those it handled.
		return false;
	}

	/**
	 * 延时处理事件Handler
	 * 
	 */
	private static class OnPreDrawHandler extends Handler
	{
		/** 弱引用对象 **/
		private WeakReference<ActorPaperDictate> actorRef;   

		/**
		 * 构造函数
		 * 
		 * @param actor 听写界面view
		 */
		public OnPreDrawHandler(ActorPaperDictate actor) 
		{
			// The weak reference keeps a pending message from holding the actor; if the actor is
			// collected, the message does nothing.
			actorRef = new WeakReference<ActorPaperDictate>(actor);   
		}

		@Override
		public synchronized void  handleMessage(Message msg)
		{
			ActorPaperDictate actor = actorRef.get();

			if (actor != null)
			{
				// 显示第一个单词
				int result = actor.nextWord();

				// 成功显示单词，开始进度条并播放
				if (result == 0)    
				{				
					// The bar is started here even when auto play is off.
					actor.mProgressHandler.startProgressBar();
					actor.playSound(GlobalVariables.getReadTimes(), GlobalVariables.getPlayMp3Interval());		 
				}
				// 没有下一个单词，自动弹出结果选择
				else if(result == actor.mNoNextWord)
				{
					actor.stopSound();
					actor.choiceDictateResult();
				}		
				else 
				{
					// Any other result means the word's book is missing; the book-missing
					// broadcast has already gone out, and the screen closes.
					actor.getContext().finish();
				}
			}
		}
	}
}
