/*
 * Drives a parent's path through notices, category 4 of the message list, from start to finish.
 * The test first acts as the teacher's phone: it uploads a picture and a voice note and creates a
 * notice through the phone's server. It then waits for the new message row and opens, in turn, the
 * notice list, the notice, its picture pager, its voice player and the answer screen. The steps
 * must run in this order, because each screen is reached from the one before. The static helpers
 * picture, upload and openCategory are also called from MsgNoticeSendActivityTest.
 */
package com.android.miaomiaojy.activity.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.Users;
import com.android.miaomiaojy.activity.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utils.MD5Utils;
import com.utils.vo.MessageAllVo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import phone.Phone;

public class MsgNoticeActivityTest extends AppTest {
	/** A small JPEG picture, as a camera gives it. */
	static byte[] picture() {
		// Builds a real JPEG from a plain 40 by 30 bitmap, so any code that decodes the upload
		// gets valid image bytes rather than arbitrary ones.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF2E8BD8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Uploads a file as the app does and gives the address the server answered (http + file). */
	static String upload(Phone phone, String path, String field, byte[] data) throws Exception {
		// Sends the bytes Base64-encoded under the given field name for user 1001. It joins the
		// answer's http and file values into one address, and that address is later put into the
		// notice and compared with the pager's extra.
		Map<String, String> form = new HashMap<String, String>();
		form.put("userId", "1001");
		form.put(field, Base64.getEncoder().encodeToString(data));
		JSONObject answer = new JSONObject(phone.server.call(path, form));
		return answer.getString("http") + answer.getString("file");
	}

	/** Taps the message list's row of a category and waits for its screen. */
	static <T extends Activity> T openCategory(Phone phone, MainActivity main, int type, Class<T> screen) {
		// The message list lives inside the child activity registered under MainActivity.TAG_1, so
		// it is looked up there rather than in main.
		ListView list = (ListView) main.getLocalActivityManager().getActivity(MainActivity.TAG_1)
				.findViewById(R.id.ListViewMessageAll);
		// Every row of the matching type is clicked, not only the first, with its position passed
		// as both position and id. getChildAt(i) only matches adapter position i while the list is
		// not scrolled.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((MessageAllVo) list.getAdapter().getItem(i)).type == type) {
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
		return phone.waitFor(screen, 10000);
	}

	/**
	 * Gives the first stored message row of that type, or null if there is none. It reads the
	 * application's message DAO, so the tip count is the stored one rather than what the list has
	 * drawn.
	 */
	static MessageAllVo row(int type) {
		for (Object item : MyApplication.getInstance_2().getMessageAllDao().getMessages()) {
			if (((MessageAllVo) item).type == type) {
				return (MessageAllVo) item;
			}
		}
		return null;
	}

	@Test
	public void aParentGetsTheTeachersNoticeByPushSeesItsPictureHearsItsVoiceAndAnswersIt() throws Exception {
		MainActivity main = Users.login(phone, "parent");
		// the teacher's phone: a picture and a voice note uploaded, then the notice to the class
		byte[] voice = "#!AMR\n voice of the teacher".getBytes("UTF-8");
		// Both uploads must come before the notice, because their returned addresses go into its
		// image1 and sound fields.
		String image = upload(phone, "/service/Resource/UploadImage.svc", "image", picture());
		String sound = upload(phone, "/service/Resource/UploadSound.svc", "sound", voice);
		Map<String, String> notice = new HashMap<String, String>();
		notice.put("userId", "1001");
		notice.put("classId", "501");
		notice.put("title", "春游通知");
		notice.put("content", "周五去植物园春游，请带好午饭。");
		notice.put("image1", image);
		notice.put("sound", sound);
		notice.put("sound_length", "3");
		phone.server.call("/service/News/CreateNotice.svc", notice);

		// After the notice is created, the app must add a type 4 row with one unread tip on its
		// own, without any tap, within 10 seconds.
		assertTrue(phone.runUntil(() -> row(4) != null && row(4).tipnumber == 1, 10000));
		assertEquals("春游通知", row(4).info);
		// textViewNumber1 is the main screen's unread mark; with one unread notice it reads 1.
		assertEquals("1", ((TextView) main.findViewById(R.id.textViewNumber1)).getText().toString());

		MsgNoticeActivity notices = openCategory(phone, main, 4, MsgNoticeActivity.class);
		// Opening the category must clear the stored row's unread count back to 0.
		assertEquals(0, row(4).tipnumber);
		ListView list = ((PullToRefreshListView) notices.findViewById(R.id.plist)).getRefreshableView();
		assertTrue(phone.runUntil(() -> Phone.texts(notices).contains("春游通知"), 10000));
		// the header row is position 0, the date row 1, the notice 2
		list.performItemClick(list.getChildAt(2), 2, 2);
		MsgNoticeViewActivity view = phone.waitFor(MsgNoticeViewActivity.class, 5000);
		List<String> texts = Phone.texts(view);
		assertTrue(texts.contains("春游通知"));
		assertTrue(texts.contains("周五去植物园春游，请带好午饭。"));
		// The sender's name is awaited on its own instead of being checked in the texts taken just
		// above, which may not hold it yet.
		assertTrue(phone.runUntil(() -> Phone.texts(view).contains("王老师"), 5000));

		LinearLayout pictures = (LinearLayout) view.findViewById(R.id.cu_image_layout);
		assertEquals(1, pictures.getChildCount());
		pictures.getChildAt(0).performClick();
		ImagePagerActivity pager = phone.waitFor(ImagePagerActivity.class, 5000);
		// The pager gets its pictures as one string in which each address is followed by |, so a
		// single picture gives its address plus one |.
		assertEquals(image + "|", pager.getIntent().getStringExtra("intent_obj"));
		assertEquals("1/1", ((TextView) pager.findViewById(R.id.tv_page)).getText().toString());
		// Going back returns to the notice view, where the voice checks continue.
		phone.back();

		// The play bar is shown only because the notice carries a sound.
		assertEquals(View.VISIBLE, view.findViewById(R.id.LinearLayoutplaybar).getVisibility());
		ImageView play = (ImageView) view.findViewById(R.id.imageView1);
		play.performClick();
		// Playing is awaited rather than assumed, since the sound has to be fetched first. The
		// play icon's drawable level is 2 while the sound plays and 1 once it has finished.
		assertTrue(phone.runUntil(() -> view.player.mediaPlayer != null && view.player.mediaPlayer.isPlaying(), 10000));
		assertEquals(2, play.getDrawable().getLevel());
		// The fetched voice is cached under the MD5 of the sound address with an .mp3 suffix, and
		// the file must hold exactly the uploaded bytes.
		File heard = new File(MyApplication.SDCARD_VOICE_PATH + MD5Utils.encrypt(sound.getBytes()) + ".mp3");
		assertArrayEquals(voice, Files.readAllBytes(heard.toPath()));
		// Running SOUND_MILLIS plus a 500 ms margin lets the simulated playback end before the
		// icon level is checked.
		phone.run(Phone.SOUND_MILLIS + 500);
		assertEquals(1, play.getDrawable().getLevel());

		// titleRight opens the answers (returns) screen for this notice.
		view.findViewById(R.id.titleRight).performClick();
		MsgNoticReturnActivity returns = phone.waitFor(MsgNoticReturnActivity.class, 5000);
		((EditText) returns.findViewById(R.id.editTextsend)).setText("收到，会准备好午饭");
		returns.findViewById(R.id.buttonttext).performClick();
		ListView answers = (ListView) returns.findViewById(R.id.ListViewmsggeducation);
		// After sending, the answers list must reach two entries and show the typed text.
		assertTrue(phone.runUntil(() -> answers.getAdapter().getCount() == 2, 5000));
		assertTrue(Phone.texts(returns).contains("收到，会准备好午饭"));
		// The stored answer must name user 1003, the logged-in parent. Its newsId must equal the
		// id of the single row in the notices table.
		JSONObject stored = phone.server.store.table("returns").get(0);
		assertEquals(1003, stored.getInt("nr_user_id"));
		assertEquals("收到，会准备好午饭", stored.getString("nr_content"));
		assertEquals(phone.server.store.table("notices").get(0).getInt("nt_id"), stored.getInt("newsId"));
	}
}
