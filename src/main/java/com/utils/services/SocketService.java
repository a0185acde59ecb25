/*
 * Android service with no behavior of its own; onBind returns null, so clients cannot bind to it.
 */
package com.utils.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SocketService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
}
