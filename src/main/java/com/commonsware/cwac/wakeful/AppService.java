/*
 * Runs on each wakeful wake-up to send a socket heartbeat, or to drop the socket once too many
 * heartbeats have gone without a reply.
 */
package com.commonsware.cwac.wakeful;

import android.content.Intent;
import android.text.TextUtils;

import com.utils.GsApplication;
import com.utils.MTool;
import com.utils.Mlog;
import com.utils.services.SocketClientHelper;
import com.utils.services.TcpService;

import java.io.IOException;

public class AppService extends WakefulIntentService {
	public AppService() {
		super(AppService.class.getSimpleName());
	}

	@Override
	protected void doWakefulWork(Intent intent) {
		try {
			Mlog.i( "socket:: send heartbeat awake,  I'm awake!");
			GsApplication application = (GsApplication) getApplicationContext();
			// A null helper means this run does nothing.
			SocketClientHelper helper =application.getSocket(1, false);
			if (null != helper) {
				// The static counter is only raised in this method; once it reaches 4 the socket
				// is cleared instead of written.
				if (TcpService.heartBeatFailTimes > 3) {
					// 发送3次应答过不去
					application.clearSocket();
					Mlog.i("socket disconnected");
				} else {
					// Skips the heartbeat when either credential is empty or there is no network.
					if(TextUtils.isEmpty(application.getUserUtil().getLoginUserName())
							||TextUtils.isEmpty(application.getUserUtil().getLoginPassword())
							||!MTool.isNetworkAvailable(this)){
						Mlog.i( " user has not logined." );
					} else {
						Mlog.i("socket:: send heartbeat " + helper);
						try {
							helper.write(1,null);
						} catch (IOException e) {
							e.printStackTrace();
							application.clearSocket();
						}
						// Counted even when the write threw and the socket was cleared.
						TcpService.heartBeatFailTimes++;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
