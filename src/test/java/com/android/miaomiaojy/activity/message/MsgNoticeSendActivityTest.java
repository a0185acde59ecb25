/*
 * Tests the teacher's side of notices. sendScreen logs in as the teacher, opens category 4 through
 * MsgNoticeActivityTest.openCategory, taps the publish button and fills in a title; each test then
 * fills in or leaves out the content before tapping send. The full test attaches a gallery photo
 * and a held voice note and checks the stored notice and its uploaded files. It then posts a
 * parent's answer through the server and reads it on the returns screen. The other two tests check
 * that a failed send keeps the screen open with the button clickable, and that empty content is
 * refused with a toast.
 */
package com.android.miaomiaojy.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.Users;
import com.android.miaomiaojy.activity.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;

public class MsgNoticeSendActivityTest extends AppTest {
	/** The teacher's notice list and, from its 发布 button, the send screen. */
	private MsgNoticeSendActivity sendScreen() {
		MainActivity main = Users.login(phone, "teacher");
		MsgNoticeActivity notices = MsgNoticeActivityTest.openCategory(phone, main, 4, MsgNoticeActivity.class);
		notices.findViewById(R.id.titlemid).performClick();
		MsgNoticeSendActivity send = phone.waitFor(MsgNoticeSendActivity.class, 5000);
		((EditText) send.findViewById(R.id.editTextTitle)).setText("家长会");
		return send;
	}

	@Test
	public void theTeacherSendsANoticeWithAPhotoAndAVoiceAndReadsTheParentsAnswerInTheReturns() throws Exception {
		MsgNoticeSendActivity send = sendScreen();
		((EditText) send.findViewById(R.id.editTextinfo)).setText("周六上午九点开家长会");
		send.findViewById(R.id.LinearLayoutpic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 通过相册
		// step lets the chooser's intent go out. phone.outside records intents aimed at other
		// apps, and the last one must be the gallery request.
		phone.step();
		Intent gallery = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// the gallery hands back the photo chosen
		File photo = new File(send.getCacheDir(), "photo.jpg");
		Files.write(photo.toPath(), MsgNoticeActivityTest.picture());
		// answer hands the gallery's result back to the send screen with a file URI for the photo,
		// after which exactly one thumbnail must appear.
		phone.answer(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(1, ((LinearLayout) send.findViewById(R.id.LinearLayoutImgs)).getChildCount());
		// Waits until the latest dialog has closed before going on, so the voice step does not
		// start while the photo is still being handled.
		assertTrue(phone.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
		// a voice note: held for five seconds, then sent from the play pop
		View voice = send.findViewById(R.id.LinearLayoutvoice);
		// hold presses the voice view for 5000 ms to record. The recording is then confirmed with
		// the ok button of the play pop.
		Users.hold(phone, voice, 5000);
		send.playPop.getContentView().findViewById(R.id.titleok).performClick();
		assertTrue(phone.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
		// TextViewNow sends the notice, after which the app must come back to the notice list
		// showing the new title.
		send.findViewById(R.id.TextViewNow).performClick();

		MsgNoticeActivity notices = phone.waitFor(MsgNoticeActivity.class, 10000);
		assertTrue(phone.runUntil(() -> Phone.texts(notices).contains("家长会"), 10000));
		// The stored notice carries teacher 1001 and class 501. The image and sound addresses are
		// cut at /upload/ to look up the stored files, which must not be empty.
		JSONObject notice = phone.server.store.table("notices").get(0);
		assertEquals("周六上午九点开家长会", notice.getString("nt_content"));
		assertEquals(501, notice.getInt("nt_dest_id"));
		assertEquals(1001, notice.getInt("nt_user_id"));
		String image = notice.getString("nt_image1");
		assertTrue(phone.server.store.getFile(image.substring(image.indexOf("/upload/"))).length > 0);
		String sound = notice.getString("nt_sound");
		assertTrue(phone.server.store.getFile(sound.substring(sound.indexOf("/upload/"))).length > 0);

		// the parent's phone answers the notice
		Map<String, String> answer = new HashMap<String, String>();
		answer.put("userId", "1003");
		answer.put("content", "一定准时到");
		answer.put("classId", "501");
		answer.put("className", "name");
		answer.put("newsType", "4");
		answer.put("newsId", String.valueOf(notice.getInt("nt_id")));
		// The parent's answer goes straight to the server with newsType 4 and the notice's id, as
		// the parent's own phone would send it.
		phone.server.call("/service/News/SetReturn.svc", answer);

		ListView list = ((PullToRefreshListView) notices.findViewById(R.id.plist)).getRefreshableView();
		// Position 2 is the notice, after the header row at 0 and the date row at 1.
		list.performItemClick(list.getChildAt(2), 2, 2);
		MsgNoticeViewActivity view = phone.waitFor(MsgNoticeViewActivity.class, 5000);
		assertEquals(1, ((LinearLayout) view.findViewById(R.id.cu_image_layout)).getChildCount());
		view.findViewById(R.id.titleRight).performClick();
		MsgNoticReturnActivity returns = phone.waitFor(MsgNoticReturnActivity.class, 5000);
		assertTrue(phone.runUntil(() -> Phone.texts(returns).contains("一定准时到"), 5000));
		List<String> texts = Phone.texts(returns);
		// The text just before the answer names its sender, so it must start with the parent's
		// name.
		assertTrue(texts.get(texts.indexOf("一定准时到") - 1).startsWith("张爸爸"));
	}

	@Test
	public void afterASendFailsTheSendButtonTakesTapsAgain() {
		MsgNoticeSendActivity send = sendScreen();
		((EditText) send.findViewById(R.id.editTextinfo)).setText("周六上午九点开家长会");
		// With the server down the send fails, so the screen must stay open and the send button
		// must take taps again.
		phone.server.down = true;
		View now = send.findViewById(R.id.TextViewNow);
		now.performClick();
		assertTrue(phone.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
		assertFalse(send.isFinishing());
		assertTrue(now.isClickable());
	}

	@Test
	public void aNoticeWithoutTextAsksForItAndSendsNothing() {
		MsgNoticeSendActivity send = sendScreen();
		// The content was left empty, so the tap must only show a toast; no notice may be stored
		// and the screen must stay.
		send.findViewById(R.id.TextViewNow).performClick();
		phone.run(500);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.server.store.table("notices").isEmpty());
		assertFalse(send.isFinishing());
	}
}
