/*
 * Tests the help chat, which is opened from the message list row of type 9. A question sent from
 * the app is stored for the help desk, and the desk's answer appears in the open chat. Older
 * conversation loads page by page when the list is pulled, and a voice note held too briefly sends
 * nothing. ask posts a question as the parent's phone would, Chat.answerHelp writes the desk's
 * reply on the server, and questions reads back the stored rows addressed to the desk.
 */
package com.android.miaomiaojy.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.Users;
import com.utils.vo.ChatHelpVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;
import school.Chat;

public class HelpChatActivityTest extends AppTest {
	/** Logs in and taps the message list's help chat row. */
	private HelpChatActivity openHelp(String account) {
		MsgGroupChatActivityTest.tapMessageRow(Users.login(phone, account), 9);
		return phone.waitFor(HelpChatActivity.class, 5000);
	}

	private static List<ChatHelpVo> chats(HelpChatActivity help) {
		List<ChatHelpVo> chats = new ArrayList<ChatHelpVo>();
		ListView list = (ListView) help.findViewById(R.id.ListViewmsggeducation);
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof ChatHelpVo) {
				chats.add((ChatHelpVo) list.getItemAtPosition(i));
			}
		}
		return chats;
	}

	private List<JSONObject> questions() {
		// Only rows of type Chat.HELP sent to Chat.HELP_DESK are counted, so the desk's answers to
		// the parent are left out.
		return phone.server.store.all("chats", c -> c.optInt("type") == Chat.HELP && c.optInt("dest_id") == Chat.HELP_DESK);
	}

	/** The parent asks from their phone. */
	private void ask(String text) throws Exception {
		Map<String, String> chat = new HashMap<String, String>();
		chat.put("type", "3");
		chat.put("content", text);
		chat.put("soundLength", "0");
		chat.put("contentType", "1");
		chat.put("chatType", "6");
		chat.put("destId", "-1");
		chat.put("fromUserId", "1003");
		chat.put("className", "");
		phone.server.call("/service/Chat/AddChat.svc", chat);
	}

	/** Drags the list down twice: the first drag brings its top in sight, the second pulls it. */
	private void pull(ListView list) {
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int drag = 0; drag < 2; drag++) {
			long down = SystemClock.uptimeMillis();
			for (int i = 0; i < actions.length; i++) {
				// Each drag goes down at y 5, then moves and lifts at y 300, 100 ms apart, with x
				// fixed at 100; all three events share the drag's down time.
				list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 100, actions[i], 100, i == 0 ? 5 : 300, 0));
			}
			// Runs 100 ms after each drag so the list can react before the next drag or the check.
			phone.run(100);
		}
	}

	@Test
	public void aQuestionIsKeptAndTheAnswerShowsInTheOpenChat() throws Exception {
		HelpChatActivity help = openHelp("parent");
		((EditText) help.findViewById(R.id.editTextsend)).setText("怎么查看作业？");
		help.findViewById(R.id.buttonttext).performClick();
		assertTrue(phone.runUntil(() -> chats(help).size() == 1, 5000));
		assertEquals(1, questions().size());
		assertEquals("怎么查看作业？", questions().get(0).getString("chat_content"));
		assertEquals(1003, questions().get(0).getInt("from_user_id"));

		Chat.answerHelp(phone.server, 1003, "在消息里点作业即可");
		assertTrue(phone.runUntil(() -> chats(help).size() == 2, 5000));
		assertEquals(Chat.HELP_DESK, chats(help).get(1).from_user_id);
		assertTrue(Phone.texts(help).contains("在消息里点作业即可"));
	}

	@Test
	public void theConversationIsListedBackPageByPage() throws Exception {
		// Six questions, each followed by its answer, give twelve chats that alternate between
		// questions and answers.
		for (int i = 1; i <= 6; i++) {
			ask("问" + i);
			Chat.answerHelp(phone.server, 1003, "答" + i);
		}
		HelpChatActivity help = openHelp("parent");
		// The first page holds the newest ten chats, question 2 through answer 6, so question 1
		// and answer 1 are left out.
		assertTrue(phone.runUntil(() -> chats(help).size() == 10, 5000));
		assertEquals("问2", chats(help).get(0).chat_content);
		assertEquals("答6", chats(help).get(9).chat_content);

		pull((ListView) help.findViewById(R.id.ListViewmsggeducation));
		// The pull loads the two older chats, for a total of twelve.
		assertTrue(phone.runUntil(() -> chats(help).size() == 12, 5000));
		// Runs another 500 ms and checks again that the count is still 12, so the pull does not
		// add duplicate rows.
		phone.run(500);
		List<ChatHelpVo> shown = chats(help);
		assertEquals(12, shown.size());
		for (int i = 0; i < 12; i++) {
			// Even indices are questions and odd ones are answers, numbered i / 2 + 1; for
			// example, i = 5 gives answer 3.
			assertEquals((i % 2 == 0 ? "问" : "答") + (i / 2 + 1), shown.get(i).chat_content);
			assertEquals(i % 2 == 0 ? 1003 : Chat.HELP_DESK, shown.get(i).from_user_id);
		}
	}

	@Test
	public void aVoiceNoteHeldTooBrieflySendsNothing() throws Exception {
		HelpChatActivity help = openHelp("parent");
		help.findViewById(R.id.buttonSendType).performClick();
		View voice = help.findViewById(R.id.buttonvoice);
		phone.run(200);
		// A 500 ms hold is too short, so a toast appears instead of a send.
		Users.hold(phone, voice, 500);
		assertEquals("时间太短了", ShadowToast.getTextOfLatestToast());
		// Waits 1000 ms so that a late send would show up in both checks below.
		phone.run(1000);
		assertEquals(0, questions().size());
		assertEquals(0, chats(help).size());
	}
}
