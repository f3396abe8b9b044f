/*
 * Runs a spelling evaluation through a speech engine and delivers the verdict to UI code on the
 * main thread. Engine callbacks (onBoundInfo, onEvent, evalOK, evalCancel, evalClose, onRecResult)
 * fill per-character result codes in mEvalResult and mBounds. checkErrors then judges the answer
 * right or wrong, builds a plain and an HTML rendering, and posts a message to SpellHandler.
 * SpellHandler forwards messages to the ISpellingListen listener, or calls back into stopEval,
 * stopAudioRecord and terminateEval. Resources (setModel or setDataSourceFD, plus setPath) must be
 * set before loadEngine, and startEval only works after it.
 */
package com.iflytek.elpmobile.app.dictateword.phone_dictate.spelling;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.elpmobile.engines.spell.impl.AiET;
import com.iflytek.elpmobile.engines.spell.impl.AiETInputImpl;
import com.iflytek.elpmobile.engines.spell.interfaces.ISpellCallback;
import com.iflytek.elpmobile.engines.spell.interfaces.ISpellInput;
import com.iflytek.elpmobile.engines.spell.model.ErrorInfo;
import com.iflytek.elpmobile.engines.spell.model.EvalType;
import com.iflytek.elpmobile.utils.Logging;
import com.iflytek.elpmobile.utils.StringUtils;

import java.lang.ref.WeakReference;

public class SpellingEngine implements ISpellCallback
{	
	/**
	 * Passed as both the second and the third argument of createAiET in loadResource.
	 */
	private final int RESPONSE_TIME = 15; 	//设置响应时间，单位为秒
	/**
	 * Used twice: as the value of setParam parameter 12, and as the first argument of createAiET.
	 */
	private final int VAD_TIME = 3000;		//vad后点的时间，单位为毫秒
	/**
	 * Longest time stopEval blocks inside mSpellInput.stopEval.
	 */
	private final int EVAL_WAIT_TIME = 4000;	//评测时等待结果时间，单位为毫秒
	
	/**
	 * Runs on the looper given at construction. It holds the listener and the engine weakly, so a
	 * queued message does not keep either alive.
	 */
	public static class SpellHandler extends Handler
	{
		/**
		 * Codes 100 to 105 go to the listener; 106 to 108 call back into the engine. RIGHT_MSG and
		 * WRONG_MSG carry an Object[3]; RELEARN, INVALID and CANCEL carry the text in obj;
		 * AUDIOLEVEL carries the level in arg1.
		 */
		public static final int RELEARN_MSG 	= 100; 	//需要重新学习
		public static final int RIGHT_MSG 		= 101; 	//发音正确
		public static final int WRONG_MSG 		= 102;	//发音不正确
		public static final int INVALID_MSG 	= 103;	//无效声音
		public static final int CANCEL_MSG 		= 104;	//取消
		public static final int AUDIOLEVEL_MSG	= 105;	//音量
		public static final int STOPEVAL_MSG	= 106;	//停止评测
		public static final int STOPRECORD_MSG	= 107;	//停止录音
		public static final int ENDEVAL_MSG		= 108;	//结束评测
		
		private WeakReference<ISpellingListen> mSpellingListen = null;
		private WeakReference<SpellingEngine> mSpellingEngine = null;
		
		public SpellHandler(Looper looper, SpellingEngine se) 
		{
			super(looper);
			mSpellingEngine = new WeakReference<SpellingEngine>(se);
		}
		
