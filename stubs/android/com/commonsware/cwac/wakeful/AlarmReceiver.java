package com.commonsware.cwac.wakeful;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for the wakeful intent service library's alarm receiver: each firing of the alarm is
 * handed to the listener that the manifest names (meta-data com.commonsware.cwac.wakeful, an XML
 * resource with a WakefulIntentService element and its listener attribute).
 */
public class AlarmReceiver extends BroadcastReceiver {
	private static final String META_DATA = "com.commonsware.cwac.wakeful";

	@Override
	public void onReceive(Context ctxt, Intent intent) {
		WakefulIntentService.AlarmListener listener = getListener(ctxt);
		if (listener == null) {
			return;
		}
		ctxt.getSharedPreferences(WakefulIntentService.PREFS, Context.MODE_PRIVATE).edit()
				.putLong(WakefulIntentService.LAST_ALARM, System.currentTimeMillis()).commit();
		listener.sendWakefulWork(ctxt);
	}

	private WakefulIntentService.AlarmListener getListener(Context ctxt) {
		PackageManager pm = ctxt.getPackageManager();
		try {
			ActivityInfo info = pm.getReceiverInfo(new ComponentName(ctxt, getClass()),
					PackageManager.GET_META_DATA);
			XmlResourceParser xpp = info.loadXmlMetaData(pm, META_DATA);
			while (xpp != null && xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xpp.getEventType() == XmlPullParser.START_TAG
						&& "WakefulIntentService".equals(xpp.getName())) {
					String name = xpp.getAttributeValue(null, "listener");
					return (WakefulIntentService.AlarmListener) Class.forName(name).newInstance();
				}
				xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
