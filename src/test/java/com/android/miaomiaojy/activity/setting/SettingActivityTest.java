/*
 * Tests the settings tab of the main screen and the screens its rows open. The static helpers
 * settings, row and logout log in and drive the tab for other tests too, while png and
 * showsPicture build and check avatar pictures. The tests cover the tab's rows, logout, and the
 * alert choices kept both locally and on the server. They also cover how those choices change
 * notifications, clearing the picture cache, feedback, and the version check with download and
 * installer hand-off.
 */
package com.android.miaomiaojy.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.Users;
import com.android.miaomiaojy.WelcomeActivity;
import com.android.miaomiaojy.activity.MainActivity;
import com.utils.GsApplication;
import com.utils.MD5Utils;
import com.utils.MPrefsUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;

public class SettingActivityTest extends AppTest {
	/** Logs the account in and opens the main screen's settings tab. */
	static SettingActivity settings(Phone phone, String account) {
		MainActivity main = Users.login(phone, account);
		// The fourth radio button selects the settings tab; one step lets the tab's activity start
		// before it is looked up under TAG_4.
		main.findViewById(R.id.main_radioButton4).performClick();
		phone.step();
		return (SettingActivity) main.getLocalActivityManager().getActivity(MainActivity.TAG_4);
	}

	/** Clicks a row of the settings tab and waits for the screen it opens. */
	static <T extends Activity> T row(Phone phone, SettingActivity settings, int row, Class<T> screen) {
		settings.findViewById(row).performClick();
		return phone.waitFor(screen, 5000);
	}

	/** Logs out through the button and its confirm dialog. */
	public static void logout(Phone phone, SettingActivity settings) {
		settings.findViewById(R.id.btLogout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.button_confirm).performClick();
		// Waits up to five seconds for every screen to close; the result is not checked here.
		phone.runUntil(() -> phone.top() == null, 5000);
	}