		public void setSpellingListener(ISpellingListen listener)
		{
			mSpellingListen = new WeakReference<ISpellingListen>(listener);
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			//未设置回调接口时不处理消息
			if( mSpellingListen == null )
			{
				return;
			}
			// Either object may have been collected since the message was posted; the message is
			// then dropped without notice.
			ISpellingListen spellingListener = mSpellingListen.get();
			SpellingEngine engine = mSpellingEngine.get();
			if( spellingListener == null || engine == null )
			{
				return;
			}
			
			switch (msg.what)
			{
				case RELEARN_MSG:
					spellingListener.reLearnWord(msg.obj.toString());
					break;
				case RIGHT_MSG:
				{
					// Array built in checkErrors: [0] is the evaluated text, [1] the plain result
					// and [2] the HTML. getHtmlResult always sets [1] and [2], at least to empty
					// strings.
					Object[] objs = (Object[])msg.obj;
					spellingListener.rightSpeech(objs[0].toString(), objs[1].toString(), objs[2].toString());
				}
					break;
				case WRONG_MSG:
				{
					Object[] objs = (Object[])msg.obj;
					spellingListener.wrongSpeech(objs[0].toString(), objs[1].toString(), objs[2].toString());
				}
					break;
				case INVALID_MSG:
					spellingListener.invalidSpeech(msg.obj.toString());
					break;
				case CANCEL_MSG:
					spellingListener.cancelSpeech(msg.obj.toString());
					break;
				case AUDIOLEVEL_MSG:
					spellingListener.onAudioLevel(msg.arg1);
					break;
				// Control messages run the stop methods on the handler's looper, not on the engine
				// thread that posted them.
				case STOPEVAL_MSG:
					engine.stopEval();
					break;
				case STOPRECORD_MSG:
					engine.stopAudioRecord();
					break;
				case ENDEVAL_MSG:
					engine.terminateEval();
					break;
			}
		}
	}

	//语音回调接口
	public interface ISpellingListen
	{
		//录音音量回调
		public void onAudioLevel(int volume);
		//录音结束回调
		public void onEndAudio();
		
		//需要重新学习回调
		public void reLearnWord(String editText);
		//发音正确回调
		public void rightSpeech(String editText, String result, String html);
		//发音不准回调
		public void wrongSpeech(String editText,  String result, String html);
		//无效语音回调
		public void invalidSpeech(String editText);
		//取消评测回调
		public void cancelSpeech(String editText);
	}
	
	/**
	 * Non-static inner class: it reads and writes the enclosing engine's resource fields and
	 * mSpellInput, so a new instance per call keeps no state of its own.
	 */
	public class EngineFactory
	{
		/**
		 * 创建引擎
		 * @param i_engineType 引擎类型
		 * @return 创建后的引擎
		 */
		public ISpellInput createEngine(int i_engineType)
		{
			// Any type other than SPELLING_AIET_ENGINE leaves this null, and loadEngine then
			// reports failure.
			ISpellInput engine = null;
			switch(i_engineType)
			{
				case SPELLING_AIET_ENGINE:
				{
					AiETInputImpl etImpl = new AiETInputImpl();
					// Registers the enclosing SpellingEngine as the callback, so engine events
					// reach onEvent, onBoundInfo, evalOK and the other overrides.
					etImpl.setListener(SpellingEngine.this);
					engine = etImpl;
				}
				break;
				default:
					break;
			}
			return engine;
		}
		
		/**
		 * 引擎资源加载
		 */
		public void loadResource()
		{
			// Works on mSpellInput, so createEngine's result must already be stored there, as
			// loadEngine does.
			if(mSpellInput instanceof AiETInputImpl)
			{
				AiETInputImpl aietImpl = (AiETInputImpl)mSpellInput;
				aietImpl.setPath(mPath);
				// Descriptors are passed only when both are set; the file paths are passed every
				// time, even when they are still empty.
				if(mModelFD != null && mTxtFD != null)
				{
					aietImpl.setDataSourceFD(mModelFD, mTxtFD);
				}
				aietImpl.setDataSource(mModelPath, mTxtFEPath);
				aietImpl.setParam(12, VAD_TIME);//设置vad后点
				aietImpl.createAiET(VAD_TIME, RESPONSE_TIME, RESPONSE_TIME);
			}
		}
		
		public void releaseEngine()
		{
			if(mSpellInput instanceof AiETInputImpl)
			{
				AiETInputImpl aietImpl = (AiETInputImpl)mSpellInput;
				// Clearing the reference makes later calls guarded by mSpellInput != null do
				// nothing. An input of any other type is left in place.
				aietImpl.UninitService();
				mSpellInput = null;
			}
		}
	}
	
	/**
	 * The only engine type createEngine recognises.
	 */
	public static final int SPELLING_AIET_ENGINE = 1;
	private AssetFileDescriptor mModelFD = null;
	private AssetFileDescriptor mTxtFD = null;
	private String mModelPath = "";
	private String mTxtFEPath = "";
	private String mPath = "";
	/**
	 * Set by setDataSourceFD, or by setModel when both paths are non-empty; nothing in this class
	 * resets it to false.
	 */
	private boolean mHasResource = false;
	
