/*
 * Hosts the dictation input area: it builds keyboard, spelling and handwriting input
 * implementations inside one layout and switches among them through radio buttons. onLoadView must
 * run first, because it fills the mode-to-implementation map and makes the keyboard current, and
 * every other method depends on that map or on mCurrentImp. setWord, clearInput, setEndOfFlow,
 * onClose and onRelease reach all three implementations, while soundComplete and
 * getCurrentImpInput touch only the current one. When an implementation reports finished input
 * through endInput, the trimmed text is posted to the logic handler as NEXT_STEP.
 */
package com.iflytek.elpmobile.app.dictateword.phone_dictate.actor;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.phone_dictate.spelling.SpellingViewImp;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.utils.Logging;

import java.util.HashMap;

import org.json.JSONException;

public class ActorInput extends BaseActor implements OnImpInputCallBack {

    private static final String TAG = "ActorInput";

    /**
     * The logic handler receives NEXT_STEP from endInput, and both handlers are handed to each
     * implementation built in onLoadView.
     */
    private Handler mLogicHandler = null;
    private Handler mResultHandler = null;

    /**
     * Both stay null until onLoadView selects the keyboard, so soundComplete or getCurrentImpInput
     * called earlier has no current implementation to use.
     */
    private EnumInputMode mInputMode = null;
    private IInputImp mCurrentImp = null;

    /**
     * Holds one implementation per mode; the loops below visit it in HashMap order, which is not
     * defined, so no implementation can rely on being notified before another.
     */
    private HashMap<EnumInputMode, IInputImp> mMode_impMap = null;

