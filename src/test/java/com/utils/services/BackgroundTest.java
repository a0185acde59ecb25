/*
 * Exercises the app's background parts with no screen needed: the heartbeat that AlarmReceiver
 * hands on, the health-reminder alarm, pushes turned into notifications, logging in again after
 * the network returns, and starting TcpService on boot. Alarms are fired by phone.fireAlarms with
 * a filter on their intents. Counts of the rows the fake server keeps per user show what reached
 * it. Notifications are read from the shadow NotificationManager. The parent account is user 1003.
 */
package com.utils.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.miaomiaojy.AppTest;
import com.android.miaomiaojy.Users;
import com.android.miaomiaojy.activity.MainActivity;
import com.commonsware.cwac.wakeful.AlarmReceiver;
import com.utils.AlarmUtils;
import com.utils.MPrefsUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import school.Chat;

public class BackgroundTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Counts a table's server rows whose userId equals the given id; a row without the field reads
	 * as 0 through optInt, so it matches only id 0.
	 */
	private int count(String table, int userId) {
		return phone.server.store.all(table, row -> row.optInt("userId") == userId).size();
	}

	/**
	 * Fires the alarms aimed at AlarmReceiver and reports whether exactly one went off, so a
	 * missing or doubled heartbeat alarm fails the check.
	 */
	private boolean heartbeat() {
		return phone.fireAlarms(intent -> intent.getComponent() != null
				&& AlarmReceiver.class.getName().equals(intent.getComponent().getClassName())) == 1;
	}

	private void healthAlarm() {
		// Fires every alarm carrying the health alarm action; how many went off is not checked.
		phone.fireAlarms(intent -> AlarmUtils.ALARM_ACTION.equals(intent.getAction()));
	}

	/** The stored reminder time has passed, and the health alarm goes off. */
	private void healthReminderIsDue() {
		// A stored time one second in the past makes the next health alarm find the reminder due.
		MPrefsUtils.storePrefs(AlarmUtils.PREFS_ALARM_TIME, String.valueOf(System.currentTimeMillis() - 1000), app);
		healthAlarm();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void heartbeatsAreAnsweredAndALostServerIsFoundAgain() {
		Users.login(phone, "parent");
		assertTrue(heartbeat());
		// A heartbeat counts as answered once the server has recorded it and the fail counter is
		// back at 0; the login count taken next is the baseline.
		assertTrue(phone.runUntil(() -> count("heartbeats", 1003) == 1 && TcpService.heartBeatFailTimes == 0, 5000));
		int logins = count("logins", 1003);

		phone.server.down = true;
		// Five heartbeats against a down server, 300 ms apart, must end with the server no longer
		// counting user 1003 online.
		for (int i = 0; i < 5; i++) {
			heartbeat();
			phone.run(300);
		}
		assertTrue(phone.runUntil(() -> !phone.server.isOnline(1003), 5000));
		phone.server.down = false;
		// Once the server is back, the app must log in again on its own within 20000 ms.
		assertTrue(phone.runUntil(() -> count("logins", 1003) > logins && phone.server.isOnline(1003), 20000));
	}

	@Test
	public void aPushWithTheScreensClosedShowsANotificationThatOpensTheMainScreen() throws Exception {
		Users.login(phone, "parent");
		// With the screens closed, the chat push must arrive as a notification.
		phone.leave();
		Users.friendWrites(phone, 1001, 1003, "在吗");
		assertTrue(phone.runUntil(() -> notifications().size() == 1, 10000));
		Notification notification = notifications().get(0);
		assertEquals("您有新的聊天！", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Sending the notification's content intent must bring up the main screen.
		notification.contentIntent.send();
		assertTrue(phone.waitFor(MainActivity.class, 5000) != null);
	}

	@Test
	public void theHelpDesksAnswerWithTheScreensClosedNotifiesWithItsText() throws Exception {
		Users.login(phone, "parent");
		phone.leave();
		// A help-desk answer is notified with the help desk's name as title and the answer itself
		// as text.
		Chat.answerHelp(phone.server, 1003, "在消息里点作业即可");
		assertTrue(phone.runUntil(() -> notifications().size() == 1, 10000));
		Notification notification = notifications().get(0);
		assertEquals("苗苗客服", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("在消息里点作业即可", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void aTeacherGetsNoHealthReminderAndNoTimeMeansThirtyDaysOut() {
		Users.login(phone, "teacher");
		// The reminder is due, yet a teacher gets no notification.
		healthReminderIsDue();
		assertEquals(0, notifications().size());
		long before = System.currentTimeMillis();
		// This firing must leave the stored time at least 30 × 24 × 3600 × 1000 = 2,592,000,000 ms
		// after the moment taken just before it.
		healthAlarm();
		long due = Long.parseLong(MPrefsUtils.getStringPrefs(AlarmUtils.PREFS_ALARM_TIME, app));
		assertTrue(due >= before + 30L * 24 * 3600 * 1000);
	}

	@Test
	public void aParentWhoseReminderIsDueGetsIt() {
		Users.login(phone, "parent");
		healthReminderIsDue();
		// For a parent, the due reminder gives exactly one notification with the health text.
		assertEquals(1, notifications().size());
		assertEquals("温馨提醒：该添加孩子的健康状况了",
				notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void losingAndRegainingTheNetworkLogsInAgain() {
		Users.login(phone, "parent");
		int logins = count("logins", 1003);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network, then a connectivity broadcast, stands for losing the connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		phone.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Wifi connected and mobile disconnected, followed by a second broadcast, must lead to a
		// new login above the baseline.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		phone.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(phone.runUntil(() -> count("logins", 1003) > logins, 10000));
	}

	@Test
	public void bootStartsTheConnectionOnlyWithAStoredLogin() {
		// Booting with no stored login starts no service; after a login, booting starts
		// TcpService.
		phone.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).peekNextStartedService());
		Users.login(phone, "parent");
		phone.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(TcpService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
	}
}
