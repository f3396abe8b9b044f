/*
 * Shows a popup below the paper-dictation settings button where the user can open dialogs for the
 * read count and the switch time, or finish the dictation. The constructor keeps only a weak
 * reference to the actor. onCreate must run before any show, dismiss or isShowing call, because it
 * resolves that reference, measures the screen, scales the anchor offset and builds the window and
 * its views. Clicks come in through onClick, which sends the two setting rows to the shared
 * DialogSetting and the finish button back to the actor.
 */
package com.iflytek.elpmobile.app.dictateword.paper_dictate;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.setting.DialogSetting;
import com.iflytek.elpmobile.framework.ui.entity.ActivityCenter;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.utils.OSUtils;

import java.lang.ref.WeakReference;

public class PaperPicPopupWindow implements View.OnClickListener {
	private PopupWindow mPopupWindow = null;
	private int _finalX, _finalY;
	/**
	 * Offsets from the anchor in pixels of a 480 by 800 reference screen; initFinalOffset scales
	 * them to the real screen.
	 */
	private int _refX = -221;
	private int _refY = -2;
	private int mScreenWidth,mScreenHeight;
	private View mMenuView;
	private WeakReference<ActorPaperDictate> mActor = null;
	private ActorPaperDictate mPaperActor = null;
	private Context mCtx = null;	
	private TextView mTimeValue_tv, mCountValue_tv;
	private Button mControlTV;
	private DialogSetting mShowDialog = null;
	private int mPlayCount = 0;
	private int mPlayTime = 0;
	
	public PaperPicPopupWindow(Context context,ActorPaperDictate actor){
		mCtx = context;
		mActor = new WeakReference<ActorPaperDictate>(actor);
		mShowDialog = new DialogSetting(context);
	}
	
	public void onCreate(){
		// The reference is resolved once, here; if the actor is already gone this stays null and
		// the finish button then does nothing.
		mPaperActor = mActor.get();
		mScreenWidth = OSUtils.getScenceWidth();
		mScreenHeight = OSUtils.getScreenHeight();
		initFinalOffset();
		mControlTV = (Button) ((Activity) mCtx).findViewById(R.id.paper_dictate_set_btn);
		mMenuView = ActivityCenter.getView(mCtx, R.layout.paper_dictate_popupwindow);
		// The window takes 58% of the screen width, so a 720-wide screen gives (int)(720 * 0.58) =
		// 417 px.
		mPopupWindow = new PopupWindow(mMenuView, (int)(mScreenWidth * 0.58), LayoutParams.WRAP_CONTENT);        
	    // A non-null background, together with the outside-touchable flag, lets touches outside
	    // the window dismiss it.
	    mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		initView();
	}
	
	private void initView(){
		mPlayCount = GlobalVariables.getReadTimes();
		mPlayTime = GlobalVariables.getSwitchTime();
		RelativeLayout playTime_rel = (RelativeLayout)mMenuView.findViewById(R.id.play_time_relative);
		RelativeLayout playCount_rel =  (RelativeLayout)mMenuView.findViewById(R.id.play_count_relative);
		mTimeValue_tv = (TextView)mMenuView.findViewById(R.id.time_value_tv);
		mCountValue_tv = (TextView)mMenuView.findViewById(R.id.count_value_tv);
		Button finish_btn = (Button)mMenuView.findViewById(R.id.paper_dictate_finish_btn);
		
		playTime_rel.setOnClickListener(this);
		playCount_rel.setOnClickListener(this);
		finish_btn.setOnClickListener(this);
		mCountValue_tv.setText(new StringBuilder(String.valueOf(mPlayCount)).append("次").toString()); // 单位:次
		// The switch time is held in milliseconds and shown in whole seconds, so 2500 becomes 2秒
		// by integer division.
		mTimeValue_tv.setText(new StringBuilder(String.valueOf(mPlayTime/1000)).append("秒").toString());
	} 
	
	private void initFinalOffset(){
		// Each axis is scaled on its own. On a 720 by 1280 screen scaleX is 1.5 and scaleY is 1.6,
		// so the offsets become (int)(-331.5) = -331 and (int)(-3.2) = -3, since the cast rounds
		// toward zero.
		float _scaleX = mScreenWidth / 480.f;
		float _scaleY = mScreenHeight / 800.f;
		_finalX = (int) (_refX * _scaleX);
		_finalY = (int) (_refY * _scaleY);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.play_count_relative:setCount();break;
		case R.id.play_time_relative:setTime();break;
		case R.id.paper_dictate_finish_btn:finishDictate();break;
		default:break;
		}
	}
	
	private void finishDictate(){
		// The window closes before the actor is told, so it does not stay on screen while the
		// actor ends the dictation.
		if(mPaperActor != null){
			mPopupWindow.dismiss();
			mPaperActor.finishDictateClick();
		}
	}

	public boolean isShowing(){
		return mPopupWindow.isShowing();
	}
	
	public void showPopWindow(){
		mPopupWindow.showAsDropDown(mControlTV, _finalX, _finalY);
	}
	
	public void dismiss(){
		mPopupWindow.dismiss();
	}
	
	private void setCount(){
		String value = String.valueOf(mCountValue_tv.getText());
		// The dialog gets the target view and its current text, with the unit suffix still on it.
		mShowDialog.showDictateDialog(mCountValue_tv,GlobalVariables.getReadTimesTitle(), value);
	}
	
	private void setTime(){
		String value = String.valueOf(mTimeValue_tv.getText());
		mShowDialog.showDictateDialog(mTimeValue_tv,GlobalVariables.getSwitchTimeTitle(), value);
	}
	
}
