package com.android.miaomiaojy;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.EditText;

import com.android.localphotodemo.SelectPhotoActivity;
import com.android.miaomiaojy.activity.MainActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import phone.Phone;

/** The tests' user: logs in through the login form as a person would. */
public class Users {

	/** Starts the app, types the account and password into the login form and submits it. */
	public static Activity submitLogin(Phone phone, String account, String password) {
		Activity welcome = phone.launch();
		phone.runUntil(() -> welcome.findViewById(R.id.linearLayoutLogin).isShown(), 5000);
		((EditText) welcome.findViewById(R.id.editTextAccount)).setText(account);
		((EditText) welcome.findViewById(R.id.editTextPassword)).setText(password);
		welcome.findViewById(R.id.buttonSubmit).performClick();
		return welcome;
	}

	/** A friend's phone sends a text chat: fromUserId writes to destId. */
	public static void friendWrites(Phone phone, int fromUserId, int destId, String text) throws Exception {
		Map<String, String> chat = new HashMap<String, String>();
		chat.put("type", "0");
		chat.put("content", text);
		chat.put("soundLength", "0");
		chat.put("contentType", "1");
		chat.put("destId", String.valueOf(destId));
		chat.put("fromUserId", String.valueOf(fromUserId));
		chat.put("className", "");
		phone.server.call("/service/Chat/AddChat.svc", chat);
	}

	/** Presses the control, holds it for millis of the phone's time and lets go (recording). */
	public static void hold(Phone phone, View control, long millis) {
		long down = SystemClock.uptimeMillis();
		control.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		phone.run(millis);
		control.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** The user has taken these photos: each a copy of the launcher picture in the camera folder. */
	public static void takePhotos(String... names) throws IOException {
		File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		camera.mkdirs();
		for (String name : names) {
			Files.copy(Paths.get("src/main/res/drawable/ic_launcher.png"), new File(camera, name).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** In the photo picker the app opened: the first folder, its first picture, 确定. */
	public static void pickPhoto(Phone phone) {
		SelectPhotoActivity picker = phone.waitFor(SelectPhotoActivity.class, 5000);
		ListView folders = (ListView) picker.findViewById(R.id.listView);
		phone.runUntil(() -> folders.getAdapter().getCount() > 0, 5000);
		folders.performItemClick(null, 0, 0);
		((GridView) picker.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		picker.findViewById(R.id.btnright).performClick();
	}

	/** Logs in with a seeded account (password 123456) and waits for the main screen. */
	public static MainActivity login(Phone phone, String account) {
		submitLogin(phone, account, "123456");
		return phone.waitFor(MainActivity.class, 15000);
	}
}
