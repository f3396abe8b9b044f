/*
 * Runs the settings screen: it binds the layout's views, fills them from GlobalVariables, and
 * sends each registered click through one onClick switch to a handler. Toggle handlers flip a
 * GlobalVariables boolean, swap the switch drawable and save the new value as a string through
 * UserSettingHelper. List-style settings go to DialogSetting, which edits the TextView passed in.
 * Account actions start other screens through intents, and handleMessage answers broadcast ids by
 * refreshing labels, the account area or the head image. onLoadView must run findView before
 * showUserAccount and Initialize, because both use the fields findView fills. Leaving plays an
 * exit animation that finishes the activity, and isFinishing blocks clicks while it runs.
 */
package com.iflytek.elpmobile.app.dictateword.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.elpmobile.app.apk_3rd.Shell3rdApk;
import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.trademanage.ShellTradeManage;
import com.iflytek.elpmobile.app.feedback.ShellFeedbackFrame;
import com.iflytek.elpmobile.app.prober.eyeprotect.ApplicationProber;
import com.iflytek.elpmobile.app.user.common.UserUIControllor;
import com.iflytek.elpmobile.app.user.login.ShellLoginFrame;
import com.iflytek.elpmobile.app.user.register.ShellRegisterFrame;
import com.iflytek.elpmobile.app.user.register.ShellRuleFrame;
import com.iflytek.elpmobile.app.user.userinfo.ShellModifyFrame;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.mvc.interfaces.IBaseController;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.logicmodule.dictate.dao.UserSettingHelper;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.user.controller.HeadPortraitBiz;
import com.iflytek.elpmobile.logicmodule.user.dao.UserHelper;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.logicmodule.user.model.UserInfo;
import com.iflytek.elpmobile.utils.AlertInstance;
import com.iflytek.elpmobile.utils.IniUtils;
import com.iflytek.elpmobile.utils.OSUtils;
import com.iflytek.elpmobile.utils.StringUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.json.JSONException;

/**
 * 设置activity
 */
public class ActorSettingMain extends BaseActor implements IBaseController {

    /**
     * Created in the constructor with the actor's context. setData hands every list-choice setting
     * to this dialog, which writes the chosen value back into the TextView it was given.
     */
    private DialogSetting mShowDialog = null;

    /**
     * Value labels that Initialize fills from GlobalVariables. Each label's current text is also
     * passed to the dialog as the preset value when its row is tapped.
     */
    private TextView mTypeSetText = null;
    private TextView mReadTimesText = null;
    private TextView mSwitchTimeText = null;
    private TextView mIdentifyTimeText = null;
    private TextView mDownloadBookText = null;
    /**
     * Besides showing the display name, this view is registered in setListener, so tapping it
     * opens the profile screen through clickToUserInfo.
     */
    private TextView mUserNameText = null;
    private TextView mEyeProtectDurationText = null;
    private TextView mWordHiddenKindText = null;
    private ImageView mUserHeadImg = null;

    /**
     * Switch buttons whose background mirrors a boolean setting: prompt_on when the stored value
     * is true and prompt_off when it is false. onOffInit and the toggle handlers keep the two in
     * step.
     */
    private Button mAtuoRemindBtn = null;
    private Button mEyeprotectSwitch = null;
    private Button mWordHiddenSwitch = null;
    private ImageButton mWordHiddenBg = null;
    private ImageView mWordHiddenLine = null;
    /**
     * The duration row is visible only while eye protection is on. onOffBgInit and
     * setEyeProtectType show or hide it together with mEyeProtectLine and the background selector.
     */
    private RelativeLayout mEyeProtectDurationLayout = null;
    private ImageButton mEyeProtectBg = null;
    private ImageView mEyeProtectLine = null;
    /**
     * The hidden-kind row follows the word-hidden switch the same way, together with
     * mWordHiddenLine and mWordHiddenBg.
     */
    private RelativeLayout mWordHiddenLayout = null;

    private Button mAtuoRecordBtn;
    private Button mPromptToneBtn;
    private Button mShakeBtn;
    private Button mPushInforBtn;
    private boolean mState = true;

    /**
     * Set to true when the exit animation starts. onClick ignores every click while it is true,
     * and onKeyDown does not start a second exit. onLoadView and the animation's end reset it to
     * false.
     */
    private boolean isFinishing = false;
    private ImageButton apprButton = null;

    /**
     * Context captured by checkUpdate so that the anonymous update listener can open the update
     * dialog against it.
     */
    private Context mCxt;

    /**
     * Views are not looked up here; findView binds them later in onLoadView. The UI controller
     * gets this actor as its owner.
     */
    public ActorSettingMain(BaseScene scene) {
        super(scene);
        mShowDialog = new DialogSetting(getContext());
        mUIControllor = new UserUIControllor(this);
        mHelper = new UserSettingHelper();
    }

    public boolean ismState() {
        return mState;
    }

