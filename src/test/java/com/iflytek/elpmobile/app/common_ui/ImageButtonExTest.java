package com.iflytek.elpmobile.app.common_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import com.iflytek.elpmobile.app.dictateword.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ImageButtonExTest {

	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void clickedIntervalDropsAFastSecondClick() {
		ImageButtonEx button = new ImageButtonEx(mActivity, Robolectric.buildAttributeSet().build());
		final int[] clicks = { 0 };
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicks[0]++;
			}
		});
		button.setClickedInterval(2000);
		button.performClick();
		button.performClick();
		assertEquals(1, clicks[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		button.performClick();
		assertEquals(2, clicks[0]);
	}

	@Test
	public void checkedShowsTheSecondImageSet() {
		ImageButtonEx button = new ImageButtonEx(mActivity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.normal_src, "@drawable/ic_launcher")
				.addAttribute(R.attr.normal_src1, "@android:drawable/btn_star").build());
		Drawable normal = button.getBackground();
		button.setCheck(true);
		assertNotSame(normal, button.getBackground());
		button.setCheck(false);
		assertSame(normal, button.getBackground());
	}
}
