/*
 * Posts status-bar notifications. showNotification checks the message-alert preference and builds
 * a launcher intent for WelcomeActivity in the app's own package, carrying activityType and
 * subType extras. It wraps that intent in a PendingIntent keyed by the notification ID and posts
 * under the same ID, so a repeated ID replaces the earlier notification. showClassChatNotification
 * instead takes its intents from makeClassChatIntentStack and marks the notification auto-cancel.
 */
package com.utils.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.android.miaomiaojy.R;
import com.android.miaomiaojy.model.Constants;
import com.utils.MPrefsUtils;

/**
 * 本类实现的功能为 显示各种通知
 */
@SuppressWarnings("deprecation")
public class NotificationUtil {


	/**
	 * 显示通知
	 */
	public void showClassChatNotification(Context context, String title, String text, int notificationID) {
		// 定义通知栏展现的内容信息
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, title, when);
	 
		Intent[] intents = makeClassChatIntentStack(context);
		PendingIntent pendingIntent = PendingIntent.getActivities(context, 0, intents,
				Intent.FLAG_ACTIVITY_NEW_TASK);
		notification.contentIntent = pendingIntent;
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);
 		// FLAG_AUTO_CANCEL removes this notification when it is tapped; showNotification does not
 		// set it.
 		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationID, notification);
	}

	/**
	 * 封装回退栈
	 */
	protected Intent[] makeClassChatIntentStack(Context context) {
		return null;
	}


	/**
	 * 显示通知
	 */
	public void showNotification(Context context, String title, String text, int notificationID, int activityType,
			int subType) {
		// The alert preference defaults to true, so notifications are shown unless it has been
		// stored as false.
		if (!MPrefsUtils.getBooleanPrefs(Constants.PREFS_MESSAGE_ALERT_IS_RECEIVE, context, true)) return;
		// 定义通知栏展现的内容信息
		int icon = R.drawable.ic_launcher;

		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, title, when);

		Intent main = new Intent(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		// must have this component
		String currPkg = context.getPackageName();
		// The class name is built from the runtime package name, so WelcomeActivity must sit
		// directly in that package for the intent to resolve.
		String clspath = currPkg + "." + "WelcomeActivity";
		ComponentName comp = new ComponentName(currPkg, clspath);
		// The ACTION_MAIN and CATEGORY_LAUNCHER pair, together with RESET_TASK_IF_NEEDED below,
		// make a tap open the app the way its launcher entry does when its task already exists.
		main.setComponent(comp);
		// must start new task
		main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		main.putExtra("activityType", activityType);
		main.putExtra("subType", subType);

		// Extras do not make PendingIntents distinct, so the notification ID is the request code
		// and FLAG_UPDATE_CURRENT refreshes the activityType and subType of an existing one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationID, main,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pendingIntent;
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);
 		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationID, notification);
	}
	
}
