package com.android.miaomiaojy.activity.message;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Education news (the message list's category 1): the jobs of NewsListTest. */
@RunWith(RobolectricTestRunner.class)
public class MsgEducationActivityTest extends NewsListTest {
	public MsgEducationActivityTest() {
		super(1, MsgEducationActivity.class);
	}
}
