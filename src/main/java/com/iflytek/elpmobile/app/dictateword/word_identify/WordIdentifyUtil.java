/*
 * Static helpers for the word-recognition flow. They pick the question mode from a type code,
 * shuffle the four answer candidates into the A to D slots and clean dictionary translations for
 * display. They also choose digit images and leave the screen, either for the score report or,
 * after a confirmation dialog, back to the previous screen. The only instance state is a
 * WordIdentifyHelper built in the constructor, through which getThreeWord fetches candidate words;
 * needCount tells how many of those are still required.
 */
package com.iflytek.elpmobile.app.dictateword.word_identify;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.report.ShellScoreReport;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.dao.WordIdentifyHelper;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordIdentifyInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordLearnPack;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.utils.StringUtils;

import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 单词识记辅助类
 */
public class WordIdentifyUtil {

    private WordIdentifyHelper helper = null;

    // 设置随机数（0~2）
    public static int getRandomNum() {
        // A new Random on each call; nextInt(3) gives 0, 1 or 2, which setCurrentObject maps to a
        // mode.
        Random r = new Random();
        return r.nextInt(3);
    }

    // 将乱序后的答案填入ABCD四个答案
    public static void setAns(Object[] mAnss, WordIdentifyInfo[] mAns) {
        // Copies exactly the first four elements, so mAnss needs at least four WordIdentifyInfo
        // items, otherwise an index or cast exception is thrown; mAns must also have room for
        // four.
        for (int i = 0; i < 4; i++) {
            mAns[i] = (WordIdentifyInfo) mAnss[i];
        }
    }

    // 设置数字图片
    private static final int[] timeRes = new int[]{R.drawable.w_0,
            R.drawable.w_1, R.drawable.w_2, R.drawable.w_3, R.drawable.w_4,
            R.drawable.w_5, R.drawable.w_6, R.drawable.w_7, R.drawable.w_8,
            R.drawable.w_9};

    /**
     * With flag true, a 0 hides the view instead of drawing it, which is how leading zeros are
     * dropped. Values outside 0 to 9 leave the view untouched, and a null view does nothing. Other
     * values only set the background; visibility is left to the caller.
     */
    public static void setNumber(int num, View img_num, boolean flag) {
        if (img_num == null)
            return;
        switch (num) {
            case 0:
                if (flag) {
                    img_num.setVisibility(View.GONE);
                } else {
                    img_num.setBackgroundResource(timeRes[0]);
                }
                break;
            case 1:
                img_num.setBackgroundResource(timeRes[1]);
                break;
            case 2:
                img_num.setBackgroundResource(timeRes[2]);
                break;
            case 3:
                img_num.setBackgroundResource(timeRes[3]);
                break;
            case 4:
                img_num.setBackgroundResource(timeRes[4]);
                break;
            case 5:
                img_num.setBackgroundResource(timeRes[5]);
                break;
            case 6:
                img_num.setBackgroundResource(timeRes[6]);
                break;
            case 7:
                img_num.setBackgroundResource(timeRes[7]);
                break;
            case 8:
                img_num.setBackgroundResource(timeRes[8]);
                break;
            case 9:
                img_num.setBackgroundResource(timeRes[9]);
                break;
            default:
                break;
        }
    }

    public WordIdentifyUtil() {
        helper = new WordIdentifyHelper();
    }

    // 进入单词识记分数报告
    public static void enterScoreReport(Activity cxt, WordLearnPack mWordPcks,
                                        IWordIdentify mCurrentObject, int mViewType) {
        // Results are settled and the current question object is finished before the report
        // starts. book_id and unit_id are copied from the intent that opened this activity, so the
        // report sees the same book and unit.
        mWordPcks.setResult();
        mCurrentObject.finish();
        Intent it = cxt.getIntent();
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        String unitId = it.getStringExtra("unit_id");
        String bookId = it.getStringExtra("book_id");
        extras.putString("book_id", bookId);
        extras.putString("unit_id", unitId);
        extras.putInt("dictate_id", 2);
        // Keeps only the low eight bits of the view type, e.g. 0x0301 becomes 1.
        extras.putInt("type_id", mViewType & 0x000000ff);
        intent.putExtras(extras);
        // Hands the finished question object to the Director singleton so the report screen can
        // reach it after this activity finishes.
        Director.getInstance().setDictateFlow(mCurrentObject);
        intent.setClass(cxt, ShellScoreReport.class);
        cxt.startActivity(intent);
        cxt.finish();
    }

