/*
 * Logs in as the parent and drives the main screen, whose four bottom tabs each host an activity
 * through a local activity manager. The message tab lists one row per category. A chat sent by the
 * teacher through the server reaches the app by push and adds a row with an unread count and a
 * mark on the message tab; opening that row clears the mark.
 */
package com.android.miaomiaojy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.Users;
import com.android.miaomiaojy.activity.addressbook.AddressBookActivity;
import com.android.miaomiaojy.activity.grownote.GrowNoteActivity;
import com.android.miaomiaojy.activity.message.MsgAllActivity;
import com.android.miaomiaojy.activity.setting.SettingActivity;
import com.utils.vo.MessageAllVo;

import java.util.Arrays;

import org.junit.Test;

import phone.Phone;

public class MainActivityTest extends AppTest {
	/**
	 * The message list belongs to the activity hosted under TAG_1, not to MainActivity's own
	 * views, so it is reached through the local activity manager.
	 */
	private static ListView messageList(MainActivity main) {
		return (ListView) main.getLocalActivityManager().getActivity(MainActivity.TAG_1)
				.findViewById(R.id.ListViewMessageAll);
	}

	@Test
	public void theMainScreenShowsItsTabsAndTheNineCategoriesAndEachTabSwitchesArea() {
		MainActivity main = Users.login(phone, "parent");
		assertTrue(MainActivity.screenWidth > 0);
		assertTrue(Phone.texts(main).containsAll(Arrays.asList("消息", "通讯录", "成长日记", "设置")));
		assertTrue(main.getCurrentActivity() instanceof MsgAllActivity);
		ListView list = messageList(main);
		// Nine rows, one per seeded category, before any chat arrives.
		assertEquals(9, list.getAdapter().getCount());
		assertTrue(Phone.texts(main).containsAll(Arrays.asList("教育信息", "通知")));

		main.findViewById(R.id.main_radioButton2).performClick();
		assertTrue(main.getCurrentActivity() instanceof AddressBookActivity);
		main.findViewById(R.id.main_radioButton3).performClick();
		assertTrue(main.getCurrentActivity() instanceof GrowNoteActivity);
		main.findViewById(R.id.main_radioButton4).performClick();
		assertTrue(main.getCurrentActivity() instanceof SettingActivity);
		main.findViewById(R.id.main_radioButton1).performClick();
		assertTrue(main.getCurrentActivity() instanceof MsgAllActivity);
	}

	@Test
	public void aFriendsChatArrivesByPushWithItsCountAndTheTabsMark() throws Exception {
		MainActivity main = Users.login(phone, "parent");
		// Sent straight to the server from the teacher (1001) to the parent (1003); the open app
		// learns of it only by push.
		Users.friendWrites(phone, 1001, 1003, "明天开家长会");
		ListView list = messageList(main);
		// Ten rows means the nine categories plus the one row the chat adds.
		assertTrue(phone.runUntil(() -> list.getAdapter().getCount() == 10, 10000));
		MessageAllVo row = null;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			MessageAllVo vo = (MessageAllVo) list.getAdapter().getItem(i);
			// Type 10 marks the chat row; the loop keeps the last such row, whose subtype holds
			// the sender's id.
			if (vo.type == 10) {
				row = vo;
			}
		}
		assertEquals(1001, row.subtype);
		assertEquals("王老师", row.title);
		assertEquals("明天开家长会", row.info);
		assertEquals(1, row.tipnumber);
		TextView mark = (TextView) main.findViewById(R.id.textViewNumber1);
		assertEquals(View.VISIBLE, mark.getVisibility());
		assertEquals("1", mark.getText().toString());

		int position = 0;
		// The chat row's position is looked up again so that its child view and index can be
		// handed to performItemClick.
		while (((MessageAllVo) list.getAdapter().getItem(position)).type != 10) {
			position++;
		}
		list.performItemClick(list.getChildAt(position), position, position);
		// 200 ms of phone time lets the click's effect reach the tab mark before it is checked.
		phone.run(200);
		assertEquals(View.GONE, mark.getVisibility());
	}
}
