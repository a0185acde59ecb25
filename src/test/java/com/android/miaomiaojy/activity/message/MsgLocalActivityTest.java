package com.android.miaomiaojy.activity.message;

/** Local news (the message list's category 2): the jobs of NewsListTest. */
public class MsgLocalActivityTest extends NewsListTest {
	public MsgLocalActivityTest() {
		super(2, MsgLocalActivity.class);
	}
}
