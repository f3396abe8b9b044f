/*
 * Builds the custom keyboard view directly, with an attribute set that points keyboard_xml at the
 * qwerty layout. It finds the enter key by the keyboard_enter_keycode integer and checks that the
 * key starts labelled text_next. It then checks that setEnterKeyText relabels that same Key object
 * in place and that shifting succeeds.
 */
package com.iflytek.elpmobile.app.dictateword.common_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;

import com.iflytek.elpmobile.app.dictateword.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DictateInputKeyboardViewExTest {

	/** The view reads xml/qwerty from keyboard_xml, finds the enter key by its code and relabels it; shift is found. */
	@Test
	public void qwertyEnterKeyIsRelabelledAndShiftWorks() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.keyboard_xml, "@xml/qwerty").build();
		DictateInputKeyboardViewEx view = new DictateInputKeyboardViewEx(activity, attrs);

		int enterCode = activity.getResources().getInteger(R.integer.keyboard_enter_keycode);
		Keyboard.Key enter = null;
		// There is no break, so if several keys share the enter code, the last one wins. codes[0]
		// is each key's primary code.
		for (Keyboard.Key key : view.getKeyboard().getKeys()) {
			if (key.codes[0] == enterCode) {
				enter = key;
			}
		}
		assertNotNull(enter);
		assertEquals(activity.getString(R.string.text_next), enter.label);
		view.setEnterKeyText(activity.getString(R.string.complete));
		assertEquals(activity.getString(R.string.complete), enter.label);

		assertTrue(view.setShifted(true));
		assertTrue(view.isShifted());
	}
}
