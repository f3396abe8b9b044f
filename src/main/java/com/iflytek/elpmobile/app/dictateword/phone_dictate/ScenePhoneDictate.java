/*
 * Hosts the main dictation actor as a scene and passes it the logic handler, so the actor can post
 * flow messages. It attaches to the same view the shell gives the input scene, and onLoadView
 * loads phone_dictate_main_actor into the actor. handleMessage forwards the eye-protection end and
 * cancel IDs and the pause and resume IDs to the actor with unchanged arguments and ignores all
 * other IDs. Lifecycle and navigation hooks do nothing.
 */
package com.iflytek.elpmobile.app.dictateword.phone_dictate;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.phone_dictate.actor.ActorPhoneDictateMain;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;

public class ScenePhoneDictate extends BaseScene{

    /**
     * Never reassigned here, so isAutoPlay always reports false.
     */
    private Boolean mAutoPlay                   = false;
    private ActorPhoneDictateMain mStartActor   = null;
    private Handler mHandler = null;

    public ScenePhoneDictate(BaseShell shell, View v, Handler handler){
        super(shell);
        mHandler = handler;
        // Only the logic handler reaches this actor; the result handler is given to the input
        // scene's actor.
        mStartActor = new ActorPhoneDictateMain(this, mHandler);
        AttachView(v);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public Boolean isAutoPlay() {
        return mAutoPlay;
    }

    @Override
    public String getSceneName() {
        return "\ufffd\u05bb\ufffd\ufffd\ufffd\ufffd\ufffd";
    }

    @Override
    public BaseActor getStartActor() {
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
    public void OnCanNext(Boolean canNext) {
        /**未用到**/
    }

    @Override
    public void OnCanPrevious(Boolean canPrev) {
        /**未用到**/
    }

    @Override
    public void onLoadView() {
        addView2Actor(mStartActor, R.layout.phone_dictate_main_actor);
    }

    public boolean handleMessage(Context context, int messageTypeID, Object messageContent){
        switch(messageTypeID){
            case ConstDef.EYE_PROTECT_TIMEEND:
            {
                // All four cases forward identically; a new ID needs its own case here or it falls
                // to default and is dropped.
                mStartActor.handleMessage(context,messageTypeID,messageContent);
                break;
            }
            case ConstDef.EYE_PROTECT_TIMECANCEL:
            {
                mStartActor.handleMessage(context,messageTypeID,messageContent);
                break;
            }
            case ConstDef.PHONE_DICTATE_PAUSE:
            {
                mStartActor.handleMessage(context,messageTypeID,messageContent);
                break;
            }
            case ConstDef.PHONE_DICTATE_RESUME:
            {
                mStartActor.handleMessage(context,messageTypeID,messageContent);
                break;
            }
            default:
                break;
        }

        // Always false, so the caller cannot tell a forwarded ID from an ignored one.
        return false;
    }
}
