package com.android.miaomiaojy.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.Users;
import com.android.miaomiaojy.activity.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utils.vo.MessageAllVo;
import com.utils.vo.NewsVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import phone.Phone;
import school.News;
import school.Store;

/**
 * The jobs of a news list (education news: type 1, local news: type 2), each through the app from
 * the message list's row of its category. Seeded: 12 news of the type for class 501's places (the
 * newest for the class itself), one for class 502 and one for another place.
 */
public abstract class NewsListTest extends AppTest {
	private final int type;
	private final Class<? extends Activity> screen;

	protected NewsListTest(int type, Class<? extends Activity> screen) {
		this.type = type;
		this.screen = screen;
	}

	@Test
	public void theNewsOfTheUsersPlacesShowPageByPage() {
		PullToRefreshListView plist = openList("parent");
		assertTrue(phone.runUntil(() -> titles(plist).size() == 10, 10000));
		assertTrue(titles(plist).get(0).startsWith("三年级一班"));
		assertTrue(Phone.texts(phone.top()).contains(titles(plist).get(0)));
		assertTrue(Phone.texts(phone.top()).contains("2024-09-30 08:00:00"));
		pull(plist, false);
		assertTrue(phone.runUntil(() -> titles(plist).size() == 12, 10000));
		for (String title : titles(plist)) {
			assertFalse(title, title.startsWith("天津") || title.startsWith("四年级二班"));
		}
		// the last page was short: pulling up again asks for nothing more
		pull(plist, false);
		phone.run(300);
		assertEquals(12, titles(plist).size());
	}

	@Test
	public void theClassFilterNarrowsTheNews() throws Exception {
		// the teacher also teaches class 502 of the same school
		Store store = phone.server.store;
		store.table("classes").add(new JSONObject(store.find("classes", "ClassId", 501).toString())
				.put("ClassId", 502).put("ClassName", "四年级二班"));
		store.find("users", "LoginName", "teacher").getJSONArray("classes").put(502);
		PullToRefreshListView plist = openList("teacher");
		assertTrue(phone.runUntil(() -> titles(plist).size() == 10, 10000));
		CheckBox filter = (CheckBox) phone.top().findViewById(R.id.titleRight);
		assertEquals("全部", filter.getText().toString());
		assertTrue(titles(plist).get(0).startsWith("三年级一班") && titles(plist).get(1).startsWith("四年级二班"));

		filter.performClick();
		ListView classes = popupList();
		assertEquals(3, classes.getAdapter().getCount());
		classes.performItemClick(null, 2, 2);
		assertTrue(phone.runUntil(() -> !titles(plist).get(0).startsWith("三年级一班"), 10000));
		assertEquals("四年级二班", filter.getText().toString());
		assertTrue(titles(plist).get(0).startsWith("四年级二班"));
		assertFalse(filter.isChecked());
	}

	@Test
	public void pullingDownFetchesNewNews() throws Exception {
		PullToRefreshListView plist = openList("parent");
		assertTrue(phone.runUntil(() -> titles(plist).size() == 10, 10000));
		News.add(phone.server.store, type, "海淀区新学期课程表发布", "http://203.0.113.10:83/news/new.html", 3, 201);
		pull(plist, true);
		assertTrue(phone.runUntil(() -> titles(plist).get(0).equals("海淀区新学期课程表发布"), 10000));
		assertEquals(10, titles(plist).size());
	}

	@Test
	public void aNewsOpensInItsPageAndIsShared() {
		PullToRefreshListView plist = openList("parent");
		assertTrue(phone.runUntil(() -> titles(plist).size() == 10, 10000));
		ListView list = plist.getRefreshableView();
		// position 0 is the refresh header, 1 the first date, 2 the first news
		NewsVo news = (NewsVo) list.getAdapter().getItem(2);
		list.performItemClick(list.getChildAt(2), 2, 2);
		WebViewShareActivity page = phone.waitFor(WebViewShareActivity.class, 5000);
		WebView web = (WebView) page.findViewById(R.id.WVContent);
		assertEquals(news.news_url, shadowOf(web).getLastLoadedUrl());

		page.findViewById(R.id.titleRight).performClick();
		ListView targets = popupList();
		assertEquals("分享到微信", ((TextView) targets.getAdapter().getView(1, null, targets)
				.findViewById(R.id.textViewpop)).getText().toString());
		targets.performItemClick(null, 1, 1);
		phone.step();
		Intent share = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.tencent.mm", share.getPackage());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(news.news_url));
		assertEquals(news.news_title, share.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void aPushAddsTheNewsAndCountsOnTheMessageList() throws Exception {
		MainActivity main = Users.login(phone, "parent");
		// one for another county, which the parent does not get, then one for the parent's
		News.publish(phone.server, type, "朝阳区新闻", "http://203.0.113.10:83/news/a.html", 3, 202);
		News.publish(phone.server, type, "海淀区新闻", "http://203.0.113.10:83/news/b.html", 3, 201);
		ListView messages = messageList(main);
		assertTrue(phone.runUntil(() -> "海淀区新闻".equals(row(messages, type).info), 10000));
		assertEquals(1, row(messages, type).tipnumber);
		assertEquals("1", ((TextView) main.findViewById(R.id.textViewNumber1)).getText().toString());

		PullToRefreshListView plist = tap(messages, type);
		assertTrue(phone.runUntil(() -> titles(plist).size() == 10, 10000));
		assertEquals("海淀区新闻", titles(plist).get(0));
		assertEquals(0, row(messages, type).tipnumber);
	}

	private PullToRefreshListView openList(String account) {
		return tap(messageList(Users.login(phone, account)), type);
	}

	private static ListView messageList(MainActivity main) {
		return (ListView) main.getLocalActivityManager().getActivity(MainActivity.TAG_1)
				.findViewById(R.id.ListViewMessageAll);
	}

	private static int position(ListView messages, int type) {
		int position = 0;
		while (((MessageAllVo) messages.getAdapter().getItem(position)).type != type) {
			position++;
		}
		return position;
	}

	private static MessageAllVo row(ListView messages, int type) {
		return (MessageAllVo) messages.getAdapter().getItem(position(messages, type));
	}

	/** Taps the category's row on the message list; the list of the screen it opens. */
	private PullToRefreshListView tap(ListView messages, int type) {
		int position = position(messages, type);
		messages.performItemClick(messages.getChildAt(position), position, position);
		return (PullToRefreshListView) phone.waitFor(screen, 5000).findViewById(R.id.plist);
	}

	/** The titles of the news in the list, top to bottom. */
	private static List<String> titles(PullToRefreshListView plist) {
		List<String> titles = new ArrayList<String>();
		ListView list = plist.getRefreshableView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof NewsVo) {
				titles.add(((NewsVo) list.getAdapter().getItem(i)).news_title);
			}
		}
		return titles;
	}

	/** Drags the list down from its top (down) or up at its end, and lets go. */
	private void pull(PullToRefreshListView plist, boolean down) {
		if (!down) {
			// to the last news (the footer after it takes no selection)
			plist.getRefreshableView().setSelection(plist.getRefreshableView().getCount() - 2);
			phone.step();
		}
		float x = plist.getWidth() / 2f, y = plist.getHeight() / 2f, dy = down ? 300 : -300;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] moved = { 0, dy / 10, dy, dy };
		for (int i = 0; i < actions.length; i++) {
			plist.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], x, y + moved[i], 0));
		}
		phone.step();
	}

	/** The list of the drop-down that was shown last. */
	static ListView popupList() {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return (ListView) pop.getContentView().findViewById(R.id.ListViewPop);
	}
}
