/*
 * Tests the favourites screen of class trends using the helpers of MsgTrendsActivityTest.
 * markBothAndOpenFavourites posts two trends, marks both through each row's more menu and checks
 * that the local favourite DAO holds two of type 4. It can delete the first trend on the server,
 * then opens 我的收藏 from the title menu. One test checks that a trend deleted on the server leaves
 * both the list and the DAO; the other opens a favourite and shares it to a chosen app.
 */
package com.android.miaomiaojy.activity.message;

import static com.android.miaomiaojy.activity.message.MsgTrendsActivityTest.choose;
import static com.android.miaomiaojy.activity.message.MsgTrendsActivityTest.count;
import static com.android.miaomiaojy.activity.message.MsgTrendsActivityTest.list;
import static com.android.miaomiaojy.activity.message.MsgTrendsActivityTest.more;
import static com.android.miaomiaojy.activity.message.MsgTrendsActivityTest.openTrends;
import static com.android.miaomiaojy.activity.message.MsgTrendsActivityTest.post;
import static com.android.miaomiaojy.activity.message.MsgTrendsActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MsgTrendsFavoriteActivityTest extends AppTest {
	/** Marks both of the class's two trends (the first posted by 张小明) and opens 我的收藏. */
	private ListView markBothAndOpenFavourites(int deletedMeanwhile) throws Exception {
		// The first trend's id is kept so it can be deleted on the server while it is still marked
		// on the phone.
		int first = post(phone, 1002, "春游");
		post(phone, 1005, "画展");
		MsgTrendsActivity trends = openTrends(phone, "teacher", 2);
		ListView list = list(trends);
		// The later post is listed first, so row 0 is 画展 and row 1 is 春游.
		more(phone, list, 0, "收藏");
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		more(phone, list, 1, "收藏");
		assertEquals(2, MyApplication.getInstance_2().getFavoriteDao().getFavoritesByType(4).size());
		// Any positive value deletes the first trend on the server after it was marked and before
		// the favourites open.
		if (deletedMeanwhile > 0) {
			phone.server.call("/service/StudentInfo/DeleteClassInfo.svc",
					Collections.singletonMap("class_info_id", String.valueOf(first)));
		}
		((CheckBox) trends.findViewById(R.id.titlemid)).performClick();
		choose(phone, "我的收藏");
		MsgTrendsFavoriteActivity favourites = phone.waitFor(MsgTrendsFavoriteActivity.class, 5000);
		return list(favourites);
	}

	@Test
	public void theFavouritesListTheMarkedTrendsThatStillExist() throws Exception {
		ListView favourites = markBothAndOpenFavourites(1);
		// The deleted trend must be dropped from the list and also from the local favourites,
		// leaving only 画展.
		assertTrue(phone.runUntil(() -> count(favourites) == 1, 5000));
		assertEquals("李小红-画展", ((TextView) row(favourites, 0).findViewById(R.id.textViewtalkTitle)).getText().toString());
		assertEquals(1, MyApplication.getInstance_2().getFavoriteDao().getFavoritesByType(4).size());
	}

	@Test
	public void aFavouriteIsSharedToTheChosenApp() throws Exception {
		ListView favourites = markBothAndOpenFavourites(0);
		assertTrue(phone.runUntil(() -> count(favourites) == 2, 5000));
		// the last marked is listed first
		favourites.performItemClick(null, 1, 1);
		MsgTrendsReplyActivity reply = phone.waitFor(MsgTrendsReplyActivity.class, 5000);
		((CheckBox) reply.findViewById(R.id.CheckBoxmore)).performClick();
		choose(phone, "分享");
		ListView targets = (ListView) MsgTrendsActivityTest.popup().getContentView().findViewById(R.id.share_lv);
		// step lets the share go out, and phone.outside records it; the chosen target must get an
		// ACTION_SEND intent for its package that carries the trend's content.
		targets.performItemClick(null, 1, 1);
		phone.step();
		Intent sent = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.tencent.mm", sent.getPackage());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("春游的内容"));
	}
}
