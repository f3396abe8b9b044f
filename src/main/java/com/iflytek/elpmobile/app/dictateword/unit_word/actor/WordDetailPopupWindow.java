/*
 * Builds and drives a drop-down popup on the word detail screen that turns word hiding on or off
 * and picks the hidden kind. The constructor only stores the context and a weak reference to the
 * actor. onCreate must run before any show, dismiss, click or isShowing call, because it creates
 * the popup, binds the row views and resolves the actor. Tapping the switch flips the global
 * hidden flag, restyles the rows, saves the new value through UserSettingHelper and passes the
 * actor its current index again. Tapping the kind row opens a selection dialog aimed at the kind
 * label.
 */
package com.iflytek.elpmobile.app.dictateword.unit_word.actor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.setting.DialogSetting;
import com.iflytek.elpmobile.framework.ui.entity.ActivityCenter;
import com.iflytek.elpmobile.logicmodule.dictate.dao.UserSettingHelper;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.utils.OSUtils;
import com.iflytek.elpmobile.utils.StringUtils;

import java.lang.ref.WeakReference;

public class WordDetailPopupWindow implements View.OnClickListener{
	
	private PopupWindow mPopupWindow = null;
	private View mMenuView;
	
	private int _finalX;
	private int _finalY;
	/**
	 * Reference offsets in pixels for a 480x800 screen; initFinalOffset scales them to the real
	 * screen before showPopWindow uses them.
	 */
	private int _refX = -221;
	private int _refY = -2;
	
	private int mScreenWidth;
	private int mScreenHeight;
	
	private Context mCtx = null;
	
	private Button mControlTV;
	
	private TextView mKind = null;
	private TextView mWordHiddentTv = null;
	
	private ImageButton mOn_Off = null;
	
	//显示下拉框
	private DialogSetting mShowDialog = null;
	
	// 该Avtor的引用
	private WeakReference<ActorWordDetail> ref = null;
	// 该Avtor
	private ActorWordDetail mActor = null;
	
	private UserSettingHelper mHelper = null;
	
	//单词是否隐藏
	private RelativeLayout word_hidden_switch = null;
	//单词类别
	private RelativeLayout word_hidden_kind = null;
	
	/**
	 * 构造函数
	 * @param ctx
	 * @param actor
	 */
	public WordDetailPopupWindow(Context ctx, ActorWordDetail actor){
		mCtx = ctx;
		mShowDialog = new DialogSetting(mCtx);
		// Held weakly so this popup does not keep the actor reachable; onCreate reads it once into
		// mActor.
		ref = new WeakReference<ActorWordDetail>(actor);
		mHelper = new UserSettingHelper();
	}
	
	/**
	 * @fun	创建
	 * 
	 */
	public void onCreate(){
		// 获得屏幕的宽度
		mScreenWidth = OSUtils.getScenceWidth();
		mScreenHeight = OSUtils.getScreenHeight();
		
		// Depends on the screen size read just above; without it both scales would be zero and so
		// would the offsets.
		initFinalOffset();
		
		// The context must be an Activity whose current layout contains this button, because it is
		// the anchor the popup drops down from.
		mControlTV = (Button) ((Activity)mCtx).findViewById(R.id.unitword_word_detail_set_btn);
    	
    	mMenuView = ActivityCenter.getView(mCtx, R.layout.word_hidden_popupwindow);
    	
	    // Width is 58% of the screen, truncated: a 720-pixel screen gives 417.
	    mPopupWindow = new PopupWindow(mMenuView, (int)(mScreenWidth*0.58), LayoutParams.WRAP_CONTENT);
    	
    	// A background drawable is set so that, with the focusable and outside-touchable flags
    	// below, a touch outside the popup dismisses it.
    	mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    	
    	mPopupWindow.setFocusable(true);
    	mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		
		initView();
		
		// Yields null if the actor has already been garbage collected.
		mActor = ref.get();
	}
	
	/**
	 * @fun	初始化界面
	 */
	private void initView(){
		word_hidden_switch = (RelativeLayout)mMenuView.findViewById(R.id.word_hidden_popupwindow_on_off_rly);
		word_hidden_switch.setOnClickListener(this);
		word_hidden_kind = (RelativeLayout)mMenuView.findViewById(R.id.word_hidden_popupwindow_kind_rly);
		mKind = (TextView) mMenuView.findViewById(R.id.hidden_value_tv);
		mWordHiddentTv = (TextView) mMenuView.findViewById(R.id.word_hidden_title);
		wordHiddenInit(mKind);
		word_hidden_kind.setOnClickListener(this);
		mOn_Off = (ImageButton) mMenuView.findViewById(R.id.word_hidden_on_off);
		mOn_Off.setOnClickListener(this);
		
		// Styles the switch and enables or disables the kind row from the stored hidden flag, so
		// the popup opens matching the current setting.
		setClickable(GlobalVariables.getWordHiddenType());
	}
	
