/*
 * Composes a diary in the app as the parent and checks what the server keeps and who receives it.
 * The scope screen's group and friend become the diary's visible list, with the group expanded to
 * its member; a picked photo and a held voice note are uploaded as files. A second case checks
 * that a title without a body is refused and nothing is posted.
 */
package com.android.miaomiaojy.activity.grownote;

import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.call;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.diaries;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.menu;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.openGrowNote;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.Users;
import com.android.miaomiaojy.activity.publicuse.FriendAndGroupActivity;
import com.utils.vo.UserVo;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;

public class GntDiarySendActivityTest extends AppTest {
	/** The diaries shared with a user, as that user's phone gets them. */
	static JSONArray sharedWith(Phone phone, int userId) throws Exception {
		// Asks for entries 0 to 10 of the diaries visible to the user and returns the array under
		// the key diarys.
		return call(phone, "DiariesByVisible", "user_id", userId, "start", 0, "end", 10).getJSONArray("diarys");
	}

	@Test
	public void aDiaryWithPicturesAndVoiceIsSeenByTheChosenFriendAndGroupOnly() throws Exception {
		// The parent (1003) gets a group whose one member is 1002, made on the server before login
		// so the scope screen lists it.
		call(phone, "CreateGroup", "userId", 1003, "groupName", "家人", "groupUsers", "1002");
		Users.takePhotos("a.png");
		GrowNoteActivity gnt = openGrowNote(phone, "parent");
		diaries(phone, gnt, 0);
		menu(phone, gnt, "发布日记");
		GntDiarySendActivity send = phone.waitFor(GntDiarySendActivity.class, 5000);
		((EditText) send.findViewById(R.id.editTextTitle)).setText("周末");
		((EditText) send.findViewById(R.id.editTextinfo)).setText("和孩子去爬山");

		// who may see it: the group 家人 and the friend 王老师
		send.findViewById(R.id.LinearLayoutfwadd1).performClick();
		FriendAndGroupActivity scope = phone.waitFor(FriendAndGroupActivity.class, 5000);
		ListView choices = (ListView) scope.findViewById(R.id.ListViewscope);
		// Four choices: the group at index 0, then the parent's friends as UserVo rows, polled
		// until all have loaded.
		assertTrue(phone.runUntil(() -> choices.getAdapter().getCount() == 4, 5000));
		// Clicking index 0 picks the group; the loop then picks only the friend whose id is 1001.
		choices.performItemClick(null, 0, 0);
		for (int i = 1; i < 4; i++) {
			if (((UserVo) choices.getAdapter().getItem(i)).userId == 1001) {
				choices.performItemClick(null, i, i);
			}
		}
		scope.findViewById(R.id.titleRight).performClick();
		assertTrue(phone.runUntil(() -> phone.top() == send, 2000));
		// The chosen names are joined by a comma, the group before the friend.
		assertEquals("家人,王老师", text(send, R.id.TextViewfw1));

		send.findViewById(R.id.LinearLayoutpic).performClick();
		Users.pickPhoto(phone);

		// a voice note: held for five seconds, then kept
		View voice = send.findViewById(R.id.LinearLayoutvoice);
		// Five seconds of the phone's clock are held; after one step, the popup's ok button keeps
		// the recording.
		Users.hold(phone, voice, 5000);
		phone.step();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.titleok).performClick();
		// Waits until the picked photo shows as a single image and no dialog is still showing, so
		// the diary is complete before it is sent.
		assertTrue(phone.runUntil(() -> ((android.widget.LinearLayout) send.findViewById(R.id.LinearLayoutImgs))
				.getChildCount() == 1 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing), 10000));
		assertEquals(View.VISIBLE, send.findViewById(R.id.TextViewplayvoice).getVisibility());
		send.findViewById(R.id.TextViewNow).performClick();

		// the sender's diary list shows it
		ListView list = diaries(phone, gnt, 1);
		View row = list.getChildAt(1);
		assertEquals("周末", text(row, R.id.TextViewtitle));
		assertEquals("和孩子去爬山", text(row, R.id.TextViewcontent));
		// The row shows the stored sound length, 3 seconds, as the number, an apostrophe and three
		// spaces.
		assertEquals("3'   ", text(row, R.id.textViewtalkvoice));
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageViewPic).getVisibility());

		JSONObject diary = call(phone, "DiariesBySender", "user_id", 1003, "start", 0, "end", 10)
				.getJSONArray("diarys").getJSONObject(0);
		// dr_visible is a comma-separated id list; the group appears as its member 1002, and the
		// ids are compared as sets so their order does not matter.
		assertEquals(new HashSet<String>(Arrays.asList("1001", "1002")),
				new HashSet<String>(Arrays.asList(diary.getString("dr_visible").split(","))));
		assertEquals(3, diary.getInt("dr_sound_length"));
		// Each URL's path is looked up in the server's file store, which proves the photo and the
		// voice were uploaded, not just referenced.
		assertTrue(phone.server.store.getFile(new java.net.URL(diary.getString("dr_image1")).getPath()) != null);
		assertTrue(phone.server.store.getFile(new java.net.URL(diary.getString("dr_sound")).getPath()) != null);
		// the friend and the group's member get it, a friend not chosen does not
		assertEquals(diary.getInt("dr_id"), sharedWith(phone, 1001).getJSONObject(0).getInt("dr_id"));
		assertEquals(1, sharedWith(phone, 1002).length());
		assertEquals(0, sharedWith(phone, 1004).length());
	}

	@Test
	public void aDiaryWithoutTextIsNotPosted() throws Exception {
		GrowNoteActivity gnt = openGrowNote(phone, "student");
		menu(phone, gnt, "发布日记");
		GntDiarySendActivity send = phone.waitFor(GntDiarySendActivity.class, 5000);
		((EditText) send.findViewById(R.id.editTextTitle)).setText("周末");
		send.findViewById(R.id.TextViewNow).performClick();
		phone.run(300);
		// A title alone draws the toast asking for content, and the page stays on top.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.top() == send);
		// The student's id 1002 has no diaries on the server, so nothing was posted.
		assertEquals(0, call(phone, "DiariesBySender", "user_id", 1002, "start", 0, "end", 10)
				.getJSONArray("diarys").length());
	}
}
