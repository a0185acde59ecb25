/*
 * Covers the page for one wish. The child plays its voice note, reads it with its comments and
 * likes and adds a comment, and the father, who sent it, deletes it. postWish first uploads a
 * short sound through UploadSound.svc, then posts the wish with that sound's URL, a length of 3
 * and child 1002 as recipient, and returns the new id. Comments and likes use type 3 against that
 * id. wishes and wishesOf come from the sending tests.
 */
package com.android.miaomiaojy.activity.grownote;

import static com.android.miaomiaojy.activity.grownote.GntWishSendActivityTest.wishes;
import static com.android.miaomiaojy.activity.grownote.GntWishSendActivityTest.wishesOf;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.call;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.choose;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.openGrowNote;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.MainActivity;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GntWishReplyActivityTest extends AppTest {
	/** A wish with a voice note that the father's phone sent to his child; its id. */
	private int postWish() throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		form.put("userId", "1003");
		// The sound bytes are Base64-encoded so they can travel as a form field.
		form.put("sound", Base64.getEncoder().encodeToString("#!AMR\n".getBytes("UTF-8")));
		JSONObject sound = new JSONObject(phone.server.call("/service/Resource/UploadSound.svc", form));
		// The same map is reused, so it is cleared first to keep upload fields out of the wish.
		form.clear();
		form.put("user_id", "1003");
		form.put("adv_title", "新学期");
		form.put("adv_content", "爸爸为你加油");
		// The sound's URL is the upload's http and file fields joined together.
		form.put("adv_sound", sound.getString("http") + sound.getString("file"));
		form.put("adv_sound_length", "3");
		form.put("adv_dest", "1002");
		// adv_visible is sent empty.
		form.put("adv_visible", "");
		return new JSONObject(phone.server.call("/service/StudentInfo/PostAdvice.svc", form)).getInt("id");
	}

	@Test
	public void theChildHearsTheWishSeesItsCommentsAndLikesAndComments() throws Exception {
		int id = postWish();
		// Type 3 is used for wishes throughout this file, as type 2 is for reviews.
		call(phone, "PostComment", "sc_type", 3, "sc_src_id", id, "user_id", 1003, "from_user_id", -1, "content", "要听老师的话");
		call(phone, "PostUp", "su_type", 3, "su_src_id", id, "user_id", 1003);
		GrowNoteActivity gnt = openGrowNote(phone, "student");
		ListView list = wishes(phone, gnt, 1);
		list.getChildAt(1).findViewById(R.id.textViewtalkvoice).performClick();
		GntWishActivity tab = (GntWishActivity) gnt.getCurrentActivity();
		// Tapping the voice entry creates the tab's player; the test waits until it is actually
		// playing.
		assertTrue(phone.runUntil(() -> tab.player != null && tab.player.mediaPlayer.isPlaying(), 10000));

		list.performItemClick(list.getChildAt(1), 1, 1);
		GntWishReplyActivity page = phone.waitFor(GntWishReplyActivity.class, 5000);
		assertEquals("张爸爸-新学期", text(page, R.id.textViewtalkTitle));
		assertEquals("爸爸为你加油", text(page, R.id.textViewtalkInfo));
		LinearLayout comments = (LinearLayout) page.findViewById(R.id.LinearLayoutreturn);
		TextView likes = (TextView) page.findViewById(R.id.TextViewzanname);
		// Comments and likes load after the page opens, so the test polls for both together.
		assertTrue(phone.runUntil(() -> comments.getChildCount() == 1 && likes.getVisibility() == View.VISIBLE, 5000));
		assertEquals("张爸爸:要听老师的话", ((TextView) comments.getChildAt(0)).getText().toString());
		assertEquals("赞　张爸爸　觉得很赞！", likes.getText().toString());
		// The child is not the sender, so the more menu stays hidden.
		assertEquals(View.GONE, page.findViewById(R.id.CheckBoxmore).getVisibility());

		EditText input = (EditText) page.findViewById(R.id.editTextsend);
		shadowOf(page).setCurrentFocus(input);
		input.setText("谢谢爸爸");
		page.findViewById(R.id.buttonttext).performClick();
		// The new comment is appended after the existing one, and the server then holds two
		// comments for this wish.
		assertTrue(phone.runUntil(() -> comments.getChildCount() == 2, 5000));
		assertEquals("张小明:谢谢爸爸", ((TextView) comments.getChildAt(1)).getText().toString());
		assertEquals(2, call(phone, "GetCommentBySrc", "sc_type", 3, "sc_src_id", id).getJSONArray("comments").length());
	}

	@Test
	public void theSenderDeletesTheirWish() throws Exception {
		postWish();
		// The parent, 1003, sent the wish, so the more menu is shown and offers deletion.
		GrowNoteActivity gnt = openGrowNote(phone, "parent");
		ListView list = wishes(phone, gnt, 1);
		list.performItemClick(list.getChildAt(1), 1, 1);
		GntWishReplyActivity page = phone.waitFor(GntWishReplyActivity.class, 5000);
		((CheckBox) page.findViewById(R.id.CheckBoxmore)).performClick();
		choose(phone, "删除");
		// Deleting finishes the page and shows the toast, leaving MainActivity on top.
		assertTrue(phone.runUntil(page::isDestroyed, 5000));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.top() instanceof MainActivity);
		// The wishes tab must now be empty, and the child's server query must return no wishes.
		wishes(phone, gnt, 0);
		assertEquals(0, wishesOf(phone, 1002).length());
	}
}
