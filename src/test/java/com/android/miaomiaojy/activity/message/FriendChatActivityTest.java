/*
 * Tests one-to-one chat between the parent (1003) and the teacher (1001): a text sent and
 * answered, a gallery picture sent and opened full screen, a voice note recorded while held, and
 * older messages loaded by pulling. The teacher's side runs no app; teacherWrites posts through
 * Users.friendWrites. chatFromTheMessageList opens the chat from the parent's message list once
 * the teacher's messages have arrived. Checks read the open chat's rows through chats and the
 * server's stored rows through lastChat.
 */
package com.android.miaomiaojy.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.Users;
import com.android.miaomiaojy.activity.MainActivity;
import com.android.miaomiaojy.activity.publicuse.FriendInfoActivity;
import com.android.miaomiaojy.activity.publicuse.ImageShowActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utils.vo.ChatFriendVo;
import com.utils.vo.MessageAllVo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import phone.Phone;

public class FriendChatActivityTest extends AppTest {
	/** The teacher (1001) writes to the parent (1003) from their phone. */
	private void teacherWrites(String text) throws Exception {
		// Every message goes from 1001 to 1003, so from the parent's side it is always an incoming
		// message from the teacher.
		Users.friendWrites(phone, 1001, 1003, text);
	}

	/** The parent logs in, gets a message from the teacher and opens its row in the message list. */
	private FriendChatActivity chatFromTheMessageList(int messages) throws Exception {
		MainActivity main = Users.login(phone, "parent");
		// Messages are numbered from 1 in the order they are sent, and olderMessagesLoadOnPull
		// checks that order by their texts.
		for (int i = 1; i <= messages; i++) {
			teacherWrites("消息" + i);
		}
		ListView list = (ListView) main.getLocalActivityManager().getActivity(MainActivity.TAG_1)
				.findViewById(R.id.ListViewMessageAll);
		// A one-element array lets the polling lambda record the row it found, since a lambda may
		// only capture effectively final locals.
		int[] row = { -1 };
		assertTrue(phone.runUntil(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				MessageAllVo vo = (MessageAllVo) list.getAdapter().getItem(i);
				// Keeps the last row of type 10 whose tip number equals the count written; with 12
				// messages it waits until that row shows 12. Rows that do not match leave the
				// stored value unchanged.
				row[0] = vo.type == 10 && vo.tipnumber == messages ? i : row[0];
			}
			// The value stays -1 until a matching row appears, and runUntil keeps polling for up
			// to 10000 ms.
			return row[0] >= 0;
		}, 10000));
		list.performItemClick(null, row[0], row[0]);
		return phone.waitFor(FriendChatActivity.class, 5000);
	}

	private static ListView talk(FriendChatActivity chat) {
		return ((PullToRefreshListView) chat.findViewById(R.id.plist)).getRefreshableView();
	}

	private static List<ChatFriendVo> chats(FriendChatActivity chat) {
		List<ChatFriendVo> chats = new ArrayList<ChatFriendVo>();
		ListView list = talk(chat);
		// getCount and getItemAtPosition include the list's header. The instanceof check drops it,
		// so index 0 of the result is the oldest shown message.
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof ChatFriendVo) {
				chats.add((ChatFriendVo) list.getItemAtPosition(i));
			}
		}
		return chats;
	}

	private JSONObject lastChat() {
		List<JSONObject> chats = phone.server.store.table("chats");
		// Relies on the table keeping rows in the order they were added, so the last row is the
		// newest chat; on an empty table get(-1) throws.
		return chats.get(chats.size() - 1);
	}

	@Test
	public void aTextGoesToTheFriendAndTheReplyArrivesInTheOpenChat() throws Exception {
		MainActivity main = Users.login(phone, "parent");
		main.findViewById(R.id.main_radioButton2).performClick();
		// Runs 300 ms so that the address book tab can fill its list before it is searched.
		phone.run(300);
		ListView book = (ListView) main.getLocalActivityManager().getActivity(MainActivity.TAG_2)
				.findViewById(R.id.ListViewmsggeducation);
		for (int i = 0; i < book.getCount(); i++) {
			// Rows are matched by their string form containing the teacher's name, and every
			// matching row is clicked.
			if (String.valueOf(book.getItemAtPosition(i)).contains("王老师")) {
				book.performItemClick(null, i, i);
			}
		}
		FriendInfoActivity info = phone.waitFor(FriendInfoActivity.class, 5000);
		info.findViewById(R.id.Buttontalk).performClick();
		FriendChatActivity chat = phone.waitFor(FriendChatActivity.class, 5000);

		EditText text = (EditText) chat.findViewById(R.id.editTextsend);
		text.setText("王老师您好");
		chat.findViewById(R.id.buttonttext).performClick();
		// A chat opened from the address book starts with no messages, so a size of 1 means the
		// sent text has appeared.
		assertTrue(phone.runUntil(() -> chats(chat).size() == 1, 5000));
		assertTrue(Phone.texts(chat).contains("王老师您好"));
		// Sending empties the input field.
		assertEquals("", text.getText().toString());
		JSONObject sent = lastChat();
		assertEquals(1003, sent.getInt("from_user_id"));
		assertEquals(1001, sent.getInt("dest_id"));
		assertEquals("王老师您好", sent.getString("chat_content"));

		teacherWrites("您好，请讲");
		// The reply arrives without reopening the screen, so the open chat has to pick up new
		// messages on its own.
		assertTrue(phone.runUntil(() -> chats(chat).size() == 2, 5000));
		assertEquals("您好，请讲", chats(chat).get(1).chat_content);
		assertEquals(1001, chats(chat).get(1).from_user_id);
	}

	@Test
	public void aPictureFromTheGalleryIsSentAndOpensFullScreen() throws Exception {
		// The teacher's single message is already listed, so the sent picture becomes the second
		// chat.
		FriendChatActivity chat = chatFromTheMessageList(1);
		assertEquals(1001, chat.getIntent().getIntExtra("friendId", 0));
		chat.findViewById(R.id.buttonSendPic).performClick();
		phone.run(200);
		// Item 1 of the source dialog is the gallery choice, as the ACTION_GET_CONTENT check below
		// confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		phone.step();
		// phone.outside holds the intents sent outside the app, and the last one is the gallery
		// request.
		Intent pick = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picture = new File(chat.getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Answers the request as a gallery would, with RESULT_OK and the written JPEG's file URI
		// as data.
		phone.answer(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertTrue(phone.runUntil(() -> chats(chat).size() == 2, 5000));
		ChatFriendVo sent = chats(chat).get(1);
		assertEquals(3, sent.chat_content_type);
		assertEquals(3, lastChat().getInt("chat_content_type"));
		// chat_content holds the uploaded picture's location, and the list row and the stored row
		// must agree on it.
		assertEquals(sent.chat_content, lastChat().getString("chat_content"));

		ListView list = talk(chat);
		// getChildAt counts only the views on screen, so the picture's row is taken counting from
		// the end of the visible rows.
		ImageView thumbnail = (ImageView) list.getChildAt(list.getChildCount() - 2).findViewById(R.id.imageViewtalkpic);
		assertTrue(phone.runUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable, 5000));
		thumbnail.performClick();
		ImageShowActivity show = phone.waitFor(ImageShowActivity.class, 5000);
		// The full-screen view receives the same location as the chat row, through the IMGPATH
		// extra.
		assertEquals(sent.chat_content, show.getIntent().getStringExtra("IMGPATH"));
		ImageView full = (ImageView) show.findViewById(R.id.imageView1);
		assertTrue(phone.runUntil(() -> full.getDrawable() instanceof BitmapDrawable, 5000));
	}

	@Test
	public void aVoiceNoteIsRecordedWhileHeldAndSent() throws Exception {
		FriendChatActivity chat = chatFromTheMessageList(1);
		// Switches input to voice; after 200 ms the hold-to-talk button must be visible.
		chat.findViewById(R.id.buttonSendType).performClick();
		View voice = chat.findViewById(R.id.buttonvoice);
		phone.run(200);
		assertEquals(View.VISIBLE, voice.getVisibility());
		Users.hold(phone, voice, 2000);
		assertTrue(phone.runUntil(() -> chats(chat).size() == 2, 5000));
		JSONObject sent = lastChat();
		assertEquals(2, sent.getInt("chat_content_type"));
		// The hold lasted 2000 ms, but the stored length is Phone.SOUND_MILLIS / 1000, so the
		// length comes from the recording and not from the hold.
		assertEquals(Phone.SOUND_MILLIS / 1000, sent.getInt("sound_length"));
		// Removing the server's host prefix from the URL leaves the key under which the file store
		// holds the sound.
		assertNotNull(phone.server.store.getFile(sent.getString("chat_content").replace("http://203.0.113.10:83", "")));
		assertTrue(Phone.texts(chat).contains("3'   "));
	}

	@Test
	public void olderMessagesLoadOnPull() throws Exception {
		// With 12 messages, the first load shows the newest ten, so the oldest row shown is the
		// third message.
		FriendChatActivity chat = chatFromTheMessageList(12);
		assertEquals(10, chats(chat).size());
		assertEquals("消息3", chats(chat).get(0).chat_content);
		((PullToRefreshListView) chat.findViewById(R.id.plist)).setRefreshing(true);
		// The pull adds the two older messages, so the list holds messages 1 to 12 in order.
		assertTrue(phone.runUntil(() -> chats(chat).size() == 12, 5000));
		assertEquals("消息1", chats(chat).get(0).chat_content);
		assertEquals("消息12", chats(chat).get(11).chat_content);
	}
}
