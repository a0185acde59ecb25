package com.android.miaomiaojy;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

/** A test of the app on a phone of its own, reaching a freshly seeded school server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Phone phone;

	@Before
	public void open() throws Exception {
		phone = Phone.open();
	}

	@After
	public void close() {
		phone.close();
	}
}
