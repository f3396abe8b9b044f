package com.iflytek.elpmobile.app.common_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DictateListViewTest {

	@Test
	public void everyItemOfEachAdapterGetsTheClickListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DictateListView list = new DictateListView(activity, Robolectric.buildAttributeSet().build());
		final List<View> clicked = new ArrayList<View>();
		list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicked.add(v);
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("a", "b")));
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("u1", "u2", "u3")));
		assertEquals(3, list.getChildCount());
		list.getChildAt(2).performClick();
		assertSame(list.getChildAt(2), clicked.get(0));
		assertEquals("u3", ((TextView) clicked.get(0)).getText().toString());
	}
}
