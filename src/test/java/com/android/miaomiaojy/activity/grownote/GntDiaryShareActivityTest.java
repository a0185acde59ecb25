/*
 * Checks the screen reached from the growth notes' share button. Diaries sent to a user appear
 * there, open to their reply page, and can be taken off that user's list alone. The diaries are
 * posted on the server through helpers shared with sibling test classes before any screen opens,
 * so the list finds them on its first load. openShared waits for the share screen, then polls
 * until its list holds the expected number of rows.
 */
package com.android.miaomiaojy.activity.grownote;

import static com.android.miaomiaojy.activity.grownote.GntDiarySendActivityTest.sharedWith;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.call;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.diaries;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.openGrowNote;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.postDiary;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;

public class GntDiaryShareActivityTest extends AppTest {
	/** Taps the growth notes' share button; the shared list once it holds that many rows. */
	static ListView openShared(Phone phone, GrowNoteActivity gnt, int rows) {
		gnt.findViewById(R.id.titleShare).performClick();
		GntDiaryShareActivity shared = phone.waitFor(GntDiaryShareActivity.class, 5000);
		ListView list = ((PullToRefreshListView) shared.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		assertTrue(phone.runUntil(() -> list.getAdapter().getCount() - 2 == rows, 10000));
		return list;
	}

	@Test
	public void aDiarySharedWithTheUserIsInTheirSharedListAndOpens() throws Exception {
		// Both diaries come from user 1001, but only the first goes to 1003, so the parent's list
		// must hold exactly one row.
		postDiary(phone, 1001, "春游日记", "1003");
		postDiary(phone, 1001, "家访记录", "1002");
		GrowNoteActivity gnt = openGrowNote(phone, "parent");
		diaries(phone, gnt, 0);
		assertEquals(View.VISIBLE, gnt.findViewById(R.id.textViewNews).getVisibility());
		ListView list = openShared(phone, gnt, 1);
		// The news marker that was visible before opening the list is hidden once the list has
		// loaded.
		assertEquals(View.GONE, gnt.findViewById(R.id.textViewNews).getVisibility());
		View row = list.getChildAt(1);
		assertEquals("王老师发布了一篇《春游日记》的成长日记，点击查看。", text(row, R.id.textTitle));
		// Only the length of the time text is checked, not its value.
		assertEquals(10, text(row, R.id.textTime).length());

		list.performItemClick(row, 1, 1);
		GntDiaryReplyActivity page = phone.waitFor(GntDiaryReplyActivity.class, 5000);
		assertEquals("王老师-春游日记", text(page, R.id.textViewtalkTitle));
		assertEquals("春游日记的内容", text(page, R.id.textViewtalkInfo));
	}

	@Test
	public void aSharedDiaryIsTakenOffTheUsersListOnly() throws Exception {
		// Sent to both 1003 and 1002, so deleting it from 1003's list must leave 1002's copy and
		// the sender's own diary in place, as the last three assertions check.
		postDiary(phone, 1001, "春游日记", "1003,1002");
		ListView list = openShared(phone, openGrowNote(phone, "parent"), 1);
		list.getChildAt(1).findViewById(R.id.textDelete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.button_confirm).performClick();
		// Confirming the dialog removes the row; the test polls because the list empties only
		// after the server answers.
		assertTrue(phone.runUntil(() -> list.getAdapter().getCount() - 2 == 0, 5000));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, sharedWith(phone, 1003).length());
		assertEquals(1, sharedWith(phone, 1002).length());
		assertEquals(1, call(phone, "DiariesBySender", "user_id", 1001, "start", 0, "end", 10)
				.getJSONArray("diarys").length());
	}
}
