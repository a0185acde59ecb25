/*
 * Tests the user-info screen opened from the settings row LinearLayoutuserinfo for the teacher
 * account, user 1001. The first test edits the name, search flag and blood type and saves, then
 * checks the fake server's users row and the name shown back on settings. The second replaces the
 * picture through the gallery and crop intents, which phone.outside collects and phone.answer
 * replies to, then checks the uploaded file and both shown images. The third opens the family
 * details, checks the loaded address and company, and saves a new address.
 */
package com.android.miaomiaojy.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StgUserInfoActivityTest extends AppTest {
	@Test
	public void nameAndSearchFlagAreSavedOnTheServerAndShownInTheTab() throws Exception {
		SettingActivity settings = SettingActivityTest.settings(phone, "teacher");
		StgUserInfoActivity info = SettingActivityTest.row(phone, settings, R.id.LinearLayoutuserinfo, StgUserInfoActivity.class);
		// The account starts searchable, so unchecking it is a real change that must show up as
		// can_search 0.
		CheckBox searchable = (CheckBox) info.findViewById(R.id.CheckBox3);
		assertTrue(searchable.isChecked());
		((EditText) info.findViewById(R.id.EditText1)).setText("王丽");
		searchable.setChecked(false);
		// the blood type chooser confirmed with no row tapped keeps the type it shows
		info.findViewById(R.id.EditText4).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The shown B型 is what gets saved; the server keeps it as blood_type 1, checked below.
		assertEquals("B型", ((TextView) info.findViewById(R.id.EditText4)).getText().toString());
		// btLogout acts as the save button here; the screen closes itself once the save succeeds.
		info.findViewById(R.id.btLogout).performClick();
		assertTrue(phone.runUntil(() -> info.isDestroyed(), 5000));
		assertEquals("信息保存成功", ShadowToast.getTextOfLatestToast());
		JSONObject user = phone.server.store.find("users", "UserId", 1001);
		assertEquals("王丽", user.getString("UserRealName"));
		assertEquals(0, user.getInt("can_search"));
		assertEquals(1, user.getInt("blood_type"));
		// The phone number was not edited and must come through the save unchanged.
		assertEquals("13800000001", user.getString("UserTel"));
		// The settings screen below shows the new name with no reload by the test.
		assertEquals("王丽", ((TextView) settings.findViewById(R.id.TextViewname)).getText().toString());
	}

	@Test
	public void aNewPictureFromTheGalleryIsUploadedAndShown() throws Exception {
		SettingActivity settings = SettingActivityTest.settings(phone, "teacher");
		StgUserInfoActivity info = SettingActivityTest.row(phone, settings, R.id.LinearLayoutuserinfo, StgUserInfoActivity.class);
		info.findViewById(R.id.imageView1).performClick();
		// Item 1 of the picture dialog is the gallery choice; step lets the click send its intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		phone.step();
		// the gallery hands back the chosen picture, then the crop app the square cut from it
		Intent gallery = phone.outside.remove(0);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		Uri chosen = Uri.parse("content://media/external/images/media/7");
		phone.answer(gallery, Activity.RESULT_OK, new Intent().setData(chosen));
		Intent crop = phone.outside.remove(0);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(chosen, crop.getData());
		// The crop answer carries a bitmap in its data extra, decoded from the png bytes
		// SettingActivityTest.png gives for this color.
		byte[] picture = SettingActivityTest.png(0xFF22AA44);
		phone.answer(crop, Activity.RESULT_OK, new Intent().putExtra("data", BitmapFactory.decodeByteArray(picture, 0, picture.length)));

		JSONObject user = phone.server.store.find("users", "UserId", 1001);
		// The upload is done when the row's Avatar becomes a URL under the server's avatar folder,
		// polled for up to 10000 ms.
		assertTrue(phone.runUntil(() -> user.optString("Avatar").startsWith("http://203.0.113.10:83/upload/avatar/"), 10000));
		// Stripping the host prefix leaves the path under which the store keeps the uploaded
		// bytes.
		byte[] kept = phone.server.store.getFile(user.getString("Avatar").substring("http://203.0.113.10:83".length()));
		// Pixel (20, 20) of the stored file and the centre of the shown picture both match the
		// color, so the cropped bitmap is what was uploaded and shown.
		assertEquals(0xFF22AA44, BitmapFactory.decodeByteArray(kept, 0, kept.length).getPixel(20, 20));
		Bitmap shown = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
		assertEquals(0xFF22AA44, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

		// Leaving by the title's back button must make settings show the picture at the new Avatar
		// URL.
		info.findViewById(R.id.titleLeft).performClick();
		assertTrue(phone.runUntil(() -> SettingActivityTest.showsPicture(settings, user.optString("Avatar")), 10000));
	}

	@Test
	public void theFamilyDetailsLoadAndSave() throws Exception {
		SettingActivity settings = SettingActivityTest.settings(phone, "teacher");
		StgUserInfoActivity info = SettingActivityTest.row(phone, settings, R.id.LinearLayoutuserinfo, StgUserInfoActivity.class);
		// TextView1 opens the family details, which fill from the server after opening, so the
		// address is polled until it has text.
		info.findViewById(R.id.TextView1).performClick();
		StgUserInfoFamilyActivity family = phone.waitFor(StgUserInfoFamilyActivity.class, 5000);
		EditText address = (EditText) family.findViewById(R.id.EditTexth);
		assertTrue(phone.runUntil(() -> address.getText().length() > 0, 5000));
		assertEquals("北京市海淀区中关村大街1号", address.getText().toString());
		assertEquals("实验小学", ((EditText) family.findViewById(R.id.EditTextfw)).getText().toString());
		// The label reads 工作单位 for this account, so EditTextfw holds the company.
		assertEquals("工作单位", ((TextView) family.findViewById(R.id.TextViewworkortel)).getText().toString());

		address.setText("北京市海淀区学院路2号");
		family.findViewById(R.id.btLogout).performClick();
		assertTrue(phone.runUntil(() -> family.isDestroyed(), 5000));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		JSONObject kept = phone.server.store.find("details", "userId", 1001);
		assertEquals("北京市海淀区学院路2号", kept.getString("address"));
		// The company was not edited and must stay as loaded.
		assertEquals("实验小学", kept.getString("company"));
	}
}
