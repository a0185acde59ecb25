/*
 * Checks the welcome screen before any login: the nine message categories are already stored
 * locally, the splash shows first and then gives way to the login form, and the form asks first
 * for an account, then for a password.
 */
package com.android.miaomiaojy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.utils.vo.DataItem;
import com.utils.vo.MessageAllVo;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WelcomeActivityTest extends AppTest {
	@Test
	public void startStoresTheCategoriesAndShowsTheSplashThenTheLoginForm() {
		Set<Integer> types = new TreeSet<Integer>();
		// The categories are read before phone.launch(), so they must be stored when the app
		// starts, not by the welcome activity.
		for (DataItem item : MyApplication.getInstance_2().getMessageAllDao().getMessages()) {
			types.add(((MessageAllVo) item).type);
		}
		assertEquals("[1, 2, 3, 4, 5, 6, 7, 8, 9]", types.toString());
		WelcomeActivity activity = (WelcomeActivity) phone.launch();
		View splash = activity.findViewById(R.id.linearLayoutWelcome);
		View login = activity.findViewById(R.id.linearLayoutLogin);
		assertEquals(View.VISIBLE, splash.getVisibility());
		assertEquals(View.GONE, login.getVisibility());
		// The splash is replaced after a delay, so the form's visibility is polled for up to 5
		// seconds.
		assertTrue(phone.runUntil(() -> login.getVisibility() == View.VISIBLE, 5000));
		assertEquals(View.GONE, splash.getVisibility());
	}

	@Test
	public void loginFormAsksForTheAccountThenThePassword() {
		WelcomeActivity activity = (WelcomeActivity) phone.launch();
		activity.findViewById(R.id.buttonSubmit).performClick();
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.editTextAccount)).setText("teacher");
		activity.findViewById(R.id.buttonSubmit).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
	}
}
