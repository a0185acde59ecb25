/*
 * Drives the address book tab: friends grouped under letter separators, a search that finds only
 * users who allow it, friend requests sent, approved or refused, and a friend removed by long
 * press. Calls made straight to the server play the other user's side, and the app hears of them
 * by push, updating counts on the tab and in the bottom bar. A last case logs out and checks the
 * next account starts with no friends.
 */
package com.android.miaomiaojy.activity.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.Users;
import com.android.miaomiaojy.activity.MainActivity;
import com.android.miaomiaojy.activity.setting.SettingActivity;
import com.android.miaomiaojy.activity.setting.SettingActivityTest;
import com.android.miaomiaojy.activity.publicuse.FriendInfoActivity;
import com.utils.vo.UserVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;

public class AddressBookActivityTest extends AppTest {
	/** Logs in and opens the address book tab with the bottom bar. */
	private AddressBookActivity addressBook(String account) {
		MainActivity main = Users.login(phone, account);
		// The second bottom tab opens the address book; 300 ms lets its hosted activity be created
		// under TAG_2 before it is fetched.
		main.findViewById(R.id.main_radioButton2).performClick();
		phone.run(300);
		return (AddressBookActivity) main.getLocalActivityManager().getActivity(MainActivity.TAG_2);
	}

	private static ListView list(android.app.Activity activity) {
		return (ListView) activity.findViewById(R.id.ListViewmsggeducation);
	}

