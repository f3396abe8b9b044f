/*
 * Routes dictation events between the input actor and the main dictation actor through two Android
 * Handlers. The logic handler advances the word flow and handles back, finish, sound stop,
 * play-button state and sound completion; the result handler runs the right, wrong, normal and
 * speaking animations. Both handlers hold weak references to the same two actors, set together
 * through setActors, and drop a message when a needed actor has been collected. setActors must run
 * before the first message arrives, because both references start as null. Callers post to the
 * handlers returned by getLogicHander and getResultHander.
 */
package com.iflytek.elpmobile.app.dictateword.phone_dictate;

import android.os.Handler;
import android.os.Message;

import com.iflytek.elpmobile.app.dictateword.phone_dictate.actor.ActorInput;
import com.iflytek.elpmobile.app.dictateword.phone_dictate.actor.ActorPhoneDictateMain;
import com.iflytek.elpmobile.app.dictateword.phone_dictate.actor.DictateAnimEnum;
import com.iflytek.elpmobile.app.dictateword.phone_dictate.actor.DictateLogicAction;
import com.iflytek.elpmobile.app.dictateword.phone_dictate.actor.EnumInputMode;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;

import java.lang.ref.WeakReference;

/**
 * 听写逻辑中介者
 */
public class DictateMediator {

    public static final String TAG = DictateMediator.class.getSimpleName();

    /**
     * Handles flow messages one at a time; handleMessage is synchronized, so a direct call from
     * another thread cannot interleave with queued handling, and mIsFlowEnd is its only mutable
     * flow state.
     */
    public static class DictateLogicHandler extends Handler {

        /*流程控制*/
        private WeakReference<ActorInput>           mInputActor         = null;
        /**
         * Weak references keep this handler, which may still hold queued messages after the screen
         * is gone, from keeping the actors alive; every use calls get() and skips the work when it
         * returns null.
         */
        private WeakReference<ActorPhoneDictateMain>    mDictateMainActor= null;

        /*是否完成*/
        private boolean  mIsFlowEnd = false;

        /**
         * Replaces both references on every call, so later messages act on the newest pair.
         */
        void setActor(ActorInput inputActor, ActorPhoneDictateMain dictateActor){
            mInputActor         = new WeakReference<ActorInput>(inputActor);
            mDictateMainActor   = new WeakReference<ActorPhoneDictateMain>(dictateActor);
        }

        @Override
        public synchronized void handleMessage(Message msg) {
            switch (msg.what){
                case DictateLogicAction.NEXT_STEP:
                {
                    // A missing or non-String payload becomes an empty answer, so nextStep still
                    // records a result for the current word.
                    String value = (null != msg.obj && msg.obj instanceof String)?(String)msg.obj : "";
                    nextStep(value);
                    break;
                }
                case DictateLogicAction.SCENE_BACK_BTN_CLICKED:
                {
                    returnBack();
                    break;
                }
                case DictateLogicAction.STOP_SOUND:
                {
                    stopSound();
                    break;
                }
                case DictateLogicAction.SCENE_FINISH_BTN_CLICKED:
                {
                    finish_btn_clicked();
                    break;
                }
                case DictateLogicAction.IS_CAN_PLAY_SOUND:
                {
                    // Only a Boolean payload changes the play button; any other payload leaves it
                    // as it is.
                    Boolean canPlay = null;
                    if(null != msg.obj && msg.obj instanceof Boolean){
                        canPlay = (Boolean)msg.obj;
                    }

                    if(null != canPlay){
                        set_play_btn_status(canPlay);
                    }

                    break;
                }
                case DictateLogicAction.SOUND_COMPLETION:
                    soundComplete();
                    break;
            }
        }

        /**
         * 下一步的操作
         * @param imputText
         */
        private void nextStep(String imputText){
            // Once the last word has been answered the flag stays true, so duplicate or late
            // NEXT_STEP messages do nothing; if either actor has been collected the message is
            // dropped without touching the flag.
            if(!mIsFlowEnd){
                ActorInput inputActor           = mInputActor.get();
                ActorPhoneDictateMain dictateActor  = mDictateMainActor.get();
                if(null != inputActor && null != dictateActor){
                    /*保存并清空设置结果*/
                    dictateActor.setResult(imputText);
                    // The answer is saved before the word advances, so it is stored against the
                    // word the user just heard, and the input is cleared before the new word is
                    // set on it.
                    inputActor.clearInput();
                    /*下一个单词*/
                    boolean hasNext = dictateActor.nextWord();
                    // A false hasNext ends the flow for good and takes the else branch to the
                    // score report.
                    mIsFlowEnd = !hasNext;
                    if(hasNext){/*进入下一个单词*/
                        /*判断是否最后一个单词*/
                        if(dictateActor.isLastWord()){
                            // Tells the input actor it now holds the final word, before that word
                            // is shown.
                            inputActor.setEndOfFlow(true);
                        }
                        /*更新单词，释义,进度控制*/
                        dictateActor.updateWordMeaning();
                        dictateActor.updateCurrentWordCountText();
                        // Read only after nextWord has advanced, so the keyboard gets the new
                        // word's name.
                        WordInfo info = dictateActor.currentWord();
                        /*设置输入正确单词（软键盘显示）*/
                        inputActor.setWord(info.getName());
                        /*播放单词*/
                        dictateActor.playSound(GlobalVariables.getReadTimes(), GlobalVariables.getPlayMp3Interval(), true);
                    }else{/*最后一个单词完成后,完成本轮听写*/
                        finishDictate();
                        stopSound();
                    }
                }
            }
        }

