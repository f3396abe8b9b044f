/*
 * Renders one row of a word list: the word, its translation, a mark flag, and per view type either
 * an answer line, an add-date header or an edit-mode checkbox. The row's data comes from setObject
 * as a WordInfo or a WordResultInfo, and getWord unwraps it. onLoadView binds the views and then
 * branches on mViewType, so setObject, setIndex and (for the new-word view) setTimeTag must be
 * called before it. Tapping the speaker toggles playback of the word's audio slice through
 * MutiTimeMediaPlayer, whose status callbacks keep mIsPlaying and the button's checked state in
 * step. In edit mode the checked state lives in the shared WordAdapter, keyed by row index.
 */
package com.iflytek.elpmobile.app.dictateword.unit_word.actor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.elpmobile.app.common_ui.ImageButtonEx;
import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.book.ShellBookFrame;
import com.iflytek.elpmobile.app.dictateword.unit_word.ShellWordDetail;
import com.iflytek.elpmobile.app.dictateword.unit_word.adapter.WordAdapter;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.UnitInfo;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordResultInfo;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.utils.MutiTimeMediaPlayer;
import com.iflytek.elpmobile.utils.PackageUtils;

import java.io.FileDescriptor;
import java.util.List;

import org.json.JSONException;

/**
 * 生词本词汇列表项Actor
 * <p/>
 * 单列表项
 */