    public void setmState(boolean state) {
        mState = state;
    }

    /**
     * Looks the view up by id on each call instead of returning the cached mUserHeadImg field.
     */
    public ImageView getHeadImage() {
        return (ImageView) findViewById(R.id.user_setting_head_image);
    }

    /**
     * Used only to open the head-image selection dialog for local users.
     */
    private UserUIControllor mUIControllor;
    /**
     * Saves each toggled setting as the string form of the boolean, "true" or "false".
     */
    private UserSettingHelper mHelper;

    @Override
    public void onClick(View v) {
        // Once finishSetting has started the exit, no handler runs, so no toggle is saved and no
        // screen opens while the activity is closing.
        if (isFinishing) {
            return;
        }
        // Several cases list both an image-button id and a text-button id, so tapping either the
        // row or the switch runs the same handler once.
        switch (v.getId()) {

            case R.id.user_setting_top_imgBtn_back:// 返回
                finishSetting();
                break;

            case R.id.user_setting_login_btn:// 点击登录
                onClickLoginBtn();
                break;

            case R.id.user_setting_register_btn:// 点击注册
                onClickRegisterBtn();
                break;

            case R.id.user_setting_head_image:// 设置头像
                clickSetUserHeadImg();
                break;

            case R.id.user_setting_username: // 查看个人信息
                clickToUserInfo();
                break;

            case R.id.user_trade_manage:// 查看我学习的交易记录
                showMyOrders();
                break;

            case R.id.user_setting_logoff_btn:// 退出登录
                onClickLogOffBtn();
                break;

            case R.id.user_setting_wordhidden_switch_imgbtn:
            case R.id.user_setting_wordhidden_switch_btn:
                setWordHiddenType();
                break;

            case R.id.word_hidden_kind_btn:
                setWordHiddenKind();
                break;

            // Each list-style row passes its own label, a title taken from GlobalVariables and the
            // label's current text. DialogSetting then shows the choices and updates that same
            // label.
            case R.id.type_set_btn:// 听写方式
                setData(mTypeSetText, GlobalVariables.getTypeSetTitle(), String.valueOf(mTypeSetText
                        .getText()));
                break;

            case R.id.read_times_btn:// 朗读次数
                setData(mReadTimesText, GlobalVariables.getReadTimesTitle(), String.valueOf(mReadTimesText
                        .getText()));
                break;

            case R.id.switch_time_btn:// 切换时间
                setData(mSwitchTimeText, GlobalVariables.getSwitchTimeTitle(), String.valueOf(mSwitchTimeText
                        .getText()));
                break;

            case R.id.wordidentify_switch_time_btn:// 识词切换间隔时间
                setData(mIdentifyTimeText, GlobalVariables.getIdentifySwitchTimeTitle(), String
                        .valueOf(mIdentifyTimeText.getText()));
                break;

            // This row and word_hidden_kind_btn open the same dialog, with the same label and
            // title.
            case R.id.word_hidden:
                setData(mWordHiddenKindText, GlobalVariables.getWordHiddenTitle(), String.valueOf(mWordHiddenKindText
                        .getText()));
                break;

            case R.id.download_book_btn:// 下载书本
                setData(mDownloadBookText, GlobalVariables.getDownloadBookTitle(), String.valueOf(mDownloadBookText
                        .getText()));
                break;

            case R.id.auto_record_imgbtn:
            case R.id.user_setting_auto_record_btn:// 自动录音设置：点击更改状态
                setAutoRecordType();
                break;

            case R.id.auto_tishi_imgbtn:
            case R.id.user_setting_auto_tishi_btn:// 提示音设置：点击更改状态
                setPromptToneType();
                break;

            case R.id.auto_shake_imgbtn:
            case R.id.user_setting_auto_shake_btn:// 震动设置：点击更改状态
                setShakeType();
                break;

            case R.id.auto_remind_imgbtn:
            case R.id.user_setting_auto_remind_btn:
                setAutoRemindType();
                break;

            case R.id.eyeprotect_switch_imgbtn:
            case R.id.user_setting_eyeprotect_switch_btn:// 护眼模式设置：点击更改状态
                setEyeProtectType();
                break;

            case R.id.eyeprotect_duration_btn:
                setEyeProtectDuration();
                break;

            case R.id.user_setting_push_information_btn:
            case R.id.user_setting_push_information_imgbtn:
                setPushInformation();
                break;

            case R.id.user_setting_check_update_btn:// 检查更新
                checkUpdate();
                break;

            case R.id.user_setting_feedback_btn:// 意见反馈
                showFeedback();
                break;

            case R.id.user_setting_app_recmmended_btn: //应用推荐
                onClickAppRecmmended();
                break;

            case R.id.user_setting_about_btn:// 关于我们
                onClickAboutEvent();
                break;
            default:
                break;
        }
    }

