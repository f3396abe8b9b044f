/*
 * A KeyboardView subclass that forwards both inflation constructors unchanged, so it can be
 * declared in a layout and takes its look from the attributes and the optional default style.
 */
package com.iflytek.elpmobile.app.dictateword.common_ui.keyboard;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The view that draws a DictateInputKeyboard and reports its keys to an OnKeyboardActionListener:
 * the platform KeyboardView, styled by its android: attributes (keyBackground, keyTextColor,
 * keyTextSize, keyPreviewLayout).
 */
public class DictateInputKeyboardView extends KeyboardView {

	public DictateInputKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DictateInputKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
