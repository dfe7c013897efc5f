package com.prilalix.widget.userguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import cn.net.dacaishen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The guide's three slides; only the last one's button leaves it, and back doesn't. */
@RunWith(RobolectricTestRunner.class)
public class UserGiudeActivityTest {

	@Test
	public void lastSlideButtonFinishesTheGuide() {
		UserGiudeActivity guide = Robolectric.buildActivity(UserGiudeActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpagerLayout);
		assertEquals(3, pager.getAdapter().getCount());

		assertTrue(guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(guide.isFinishing());

		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.btn);
			if (button.getVisibility() == View.VISIBLE) {
				button.performClick();
			}
		}

		assertTrue(guide.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
	}
}