    /**
     * 改变消息推送接口
     */
    private void setPushInformation() {
        // Every toggle in this class follows one pattern: read the stored value, set the drawable
        // for the opposite state, then negate, store and save. For example, a stored true shows
        // prompt_off, then false is written to GlobalVariables and "false" goes to the helper.
        boolean pushinfor = GlobalVariables.getPushInfor();
        if (pushinfor) {
            mPushInforBtn.setBackgroundResource(R.drawable.prompt_off);
        } else {
            mPushInforBtn.setBackgroundResource(R.drawable.prompt_on);
        }
        pushinfor = !pushinfor;
        GlobalVariables.setPushInfor(pushinfor);
        // The helper receives the new value as a string, so it must be saved after the negation
        // above.
        mHelper.updatePushInformation(String.valueOf(pushinfor));
    }

    /**
     * 改变自动提醒设置
     */
    private void setAutoRemindType() {
        // Same read, flip and save sequence as setPushInformation, applied to the auto-remind
        // setting and its button.
        boolean value = GlobalVariables.getAutoRemindType();
        if (value) {
            mAtuoRemindBtn.setBackgroundResource(R.drawable.prompt_off);
        } else {
            mAtuoRemindBtn.setBackgroundResource(R.drawable.prompt_on);
        }
        value = !value;
        GlobalVariables.setAutoRemindType(value);
        mHelper.updateAutoRemindType(String.valueOf(value));
    }

    /**
     * 应用推荐
     */
    private void onClickAppRecmmended() {
        // Started with plain startActivity, so no result comes back to this actor.
        Intent intent = new Intent();
        intent.setClass(getContext(), Shell3rdApk.class);
        startActivity(intent);
    }

    /**
     * 显示我的交易记录列表
     */
    private void showMyOrders() {
        Intent intent = new Intent(getContext(), ShellTradeManage.class);
        startActivity(intent);
    }

