package com.prilalix.common.base;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Log-out and relogin close every open screen through ActivityStack.finishAll. */
@RunWith(RobolectricTestRunner.class)
public class ActivityStackTest {

	/** A screen with nothing of its own, so only BaseActivity's part runs. */
	public static class Screen extends BaseActivity {
	}

	@Test
	public void finishAllClosesEveryOpenScreen() {
		Screen first = Robolectric.buildActivity(Screen.class).setup().get();
		Screen second = Robolectric.buildActivity(Screen.class).setup().get();
		assertTrue(ActivityStack.getStack().containsAll(Arrays.asList(first, second)));

		ActivityStack.getInstance().finishAll();

		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
		assertTrue(ActivityStack.getStack().isEmpty());
	}
}
