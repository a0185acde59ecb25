package com.android.miaomiaojy.activity.message;

/** Education news (the message list's category 1): the jobs of NewsListTest. */
public class MsgEducationActivityTest extends NewsListTest {
	public MsgEducationActivityTest() {
		super(1, MsgEducationActivity.class);
	}
}