    public ActorInput(BaseScene scene, Handler logicHandler, Handler resultHandler) {
        super(scene);
        mLogicHandler = logicHandler;
        mResultHandler = resultHandler;
        mMode_impMap = new HashMap<EnumInputMode, IInputImp>();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.dictate_input_keyboard_radiobtn:
            case R.id.dictate_input_write_radiobtn:
            case R.id.dictate_input_speech_radiobtn:
                // All three buttons go through chooseInputMode, which ignores a click on the mode
                // that is already active.
                chooseInputMode(id);
                break;
        }
    }

    @Override
    public void onLoadView() {

        //初始化单选按钮
        RadioButton keyboard_radio_btn = (RadioButton) findViewById(R.id.dictate_input_keyboard_radiobtn);
        // The keyboard button starts checked to match the keyboard implementation that is made
        // current at the end of this method.
        keyboard_radio_btn.setChecked(true);

        RadioButton write_radio_btn = (RadioButton) findViewById(R.id.dictate_input_write_radiobtn);
        write_radio_btn.setChecked(false);

        RadioButton speech_radio_btn = (RadioButton) findViewById(R.id.dictate_input_speech_radiobtn);
        speech_radio_btn.setChecked(false);

        setOnClickListener(R.id.dictate_input_speech_radiobtn);
        setOnClickListener(R.id.dictate_input_keyboard_radiobtn);
        setOnClickListener(R.id.dictate_input_write_radiobtn);

        ViewGroup group = (ViewGroup) findViewById(R.id.dictate_scence_input_box_layout);
        //生成键盘
        IInputImp keyboardImp = new KeyboardWriteImp(getScene().getShell(), mLogicHandler, mResultHandler, R.layout.phone_dictate_inputmethod_keyboardwrite);
        // All three implementations are initialised into the same container group, and onChanged
        // then decides which one is active.
        keyboardImp.onInit(getContext(), group);
        keyboardImp.setOnImpInputCallBackListener(this);

        //生成拼写
        IInputImp spellingImp = new SpellingViewImp(getScene().getShell(), mLogicHandler, mResultHandler, R.layout.phone_dictate_inputmethod_spelling);
        spellingImp.onInit(getContext(), group);
        spellingImp.setOnImpInputCallBackListener(this);

        //生成手写
        IInputImp handWriteImp = new HandWriteImp(getScene().getShell(), mLogicHandler, mResultHandler, R.layout.phone_dictate_inputmethod_handwrite);
        handWriteImp.onInit(getContext(), group);
        handWriteImp.setOnImpInputCallBackListener(this);

        // These keys decide what each radio button activates: Speech maps to the spelling
        // implementation and Write to the handwriting one.
        mMode_impMap.put(EnumInputMode.Keyboard, keyboardImp);
        mMode_impMap.put(EnumInputMode.Write, handWriteImp);
        mMode_impMap.put(EnumInputMode.Speech, spellingImp);

        // Only the keyboard is activated here; the others first receive onChanged(true) when their
        // button is chosen.
        keyboardImp.onChanged(true);
        mCurrentImp = keyboardImp;
        mInputMode = EnumInputMode.Keyboard;

        super.onLoadView();
    }

    @Override
    public void onClose() {
        // Every implementation is closed before the base-class close runs.
        for (EnumInputMode mode : mMode_impMap.keySet()) {
            IInputImp imp = mMode_impMap.get(mode);
            imp.onClose();
        }

        super.onClose();
    }

    @Override
    public void onRelease() {
        // Releases each implementation; unlike onClose, no base-class method is called here.
        for (EnumInputMode mode : mMode_impMap.keySet()) {
            IInputImp imp = mMode_impMap.get(mode);
            imp.onRelease();
        }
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
    public IActorResult update() throws JSONException {
        return null;
    }

    /**
     * The word goes to every implementation, not just the current one, so it is already in place
     * after a later mode switch.
     */
    public void setWord(String word) {
        for (EnumInputMode mode : mMode_impMap.keySet()) {
            IInputImp imp = mMode_impMap.get(mode);
            imp.setResult(word);
        }
    }

    public void clearInput() {
        for (EnumInputMode mode : mMode_impMap.keySet()) {
            IInputImp imp = mMode_impMap.get(mode);
            imp.clearInput();
        }
    }

    public void setEndOfFlow(boolean isEnd) {
        for (EnumInputMode mode : mMode_impMap.keySet()) {
            IInputImp imp = mMode_impMap.get(mode);
            imp.setEndOfFlow(isEnd);
        }
    }

    /**
     * Only the active implementation is told that the word's audio has finished.
     */
    public void soundComplete() {
        mCurrentImp.soundComplete();
    }

    @Override
    public void endInput(String result) {
        Logging.d(TAG, String.format("InputResult is %s", result));
        // Whitespace is trimmed before posting, so " cat " reaches the logic handler as "cat".
        result = result.trim();
        Logging.d(TAG, String.format("trim InputResult, result is %s", result));
        sendObtainMessage(mLogicHandler, DictateLogicAction.NEXT_STEP, result);
    }

    public String getCurrentImpInput() {
        return mCurrentImp.getInput();
    }

    /**
     * Takes a message from the handler's pool, attaches the payload as obj and queues it.
     */
    private void sendObtainMessage(Handler handler, int what, Object obj) {
        Message msg = handler.obtainMessage(what);
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * Maps a button id to its mode; each case skips the change when that mode is already current.
     */
    private void chooseInputMode(int btnID) {
        switch (btnID) {
            case R.id.dictate_input_keyboard_radiobtn:
                if (mInputMode != EnumInputMode.Keyboard) {
                    mInputMode = EnumInputMode.Keyboard;
                    changeInputMode(EnumInputMode.Keyboard);
                }
                break;
            case R.id.dictate_input_write_radiobtn:
                if (mInputMode != EnumInputMode.Write) {
                    changeInputMode(EnumInputMode.Write);
                }
                break;
            case R.id.dictate_input_speech_radiobtn:
                if (mInputMode != EnumInputMode.Speech) {
                    changeInputMode(EnumInputMode.Speech);
                }
                break;
        }
    }

    private void changeInputMode(EnumInputMode mode) {
        // Order matters: the old implementation is deactivated, the new one copies its input
        // through syncInput so typed text carries over, and only then is it activated and made
        // current; a mode missing from the map changes nothing.
        IInputImp imp = mMode_impMap.get(mode);
        if (imp != null) {
            mInputMode = mode;
            mCurrentImp.onChanged(false);
            imp.syncInput(mCurrentImp);
            imp.onChanged(true);
            mCurrentImp = imp;
        }
    }

    public EnumInputMode getInputMode() {
        return mInputMode;
    }
}