        /**
         * 返回
         */
        private void returnBack(){
            /*清空将设置的下一个单词*/
            this.removeMessages(DictateLogicAction.NEXT_STEP);
            // The pending NEXT_STEP is removed first so a queued answer cannot advance the word
            // after the user has chosen to leave.
            ActorPhoneDictateMain dictateActor  = mDictateMainActor.get();
            if(null != dictateActor){
                dictateActor.back_btn_clicked();
            }
        }

        /**
         * 结束播放声音
         * @return 执行了结束播放操作时，返回true,否则false
         */
        private boolean stopSound(){
            // Returns false only when the main actor is gone; the callers in this class do not use
            // the result.
            ActorPhoneDictateMain dictateActor = mDictateMainActor.get();
            if(null == dictateActor){
                return false;
            }else{
                dictateActor.stopSound();
                return true;
            }
        }

        /**
         * 完成听写
         */
        private void finishDictate(){
            stopSound();
            /*完成听写，进入报告*/
            ActorPhoneDictateMain dictateActor = mDictateMainActor.get();
            if(null != dictateActor){
                dictateActor.enterScoreReport();
            }
        }

        /**
         * Unlike nextStep this does not advance the flow or set mIsFlowEnd; it passes whatever is
         * typed for the current word, or an empty string if the input actor is gone, to
         * fillScoreReport and then opens the report, and does nothing if the main actor is gone.
         */
        private void finish_btn_clicked(){
            ActorPhoneDictateMain dictateActor = mDictateMainActor.get();
            if(null != dictateActor){
                String input = "";
                ActorInput inputActor = mInputActor.get();
                if(null != inputActor){
                    input = inputActor.getCurrentImpInput();
                }
                dictateActor.fillScoreReport(input);
                dictateActor.enterScoreReport();
            }
        }

        private void set_play_btn_status(boolean canPlay){
            ActorPhoneDictateMain dictateActor = mDictateMainActor.get();
            if(null != dictateActor){
                dictateActor.set_play_btn_status(canPlay);
            }
        }

        /**
         * Forwards the end of playback to the input actor only; the main actor is not told.
         */
        private void soundComplete(){
            ActorInput inputActor = mInputActor.get();
            if(null != inputActor){
                inputActor.soundComplete();
            }
        }
    }

    /**
     * Drives the feedback animation. 1 right, 2 wrong, 3 back to normal, 4 speaking. A message
     * that arrives after either actor was collected is dropped.
     */
    public static class DictateResultHaldler extends Handler{

        /*流程控制*/
        private WeakReference<ActorInput>           mInputActor         = null;
        /**
         * Same weak-reference pair as the logic handler, filled by the same setActors call.
         */
        private WeakReference<ActorPhoneDictateMain>    mDictateMainActor= null;

        void setActor(ActorInput inputActor, ActorPhoneDictateMain dictateActor){
            mInputActor         = new WeakReference<ActorInput>(inputActor);
            mDictateMainActor   = new WeakReference<ActorPhoneDictateMain>(dictateActor);
        }

        /**
         * Not synchronized, and both actors are checked before any case, so even NORMAL and SAY
         * are dropped when only the input actor is gone.
         */
        @Override
        public void handleMessage(Message msg) {
            ActorInput inputActor = mInputActor.get();
            ActorPhoneDictateMain dictateActor = mDictateMainActor.get();
            if(null == inputActor || null == dictateActor){
                return;
            }

            switch (msg.what){
                case DictateAnimEnum.RIGHT:
                    dictateActor.getAnimation().startRightAnimation();
                    // Outside keyboard mode the feedback reverts to normal after 2000 ms; a newer
                    // RIGHT or ERROR adds another delayed NORMAL without removing the earlier one.
                    if(inputActor.getInputMode() != EnumInputMode.Keyboard){
                        sendEmptyMessageDelayed(DictateAnimEnum.NORMAL, 2000);
                    }else{
                        // In keyboard mode any pending reset is cancelled, so the feedback stays
                        // until a NORMAL message is sent from elsewhere.
                        removeMessages(DictateAnimEnum.NORMAL);
                    }
                    break;

                case DictateAnimEnum.ERROR:
                    dictateActor.getAnimation().startWrongAnim();
                    if(inputActor.getInputMode() != EnumInputMode.Keyboard){
                        sendEmptyMessageDelayed(DictateAnimEnum.NORMAL, 2000);
                    }else{
                        removeMessages(DictateAnimEnum.NORMAL);
                    }
                    break;

                case DictateAnimEnum.NORMAL:
                    dictateActor.getAnimation().startNormalAnim();
                    break;

                case DictateAnimEnum.SAY:
                    dictateActor.getAnimation().startSayAnim();
                    break;

            }
        }

    }

    /*听写主逻辑流程信息*/
    private DictateLogicHandler mLogicHandler = null;
    private DictateResultHaldler mResultHandler = null;

    /**
     * The no-argument Handler constructor binds each handler to the calling thread's Looper, so
     * the mediator must be built on a thread that has one, and all messages run on that thread.
     */
    public DictateMediator(){
        mLogicHandler = new DictateLogicHandler();
        mResultHandler = new DictateResultHaldler();
    }


    /**
     * 设置actor
     * @param inputActor 输入actor
     * @param dictateActor 听写主actor
     */
    public void setActors(ActorInput inputActor, ActorPhoneDictateMain dictateActor){
        // Both handlers get the same pair; call this before sending any message, because get() on
        // the initial null references would throw.
        mLogicHandler.setActor(inputActor, dictateActor);
        mResultHandler.setActor(inputActor,dictateActor);
    }

    /*获取handler*/
    public Handler getLogicHander(){
        return mLogicHandler;
    }

    public Handler getResultHander(){
        return mResultHandler;
    }
}
