/*
 * Shows one word's detail page inside a gallery: its name, spelling, translation, new-word
 * notebook controls and pronunciation playback. setObject supplies either a WordInfo or a
 * WordResultInfo, and getWord reduces both to the WordInfo that every other method reads.
 * onLoadView binds the views, sets the notebook controls from Director's new-word state and the
 * parent's view type, and fills the translation after the first pre-draw pass through a handler
 * message. Playback goes through a MutiTimeMediaPlayer whose status callbacks keep mIsPlaying and
 * the play button's checked state in step, and clearView stops it and drops the view references.
 */
package com.iflytek.elpmobile.app.dictateword.unit_word.actor;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.elpmobile.app.common_ui.ImageButtonEx;
import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.ui.CustomDetailTextView;
import com.iflytek.elpmobile.app.dictateword.unit_word.ShellWordDetail;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.UnitInfo;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.flow.IDictateFlow;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordResultInfo;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.utils.MutiTimeMediaPlayer;
import com.iflytek.elpmobile.utils.PackageUtils;

import java.io.FileDescriptor;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

/**
 * 文件描述 : 单词详情页的具体列表项，每一项对应于一个单词的详细页内容
 */
public class ActorWordDetailItem extends BaseActor implements MutiTimeMediaPlayer.OnPlayerStatusListener {
    /**
     * Message code that MyHandler answers by filling in the translation text.
     */
    private static final int MES_TRANS = 1;

    /**
     * Read by clickPlayDeatilMp3 to choose between starting and stopping playback; written only
     * through setPlayerStatus.
     */
    private boolean mIsPlaying = false;
    /**
     * Set in setText and read later by setTranslate, once the deferred handler message arrives.
     */
    private WordInfo mWORD = null;
    /**
     * Descriptor from Director.openPacket, which the player reads starting at the MP3 offset and
     * size for the word.
     */
    private FileDescriptor mPackageFD = null;
    /**
     * Holds a WordInfo or a WordResultInfo. For any other type getWord returns null, and
     * onLoadView then binds nothing.
     */
    private Object mObject = null;

    private IDictateFlow mFlow = null;
    private MutiTimeMediaPlayer mPlayer = null;
    private ImageButtonEx mPlayMp3 = null;
    private LinearLayout mAddNewWorded = null;
    private GalleryViewPager mGallery = null;
    private CustomDetailTextView mWordView = null;
    private TextView mPropertyView = null;
    private TextView mAddNewWordText = null;
    private Button mWordHidden = null;
    private Button mTranslateHidden = null;
    private TextView mTranslateView;
    private RelativeLayout mDeleteNewWord = null;
    private LinearLayout mAddNewWord = null;

    /**
     * Supplies the book and unit ids, the view type, the current index and the per-word reveal
     * flags.
     */
    private ActorWordDetail mParent = null;

    public ActorWordDetailItem(ActorWordDetail parent, GalleryViewPager gallery) {
        super(parent.getScene());
        mParent = parent;
        mGallery = gallery;
        mFlow = Director.getInstance().getDictateFlow();
        // Names the layout used for this item's view.
        mResourceId = R.layout.unitword_word_detail_item2;
    }

