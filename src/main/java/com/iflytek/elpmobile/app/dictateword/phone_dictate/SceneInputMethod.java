/*
 * Hosts the input actor as a scene, giving it the logic handler for flow messages and the result
 * handler for feedback animations. onLoadView loads phone_dictate_inputmethod_scene into that
 * actor. Lifecycle hooks and click handling do nothing, and isAutoPlay and getSceneName return
 * null.
 */
package com.iflytek.elpmobile.app.dictateword.phone_dictate;

import android.os.Handler;
import android.view.View;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.phone_dictate.actor.ActorInput;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;

/**
 *
 * 输入法
 */
public class SceneInputMethod extends BaseScene {

    private BaseActor mStartActor   = null;
    private Handler mHandler        = null;
    private Handler mResultHandler  = null;

    public SceneInputMethod(BaseShell shell, View v, Handler handler, Handler resultHandler) {
        super(shell);
        mHandler        = handler;
        mResultHandler  = resultHandler;
        mStartActor     = new ActorInput(this, mHandler,mResultHandler);
        AttachView(v);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public Boolean isAutoPlay() {
        return null;
    }

    @Override
    public String getSceneName() {
        return null;
    }

    @Override
    public BaseActor getStartActor() {
        // The shell casts this back to ActorInput, which holds because the field is only ever
        // assigned an ActorInput.
        return mStartActor;
    }

    @Override
    protected void onShowScence() {

    }

    @Override
    protected void onCloseScence() {

    }

    @Override
    protected void onInitScence() {

    }

    @Override
    protected void onReleaseScence() {

    }

    @Override
    public void onLoadView() {
        addView2Actor(mStartActor, R.layout.phone_dictate_inputmethod_scene);
    }

    @Override
    public void OnCanNext(Boolean canNext) {

    }

    @Override
    public void OnCanPrevious(Boolean canPrev) {

    }
}
