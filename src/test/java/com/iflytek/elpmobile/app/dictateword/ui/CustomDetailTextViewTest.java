/*
 * Checks that CustomDetailTextView fits its text to a fixed width. Measured at exactly 120 px, a
 * long word must end below the starting text size with a painted width that fits. A short word
 * measured afterwards on the same view must be back at the starting size.
 */
package com.iflytek.elpmobile.app.dictateword.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics gives real text measurement, which the width comparison depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomDetailTextViewTest {

	@Test
	public void aLongWordShrinksToTheWidthAndAShortOneGetsTheFullSize() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomDetailTextView view = new CustomDetailTextView(activity, Robolectric.buildAttributeSet().build());
		view.setLayoutParams(new ViewGroup.LayoutParams(120, ViewGroup.LayoutParams.WRAP_CONTENT));
		float full = view.getTextSize();
		int width = View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY);
		// Only the width is bounded, so any shrink is caused by the 120 px limit.
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.setText("internationalization");
		view.measure(width, height);
		assertTrue(view.getTextSize() < full);
		assertTrue(view.getPaint().measureText("internationalization") <= 120);
		view.setText("cat");
		view.measure(width, height);
		// The same view is reused, so the size has to be restored and not only lowered.
		assertEquals(full, view.getTextSize(), 0.01f);
	}
}
