/*
 * Recording screen for the spelling stage. A microphone image follows the audio level, and a
 * problem state asks the learner to record again. onLoadView resets to the normal state through
 * setProblem, which also caches the image view that setAudioLevel draws on. Navigation, update and
 * click overrides return null or do nothing.
 */
package com.iflytek.elpmobile.app.dictateword.phone_dictate.spelling;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;

import org.json.JSONException;

/**
 * 英语拼读阶段： 录音动画
 */
public class ActorSpellingSpeech extends BaseActor {
	private boolean mIsProblem = false;
	private AnimationDrawable mAnimationDrawable = null;
	private ImageView mAnimationView = null;

	protected ActorSpellingSpeech(BaseScene baseScene) {
		super(baseScene);
		mResourceId = R.layout.phone_dictate_inputmethod_spelling_speech;
	}

	@Override
	public IActorResult update() throws JSONException {
		return null;
	}

	@Override
	public void onLoadView() {
		// Sets mAnimationView, so setAudioLevel must only be called after this load.
		setProblem(false);
		super.onLoadView();
	}

	@Override
	public void onClose() {
		super.onClose();
	}

	@Override
	public BaseActor getPrevActor() {
		return null;
	}

	@Override
	public BaseActor getNextActor() {
		return null;
	}

	@Override
	public void onClick(View view) {
		
	}

	/**
	 * In the problem state, the problem drawable fills both the image and the background. In the
	 * normal state, the image is cleared and microphone_4 stays as the background, so the level
	 * images set later are drawn over it.
	 */
	public void setProblem(boolean isProblem) {
		final TextView txt = (TextView) this.findViewById(R.id.spelling_title_speech_txt);
		mAnimationView = (ImageView) this.findViewById(R.id.spelling_speech_img);
		if(isProblem){
			txt.setText(R.string.spelling_respeech_title);
			mAnimationView.setImageResource(R.drawable.microphone_problems);
			mAnimationView.setBackgroundResource(R.drawable.microphone_problems);
		}else {
			txt.setText(R.string.spelling_speech_title);
			mAnimationView.setImageDrawable(null);
			mAnimationView.setBackgroundResource(R.drawable.microphone_4);
		}
		mIsProblem = isProblem;
	}

	public void setAudioLevel(int audioLevel) {
		// Level 0 clears the overlay, 1 to 3 shows microphone_1, 4 to 7 shows microphone_2, and
		// anything above 7 shows microphone_3. For example, level 5 gives microphone_2, and
		// negative values fall into the <= 3 branch.
		if(audioLevel == 0){
			mAnimationView.setImageDrawable(null);
		}else if(audioLevel <= 3){
			mAnimationView.setImageResource(R.drawable.microphone_1);
		}else if(audioLevel <= 7){
			mAnimationView.setImageResource(R.drawable.microphone_2);
		}else {
			mAnimationView.setImageResource(R.drawable.microphone_3);
		}
	}

}