	private int mEngineType = 0;
	
	private ISpellInput mSpellInput = null;
	private ISpellingListen mSpellingListen = null;
	private String mEvalText = "";
	/**
	 * One result code per character of the engine's text, -1 until reported. onBoundInfo and
	 * checkErrors write it; checkErrors and getHtmlResult read it.
	 */
	private int mEvalResult[] = null;
	/**
	 * Sum of nEndPos - nBegPos over bounds with code 5. initEvalText resets it to 0;
	 * getFillerError reads it.
	 */
	private int mFillerInsertPos = 0;
	/**
	 * Bound per character index, excluding code 5 bounds. It gives positions to writeError and
	 * durations to getFillerError.
	 */
	private AiET.AiETBoundInfo mBounds[] = null;
	/**
	 * Blocks a second startEval, and lets stopEval and terminateEval act only while an evaluation
	 * is running.
	 */
	private boolean mIsStartEval = false;
	/**
	 * Gate for sendMessage. stopEval and stopAudioRecord set it; startEval, terminateEval and
	 * every delivered message clear it.
	 */
	private boolean mHasResult = false;
	private SpellHandler mHandler = null;
	
	/**
	 * Makes loadEngine do nothing after a successful load, until releaseEngine.
	 */
	private boolean mIsLoadEngine = false;
	
	public boolean isStartEval()
	{
		return mIsStartEval;
	}
	
	public boolean hasResource()
	{
		return mHasResource;
	}
	
	/**
	 * Forwarded only to an AiET input; with no engine loaded the call is ignored.
	 */
	public void setPcmPath(String path)
	{
		if(mSpellInput instanceof AiETInputImpl)
		{
			AiETInputImpl aiETImpl = (AiETInputImpl)mSpellInput;
			aiETImpl.setPcmPath(path);
		}
	}
	
	public void setPcmFromFile()
	{
		if(mSpellInput instanceof AiETInputImpl)
		{
			AiETInputImpl aiETImpl = (AiETInputImpl)mSpellInput;
			aiETImpl.setPcmFromFile();
		}
	}
	
	/**
	 * Returns false whenever no AiET input is loaded.
	 */
	public boolean isPcmFromFile()
	{
		boolean isPcmFile = false;
		if(mSpellInput instanceof AiETInputImpl)
		{
			AiETInputImpl aiETImpl = (AiETInputImpl)mSpellInput;
			isPcmFile =  aiETImpl.isPcmFromFile();
		}
		return isPcmFile;
	}
	
	/**
	 * Returns false when no AiET input is loaded; otherwise returns the input's own result.
	 */
	public boolean loadPcmFromWav()
	{
		boolean isLoadSuc = false;
		if(mSpellInput instanceof AiETInputImpl)
		{
			AiETInputImpl aiETImpl = (AiETInputImpl)mSpellInput;
			isLoadSuc = aiETImpl.loadPcmFromWav();
		}
		return isLoadSuc;
	}
	
	public SpellingEngine(Context context)
	{
		// Uses the main looper, so every listener callback except onEndAudio runs on the main
		// thread.
		mHandler = new SpellHandler(context.getMainLooper(), this);
	}
	
	/**
	 * 设置语音回调接口
	 */
	public void setListen(ISpellingListen spellingListen)
	{
		// Kept strongly here for onEndAudio, and weakly in the handler for all other callbacks.
		mSpellingListen = spellingListen;
		mHandler.setSpellingListener(mSpellingListen);
	}
	
	/**
	 * Also returns true when an engine was already loaded, and then ignores i_engineType.
	 * Resources set after a load take effect only after releaseEngine and a new loadEngine.
	 */
	public boolean loadEngine(int i_engineType)
	{
		boolean loadSuc = true;
		if(!mIsLoadEngine)
		{
			mEngineType = i_engineType;
			EngineFactory factory = new EngineFactory();
			mSpellInput = factory.createEngine(mEngineType);
			if(mSpellInput != null)
			{
				factory.loadResource();
				mIsLoadEngine = true;
			}
			else
			{
				loadSuc = false;
			}
		}
		
		return loadSuc;
	}
	/**
	 * mModelFD和mTxtFD赋值
	 * @param modelFD model资源
	 * @param txtFD fst资源
	 */
	public void setDataSourceFD(AssetFileDescriptor modelFD, AssetFileDescriptor txtFD)
	{
		// loadResource passes these only when both are non-null, yet mHasResource becomes true
		// even if either is null.
		mTxtFD = txtFD;
		mModelFD = modelFD;
		mHasResource = true;
	}
	
