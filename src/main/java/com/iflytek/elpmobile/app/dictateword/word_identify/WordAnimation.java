/*
 * Plays the animated character shown during the word-identify quiz. The constructor loads seven
 * frame animations of 112x160 from asset files. Each start method first stops all of them, then
 * binds one to the single ImageView and starts it. This means only one runs at a time, and
 * getInitialValue must supply the view first. Sounds are attached per animation depending on the
 * quiz type and the prompt-tone setting.
 */
package com.iflytek.elpmobile.app.dictateword.word_identify;

import android.content.Context;
import android.widget.ImageView;

import com.iflytek.elpmobile.framework.ui.anim.FrameAnimation;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;

import java.util.Random;

public class WordAnimation {
	private ImageView mXbImg = null;

	private FrameAnimation mSayFrame = null;
	private FrameAnimation mNormalFrame = null;
	private FrameAnimation mWrongFrame = null;
	private FrameAnimation mApplauseFrame = null;
	private FrameAnimation mJumpFrame = null;
	private FrameAnimation mSagFrame = null;
	private FrameAnimation mThinkFrame = null;

    private Random mRandom = new Random();

    /**
     * The default type when neither setter has been called. setType and setIdentifyType both write
     * this field.
     */
    public WordIdentifyType mWordIdentifyType = WordIdentifyType.AUDIO2CN;

	public WordAnimation(Context context) {
		mSagFrame = new FrameAnimation(context);
		mThinkFrame = new FrameAnimation(context);
		mSayFrame = new FrameAnimation(context);
		mNormalFrame = new FrameAnimation(context);
		mWrongFrame = new FrameAnimation(context);
		mApplauseFrame = new FrameAnimation(context);
		mJumpFrame = new FrameAnimation(context);

		mSagFrame.setSize(112, 160);
		mThinkFrame.setSize(112, 160);
		mSayFrame.setSize(112, 160);
		mNormalFrame.setSize(112, 160);
		mWrongFrame.setSize(112, 160);
		mApplauseFrame.setSize(112, 160);
		mJumpFrame.setSize(112, 160);

		mSagFrame.readFrameFile("sag/anim.txt");
		mThinkFrame.readFrameFile("thinking/anim.txt");
		mSayFrame.readFrameFile("talk/anim.txt");
		mNormalFrame.readFrameFile("blink/anim.txt");
		mApplauseFrame.readFrameFile("applause/anim.txt");
		mJumpFrame.readFrameFile("cheering_jump/anim.txt");
		mWrongFrame.readFrameFile("passfail/anim.txt");

	}

    public void setType(WordIdentifyType type) {
        mWordIdentifyType = type;
    }

    public WordIdentifyType getIdentifyType() {
        return mWordIdentifyType;
    }

	public void setIdentifyType(WordIdentifyType type) {
		this.mWordIdentifyType = type;
	}

	public void getInitialValue(ImageView imageView) {
		// Stores the target view. initSize and every start method bind their animation to it.
		mXbImg = imageView;
	}

	public void initSize() {
		// Binds the blink animation without starting it.
		mNormalFrame.setAnimation(mXbImg);
	}

	public void stopAllAnimation() {
		mApplauseFrame.stopAnimation();
		mJumpFrame.stopAnimation();

		mSayFrame.stopAnimation();
		mNormalFrame.stopAnimation();
		mWrongFrame.stopAnimation();
		mSagFrame.stopAnimation();
		mThinkFrame.stopAnimation();
	}

	public void startRightAnimation() {
		stopAllAnimation();
        // A value of 0 plays applause and 1 plays the jump, which is scaled by 1.3. Each is
        // equally likely.
        int anim = mRandom.nextInt(2);
		switch (anim) {
        case 0:
            mApplauseFrame.setAnimation(mXbImg);
            setSound(mApplauseFrame, getRightSound());
            mApplauseFrame.startAnimation(true);
            break;
        case 1:
            mJumpFrame.setScale(1.3);
            mJumpFrame.setAnimation(mXbImg);
            setSound(mJumpFrame, getRightSound());
            mJumpFrame.startAnimation(true);
            break;
		}
	}

	public void startSagAnim() {
		stopAllAnimation();
		mSagFrame.setAnimation(mXbImg);
		// Sag and think both use the same fixed error sound, while startWrongAnim picks one at
		// random.
		setSound(mSagFrame, "sound/error_1.mp3");
		mSagFrame.startAnimation(false);
	}

	public void startNormalAnim() {
		stopAllAnimation();
		mNormalFrame.setAnimation(mXbImg);
		mNormalFrame.startAnimation(false);
	}

	public void startThinkAnim() {
		stopAllAnimation();
		mThinkFrame.setAnimation(mXbImg);
		setSound(mThinkFrame, "sound/error_1.mp3");
		mThinkFrame.startAnimation(false);
	}

	public void startSayAnim() {
		stopAllAnimation();
		mSayFrame.setAnimation(mXbImg);
		mSayFrame.startAnimation(true);
	}

	public void startWrongAnim() {
		stopAllAnimation();
		mWrongFrame.setAnimation(mXbImg);
		setSound(mWrongFrame, getErrorSound());
		mWrongFrame.startAnimation(false);
	}

	private void setSound(FrameAnimation frame, String sound) {
		// CN2EN gets no sound at all. Other types get the sound only while the prompt tone is on,
		// and otherwise the path is cleared so an earlier sound is not replayed.
		if (mWordIdentifyType != WordIdentifyType.CN2EN) {
			if (GlobalVariables.getPromptTone()) {
                frame.setSoundPath(sound);
            } else {
                frame.setSoundPath(null);
            }
		} else {
            frame.setSoundPath(null);
        }
	}

	private String getRightSound() {
		String soundName = "";
		// One of three right sounds is picked with equal chance. The "" default cannot be
		// returned, because nextInt(3) only yields 0 to 2.
		int index = mRandom.nextInt(3);
		switch (index) {
		case 0:
			soundName = "sound/right_0.mp3";
			break;
		case 1:
			soundName = "sound/right_1.mp3";
			break;
		case 2:
			soundName = "sound/right_2.mp3";
			break;
		}
		return soundName;
	}

	private String getErrorSound() {
		String soundName = "";
		// One of two error sounds is picked with equal chance.
		int index = mRandom.nextInt(2);
		switch (index) {
		case 0:
			soundName = "sound/error_0.mp3";
			break;
		case 1:
			soundName = "sound/error_1.mp3";
			break;
		}
		return soundName;
	}

	public void release() {
		// Releases all seven animations. The object should not be started again afterwards.
		mApplauseFrame.release();
		mJumpFrame.release();
		mSayFrame.release();
		mNormalFrame.release();
		mWrongFrame.release();
		mSagFrame.release();
		mThinkFrame.release();
	}
}
