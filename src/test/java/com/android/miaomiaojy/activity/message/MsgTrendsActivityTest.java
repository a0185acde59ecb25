/*
 * Tests class trends, category 7 of the message list; its static helpers are reused by
 * MsgTrendsFavoriteActivityTest. post adds trends as other members' phones would, and openTrends
 * logs in and waits for the expected number of rows. list, count and row allow for the
 * pull-to-refresh header and footer. The popup helpers read Robolectric's latest popup window, so
 * choose, more and menuTitles act on the menu opened last. Results on the server are checked with
 * classInfos and comments, which call the same services the app calls.
 */
package com.android.miaomiaojy.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.Users;
import com.android.miaomiaojy.activity.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utils.vo.MessageAllVo;
import com.utils.vo.PopVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;

public class MsgTrendsActivityTest extends AppTest {
	/** Logs in and taps the message list's class trends row; waits for the list to hold rows. */
	static MsgTrendsActivity openTrends(Phone phone, String account, int rows) {
		MainActivity main = Users.login(phone, account);
		ListView messages = (ListView) main.getLocalActivityManager().getActivity(MainActivity.TAG_1)
				.findViewById(R.id.ListViewMessageAll);
		int position = 0;
		// Counts up to the first row of type 7. The click passes a null view, so the row does not
		// have to be on screen.
		while (((MessageAllVo) messages.getAdapter().getItem(position)).type != 7) {
			position++;
		}
		messages.performItemClick(null, position, position);
		MsgTrendsActivity trends = phone.waitFor(MsgTrendsActivity.class, 5000);
		// count is compared instead of the adapter size, because the adapter holds two items
		// besides the trends.
		assertTrue(phone.runUntil(() -> count(list(trends)) == rows, 10000));
		return trends;
	}

	static ListView list(Activity activity) {
		// The trends screen uses plist, and other screens such as the favourites use
		// ListViewmsggeducation; both are pull-to-refresh lists.
		int id = activity instanceof MsgTrendsActivity ? R.id.plist : R.id.ListViewmsggeducation;
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** The rows of a trend list, without its refresh header and footer. */
	static int count(ListView list) {
		// Removes the refresh header and footer from the count, so an adapter count of 3 means one
		// trend.
		return list.getAdapter().getCount() - 2;
	}

	/** The view of a trend list's row (0 the first, below the refresh header). */
	static View row(ListView list, int index) {
		// index + 1 skips the header, and subtracting the first visible position turns the adapter
		// position into a child index. Trend 0 in an unscrolled list is child 1.
		return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
	}

	/** Taps the entry of that title in the menu that was opened last. */
	static void choose(Phone phone, String title) {
		ListView menu = (ListView) popup().getContentView().findViewById(R.id.ListViewPop);
		// The title's place in the menu becomes the click position, and indexOf gives -1 for a
		// title the menu lacks. step then lets the chosen action run.
		menu.performItemClick(null, menuTitles().indexOf(title), 0);
		phone.step();
	}

	static List<String> menuTitles() {
		ListView menu = (ListView) popup().getContentView().findViewById(R.id.ListViewPop);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Each menu item is a PopVo, and its title is collected in menu order.
			titles.add(((PopVo) menu.getAdapter().getItem(i)).title);
		}
		return titles;
	}

	static PopupWindow popup() {
		// Robolectric's shadow application holds only the popup shown last, so an earlier popup
		// can no longer be reached once another opens.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Opens a row's 更多 menu and taps an entry. */
	static void more(Phone phone, ListView list, int index, String title) {
		((CheckBox) row(list, index).findViewById(R.id.CheckBoxmore)).performClick();
		choose(phone, title);
	}

	/** A trend posted by a member of class 501 from their own phone. */
	static int post(Phone phone, int userId, String title) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		form.put("user_id", String.valueOf(userId));
		form.put("class_id", "501");
		form.put("class_name", "三年级一班");
		form.put("ci_title", title);
		form.put("ci_content", title + "的内容");
		// The server answers with the new trend's id, which the tests use to look up its likes and
		// comments.
		return new JSONObject(phone.server.call("/service/StudentInfo/PostClassInfo.svc", form)).getInt("id");
	}

