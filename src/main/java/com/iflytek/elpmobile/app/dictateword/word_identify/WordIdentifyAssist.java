/*
 * Holds the views of the word-recognition screen and sets how they look for each question. The
 * screen has one prompt text and four answer options, A to D, and each option has a container, a
 * text and a right/wrong marker. initView must run first, after the activity's layout is in place,
 * because every other method uses the fields it fills. For each question, a caller fills the
 * options with setValue, which also clears earlier marks through setAnsInit. It then marks answers
 * with showRightAns and setWrongState, and locks or unlocks input with UnClickable and clickable.
 * Result badges go into a shared container through initProgress and are cleared with remove.
 * setTotals draws a count as up to three digit images.
 */
package com.iflytek.elpmobile.app.dictateword.word_identify;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.app.common_ui.ImageButtonEx;
import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordIdentifyInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordLearnPack;

/**
 * 单词识记界面UI辅助类
 */
public class WordIdentifyAssist {

    /**
     * Activity whose layout supplies every view; it is also the context for the badges made in
     * initProgress.
     */
    private Activity cxt = null;

    private TextView mText = null;
    private TextView mAText = null;//答案一
    private TextView mBText = null;//答案二
    private TextView mCText = null;//答案三
    private TextView mDText = null;//答案四
    private ImageView mA_R_W = null;//答案一二三四的对错标识
    private ImageView mB_R_W = null;
    private ImageView mC_R_W = null;
    private ImageView mD_R_W = null;
    private ImageButton mHelpBtn = null;
    private RelativeLayout mA_rly = null;
    private RelativeLayout mB_rly = null;
    private RelativeLayout mC_rly = null;
    private RelativeLayout mD_rly = null;
    private RelativeLayout mShow_Result = null;//显示识记结果（答对、答错、记住了、超时）
    /**
     * Replaced with a fresh ImageView on each initProgress call, so only the latest badge is kept
     * here, while earlier ones stay in mShow_Result until remove runs.
     */
    private ImageView mResultImg = null;//显示识记结果

    /**
     * Result codes taken by initProgress; TIME_OUT is also what the progress handler reports to
     * the player when the time limit runs out.
     */
    public static final int RIGHT = 1;//答对
    public static final int WRONG = 2;//答错
    public static final int REMEMBER_NEXT_TIME = 3;//记住了
    public static final int TIME_OUT = 4;//超时

    /**
     * Looks the id up in the activity's current layout, so it returns null until the activity has
     * set its content view.
     */
    public View findViewById(int id) {
        return cxt.findViewById(id);
    }

    public WordIdentifyAssist(Activity cxt) {
        this.cxt = cxt;
    }

    /**
     * Caches all views by id; the casts assume the layout gives these ids these widget types,
     * otherwise a ClassCastException is thrown here.
     */
    public void initView() {
        mA_rly = (RelativeLayout) findViewById(R.id.a_relative);
        mB_rly = (RelativeLayout) findViewById(R.id.b_relative);
        mC_rly = (RelativeLayout) findViewById(R.id.c_relative);
        mD_rly = (RelativeLayout) findViewById(R.id.d_relative);
        mHelpBtn = (ImageButton) findViewById(R.id.helper_imgbtn);
        mA_R_W = (ImageView) findViewById(R.id.a_right_wrong_img);
        mB_R_W = (ImageView) findViewById(R.id.b_right_wrong_img);
        mC_R_W = (ImageView) findViewById(R.id.c_right_wrong_img);
        mD_R_W = (ImageView) findViewById(R.id.d_right_wrong_img);
        mText = (TextView) findViewById(R.id.word_show_tv);
        mAText = (TextView) findViewById(R.id.a_word_tv);
        mBText = (TextView) findViewById(R.id.b_word_tv);
        mCText = (TextView) findViewById(R.id.c_word_tv);
        mDText = (TextView) findViewById(R.id.d_word_tv);
        mShow_Result = (RelativeLayout) findViewById(R.id.img_rly);
    }

    // 初始化答案背景、显示对错状态
    public void setAnsInit() {
        // Every option goes back to the plain background and all four markers are hidden, so marks
        // from the previous question don't carry over.
        mA_rly.setBackgroundResource(R.drawable.w_option);
        mB_rly.setBackgroundResource(R.drawable.w_option);
        mC_rly.setBackgroundResource(R.drawable.w_option);
        mD_rly.setBackgroundResource(R.drawable.w_option);
        mA_R_W.setVisibility(View.GONE);
        mB_R_W.setVisibility(View.GONE);
        mC_R_W.setVisibility(View.GONE);
        mD_R_W.setVisibility(View.GONE);
    }