public class ActorWordListItem extends BaseActor implements
        MutiTimeMediaPlayer.OnPlayerStatusListener {
    /**
     * True while this row's audio is playing; clickPlayDeatilMp3 reads it to choose between stop
     * and play, and only setPlayerStatus changes it.
     */
    private boolean mIsPlaying = false;
    private MutiTimeMediaPlayer mPlayer = null;
    /**
     * Descriptor of the audio package opened through Director; the player reads only the offset
     * and size slice given by getMp3Position.
     */
    private FileDescriptor mPackageFD = null;
    /**
     * Compared with the ConstDef list-view constants: it picks the layout in the constructor and
     * the extra sections in choiceViewType.
     */
    private int mViewType = 0;
    private String mName = ""; //单元名称

    /**
     * Row data, either a WordInfo or a WordResultInfo; for any other value getWord returns null
     * and onLoadView binds nothing.
     */
    private Object mObject = null;
    private BookInfo mBook = null; // 课本
    private UnitInfo mUnit = null;
    private ImageButtonEx mBtnPlayMP3 = null;

    private ImageView mCheckBox_img = null;
    private Button mArrow_btn = null;
    /**
     * Per-row flags read at mIndex in the new-word view; a value of 1 shows the add-date header
     * above this row.
     */
    private List<Integer> mTimeTag = null;

    /**
     * Word used by playSound; clickPlayDeatilMp3 overwrites it from mObject on every tap, so
     * setWord only matters for direct playSound calls.
     */
    private WordInfo mWord = null;

    private BaseActor mParentActor = null;
    private WordAdapter mWordAdapter = null;

    private boolean mIsSelectedAll = false; // 是否全选
    private boolean mIsEditMode = false; // 是否是编辑状态
    /**
     * Row position: its parity picks the background and it is the key for this row's checked state
     * in mWordAdapter.
     */
    private int mIndex = 0;

    /**
     * @param viewType 用于识别当前列表项的类型
     */
    public ActorWordListItem(BaseActor actor, int viewType, String name,
                             WordAdapter adapter) {
        // The layout resource is fixed here from the constructor's view type; a later setViewType
        // changes the branches in onLoadView but not the layout.
        super(actor.getScene());
        mParentActor = actor;
        mViewType = viewType;
        mName = name;
        if (mViewType == ConstDef.NEW_WORD_LIST_VIEW) { // 一些特殊的布局由类型来判断
            mResourceId = R.layout.unitword_newwords_word_item;
        } else {
            mResourceId = R.layout.unitword_word_word_item;
        }
        mWordAdapter = adapter;
    }

    public void setBook(BookInfo book) {
        mBook = book;
    }

    public void setUnit(UnitInfo unit) {
        mUnit = unit;
    }

    /**
     * Before onLoadView the checkbox is still null, and onLoadView sets its tag itself, so the tag
     * is only refreshed here once the views exist.
     */
    public void setIndex(int index) {
        mIndex = index;
        if (mCheckBox_img != null) {
            mCheckBox_img.setTag(this);  //当前勾选框绑定其所在的卡片
        }
    }

    public int getIndex() {
        return mIndex;
    }

    public void setWord(WordInfo word) {
        mWord = word;
    }

    public void setViewType(int viewType) {
        mViewType = viewType;
    }

    public void setIsSelectedAll(boolean value) {
        mIsSelectedAll = value;
    }

    public void setIsEditMode(boolean value) {
        mIsEditMode = value;
    }

    public void setTimeTag(List<Integer> timeTag)
    {
        mTimeTag = timeTag;
    }

    public void setObject(Object obj) {
        mObject = obj;
    }

    /**
     * A WordInfo is returned as is, a WordResultInfo yields its wrapped word, and null or any
     * other type yields null.
     */
    public static WordInfo getWord(Object obj) {
        return obj instanceof WordInfo ? (WordInfo) obj : obj instanceof WordResultInfo ? ((WordResultInfo) obj).getWord()
                : null;
    }

    public WordInfo getWord() {
        return getWord(mObject);
    }

    /**
     * A plain WordInfo has no answer, so this returns "" and choiceViewType keeps the answer line
     * hidden.
     */
    public String getResult() {
        return (mObject instanceof WordResultInfo ? ((WordResultInfo) mObject).getResult() : "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.unitword_word_word_notebooks:
                clickPlayDeatilMp3();
                break;
            default:
                break;
        }
    }

    /**
     * @param index 当前下标
     */
    public void NormalMode(Integer index) {
        // Opens the detail screen only while the parent's touch flag is clear and then sets it, so
        // further calls do nothing until that flag is cleared.
        if (!hasTouchEvent()) {
            enterWordDetail(getWord(), index);
            setTouchEvent();
        }
    }

    /**
     * A parent that is neither ActorWordChoice nor ActorNewWordsBook counts as already touched, so
     * NormalMode never opens details for it.
     */
    public boolean hasTouchEvent() { // 判断是否被触摸
        return mParentActor instanceof ActorWordChoice ? (((ActorWordChoice) mParentActor).hasTouchEvent())
                : (mParentActor instanceof ActorNewWordsBook ? (((ActorNewWordsBook) mParentActor)
                .hasTouchEvent()) : true);
    }

    public void setTouchEvent() {
        if (mParentActor instanceof ActorWordChoice) {
            ((ActorWordChoice) mParentActor).setTouchEvent();
        }

        if (mParentActor instanceof ActorNewWordsBook) {
            ((ActorNewWordsBook) mParentActor).setTouchEvent();
        }
    }

    /**
     * Does nothing for a null word; the book id comes from mBook when set, otherwise from the
     * word, and unit_id is added only when mUnit is set. The result returns to the host activity
     * under REQUEST_DETAIL_WORD_ITEM.
     */
    private void enterWordDetail(WordInfo word, Integer index) {
        if (word != null) {
            Intent intent = new Intent();
            Bundle extras = new Bundle();
            extras.putString(WordConstDef.PERIOD_NAME, mName);
            extras.putInt("type_id", mViewType);
            extras.putInt("index", index);
            if (mBook != null) {
                extras.putString("book_id", mBook.getId());
            } else {
                extras.putString("book_id", word.getBookId());
            }
            if (mUnit != null) {
                extras.putString("unit_id", mUnit.getUnitId());
            }
            intent.putExtras(extras);
            intent.setClass(getContext(), ShellWordDetail.class);
            getContext().startActivityForResult(intent, ConstDef.REQUEST_DETAIL_WORD_ITEM);
        }
    }

    /**
     * Toggle for the speaker button: a missing book stops playback and shows a toast, a word with
     * no audio position stops playback, a playing row stops, and an idle row plays the word once
     * with a zero interval.
     */
    private synchronized void clickPlayDeatilMp3() {
        mWord = getWord();
        if (mWord != null) {
            BookInfo book = Director.getInstance().getBook(mWord.getBookId());
            UnitInfo unit = Director.getInstance().getUnit(book,
                    mWord.getUnitId());

            if (book == null) {
                stopSound();
                showToast(R.string.book_not_exist);
            } else {
                PackageUtils.FilePosition pos = Director.getInstance()
                        .getMp3Position(unit, mWord);
                mPackageFD = Director.getInstance().openPacket(unit, mWord);
                if (pos == null) {
                    stopSound();
                } else {
                    if (mIsPlaying) { //暂停
                        stopSound();
                    } else {
                        playSound(1, 0);
                    }
                }
            }
        }
    }

    /**
     * 停止播放声音
     */
    synchronized public void stopSound() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
        mPlayer = null;
        setPlayerStatus(false);
    }

    /**
     * 播放声音
     */
    synchronized public void playSound(int playTime, int interval) {
        // Any running player is stopped first, so one row never drives two players at once.
        if (mWord != null) {

            if (mPlayer != null) {
                mPlayer.stop();
            }

            BookInfo book = Director.getInstance().getBook(mWord.getBookId());
            UnitInfo unit = Director.getInstance().getUnit(book,
                    mWord.getUnitId());
            if (book == null) {
                stopSound();
                showToast(R.string.book_not_exist);
            } else {
                PackageUtils.FilePosition pos = Director.getInstance()
                        .getMp3Position(unit, mWord);
                mPackageFD = Director.getInstance().openPacket(unit, mWord);
                mPlayer = MutiTimeMediaPlayer.createPlayer(getContext(),
                        mPackageFD, pos.getOffset(), pos.getSize(), playTime,
                        interval);

                if (mPlayer != null) {
                    mPlayer.setOnPlayerStatusListener(this);
                    mPlayer.start();
                }

                // The row is marked playing as soon as start is requested; OnStop and OnCompletion
                // later set it back to false.
                setPlayerStatus(true);
            }
        }
    }

    /**
     * Depends on mBtnPlayMP3, which only onLoadView assigns, so this must not run before the views
     * are loaded.
     */
    private void setPlayerStatus(boolean isPlay) {
        mIsPlaying = isPlay;
        mBtnPlayMP3.setCheck(isPlay);
    }

    //play status listener
    @Override
    public void OnPlay(int currentTime) {
        setPlayerStatus(true);
    }

    @Override
    public void OnStop() {
        setPlayerStatus(false);
    }

    /**
     * Completion is handled as a stop, so the speaker button returns to unchecked when the audio
     * ends.
     */
    @Override
    public void OnCompletion(int currentTime) {
        OnStop();
    }

    @Override
    public IActorResult update() throws JSONException {
        return null;
    }

    @Override
    public void onLoadView() { // 动态加载布局文件
        WordInfo wordinfo = getWord();
        if (wordinfo != null) {
            TextView word = (TextView) findViewById(R.id.unitword_word_word_word);
            TextView translate = (TextView) findViewById(R.id.unitword_word_word_translate);

            word.setText(wordinfo.getName());
            translate.setText(wordinfo.getTranslate());

            ImageView flag = (ImageView) findViewById(R.id.unit_word_image); //单词标识符图标
            // The gray dot is set first and then replaced when the flag is 1, so the icon is
            // correct whichever state came before.
            if (flag != null) {
                flag.setBackgroundResource(R.drawable.point_gray);
            }
            if (flag != null && wordinfo.getFlag() == 1) {
                flag.setBackgroundResource(R.drawable.point_sure);
            }

            mBtnPlayMP3 = (ImageButtonEx) findViewById(R.id.unitword_word_word_notebooks);
            LinearLayout goWordDetail = (LinearLayout) findViewById(R.id.unitword_word_detail_main);
            mCheckBox_img = (ImageView) findViewById(R.id.unitword_word_word_selecte);
            mArrow_btn = (Button) findViewById(R.id.unitword_word_word_detailword);
            mCheckBox_img.setTag(this); //当前勾选框绑定其所在的卡片
            mBtnPlayMP3.setOnClickListener(this);

            choiceViewType(wordinfo);
            changeViewColor(goWordDetail, mIndex);
            super.onLoadView();
        }
    }

    /**
     * Error-list rows show only the answer line, right-list rows add nothing, and every other view
     * type goes on to loadLayout.
     */
    private void choiceViewType(WordInfo wordinfo) {
        if (mViewType == ConstDef.ERROR_WORD_LIST_VIEW) {
            // 错题本特有
            TextView wrongResult = (TextView) findViewById(R.id.unitword_word_word_result);

            String result = getResult();
            wrongResult.setText("");
            wrongResult.setVisibility(View.GONE);
            // The answer line stays hidden for null or empty results, so rows without an answer
            // take up no space.
            if (result != null && !"".equals(result)) {
                wrongResult.setText("您的答案:" + result);
                wrongResult.setVisibility(View.VISIBLE);
            }

        } else if (mViewType != ConstDef.RIGHT_WORD_LIST_VIEW) // 列表显示
        {
            loadLayout(wordinfo);
        }
    }

    private void loadLayout(WordInfo wordinfo) {
        if (mViewType == ConstDef.NEW_WORD_LIST_VIEW) { // 仅在生词本使用
            LinearLayout timeMain = (LinearLayout) findViewById(R.id.unitword_word_newword_time);
            TextView timeTag = (TextView) findViewById(R.id.unitword_word_word_addtime);

            // The date header is shown only when this row's flag is 1; the text keeps the first
            // ten characters of getDate(), so the date string must be at least that long.
            if (mTimeTag.get(mIndex) == 1) {
                timeMain.setVisibility(View.VISIBLE); //显示添加日期
                timeTag.setText(wordinfo.getDate().substring(0, 10));
            } else {
                timeMain.setVisibility(View.GONE);
            }
        }

        // Edit mode swaps the speaker and arrow for the checkbox; normal mode restores them and
        // hides the checkbox.
        if (mIsEditMode) { // 在编辑模式下
            loadEditLayout();
        } else {
            mCheckBox_img.setVisibility(View.GONE); //在非编辑模式下隐藏勾选框
            mBtnPlayMP3.setVisibility(View.VISIBLE); //显示喇叭按钮
            mArrow_btn.setVisibility(View.VISIBLE); //显示箭头按钮
        }
    }

    /**
     * The checkbox is looked up again if null, the host ShellBookFrame is asked to adjust its
     * new-words view, and the checked icon is shown when select-all is on or the adapter already
     * holds this index.
     */
    public void loadEditLayout() {
        mArrow_btn.setVisibility(View.GONE);
        mBtnPlayMP3.setVisibility(View.GONE);
        if (mCheckBox_img == null) {
            mCheckBox_img = (ImageView) findViewById(R.id.unitword_word_word_selecte);
        }
        mCheckBox_img.setVisibility(View.VISIBLE);
        if (getContext() instanceof ShellBookFrame) {
            ((ShellBookFrame) getContext()).modifyNewWordsView();
        }
        if (mIsSelectedAll || mWordAdapter.getIsChecked(getIndex())) {
            mCheckBox_img.setBackgroundResource(R.drawable.check_yes); //选中图标
        } else {
            mCheckBox_img.setBackgroundResource(R.drawable.check_no); //未选中图标
        }
    }

    /**
     * Flips this row's checked state: a checked index is removed from the adapter and shows the
     * empty box, an unchecked one is added and shows the tick. The checkbox is taken from the
     * passed view and replaces mCheckBox_img.
     */
    public void setCheckBoxBg(View view) {
        mCheckBox_img = (ImageView) view.findViewById(R.id.unitword_word_word_selecte);
        if (mWordAdapter.getIsChecked(getIndex())) { // 选中的状态下
            mCheckBox_img.setBackgroundResource(R.drawable.check_no); //取消选中图标
            mWordAdapter.cancelWordIndex(getIndex()); //删除Map中的键值对
        } else {
            mCheckBox_img.setBackgroundResource(R.drawable.check_yes); //选中图标
            mWordAdapter.addWordIndex(getIndex()); //添加Map中的键值对
        }
    }

    /**
     * Alternates backgrounds by row index: rows 0 and 2 get the even selector, rows 1 and 3 the
     * odd one.
     */
    private void changeViewColor(View v, int index) { // 改变背景色
        if (index % 2 == 0) {
            v.setBackgroundResource(R.drawable.unit_even_selector);
        } else {
            v.setBackgroundResource(R.drawable.unit_odd_selector);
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

    /**
     * Resolves the string resource through the context and shows it as a short toast.
     */
    private void showToast(int resId) {
        Toast.makeText(getContext(), getContext().getResources().getString(resId), Toast.LENGTH_SHORT).show();
    }
}
