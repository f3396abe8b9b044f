/*
 * Adapts the dictation keyboard's key events into dictation actions: delete becomes onBackspace,
 * shift toggles the uppercase state, the resource-defined enter key becomes onCommit, and any
 * other key is delivered to OnInputCallBack as a one-element list holding that character. When the
 * constructor receives a null view, no listener is attached and the view and result list stay
 * null.
 */
package com.iflytek.elpmobile.app.dictateword.phone_dictate.actor;

import android.inputmethodservice.Keyboard;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.common_ui.DictateInputKeyboardViewEx;
import com.iflytek.elpmobile.app.dictateword.common_ui.keyboard.DictateInputKeyboardView;
import com.iflytek.elpmobile.utils.Logging;

import java.util.ArrayList;
import java.util.List;

public class DictateInputKeyboardViewProxy implements DictateInputKeyboardView.OnKeyboardActionListener {

    private static final String TAG = "DictateInputKeyboardViewProxy";

    private DictateInputKeyboardViewEx mKeyboardView = null;

    /**
     * A single list is reused for every key, so a listener that keeps the reference will see its
     * contents replaced on the next key.
     */
    private List<String> mResultList = null;

    private OnInputCallBack mInputListener = null;

    private OnKeyboardDictateActionListener mActionListener = null;

    public DictateInputKeyboardViewProxy(DictateInputKeyboardViewEx keyboardView) {
        if (keyboardView != null) {
            mKeyboardView = keyboardView;
            mKeyboardView.setOnKeyboardActionListener(this);
            mResultList = new ArrayList<String>();
        }
    }

    public void setOnInputCallBackListener(OnInputCallBack listener) {
        mInputListener = listener;
    }

    public void setOnKeyboardDictateActionListener(OnKeyboardDictateActionListener listener) {
        mActionListener = listener;
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        switch (primaryCode) {
            case Keyboard.KEYCODE_DELETE: {
                //删除
                if (mActionListener != null) {
                    mActionListener.onBackspace();
                }
                break;
            }
            case Keyboard.KEYCODE_SHIFT: {
                //大写输入切换
                mKeyboardView.setShifted(mKeyboardView.isShifted() ? false : true);
                break;
            }
            default: {
                //换行键为拼写完毕
                if (primaryCode == mKeyboardView.getResources().getInteger(R.integer.keyboard_enter_keycode)) {
                    if (mActionListener != null) {
                        mActionListener.onCommit();
                    }
                    break;
                }

                if (mKeyboardView.isShifted()) {
                    // Character.toUpperCase works on the code point, so 97 ('a') becomes 65 ('A');
                    // codes without an uppercase form pass through unchanged.
                    primaryCode = Character.toUpperCase(primaryCode);
                }

                Logging.i(TAG, String.format("%s, %d", "onKey", primaryCode));

                mResultList.clear();
                mResultList.add(String.valueOf((char) primaryCode));

                if (mInputListener != null) {
                    mInputListener.getResults(mResultList);
                }
                break;
            }
        }
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }

    public void setEnterKeyText(String text) {
        mKeyboardView.setEnterKeyText(text);
    }

    public static interface OnKeyboardDictateActionListener {
        public void onBackspace();

        public void onCommit();
    }

}
