/*
 * Builds the phone dictation screen: it inflates one layout, creates a DictateMediator, hands its
 * logic handler to the main scene and both handlers to the input scene, then registers the two
 * actors with the mediator. User actions become handler messages: the back button and back key ask
 * for confirmation and then post SCENE_BACK_BTN_CLICKED, the settings button opens
 * PhoneSettingPopupWindow, and that popup's finish button calls finishDictate, which posts
 * SCENE_FINISH_BTN_CLICKED at most once. Pausing posts STOP_SOUND and releases the wake lock, and
 * resuming acquires it again. Eye-protection and pause or resume messages from the framework are
 * passed down to the main scene.
 */
package com.iflytek.elpmobile.app.dictateword.phone_dictate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.iflytek.elpmobile.app.common_ui.ImageButtonEx;
import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.phone_dictate.actor.ActorInput;
import com.iflytek.elpmobile.app.dictateword.phone_dictate.actor.ActorPhoneDictateMain;
import com.iflytek.elpmobile.app.dictateword.phone_dictate.actor.DictateLogicAction;
import com.iflytek.elpmobile.app.menu.DictateExitMenuHandle;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.umeng.analytics.MobclickAgent;

/**
 * 手机听写主界面
 */
public class ShellPhoneDictate extends BaseShell implements OnClickListener{


    private PhoneSettingPopupWindow mSettingPopWindow;

    /*消息处理*/
    private Handler mLogicHandler   = null;
    private Handler mResultHandler  = null;

    /*场景(主界面和输入法场景**/
    private ScenePhoneDictate mStartScene = null;
    private SceneInputMethod mInputScene = null;

	/*主消息处理逻辑*/
    private DictateMediator mMediator = null;

    /*完成按钮响应中*/
    private Boolean mClickFinish = false;

    public ShellPhoneDictate() {
        // mBaseMenu is inherited from BaseShell and gets a DictateExitMenuHandle bound to this
        // shell.
        mBaseMenu = new DictateExitMenuHandle(this);
    }


    @Override
	public BaseScene getStartScene() {
		return mStartScene;
	}

	@Override
	public String getShellName() {
		return getClass().getSimpleName();
	}

	@Override
	public void onLoadView() {

        // Both scenes attach to this one view, each loading its own layout into its actor.
        View v = BindView(false, R.layout.phone_dictate_main_scene);

        /*处理中介者*/
        mMediator = new DictateMediator();
        // Handlers come from the mediator before the scenes are built, because each scene creates
        // its actor with them.
        mLogicHandler = mMediator.getLogicHander();
        mResultHandler = mMediator.getResultHander();

        /*场景*/
        mStartScene = new ScenePhoneDictate(this,v, mLogicHandler);
        // Actors are registered with the mediator only after both scenes exist; the casts hold
        // because each scene returns the actor it created.
        mInputScene = new SceneInputMethod(this,v, mLogicHandler,mResultHandler);

        /*actor设置到中介者*/
        mMediator.setActors((ActorInput) mInputScene.getStartActor(), (ActorPhoneDictateMain) mStartScene.getStartActor());

        /*返回按钮事件*/
        ImageButtonEx backBtn = (ImageButtonEx) findViewById(R.id.dictate_scence_back_btn);
        backBtn.setOnClickListener(this);

        /*设置按钮事件*/
        Button sBtn = (Button) findViewById(R.id.dictate_scence_setting_btn);
        sBtn.setOnClickListener(this);
	}


    @Override
    public boolean handleMessage(Context context, int messageTypeID,
                                 Object messageContent) {

        // Same four IDs the main scene forwards to its actor; false is returned whether or not the
        // ID was handled.
        switch(messageTypeID){
            case ConstDef.EYE_PROTECT_TIMEEND:
            {
                mStartScene.handleMessage(context,messageTypeID,messageContent);
                break;
            }
            case ConstDef.EYE_PROTECT_TIMECANCEL:
            {
                mStartScene.handleMessage(context,messageTypeID,messageContent);
                break;
            }
            case ConstDef.PHONE_DICTATE_PAUSE:
            {
                mStartScene.handleMessage(context,messageTypeID,messageContent);
                break;
            }
            case ConstDef.PHONE_DICTATE_RESUME:
            {
                mStartScene.handleMessage(context,messageTypeID,messageContent);
                break;
            }
            default:
                break;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dictate_scence_setting_btn:
                /*设置*/
                showSettingPop();
                break;
            case R.id.dictate_scence_back_btn:
                cancelDictateDialog();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the confirmation and returns false without calling super; other keys
        // get the base handling.
        boolean handle =  false;
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                cancelDictateDialog();
                break;
            default:
                handle = super.onKeyDown(keyCode, event);
                break;
        }
        return handle;
    }

    @Override
    protected void onPause() {

        /**
         * 停止、释放声音
         * */
        mLogicHandler.sendEmptyMessage(DictateLogicAction.STOP_SOUND);

        // STOP_SOUND above is queued, not run at once, so the sound stops when the handler reaches
        // it, after this method returns.
        super.onPause();
        MobclickAgent.onPageEnd("PhoneDictatePage");
        MobclickAgent.onPause(this);
        //取消灭屏锁
        releaseWakeLock();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PhoneDictatePage");
        MobclickAgent.onResume(this);
        //唤醒锁灭屏
        acquireWakeLock();
    }

    @Override
    public void OnClosed() {
        /**未用到**/
    }

    /**
     * 完成听写
     */
    public void finishDictate(){
        // Guards against a double tap: only the first call posts the finish message, and since the
        // flag is set to true and not cleared here, later calls do nothing for the life of this
        // shell.
        synchronized (mClickFinish) {
            if(!mClickFinish){
                mClickFinish = true;
                mLogicHandler.sendEmptyMessage(DictateLogicAction.SCENE_FINISH_BTN_CLICKED);
            }
        }
    }


    /**
     * 取消听写
     */
    private void cancelDictateDialog(){
        /**
         *  确认退出
         */
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Nothing is sent unless the user confirms; confirming posts SCENE_BACK_BTN_CLICKED, whose
        // handler drops any queued NEXT_STEP before the main actor handles the back action.
        builder.setMessage(R.string.dictate_back_Confirm_msg);
        builder.setPositiveButton(R.string.dictate_back_Confirm_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mLogicHandler.sendEmptyMessage(DictateLogicAction.SCENE_BACK_BTN_CLICKED);
            }
        });

        builder.setNegativeButton(R.string.dictate_back_Confirm_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * 显示设置弹出框
     */
    private void showSettingPop(){
        // The popup is built on first use and reused; it is shown only when not already visible,
        // so repeated taps do not open it twice.
        if(null == mSettingPopWindow){
            mSettingPopWindow = new PhoneSettingPopupWindow(getContext(), this);
        }

        if(mSettingPopWindow.isDismiss()){
            mSettingPopWindow.show();
        }
    }

}
