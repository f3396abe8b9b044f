/*
 * Shows the dictation settings drop-down below the settings button and applies its choices. The
 * constructor builds the window, computes its offset and wires the rows in that order, because the
 * offset uses the screen size read while building the window and the rows are looked up in the
 * inflated menu view. Tapping the play-count row opens a setting dialog for the count label,
 * tapping the auto-record row flips the global flag and persists it, and the finish button closes
 * the popup and asks the owning shell to finish.
 */
package com.iflytek.elpmobile.app.dictateword.phone_dictate;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.setting.DialogSetting;
import com.iflytek.elpmobile.framework.ui.entity.ActivityCenter;
import com.iflytek.elpmobile.logicmodule.dictate.dao.UserSettingHelper;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.utils.OSUtils;

import java.lang.ref.WeakReference;

public class PhoneSettingPopupWindow implements OnClickListener {

	private UserSettingHelper mHelper;

	private DialogSetting mShowDialog = null;
	
	private PopupWindow mPopupWindow = null;
	
	/**
	 * 窗口X坐标
	 */
	private int _finalX;
	
	/**
	 * 窗口Y坐标
	 */
	private int _finalY;
	
	/**
	 * 窗口X偏移
	 */
	private int _refX = -221;
	
	/**
	 * 窗口Y偏移
	 */
	private int _refY = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	
	/**
	 * 屏幕宽度
	 */
	private int mScreenWidth;
	
	/**
	 * 屏幕高度
	 */
	private int mScreenHeight;
	
	/**
	 * Held weakly so the popup does not keep the shell alive; finishDictate does nothing once it
	 * is collected.
	 */
	private WeakReference<ShellPhoneDictate> mShell = null;
	
	private Context mContext                = null;
	private View mMenuView;
	private TextView mCountValue;
	private TextView mAutoValue;
	
	private Button mControlTV;
	
	public PhoneSettingPopupWindow(Context context, ShellPhoneDictate shell) {
		
		mContext    = context; 
		mShell      = new WeakReference<ShellPhoneDictate>(shell);
		mShowDialog = new DialogSetting(context);
		mHelper     = new UserSettingHelper();
		
		initialize();
	}
	
	
	private void initialize() {
		initPopupWindow();
		initFinalOffset();
		initControl();
	}
	
	
	private void initPopupWindow() {
		
		// Screen size read here is reused by initFinalOffset; with a 720-pixel width the window is
		// (int)(720 * 0.58) = 417 pixels wide.
		mScreenWidth    = OSUtils.getScenceWidth();
		mScreenHeight   = OSUtils.getScreenHeight();
		// The context must be the Activity whose layout contains the settings button, since it is
		// cast and searched here.
		mControlTV      = (Button)((Activity)mContext).findViewById(R.id.dictate_scence_setting_btn);
		mMenuView       = ActivityCenter.getView(mContext, R.layout.phone_dictate_setting_popup);
		
		/*窗口的宽度为屏幕的宽度的%58*/
		mPopupWindow    = new PopupWindow(mMenuView, (int) (mScreenWidth * 0.58), ViewGroup.LayoutParams.WRAP_CONTENT);
		/* 设置背景 */
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		/* 充许焦点 */
		mPopupWindow.setFocusable(true);
		/* 充许触摸 */
		mPopupWindow.setTouchable(true);
		/* 充许外部触摸 */
		mPopupWindow.setOutsideTouchable(true);
	}
	
	private void initControl() {
		// All three ids must exist in phone_dictate_setting_popup; each view routes its taps
		// through onClick.
		RelativeLayout pcRel = (RelativeLayout) mMenuView.findViewById(R.id.setting_play_count_relative);
		RelativeLayout arRel = (RelativeLayout) mMenuView.findViewById(R.id.setting_auto_record_relative);
		Button         fBtn  = (Button) mMenuView.findViewById(R.id.setting_dictate_finish_btn);
		
		pcRel.setOnClickListener(this);
		arRel.setOnClickListener(this);
		fBtn.setOnClickListener(this);
		
		mCountValue = (TextView) mMenuView.findViewById(R.id.setting_count_value_tv);
		mAutoValue  = (TextView) mMenuView.findViewById(R.id.setting_auto_record_value);
		
		// Label is the current read count followed by 次, so a count of 2 shows as 2次.
		mCountValue.setText(new StringBuilder().append(GlobalVariables.getReadTimes()).append("次").toString());
		
		if (GlobalVariables.getAutoRecordType()) {// 自动录音打开
			mAutoValue.setTextColor(mContext.getResources().getColor(R.color.popup_switch_on));
			mAutoValue.setText("开");
		} else {
			mAutoValue.setTextColor(mContext.getResources().getColor(R.color.popup_switch_off));
			mAutoValue.setText("关");
		}
		
	}
	
	private void initFinalOffset() {
		// Offsets are scaled from a 480x800 reference screen. On 720x1280, scaleX 1.5 gives
		// (int)(1.5 * -221) = -331, and since _refY is WRAP_CONTENT (-2), scaleY 1.6 gives
		// (int)(-3.2) = -3.
		float _scaleX = (float) mScreenWidth / 480;
		float _scaleY = (float) mScreenHeight / 800;
		_finalX = (int) (_scaleX * _refX);
		_finalY = (int) (_scaleY * _refY);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_play_count_relative:
			setCount();
			break;
		case R.id.setting_auto_record_relative:
			setAutoRecordType();
			break;
		case R.id.setting_dictate_finish_btn:
			finishDictate();
			break;
		}
	}
	
	
	private void finishDictate() {
		ShellPhoneDictate shell = mShell.get();
		// The popup closes only while the shell is alive; otherwise the tap does nothing.
		if (null != shell) {
			mPopupWindow.dismiss();
			shell.finishDictate();
		}
	}
	

	public void show() {
		// Anchors the window below the settings button, shifted by the scaled offsets.
		mPopupWindow.showAsDropDown(mControlTV, _finalX, _finalY);
	}
	
	
	public boolean isDismiss() {
		// True when the window is missing or not showing; showSettingPop relies on it to avoid
		// showing twice.
		return null == mPopupWindow || !mPopupWindow.isShowing();
	}
	
	
	public void dismiss() {
		mPopupWindow.dismiss();
	}
	
	
	/**
	 * 设置播放次数
	 */
	private void setCount() {
		// Hands the dialog the count label together with its current text, such as 2次.
		mShowDialog.showDictateDialog(mCountValue, GlobalVariables.getReadTimesTitle(),
				String.valueOf(mCountValue.getText()));
	}

	/**
	 * 切换自动录音开关并保存
	 */
	private void setAutoRecordType() {
		// The label is set from the old value before the flip: when on, it shows 关, and the new
		// value false is stored in GlobalVariables and passed to the helper as the string "false".
		boolean value = GlobalVariables.getAutoRecordType();
		if (value) {// 自动录音打开
			mAutoValue.setTextColor(mContext.getResources().getColor(R.color.popup_switch_off));
			mAutoValue.setText("关");
		} else {
			mAutoValue.setTextColor(mContext.getResources().getColor(R.color.popup_switch_on));
			mAutoValue.setText("开");
		}
		
		value = !value;

		GlobalVariables.setAutoRecordType(value);

		mHelper.updateAutoRecordType(String.valueOf(value));
	
	}
	
	

}