    // 每题设置4个答案的文本和原文
    public void setValue(WordInfo mCurrentWord, WordIdentifyInfo[] mAns,
                         WordIdentifyType mWordIdentifyType) {
        // Returns early only when both are null; otherwise mAns must hold at least four entries,
        // and the EN2CN and CN2EN branches also need mCurrentWord.
        if (mCurrentWord == null && mAns == null) {
            return;
        }
        // Marks are cleared before any text is set, so a null or unknown type still resets the
        // marks but leaves the old texts in place.
        setAnsInit();
        if (mWordIdentifyType == WordIdentifyType.AUDIO2CN) {
            // Audio mode hides the word behind a fixed prompt; as in EN2CN, the options show
            // translations cleaned by getTranslate.
            mText.setText("*请听声音*");
            mAText.setText(WordIdentifyUtil.getTranslate(mAns[0].getTranslate()));
            mBText.setText(WordIdentifyUtil.getTranslate(mAns[1].getTranslate()));
            mCText.setText(WordIdentifyUtil.getTranslate(mAns[2].getTranslate()));
            mDText.setText(WordIdentifyUtil.getTranslate(mAns[3].getTranslate()));
        } else if (mWordIdentifyType == WordIdentifyType.EN2CN) {
            mText.setText(mCurrentWord.getName());
            mAText.setText(WordIdentifyUtil.getTranslate(mAns[0].getTranslate()));
            mBText.setText(WordIdentifyUtil.getTranslate(mAns[1].getTranslate()));
            mCText.setText(WordIdentifyUtil.getTranslate(mAns[2].getTranslate()));
            mDText.setText(WordIdentifyUtil.getTranslate(mAns[3].getTranslate()));
        } else if (mWordIdentifyType == WordIdentifyType.CN2EN) {
            // Reverse mode: the prompt is the translation, shown as it is, and the options show
            // their English text without cleaning.
            mText.setText(mCurrentWord.getTranslate());

            mAText.setText(mAns[0].getText());
            mBText.setText(mAns[1].getText());
            mCText.setText(mAns[2].getText());
            mDText.setText(mAns[3].getText());
        }
    }

    // 设置答案不可点击
    public void UnClickable() {
        // Also locks the help button, so nothing on the card reacts until clickable is called.
        mA_rly.setClickable(false);
        mB_rly.setClickable(false);
        mC_rly.setClickable(false);
        mD_rly.setClickable(false);
        mHelpBtn.setClickable(false);
    }

    // 设置答案可点击
    public void clickable() {
        mA_rly.setClickable(true);
        mB_rly.setClickable(true);
        mC_rly.setClickable(true);
        mD_rly.setClickable(true);
        mHelpBtn.setClickable(true);
    }

    // 显示当前正确答案
    public View showRightAns(WordIdentifyInfo[] mAns, WordInfo mCurrentWord) {
        View rightView = null;
        // Compares each option's text with the word name, ignoring case, so "Apple" matches
        // "apple". Options are tried from A to D and the first match wins. Returns that option's
        // container, or null if none matches, in which case nothing is marked.
        if (mAns[0].getText().toLowerCase().equals(mCurrentWord.getName().toLowerCase())) {
            mA_rly.setBackgroundResource(R.drawable.w_optionright);
            mA_R_W.setBackgroundResource(R.drawable.w_greenright);
            mA_R_W.setVisibility(View.VISIBLE);
            rightView = mA_rly;
        } else if (mAns[1].getText().toLowerCase().equals(mCurrentWord.getName().toLowerCase())) {
            mB_rly.setBackgroundResource(R.drawable.w_optionright);
            mB_R_W.setBackgroundResource(R.drawable.w_greenright);
            mB_R_W.setVisibility(View.VISIBLE);
            rightView = mB_rly;
        } else if (mAns[2].getText().toLowerCase().equals(mCurrentWord.getName().toLowerCase())) {
            mC_rly.setBackgroundResource(R.drawable.w_optionright);
            mC_R_W.setBackgroundResource(R.drawable.w_greenright);
            mC_R_W.setVisibility(View.VISIBLE);
            rightView = mC_rly;
        } else if (mAns[3].getText().toLowerCase().equals(mCurrentWord.getName().toLowerCase())) {
            mD_rly.setBackgroundResource(R.drawable.w_optionright);
            mD_R_W.setBackgroundResource(R.drawable.w_greenright);
            mD_R_W.setVisibility(View.VISIBLE);
            rightView = mD_rly;
        }
        return rightView;
    }

