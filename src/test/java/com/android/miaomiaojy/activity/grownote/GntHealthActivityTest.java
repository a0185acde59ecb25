/*
 * Checks the health tab and the health posting page. It covers which records a user may list, the
 * web page a record opens, the posting page URL chosen by the user's role with their id, and that
 * a teacher is refused both health and wish posting. url is package-visible and reads the last URL
 * a page's WebView loaded through its Robolectric shadow.
 */
package com.android.miaomiaojy.activity.grownote;

import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.menu;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.offer;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.openGrowNote;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GntHealthActivityTest extends AppTest {
	/**
	 * Works for any activity with a WebView under R.id.myview; here it serves both the record page
	 * and the posting page.
	 */
	static String url(Activity page) {
		return shadowOf((WebView) page.findViewById(R.id.myview)).getLastLoadedUrl();
	}

	@Test
	public void theRecordsAUserMaySeeAreListedAndOpenTheirPage() {
		GrowNoteActivity gnt = openGrowNote(phone, "parent");
		gnt.findViewById(R.id.RadioButton3).performClick();
		assertTrue(phone.runUntil(() -> gnt.getCurrentActivity() instanceof GntHealthActivity, 5000));
		ListView list = ((PullToRefreshListView) gnt.getCurrentActivity().findViewById(R.id.ListViewhealth))
				.getRefreshableView();
		// their own record and their child's, not a classmate's
		assertTrue(phone.runUntil(() -> list.getAdapter().getCount() - 2 == 2, 10000));
		// Child 1 is the first record, after the leading non-data entry of the pull-to-refresh
		// list.
		assertEquals("视力检查：左眼5.0，右眼4.9", text(list.getChildAt(1), R.id.TextViewcontent));
		assertEquals("身高132厘米，体重28公斤", text(list.getChildAt(2), R.id.TextViewcontent));
		// Opening a record reuses the exam reply page, titled for health, with the record's id in
		// the URL.
		list.performItemClick(list.getChildAt(2), 2, 2);
		GntExamReplyActivity page = phone.waitFor(GntExamReplyActivity.class, 5000);
		assertEquals("健康", text(page, R.id.titleLeft));
		assertEquals("http://203.0.113.10:83/web/html/health/show.jsp?h_id=951", url(page));
	}

	@Test
	public void aParentOpensTheParentsHealthPageWithTheirId() {
		menu(phone, openGrowNote(phone, "parent"), "发布健康");
		GntHealthSendActivity page = phone.waitFor(GntHealthSendActivity.class, 5000);
		// The parent's page URL carries 1003, the parent's id, while the student test below gets
		// the students' page with 1002.
		assertEquals("http://203.0.113.10:83/web/html/health/healthyParent.jsp?user_id=1003", url(page));
	}

	@Test
	public void aStudentOpensTheStudentsHealthPageWithTheirId() {
		menu(phone, openGrowNote(phone, "student"), "发布健康");
		GntHealthSendActivity page = phone.waitFor(GntHealthSendActivity.class, 5000);
		assertEquals("健康", text(page, R.id.titleLeft));
		assertEquals("http://203.0.113.10:83/web/html/health/healthy.jsp?user_id=1002", url(page));
	}

	@Test
	public void aTeacherMayNotPostHealthOrWishes() {
		GrowNoteActivity gnt = openGrowNote(phone, "teacher");
		// Each refusal shows a toast, and the user stays on the main screen, as the last assertion
		// checks.
		offer(phone, gnt, 2, "发布健康");
		assertEquals("只有家长和同学可以发布健康信息", ShadowToast.getTextOfLatestToast());
		offer(phone, gnt, 4, "发布寄语");
		assertEquals("只有家长可以发布寄语", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.top() instanceof com.android.miaomiaojy.activity.MainActivity);
	}
}
