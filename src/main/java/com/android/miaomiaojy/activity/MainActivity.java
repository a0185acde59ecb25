/*
 * Hosts the app's four main areas as tabs and switches between them from a radio group. At
 * creation it registers its two handlers in MyApplication, and removes them on destroy only if
 * they are still its own. Each push that reaches pushHandler updates the message rows through
 * MessageAllDao, and every push then calls showUnread. showUnread recounts the messages badge and
 * refreshes the message tab's activity if it is running. redPointHandler sets only the address
 * book badge.
 */
package com.android.miaomiaojy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.addressbook.AddressBookActivity;
import com.android.miaomiaojy.activity.grownote.GrowNoteActivity;
import com.android.miaomiaojy.activity.message.MsgAllActivity;
import com.android.miaomiaojy.activity.setting.SettingActivity;
import com.utils.dao.MessageAllDao;
import com.utils.vo.DataItem;
import com.utils.vo.MessageAllVo;
import com.utils.vo.UserVo;

/**
 * The main screen: the four areas as tabs (messages, address book, growth notes, settings) with
 * their unread marks. It keeps the message list current from the pushes that TcpService hands to
 * MyApplication.mainHandler, and the address book's mark from MyApplication.redPointHandler.
 */
public class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {
	public static int screenWidth;

	public static final String TAG_1 = "message";
	public static final String TAG_2 = "addressbook";
	public static final String TAG_3 = "grownote";
	public static final String TAG_4 = "setting";

	private TabHost tabHost;
	private TextView messageNumber, addressNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the shared DisplayMetrics before its width is read on the next line.
		getWindowManager().getDefaultDisplay().getMetrics(MyApplication.getDisplayMetrics());
		screenWidth = MyApplication.getDisplayMetrics().widthPixels;
		setContentView(R.layout.activity_main);
		messageNumber = (TextView) findViewById(R.id.textViewNumber1);
		addressNumber = (TextView) findViewById(R.id.textViewNumber2);
		tabHost = getTabHost();
		// Each tab's content is an activity started under its tag; showUnread later looks up the
		// messages tab by TAG_1.
		tabHost.addTab(tabHost.newTabSpec(TAG_1).setIndicator(TAG_1)
				.setContent(new Intent(this, MsgAllActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAG_2).setIndicator(TAG_2)
				.setContent(new Intent(this, AddressBookActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAG_3).setIndicator(TAG_3)
				.setContent(new Intent(this, GrowNoteActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAG_4).setIndicator(TAG_4)
				.setContent(new Intent(this, SettingActivity.class)));
		RadioGroup group = (RadioGroup) findViewById(R.id.mainRadioGroup);
		group.setOnCheckedChangeListener(this);
		// Checking the button fires onCheckedChanged, which opens the messages tab at start.
		group.check(R.id.main_radioButton1);
		// onDestroy clears these only if they still point here, so a newer MainActivity's handlers
		// are not wiped.
		MyApplication.mainHandler = pushHandler;
		MyApplication.redPointHandler = redPointHandler;
		// Being in setActivities lets BaseActivity.exitApp finish this screen too.
		MyApplication.setActivities.add(this);
		showUnread();
	}

	@Override
	protected void onDestroy() {
		if (MyApplication.mainHandler == pushHandler) {
			MyApplication.mainHandler = null;
		}
		if (MyApplication.redPointHandler == redPointHandler) {
			MyApplication.redPointHandler = null;
		}
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than the four buttons is ignored.
		switch (checkedId) {
		case R.id.main_radioButton1:
			tabHost.setCurrentTabByTag(TAG_1);
			break;
		case R.id.main_radioButton2:
			tabHost.setCurrentTabByTag(TAG_2);
			break;
		case R.id.main_radioButton3:
			tabHost.setCurrentTabByTag(TAG_3);
			break;
		case R.id.main_radioButton4:
			tabHost.setCurrentTabByTag(TAG_4);
			break;
		}
	}

	/** Shows on the messages tab the sum of the message list's unread counts. */
	public void showUnread() {
		int count = 0;
		// Every item is cast to MessageAllVo. Unread counts of 2, 0 and 5 give a badge of 7.
		for (DataItem item : MyApplication.getInstance_2().getMessageAllDao().getMessages()) {
			count += ((MessageAllVo) item).tipnumber;
		}
		showNumber(messageNumber, count);
		// getActivity gives null before the tab has started; the instanceof test also covers that
		// case.
		Activity messages = getLocalActivityManager().getActivity(TAG_1);
		if (messages instanceof MsgAllActivity) {
			((MsgAllActivity) messages).refresh();
		}
	}

	private static void showNumber(TextView view, int count) {
		view.setText(String.valueOf(count));
		// A count of zero hides the badge rather than showing "0".
		view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/** The message list category of a push type; 0 where TcpService stores the count itself. */
	private static int category(int pushType) {
		// Type 16 maps to category 1, type 6 to category 9, and so on. Any unlisted type gives 0
		// and falls to the special cases in pushHandler.
		switch (pushType) {
		case 16:
			return 1;
		case 21:
			return 2;
		case 18:
			return 4;
		case 17:
			return 5;
		case 19:
			return 8;
		case 6:
			return 9;
		default:
			return 0;
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler pushHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// Bundle.getInt gives 0 for a missing key, so a push without a count takes the number
			// == 0 branches.
			int type = data.getInt("PUSH_TYPE");
			int number = data.getInt("PUSH_MESSAGE_NUMBER");
			MessageAllDao dao = MyApplication.getInstance_2().getMessageAllDao();
			if (category(type) > 0) {
				// A mapped type goes to its category's row through increaseTipNumber, with the
				// push's count and text.
				dao.increaseTipNumber(category(type), -1, number, data.getString("PUSH_MESSAGE"), "", "");
			} else if (type == 4 && number == 0) {
				// the chat with that friend is open: its messages are read
				dao.updateTipNumber(10, data.getInt("PUSH_SUB_TYPE"), 0);
			} else if (type == 5 && number == 0) {
				// A type 5 push with a zero count sets category 6's unread count to 0.
				dao.updateTipNumber(6, -1, 0);
			} else if (type == 256) {
				// a chat opened from a friend's info gets its row in the message list
				int friendId = data.getInt("PUSH_SUB_TYPE");
				// If the friend is not found, the new row gets an empty title and picture.
				UserVo friend = MyApplication.getInstance_2().getUserUtil().getUserFromFriendAndClassMate(friendId);
				MessageAllVo vo = new MessageAllVo();
				vo.type = 10;
				vo.subtype = friendId;
				vo.title = friend == null ? "" : friend.getUserName();
				vo.img = friend == null ? "" : friend.gu_avatar;
				dao.insertOnly(vo);
			}
			// Runs for every push, including unhandled types, so the badge and list always reflect
			// the dao.
			showUnread();
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler redPointHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only RED_TYPE 2 is handled; other red-point types are ignored here.
			if (msg.getData().getInt("RED_TYPE") == 2) {
				showNumber(addressNumber, msg.getData().getInt("RED_COUNT"));
			}
		}
	};
}