    // 设置选中答案错误时的显示状态
    public void setWrongState(View v) {
        // Picks the option by the clicked view's id, so v should be one of the four containers;
        // any other id is ignored. Only the marker changes; the container background stays as it
        // was.
        switch (v.getId()) {
            case R.id.a_relative:
                mA_R_W.setBackgroundResource(R.drawable.w_optionred);
                mA_R_W.setVisibility(View.VISIBLE);
                break;
            case R.id.b_relative:
                mB_R_W.setBackgroundResource(R.drawable.w_optionred);
                mB_R_W.setVisibility(View.VISIBLE);
                break;
            case R.id.c_relative:
                mC_R_W.setBackgroundResource(R.drawable.w_optionred);
                mC_R_W.setVisibility(View.VISIBLE);
                break;
            case R.id.d_relative:
                mD_R_W.setBackgroundResource(R.drawable.w_optionred);
                mD_R_W.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    // 设置本次单词总数
    public void setTotals(WordLearnPack mWordPcks, View mTotal_img1,
                          View mTotal_img2, View mTotal_img3) {
        // Splits the total into hundreds, tens and ones. For example, 57 gives 0, 5, 7, and 120
        // gives 1, 2, 0. Totals of 1000 or more give hundreds of 10 or more, which setNumber
        // ignores.
        int total = mWordPcks.size();
        int hundreds = total / 100;
        int tens = (total % 100) / 10;
        int units = total % 10;
        setCurrentAndTotal(hundreds, tens, units, mTotal_img1, mTotal_img2, mTotal_img3);
    }

    // 设置当前和总的
    public void setCurrentAndTotal(int hundreds, int tens, int units, View img1, View img2,
                                   View img3) {
        // Views are made visible first because setNumber hides a view for a leading zero, and a
        // view hidden for an earlier count must show again.
        if (img1 != null)
            img1.setVisibility(View.VISIBLE);
        if (img2 != null)
            img2.setVisibility(View.VISIBLE);
        WordIdentifyUtil.setNumber(hundreds, img1, true);
        // A zero tens digit is hidden only when hundreds is also zero: 7 shows just 7, while 105
        // shows 1, 0, 5. The units view is never hidden, so a total of 0 shows a single 0.
        if (hundreds == 0) {
            WordIdentifyUtil.setNumber(tens, img2, true);
        } else {
            WordIdentifyUtil.setNumber(tens, img2, false);
        }
        WordIdentifyUtil.setNumber(units, img3, false);
    }


    // 根据答对、答错、记住了、超时来初始化识记结果
    public void initProgress(int flag) {
        // Each call adds a new badge centered in mShow_Result without removing earlier ones, so
        // remove should run before the next result is shown. An unknown flag adds a badge with no
        // background.
        mResultImg = new ImageView(cxt);
        switch (flag) {
            case WordIdentifyAssist.RIGHT:
                mResultImg.setBackgroundResource(R.drawable.w_rightbox);
                break;
            case WordIdentifyAssist.WRONG:
                mResultImg.setBackgroundResource(R.drawable.w_wrongbox);
                break;
            case WordIdentifyAssist.REMEMBER_NEXT_TIME:
                mResultImg.setBackgroundResource(R.drawable.w_rememberbox);
                break;
            case WordIdentifyAssist.TIME_OUT:
                mResultImg.setBackgroundResource(R.drawable.w_timebox);
                break;
            default:
                break;
        }
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        mResultImg.setLayoutParams(param);
        mShow_Result.addView(mResultImg);
    }

    //根据识记类型来决定是否显示播放按钮
    public void show_hiddenPlayBtn(WordIdentifyType type, ImageButtonEx playBtn) {
        // CN2EN uses INVISIBLE rather than GONE, so the button keeps its space in the layout; a
        // null type leaves the button as it is.
        if (type == WordIdentifyType.CN2EN) {
            playBtn.setVisibility(View.INVISIBLE);
        } else if (type == WordIdentifyType.AUDIO2CN) {
            playBtn.setVisibility(View.VISIBLE);
        } else if (type == WordIdentifyType.EN2CN) {
            playBtn.setVisibility(View.VISIBLE);
        }
    }

    // 清除识记结果ImageView
    public void remove() {
        // Removes every child of the result container, including all badges added by initProgress.
        mShow_Result.removeAllViews();
    }
}
