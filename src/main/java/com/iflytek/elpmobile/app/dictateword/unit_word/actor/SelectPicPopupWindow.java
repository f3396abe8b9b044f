/*
 * Builds a drop-down popup of word filters under the period selector: "all words", one entry per
 * word type from the given collection, then "learned" and "unlearned". Each entry's TextView
 * carries a FilterInfo as its tag; a click copies that filter into the actor's filter state, asks
 * the actor to reload words by type, and closes the popup. createPopupWindow must run before
 * showPopWindow, isShowing or dismiss, since they use the popup and anchor it creates.
 */
package com.iflytek.elpmobile.app.dictateword.unit_word.actor;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.framework.ui.entity.ActivityCenter;
import com.iflytek.elpmobile.utils.OSUtils;

import java.util.Collection;

/**
 * 描述: 实现自定义弹出框效果
 *
 */
public class SelectPicPopupWindow implements View.OnClickListener {
    // 属性
    private PopupWindow mPopupWindow = null;
    /**
     * Horizontal shift computed in showPopWindow to center the popup under the anchor.
     */
    private int mXoff = 0;
    /**
     * mMenuView is the inflated popup content; mControlTV is the anchor view in the host activity.
     */
    private View mMenuView, mControlTV;
    private int mScreenWidth;
    private Collection<String> mWordsType = null; //词汇集合
    private ActorWordChoice mActor = null;
    private Context mCtx = null;

    /**
     * @param context 所在的Activity
     * @param actor   选择词汇类型后通知的Actor
     */
    public SelectPicPopupWindow(Context context, ActorWordChoice actor) {
        mCtx = context;
        mActor = actor;
    }

    /**
     * Each call builds a fresh popup and anchor lookup from the given collection, replacing any
     * earlier one.
     */
    public void createPopupWindow(Collection<String> list) {
        mWordsType = list;
        setPopupWindow();
    }

    /**
     * 构建PopupWindow
     */
    private void setPopupWindow() {
        mScreenWidth = OSUtils.getScenceWidth();
        // The context is cast to Activity, so it must be an Activity whose layout contains the
        // select_period_linear view.
        mControlTV = ((Activity) mCtx)
                .findViewById(R.id.select_period_linear);
        mMenuView = ActivityCenter.getView(mCtx,
                R.layout.unitword_select_popupwindow);
        // Width is half the scene width and height wraps the entries.
        mPopupWindow = new PopupWindow(mMenuView, mScreenWidth / 2,// 宽
                ViewGroup.LayoutParams.WRAP_CONTENT);// 高

        // 需要设置一下此参数，点击外边可消失
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置此参数获得焦点
        mPopupWindow.setFocusable(true);
        // 设置可点击
        mPopupWindow.setTouchable(true);
        // 设置点击窗口外边窗口消失
        mPopupWindow.setOutsideTouchable(true);

        addView(mMenuView, mCtx);
    }

    /****************************************************************************
     * 【功 能 】动态添加可显示的单词类型
     * 【参 数 】父视图、上下文
     *
     ****************************************************************************/
    private void addView(View view, Context ctx) {
        LinearLayout linear = (LinearLayout) view
                .findViewById(R.id.center_popwindow);

        // 初始化全部词汇的文本
        LinearLayout allword_linear = (LinearLayout) ActivityCenter.getView(
                ctx, R.layout.popupwindow_textview);
        TextView allword_tv = (TextView) allword_linear
                .findViewById(R.id.popwin_tv);
        // The int constructor leaves Name empty, so the all, learned and unlearned filters are
        // identified by Id alone.
        allword_tv.setTag(new FilterInfo(WordConstDef.ALL_WORDS_ID));
        allword_tv.setText(WordConstDef.ALL_WORDS_TEXT);
        linear.addView(allword_linear, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Type entries and the divider line are added only for a non-empty collection, giving the
        // order: all, each type, line, learned, unlearned.
        if (mWordsType != null && !mWordsType.isEmpty()) {
            // 循环添加特定课本的不同单元的词汇类型
            for (String wordType : mWordsType) {
                LinearLayout period_linear = (LinearLayout) ActivityCenter
                        .getView(ctx, R.layout.popupwindow_textview);
                TextView period_tv = (TextView) period_linear
                        .findViewById(R.id.popwin_tv);
                period_tv.setTag(new FilterInfo(wordType));
                period_tv.setText(wordType);
                period_tv.setOnClickListener(this);
                linear.addView(period_linear, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // 初始化一条横线
            ImageView line = new ImageView(ctx);
            line.setBackgroundResource(R.drawable.poplist_line);
            linear.addView(line, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // 初始化已掌握词汇的文本
        LinearLayout learnedWord_linear = (LinearLayout) ActivityCenter.getView(
                ctx, R.layout.popupwindow_textview);
        TextView learnedWord_tv = (TextView) learnedWord_linear
                .findViewById(R.id.popwin_tv);
        learnedWord_tv.setTag(new FilterInfo(WordConstDef.LEARNED_WORDS_ID));
        learnedWord_tv.setText(WordConstDef.LEARNED_WORDS_TEXT);
        linear.addView(learnedWord_linear, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 初始化未掌握词汇的文本
        LinearLayout unlearnWord_linear = (LinearLayout) ActivityCenter.getView(
                ctx, R.layout.popupwindow_textview);
        TextView unlearnWord_tv = (TextView) unlearnWord_linear
                .findViewById(R.id.popwin_tv);
        unlearnWord_tv.setTag(new FilterInfo(WordConstDef.UNLEARN_WORDS_ID));
        unlearnWord_tv.setText(WordConstDef.UNLEARN_WORDS_TEXT);
        linear.addView(unlearnWord_linear, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        unlearnWord_linear.setFocusable(true);

        // The three fixed entries get their click listener here; type entries get it inside the
        // loop.
        allword_tv.setOnClickListener(this);
        learnedWord_tv.setOnClickListener(this);
        unlearnWord_tv.setOnClickListener(this);
    }

    /****************************************************************************
     * 【功 能 】查询特定单元的特定类型的词汇
     * 【参 数 】某个类型的文本框上绑定的筛选项
     *
     ****************************************************************************/
    private void setWords(Object obj) {
        // Tags that are not FilterInfo are ignored; assign copies the chosen filter into the
        // actor's own FilterInfo object before the reload, so the actor keeps the selection.
        if (obj instanceof FilterInfo) {
            FilterInfo info = ((FilterInfo) obj);
            mActor.getFilterInfo().assign(info);
            if (mActor != null) {
                mActor.getWordsByType(info.Id, info.Name);
                dismiss();
            }
        }
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void showPopWindow() {
        // 设置PopupWindow的显示位置，相对控件水平居中
        mXoff = (mPopupWindow.getWidth() - mControlTV.getWidth()) / 2;
        mPopupWindow.showAsDropDown(mControlTV, -mXoff, 0);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        setWords(v.getTag());
    }

    /**
     * 筛选项
     */
    public static class FilterInfo {
        public int Id = 0;

        public String Name = "";

        public FilterInfo(int id) {
            this.Id = id;
        }

        public FilterInfo(String wordType) {
            this.Id = WordConstDef.PERIOD_WORDS_ID;
            this.Name = wordType;
        }

        /**
         * Copies both fields into this existing object rather than replacing it, so any holder of
         * this instance sees the new filter.
         */
        public void assign(FilterInfo other) {
            this.Id = other.Id;
            this.Name = other.Name;
        }
    }
}
