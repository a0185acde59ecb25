package com.commonsware.cwac.wakeful;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;

/**
 * Stand-in for the wakeful intent service library, which no registry serves: an IntentService
 * that holds a partial wake lock from the moment work is handed to it until the work is done,
 * and the repeating alarm that AlarmListener sets up and AlarmReceiver hands on.
 */
public abstract class WakefulIntentService extends IntentService {
	public interface AlarmListener {
		void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context ctxt);

		void sendWakefulWork(Context ctxt);

		long getMaxAge();
	}

	static final String PREFS = "com.commonsware.cwac.wakeful.WakefulIntentService";
	static final String LAST_ALARM = "lastAlarm";
	private static PowerManager.WakeLock lock;

	private static synchronized PowerManager.WakeLock getLock(Context context) {
		if (lock == null) {
			PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			lock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, PREFS);
			lock.setReferenceCounted(true);
		}
		return lock;
	}

	public WakefulIntentService(String name) {
		super(name);
		setIntentRedelivery(true);
	}

	protected abstract void doWakefulWork(Intent intent);

	public static void sendWakefulWork(Context ctxt, Class<?> clsService) {
		getLock(ctxt.getApplicationContext()).acquire();
		ctxt.startService(new Intent(ctxt, clsService));
	}

	/** Sets the alarm unless one has fired within the listener's max age (force sets it anyway). */
	public static void scheduleAlarms(AlarmListener listener, Context ctxt, boolean force) {
		SharedPreferences prefs = ctxt.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		long lastAlarm = prefs.getLong(LAST_ALARM, 0);
		if (force || lastAlarm == 0 || System.currentTimeMillis() - lastAlarm > listener.getMaxAge()) {
			AlarmManager mgr = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent(ctxt, AlarmReceiver.class);
			PendingIntent pi = PendingIntent.getBroadcast(ctxt, 0, i, 0);
			listener.scheduleAlarms(mgr, pi, ctxt);
		}
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			doWakefulWork(intent);
		} finally {
			PowerManager.WakeLock wakeLock = getLock(getApplicationContext());
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}
}
