/*
 * Checks what a login leaves behind: the user's ids, a device token registered with the server,
 * and friends and classmates in local storage. A relaunch after leaving then goes straight to the
 * main screen without the form. Two more cases check that a wrong password keeps the form up, and
 * that the password-recovery screen checks the number before the server sends a text.
 */
package com.android.miaomiaojy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.android.miaomiaojy.activity.MainActivity;
import com.android.miaomiaojy.activity.setting.FindPassword;
import com.utils.UserUtil;
import com.utils.vo.DataItem;
import com.utils.vo.UserVo;

import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
	@Test
	public void loginRegistersTheDeviceStoresFriendsAndClassmatesThenAutoLoginSkipsTheForm() {
		// Users.login waits up to 15 seconds for MainActivity, so a non-null result means the form
		// was submitted and accepted.
		assertNotNull(Users.login(phone, "teacher"));
		UserUtil user = MyApplication.getInstance_2().getUserUtil();
		assertEquals(1001, user.getUserVo().userId);
		assertEquals("501", user.myClassId);
		// The token reaches the server only after the login finishes, so the devices table is
		// polled for up to 5 seconds rather than read once.
		assertTrue(phone.runUntil(() -> phone.server.store.find("devices", "deviceToken", user.getdeviceToken()) != null, 5000));
		Set<Integer> friends = new TreeSet<Integer>();
		for (DataItem item : MyApplication.getInstance_2().getContactDao().getFriends()) {
			friends.add(((UserVo) item).userId);
		}
		// The TreeSet sorts and merges ids, so the string comparison does not depend on the order
		// the store returns them in.
		assertEquals("[1003]", friends.toString());
		assertEquals(4, user.getClassMate().size());

		phone.leave();
		// With the session kept, the welcome screen must open MainActivity on its own and finish
		// itself, which the next two checks confirm.
		Activity welcome = phone.launch();
		assertNotNull(phone.waitFor(MainActivity.class, 5000));
		assertTrue(welcome.isDestroyed());
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheFormStays() {
		Activity welcome = Users.submitLogin(phone, "teacher", "wrong");
		// The refusal shows only as a toast saying the user name or password is wrong, so the test
		// waits up to 10 seconds for its text.
		assertTrue(phone.runUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertSame(welcome, phone.top());
		assertTrue(welcome.findViewById(R.id.linearLayoutLogin).isShown());
	}

	@Test
	public void findPasswordByOwnNumberAndForAnotherAccount() throws Exception {
		Activity welcome = phone.launch();
		phone.runUntil(() -> welcome.findViewById(R.id.linearLayoutLogin).isShown(), 5000);
		welcome.findViewById(R.id.textViewForget).performClick();
		FindPassword find = phone.waitFor(FindPassword.class, 2000);
		((EditText) find.findViewById(R.id.editTelephone)).setText("12345");
		find.findViewById(R.id.btLogout).performClick();
		// Five digits fail the phone-number check on the device, which answers with a toast asking
		// for a valid number and sends nothing.
		assertEquals("请输入合理的手机号！", ShadowToast.getTextOfLatestToast());
		((EditText) find.findViewById(R.id.editTelephone)).setText("13800000003");
		find.findViewById(R.id.btLogout).performClick();
		assertTrue(phone.runUntil(() -> phone.server.store.find("sms", "to", "13800000003") != null, 5000));

		welcome.findViewById(R.id.textViewForget).performClick();
		FindPassword other = phone.waitFor(FindPassword.class, 2000);
		// The second radio button switches to recovering another account, so a name and password
		// are typed as well, and the server texts that password to the number given.
		other.findViewById(R.id.radioButton2).performClick();
		((EditText) other.findViewById(R.id.editName)).setText("parent");
		((EditText) other.findViewById(R.id.editPassword)).setText("123456");
		((EditText) other.findViewById(R.id.editTelephone)).setText("13800000002");
		other.findViewById(R.id.btLogout).performClick();
		assertTrue(phone.runUntil(() -> phone.server.store.find("sms", "to", "13800000002") != null, 5000));
		JSONObject sms = phone.server.store.find("sms", "to", "13800000002");
		assertEquals("您的密码是123456", sms.getString("text"));
	}
}
