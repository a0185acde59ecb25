/*
 * Starts TcpService on whatever broadcast reaches this receiver, but only when both the saved
 * login user name and password are non-empty; otherwise it only logs. Exceptions are printed
 * rather than rethrown, including a ClassCastException when the application context is not
 * MyApplication.
 */
package com.utils.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.miaomiaojy.MyApplication;
import com.utils.Mlog;

public class StartServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			MyApplication application = (MyApplication) context.getApplicationContext();
			if (!TextUtils.isEmpty(application.getUserUtil().getLoginUserName()) && !TextUtils.isEmpty(application.getUserUtil().getLoginPassword())) {
				Mlog.w(" ready to restart service.");
				Intent i = new Intent(context, TcpService.class);
				context.startService(i);
			} else {
				Mlog.w(" user has not logined.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