    /**
     * Stops the player, then drops the view and player references. The click handlers check
     * mGallery and mAddNewWorded for null, and setPlayerStatus checks mPlayMp3, so later clicks
     * and player callbacks change no view.
     */
    public void clearView() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
        mPlayer = null;
        mPlayMp3 = null;
        mAddNewWorded = null;
        mGallery = null;
        mWordView = null;
        mPropertyView = null;
        mAddNewWordText = null;
        mWordHidden = null;
        mTranslateHidden = null;
        mDeleteNewWord = null;
        mAddNewWord = null;
    }


    /**
     * Must be called before onLoadView, which reads mObject to build the page.
     */
    public void setObject(Object obj) {
        mObject = obj;
    }

    /**
     * 获取obj中的WordInfo可以兼容WordInfo和WordResultInfo
     */
    public static WordInfo getWord(Object obj) {
        // A WordResultInfo yields its wrapped word, and a null or any other object yields null.
        return (obj instanceof WordInfo) ? (WordInfo) obj
                :
                ((obj instanceof WordResultInfo) ? ((WordResultInfo) obj).getWord() : null);
    }

    public WordInfo getWord() {
        return getWord(mObject);
    }

    /**
     * 获取该单词存放的BookID
     */
    public String getBookId() {
        // Delegates to the parent, so every item on the same detail page reports the same book.
        return mParent.getBookId();
    }

    /**
     * 获取该单词存放的UnitID
     */
    public String getUnitId() {
        return mParent.getUnitId();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.unitword_word_detail_but_palymp3:
                clickPlayDeatilMp3();
                break;
            case R.id.unitword_word_detail_add_noteBook:
                clickAddNewWord(v);
                break;
            case R.id.unitword_word_detail_delete_newword:
                clickDeleteNewWord(v);
                break;
        }
    }

    /**
     * 在NewWordDetail删除新单词
     */
    private void clickDeleteNewWord(View v) {
        WordInfo word = getWord();
        // mGallery is null after clearView, so a late click then does nothing.
        if (null != word && mGallery != null) {
            // Taken before the deletion: once the word is gone it no longer matches, and
            // getObjectIndex would return the list size instead.
            int index = getObjectIndex();
            BookInfo book = Director.getInstance().getBook(word.getBookId());
            UnitInfo unit = Director.getInstance().getUnit(book, word.getUnitId());
            // The gallery is emptied whether or not the deletion below succeeds.
            mGallery.removeAllViews();
            if (Director.getInstance().deleteNewWord(book, unit, word)) {
                showToast(R.string.newwords_deleted_word);
                // The delete control is hidden only when Director reports a successful delete.
                v.setVisibility(View.GONE);
            }
            int sum = Director.getInstance().getNewWords().size();
            // With the notebook now empty there is nothing left to page through, so the activity
            // is finished after the broadcast.
            if (sum == 0) {
                AppModule.instace().broadcast(getContext(), 15, null);
                getContext().finish();
            } else if ((getScene() instanceof ShellWordDetail.SceneWordDetail) && index > 0) {
                // index is one-based, so index - 1 is the zero-based slot the deleted word held.
                // Example: in [A, B, C], deleting B gives index 2, and the parent is set to slot
                // 1, which now holds C.
                mParent.setIndexNo(index - 1);
                AppModule.instace().broadcast(getContext(), 15, null);
            }
        }
    }

    /**
     * 获取当前单词在新词本中的位置
     */
    public int getObjectIndex() {
        // Returns a one-based position. An empty list gives 0, and no match gives the list size.
        int index = 0;
        ArrayList<WordInfo> words = new ArrayList<WordInfo>();
        // Iterates over a copy of the new-word list rather than the list Director returns.
        words.addAll(Director.getInstance().getNewWords());
        for (WordInfo word : words) {
            index += 1;
            // Only a WordInfo object can match, so a WordResultInfo always runs to the end of the
            // list.
            if (mObject instanceof WordInfo) {
                if (word.equals(mObject)) {
                    break;
                }
            }
        }
        return index;
    }

    /**
     * 加入新词本
     */
    private void clickAddNewWord(View v) {
        WordInfo word = getWord();
        // mAddNewWorded is null after clearView, which makes a late click a no-op.
        if (null != word && mAddNewWorded != null) {
            BookInfo book = Director.getInstance().getBook(word.getBookId());
            UnitInfo unit = Director.getInstance().getUnit(book, word.getUnitId());
            Director.getInstance().updateNewWords(book, unit, word);
            v.setVisibility(View.GONE);
            mAddNewWorded.setVisibility(View.VISIBLE);
            TextView addNewBooked = (TextView) findViewById(R.id.unitword_word_detail_item_addBooked);
            // Alpha 77 of 255 draws the dark grey "added" label at about 30% opacity.
            addNewBooked.setTextColor(Color.argb(77, 28, 28, 28));
        }
    }

    /**
     * 播放或停止单词发音
     */
    private synchronized void clickPlayDeatilMp3() {
        WordInfo word = getWord();
        if (null != word) {
            BookInfo book = Director.getInstance().getBook(word.getBookId());
            UnitInfo unit = Director.getInstance().getUnit(book, word.getUnitId());
            // A missing book stops any current sound and shows a toast rather than looking up
            // audio.
            if (book == null) {
                stopSound();
                showToast(R.string.book_not_exist);
            } else {
                PackageUtils.FilePosition pos = Director.getInstance().getMp3Position(unit, word);
                mPackageFD = Director.getInstance().openPacket(unit, word);
                // A second click while playing lands in the else branch and stops the sound. A
                // word without an MP3 position also just stops.
                if (pos != null && !mIsPlaying) {
                    // Plays once, with no gap between repeats.
                    playSound(1, 0);
                } else {
                    stopSound();
                }
            }

        }
    }

    /**
     * Shares this object's lock with playSound and clickPlayDeatilMp3, so a start and a stop
     * cannot interleave.
     */
    public synchronized void stopSound() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
        mPlayer = null;
        setPlayerStatus(false);
    }

    /**
     * Precondition: the word must have an MP3 position, because pos is dereferenced without a
     * check. playTime and interval go straight to the player.
     */
    public synchronized void playSound(int playTime, int interval) {
        WordInfo word = getWord();
        if (null != word) {
            if (mPlayer != null) {
                // Any earlier player is stopped before it is replaced, so two players never sound
                // at once.
                mPlayer.stop();
            }
            BookInfo book = Director.getInstance().getBook(word.getBookId());
            UnitInfo unit = Director.getInstance().getUnit(book, word.getUnitId());
            PackageUtils.FilePosition pos = Director.getInstance().getMp3Position(unit, word);
            mPackageFD = Director.getInstance().openPacket(unit, word);
            mPlayer = MutiTimeMediaPlayer.createPlayer(getContext(), mPackageFD, pos.getOffset(), pos.getSize(), playTime, interval);
            // If no player can be created, the button state is left unchanged.
            if (mPlayer != null) {
                mPlayer.setOnPlayerStatusListener(this);
                mPlayer.start();
                setPlayerStatus(true);
            }
        }
    }

    private void setPlayerStatus(boolean isPlay) {
        mIsPlaying = isPlay;
        // mPlayMp3 is null after clearView, so player callbacks that arrive late touch no view.
        if (mPlayMp3 != null){
            mPlayMp3.setCheck(isPlay);
        }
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
        // Completion is handled as a stop, so the play button resets when the sound ends.
        OnStop();
    }

    @Override
    public IActorResult update() throws JSONException {
        return null;
    }

    /**
     * 加载数据
     */
    @Override
    public void onLoadView() {
        WordInfo word = getWord();
        if (null != word) {
            // Runs first because it binds the word, spelling, translate and cover views that the
            // later steps and the deferred translate message use.
            setText(word);
            // Makes the item fill its gallery page in both directions.
            getView().setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
            mAddNewWord = (LinearLayout) findViewById(R.id.unitword_word_detail_add_noteBook);
            mPlayMp3 = (ImageButtonEx) findViewById(R.id.unitword_word_detail_but_palymp3);
            mAddNewWorded = (LinearLayout) findViewById(R.id.unitword_word_paper_noteBooked);
            mDeleteNewWord = (RelativeLayout) findViewById(R.id.unitword_word_detail_delete_newword);
            //判断是否在新词本内，如果已经存在，就显示已加入新词本的状态
            if (Director.getInstance().isExitNewWord(mParent.getBookInfo(), mParent.getUnitInfo(), word)) {
                mAddNewWord.setVisibility(View.GONE);
                mAddNewWorded.setVisibility(View.VISIBLE);
            }
            // Listeners are attached after visibility is decided, and all of them route to
            // onClick.
            mAddNewWord.setOnClickListener(this);
            if (mPlayMp3 != null) {
                mPlayMp3.setOnClickListener(this);
            }
            mDeleteNewWord.setOnClickListener(this);
            //根据现在的类型判断应该更改结果的时候应该如何更改具体的样式
            if (mObject instanceof WordResultInfo) {
                // Only result objects can show the user's answer. Because of the instanceof check,
                // the cast inside choiceViewType holds.
                choiceViewType(word);
            }
            // Runs last so that, in the new-word list view, it overrides the add and added states
            // set above.
            choiceNewBook();

            AppModule.instace().broadcast(getContext(), 24, null);
            // The base load runs only when a word exists. With a null word nothing is bound or
            // broadcast.
            super.onLoadView();
        }
    }

    /**
     * 设置文本
     */
    private void setText(WordInfo word) {
        mWORD = word;
        mWordView = (CustomDetailTextView) findViewById(R.id.unitword_word_detail_item_word);
        TextView spellView = (TextView) findViewById(R.id.unitword_word_detail_item_spell);
        mTranslateView = (TextView) findViewById(R.id.unitword_word_detail_item_translate);
        mAddNewWordText = (TextView) findViewById(R.id.unitword_word_detail_item_books);
        mWordHidden = (Button) findViewById(R.id.word_hidden);
        mTranslateHidden = (Button) findViewById(R.id.translate_hidden);
        // The cover buttons must be found before this call, because it may show or hide one of
        // them.
        setWordIsHidden();
        setChangeTrans();
        mWordView.setText(word.getName());

        String spell = word.getSpell();
        // Both null and empty spellings hide the view. "abc" is shown as "[abc]".
        if (null != spell && !"".equals(spell)) {
            spellView.setText("[" + spell + "]");
        } else {
            spellView.setVisibility(View.GONE);
        }

        // The typeface is loaded from assets each time a page is built.
        spellView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/segoeui.ttf"));
        mAddNewWordText.setText(R.string.add_new_word_book);

    }

    /**
     * 隐藏单词
     */
    private void setWordIsHidden() {
        boolean value = GlobalVariables.getWordHiddenType();
        // Covers apply only when the global hide setting is on and the page holds a plain
        // WordInfo, not a result.
        if (value && mObject instanceof WordInfo) {
            WordInfo word = (WordInfo) mObject;
            // The state string is parsed as an integer, so non-numeric text throws
            // NumberFormatException. It picks the translation cover or the word cover, and any
            // other value shows neither.
            if (Integer.parseInt(GlobalVariables.getWordState()) == ConstDef.WORD_HIDDEN_TRANSLATE) {
                setBtnShowOrHidden(mTranslateHidden, word);
            } else if (Integer.parseInt(GlobalVariables.getWordState()) == ConstDef.WORD_HIDDEN_SELF) {
                setBtnShowOrHidden(mWordHidden, word);
            }
        }
    }

    private void setBtnShowOrHidden(Button btn, WordInfo word) {
        // The parent's flag marks a word already revealed, so its cover stays hidden when the page
        // is rebuilt.
        if (mParent.getWordFlag(word)) {
            btn.setVisibility(View.GONE);
        } else {
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn.setVisibility(View.GONE);
                    // Records the reveal in the parent so later pages built for the same word skip
                    // the cover.
                    mParent.putWordFlag((WordInfo) mObject, true);
                }
            });
        }
    }

    private void setChangeTrans() {
        ViewTreeObserver viewObserver = getView().getViewTreeObserver();
        viewObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // The listener removes itself, so the translation is posted only once, on the
                // first draw.
                getView().getViewTreeObserver().removeOnPreDrawListener(this);
                // The handler is created on the drawing thread, and the message is delivered on a
                // later loop pass, after this draw.
                MyHandler myHandler = new MyHandler(ActorWordDetailItem.this);
                Message msg = new Message();
                msg.what = MES_TRANS;
                myHandler.sendMessage(msg);
                // Returning true lets the current draw go ahead.
                return true;
            }
        });

    }

    private void setTranslate() {
       // Needs mWORD and mTranslateView, both set in setText before this listener was registered.
       mTranslateView.setText(mWORD.getTranslate());
    }

    /**
     * 结果视图下显示用户的答案
     */
    private void choiceViewType(WordInfo word) {

        TextView resultText = (TextView) findViewById(R.id.unitword_word_detail_item_result);
        WordResultInfo result = null;
        switch (mParent.getViewType()) {
            case ConstDef.ERROR_WORD_LIST_VIEW:
                // Null book and unit are passed here, unlike the check in onLoadView.
                if (Director.getInstance().isExitNewWord(null, null, word)) {
                    mAddNewWord.setVisibility(View.GONE);
                    mAddNewWorded.setVisibility(View.VISIBLE);
                }
                result = (WordResultInfo) mObject;
                String resultBuffer = result.getResult();
                if (null != resultBuffer && !"".equals(resultBuffer)) {
                    // A result of "aple" is shown as "您的答案:aple". With an empty result the view
                    // keeps its layout visibility.
                    resultText.setText("您的答案:" + resultBuffer);
                    resultText.setVisibility(View.VISIBLE);
                }
                break;

            case ConstDef.NEW_WORD_LIST_VIEW:
                break;

            case ConstDef.CACHE_WORD_LIST_VIEW:
                break;
        }

    }

    private void choiceNewBook() {
        switch (mParent.getViewType()) {
            // In the notebook's own list, both add states are hidden and the delete control is
            // shown instead.
            case ConstDef.NEW_WORD_LIST_VIEW:
                if (mAddNewWord != null) {
                    mAddNewWord.setVisibility(View.GONE);
                    mAddNewWorded.setVisibility(View.GONE);
                    mDeleteNewWord.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }

    }

    private void showToast(int resId) {
        // Resolves the resource to text, then shows it for the short duration.
        Toast.makeText(getContext(), getContext().getResources().getString(resId), Toast.LENGTH_SHORT).show();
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

    /**
     * Static, and holding the actor weakly, so a pending message does not keep a closed page
     * alive.
     */
    private static class MyHandler extends Handler {

        private WeakReference<ActorWordDetailItem> mActorWordDetailItem = null;

        public MyHandler(ActorWordDetailItem item) {
            mActorWordDetailItem = new WeakReference<ActorWordDetailItem>(item);
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MES_TRANS:
                    // If the actor has already been collected, the message is dropped.
                    if (mActorWordDetailItem.get() != null) {
                        mActorWordDetailItem.get().setTranslate();
                    }
                    break;
            }
        }

    }

}
