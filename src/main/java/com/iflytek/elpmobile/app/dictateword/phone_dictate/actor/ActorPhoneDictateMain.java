/*
 * Drives the phone dictation screen: it loads the word list from the launching Intent into a
 * PhoneDictateFlow, plays each word's audio slice from its unit packet, animates the speaker image
 * while audio plays, and reports progress to the logic handler. After the first layout pass it
 * posts NEXT_STEP, and when in-flow playback has repeated the configured number of times it posts
 * SOUND_COMPLETION; methods such as nextWord, updateWordMeaning, getInputResult and
 * enterScoreReport are then available to the logic side. mPlayer, mIsPlaying and mIsInPlayFlow are
 * shared by the button, the player callbacks and the pause handlers, and the playback methods
 * synchronize on the actor.
 */
package com.iflytek.elpmobile.app.dictateword.phone_dictate.actor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.elpmobile.app.common_ui.ImageButtonEx;
import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.phone_dictate.ScenePhoneDictate;
import com.iflytek.elpmobile.app.dictateword.report.ShellScoreReport;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.UnitInfo;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.flow.PhoneDictateFlow;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordLearnPack;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.utils.MutiTimeMediaPlayer;
import com.iflytek.elpmobile.utils.PackageUtils;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class ActorPhoneDictateMain extends BaseActor implements MutiTimeMediaPlayer.OnPlayerStatusListener {

    private static final String TAG = "ActorPhoneDictateMain";

    private ImageButtonEx mStartStopBtn = null;

    private TextView mCurrentTextView = null;
    private TextView mTotalTextView = null;
    private TextView mWordMeaningTextView = null;

    private ImageView mXbSpeakImgView = null;
    private AnimationDrawable mXbSpeakDrawable = null;

    /**
     * mIsPlaying mirrors the start/stop button state; mIsInPlayFlow marks playback started by the
     * dictation flow rather than by the button, and only that kind can post SOUND_COMPLETION.
     */
    private boolean mIsPlaying = false;
    private boolean mIsInPlayFlow = false;
    private MutiTimeMediaPlayer mPlayer = null;

    private Handler mLogicHandler = null;

    private PhoneDictateFlow mFlow = null;
    /**
     * The type_id from the launching Intent, passed on to the score report.
     */
    private int mViewType = 0;

    //	声明光动画表现对象
    private PhoneDictateAnimation mAnimation = null;

    private WordLearnPack mWordPack;

    public ActorPhoneDictateMain(ScenePhoneDictate scene, Handler logicHandler) {
        super(scene);
        mLogicHandler = logicHandler;
        mWordPack = new WordLearnPack();
        mAnimation = new PhoneDictateAnimation(getContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dictate_scence_start_stop_btn:
                start_stop_btn_clicked();
                break;
        }
    }

    @Override
    public void onLoadView() {

        // The count labels are looked up through the scene, while the remaining views come from
        // this actor's own view.
        mCurrentTextView = (TextView) getScene().findViewById(R.id.dictate_scence_title_current_count);
        mTotalTextView = (TextView) getScene().findViewById(R.id.dictate_scence_title_total_count);

        mStartStopBtn = (ImageButtonEx) findViewById(R.id.dictate_scence_start_stop_btn);
        mXbSpeakImgView = (ImageView) findViewById(R.id.xb_img);
        mAnimation.getInitialValue(mXbSpeakImgView);
        mAnimation.initSize();
        try {
            // The speaking animation is built from an XML resource; if loading fails, the
            // exception is printed and the field stays null.
            mXbSpeakDrawable = (AnimationDrawable) Drawable.createFromXml(getResources(),
                    getResources().getXml(R.anim.xb_small_speak));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mWordMeaningTextView = (TextView) getScene().findViewById(R.id.dictate_word_meaning_text);

        setOnClickListener(R.id.dictate_scence_start_stop_btn);

        // createInit must run after mTotalTextView is found, because it writes the word count into
        // it.
        createInit();

        super.onLoadView();
    }

    @Override
    public void onRelease() {
        stopSound();
        mAnimation.release();
    }

    @Override
    public void onClose() {
        mAnimation.stopAllAnimation();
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
    public IActorResult update() {
        return null;
    }

    /**
     * Toggles playback; a button-started play runs once with no interval and outside the flow, so
     * its completion never posts SOUND_COMPLETION.
     */
    public synchronized void start_stop_btn_clicked() {
        if (mIsPlaying) {
            stopSound();
        } else {
            playSound(1, 0, false);
        }
    }

    /**
     * Clears the player and the flow flag and unchecks the button even when no player exists, so
     * it can be called at any time.
     */
    public synchronized void stopSound() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
        mPlayer = null;

        mIsInPlayFlow = false;
        setPlayerStatus(false);
    }

    public synchronized void playSound(int playTime, int interval, boolean isInFlow) {
        // Any running player is stopped first so that two words never play over each other.
        if (mPlayer != null) {
            mPlayer.stop();
        }

        Director director = Director.getInstance();
        WordInfo wordInfo = mFlow.currentWord();
        // The book is looked up from the current word's book id; this needs mFlow to hold a
        // current word.
        BookInfo book = Director.getInstance().getBook(wordInfo.getBookId());

        // A missing book broadcasts DICTATE_BOOK_IS_NULL and closes the activity instead of
        // playing.
        if (book == null) {
            AppModule.instace().broadcast(getContext(), ConstDef.DICTATE_BOOK_IS_NULL, null);
            getContext().finish();
        } else {
            // The unit and the word's MP3 position locate the word's audio as an offset and size
            // inside the packet that openPacket returns.
            UnitInfo unitInfo = director.getUnit(book, wordInfo.getUnitId());
            PackageUtils.FilePosition wordPosition = Director.getInstance().getMp3Position(unitInfo, wordInfo);
            if (wordPosition != null) {
                // playTime is the number of repetitions and interval the gap between them, both
                // handed to the player.
                mPlayer = MutiTimeMediaPlayer.createPlayer(getContext(), director.openPacket(unitInfo, wordInfo), wordPosition.getOffset(), wordPosition.getSize(), playTime, interval);
                if (mPlayer != null) {
                    mPlayer.setOnPlayerStatusListener(this);
                    mPlayer.start();
                }
                // The flow flag and the playing state are set whenever the word's audio position
                // was found.
                mIsInPlayFlow = isInFlow;

                setPlayerStatus(true);
            }
        }
    }

    @Override
    public void OnPlay(int currentTime) {
        mAnimation.startSayAnim();
        mXbSpeakDrawable.start();
        setPlayerStatus(true);
    }

    @Override
    public void OnStop() {
        mXbSpeakDrawable.stop();
        setPlayerStatus(false);
    }

    /**
     * Restores the idle animation, then posts SOUND_COMPLETION only for in-flow playback, and only
     * when the callback's count equals the configured read times; for example, with read times 3,
     * only the third completion posts the message.
     */
    @Override
    public void OnCompletion(int currentTime) {
        OnStop();
        mAnimation.startNormalAnim();
        if (mIsInPlayFlow) {
            if (GlobalVariables.getReadTimes() == currentTime) {
                mLogicHandler.sendEmptyMessage(DictateLogicAction.SOUND_COMPLETION);
            }
        }
    }

    private void setPlayerStatus(boolean isPlay) {
        mIsPlaying = isPlay;
        mStartStopBtn.setCheck(isPlay);
    }

    /**
     * Resolves the book and then the unit; if the unit is not found, nothing is added to
     * mWordPack.
     */
    private void setWordsPackFromUnit(String bookId, String unitId) {

        BookInfo book = Director.getInstance().getBook(bookId);
        UnitInfo unitInfo = Director.getInstance().getUnit(book, unitId);

        if (unitInfo != null) {
            List<WordInfo> words = Director.getInstance().getUnitWords(book, unitInfo);
            mWordPack.addWords(words);
        }

    }

    private void createInit() {
        // The word list and type_id come from the launching Intent, and type_id defaults to 0 when
        // absent.
        WordLearnPack pck = WordLearnPack.getWords(getContext().getIntent());
        mViewType = getContext().getIntent().getIntExtra("type_id", 0);

        mFlow = new PhoneDictateFlow();
        mFlow.addWordsPack(pck);

        mTotalTextView.setText(String.valueOf(mFlow.getWordCount()));

        ViewTreeObserver viewObserver = getView().getViewTreeObserver();
        // The listener removes itself on the first pre-draw, so NEXT_STEP is posted exactly once,
        // after the views have been laid out.
        viewObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getView().getViewTreeObserver().removeOnPreDrawListener(this);
                mLogicHandler.sendMessage(mLogicHandler.obtainMessage(DictateLogicAction.NEXT_STEP));
                return true;
            }
        });
    }

    public WordInfo currentWord() {
        return mFlow.currentWord();
    }

    public boolean isLastWord() {
        // The word index is zero-based; with 10 words, index 9 gives 9 + 1 == 10 and so counts as
        // the last word.
        return mFlow.getWordCount() == (mFlow.getWordIndex() + 1);
    }

    public boolean nextWord() {
        // Advancing past the end yields null, which is returned as false.
        WordInfo word = mFlow.nextWord();
        return word != null;
    }

    public void updateWordMeaning() {
        // In debug mode of the PCM file cache, the word itself is shown instead of its
        // translation.
        if (!Director.getInstance().getPcmFileCache().isDebug()) {
            mWordMeaningTextView.setText(currentWord().getTranslate());
        } else {
            mWordMeaningTextView.setText(currentWord().getName());
        }
    }

    public void updateCurrentWordCountText() {
        // Shows the zero-based index as a one-based position, so index 0 displays "1".
        mCurrentTextView.setText(String.valueOf(mFlow.getWordIndex() + 1));
    }

    public String getInputResult(List<String> resultList, int offset) {

        return filterResult(resultList, offset);
    }

    public void setResult(String result) {
        mFlow.setWordResult(result);
    }

    /**
     * Prefers the letter expected at this offset: for the word "apple" at offset 1 the expected
     * letter is 'p', so candidates ["q", "p"] give "p". If no candidate starts with that letter,
     * or the offset is past the word's end, the first candidate is returned, or null when the list
     * is empty. The comparison is case-sensitive.
     */
    private String filterResult(List<String> candidates, int offset) {

        WordInfo wordInfo = mFlow.currentWord();

        String wordStr = wordInfo.getName();
        int strLength = wordStr.length();
        if (offset < strLength) {
            char ch = wordStr.charAt(offset);

            for (String result : candidates) {
                if (ch == result.charAt(0)) {
                    return String.valueOf(ch);
                }
            }
        }
        return candidates.size() > 0 ? candidates.get(0) : null;
    }

    public void back_btn_clicked() {
        stopSound();

        Intent intent = getContext().getIntent();
        // The original Intent is returned with RESULT_FIRST_USER, and the REQUEST_PHONE_DICTATE
        // broadcast goes out before the activity finishes.
        getScene().getShell().setResult(Activity.RESULT_FIRST_USER, intent);
        AppModule.instace().broadcast(getContext(), ConstDef.REQUEST_PHONE_DICTATE, null);
        getContext().finish();
    }

    public void set_play_btn_status(boolean isEnabled) {
        mStartStopBtn.setEnabled(isEnabled);
    }

    public void enterScoreReport() {

        Intent oldIntent = getContext().getIntent();
        Intent intent = new Intent();
        Bundle extras = new Bundle();

        String unitId = oldIntent.getStringExtra("unit_id");
        String bookId = oldIntent.getStringExtra("book_id");
        extras.putString("book_id", bookId);
        extras.putString("unit_id", unitId);
        extras.putInt("dictate_id", 1);
        // Only the low 8 bits of the type are passed on, so 0x1A3 becomes 0xA3.
        extras.putInt("type_id", mViewType & 0xff);
        intent.putExtras(extras);
        // The flow with its recorded results is handed to Director before ShellScoreReport starts
        // and this activity finishes.
        Director.getInstance().setDictateFlow(mFlow);
        intent.setClass(getContext(), ShellScoreReport.class);
        getContext().startActivity(intent);
        getContext().finish();
    }

    /**
     * Records the current input for the current word, then advances through every remaining word
     * and records an empty result for each, so all words have a result.
     */
    public void fillScoreReport(String currentInput) {
        setResult(currentInput);
        while (nextWord()) {
            setResult("");
        }
    }

    @Override
    public String getActorName() {
        return "PhoneDictate";
    }

    /*===============================EOF信息处理=====================================*/
    public void pausePlayer() {
        if (mPlayer != null) {
            mPlayer.setPause(true);
        }
    }

    /**
     * Unpauses the player and then calls setRestore on it; both are skipped when no player exists.
     */
    public void resumePlayer() {
        if (mPlayer != null) {
            mPlayer.setPause(false);
            mPlayer.setRestore();
        }
    }

    /**
     * The eye-protection timer ending and the dictation pause both pause playback, and their
     * cancel/resume counterparts resume it. The method always returns false.
     */
    public boolean handleMessage(Context context, int what, Object obj) {
        switch (what) {
            case ConstDef.EYE_PROTECT_TIMEEND:
                pausePlayer();
                break;
            case ConstDef.EYE_PROTECT_TIMECANCEL:
                resumePlayer();
                break;
            case ConstDef.PHONE_DICTATE_PAUSE:
                pausePlayer();
                break;
            case ConstDef.PHONE_DICTATE_RESUME:
                resumePlayer();
                break;
        }
        return false;
    }

    /*===================================END=========================================*/

    //	返回光动画的对象
    public PhoneDictateAnimation getAnimation() {
        return mAnimation;
    }
}
