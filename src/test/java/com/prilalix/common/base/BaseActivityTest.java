package com.prilalix.common.base;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Setting the layout makes a screen find its views, then set its listeners, then load its data. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	public static class Screen extends BaseActivity {
		final List<String> calls = new ArrayList<String>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(android.R.layout.simple_list_item_1);
		}

		@Override
		public void initViews() {
			calls.add("views found: " + (findViewById(android.R.id.text1) != null));
		}

		@Override
		public void initListeners() {
			calls.add("listeners");
		}

		@Override
		public void initData() {
			calls.add("data");
		}
	}

	@Test
	public void layoutLeadsToViewsListenersAndData() {
		Screen screen = Robolectric.buildActivity(Screen.class).create().get();

		assertEquals(Arrays.asList("views found: true", "listeners", "data"), screen.calls);
	}
}
