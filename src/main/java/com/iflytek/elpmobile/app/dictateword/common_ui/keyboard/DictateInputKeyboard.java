/*
 * A Keyboard subclass that only passes its two constructors through to the platform: one reads the
 * layout from an XML resource, the other builds a layout from a template, a character string, a
 * column count and horizontal padding.
 */
package com.iflytek.elpmobile.app.dictateword.common_ui.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * The dictation keyboard: the platform Keyboard read from an XML layout (android: key attributes).
 * It adds no methods of its own, so getResources() and invalidateKey() called from a subclass
 * nested in a DictateInputKeyboardView still resolve to that view.
 */
public class DictateInputKeyboard extends Keyboard {

	public DictateInputKeyboard(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);
	}

	public DictateInputKeyboard(Context context, int layoutTemplateResId,
			CharSequence characters, int columns, int horizontalPadding) {
		super(context, layoutTemplateResId, characters, columns, horizontalPadding);
	}
}
