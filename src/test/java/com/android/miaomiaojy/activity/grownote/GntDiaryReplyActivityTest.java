/*
 * Tests the diary page that shows comments and likes, opened from the growth-diary tab. A diary,
 * comments and likes are put straight on the server with helpers shared with GrowNoteActivityTest;
 * the page is then opened either by its sender, the teacher, or by the parent it was shared with.
 * The cases check who gets like and delete, that a comment is shown, stored locally and on the
 * server, that likes count once per user, that deleting closes the page, and that sharing sends an
 * ACTION_SEND intent out of the app.
 */
package com.android.miaomiaojy.activity.grownote;

import static com.android.miaomiaojy.activity.grownote.GntDiarySendActivityTest.sharedWith;
import static com.android.miaomiaojy.activity.grownote.GntDiaryShareActivityTest.openShared;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.call;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.choose;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.diaries;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.openGrowNote;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.postDiary;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.text;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.utils.vo.CommentVo;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class GntDiaryReplyActivityTest extends AppTest {
	/** The teacher opens their own diary (the only one) from the diary tab. */
	private GntDiaryReplyActivity openOwnDiary() {
		GrowNoteActivity gnt = openGrowNote(phone, "teacher");
		// diaries waits until the list holds one diary; its row sits at position 1, which is
		// clicked to open the page.
		ListView list = diaries(phone, gnt, 1);
		list.performItemClick(list.getChildAt(1), 1, 1);
		return phone.waitFor(GntDiaryReplyActivity.class, 5000);
	}

	private void more(GntDiaryReplyActivity page, String title) {
		((CheckBox) page.findViewById(R.id.CheckBoxmore)).performClick();
		choose(phone, title);
	}

	private static String comment(GntDiaryReplyActivity page, int index) {
		// Each comment is a TextView child of LinearLayoutreturn in display order, its text the
		// writer's name, a colon, then the content.
		return ((TextView) ((LinearLayout) page.findViewById(R.id.LinearLayoutreturn)).getChildAt(index)).getText()
				.toString();
	}

	@Test
	public void commentsAreListedAndOneIsAdded() throws Exception {
		int id = postDiary(phone, 1001, "春游日记", "1003");
		call(phone, "PostComment", "sc_type", 1, "sc_src_id", id, "user_id", 1001, "from_user_id", -1, "content", "欢迎留言");
		// The parent (1003) is the one the diary was shared with, so it appears in their shared
		// list.
		ListView shared = openShared(phone, openGrowNote(phone, "parent"), 1);
		shared.performItemClick(shared.getChildAt(1), 1, 1);
		GntDiaryReplyActivity page = phone.waitFor(GntDiaryReplyActivity.class, 5000);
		LinearLayout comments = (LinearLayout) page.findViewById(R.id.LinearLayoutreturn);
		assertTrue(phone.runUntil(() -> comments.getChildCount() == 1, 5000));
		assertEquals("王老师:欢迎留言", comment(page, 0));
		// one who is not the sender gets no like button and no delete
		assertEquals(View.INVISIBLE, page.findViewById(R.id.buttonZan).getVisibility());
		((CheckBox) page.findViewById(R.id.CheckBoxmore)).performClick();
		// A reader who is not the sender gets a menu with sharing as its only entry.
		assertEquals(Arrays.asList("分享"), titles());

		EditText input = (EditText) page.findViewById(R.id.editTextsend);
		shadowOf(page).setCurrentFocus(input); // the field tapped to type
		input.setText("谢谢老师");
		page.findViewById(R.id.buttonttext).performClick();
		// The new comment is added after the seeded one, so the page is polled until two are
		// shown.
		assertTrue(phone.runUntil(() -> comments.getChildCount() == 2, 5000));
		assertEquals("张爸爸:谢谢老师", comment(page, 1));
		// The input is emptied once the comment is sent.
		assertEquals("", input.getText().toString());
		// kept on the phone as a diary comment, the type the page reads back without network
		assertTrue(MyApplication.getInstance_2().getCommonDao().getCommentBySrc(1, id).stream()
				.anyMatch(c -> "谢谢老师".equals(((CommentVo) c).sc_content)));
		// The server holds two comments: the seeded one and the one typed on the page.
		assertEquals(2, call(phone, "GetCommentBySrc", "sc_type", 1, "sc_src_id", id).getJSONArray("comments").length());
	}

	@Test
	public void aLikeCountsOnce() throws Exception {
		int id = postDiary(phone, 1001, "春游日记", "1003");
		// The same user (1003) likes twice; both the page and the server keep a single like.
		for (int i = 0; i < 2; i++) {
			call(phone, "PostUp", "su_type", 1, "su_src_id", id, "user_id", 1003);
		}
		GntDiaryReplyActivity page = openOwnDiary();
		TextView likes = (TextView) page.findViewById(R.id.TextViewzanname);
		assertTrue(phone.runUntil(() -> likes.getVisibility() == View.VISIBLE, 5000));
		// the names as full-width text, the first character shown as the thumb
		assertEquals("赞　张爸爸　觉得很赞！", likes.getText().toString());
		// One entry in ups confirms the second like was not stored.
		assertEquals(1, call(phone, "GetCommentBySrc", "sc_type", 1, "sc_src_id", id).getJSONArray("ups").length());
		// the sender does not like their own diary
		assertEquals(View.GONE, page.findViewById(R.id.buttonZan).getVisibility());
	}

	@Test
	public void theSenderDeletesTheDiary() throws Exception {
		postDiary(phone, 1001, "春游日记", "1003");
		GntDiaryReplyActivity page = openOwnDiary();
		more(page, "删除");
		// Deleting finishes the page, which is polled before the toast saying the delete succeeded
		// is checked.
		assertTrue(phone.runUntil(page::isDestroyed, 5000));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		GrowNoteActivity gnt = (GrowNoteActivity) ((com.android.miaomiaojy.activity.MainActivity) phone.top())
				.getLocalActivityManager().getActivity(com.android.miaomiaojy.activity.MainActivity.TAG_3);
		// With count 0, diaries waits until the sender's list is empty.
		diaries(phone, gnt, 0);
		// The parent no longer receives it, so deletion reaches every user it was shared with.
		assertEquals(0, sharedWith(phone, 1003).length());
	}

	@Test
	public void sharingHandsTheDiaryToTheChosenApp() throws Exception {
		postDiary(phone, 1001, "春游日记", "1003");
		GntDiaryReplyActivity page = openOwnDiary();
		more(page, "分享");
		ListView targets = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.share_lv);
		// Position 1 in the share popup's list is picked; one step lets the intent leave the app,
		// and phone.outside keeps such intents in order, so the last one is the share.
		targets.performItemClick(null, 1, 1);
		phone.step();
		Intent share = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.tencent.mm", share.getPackage());
		assertEquals("春游日记", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text is the title, a newline, then the body that postDiary stored.
		assertEquals("春游日记\n春游日记的内容", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
