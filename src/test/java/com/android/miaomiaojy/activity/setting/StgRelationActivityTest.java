/*
 * Checks the linked-relations screen of the parent account. A relation is added through the add
 * form, seen in the list, and deleted after a confirm dialog, with the fake server's attachs table
 * checked after each step. addScreen opens settings, the relations row and the title's right
 * button, in that order, and returns the add form. A second test shows an empty name stopped on
 * the device.
 */
package com.android.miaomiaojy.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StgRelationActivityTest extends AppTest {
	private StgRelationAddActivity addScreen() {
		SettingActivity settings = SettingActivityTest.settings(phone, "parent");
		StgRelationActivity relations = SettingActivityTest.row(phone, settings, R.id.TextView3, StgRelationActivity.class);
		relations.findViewById(R.id.titleRight).performClick();
		return phone.waitFor(StgRelationAddActivity.class, 5000);
	}

	@Test
	public void aRelationIsAddedListedAndDeleted() throws Exception {
		StgRelationAddActivity add = addScreen();
		((EditText) add.findViewById(R.id.editText1)).setText("李妈妈");
		((EditText) add.findViewById(R.id.editText2)).setText("13900000009");
		((EditText) add.findViewById(R.id.editText3)).setText("妈妈");
		add.findViewById(R.id.buttonsubmit).performClick();
		// Submitting returns to the relations list, which fills from the server, so the list is
		// polled until exactly one row is drawn.
		StgRelationActivity relations = phone.waitFor(StgRelationActivity.class, 5000);
		ListView list = (ListView) relations.findViewById(R.id.ListViewmsggeducation);
		assertTrue(phone.runUntil(() -> list.getChildCount() == 1, 5000));
		TextView row = (TextView) list.getChildAt(0).findViewById(R.id.textViewtalkName);
		// The row text is built as tel/name-status from the three fields typed.
		assertEquals("13900000009/李妈妈-妈妈", row.getText().toString());
		JSONObject kept = phone.server.store.find("attachs", "user_tel", "13900000009");
		// The server keeps the relation under 1003, the parent who added it.
		assertEquals(1003, kept.getInt("owner"));

		list.getChildAt(0).findViewById(R.id.textViewtalkdel).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The dialog text ends with the relation's name in quotes, naming the row about to be
		// removed.
		assertTrue(((TextView) confirm.findViewById(R.id.TextView)).getText().toString().endsWith("\"李妈妈\"?"));
		confirm.findViewById(R.id.button1).performClick();
		// Deletion is proven three ways: the adapter empties, the success toast shows and the
		// attachs table is empty.
		assertTrue(phone.runUntil(() -> list.getAdapter().getCount() == 0, 5000));
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.server.store.table("attachs").isEmpty());
	}

	@Test
	public void anEmptyNameIsAskedFor() {
		StgRelationAddActivity add = addScreen();
		((EditText) add.findViewById(R.id.editText2)).setText("13900000009");
		((EditText) add.findViewById(R.id.editText3)).setText("妈妈");
		add.findViewById(R.id.buttonsubmit).performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		// After 300 ms the add form is still on top and nothing reached the server, so the name
		// check runs before any request.
		phone.run(300);
		assertTrue(phone.top() == add);
		assertTrue(phone.server.store.table("attachs").isEmpty());
	}
}
