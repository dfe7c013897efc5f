package com.prilalix.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.net.dacaishen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactCustomerActivityTest {

	@Test
	public void contactClosesTheScreenAndDialsTheService() {
		ContactCustomerActivity screen = Robolectric.buildActivity(ContactCustomerActivity.class).setup().get();

		screen.findViewById(R.id.btn_contact_customer).performClick();

		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		assertTrue(screen.isFinishing());
	}
}
