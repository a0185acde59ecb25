/*
 * Tests the teacher's homework send screen, opened from the homework category (index 5) through
 * the title's middle control. pickClass drives the class chooser dialog and reads back the chosen
 * class label. The first test adds a time from a list dialog and a recorded voice note, then
 * checks the list and the server's homeworks table. The second test gives the teacher a second
 * class, 502, and checks that the record keeps the class picked.
 */
package com.android.miaomiaojy.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.Users;
import com.android.miaomiaojy.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import phone.Phone;

public class MsgWorkSendActivityTest extends AppTest {
	/** Taps a row of the send screen's class chooser, then 确定; returns the classes the screen shows. */
	private String pickClass(MsgWorkSendActivity send, int row) {
		send.findViewById(R.id.LinearLayoutfwadd).performClick();
		// Taken right after the click, while the chooser is still the latest alert dialog.
		AlertDialog classes = ShadowAlertDialog.getLatestAlertDialog();
		// The row is clicked on the screen's lvFw list, not through the dialog object.
		send.lvFw.performItemClick(null, row, row);
		classes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// One step lets the dialog close and the label update before the label is read.
		phone.step();
		return ((TextView) send.findViewById(R.id.TextViewfw)).getText().toString();
	}

	@Test
	public void theTeacherSendsHomeworkWithATimeAndAVoiceNote() throws Exception {
		MainActivity main = Users.login(phone, "teacher");
		MsgWorkActivity works = MsgNoticeActivityTest.openCategory(phone, main, 5, MsgWorkActivity.class);
		works.findViewById(R.id.titlemid).performClick();
		MsgWorkSendActivity send = phone.waitFor(MsgWorkSendActivity.class, 5000);
		((EditText) send.findViewById(R.id.editTextTitle)).setText("数学作业");
		((EditText) send.findViewById(R.id.editTextinfo)).setText("练习册第12页");

		// Row 0 is the seeded class 501, which the stored record is later checked against.
		assertEquals("三年级一班", pickClass(send, 0));

		send.findViewById(R.id.editTextTime).performClick();
		AlertDialog times = ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 is the third time choice, shown as 30分钟; this dialog is confirmed with its
		// neutral button, not the positive one.
		shadowOf(times).clickOnItem(2);
		times.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		phone.step();
		assertEquals("30分钟", ((TextView) send.findViewById(R.id.editTextTime)).getText().toString());

		// a voice note: held for five seconds, then sent from the play pop
		View voice = send.findViewById(R.id.LinearLayoutvoice);
		Users.hold(phone, voice, 5000);
		send.playPop.getContentView().findViewById(R.id.titleok).performClick();
		assertTrue(send.findViewById(R.id.TextViewplayvoice).isShown());
		// Posting happens only after the waiting dialog has closed.
		assertTrue(phone.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
		send.findViewById(R.id.TextViewNow).performClick();

		// the list shows the content with a sound mark after it
		assertTrue(phone.runUntil(() -> Phone.texts(works).contains("练习册第12页 1"), 10000));
		JSONObject homework = phone.server.store.table("homeworks").get(0);
		assertEquals("数学作业", homework.getString("hw_title"));
		assertEquals("30分钟", homework.getString("hw_times"));
		assertEquals(501, homework.getInt("hw_class_id"));
		String sound = homework.getString("hw_sound");
		// hw_sound is a full URL; from /upload/ onward it is the store's key, and a non-empty file
		// proves the recording arrived.
		assertTrue(phone.server.store.getFile(sound.substring(sound.indexOf("/upload/"))).length > 0);
	}

	@Test
	public void theHomeworkGoesToTheClassPicked() throws Exception {
		// Copying class 501 through its JSON text gives a separate object, so changing the id and
		// name leaves 501 intact.
		JSONObject second = new JSONObject(phone.server.store.find("classes", "ClassId", 501).toString());
		phone.server.store.table("classes").add(second.put("ClassId", 502).put("ClassName", "三年级二班"));
		// The teacher, user 1001, must list 502 among its classes to be offered that class.
		phone.server.store.find("users", "UserId", 1001).getJSONArray("classes").put(502);
		MainActivity main = Users.login(phone, "teacher");
		MsgWorkActivity works = MsgNoticeActivityTest.openCategory(phone, main, 5, MsgWorkActivity.class);
		// the list starts on 全部, from which no homework is sent: the teacher shows 三年级一班
		works.findViewById(R.id.titleRight).performClick();
		NewsListTest.popupList().performItemClick(null, 1, 1);
		works.findViewById(R.id.titlemid).performClick();
		MsgWorkSendActivity send = phone.waitFor(MsgWorkSendActivity.class, 5000);
		((EditText) send.findViewById(R.id.editTextTitle)).setText("英语作业");
		((EditText) send.findViewById(R.id.editTextinfo)).setText("抄写单词");

		// Row 1 of the chooser is the second class.
		assertEquals("三年级二班", pickClass(send, 1));
		send.findViewById(R.id.TextViewNow).performClick();
		assertTrue(phone.runUntil(() -> !phone.server.store.table("homeworks").isEmpty(), 10000));
		assertEquals(502, phone.server.store.table("homeworks").get(0).getInt("hw_class_id"));
	}
}
