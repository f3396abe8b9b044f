/*
 * Actor for the spelling stage's recognition error screen. Apart from choosing its layout, it
 * defers to the base class or returns null, so it has no previous or next actor, produces no
 * update result and ignores clicks.
 */
package com.iflytek.elpmobile.app.dictateword.phone_dictate.spelling;

import android.view.View;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;

import org.json.JSONException;

/**
 * 英语拼读阶段： 识别错误动画
 */
public class ActorSpellingProblem extends BaseActor {

	protected ActorSpellingProblem(BaseScene baseScene) {
		super(baseScene);
		mResourceId = R.layout.phone_dictate_inputmethod_spelling_problem;
	}

	@Override
	public IActorResult update() throws JSONException {
		return null;
	}

	@Override
	public void onLoadView() {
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

}