	static byte[] png(int color) {
		// A 40 by 40 picture of one colour; PNG is lossless, so the quality value of 100 is
		// ignored.
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Whether the tab shows the picture at that address: fetched, kept in the cache, scaled to its place. */
	static boolean showsPicture(SettingActivity settings, String url) {
		Drawable shown = ((ImageView) settings.findViewById(R.id.imageView1)).getDrawable();
		// The cache file is named by the MD5 of the URL's bytes, and the bitmap's width must equal
		// the tab's width field.
		return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == settings.width
				&& new File(GsApplication.SDCARD_PIC_PATH, MD5Utils.encrypt(url.getBytes())).exists();
	}

	/** Gives the teacher a picture on the server before the login. */
	private String teacherHasAPicture() throws Exception {
		// keepFile returns the URL the server serves the file at, and the teacher's Avatar field
		// then points to it.
		String url = phone.server.keepFile("avatar", "1001.png", png(0xFF3366CC));
		phone.server.store.find("users", "UserId", 1001).put("Avatar", url);
		return url;
	}

	@Test
	public void theTabShowsTheUserAndEachRowOpensItsScreen() throws Exception {
		String picture = teacherHasAPicture();
		SettingActivity settings = settings(phone, "teacher");
		// The title, display name, phone number and version shown on the tab.
		assertTrue(Phone.texts(settings).containsAll(Arrays.asList("设置", "王老师", "13800000001", "V1.0")));
		assertTrue(phone.runUntil(() -> showsPicture(settings, picture), 10000));

		// rows and screens are parallel arrays: the row at each index opens the screen at the same
		// index.
		int[] rows = { R.id.LinearLayoutuserinfo, R.id.TextView1, R.id.TextView2, R.id.TextView4, R.id.TextView5,
				R.id.TextView6, R.id.TextView7, R.id.TextView8 };
		Class<?>[] screens = { StgUserInfoActivity.class, StgRePassActivity.class, StgRechargeActivity.class,
				StgToastActivity.class, StgCopyRightActivity.class, StgCommonActivity.class, StgFeedbackActivity.class,
				StgAboutActivity.class };
		for (int i = 0; i < rows.length; i++) {
			assertNotNull(screens[i].getSimpleName(), row(phone, settings, rows[i], screens[i].asSubclass(Activity.class)));
			// Back from each screen must land on the main screen again, ready for the next row.
			phone.back();
			assertTrue(phone.top() instanceof MainActivity);
		}
		// attached accounts are for students and parents
		settings.findViewById(R.id.TextView3).performClick();
		// A step lets the toast show; no screen opens, so the top stays the main screen.
		phone.step();
		assertEquals("学生和家长可以管理附属号", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.top() instanceof MainActivity);
	}

	@Test
	public void logoutClearsTheLoginStopsTheConnectionAndTheNextStartShowsTheForm() {
		SettingActivity settings = settings(phone, "teacher");
		// Waits until the server sees user 1001 online, so the offline check after logout is
		// meaningful.
		assertTrue(phone.runUntil(() -> phone.server.isOnline(1001), 5000));
		logout(phone, settings);
		// The tab's parent, the main screen, is destroyed by the logout.
		assertTrue(settings.getParent().isDestroyed());
		MyApplication app = MyApplication.getInstance_2();
		assertFalse(app.getUserUtil().isAutoLogin());
		assertEquals("", app.getUserUtil().getLoginPassword());
		assertTrue(phone.runUntil(() -> !phone.server.isOnline(1001), 5000));

		// A fresh launch shows the login form, and two more seconds on it prove that no automatic
		// login moves past the welcome screen.
		Activity welcome = phone.launch();
		assertTrue(phone.runUntil(() -> welcome.findViewById(R.id.linearLayoutLogin).isShown(), 5000));
		phone.run(2000);
		assertTrue(phone.top() instanceof WelcomeActivity);
	}

	@Test
	public void notificationChoicesAreKeptAndSentToTheServer() throws Exception {
		SettingActivity settings = settings(phone, "teacher");
		StgToastActivity toast = row(phone, settings, R.id.TextView4, StgToastActivity.class);
		((CheckBox) toast.findViewById(R.id.CheckBox2)).setChecked(false);
		((RadioGroup) toast.findViewById(R.id.radioGroup1)).check(R.id.radio1);
		// Leaving through the title's left control saves the choices; the server record is read
		// only after the screen is destroyed.
		toast.findViewById(R.id.titleLeft).performClick();
		assertTrue(phone.runUntil(() -> toast.isDestroyed(), 5000));
		JSONObject sent = phone.server.store.find("receives", "userId", "1001");
		// The choices arrive as strings: isReceive 1 and a window from 0800 to 2200.
		assertEquals("1", sent.getString("isReceive"));
		assertEquals("0800", sent.getString("startDate"));
		assertEquals("2200", sent.getString("endDate"));

		// Reopening reads the kept choices: CheckBox2 stays off, CheckBox3 keeps its checked
		// state, and radio1 is stored as mode 1.
		StgToastActivity again = row(phone, settings, R.id.TextView4, StgToastActivity.class);
		assertFalse(((CheckBox) again.findViewById(R.id.CheckBox2)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.CheckBox3)).isChecked());
		assertEquals(R.id.radio1, ((RadioGroup) again.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
		assertEquals(1, MPrefsUtils.getIntPrefs("PREFS_MESSAGE_ALERT_DISTRUB_MODE", again));
	}

	@Test
	public void theAlertSwitchesDecideSoundVibrationAndWhetherAPushNotifies() throws Exception {
		SettingActivity settings = settings(phone, "parent");
		StgToastActivity toast = row(phone, settings, R.id.TextView4, StgToastActivity.class);
		((CheckBox) toast.findViewById(R.id.CheckBox2)).setChecked(false);
		((CheckBox) toast.findViewById(R.id.CheckBox3)).setChecked(false);
		NotificationManager manager = (NotificationManager) toast.getSystemService(Context.NOTIFICATION_SERVICE);
		Users.friendWrites(phone, 1001, 1003, "在吗");
		assertTrue(phone.runUntil(() -> shadowOf(manager).size() == 1, 10000));
		// Both bits must be clear: DEFAULT_SOUND is 1 and DEFAULT_VIBRATE is 2, so a set bit would
		// give 1, 2 or 3 instead of 0.
		assertEquals(0, shadowOf(manager).getAllNotifications().get(0).defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));

		((CheckBox) toast.findViewById(R.id.CheckBox1)).setChecked(false);
		// Clearing the first notification lets the count below start from zero.
		manager.cancelAll();
		Users.friendWrites(phone, 1001, 1003, "还在吗");
		// The second message being stored proves the push arrived; only then does an empty manager
		// show that turning CheckBox1 off stops the notification.
		assertTrue(phone.runUntil(() -> MyApplication.getInstance_2().getChatFriendDao().getChats(1003, 1001, -1, 10).size() == 2, 10000));
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void clearingPicturesEmptiesThePictureCache() throws Exception {
		teacherHasAPicture();
		SettingActivity settings = settings(phone, "teacher");
		File cache = new File(GsApplication.SDCARD_PIC_PATH);
		// The avatar must be cached first, or clearing would have nothing to remove.
		assertTrue(phone.runUntil(() -> cache.list().length > 0, 10000));
		StgCommonActivity common = row(phone, settings, R.id.TextView6, StgCommonActivity.class);
		TextView size = (TextView) common.findViewById(R.id.TextView41);
		assertFalse("0B".equals(size.getText().toString()));
		common.findViewById(R.id.TextView4).performClick();
		assertEquals(0, cache.list().length);
		assertEquals("0B", size.getText().toString());
		assertEquals("清理成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackIsSentAndKeptButNotWhenEmpty() throws Exception {
		SettingActivity settings = settings(phone, "teacher");
		StgFeedbackActivity feedback = row(phone, settings, R.id.TextView7, StgFeedbackActivity.class);
		feedback.findViewById(R.id.TextViewNow).performClick();
		assertEquals("请输入您的意见和建议", ShadowToast.getTextOfLatestToast());
		// After the empty-content toast, 300 ms give any request time to land before the table is
		// checked.
		phone.run(300);
		assertTrue(phone.server.store.table("feedbacks").isEmpty());

		((EditText) feedback.findViewById(R.id.editTextinfo)).setText("希望能发语音通知");
		feedback.findViewById(R.id.TextViewNow).performClick();
		// A successful send closes the feedback screen.
		assertTrue(phone.runUntil(() -> feedback.isDestroyed(), 5000));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JSONObject kept = phone.server.store.find("feedbacks", "userId", "1001");
		assertEquals("希望能发语音通知", kept.getString("content"));
		// userName holds the account's display name, not its login name.
		assertEquals("王老师", kept.getString("userName"));
	}

	@Test
	public void theSameVersionIsTheLatest() {
		SettingActivity settings = settings(phone, "teacher");
		settings.findViewById(R.id.check_version).performClick();
		assertTrue(phone.runUntil(() -> "当前为最新版本".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// No intent left the app, so nothing was offered for download or install.
		assertTrue(phone.outside.isEmpty());
	}

	/** The server has a newer version; the user confirms the download in the dialog. */
	private SettingActivity downloadNewVersion(String apkFile) throws Exception {
		// Version 2 on the device type 1 row is newer than the app's V1.0, and apk_file is the
		// file the download fetches.
		phone.server.store.find("versions", "device_type", 1).put("ver_version", "2").put("apk_file", apkFile);
		SettingActivity settings = settings(phone, "teacher");
		settings.findViewById(R.id.check_version).performClick();
		assertTrue(phone.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
		// The positive button accepts the download.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return settings;
	}

	@Test
	public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		// Serves the file at that path as the package to download.
		downloadNewVersion("target/miaomiaojy.ap_");
		assertTrue(phone.runUntil(() -> !phone.outside.isEmpty(), 20000));
		Intent install = phone.outside.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The file handed to the installer must match the served one byte for byte.
		assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("target/miaomiaojy.ap_")), Files.readAllBytes(apk.toPath())));
	}

	@Test
	public void aPackageNotSignedLikeTheAppIsRefused() throws Exception {
		// Serves the store's seed file as the package; the update must fail with a toast and no
		// installer intent.
		downloadNewVersion(school.Store.SEED);
		assertTrue(phone.runUntil(() -> "更新失败".equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertTrue(phone.outside.isEmpty());
	}
}