	/**
	 * 设置保存路径
	 * @param path 绝对路径
	 */
	public void setPath(String path)
	{
		mPath = path;
	}
	
	/**
	 * mModelPath和mTxtFEPath赋值
	 * @param modelPath model文件完整路径
	 * @param txtFEPath fst文件完整路径
	 */
	public void setModel(String modelPath, String txtFEPath)
	{
		mModelPath = modelPath;
		mTxtFEPath = txtFEPath;
		// If either path is empty, mHasResource keeps its old value, so an earlier setDataSourceFD
		// still counts.
		if(!StringUtils.isEmpty(modelPath) && !StringUtils.isEmpty(txtFEPath))
		{
			mHasResource = true;
		}
	}
	
	private void initEvalText(String evalText)
	{
		// Sized from the text startEval passes in, mSpellInput.getETText(). Example: a 5-character
		// text gives mEvalResult [-1,-1,-1,-1,-1] and five null bounds.
		mEvalResult = new int[evalText.length()];
		mBounds = new AiET.AiETBoundInfo[evalText.length()];
		for(int i = 0; i<mEvalResult.length; i++)
			mEvalResult[i] = -1;
		mFillerInsertPos = 0;
	}
	
	/**
	 * 开始评测
	 * @param evalType 评测类型
	 * @param evalText 评测的文本
	 * @return 是否评测成功
	 */
	public boolean startEval(EvalType evalType, String evalText)
	{
		boolean isStartEval = false;
		if(!mIsStartEval)
		{
			// Disarms sendMessage, so a result left armed from the previous evaluation is not
			// posted for this one.
			mHasResult = false;
			if(mSpellInput != null)
			{
				mIsStartEval = true;
				mEvalText = evalText;
				isStartEval = mSpellInput.startEval(evalType, evalText);
				// An evaluation that did not start does not block the next startEval.
				if(!isStartEval)
					mIsStartEval = false;
				// The arrays are reset after every attempt, whether or not the evaluation started.
				initEvalText(mSpellInput.getETText());
			}
		}
		return isStartEval;
	}
	
	/**
	 * 停止评测，会先等待结果
	 */
	public boolean stopEval()
	{
		boolean isStoped = false;
		if(mIsStartEval && mSpellInput != null)
		{
			// Cleared before the blocking wait, so a second stopEval returns false at once. This
			// happens when evalOK and the STOPEVAL_MSG posted by onEvent both stop the same
			// evaluation.
			mIsStartEval = false;
			// Arms sendMessage for a result reported after this point.
			mHasResult = true;
			{
				//等待结果返回，超时时间为EVAL_WAIT_TIME
				isStoped = mSpellInput.stopEval(EVAL_WAIT_TIME);
			}
		}
		
		return isStoped;
	}
	
	/**
	 * 立即停止评测，不等待结果
	 */
	public boolean terminateEval()
	{
		boolean isStoped = false;
		if(mIsStartEval && mSpellInput != null)
		{
			mIsStartEval = false;
			// Disarms sendMessage, so the terminated evaluation posts no verdict unless something
			// re-arms it.
			mHasResult = false;
			isStoped = mSpellInput.terminateEval();
		}
		return isStoped;
	}
	
