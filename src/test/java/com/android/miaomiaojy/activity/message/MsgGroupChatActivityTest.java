/*
 * Tests class group chat for class 501. It covers the user's class list, the member list opening a
 * member's info, and the parent's text, picture and voice note being pushed to the other members.
 * It also checks that the other members' messages appear in the open chat. openChat goes from
 * login, through the message list row of type 6 and the group list, to the first class. Other
 * members act directly on the server: upload stores a file and returns its URL, and write adds a
 * class chat row. Checks read the open chat through chats and the server's stored chats and
 * pushes.
 */
package com.android.miaomiaojy.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.Users;
import com.android.miaomiaojy.activity.MainActivity;
import com.android.miaomiaojy.activity.publicuse.FriendInfoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utils.vo.ChatClassVo;
import com.utils.vo.MessageAllVo;
import com.utils.vo.MessageVo;
import com.utils.vo.UserVo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import phone.Phone;

public class MsgGroupChatActivityTest extends AppTest {
	/** Taps the message list's row of a type. */
	static void tapMessageRow(MainActivity main, int type) {
		ListView messages = (ListView) main.getLocalActivityManager().getActivity(MainActivity.TAG_1)
				.findViewById(R.id.ListViewMessageAll);
		int position = 0;
		// The search has no bound, so a missing type fails by reading past the adapter's end.
		while (((MessageAllVo) messages.getAdapter().getItem(position)).type != type) {
			position++;
		}
		// A null view is passed because the list's click handling here needs only the position and
		// id.
		messages.performItemClick(null, position, position);
	}

	/** Logs in, opens the class groups from the message list and taps the first class. */
	private MsgGroupChatActivity openChat(String account) {
		tapMessageRow(Users.login(phone, account), 6);
		MsgGroupListActivity groups = phone.waitFor(MsgGroupListActivity.class, 5000);
		((ListView) groups.findViewById(R.id.ListViewMessageAll)).performItemClick(null, 1, 1);
		return phone.waitFor(MsgGroupChatActivity.class, 5000);
	}

