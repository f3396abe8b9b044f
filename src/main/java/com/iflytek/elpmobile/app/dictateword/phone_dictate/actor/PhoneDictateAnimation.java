/*
 * Drives one character ImageView through four frame animations: talking, blinking, failing and
 * applause. Every start method stops all four first, so only one animation plays on the shared
 * view at a time. getInitialValue must supply the view before initSize or any start method is
 * called. The right and wrong animations also attach a randomly picked sound clip, and release
 * frees all four animations.
 */
package com.iflytek.elpmobile.app.dictateword.phone_dictate.actor;

import android.content.Context;
import android.widget.ImageView;

import com.iflytek.elpmobile.framework.ui.anim.FrameAnimation;

import java.util.Random;

/**
 * description:听写动画类
 */
public class PhoneDictateAnimation {

	//答题人物
	private ImageView mXbImg = null;

	private FrameAnimation mSayFrame = null;
	private FrameAnimation mNormalFrame = null;
	private FrameAnimation mWrongFrame = null;
	private FrameAnimation mApplauseFrame = null;

	private Random mRandom = new Random();

	public PhoneDictateAnimation(Context context){
		mSayFrame = new FrameAnimation(context);
		mNormalFrame = new FrameAnimation(context);
		mWrongFrame = new FrameAnimation(context);
		mApplauseFrame = new FrameAnimation(context);

		// All four animations use the same 100 x 140 size.
		mSayFrame.setSize(100, 140);
		mNormalFrame.setSize(100, 140);
		mWrongFrame.setSize(100, 140);
		mApplauseFrame.setSize(100, 140);

		// Each animation reads its frame list from its own relative path.
		mSayFrame.readFrameFile("talk/anim.txt");
		mNormalFrame.readFrameFile("blink/anim.txt");
		mWrongFrame.readFrameFile("passfail/anim.txt");
		mApplauseFrame.readFrameFile("applause/anim.txt");
	}

	/**
	 * Stores the target view that every later setAnimation call binds to.
	 */
	public void getInitialValue(ImageView img){
		mXbImg = img;
	}

	public void stopAllAnimation(){
		mApplauseFrame.stopAnimation();
		mSayFrame.stopAnimation();
		mNormalFrame.stopAnimation();
		mWrongFrame.stopAnimation();
	}

	public void startNormalAnim(){
		stopAllAnimation();
	    mNormalFrame.setAnimation(mXbImg);
	    mNormalFrame.startAnimation(false);
	}

	/**
	 * Binds the blinking animation to the view without starting it.
	 */
	public void initSize(){
	    mNormalFrame.setAnimation(mXbImg);
	}

	public void startSayAnim(){
		stopAllAnimation();
		mSayFrame.setAnimation(mXbImg);
		mSayFrame.startAnimation(true);
	}

	public void startRightAnimation(){
		stopAllAnimation();
		mApplauseFrame.setAnimation(mXbImg);
		mApplauseFrame.setSoundPath(getRightSound());
		mApplauseFrame.startAnimation(true);
	}

	public void startWrongAnim(){
    	stopAllAnimation();
		mWrongFrame.setAnimation(mXbImg);
		mWrongFrame.setSoundPath(getErrorSound());
		mWrongFrame.startAnimation(false);
	}

    private String getRightSound() {
        String sound = "";

        // nextInt(3) returns 0, 1 or 2, and each value has its own case, so one of the three clips
        // is always chosen.
        switch (this.mRandom.nextInt(3)) {
            case 0:
                sound = "sound/right_0.mp3";
                break;
            case 1:
                sound = "sound/right_1.mp3";
                break;
            case 2:
                sound = "sound/right_2.mp3";
                break;
        }

        return sound;
    }

    private String getErrorSound() {
        String sound = "";

        // nextInt(2) returns 0 or 1, and both have a case.
        switch (this.mRandom.nextInt(2)) {
            case 0:
                sound = "sound/error_0.mp3";
                break;
            case 1:
                sound = "sound/error_1.mp3";
                break;
        }

        return sound;
    }

	public void release(){
		mApplauseFrame.release();
		mSayFrame.release();
		mNormalFrame.release();
		mWrongFrame.release();
	}
}
