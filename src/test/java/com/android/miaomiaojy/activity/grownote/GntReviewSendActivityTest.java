/*
 * Covers writing a review. A teacher fills the text from a model, picks a student, attaches a
 * photo and sends; a review with no recipient is refused; and a parent may not post one. reviewsOf
 * asks the server for a user's reviews as their phone would, taking the first ten. reviews
 * switches the growth notes to the reviews tab and polls until its list holds the expected rows.
 * Both helpers are static, so the reply page tests reuse them.
 */
package com.android.miaomiaojy.activity.grownote;

import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.menu;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.offer;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.openGrowNote;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.pick;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.Users;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;

public class GntReviewSendActivityTest extends AppTest {
	/** The reviews a user sees, as their phone gets them. */
	static JSONArray reviewsOf(Phone phone, int userId) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		form.put("user_id", String.valueOf(userId));
		// start 0 and end 10 ask for the first ten reviews.
		form.put("start", "0");
		form.put("end", "10");
		return new JSONObject(phone.server.call("/service/prompt/appraise/Queryappraise.svc", form))
				.getJSONArray("appraise");
	}

	/** Taps the growth notes' reviews tab; its list once it holds that many reviews. */
	static ListView reviews(Phone phone, GrowNoteActivity gnt, int rows) {
		gnt.findViewById(R.id.RadioButton4).performClick();
		assertTrue(phone.runUntil(() -> gnt.getCurrentActivity() instanceof GntReviewActivity, 5000));
		ListView list = ((PullToRefreshListView) gnt.getCurrentActivity().findViewById(R.id.ListViewreview))
				.getRefreshableView();
		// The adapter holds two entries besides the reviews, so one review gives a count of 3.
		assertTrue(phone.runUntil(() -> list.getAdapter().getCount() - 2 == rows, 10000));
		return list;
	}

	@Test
	public void aTeacherWritesAReviewFromAModelWithAPictureForAStudent() throws Exception {
		// Prepared before the growth notes open, for the photo step further down.
		Users.takePhotos("a.png");
		GrowNoteActivity gnt = openGrowNote(phone, "teacher");
		menu(phone, gnt, "发布评语");
		GntReviewSendActivity send = phone.waitFor(GntReviewSendActivity.class, 5000);

		send.findViewById(R.id.TextViewModel).performClick();
		GntReviewModelActivity models = phone.waitFor(GntReviewModelActivity.class, 5000);
		ListView texts = (ListView) models.findViewById(R.id.modelList);
		// The model text at position 1 is read first so the editor can be compared with it after
		// the tap.
		String model = (String) texts.getAdapter().getItem(1);
		texts.performItemClick(null, 1, 1);
		// Choosing a model returns to the send page, which must then be back on top.
		assertTrue(phone.runUntil(() -> phone.top() == send, 2000));
		assertEquals(model, text(send, R.id.editTextinfo));

		send.findViewById(R.id.LinearLayoutToadd).performClick();
		pick(phone, 1002);
		assertEquals("张小明", text(send, R.id.TextViewTo));

		send.findViewById(R.id.LinearLayoutpic).performClick();
		Users.pickPhoto(phone);
		// Waits for one thumbnail and for every shown dialog to be closed before sending.
		assertTrue(phone.runUntil(() -> ((LinearLayout) send.findViewById(R.id.LinearLayoutImgs)).getChildCount() == 1
				&& ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing), 10000));
		send.findViewById(R.id.TextViewNow).performClick();
		// Sending finishes the page.
		assertTrue(phone.runUntil(send::isDestroyed, 5000));

		View row = reviews(phone, gnt, 1).getChildAt(1);
		assertEquals("王老师", text(row, R.id.TextViewtitle));
		assertEquals(model, text(row, R.id.TextViewcontent));
		JSONObject review = reviewsOf(phone, 1002).getJSONObject(0);
		assertEquals("王老师-张小明", review.getString("aps_title"));
		assertEquals("1002", review.getString("aps_dest"));
		// The stored image URL's path must name a file held in the server's store.
		assertTrue(phone.server.store.getFile(new java.net.URL(review.getString("aps_image1")).getPath()) != null);
		// the student's parent sees it too, another student does not
		assertEquals(1, reviewsOf(phone, 1003).length());
		assertEquals(0, reviewsOf(phone, 1005).length());
	}

	@Test
	public void aReviewForNoOneIsNotSent() throws Exception {
		menu(phone, openGrowNote(phone, "teacher"), "发布评语");
		GntReviewSendActivity send = phone.waitFor(GntReviewSendActivity.class, 5000);
		((EditText) send.findViewById(R.id.editTextinfo)).setText("上课认真");
		send.findViewById(R.id.TextViewNow).performClick();
		// Lets the click run; the page must stay on top and the server must hold no review.
		phone.run(300);
		assertEquals("请选择发送方", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.top() == send);
		assertEquals(0, reviewsOf(phone, 1001).length());
	}

	@Test
	public void aParentMayNotPostAReview() {
		// A parent's tap on the review entry is refused by a toast, and the main screen stays on
		// top.
		offer(phone, openGrowNote(phone, "parent"), 3, "发布评语");
		assertEquals("只有老师可以发布评语", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.top() instanceof com.android.miaomiaojy.activity.MainActivity);
	}
}
