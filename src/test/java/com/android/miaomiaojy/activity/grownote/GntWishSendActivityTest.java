/*
 * Drives a parent's phone through writing a growth-note wish with a title, a text, one chosen
 * recipient and a kept voice note. It then checks the wish twice: in the app's wishes tab, through
 * wishes, and on the server, through wishesOf. wishesOf asks the server directly for one user's
 * first page of wishes. Sending must come after a recipient is picked: the first tap on the send
 * view is refused with a toast, and the screen stays open.
 */
package com.android.miaomiaojy.activity.grownote;

import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.menu;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.openGrowNote;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.pick;
import static com.android.miaomiaojy.activity.grownote.GrowNoteActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.Users;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;

public class GntWishSendActivityTest extends AppTest {
	/** The wishes a user sees, as their phone gets them. */
	static JSONArray wishesOf(Phone phone, int userId) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		form.put("user_id", String.valueOf(userId));
		// Only the window from 0 to 10 is requested, which is enough here because the test expects
		// at most one wish per user.
		form.put("start", "0");
		form.put("end", "10");
		return new JSONObject(phone.server.call("/service/StudentInfo/AdvicesByVisible.svc", form))
				.getJSONArray("advices");
	}

	/** Taps the growth notes' wishes tab; its list once it holds that many wishes. */
	static ListView wishes(Phone phone, GrowNoteActivity gnt, int rows) {
		gnt.findViewById(R.id.RadioButton5).performClick();
		// The tab's activity only exists after the click has been handled, so the list is looked
		// up after this wait of up to 5000 ms.
		assertTrue(phone.runUntil(() -> gnt.getCurrentActivity() instanceof GntWishActivity, 5000));
		ListView list = ((PullToRefreshListView) gnt.getCurrentActivity().findViewById(R.id.ListViewwish))
				.getRefreshableView();
		// The adapter counts two rows that are not wishes, so waiting for one wish means waiting
		// for a count of three.
		assertTrue(phone.runUntil(() -> list.getAdapter().getCount() - 2 == rows, 10000));
		return list;
	}

	@Test
	public void aParentWritesAWishWithAVoiceNoteForTheirChild() throws Exception {
		GrowNoteActivity gnt = openGrowNote(phone, "parent");
		menu(phone, gnt, "发布寄语");
		GntWishSendActivity send = phone.waitFor(GntWishSendActivity.class, 5000);
		((EditText) send.findViewById(R.id.editTextTitle)).setText("新学期");
		((EditText) send.findViewById(R.id.editTextinfo)).setText("爸爸为你加油");
		send.findViewById(R.id.TextViewNow).performClick(); // no one chosen yet
		// The refusal shows only as this toast, and isFinishing staying false shows that nothing
		// was sent.
		assertEquals("请选择接收人", ShadowToast.getTextOfLatestToast());
		assertFalse(send.isFinishing());
		send.findViewById(R.id.LinearLayoutToadd).performClick();
		// After the picker confirms user 1002, that child's name must appear in the recipient
		// field.
		pick(phone, 1002);
		assertEquals("张小明", text(send, R.id.TextViewTo));

		// a voice note: held for five seconds, then kept
		View voice = send.findViewById(R.id.LinearLayoutvoice);
		Users.hold(phone, voice, 5000);
		// The step lets the popup that follows the release be created before the test looks up the
		// latest popup window.
		phone.step();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.titleok).performClick();
		// Tapping the popup's confirm view keeps the recording; once no shown dialog is still
		// showing, the play view is checked.
		assertTrue(phone.runUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing), 10000));
		assertEquals(View.VISIBLE, send.findViewById(R.id.TextViewplayvoice).getVisibility());
		send.findViewById(R.id.TextViewNow).performClick();
		assertTrue(phone.runUntil(send::isDestroyed, 5000));

		// Child 0 is the list's header row, so the single wish is child 1.
		View row = wishes(phone, gnt, 1).getChildAt(1);
		assertEquals("新学期", text(row, R.id.TextViewtitle));
		assertEquals("爸爸为你加油", text(row, R.id.TextViewcontent));
		// The row shows 3 seconds although the hold lasted 5000 ms, so the length does not come
		// from the hold time.
		assertEquals("3'   ", text(row, R.id.textViewtalkvoice));
		// the child gets it, another student does not
		JSONObject wish = wishesOf(phone, 1002).getJSONObject(0);
		assertEquals("1002", wish.getString("adv_dest"));
		assertEquals(3, wish.getInt("adv_sound_length"));
		// The sound's URL path is the key under which the server's file store holds the uploaded
		// recording.
		assertTrue(phone.server.store.getFile(new java.net.URL(wish.getString("adv_sound")).getPath()) != null);
		// Student 1005 gets an empty list because the wish was addressed only to 1002.
		assertEquals(0, wishesOf(phone, 1005).length());
	}
}
