/*
 * A settings dialog opened during the word-identify quiz. It toggles the prompt tone and shake,
 * sets the per-word time in 5-second steps, and offers continue and stop. Each change is written
 * to GlobalVariables and saved through UserSettingHelper. The order of calls is: the constructor,
 * then onLoadView to inflate the views and build the dialog, then show, which pauses the player.
 * Any dismissal resumes the player through the dismiss listener; stop ends the quiz and removes
 * that listener first.
 */
package com.iflytek.elpmobile.app.dictateword.word_identify;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.logicmodule.dictate.dao.UserSettingHelper;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;

import java.lang.ref.WeakReference;

public class SetDialog implements View.OnClickListener {
    private WordPlayer mPlayer = null;
    private Context mContext = null;
    private Dialog mDialog = null;
    private UserSettingHelper mHelper = null;

    private Button mJixu = null;

    private View mParent = null;

    /**
     * The per-word time in seconds. GlobalVariables keeps the same value in milliseconds.
     */
    int mProgressBarTime = 10;

    private ImageButton mPrompt = null;

    private RelativeLayout mPrompt_rly = null;

    private ImageButton mShake = null;

    private RelativeLayout mShake_rly = null;

    private Button mStop = null;

    private ImageButton mTimeDown = null;
    private TextView mTimeText = null;

    private ImageButton mTimeUp = null;
    private WeakReference<WordPlayer> mPlayerRef = null;

    public SetDialog(Context context, WordPlayer player) {
        mContext = context;
        // The player is held weakly here. onLoadView copies it into the strong mPlayer field that
        // later calls use.
        mPlayerRef = new WeakReference<WordPlayer>(player);
        // The time is read in milliseconds and converted to seconds; for example, 10000 becomes
        // 10.
        mProgressBarTime = GlobalVariables.getIdentifyTime()/1000;
        mHelper = new UserSettingHelper();
    }

    public void dismiss() {
        // Fires the dismiss listener set in initDialog, which resumes the player.
        mDialog.dismiss();
    }

    private View findViewById(int id) {
        return mParent.findViewById(id);
    }

    public void initDialog() {
        mDialog = new Dialog(mContext, R.style.IdentifyDialog);
        // mParent must already be inflated, which is why onLoadView calls this after the inflate.
        mDialog.setContentView(mParent);
        // Every dismissal resumes the player, such as the continue button's. stop() takes the
        // listener off first, so a finished quiz is not resumed.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                resume();
            }
        });
    }

    public void initValue() {
        mTimeText.setText(mProgressBarTime + "s");
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void setPrompt() {
        // The global flag is flipped, then the icon is redrawn from it, and then it is saved as
        // the string "true" or "false".
        GlobalVariables.setPromptTone(!GlobalVariables.getPromptTone());
        setStates(GlobalVariables.getPromptTone(), mPrompt);
        mHelper.updatePromptToneType(String.valueOf(GlobalVariables.getPromptTone()));
    }

    public void setShake() {
        GlobalVariables.setShake(!GlobalVariables.getShake());
        setStates(GlobalVariables.getShake(), mShake);
        mHelper.updateShakeType(String.valueOf(GlobalVariables.getShake()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The continue button only dismisses; the dismiss listener does the resume.
            case R.id.wordidenty_jixu_btn:
                dismiss();
                break;
            case R.id.wordidenty_tishi_on_off:
            // The icon and its surrounding row toggle the same setting.
            case R.id.wordidenty_tishi_rly:
                setPrompt();
                break;
            case R.id.wordidenty_shake_rly:
            case R.id.wordidenty_shake_on_off:
                setShake();
                break;
            case R.id.wordidenty_time_down:
                onDownTimeClick();
                // The value is saved even when the click was refused at the lower limit, so the
                // stored value matches the one already shown.
                mHelper.updateIdentifySwitchTime(String.valueOf(mProgressBarTime));
                break;
            case R.id.wordidenty_time_up:
                onUpTimeClick();
                mHelper.updateIdentifySwitchTime(String.valueOf(mProgressBarTime));
                break;
            case R.id.wordidenty_stop_btn:
                stop();
                break;
            default:
                break;
        }
    }

    private void onDownTimeClick() {
        // 5 is the lower limit; for example, 10 goes to 5 and 5000 ms is stored, and then further
        // clicks change nothing.
        if (mProgressBarTime > 5) {
            mProgressBarTime -= 5;
            GlobalVariables.setIdentifyTime(mProgressBarTime*1000);
            mTimeText.setText(mProgressBarTime + "s");
        }
    }

    public void onLoadView() {
        // If the player has already been collected, get() returns null and the later player calls
        // will fail.
        mPlayer = mPlayerRef.get();
        mParent = View.inflate(mContext, R.layout.wordidenty_setting, null);
        mShake = (ImageButton) findViewById(R.id.wordidenty_shake_on_off);
        mPrompt = (ImageButton) findViewById(R.id.wordidenty_tishi_on_off);
        mPrompt.setOnClickListener(this);
        mShake.setOnClickListener(this);
        mJixu = (Button) findViewById(R.id.wordidenty_jixu_btn);
        mJixu.setOnClickListener(this);
        mShake_rly = (RelativeLayout) findViewById(R.id.wordidenty_shake_rly);
        mShake_rly.setOnClickListener(this);
        mPrompt_rly = (RelativeLayout) findViewById(R.id.wordidenty_tishi_rly);
        mPrompt_rly.setOnClickListener(this);
        mTimeDown = (ImageButton) findViewById(R.id.wordidenty_time_down);
        mTimeUp = (ImageButton) findViewById(R.id.wordidenty_time_up);
        mTimeDown.setOnClickListener(this);
        mTimeUp.setOnClickListener(this);
        mTimeText = (TextView) findViewById(R.id.wordidenty_time_text);
        mStop = (Button) findViewById(R.id.wordidenty_stop_btn);
        mStop.setOnClickListener(this);
        // initDialog and initValue must run after the views above are found, because they use
        // mParent and mTimeText.
        initDialog();
        initValue();
        setStates(GlobalVariables.getPromptTone(), mPrompt);
        setStates(GlobalVariables.getShake(), mShake);
    }

    private void onUpTimeClick() {
        // Below 60 the time moves up by 5. Starting from a multiple of 5, 55 goes to 60 and stops
        // there.
        if (mProgressBarTime < 60) {
            mProgressBarTime += 5;
            GlobalVariables.setIdentifyTime(mProgressBarTime*1000);
            mTimeText.setText(mProgressBarTime + "s");
        }
    }

    public void pause() {
        // The paused flag is set before the player's own pause is called.
        mPlayer.setPause(true);
        mPlayer.pause();
    }

    public void resume() {
        // The paused flag is cleared first. Then the player either moves on to the next word or
        // resumes in place, depending on getPauseState, and in the second case it sets that state
        // back to true.
        mPlayer.setPause(false);
        if (!mPlayer.getPauseState()) {
            mPlayer.playNextWordClick();
        } else {
            mPlayer.resume();
            mPlayer.setPauseState(true);
        }
    }

    public void setStates(boolean vaule, View view) {
        if (vaule) {
            view.setBackgroundResource(R.drawable.s_on);
        } else {
            view.setBackgroundResource(R.drawable.s_off);
        }

    }

    public void show() {
        // The dialog is shown before the player is paused, so the settings are on screen during
        // the pause.
        mDialog.show();
        pause();
    }

    /**
     * The dialog closes without resuming the player, which onFinishClick has stopped.
     */
    public void stop() {
        mPlayer.onFinishClick();
        mDialog.setOnDismissListener(null);
        mDialog.dismiss();
    }
}
