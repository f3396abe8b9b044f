package com.iflytek.elpmobile.app.dictateword.phone_dictate.actor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;

/**
 * Shows a modal result panel. Each call to showResultDlg inflates a fresh layout and builds a new
 * Dialog; nothing is reused between calls.
 */
public class DictateResultDialog {
	private LinearLayout mRightLayout;
	private LinearLayout mWrongLayout;
	private View mView;
	private Dialog mDialog=null;
	private Context mContext;
	private ImageView mImgView;
	private TextView mTextView;
	
	public DictateResultDialog(Context context){
		this.mContext=context;
	}
	/**
	 * isRight true marks a correct answer: it shows the right layout and the correct image. False
	 * shows the wrong layout and puts result into the answer text. initLayout must run first
	 * because the later calls use the views it assigns.
	 */
	public void showResultDlg(String result,boolean isRight){
		initLayout();
		setLayoutVisibility(isRight);
		if(isRight){
			mImgView.setBackgroundResource(R.drawable.panad_correct);
		}else{
			mImgView.setBackgroundResource(R.drawable.panad_error);
			mTextView.setText(result);
		}
		showDialog();
	}
	
	/**
	 * True when no dialog exists yet, when dismissDialog has cleared it, or when it is no longer
	 * showing.
	 */
	public boolean  isDismiss(){
		return mDialog==null|| !mDialog.isShowing();
	}
	
	/**
	 * Exceptions from dismiss are printed and swallowed. mDialog is cleared only when dismiss
	 * returns normally.
	 */
	public void dismissDialog(){
		try{
			if( !isDismiss()){
				mDialog.dismiss();
				mDialog=null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void initLayout(){
		mView=View.inflate(mContext, R.layout.phone_dictate_result_mask_dialog, null);
		mRightLayout=(LinearLayout)mView.findViewById(R.id.dictate_result_right_layout);
		mWrongLayout=(LinearLayout)mView.findViewById(R.id.dictate_result_wrong_layout);
		mImgView=(ImageView)mView.findViewById(R.id.dictate_result_img);
		mTextView=(TextView)mView.findViewById(R.id.dictate_right_answer_textview);
	}
	/**
	 * PHONE_DICTATE_PAUSE is broadcast after show, and PHONE_DICTATE_RESUME from the dismiss
	 * listener, so every shown dialog sends both. Touches outside the dialog never cancel it.
	 */
	private void showDialog(){
		mDialog=new Dialog(mContext, R.style.ResultDialog);
		mDialog.setContentView(mView);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				AppModule.instace().broadcast(mContext, ConstDef.PHONE_DICTATE_RESUME, null);
			}
		});
		mDialog.show();
		AppModule.instace().broadcast(mContext, ConstDef.PHONE_DICTATE_PAUSE, null);
		mDialog.setCanceledOnTouchOutside(false);
	}
	
	private void setLayoutVisibility(boolean isRight){
		if(isRight){
			mRightLayout.setVisibility(View.VISIBLE);
			mWrongLayout.setVisibility(View.GONE);
		}else{
			mRightLayout.setVisibility(View.GONE);
			mWrongLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void setDialogAttri(Dialog dialog){
		WindowManager manager=dialog.getWindow().getWindowManager();
		Display display=manager.getDefaultDisplay();
		WindowManager.LayoutParams params=dialog.getWindow().getAttributes();
		// The window is 70% of the display width, truncated. For example, 1080 px gives 756.
		params.width=(int)(display.getWidth()*0.7);
		dialog.getWindow().setAttributes(params);
	}
}