	/** The list's rows: a letter for a separator, a name for a user. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Starts after the header views so each index matches an adapter item; a separator is any
		// item that is not a UserVo, shown by its string, which is its letter.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			rows.add(item instanceof UserVo ? ((UserVo) item).getUserName() : String.valueOf(item));
		}
		return rows;
	}

	private static int position(ListView list, String name) {
		// Adds the header count back because performItemClick counts headers; an absent name gives
		// indexOf -1, so the result falls one before the first data row.
		return list.getHeaderViewsCount() + rows(list).indexOf(name);
	}

	private String call(String path, String... pairs) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		// The pairs are read as key then value, two at a time, so they must come in an even
		// number.
		for (int i = 0; i < pairs.length; i += 2) {
			form.put(pairs[i], pairs[i + 1]);
		}
		return phone.server.call("/service/UserCenter/" + path, form);
	}

	private AbkSearchActivity search(AddressBookActivity book, String key) {
		// Opens search from the tab, types the key and submits; 500 ms lets the answer or the
		// refusal toast arrive before the caller checks.
		book.findViewById(R.id.LinearLayoutsearchFriend).performClick();
		AbkSearchActivity search = phone.waitFor(AbkSearchActivity.class, 5000);
		((EditText) search.findViewById(R.id.editTextsearch)).setText(key);
		search.findViewById(R.id.buttonsearch).performClick();
		phone.run(500);
		return search;
	}

	@Test
	public void theAddressBookGroupsFriendsByLetterAndATapOpensTheirInfo() {
		AddressBookActivity book = addressBook("parent");
		ListView list = list(book);
		// Each letter comes before the friends whose names it groups; the parent's three friends
		// fall under three different letters.
		assertEquals(Arrays.asList("C", "陈医生", "W", "王老师", "Z", "张小明"), rows(list));

		list.performItemClick(null, position(list, "王老师"), 0);
		FriendInfoActivity info = phone.waitFor(FriendInfoActivity.class, 5000);
		phone.runUntil(() -> Phone.texts(info).contains("王老师"), 5000);
		assertTrue(Phone.texts(info).containsAll(Arrays.asList("王老师", "老师", "三年级一班", "实验小学", "北京市", "发消息")));
		// For someone already a friend the info screen offers a message button but no add-friend
		// button.
		assertFalse(Phone.texts(info).contains("加为好友"));
	}

	@Test
	public void aSearchFindsUsersThatAllowItAndSendsThemARequest() {
		AbkSearchActivity search = search(addressBook("teacher"), "");
		// An empty key is refused on the device with a toast, before anything is asked of the
		// server.
		assertEquals("搜索信息不能为空", ShadowToast.getTextOfLatestToast());

		// 李小红 does not allow search
		((EditText) search.findViewById(R.id.editTextsearch)).setText("李小红");
		search.findViewById(R.id.buttonsearch).performClick();
		phone.run(500);
		assertEquals(0, list(search).getCount());

		((EditText) search.findViewById(R.id.editTextsearch)).setText("陈");
		search.findViewById(R.id.buttonsearch).performClick();
		// A one-character key is enough to match, and the result list is polled until its single
		// row appears.
		phone.runUntil(() -> list(search).getCount() == 1, 5000);
		assertEquals(Arrays.asList("陈医生"), rows(list(search)));
		list(search).getChildAt(0).findViewById(R.id.imageViewadd).performClick();
		phone.run(500);
		assertEquals("已经添加该好友，请等待对方同意.", ShadowToast.getTextOfLatestToast());
		// Exactly one request row from the teacher (1001) to the doctor (1004) must exist on the
		// server, so a single tap stores a single request.
		assertEquals(1, phone.server.store.all("friend_requests", r -> r.optInt("srcId") == 1001 && r.optInt("destId") == 1004)
				.size());
	}

	@Test
	public void askingAgainAfterTheOtherApprovedShowsThatTheyAreFriends() throws Exception {
		AddressBookActivity book = addressBook("teacher");
		AbkSearchActivity search = search(book, "陈医生");
		View add = list(search).getChildAt(0).findViewById(R.id.imageViewadd);
		add.performClick();
		phone.run(500);
		// the doctor approves on their phone: the teacher's address book hears of it by push
		call("ApproveAddFriend.au", "srcId", "1001", "destId", "1004");
		assertTrue(phone.runUntil(() -> rows(list(book)).contains("陈医生"), 5000));

		// The same add button, pressed after the approval, now draws the toast saying the two are
		// already friends.
		add.performClick();
		phone.run(500);
		assertEquals("已经是好友关系", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void requestsArriveByPushAndAreApprovedOrRefused() throws Exception {
		AddressBookActivity book = addressBook("doctor");
		// Two requests to the doctor (1004), from 1001 and 1002; the pushes bring the count to 2
		// both on the new-friends entry and on the bottom bar's mark.
		call("AddFriendRequest.au", "srcId", "1001", "destId", "1004", "message", "请同意！");
		call("AddFriendRequest.au", "srcId", "1002", "destId", "1004", "message", "请同意！");
		TextView count = (TextView) book.findViewById(R.id.textViewNumber);
		assertTrue(phone.runUntil(() -> "2".equals(count.getText().toString()), 5000));
		// The book is hosted by MainActivity, so getParent() reaches the bottom bar's mark for the
		// second tab.
		TextView tabMark = (TextView) book.getParent().findViewById(R.id.textViewNumber2);
		assertEquals(View.VISIBLE, tabMark.getVisibility());
		assertEquals("2", tabMark.getText().toString());

		book.findViewById(R.id.LinearLayoutnewFriend).performClick();
		AbkAskActivity ask = phone.waitFor(AbkAskActivity.class, 5000);
		ListView requests = list(ask);
		// Both rows must be drawn as child views, since getChildAt is used to press their buttons.
		phone.runUntil(() -> requests.getChildCount() == 2, 5000);
		assertEquals(Arrays.asList("王老师", "张小明"), rows(requests));
		// The first row is accepted and the second refused; each answer removes its request, which
		// leaves the server's request table empty.
		requests.getChildAt(0).findViewById(R.id.Buttonadd).performClick();
		phone.run(500);
		requests.getChildAt(1).findViewById(R.id.Buttonno).performClick();
		phone.run(500);
		assertTrue(Phone.texts(ask).containsAll(Arrays.asList("已接受", "已拒绝")));
		assertTrue(phone.server.store.table("friend_requests").isEmpty());
		// Only the accepted sender becomes the doctor's friend; the refused one does not.
		assertTrue(call("GetFriends.au", "userId", "1001").contains("陈医生"));
		assertFalse(call("GetFriends.au", "userId", "1002").contains("陈医生"));

		phone.back();
		// Going back reloads the book: the new friend shows, the request count hides, and so does
		// the tab mark.
		assertTrue(phone.runUntil(() -> rows(list(book)).contains("王老师") && count.getVisibility() == View.GONE, 5000));
		assertEquals(View.GONE, tabMark.getVisibility());
	}

	@Test
	public void theAskerIsToldByPushThatTheRequestWasRefused() throws Exception {
		AddressBookActivity book = addressBook("teacher");
		AbkSearchActivity search = search(book, "陈医生");
		list(search).getChildAt(0).findViewById(R.id.imageViewadd).performClick();
		phone.run(500);
		phone.back();
		// The refusal comes after the teacher has left the search; one second lets its push
		// arrive.
		call("DisApproveAddFriend.au", "srcId", "1001", "destId", "1004");
		phone.run(1000);

		book.findViewById(R.id.LinearLayoutnewFriend).performClick();
		AbkAskActivity ask = phone.waitFor(AbkAskActivity.class, 5000);
		phone.runUntil(() -> list(ask).getChildCount() == 1, 5000);
		// The asker's own requests screen keeps the outgoing request, marked as refused.
		assertTrue(Phone.texts(ask).containsAll(Arrays.asList("陈医生", "您请求加对方为好友", "已拒绝")));
	}

	@Test
	public void aLongPressRemovesAFriendFromTheListAndTheServer() throws Exception {
		AddressBookActivity book = addressBook("parent");
		ListView list = list(book);
		int position = position(list, "陈医生");
		// The long-press listener is called directly with a null view, and the dialog's negative
		// button is the one that confirms removal.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(phone.runUntil(() -> !rows(list).contains("陈医生"), 5000));
		// The C separator goes along with its only friend, so a letter never shows without names
		// under it.
		assertEquals(Arrays.asList("W", "王老师", "Z", "张小明"), rows(list)); // no letter left without friends
		// The friendship is removed on both sides of the server, for the parent (1003) and the
		// doctor (1004).
		assertFalse(call("GetFriends.au", "userId", "1003").contains("陈医生"));
		assertFalse(call("GetFriends.au", "userId", "1004").contains("张爸爸"));

		// back from 新的朋友 the list is reloaded, and a search offers to add him again
		book.findViewById(R.id.LinearLayoutnewFriend).performClick();
		phone.waitFor(AbkAskActivity.class, 5000);
		phone.back();
		// Returning from the requests screen reloads the list from the server, so the removed
		// friend must stay gone.
		assertTrue(phone.runUntil(() -> rows(list).contains("王老师"), 5000));
		assertFalse(rows(list).contains("陈医生"));
		AbkSearchActivity search = search(book, "陈医生");
		assertTrue(phone.runUntil(() -> list(search).getChildCount() == 1, 5000));
		// The add icon is shown again for the former friend, so a new request can be sent.
		assertEquals(View.VISIBLE, list(search).getChildAt(0).findViewById(R.id.imageViewadd).getVisibility());
	}

	@Test
	public void afterALogoutTheNextAccountSeesOnlyItsOwnFriends() {
		MainActivity main = (MainActivity) addressBook("parent").getParent();
		assertFalse(rows(list(main.getLocalActivityManager().getActivity(MainActivity.TAG_2))).isEmpty());
		main.findViewById(R.id.main_radioButton4).performClick();
		// One step lets the settings tab's activity be created under TAG_4 before logout uses it.
		phone.step();
		SettingActivityTest.logout(phone, (SettingActivity) main.getLocalActivityManager().getActivity(MainActivity.TAG_4));
		// The second student's book is empty, so the parent's friends stored on the phone were
		// cleared at logout.
		assertTrue(rows(list(addressBook("student2"))).isEmpty());
	}
}