	/**
	 * 立即停止录音
	 */
	public boolean stopAudioRecord()
	{
		try
		{
			if(mSpellInput != null)
			{
				// Arms sendMessage before stopping and, unlike stopEval, does not check
				// mIsStartEval. Exceptions from the input are printed and the method returns
				// false.
				mHasResult = true;
				return mSpellInput.stopAudioRecord();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 释放引擎
	 */
	public void releaseEngine()
	{
		// A new factory is enough because it acts on the outer fields.
		EngineFactory factory = new EngineFactory();
		factory.releaseEngine();
		mIsLoadEngine = false;
	}
	
	@Override
	public void onTrackInfo(AiET aet, AiET.AiETTrackInfo[] trackInfos) 
	{
		if(aet.getETType() == EvalType.Command_Rec)
		{
		}
	}
	
	@Override
	public void onEvent(AiET aet, int i_eventType, int i_eventID, int i_arg1) 
	{
		// Event ID 34 is handled whatever the event type. STOPRECORD_MSG is posted first.
		// Non-command modes then post STOPEVAL_MSG, so the handler runs stopAudioRecord before
		// stopEval. Command mode closes the engine directly instead.
		if(i_eventID == 34)
		{
			mHandler.sendEmptyMessage(SpellHandler.STOPRECORD_MSG);
			if(aet.getETType() == EvalType.Command_Rec)
			{
				//命令词模式下结束后关闭引擎
				aet.closeAiET();
			}
			else
			{
				mHandler.sendEmptyMessage(SpellHandler.STOPEVAL_MSG);
			}
			
			Logging.d("SpellingEngine::onEvent", "------->ivAiETP_DONE end");
		}
		
		// For type 262, IDs 1 to 3 each post STOPRECORD_MSG and ID 0 is only logged. Types 263 and
		// 264 are only logged.
		if(i_eventType == 262)
		{
			switch(i_eventID)
			{
				case 0:
					Logging.d("SpellingEngine::onEvent", "ivSpeakingStart");
					break;
				case 1:
					mHandler.sendEmptyMessage(SpellHandler.STOPRECORD_MSG);
					Logging.d("SpellingEngine::onEvent", "ivSpeakingStop");
					break;
				case 2:
					mHandler.sendEmptyMessage(SpellHandler.STOPRECORD_MSG);
					Logging.d("SpellingEngine::onEvent", "ivSpeakingOverTime");
					break;
				case 3:
					mHandler.sendEmptyMessage(SpellHandler.STOPRECORD_MSG);
					Logging.d("SpellingEngine::onEvent", "ivResponseTimeOut");
					break;
				default:
					break;
			}
		}
		
		else if(i_eventType == 263)
		{
			switch(i_eventID)
			{
				case 0:
					Logging.d("SpellingEngine::onEvent", "ivTemplateDone");
					break;
				case 1:
					Logging.d("SpellingEngine::onEvent", "ivTemplateWarning");
					break;
				case 2:
					Logging.d("SpellingEngine::onEvent", "ivTemplateError");
					break;
				default:
					break;
			}
		}
		
		else if(i_eventType == 264)
		{
			switch(i_eventID)
			{
				case 0:
					Logging.d("SpellingEngine::onEvent", "ivLowVoice");
					break;
				case 1:
					Logging.d("SpellingEngine::onEvent", "ivHighVoice");
					break;
				default:break;
			}
		}
	}
	
	@Override
	public void evalOK(AiET aet) 
	{
		// Command mode gets its outcome through onRecResult instead. Here checkErrors posts the
		// verdict, if armed, before stopEval ends the evaluation.
		if(aet.getETType() != EvalType.Command_Rec)
		{
			if(mSpellInput != null)
			{
				checkErrors();
				//结束评测
				stopEval();
			}
		}
	}
	
	@Override
	public void evalCancel(AiET aet)
	{
		if(aet.getETType() != EvalType.Command_Rec)
		{
			if(mSpellInput != null)
			{
				// Posted only while mHasResult is set. It carries the engine's text, not
				// mEvalText.
				sendMessage(SpellHandler.CANCEL_MSG, mSpellInput.getETText());
				//取消的话，结束评测
				stopEval();
			}
		}
	}

	@Override
	public void evalClose(AiET aet, int error)
	{
		if(aet.getETType() != EvalType.Command_Rec)
		{
			if(mSpellInput != null)
			{
				// An error of -1 posts INVALID_MSG; any other value is scored like a normal
				// finish.
				if(error == -1)
				{
					//结果无效
					sendMessage(SpellHandler.INVALID_MSG, mSpellInput.getETText());
				}
				else
				{
					checkErrors();
				}
				stopEval();
			}
		}
	}
	
	/**
	 * Error codes overwrite codes from onBoundInfo at the same index. The verdict is right only if
	 * no error index falls outside the text and every code is 0 or 5. Example: codes [0,5,0] are
	 * right; [0,2,0], or an error at index 7 on a 3-character text, are wrong. Each caller checks
	 * mSpellInput for null first.
	 */
	private void checkErrors()
	{
		//默认认为是正确的
		boolean isRight = true;
		ErrorInfo[] errs = mSpellInput.getErrorInfos();
		//结果集解析并写log
		for(int i = 0; i<errs.length; i++)
		{
			if(errs[i] != null)
			{
				int wordIndex = errs[i].getWordIndex();
				if(wordIndex >= 0 && wordIndex < mEvalResult.length)
					mEvalResult[wordIndex] = errs[i].getError();
				else
					isRight = false;
				// Runs even for an out-of-range index. writeError logs only non-zero codes, and
				// uses positions 0,0 when no bound is stored for that index.
				writeError(errs[i]);
			}
		}
		//写log
		Logging.writeLog(" ");
		
		//检查每一个字符的结果
		for(int i = 0; mEvalResult != null && i<mEvalResult.length; i++)
		{
			if(mEvalResult[i] != 0 && mEvalResult[i] != 5)
			{
				isRight = false;
			}
		}
		//获取html，供客户使用
		Object[] objs = new Object[3];
		objs[0] = mEvalText;
		// Fills objs[1] and objs[2] in place.
		getHtmlResult(isRight, mEvalText, objs);
		if(isRight)
			sendMessage(SpellHandler.RIGHT_MSG, objs);
		else
			sendMessage(SpellHandler.WRONG_MSG, objs);
	}
	
	private void writeError(ErrorInfo error)
	{
		int nBegPos = 0;
		int nEndPos = 0;
		int wordIndex = error.getWordIndex();
		if(error.getError() != 0)
		{
			if(wordIndex >= 0 && wordIndex < mBounds.length && mBounds[wordIndex] != null)
			{
				nBegPos = mBounds[wordIndex].nBegPos;
				nEndPos = mBounds[wordIndex].nEndPos;
			}
			Logging.writeLog(String.format("getError, %d,%d,%d,%d", wordIndex, nBegPos, nEndPos, error.getError()));
		}
	}
	
	//根据插词时长占总时长的百分比判断
	private boolean getFillerError()
	{
		// Sums the durations of the stored non-filler bounds and flags an error when filler time
		// is under 25 percent of that sum, using integer division. Filler 20 over 100 gives true;
		// 30 over 100 gives false; a zero sum gives false.
		boolean isFillerError = false;
		int nDur = 0;
		for(int i=0; i<mBounds.length; i++)
		{
			if(mBounds[i] != null)
			{
				nDur += mBounds[i].nEndPos - mBounds[i].nBegPos;
			}
		}
		
		if(nDur != 0 && mFillerInsertPos*100/nDur < 25)
		{
			isFillerError = true;
		}
		return isFillerError;
	}
	
	@Override
	public void onBoundInfo(AiET aet, AiET.AiETBoundInfo bound)
	{
		//命令词模式下不处理bound信息
		if(aet.getETType() != EvalType.Command_Rec)
		{
			// An in-range index stores its code. Code 5 bounds never enter mBounds, but their
			// duration is added to mFillerInsertPos whether in range or not. Example: a code 5
			// bound from 40 to 90 adds 50.
			if(bound.nWordIndex >= 0 && bound.nWordIndex < mEvalResult.length)
			{
				mEvalResult[bound.nWordIndex] = bound.nDPResult;
				if((bound.nWordIndex >= 0 && bound.nWordIndex < mBounds.length) && bound.nDPResult != 5)
					mBounds[bound.nWordIndex] = bound;
				//插入
				if(bound.nDPResult == 5)
				{
					//插词时长 = 叠加每次插词时长
					mFillerInsertPos += bound.nEndPos - bound.nBegPos;
				}
			}
			else
			{
				//插入
				if(bound.nDPResult == 5)
				{
					//插词时长 = 叠加每次插词时长
					mFillerInsertPos += bound.nEndPos - bound.nBegPos;
				}
			}
			// Every bound in non-command modes writes one log line, tagged filler for code 5 and
			// dp_result otherwise.
			if(bound.nDPResult == 5)
			{
				Logging.writeLog(String.format("filler, %d,%d,%d,%d", bound.nWordIndex, bound.nBegPos, bound.nEndPos, bound.nDPResult));
			}
			else
			{
				Logging.writeLog(String.format("dp_result, %d,%d,%d,%d", bound.nWordIndex, bound.nBegPos, bound.nEndPos, bound.nDPResult));
			}
		}
	}
	
	@Override
	public void onRecResult(AiET aet, AiET.AiETRecResult recResult) 
	{
		if(recResult != null && aet.getETType() == EvalType.Command_Rec)
		{
			// Only the first command ID is checked. ID 2 posts ENDEVAL_MSG and then RELEARN_MSG,
			// directly through mHandler, so mHasResult does not gate them.
			if(recResult.nResultCnt > 0 && recResult.pCmdWordID != null && recResult.pCmdWordID[0] == 2)
			{
				//结束评测
				mHandler.sendEmptyMessage(SpellHandler.ENDEVAL_MSG);
				mHandler.sendMessage(mHandler.obtainMessage(SpellHandler.RELEARN_MSG, mSpellInput.getETText()));
			}
		}
	}
	
	private void sendMessage(int what, Object obj)
	{
		// Posts only while armed and disarms afterwards, so a further result is dropped until
		// stopEval or stopAudioRecord arms it again.
		if(mHasResult)
		{
			Message msg = Message.obtain(mHandler);
			msg.what = what;
			msg.obj = obj;
			mHandler.sendMessage(msg);
			mHasResult = false;
		}
	}
	
	@Override
	public void onAudioLevel(int level) 
	{
		// Not gated by mHasResult: every level is forwarded in arg1.
		Message msg = Message.obtain(mHandler);
		msg.what = SpellHandler.AUDIOLEVEL_MSG;
		msg.arg1 = level;
		mHandler.sendMessage(msg);
	}
	
	@Override
	public void onStartRecord(long lPos) {}
	@Override
	public void onStopRecord() {}
	
	@Override
	public void onEndAudio() 
	{
		// Called on the engine's callback thread, not through the handler.
		if(mSpellingListen != null)
			mSpellingListen.onEndAudio();
	}
	
	/**
	 * supData[1] keeps each spell character or replaces it with an underscore; supData[2] holds
	 * the same text as font-tagged HTML. A non-spell character is copied without using up a code.
	 * Example: if isSpellChar accepts a and b but not -, the text a-b with codes [0,3] gives a-_.
	 */
	private void getHtmlResult(boolean resultState, String evalText, Object[] supData)
	{
		supData[1] = "";
		supData[2] = "";
		if(!StringUtils.isEmpty(evalText))
		{
			//检查是否每个字符都匹配 (codes 0 and 5 match, as in checkErrors)
			boolean isAllMatch = true;
			for(int i = 0; i<mEvalResult.length; i++)
				if(mEvalResult[i] != 0 && mEvalResult[i] != 5)
					isAllMatch = false;
			
			//每个字符都匹配，但结果是错误的，说明是插词，直接返回
			if(!resultState && isAllMatch)
			{
				// With codes that all match, a wrong verdict can only come from an out-of-range
				// error index in checkErrors; both strings then stay empty.
				return;
			}
			
			//evalText全部正确
			if(isAllMatch)
			{
				supData[1] = evalText;
				// The whole text is wrapped in a single font tag with one fixed color.
				supData[2] = "<font color=\"#53AA2B\">" + evalText + "</font>";
				return;
			}
			
			int k = 0;
			String strHtml = "";
			String strHtmlOk = "";
			// Stops when either the codes or the text run out, so characters after the last code
			// appear in neither string.
			for(int i = 0; k<mEvalResult.length && i< evalText.length(); i++)
			{
				if(AiET.isSpellChar(evalText.charAt(i)))
				{
					// Codes 0 and 5, the ones checkErrors counts right, show the letter; any other
					// code is shown as an underscore.
					if(mEvalResult[k] == 0 || mEvalResult[k] == 5)
					{
						//正确
						strHtml += evalText.charAt(i);
						strHtmlOk += "<font color=\"#4D4D4D\">" + evalText.charAt(i) + "</font>";
					}
					else
					{
						// The plain form shows a bare underscore; the HTML form puts a
						// non-breaking space before it.
						strHtml += "_";
						//错误的
						strHtmlOk += "<font color=\"#ff0000\">&nbsp;_</font>";
					}
					k++;
				}
				else
				{
					//非拼写字符原样输出
					strHtml += evalText.charAt(i);
					strHtmlOk += "<font color=\"#4D4D4D\">" + evalText.charAt(i) + "</font>";
				}
			}
			
			supData[1] = strHtml;
			supData[2] = strHtmlOk;
		}
	}
}
