/*
 * Covers group management reached from the growth notes menu: creating a group with members,
 * renaming it, editing and viewing its members, deleting it, and keeping the list when the server
 * is down. The UI is driven through shared helpers. Each result is checked on screen and also
 * against the server's GetMyGroup answer, so a change that only updates the screen fails. One test
 * runs GetGroupTask directly to see which statuses its callback gets, and on which thread, when
 * the request fails.
 */
package com.android.miaomiaojy.activity.grownote;

import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.call;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.choose;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.menu;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.openGrowNote;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.pick;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.R;
import com.utils.HttpTask;
import com.utils.task.studentinfo.GetGroupTask;
import com.utils.vo.DataItem;
import com.utils.vo.UserVo;
import com.utils.vo.studentinfo.StdInfoGroupVo;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GntGroupActivityTest extends AppTest {
	/** The growth notes menu's 分组设置: the group list once it holds that many groups. */
	private ListView openGroups(String account, int rows) {
		menu(phone, openGrowNote(phone, account), "分组设置");
		ListView list = (ListView) phone.waitFor(GntGroupActivity.class, 5000).findViewById(R.id.ListViewmsggeducation);
		assertTrue(phone.runUntil(() -> list.getAdapter().getCount() - 1 == rows, 5000));
		return list;
	}

	/** Opens the first group's 更多 menu and taps an entry. */
	private void more(ListView list, String title) {
		((CheckBox) list.getChildAt(1).findViewById(R.id.CheckBox)).performClick();
		choose(phone, title);
	}

	private JSONArray groups(int userId) throws Exception {
		return call(phone, "GetMyGroup", "userId", userId).getJSONArray("groups");
	}

	/** A field of the user's first group on the server. */
	private String group(int userId, String field) {
		try {
			// Fails when the user has no group, since getJSONObject(0) throws on an empty array.
			return groups(userId).getJSONObject(0).getString(field);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void aGroupIsCreatedWithItsMembers() throws Exception {
		ListView list = openGroups("teacher", 0);
		// The title bar's right button starts a new group by asking for its name in a dialog.
		list.getRootView().findViewById(R.id.titleRight).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("家长们");
		// The negative button is the one followed by member picking here, before pick selects user
		// 1003.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		pick(phone, 1003);
		assertTrue(phone.runUntil(() -> list.getAdapter().getCount() - 1 == 1, 5000));
		assertEquals("家长们", text(list.getChildAt(1), R.id.textViewtalkName));
		// The server must hold both the name and the member id list.
		assertEquals("家长们", group(1001, "vg_name"));
		assertEquals("1003", group(1001, "vg_users"));
	}

	@Test
	public void aGroupIsRenamedButNotToNothing() throws Exception {
		call(phone, "CreateGroup", "userId", 1001, "groupName", "家长们", "groupUsers", "1003");
		ListView list = openGroups("teacher", 1);
		more(list, "修改名称");
		EditText name = (EditText) list.getChildAt(1).findViewById(R.id.textViewtalkName);
		assertTrue(name.isEnabled());
		// A name of only a space is refused: the toast shows and the stored name stays the same.
		name.setText(" ");
		list.getChildAt(1).findViewById(R.id.Buttonsave).performClick();
		// Lets the save handler run; there is no server change to wait for.
		phone.run(300);
		assertEquals("请输入组名", ShadowToast.getTextOfLatestToast());
		assertEquals("家长们", group(1001, "vg_name"));

		name.setText("家委会");
		list.getChildAt(1).findViewById(R.id.Buttonsave).performClick();
		// Polls the server until the new name arrives; the member list must not change.
		assertTrue(phone.runUntil(() -> group(1001, "vg_name").equals("家委会"), 5000));
		assertEquals("1003", group(1001, "vg_users"));
		assertEquals("家委会", text(list.getChildAt(1), R.id.textViewtalkName));
	}

	@Test
	public void membersAreAddedAndRemoved() throws Exception {
		// Parent 1003 owns a group that already holds 1002.
		call(phone, "CreateGroup", "userId", 1003, "groupName", "家人", "groupUsers", "1002");
		ListView list = openGroups("parent", 1);
		more(list, "编辑成员");
		// Tapping 1002, already a member, and then 1004 must leave only 1004 stored, so the stored
		// list goes from "1002" to "1004".
		pick(phone, 1002, 1004);
		assertTrue(phone.runUntil(() -> group(1003, "vg_users").equals("1004"), 5000));

		more(list, "查看成员");
		GntGroupPersonActivity members = phone.waitFor(GntGroupPersonActivity.class, 5000);
		ListView people = (ListView) members.findViewById(R.id.ListViewmsggeducation);
		// The members page lists exactly one entry for the one remaining member, with no extra
		// leading entry.
		assertEquals(1, people.getAdapter().getCount());
		assertEquals("陈医生", ((UserVo) people.getAdapter().getItem(0)).getUserName());
	}

	@Test
	public void theGroupsStayWhenTheServerCannotBeReached() throws Exception {
		call(phone, "CreateGroup", "userId", 1001, "groupName", "家长们", "groupUsers", "1003");
		GrowNoteActivity gnt = openGrowNote(phone, "teacher");
		menu(phone, gnt, "分组设置");
		// The first visit fills the list from the server while it is up.
		ListView shown = (ListView) phone.waitFor(GntGroupActivity.class, 5000).findViewById(R.id.ListViewmsggeducation);
		assertTrue(phone.runUntil(() -> shown.getAdapter().getCount() - 1 == 1, 5000));
		phone.back();
		// With the server down, the second visit must still show the group from the earlier load,
		// as its item at position 1 confirms.
		phone.server.down = true;
		menu(phone, gnt, "分组设置");
		ListView list = (ListView) phone.waitFor(GntGroupActivity.class, 5000).findViewById(R.id.ListViewmsggeducation);
		assertTrue(phone.runUntil(() -> list.getAdapter().getCount() - 1 == 1, 3000));
		assertEquals("家长们", ((StdInfoGroupVo) list.getAdapter().getItem(1)).vg_name);
	}

	@Test
	public void aRequestThatFailsIsReportedOnTheUiThread() {
		GrowNoteActivity gnt = openGrowNote(phone, "teacher");
		phone.server.down = true;
		// A thread-safe list, because the callback may run on a thread other than the test's.
		List<String> results = new CopyOnWriteArrayList<String>();
		new GetGroupTask(gnt, false, new HttpTask.Callback() {
			@Override
			public void precessResult(List<DataItem> data, int status) {
				// Records each status together with whether the callback ran on the main looper.
				results.add(status + (Looper.myLooper() == Looper.getMainLooper() ? " on the UI thread" : " elsewhere"));
			}

			@Override
			public void precessResult(Object data, int status) {
			}
		}).execute("http://203.0.113.10:83/service/StudentInfo/GetMyGroup.svc",
				Arrays.<NameValuePair>asList(new BasicNameValuePair("userId", "1001")));
		assertTrue(phone.runUntil(() -> results.size() == 2, 5000));
		// A failed request must give exactly two callbacks, -101 and then -2, both on the UI
		// thread.
		assertEquals(Arrays.asList("-101 on the UI thread", "-2 on the UI thread"), results);
	}

	@Test
	public void aGroupIsDeleted() throws Exception {
		call(phone, "CreateGroup", "userId", 1001, "groupName", "家长们", "groupUsers", "1003");
		ListView list = openGroups("teacher", 1);
		more(list, "删除分组");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.button_confirm).performClick();
		// Confirming the dialog removes the row, and the server then returns no groups for 1001.
		assertTrue(phone.runUntil(() -> list.getAdapter().getCount() - 1 == 0, 5000));
		assertEquals(0, groups(1001).length());
	}
}