	/**
	 * @fun	点击后设置状态及背景
	 * @param flag
	 */
	public void setClickable(boolean flag){
		// Index 0 of both arrays is the off style and index 1 the on style.
		String[] colors = new String[]{"#aaaaaa","#333333"};
		int[] RID = new int[]{R.drawable.s_off, R.drawable.s_on};
		
		// With hiding off the kind row ignores taps, so the kind can only be changed while the
		// switch is on.
		word_hidden_kind.setClickable(flag);
		if(!flag){
			setBackgroundAndColor(RID[0], colors[0]);
		}
		else {
			setBackgroundAndColor(RID[1], colors[1]);
		}
	}
	
	/***
	 * @fun	设置开关背景及文本颜色
	 * @param resID
	 * @param backGroundColor
	 */
	private void setBackgroundAndColor(int resID, String backGroundColor){
		mOn_Off.setBackgroundResource(resID);
		setTextColor(backGroundColor);
	}
	
	/***
	 * @fun	更改标题及类别的文本颜色
	 * @param backGroundColor
	 */
	private void setTextColor(String backGroundColor){
		// Color.parseColor throws IllegalArgumentException on a malformed string; the only caller
		// passes the fixed values from setClickable.
		mWordHiddentTv.setTextColor(Color.parseColor(backGroundColor));
		mKind.setTextColor(Color.parseColor(backGroundColor));
	}
	
	/***
	 * @fun	获得隐藏单词类别
	 * @param textView
	 */
	private void wordHiddenInit( TextView textView){
		textView.setText(getWordHidden(GlobalVariables.getWordState()));
	}
	
	/***
	 * @fun	获得隐藏类别的显示文本
	 * @param wordhidden
	 * @return
	 */
	public String getWordHidden(String wordhidden){
		// The stored text is parsed with 0 as the fallback, and a value matching neither
		// hidden-kind constant gives an empty label.
		int state = StringUtils.parseInt(wordhidden, 0);
		return (state == ConstDef.WORD_HIDDEN_SELF? GlobalVariables.getResourceString(R.string.word_hidden_self) :
			   (state == ConstDef.WORD_HIDDEN_TRANSLATE? GlobalVariables.getResourceString(R.string.word_hidden_translate) : ""));
	}
	
	
	/**
	 * @fun	按屏幕比例计算弹出位置偏移
	 * 
	 */
	private void initFinalOffset(){
		// Example: on a 720x1280 screen the scales are 1.5 and 1.6, so _finalX = (int)(-331.5) =
		// -331 and _finalY = (int)(-3.2) = -3, since the int cast truncates toward zero.
		float _scaleX = mScreenWidth/(float)480;
		float _scaleY = mScreenHeight/(float)800;
		_finalX = (int) (_refX*_scaleX);
		_finalY = (int) (_refY*_scaleY);
	}
	
	/**
	 * @fun 点击事件响应
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The row and the button inside it both toggle the switch.
		case R.id.word_hidden_popupwindow_on_off_rly :
		case R.id.word_hidden_on_off:
			turnSwitch();
			// Runs after turnSwitch, so the flag read here is the newly flipped value, and that is
			// what gets saved.
			mHelper.updateWordHiddenType(String.valueOf(GlobalVariables.getWordHiddenType()));
			break;
		case R.id.word_hidden_popupwindow_kind_rly :
			setHiddenKind();
			// The popup closes once the dialog is requested; the dialog receives mKind as its
			// target view.
			mPopupWindow.dismiss();
			break;
		default:
			break;
		}
	}
	
	/***
	 * @fun	控制开关
	 */
	public void turnSwitch(){
		boolean value = GlobalVariables.getWordHiddenType();
		GlobalVariables.setWordHiddenType(!value);
		setClickable(!value);
		// After the flag changes, the popup closes and the actor is handed its current index
		// again.
		mPopupWindow.dismiss();
		mActor.setIndexNo(mActor.getIndex());
	}
	
	/***
	 * 弹出框是否显示
	 * @return
	 */
	public boolean isShowing(){
		return mPopupWindow.isShowing();
	}
	
	public void showPopWindow(){
		// The negative scaled offsets shift the popup left and up from the button's lower-left
		// corner.
		mPopupWindow.showAsDropDown(mControlTV, _finalX, _finalY);
	}
	
	public void dismiss(){
		mPopupWindow.dismiss();
	}
	
	private void setHiddenKind(){
		// The label's current text goes to the dialog as the selected value, and the label itself
		// as the view it works with.
		String value = (String) mKind.getText();
		mShowDialog.showDictateDialog(mKind, GlobalVariables.getWordHiddenTitle(), value);
	}
}
