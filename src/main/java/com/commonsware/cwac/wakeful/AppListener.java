/*
 * Schedules a waking repeating alarm and, when it fires, hands the work to AppService through
 * WakefulIntentService.
 */
package com.commonsware.cwac.wakeful;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

public class AppListener implements WakefulIntentService.AlarmListener  {
	  
	  public static final long INTERVAL_MILLIS=150*1000L;
	  
	  public void scheduleAlarms(AlarmManager mgr, PendingIntent pi,
	                             Context ctxt) {
		  // First fire is 60 s after now on the elapsed-realtime clock, then about every 150 s;
		  // inexact repeats may be shifted by the system.
		  mgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
		  SystemClock.elapsedRealtime()+1000*60L,// 1 mins later
		  INTERVAL_MILLIS, 
		  pi);
	  }
	  
	  public void sendWakefulWork(Context ctxt) {
	    WakefulIntentService.sendWakefulWork(ctxt, AppService.class);
	  }

	public long getMaxAge() {
	    // Twice the interval: 2 × 150000 = 300000 ms.
	    return(INTERVAL_MILLIS*2);
	  }
	}
