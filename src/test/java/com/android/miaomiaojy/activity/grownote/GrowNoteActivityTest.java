package com.android.miaomiaojy.activity.grownote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.Users;
import com.android.miaomiaojy.activity.MainActivity;
import com.android.miaomiaojy.activity.publicuse.PersonCheckActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utils.vo.PopVo;
import com.utils.vo.UserVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import phone.Phone;

public class GrowNoteActivityTest extends AppTest {
	/** Logs in and taps the main screen's growth notes tab. */
	static GrowNoteActivity openGrowNote(Phone phone, String account) {
		MainActivity main = Users.login(phone, account);
		((RadioButton) main.findViewById(R.id.main_radioButton3)).performClick();
		phone.step();
		return (GrowNoteActivity) main.getLocalActivityManager().getActivity(MainActivity.TAG_3);
	}

	/** The diary tab's list once it holds that many diaries (below its refresh header). */
	static ListView diaries(Phone phone, GrowNoteActivity gnt, int rows) {
		ListView list = ((PullToRefreshListView) gnt.getLocalActivityManager().getActivity(GrowNoteActivity.TAG_1)
				.findViewById(R.id.ListViewdiary)).getRefreshableView();
		assertTrue(phone.runUntil(() -> list.getAdapter().getCount() - 2 == rows, 10000));
		return list;
	}

	/** Opens the title bar's menu and taps the entry of that title. */
	static void menu(Phone phone, GrowNoteActivity gnt, String title) {
		((CheckBox) gnt.findViewById(R.id.titlemid)).performClick();
		choose(phone, title);
	}

	/**
	 * Opens the menu and taps an entry it does not offer this user (as a menu built for another
	 * user would show it): the click's own check of the user's type answers.
	 */
	@SuppressWarnings("unchecked")
	static void offer(Phone phone, GrowNoteActivity gnt, int id, String title) {
		((CheckBox) gnt.findViewById(R.id.titlemid)).performClick();
		assertTrue(!titles().contains(title));
		PopVo entry = new PopVo();
		entry.id = id;
		entry.title = title;
		((com.android.miaomiaojy.pop.RowsPop<PopVo>.PopAdapter) popup().getAdapter()).addData(entry);
		choose(phone, title);
	}

	/** Taps the rows of those users in the person picker and confirms. */
	static void pick(Phone phone, int... userIds) {
		PersonCheckActivity picker = phone.waitFor(PersonCheckActivity.class, 5000);
		ListView people = (ListView) picker.findViewById(R.id.ListViewmsggeducation);
		for (int i = 0; i < people.getAdapter().getCount(); i++) {
			Object item = people.getAdapter().getItem(i);
			for (int userId : userIds) {
				if (item instanceof UserVo && ((UserVo) item).userId == userId) {
					people.performItemClick(null, i, i);
				}
			}
		}
		picker.findViewById(R.id.titleRight).performClick();
		phone.step();
	}

	/** Taps the entry of that title in the drop-down shown last. */
	static void choose(Phone phone, String title) {
		popup().performItemClick(null, titles().indexOf(title), 0);
		phone.step();
	}

	static List<String> titles() {
		ListView menu = popup();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			titles.add(((PopVo) menu.getAdapter().getItem(i)).title);
		}
		return titles;
	}

	static ListView popup() {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (ListView) pop.getContentView().findViewById(R.id.ListViewPop);
	}

	static String text(android.app.Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	/** A call as another user's phone makes it: the form given as name, value, name, value... */
	static JSONObject call(Phone phone, String call, Object... form) throws Exception {
		Map<String, String> fields = new HashMap<String, String>();
		for (int i = 0; i < form.length; i += 2) {
			fields.put((String) form[i], String.valueOf(form[i + 1]));
		}
		return new JSONObject(phone.server.call("/service/StudentInfo/" + call + ".svc", fields));
	}

	/** A diary posted from its sender's own phone, visible to those users; its id. */
	static int postDiary(Phone phone, int userId, String title, String visible) throws Exception {
		return call(phone, "PostDiary", "user_id", userId, "dr_title", title, "dr_content", title + "的内容",
				"post_date", "", "dr_visible", visible).getInt("id");
	}

	@Test
	public void aTeacherSeesTheirNameTheirTabsAndTheirMenu() {
		GrowNoteActivity gnt = openGrowNote(phone, "teacher");
		assertTrue(Phone.texts(gnt).contains("成长日记"));
		assertEquals("王老师", text(gnt, R.id.TextViewname));
		assertTrue(gnt.findViewById(R.id.imageViewimg).getBackground() != null);
		assertTrue(gnt.getCurrentActivity() instanceof GntDiaryActivity);
		assertEquals(3, gnt.getTabWidget().getTabCount());
		assertEquals(View.GONE, gnt.findViewById(R.id.RadioButton3).getVisibility());
		assertEquals(View.GONE, gnt.findViewById(R.id.RadioButton5).getVisibility());
		((CheckBox) gnt.findViewById(R.id.titlemid)).performClick();
		assertEquals(java.util.Arrays.asList("分组设置", "发布日记", "发布评语"), titles());
	}

	@Test
	public void aParentHasEveryTabAndTheHealthAndWishEntries() {
		GrowNoteActivity gnt = openGrowNote(phone, "parent");
		assertEquals("张爸爸", text(gnt, R.id.TextViewname));
		assertEquals(5, gnt.getTabWidget().getTabCount());
		assertEquals(View.VISIBLE, gnt.findViewById(R.id.RadioButton3).getVisibility());
		assertEquals(View.VISIBLE, gnt.findViewById(R.id.RadioButton5).getVisibility());
		((CheckBox) gnt.findViewById(R.id.titlemid)).performClick();
		assertEquals(java.util.Arrays.asList("分组设置", "发布日记", "发布健康", "发布寄语"), titles());
	}
}