	/** The class's trends as a member's phone gets them. */
	static JSONArray classInfos(Phone phone) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		form.put("class_id", "501");
		// Asks for entries 0 to 10, which covers the few trends these tests post.
		form.put("start", "0");
		form.put("end", "10");
		return new JSONObject(phone.server.call("/service/StudentInfo/GetClassInfos.svc", form)).getJSONArray("classinfos");
	}

	/** The comments and likes on a trend as a member's phone gets them. */
	static JSONObject comments(Phone phone, int trendId) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		// sc_type 4 together with the trend id asks for that trend's comments and ups.
		form.put("sc_type", "4");
		form.put("sc_src_id", String.valueOf(trendId));
		return new JSONObject(phone.server.call("/service/StudentInfo/GetCommentBySrc.svc", form));
	}

	@Test
	public void aLikeCountsOnce() throws Exception {
		// Student 1002 posts and the teacher likes the trend. A second tap may only toast 已经点赞,
		// and the server must hold one up, from teacher 1001.
		int id = post(phone, 1002, "运动会");
		MsgTrendsActivity trends = openTrends(phone, "teacher", 1);
		View like = row(list(trends), 0).findViewById(R.id.buttonZan);
		like.performClick();
		assertTrue(phone.runUntil(() -> "赞".equals(ShadowToast.getTextOfLatestToast()), 5000));
		like.performClick();
		phone.run(300);
		assertEquals("已经点赞", ShadowToast.getTextOfLatestToast());
		JSONArray ups = comments(phone, id).getJSONArray("ups");
		assertEquals(1, ups.length());
		assertEquals(1001, ups.getJSONObject(0).getInt("user_id"));
	}

	@Test
	public void aCommentListsUnderTheTrend() throws Exception {
		int id = post(phone, 1002, "运动会");
		MsgTrendsActivity trends = openTrends(phone, "teacher", 1);
		row(list(trends), 0).findViewById(R.id.buttonPl).performClick();
		MsgTrendsReplyActivity reply = phone.waitFor(MsgTrendsReplyActivity.class, 5000);
		EditText input = (EditText) reply.findViewById(R.id.editTextsend);
		// Focus is put on the field and on the shadow activity, as a tap to type would, before the
		// text is entered.
		input.requestFocus();
		shadowOf(reply).setCurrentFocus(input); // the field tapped to type
		input.setText("跑得真快");
		reply.findViewById(R.id.buttonttext).performClick();
		LinearLayout comments = (LinearLayout) reply.findViewById(R.id.LinearLayoutreturn);
		// A sent comment appears in LinearLayoutreturn as the sender's name, a colon and the
		// content, and must be stored on the server.
		assertTrue(phone.runUntil(() -> comments.getChildCount() == 1, 5000));
		assertEquals("王老师:跑得真快", ((TextView) comments.getChildAt(0)).getText().toString());
		assertEquals("跑得真快", comments(phone, id).getJSONArray("comments").getJSONObject(0).getString("content"));

		phone.back();
		// Tapping the trend at position 1, below the header, opens a new reply screen, which must
		// load the comment again.
		list(trends).performItemClick(null, 1, 1);
		MsgTrendsReplyActivity again = phone.waitFor(MsgTrendsReplyActivity.class, 5000);
		LinearLayout listed = (LinearLayout) again.findViewById(R.id.LinearLayoutreturn);
		assertTrue(again != reply && phone.runUntil(() -> listed.getChildCount() == 1, 5000));
		assertEquals("王老师:跑得真快", ((TextView) listed.getChildAt(0)).getText().toString());
	}

	@Test
	public void oneDeletesOnesOwnTrendOnly() throws Exception {
		// The later post is listed first: row 0 is the teacher's own trend and row 1 the
		// student's.
		post(phone, 1002, "小明的");
		post(phone, 1001, "老师的");
		MsgTrendsActivity trends = openTrends(phone, "teacher", 2);
		ListView list = list(trends);
		((CheckBox) row(list, 1).findViewById(R.id.CheckBoxmore)).performClick();
		// The menu of the student's trend must not offer deletion to the teacher; it is closed
		// before the next menu opens.
		assertFalse(menuTitles().contains("删除"));
		popup().dismiss();
		more(phone, list, 0, "删除");
		assertTrue(phone.runUntil(() -> count(list) == 1, 5000));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// A trend's title row shows the poster's name, a dash and the title.
		assertEquals("张小明-小明的", ((TextView) row(list, 0).findViewById(R.id.textViewtalkTitle)).getText().toString());
		JSONArray left = classInfos(phone);
		assertEquals(1, left.length());
		assertEquals("小明的", left.getJSONObject(0).getString("ci_title"));
	}
}
