/*
 * Tests posting a trend from the trends screen, reusing openTrends, choose, list, count, row and
 * classInfos from MsgTrendsActivityTest. The main test fills in the send screen, picks two photos
 * in the picker, waits for them to upload, and posts. It then checks both the row that the trends
 * list shows and the class-info record the server keeps. The second test posts without content and
 * checks that the post stays on the send screen and nothing is stored.
 */
package com.android.miaomiaojy.activity.message;

import static com.android.miaomiaojy.activity.message.MsgTrendsActivityTest.choose;
import static com.android.miaomiaojy.activity.message.MsgTrendsActivityTest.classInfos;
import static com.android.miaomiaojy.activity.message.MsgTrendsActivityTest.count;
import static com.android.miaomiaojy.activity.message.MsgTrendsActivityTest.list;
import static com.android.miaomiaojy.activity.message.MsgTrendsActivityTest.openTrends;
import static com.android.miaomiaojy.activity.message.MsgTrendsActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.localphotodemo.SelectPhotoActivity;
import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.Users;
import com.obviza.CUImageSix;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MsgTrendsSendActivityTest extends AppTest {
	/**
	 * Opens the send screen from an open trends screen: it clicks the title checkbox, passes the
	 * entry text to choose, then waits up to five seconds for the send activity.
	 */
	private MsgTrendsSendActivity openSend(MsgTrendsActivity trends) {
		((CheckBox) trends.findViewById(R.id.titlemid)).performClick();
		choose(phone, "发布帖子");
		return phone.waitFor(MsgTrendsSendActivity.class, 5000);
	}

	@Test
	public void aTrendWithTwoPicturesShowsInTheClassListForEveryMember() throws Exception {
		// Seeds two photos before any screen opens; the grid clicks at positions 0 and 1 below
		// need at least two.
		Users.takePhotos("a.png", "b.png");
		MsgTrendsActivity trends = openTrends(phone, "teacher", 0);
		MsgTrendsSendActivity send = openSend(trends);
		((EditText) send.findViewById(R.id.editTextTitle)).setText("春游");
		((EditText) send.findViewById(R.id.editTextinfo)).setText("今天去公园春游");
		send.findViewById(R.id.LinearLayoutpic).performClick();
		SelectPhotoActivity picker = phone.waitFor(SelectPhotoActivity.class, 5000);
		ListView folders = (ListView) picker.findViewById(R.id.listView);
		// The folder list fills asynchronously, so the first folder is clicked only once the list
		// has an entry.
		assertTrue(phone.runUntil(() -> folders.getAdapter().getCount() > 0, 5000));
		folders.performItemClick(null, 0, 0);
		GridView pictures = (GridView) picker.findViewById(R.id.gridview);
		pictures.performItemClick(null, 0, 0);
		pictures.performItemClick(null, 1, 1);
		// Confirms the picked photos and returns them to the send screen.
		picker.findViewById(R.id.btnright).performClick();
		LinearLayout chosen = (LinearLayout) send.findViewById(R.id.LinearLayoutImgs);
		// the pictures are shown and uploaded while the waiting dialog shows
		assertTrue(phone.runUntil(() -> chosen.getChildCount() == 2
				&& ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing), 10000));
		send.findViewById(R.id.TextViewNow).performClick();

		ListView list = list(phone.waitFor(MsgTrendsActivity.class, 5000));
		// Exactly one row, since the new post is the only trend stored for the class.
		assertTrue(phone.runUntil(() -> count(list) == 1, 5000));
		View row = row(list, 0);
		// The row title joins the poster's name and the typed title with a hyphen.
		assertEquals("王老师-春游", ((TextView) row.findViewById(R.id.textViewtalkTitle)).getText().toString());
		assertEquals("今天去公园春游", ((TextView) row.findViewById(R.id.textViewtalkInfo)).getText().toString());
		// posted today: the time of day, not the date
		assertTrue(((TextView) row.findViewById(R.id.textViewtalkTime)).getText().toString().matches("\\d\\d:\\d\\d"));
		CUImageSix images = (CUImageSix) row.findViewById(R.id.cu_image_layout);
		assertEquals(2, images.getListImageUrls().size());
		// With two URLs the second picture slot is visible, while the third is INVISIBLE rather
		// than GONE.
		assertEquals(View.VISIBLE, images.findViewById(R.id.image2).getVisibility());
		assertEquals(View.INVISIBLE, images.findViewById(R.id.image3).getVisibility());

		// what every member's phone gets for the class
		JSONObject trend = classInfos(phone).getJSONObject(0);
		assertEquals("春游", trend.getString("ci_title"));
		assertEquals(images.getListImageUrls().get(0), trend.getString("ci_image1"));
		assertEquals(images.getListImageUrls().get(1), trend.getString("ci_image2"));
		// Two pictures leave no ci_image3 key at all, rather than an empty value.
		assertFalse(trend.has("ci_image3"));
		for (int i = 1; i <= 2; i++) {
			// Only the URL's path is the store's key, so each uploaded picture must exist as a
			// file on the server.
			String path = new java.net.URL(trend.getString("ci_image" + i)).getPath();
			assertTrue(phone.server.store.getFile(path) != null);
		}
	}

	@Test
	public void anEmptyTextIsNotPosted() throws Exception {
		MsgTrendsSendActivity send = openSend(openTrends(phone, "teacher", 0));
		((EditText) send.findViewById(R.id.editTextTitle)).setText("春游");
		send.findViewById(R.id.TextViewNow).performClick();
		// Runs 300 ms so that a request, had one been sent, could reach the server before the
		// checks.
		phone.run(300);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.top() == send);
		assertEquals(0, classInfos(phone).length());
	}
}
