/*
 * Schedules a repeating wake-up broadcast with the action ALARM_ACTION through AlarmManager, and
 * posts one tappable status-bar notification. setAlarmTime and cancelAlarm build the same
 * broadcast PendingIntent (same action, request code 0), so the cancel matches the alarm that was
 * set. showNotifcation does not depend on the alarm methods.
 */
package com.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.android.miaomiaojy.R;

public class AlarmUtils {
	public static final String PREFS_ALARM_TIME = "com.android.miaomiaojy.PREFS_ALARM_TIME";
	/**
	 * 闹钟第一次启动时限时间
	 */
	public final static long ALARM_TIME_FIRST = 1000 * 30;
	/**
	 * 闹钟提醒时间间隔
	 */
	public final static long ALARM_TIME_INTERVAL =24*3600*30 * 1000L;//30天


	public final static String ALARM_ACTION = "com.android.miaomiaojy_ALARM_ACTION";
	/**
	 * 14,400,000 ms; this value, not ALARM_TIME_INTERVAL, is the repeat period passed to
	 * setRepeating.
	 */
	public final static long ALARM_BROADCAST_INTERVAL = 1000 * 60 * 60 * 4;// 4个小时

	public static void setAlarmTime(Context context, long timeInMillisFirst) {
		Mlog.i("________AlarmReceiver  提醒间隔 毫秒 ： "+ALARM_TIME_INTERVAL);
		// A negative start time means the first broadcast fires 30 s (ALARM_TIME_FIRST) from now.
		if(timeInMillisFirst < 0){
			timeInMillisFirst  =  System.currentTimeMillis() + ALARM_TIME_FIRST;
		}
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ALARM_ACTION);
		PendingIntent sender = null;

		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this action before creating a
		// new one, so calling this again replaces the schedule rather than adding a second alarm.
		sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		// RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm fires.
		am.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillisFirst,
				ALARM_BROADCAST_INTERVAL, sender);
	}

	private static void cancelAlarm(Context context) {
		Intent intent = new Intent(ALARM_ACTION);
		PendingIntent sender = null;

		sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		Mlog.d("_________闹钟被取消了！");
	}

	
	public static void showNotifcation(Context context, String tip,
			Class<?> cls) {

		try {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification notification = new Notification();
			notification.when = System.currentTimeMillis();
			notification.icon = R.drawable.ic_launcher;
			notification.tickerText = "";
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.defaults |= Notification.DEFAULT_SOUND;

			notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT|Notification.FLAG_SHOW_LIGHTS;

			// A null class gives an Intent with no component set.
			Intent notificationIntent = cls != null ? new Intent(context, cls) : new Intent();
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// A unique action on each call keeps this Intent from matching an earlier one, so
			// getActivity with flags 0 creates a fresh PendingIntent instead of returning a
			// previous one.
			notificationIntent.setAction(String.valueOf(System.currentTimeMillis()));

			PendingIntent pt = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			notification.contentIntent = pt;
			notification.extras.putCharSequence(Notification.EXTRA_TITLE, context.getString(R.string.app_name));
			notification.extras.putCharSequence(Notification.EXTRA_TEXT, tip);
			// The fixed id 998 makes each new notification replace the one posted before it.
			notificationManager.notify(998, notification);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