    /**
     * 关于我们
     */
    private void onClickAboutEvent() {
        Intent intent = new Intent();
        // ShellRuleFrame receives the rule_about extra set to 4. This class only sets the value
        // and never reads it.
        intent.putExtra("rule_about", 4);
        intent.setClass(getContext(), ShellRuleFrame.class);
        startActivity(intent);
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {

        // The context is kept in mCxt because the listener's status-0 branch shows the update
        // dialog with it, while the other branches call getContext directly.
        mCxt = getContext();
        if (mCxt == null) {
            mCxt = getContext();
        }
        // Updates are limited to Wi-Fi and the automatic popup is turned off. The listener below
        // decides what to show: the update dialog for status 0 and an alert for statuses 1 to 3.
        UmengUpdateAgent.setUpdateOnlyWifi(true);
        UmengUpdateAgent.update(mCxt);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {

                // A status outside 0 to 3 matches no case, so nothing is shown to the user.
                switch (updateStatus) {

                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(mCxt, updateInfo);
                        break;

                    case 1: // has no update
                        AlertInstance.getAlertInstance(getContext())
                                .showAlert("提示", "当前版本已是最新，无需更新", null, null);
                        break;

                    case 2: // none wifi
                        AlertInstance.getAlertInstance(getContext())
                                .showAlert("提示", "没有wifi连接， 只在wifi下更新", null, null);
                        break;

                    case 3: // time out
                        AlertInstance.getAlertInstance(getContext())
                                .showAlert("提示", "网络连接超时", null, null);
                        break;
                }
            }
        });
    }

    /**
     * 显示用户意见反馈界面
     */
    private void showFeedback() {
        Intent intent = new Intent();
        intent.setClass(getContext(), ShellFeedbackFrame.class);
        startActivity(intent);
    }

    /**
     * 查看个人信息
     */
    private void clickToUserInfo() {
        // The profile screen requires external storage. Without it, a toast is shown and the
        // method returns before any user lookup.
        if (!OSUtils.ExistSDCard()) {
            Toast.makeText(getContext(), "SD卡不存在，无法查看或修改个人信息",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        UserHelper userHelper = new UserHelper();
        // The user is looked up by the global user name. Only a local user opens the modify
        // screen; a user who is found but not local gets no screen and no toast.
        UserInfo _CurrentUser = userHelper.getUser(GlobalVariables.getUserName());
        if (_CurrentUser != null) {
            if (UserHelper.isLocalUser(_CurrentUser)) {
                Intent intent = new Intent();
                intent.setClass(getContext(), ShellModifyFrame.class);
                // Request code 14 is the same code the login and register launches use.
                startActivityForResult(intent, 14);
            }
        } else {
            Toast.makeText(getContext(), "找不到您的本地记录，无法查看或修改个人信息",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置用户头像
     */
    private void clickSetUserHeadImg() {
        // The selection dialog opens only for a user who is found and is local; any other case is
        // ignored silently.
        UserHelper userHelper = new UserHelper();
        UserInfo _CurrentUser = userHelper.getUser(GlobalVariables.getUserName());
        if (_CurrentUser != null
                && UserHelper.isLocalUser(_CurrentUser)) {
            mUIControllor.popSelectDialog(true, getContext());
        }
    }

    /**
     * 设置数据，各种不同的dialog风格 样式都在DialogSetting中实现
     */
    private void setData(TextView tv, String title, String preText) {
        // A single entry point for all list-style settings, so each row differs only in the label
        // and title it passes.
        mShowDialog.showDictateDialog(tv, title, preText);
    }

    /**
     * 点击登录按钮，进入登录页面
     */
    private void onClickLoginBtn() {
        Intent intent = new Intent();
        // The launch is marked with the string extra usersetting set to "true", and request code
        // 14 is shared with register and profile.
        intent.putExtra("usersetting", "true");
        intent.setClass(getContext(), ShellLoginFrame.class);
        startActivityForResult(intent, 14);
    }

    /**
     * 点击注册按钮 1.直接进入注册界面：ShellRegisterFrame.java
     */
    private void onClickRegisterBtn() {
        Intent intent = new Intent();
        // Uses the same extra and request code as onClickLoginBtn, so both return paths look the
        // same to this actor.
        intent.putExtra("usersetting", "true");
        intent.setClass(getContext(), ShellRegisterFrame.class);
        startActivityForResult(intent, 14);
    }

    /**
     * 点击退出登录
     */
    private void onClickLogOffBtn() {
        // Logging off clears the user name, the token and the saved user_name ini key to empty
        // strings. The empty name makes getUserName(String) return "", so the refresh below shows
        // the login layout.
        GlobalVariables.setUserName("");
        BaseGlobalVariables.setToken("");
        IniUtils.putString("user_name", "");

        // Broadcast id 18 is also one of the ids handleMessage answers by refreshing the account
        // area and head image.
        AppModule.instace().broadcast(getContext(), 18, null);
        showUserAccount();
    }

    /**
     * 返回，播放退出动画后关闭
     */
    private void finishSetting() {
        // The flag is raised before the animation is posted, so clicks made during the animation
        // are already ignored.
        isFinishing = true;
        bottomOutAnimation();
    }

    /**
     * findview 初始化
     */
    @Override
    public void onLoadView() {

        // The order matters: showUserAccount and Initialize use view fields that findView sets,
        // and would fail if they ran first.
        findView();
        showUserAccount();
        Initialize();
        isFinishing = false;
        // 从主书架弹进来的动画
        Intent intent = getContext().getIntent();
        // The slide-in animation plays only when the launch extra where is bookmain or menu. The
        // extra is then cleared to "", so a later onLoadView on the same intent does not play it
        // again.
        String where = intent.getStringExtra("where");
        if (where != null && (where.equals("bookmain") || where.equals("menu"))) {
            intent.putExtra("where", "");
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
            findViewById(R.id.user_setting_main).startAnimation(anim);
        }
        // The base class runs after the screen is bound and filled.
        super.onLoadView();
    }

    /**
     * Returns the raw global user name without any lookup. The overload below turns it into a
     * display name.
     */
    public String getUserName() {
        return GlobalVariables.getUserName();
    }

    /**
     * Resolves a display name. An unknown user gives "", a non-local user gives the name stored in
     * the record, and a local user returns the key unchanged. For example, a local user stored
     * under "abc" displays as "abc".
     */
    public String getUserName(String _CuurentUser) {
        UserHelper userHelper = new UserHelper();
        UserInfo _User = userHelper.getUser(_CuurentUser);
        if (_User == null) {
            _CuurentUser = "";
        } else if (!UserHelper.isLocalUser(_User)) {
            _CuurentUser = _User.getName();
        }
        return _CuurentUser;
    }

    /**
     * 显示用户的名称
     */
    public void showUserAccount() {
        String _CuurentUser = getUserName(GlobalVariables.getUserName());
        LinearLayout loginLayout = (LinearLayout) findViewById(R.id.user_setting_login);
        LinearLayout loginedLayout = (LinearLayout) findViewById(R.id.user_setting_logined);
        // An empty or null name shows the login and register buttons; anything else shows the
        // account area.
        if (_CuurentUser == null || _CuurentUser.equals("")) {// 用户没有登陆，显示登陆的图层
            loginLayout.setVisibility(View.VISIBLE);
            loginedLayout.setVisibility(View.GONE);
        } else {// 用户已经登陆，显示用户名的图层
            // The head image loads only in the logged-in branch, with photo_img as the default
            // image.
            HeadPortraitBiz.setImageView(getContext(), mUserHeadImg, GlobalVariables.getUserName(),
                    R.drawable.photo_img);
            mUserNameText.setText(_CuurentUser);
            loginLayout.setVisibility(View.GONE);
            loginedLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The casts must match the view types in the layout. Some views get this actor as a listener
     * directly; the rest are registered by id in setListener.
     */
    private void findView() {
        mTypeSetText = (TextView) findViewById(R.id.type_set_text);
        mReadTimesText = (TextView) findViewById(R.id.read_times_text);
        mSwitchTimeText = (TextView) findViewById(R.id.switch_time_text);
        mIdentifyTimeText = (TextView) findViewById(R.id.wordidentify_switch_time_text);
        mDownloadBookText = (TextView) findViewById(R.id.download_book_text);
        mUserNameText = (TextView) findViewById(R.id.user_setting_username);
        mEyeProtectDurationText = (TextView) findViewById(R.id.eyeprotect_duration_text);
        mWordHiddenKindText = (TextView) findViewById(R.id.word_hidden_text);
        mUserHeadImg = (ImageView) findViewById(R.id.user_setting_head_image);
        mAtuoRecordBtn = (Button) findViewById(R.id.user_setting_auto_record_btn);
        mPushInforBtn = (Button) findViewById(R.id.user_setting_push_information_btn);
        apprButton = (ImageButton) findViewById(R.id.user_setting_app_recmmended_btn);
        mPromptToneBtn = (Button) findViewById(R.id.user_setting_auto_tishi_btn);
        mShakeBtn = (Button) findViewById(R.id.user_setting_auto_shake_btn);
        mEyeprotectSwitch = (Button) findViewById(R.id.user_setting_eyeprotect_switch_btn);
        mWordHiddenSwitch = (Button) findViewById(R.id.user_setting_wordhidden_switch_btn);
        mWordHiddenLine = (ImageView) findViewById(R.id.user_setting_wordhidden_line);
        mWordHiddenBg = (ImageButton) findViewById(R.id.user_setting_wordhidden_switch_imgbtn);
        mEyeProtectBg = (ImageButton) findViewById(R.id.eyeprotect_switch_imgbtn);
        mEyeProtectLine = (ImageView) findViewById(R.id.eyeprotect_switch_line);
        mEyeProtectDurationLayout = (RelativeLayout) findViewById(R.id.eyeprotect_duration_layout);
        mAtuoRemindBtn = (Button) findViewById(R.id.user_setting_auto_remind_btn);
        mWordHiddenLayout = (RelativeLayout) findViewById(R.id.word_hidden_kind_layout);

        mUserHeadImg.setOnClickListener(this);
        mAtuoRecordBtn.setOnClickListener(this);
        apprButton.setOnClickListener(this);
        mPromptToneBtn.setOnClickListener(this);
        mShakeBtn.setOnClickListener(this);
        mEyeprotectSwitch.setOnClickListener(this);
        mPushInforBtn.setOnClickListener(this);
        setListener();

    }

    /**
     * Each id must be registered here or in findView for its onClick case to fire. Registering an
     * id twice only sets the same listener again.
     */
    private void setListener() {
        setOnClickListener(R.id.user_setting_top_imgBtn_back);// 返回
        setOnClickListener(R.id.user_setting_login_btn); // 登录
        setOnClickListener(R.id.user_setting_register_btn);// 注册
        setOnClickListener(R.id.user_setting_logoff_btn); // 退出登录
        setOnClickListener(R.id.user_setting_feedback_btn);// 意见反馈
        setOnClickListener(R.id.user_setting_about_btn);// 关于我们
        setOnClickListener(R.id.type_set_btn);// 默写方式
        setOnClickListener(R.id.read_times_btn);// 朗读次数
        setOnClickListener(R.id.switch_time_btn);// 切换时间设置
        setOnClickListener(R.id.wordidentify_switch_time_btn);// 智识字识别模式切换时间设置
        setOnClickListener(R.id.user_setting_push_information_imgbtn);// 推送消息
        setOnClickListener(R.id.download_book_btn); // 下载书本
        setOnClickListener(R.id.word_hidden); //默写隐藏
        setOnClickListener(R.id.user_setting_check_update_btn);// 检查更新
        setOnClickListener(R.id.user_setting_top_imgBtn_back);
        setOnClickListener(R.id.auto_record_imgbtn);// 自动录音设置：点击更改状态
        setOnClickListener(R.id.auto_shake_imgbtn);// 震动设置：点击更改状态
        setOnClickListener(R.id.auto_tishi_imgbtn);// 提示音设置：点击更改状态
        setOnClickListener(R.id.eyeprotect_switch_imgbtn);// 护眼模式设置：点击更改状态
        setOnClickListener(R.id.user_setting_wordhidden_switch_imgbtn);// 默写隐藏模式设置：点击更改状态
        setOnClickListener(R.id.user_setting_wordhidden_switch_btn);// 默写隐藏模式设置：点击更改状态
        setOnClickListener(R.id.eyeprotect_duration_btn);// 护眼时间设置：点击设置时间
        setOnClickListener(R.id.user_setting_auto_remind_btn); //自动提醒
        setOnClickListener(R.id.auto_remind_imgbtn); //自动提醒
        setOnClickListener(R.id.word_hidden_kind_btn); //默写 的状态
        setOnClickListener(R.id.user_trade_manage);// 我学习的交易
        setOnClickListener(R.id.user_setting_username);// 个人信息
    }

    /**
     * 初始化，获得全局变量数据
     */

    private void Initialize() {
        // Switch and identify times are stored in milliseconds and divided by 1000 with integer
        // division, so 2500 shows as "2秒". The eye-protect duration is shown in minutes as stored.
        mReadTimesText.setText(GlobalVariables.getReadTimes() + "次");// 朗读次数初始化
        mSwitchTimeText.setText(GlobalVariables.getSwitchTime() / 1000 + "秒");// 切换时间初始化
        mIdentifyTimeText.setText(GlobalVariables.getIdentifyTime() / 1000 + "秒");// 智识字切换时间初始化
        mEyeProtectDurationText.setText(GlobalVariables.getEyeProtectDuration() + "分钟");
        // Each helper reads its own GlobalVariables value, so calling this again, as handleMessage
        // does for id 13, redraws every switch and label.
        onOffInit();
        onOffBgInit();
        wordHiddenInit();
        typeSetInit();
        downLoadInit();
    }

    /**
     * 初始化各个下开关状态
     */
    private void onOffBgInit() {
        // In the on state, the switch uses prompt_on, the row uses the top background selector,
        // and the divider and sub-row are visible. The off state reverses all four.
        if (GlobalVariables.getEyeProtectType()) {
            mEyeprotectSwitch.setBackgroundResource(R.drawable.prompt_on);
            mEyeProtectBg.setBackgroundResource(R.drawable.user_setting_top_bg_selector);
            mEyeProtectLine.setVisibility(View.VISIBLE);
            mEyeProtectDurationLayout.setVisibility(View.VISIBLE);
        } else {
            mEyeprotectSwitch.setBackgroundResource(R.drawable.prompt_off);
            mEyeProtectBg.setBackgroundResource(R.drawable.user_setting_general_bg_selector);
            mEyeProtectLine.setVisibility(View.GONE);
            mEyeProtectDurationLayout.setVisibility(View.GONE);
        }
        if (GlobalVariables.getWordHiddenType()) {
            mWordHiddenSwitch.setBackgroundResource(R.drawable.prompt_on);
            mWordHiddenBg.setBackgroundResource(R.drawable.user_setting_top_bg_selector);
            mWordHiddenLine.setVisibility(View.VISIBLE);
            mWordHiddenLayout.setVisibility(View.VISIBLE);
        } else {
            mWordHiddenSwitch.setBackgroundResource(R.drawable.prompt_off);
            mWordHiddenBg.setBackgroundResource(R.drawable.user_setting_general_bg_selector);
            mWordHiddenLine.setVisibility(View.GONE);
            mWordHiddenLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets only the switch drawables. The rows with sub-options are handled in onOffBgInit.
     */
    private void onOffInit() {
        // 自动录音初始化
        if (GlobalVariables.getAutoRecordType()) {
            mAtuoRecordBtn.setBackgroundResource(R.drawable.prompt_on);
        } else {
            mAtuoRecordBtn.setBackgroundResource(R.drawable.prompt_off);
        }
        // 提示音初始化
        if (GlobalVariables.getPromptTone()) {
            mPromptToneBtn.setBackgroundResource(R.drawable.prompt_on);
        } else {
            mPromptToneBtn.setBackgroundResource(R.drawable.prompt_off);
        }
        // 震动初始化
        if (GlobalVariables.getShake()) {
            mShakeBtn.setBackgroundResource(R.drawable.prompt_on);
        } else {
            mShakeBtn.setBackgroundResource(R.drawable.prompt_off);
        }
        // 消息推送初始化
        if (GlobalVariables.getPushInfor()) {
            mPushInforBtn.setBackgroundResource(R.drawable.prompt_on);
        } else {
            mPushInforBtn.setBackgroundResource(R.drawable.prompt_off);
        }
        // 消息自动提醒初始化
        if (GlobalVariables.getAutoRemindType()) {
            mAtuoRemindBtn.setBackgroundResource(R.drawable.prompt_on);
        } else {
            mAtuoRemindBtn.setBackgroundResource(R.drawable.prompt_off);
        }

    }

    /**
     * 初始化下载书本
     */
    private void downLoadInit() {
        // A stored value that cannot be parsed counts as NETWORK_WIFI and shows the Wi-Fi text. A
        // number that matches neither case leaves the raw stored string as the label.
        String Dbook = GlobalVariables.getDownloadBook();
        int _Dbook = StringUtils.parseInt(Dbook, ConstDef.NETWORK_WIFI);
        switch (_Dbook) {
            case ConstDef.NETWORK_WIFI:
                Dbook = "仅在Wi-Fi环境下载";
                break;

            case ConstDef.NETWORK_ALL:
                Dbook = "任何网络都可下载";
                break;
            default:
                break;
        }
        mDownloadBookText.setText(Dbook);
    }

    /**
     * 听写方式初始化
     */
    private void typeSetInit() {
        String _TypeSet = GlobalVariables.getTypeSet();
        // An unparseable value falls back to BY_RANDOM. Any other unmatched number leaves the
        // stored string shown as it is.
        int _Type = StringUtils.parseInt(_TypeSet, ConstDef.BY_RANDOM);
        switch (_Type) {
            case ConstDef.BY_RANDOM:
                _TypeSet = GlobalVariables.getResourceString(R.string.by_random);
                break;

            case ConstDef.BY_HEAR:
                _TypeSet = GlobalVariables.getResourceString(R.string.by_hear);
                break;

            case ConstDef.BY_MEANING:
                _TypeSet = GlobalVariables.getResourceString(R.string.by_meaning);
                break;

            case ConstDef.BY_WORD:
                _TypeSet = GlobalVariables.getResourceString(R.string.by_word);
                break;

            default:
                break;
        }
        mTypeSetText.setText(_TypeSet);
    }

    /**
     * 听写隐藏方式初始化
     */
    private void wordHiddenInit() {
        String wordState = GlobalVariables.getWordState();
        // Unparseable text parses to 0. A value that matches neither hidden-kind constant leaves
        // the stored string as the label.
        int _WordState = StringUtils.parseInt(wordState, 0);
        switch (_WordState) {
            case ConstDef.WORD_HIDDEN_SELF:
                wordState = GlobalVariables.getResourceString(R.string.word_hidden_self);
                break;

            case ConstDef.WORD_HIDDEN_TRANSLATE:
                wordState = GlobalVariables.getResourceString(R.string.word_hidden_translate);
                break;

            default:
                break;
        }
        mWordHiddenKindText.setText(wordState);
    }

    /**
     * 自动录音设置（点击更改状态）
     */
    private void setAutoRecordType() {
        // Same flip pattern: the drawable is chosen from the old value, then the negated value is
        // stored globally and saved.
        boolean autoRecordType = GlobalVariables.getAutoRecordType();
        if (autoRecordType) {
            mAtuoRecordBtn.setBackgroundResource(R.drawable.prompt_off);
        } else {
            mAtuoRecordBtn.setBackgroundResource(R.drawable.prompt_on);
        }
        autoRecordType = !autoRecordType;
        GlobalVariables.setAutoRecordType(autoRecordType);
        mHelper.updateAutoRecordType(String.valueOf(autoRecordType));
    }

    /**
     * 提示音设置（点击更改状态）
     */
    private void setPromptToneType() {
        // Prompt-tone toggle, following the same read, flip and save order as the other switches.
        boolean promptToneType = GlobalVariables.getPromptTone();
        if (promptToneType) {
            mPromptToneBtn.setBackgroundResource(R.drawable.prompt_off);
        } else {
            mPromptToneBtn.setBackgroundResource(R.drawable.prompt_on);
        }
        promptToneType = !promptToneType;
        GlobalVariables.setPromptTone(promptToneType);
        mHelper.updatePromptToneType(String.valueOf(promptToneType));
    }

    /**
     * 震动设置（点击更改状态）
     */
    private void setShakeType() {
        // Vibration toggle, following the same pattern.
        boolean shakeType = GlobalVariables.getShake();
        if (shakeType) {
            mShakeBtn.setBackgroundResource(R.drawable.prompt_off);
        } else {
            mShakeBtn.setBackgroundResource(R.drawable.prompt_on);
        }
        shakeType = !shakeType;
        GlobalVariables.setShake(shakeType);
        mHelper.updateShakeType(String.valueOf(shakeType));
    }

    /**
     * 护眼模式设置（点击更改状态）
     */
    private void setEyeProtectType() {
        // Besides the drawable, this toggle shows or hides the duration row and divider and starts
        // or cancels ApplicationProber. Every branch is chosen from the old value before it is
        // flipped.
        boolean protectType = GlobalVariables.getEyeProtectType();
        if (protectType) {
            mEyeprotectSwitch.setBackgroundResource(R.drawable.prompt_off);
            mEyeProtectDurationLayout.setVisibility(View.GONE);
            mEyeProtectBg.setBackgroundResource(R.drawable.user_setting_general_bg_selector);
            mEyeProtectLine.setVisibility(View.GONE);
            // 护眼提醒关闭
            ApplicationProber.getInstance().cancel();
        } else {
            mEyeprotectSwitch.setBackgroundResource(R.drawable.prompt_on);
            mEyeProtectDurationLayout.setVisibility(View.VISIBLE);
            mEyeProtectBg.setBackgroundResource(R.drawable.user_setting_top_bg_selector);
            mEyeProtectLine.setVisibility(View.VISIBLE);
            // 护眼提醒开始
            ApplicationProber.getInstance().start(null, GlobalVariables.getEyeProtectDuration());
        }
        protectType = !protectType;
        GlobalVariables.setEyeProtectType(protectType);
        mHelper.updateEyeProtectType(String.valueOf(protectType));
    }

    /**
     * 默写隐藏模式（点击更改状态）
     */
    private void setWordHiddenType() {
        // Also swaps the row background and shows or hides the hidden-kind row, in the same way
        // onOffBgInit draws the initial state.
        boolean wordHiddenType = GlobalVariables.getWordHiddenType();
        if (wordHiddenType) {
            mWordHiddenSwitch.setBackgroundResource(R.drawable.prompt_off);
            mWordHiddenBg.setBackgroundResource(R.drawable.user_setting_general_bg_selector);
            mWordHiddenLine.setVisibility(View.GONE);
            mWordHiddenLayout.setVisibility(View.GONE);
        } else {
            mWordHiddenSwitch.setBackgroundResource(R.drawable.prompt_on);
            mWordHiddenBg.setBackgroundResource(R.drawable.user_setting_top_bg_selector);
            mWordHiddenLine.setVisibility(View.VISIBLE);
            mWordHiddenLayout.setVisibility(View.VISIBLE);
        }
        wordHiddenType = !wordHiddenType;
        GlobalVariables.setWordHiddenType(wordHiddenType);
        mHelper.updateWordHiddenType(String.valueOf(wordHiddenType));
        // WORD_HIDDEN is broadcast only after the new value is stored, so receivers read the
        // updated setting.
        AppModule.instace().broadcast(getContext(), ConstDef.WORD_HIDDEN, null);
    }

    /**
     * Opens the list dialog for the eye-protect duration, passing its label so the chosen minutes
     * replace the label text.
     */
    private void setEyeProtectDuration() {
        setData(mEyeProtectDurationText, GlobalVariables.getEyeProtectDurationTitle(), String
                .valueOf(mEyeProtectDurationText.getText()));
    }

    /**
     * Opens the same dialog as the word_hidden row, with the same label and title.
     */
    private void setWordHiddenKind() {
        setData(mWordHiddenKindText, GlobalVariables.getWordHiddenTitle(), String.valueOf(mWordHiddenKindText
                .getText()));
    }

    /**
     * Adds nothing to the base class's close behavior.
     */
    @Override
    public void onClose() {
        super.onClose();
    }

    @Override
    public BaseActor getPrevActor() {
        // Both neighbor lookups return null, so this actor names no previous or next actor.
        return null;
    }

    @Override
    public BaseActor getNextActor() {
        return null;
    }

    /**
     * 处理广播信息
     */
    public boolean handleMessage(Context context, int nMsgId, Object data) {
        // Every branch falls through to return false, whatever id arrives.
        switch (nMsgId) {

            // Id 13 redraws every settings label and switch from GlobalVariables.
            case 13:
                Initialize();
                break;

            // Ids 16, 17 and 18 refresh the account area and reload the head image. The extra
            // image load also runs when the user is logged out.
            case 16:
            case 17:
            case 18:
                showUserAccount();
                HeadPortraitBiz.setImageView(getContext(), mUserHeadImg, GlobalVariables.getUserName(),
                        R.drawable.photo_img);
                break;

            // When a head portrait finishes downloading or uploading, the image view is reloaded
            // for the current user.
            case HeadPortraitBiz.MSG_HEAD_DOWNLOADED:
            case HeadPortraitBiz.MSG_HEAD_UPLOADED:
                HeadPortraitBiz.setImageView(getContext(), mUserHeadImg, GlobalVariables.getUserName(),
                        R.drawable.photo_img);
                break;

            case 2112: // 上传头像
                // The temporary image is shown first, then the upload starts under the current
                // user name.
                HeadPortraitBiz.setTempImageView(mUserHeadImg);
                HeadPortraitBiz.upload(getContext(), "上传头像", GlobalVariables.getUserName());
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public IActorResult update() throws JSONException {
        // This actor returns no result to the framework.
        return null;
    }

    @Override
    public String getActorName() {
        // Fixed actor name for this settings screen.
        return "Setting";
    }

    /**
     * 响应返回键
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every key is consumed, because the method returns true for any keyCode. The exit
        // animation starts only once, even after repeated key presses.
        if (!isFinishing) {
            finishSetting();
        }
        return true;
    }

    /**
     * Posts the exit to a Handler on the calling thread. It finds user_setting_main through the
     * activity, plays push_bottom_out, and on animation end finishes the activity and clears
     * isFinishing.
     */
    public void bottomOutAnimation() {
        Handler handleer = new Handler();
        handleer.post(new Runnable() {
            public void run() {
                // The cast requires user_setting_main to be a LinearLayout in the layout.
                LinearLayout userSettingMain = (LinearLayout) getContext().findViewById(R.id.user_setting_main);
                Animation backanim = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
                Animation.AnimationListener listener = new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation animation) {
                        getContext().finish();
                        isFinishing = false;
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                    }
                };
                backanim.setAnimationListener(listener);
                userSettingMain.startAnimation(backanim);
            }
        });
    }
}