    public List<WordIdentifyInfo> getThreeWord(String query, String count) {
        return helper.getThreeWord(query, count);
    }

    // 根据已有单词数量, 判断需要从数据库中抽取单词的数量
    public int needCount(List<WordIdentifyInfo> list) {
        // The count needed is three minus those already present: 0 gives 3, 2 gives 1, and three
        // or more give 0.
        int result = 0;
        int size = list.size();
        switch (size) {
            case 0:
                result = 3;
                break;
            case 1:
                result = 2;
                break;
            case 2:
                result = 1;
                break;
            case 3:
                result = 0;
                break;
            default:
                result = 0;
        }
        return result;
    }

    // 根据类型设置识记模式，3001为随机模式
    public static WordIdentifyType setCurrentObject(String mType) {
        WordIdentifyType identifyType = null;
        // Throws NumberFormatException if mType is not a number, and any code other than 3001 to
        // 3004 leaves the result null. For 3001 the mode is drawn at random: 0 gives AUDIO2CN, 1
        // gives EN2CN and 2 gives CN2EN.
        switch (Integer.parseInt(mType)) {
            case 3002:
                identifyType = WordIdentifyType.AUDIO2CN;
                break;
            case 3003:
                identifyType = WordIdentifyType.CN2EN;
                break;
            case 3004:
                identifyType = WordIdentifyType.EN2CN;
                break;
            case 3001:
                int res = WordIdentifyUtil.getRandomNum();
                switch (res) {
                    case 0:
                        identifyType = WordIdentifyType.AUDIO2CN;
                        break;
                    case 1:
                        identifyType = WordIdentifyType.EN2CN;
                        break;
                    case 2:
                        identifyType = WordIdentifyType.CN2EN;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return identifyType;
    }

    // 返回按钮UI反馈Dialog
    public static void showExitAlertDialog(final ActorBaseWordIdentify actor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(actor.getContext());
        builder.setMessage(R.string.identify_back_Confirm_msg);
        // Confirming marks the actor as sent to the background, then broadcasts and finishes
        // through showPreView; cancelling only closes the dialog, and the exercise goes on.
        builder.setPositiveButton(R.string.dictate_back_Confirm_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        actor.setBackground(true);
                        WordIdentifyUtil.showPreView(actor.getContext());
                    }
                });
        builder.setNegativeButton(R.string.dictate_back_Confirm_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // 返回上一界面
    private static void showPreView(Activity cxt) {
        // Broadcasts the identify request code with no data through the app module, then closes
        // the activity.
        AppModule.instace().broadcast(cxt, ConstDef.REQUEST_IDENTIFY, null);
        cxt.finish();
    }

    // 乱序4个单词
    public static void shuffle(IWordIdentify mCurrentObject,
                               WordIdentifyInfo[] mAns) {
        // Shuffles the list returned by the question object in place and copies its first four
        // items into mAns, so that list needs at least four entries.
        List<WordIdentifyInfo> ansList = mCurrentObject.getWordIdentifyList();
        Collections.shuffle(ansList);
        setAns(ansList.toArray(), mAns);
    }

    public static String getTranslate(String source) {
        String result = "";
        // Text is cut at the first backslash only when it isn't the first character, so "apple \
        // extra" gives "apple". The source must not be null, since indexOf on it would throw.
        int idx = source.indexOf("\\");
        if (idx > 0) {
            result = source.substring(0, idx).trim();
        } else {
            result = source;
        }

        // Full-width comma and parentheses become ASCII, so the steps after this one see one form.
        result = result.replaceAll("，", ",");
        result = result.replaceAll("（", "(");
        result = result.replaceAll("）", ")");
        result = StringUtils.delString(result, "(", ")");
        // Removes each run of word characters followed by a dot, such as a part-of-speech label,
        // so "n.苹果" becomes "苹果".
        result = result.replaceAll("\\w+\\.", "");
        result = result.replaceAll("\\&", "");
        result = StringUtils.subString(result, ",", 2).trim();
        return result;
    }

}
