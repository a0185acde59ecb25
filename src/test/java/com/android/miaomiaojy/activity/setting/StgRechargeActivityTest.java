/*
 * Walks the three tabs of the recharge screen for the parent account: the own-account tab, the
 * other-number tab where a number is typed, and the linked-accounts tab. Each ends on the confirm
 * screen, whose TextViewcharge names the account to be charged. A linked account is posted to the
 * fake server first, so the third tab has a row to show. phone.back() returns from each confirm
 * screen, so the same recharge host can switch tabs.
 */
package com.android.miaomiaojy.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class StgRechargeActivityTest extends AppTest {
	@Test
	public void theThreeTabsOpenAndAChosenAccountGoesToTheConfirmScreen() throws Exception {
		// The attachment is posted before settings open, so the linked-accounts tab has a row to
		// list when it is shown.
		Map<String, String> attach = new HashMap<String, String>();
		attach.put("userId", "1003");
		attach.put("userName", "张小明");
		attach.put("userTel", "13800000002");
		attach.put("userStatus", "儿子");
		phone.server.call("/service/UserCenter/PostUserAttach.au", attach);
		SettingActivity settings = SettingActivityTest.settings(phone, "parent");
		StgRechargeActivity recharge = SettingActivityTest.row(phone, settings, R.id.TextView2, StgRechargeActivity.class);
		// The tabs are child activities of the recharge host; getCurrentActivity gives the one
		// showing, which starts as the own-account tab.
		StgRechargeMeActivity me = (StgRechargeMeActivity) recharge.getCurrentActivity();
		me.findViewById(R.id.Button).performClick();
		assertEquals("充值账号:张爸爸", ((TextView) phone.waitFor(StgRechargeSureActivity.class, 5000).findViewById(R.id.TextViewcharge)).getText().toString());
		phone.back();
		recharge.findViewById(R.id.radioButtonother).performClick();
		StgRechargeOtherActivity other = (StgRechargeOtherActivity) recharge.getCurrentActivity();
		((EditText) other.findViewById(R.id.EditTextcharge)).setText("13800000005");
		other.findViewById(R.id.Button).performClick();
		assertEquals("充值账号:13800000005", ((TextView) phone.waitFor(StgRechargeSureActivity.class, 5000).findViewById(R.id.TextViewcharge)).getText().toString());
		phone.back();
		recharge.findViewById(R.id.radioButtonparrent).performClick();
		StgRechargeMineActivity mine = (StgRechargeMineActivity) recharge.getCurrentActivity();

		// This tab fills its row from a server reply, so the row view exists only after the answer
		// arrives.
		assertTrue(phone.runUntil(() -> mine.findViewById(R.id.LinearLayoutcharge) != null, 5000));
		View account = mine.findViewById(R.id.LinearLayoutcharge);
		assertEquals("当前账户:张小明", ((TextView) account.findViewById(R.id.TextViewcharge)).getText().toString());
		// The info line joins the parent account's name with the userStatus posted above.
		assertEquals("(张爸爸的儿子)", ((TextView) account.findViewById(R.id.TextViewchargeinfo)).getText().toString());
		// The row is tapped to select it before the button carries it to the confirm screen.
		account.performClick();
		mine.findViewById(R.id.Button).performClick();
		StgRechargeSureActivity sure = phone.waitFor(StgRechargeSureActivity.class, 5000);
		assertEquals("充值账号:张小明", ((TextView) sure.findViewById(R.id.TextViewcharge)).getText().toString());
	}
}
