/*
 * Drives the password-change screen, reached from the settings row TextView1, by filling the old,
 * new and repeated password fields and tapping submit. It then checks the toast, the password the
 * fake server keeps for user 1001 and the login password the app holds. One test follows a
 * successful change through logout and a fresh login with the new password. The other shows a
 * mismatched repeat refused on the device and a wrong old password refused by the server, with
 * nothing changed either time.
 */
package com.android.miaomiaojy.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.Users;
import com.android.miaomiaojy.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StgRePassActivityTest extends AppTest {
	/**
	 * Fills the three fields in screen order (old, new, repeat) and taps submit in one step; it
	 * returns the same screen so a test can type into it again after a refusal.
	 */
	private static StgRePassActivity typed(StgRePassActivity screen, String old, String first, String second) {
		((EditText) screen.findViewById(R.id.editText1)).setText(old);
		((EditText) screen.findViewById(R.id.editText2)).setText(first);
		((EditText) screen.findViewById(R.id.editText3)).setText(second);
		screen.findViewById(R.id.buttonsubmit).performClick();
		return screen;
	}

	@Test
	public void theNextLoginTakesTheNewPassword() throws Exception {
		SettingActivity settings = SettingActivityTest.settings(phone, "teacher");
		StgRePassActivity screen = typed(SettingActivityTest.row(phone, settings, R.id.TextView1, StgRePassActivity.class),
				"123456", "654321", "654321");
		// Success shows as the screen closing itself; runUntil polls for up to 5000 ms, so the
		// checks after it see the server's answer.
		assertTrue(phone.runUntil(() -> screen.isDestroyed(), 5000));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The change must reach the server's users row, not only the local copy, or the later
		// login with 654321 would fail.
		assertEquals("654321", phone.server.store.find("users", "UserId", 1001).getString("Password"));

		// Logging out and in with the new password proves the change took; 15000 ms leaves time
		// for the login round trip to reach the main screen.
		SettingActivityTest.logout(phone, settings);
		Users.submitLogin(phone, "teacher", "654321");
		assertNotNull(phone.waitFor(MainActivity.class, 15000));
	}

	@Test
	public void refusedChangesKeepTheLoginPassword() throws Exception {
		SettingActivity settings = SettingActivityTest.settings(phone, "teacher");
		StgRePassActivity screen = typed(SettingActivityTest.row(phone, settings, R.id.TextView1, StgRePassActivity.class),
				"123456", "654321", "654322");
		// The mismatch (654321 against 654322) is caught before any request, so the toast is there
		// without running the phone.
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		// Running 300 ms lets any pending close or request happen, so the checks below prove the
		// screen stayed on top and neither stored password moved.
		phone.run(300);
		assertTrue(phone.top() == screen);
		assertEquals("123456", phone.server.store.find("users", "UserId", 1001).getString("Password"));
		assertEquals("123456", MyApplication.getInstance_2().getUserUtil().getLoginPassword());

		// a wrong old password is refused by the server, and the login password stays
		typed(screen, "000000", "654321", "654321");
		// Unlike the mismatch, this refusal comes back from the server, so the test waits for the
		// toast.
		assertTrue(phone.runUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("123456", MyApplication.getInstance_2().getUserUtil().getLoginPassword());
	}
}
