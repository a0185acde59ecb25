/*
 * Covers the page for one review. A student reads a teacher's review with its comments and likes
 * and adds a comment, and the teacher deletes it. postReview creates the review on the server as
 * the teacher's phone would, posting the form to Addappraise.svc and returning the new id.
 * Comments and likes are added with type 2 against that id before the page opens, so the page
 * shows them on load. openReview reaches the page through the reviews tab helper shared with the
 * sending tests.
 */
package com.android.miaomiaojy.activity.grownote;

import static com.android.miaomiaojy.activity.grownote.GntReviewSendActivityTest.reviews;
import static com.android.miaomiaojy.activity.grownote.GntReviewSendActivityTest.reviewsOf;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GntReviewReplyActivityTest extends AppTest {
	/** A review the teacher's phone sent to the student; its id. */
	private int postReview() throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		form.put("aps_title", "王老师-张小明");
		form.put("aps_content", "上课认真，作业工整。");
		form.put("user_id", "1001");
		form.put("aps_dest", "1002");
		// post_date is sent empty.
		form.put("post_date", "");
		return new JSONObject(phone.server.call("/service/prompt/appraise/Addappraise.svc", form)).getInt("id");
	}

	/** Opens the only review in the user's reviews tab. */
	private GntReviewReplyActivity openReview(String account) {
		ListView list = reviews(phone, openGrowNote(phone, account), 1);
		list.performItemClick(list.getChildAt(1), 1, 1);
		return phone.waitFor(GntReviewReplyActivity.class, 5000);
	}

	@Test
	public void theStudentSeesTheReviewItsCommentsAndLikesAndComments() throws Exception {
		int id = postReview();
		// Type 2 is used for reviews throughout this file; the comment and the like both come from
		// user 1003, the parent.
		call(phone, "PostComment", "sc_type", 2, "sc_src_id", id, "user_id", 1003, "from_user_id", -1, "content", "谢谢老师");
		call(phone, "PostUp", "su_type", 2, "su_src_id", id, "user_id", 1003);
		GntReviewReplyActivity page = openReview("student");
		assertEquals("王老师-张小明", text(page, R.id.textViewtalkTitle));
		assertEquals("上课认真，作业工整。", text(page, R.id.textViewtalkInfo));
		LinearLayout comments = (LinearLayout) page.findViewById(R.id.LinearLayoutreturn);
		TextView likes = (TextView) page.findViewById(R.id.TextViewzanname);
		// Comments and likes load after the page opens, so the test polls for both together.
		assertTrue(phone.runUntil(() -> comments.getChildCount() == 1 && likes.getVisibility() == View.VISIBLE, 5000));
		assertEquals("张爸爸:谢谢老师", ((TextView) comments.getChildAt(0)).getText().toString());
		assertEquals("赞　张爸爸　觉得很赞！", likes.getText().toString());
		// only its sender deletes it
		assertEquals(View.GONE, page.findViewById(R.id.CheckBoxmore).getVisibility());

		EditText input = (EditText) page.findViewById(R.id.editTextsend);
		// The input gets focus before the text is set and sent, as the wish page test also does.
		shadowOf(page).setCurrentFocus(input);
		input.setText("我会继续努力");
		page.findViewById(R.id.buttonttext).performClick();
		// The new comment is appended after the existing one, and the server then holds two
		// comments for this review.
		assertTrue(phone.runUntil(() -> comments.getChildCount() == 2, 5000));
		assertEquals("张小明:我会继续努力", ((TextView) comments.getChildAt(1)).getText().toString());
		assertEquals(2, call(phone, "GetCommentBySrc", "sc_type", 2, "sc_src_id", id).getJSONArray("comments").length());
	}

	@Test
	public void theTeacherDeletesTheirReview() throws Exception {
		postReview();
		GntReviewReplyActivity page = openReview("teacher");
		((CheckBox) page.findViewById(R.id.CheckBoxmore)).performClick();
		choose(phone, "删除");
		// Deleting finishes the page, so the test waits for it to be destroyed.
		assertTrue(phone.runUntil(page::isDestroyed, 5000));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The growth notes screen is taken from MainActivity's local activity manager under TAG_3,
		// where it is hosted, so its reviews tab can be checked again.
		GrowNoteActivity gnt = (GrowNoteActivity) ((com.android.miaomiaojy.activity.MainActivity) phone.top())
				.getLocalActivityManager().getActivity(com.android.miaomiaojy.activity.MainActivity.TAG_3);
		reviews(phone, gnt, 0);
		// The student's own server query must also return no reviews.
		assertEquals(0, reviewsOf(phone, 1002).length());
	}
}