	private static List<ChatClassVo> chats(MsgGroupChatActivity chat) {
		List<ChatClassVo> chats = new ArrayList<ChatClassVo>();
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.plist)).getRefreshableView();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof ChatClassVo) {
				chats.add((ChatClassVo) list.getItemAtPosition(i));
			}
		}
		return chats;
	}

	/** Another member of class 501 writes to it from their phone. */
	private void write(int from, int contentType, String content, int soundLength) throws Exception {
		Map<String, String> chat = new HashMap<String, String>();
		// Type 1 with destId 501 makes this a chat to class 501, which the open chat lists and the
		// store filter in the sending test counts.
		chat.put("type", "1");
		chat.put("content", content);
		chat.put("soundLength", String.valueOf(soundLength));
		chat.put("contentType", String.valueOf(contentType));
		chat.put("destId", "501");
		chat.put("fromUserId", String.valueOf(from));
		chat.put("className", "三年级一班");
		phone.server.call("/service/Chat/AddChat.svc", chat);
	}

	/** An upload from another member's phone; gives the URL of the kept file. */
	private String upload(String call, String field, byte[] data) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		form.put("userId", "1002");
		// The file's bytes travel in the form as a Base64 string under the given field name.
		form.put(field, Base64.getEncoder().encodeToString(data));
		JSONObject answer = new JSONObject(phone.server.call("/service/Resource/" + call, form));
		// The answer's http prefix followed by its file path gives the full URL that the chat row
		// carries.
		return answer.getString("http") + answer.getString("file");
	}

	private static Bitmap picture() {
		return Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void theListShowsTheUsersClassesAndOneOpensItsChat() throws Exception {
		tapMessageRow(Users.login(phone, "teacher"), 6);
		MsgGroupListActivity groups = phone.waitFor(MsgGroupListActivity.class, 5000);
		ListView classes = (ListView) groups.findViewById(R.id.ListViewMessageAll);
		assertEquals(2, classes.getCount()); // the refresh header and the teacher's one class
		assertEquals("三年级一班", ((MessageVo) classes.getItemAtPosition(1)).title);
		assertTrue(Phone.texts(groups).contains("三年级一班"));

		classes.performItemClick(null, 1, 1);
		MsgGroupChatActivity chat = phone.waitFor(MsgGroupChatActivity.class, 5000);
		// The class id reaches the chat screen through the classId extra.
		assertEquals(501, chat.getIntent().getIntExtra("classId", 0));
		assertEquals("三年级一班", ((CheckBox) chat.findViewById(R.id.titleRight)).getText().toString());
	}

	@Test
	public void theMemberListOpensAMembersInfo() throws Exception {
		MsgGroupChatActivity chat = openChat("parent");
		chat.findViewById(R.id.titlemid).performClick();
		MsgGroupMemberListActivity members = phone.waitFor(MsgGroupMemberListActivity.class, 5000);
		assertTrue(Phone.texts(members).containsAll(Arrays.asList("王老师", "张小明", "李小红")));
		ListView list = (ListView) members.findViewById(R.id.ListViewmsggeducation);
		// Every UserVo row with id 1001 is clicked; other rows, such as headers, are skipped.
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof UserVo && ((UserVo) item).userId == 1001) {
				list.performItemClick(null, i, i);
			}
		}
		FriendInfoActivity info = phone.waitFor(FriendInfoActivity.class, 5000);
		assertEquals(1001, info.getIntent().getIntExtra("userId", 0));
		// The info screen fills in from the server after opening, so the name is polled for up to
		// 5000 ms.
		assertTrue(phone.runUntil(() -> Phone.texts(info).contains("王老师"), 5000));
	}

	@Test
	public void aTextAPictureAndAVoiceNoteGoToTheOtherMembers() throws Exception {
		MsgGroupChatActivity chat = openChat("parent");
		((EditText) chat.findViewById(R.id.editTextsend)).setText("明天家长会");
		chat.findViewById(R.id.buttonttext).performClick();
		assertTrue(phone.runUntil(() -> chats(chat).size() == 1, 5000));

		chat.findViewById(R.id.buttonSendPic).performClick();
		phone.run(200);
		// Item 1 is the gallery choice, and its request is then the last intent sent outside the
		// app.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		phone.step();
		File file = new File(chat.getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		phone.answer(phone.outside.get(phone.outside.size() - 1), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file)));
		assertTrue(phone.runUntil(() -> chats(chat).size() == 2, 5000));

		chat.findViewById(R.id.buttonSendType).performClick();
		View voice = chat.findViewById(R.id.buttonvoice);
		phone.run(200);
		// After the 2000 ms hold, the voice note becomes the third chat.
		Users.hold(phone, voice, 2000);
		assertTrue(phone.runUntil(() -> chats(chat).size() == 3, 5000));

		// All stored class chats are read in the order they were sent: text, then picture, then
		// voice note.
		List<JSONObject> sent = phone.server.store.all("chats", c -> c.optInt("type") == 1);
		assertEquals(3, sent.size());
		for (int i = 0; i < 3; i++) {
			JSONObject c = sent.get(i);
			assertEquals(1003, c.getInt("from_user_id"));
			assertEquals(501, c.getInt("dest_id"));
			// The content types run 1, 3, 2 for text, picture and voice note, in sending order.
			assertEquals(new int[] { 1, 3, 2 }[i], c.getInt("chat_content_type"));
			// The open chat lists the messages in the same order as the store, so the same index
			// must match the same content.
			assertEquals(chats(chat).get(i).chat_content, c.getString("chat_content"));
			List<Integer> to = new ArrayList<Integer>();
			// Collects the users pushed for this chat, matched by chat_id.
			for (JSONObject push : phone.server.store.all("pushes", p -> p.optInt("chat_id") == c.optInt("chat_id"))) {
				to.add(push.getInt("userId"));
			}
			// Each message is pushed to the other three members, 1001, 1002 and 1005, in that
			// order, and not to the sender 1003.
			assertEquals(Arrays.asList(1001, 1002, 1005), to);
		}
		assertEquals("明天家长会", sent.get(0).getString("chat_content"));
		// The voice note's length comes from the phone's recording, Phone.SOUND_MILLIS / 1000, and
		// not from the 2000 ms hold.
		assertEquals(Phone.SOUND_MILLIS / 1000, sent.get(2).getInt("sound_length"));
	}

	@Test
	public void theOtherMembersTextPictureAndVoiceNoteShowInTheOpenChat() throws Exception {
		MsgGroupChatActivity chat = openChat("parent");
		write(1001, 1, "请家长明天来开会", 0);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture().compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// User 1002 uploads the JPEG bytes, and the chat row of content type 3 carries the
		// returned URL.
		write(1002, 3, upload("UploadImage.svc", "image", jpeg.toByteArray()), 0);
		// User 1005 sends a voice note whose file holds only three bytes and whose length is given
		// as 4 seconds.
		write(1005, 2, upload("UploadSound.svc", "sound", new byte[] { 'I', 'D', '3' }), 4);
		// Waits up to 10000 ms for the three messages written by others.
		assertTrue(phone.runUntil(() -> chats(chat).size() == 3, 10000));

		List<ChatClassVo> shown = chats(chat);
		assertEquals(Arrays.asList(1001, 1002, 1005),
				Arrays.asList(shown.get(0).from_user_id, shown.get(1).from_user_id, shown.get(2).from_user_id));
		List<String> texts = Phone.texts(chat);
		// Senders appear as name plus role, and the 4-second voice note appears as its length
		// mark.
		assertTrue(texts.containsAll(Arrays.asList("请家长明天来开会", "王老师-老师", "张小明-学生", "李小红-学生", "4'    ")));
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.plist)).getRefreshableView();
		// Scans the visible rows for a picture view that is shown and has loaded a bitmap; rows
		// without that view give null and are skipped.
		assertTrue(phone.runUntil(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				ImageView pic = (ImageView) list.getChildAt(i).findViewById(R.id.imageViewtalkpic);
				if (pic != null && pic.isShown() && pic.getDrawable() instanceof BitmapDrawable) {
					return true;
				}
			}
			return false;
		}, 5000));
	}
}
