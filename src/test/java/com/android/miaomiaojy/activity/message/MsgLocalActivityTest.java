package com.android.miaomiaojy.activity.message;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Local news (the message list's category 2): the jobs of NewsListTest. */
@RunWith(RobolectricTestRunner.class)
public class MsgLocalActivityTest extends NewsListTest {
	public MsgLocalActivityTest() {
		super(2, MsgLocalActivity.class);
	}
}
