/*
 * Application subclass that creates the app's external-storage folders at startup, wraps one
 * private SharedPreferences file, and holds one SocketClientHelper connection. getSocket returns
 * the existing helper, or, depending on type and a back-off window, connects either on a joined
 * helper thread running run() or inline, followed by a JSON login. Both paths share
 * connectSocketSleep and lastConnectedFailTime, which double the wait after each failed connect.
 * clearSocket closes and forgets the helper so that the next getSocket reconnects.
 */
package com.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.miaomiaojy.MyApplication;
import com.utils.services.SocketClientHelper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GsApplication extends Application implements Runnable {
	public static final String NAME = "MMJY";
	public static final String SP_NAME = NAME + "_sp";
	/**
	 * The root is the external storage path plus "MMJY/". The cache, download and voice paths
	 * below are folders under it, while the record path names a single file.
	 */
	public static final String SDCARD_PATH = (Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/" + NAME + "/");
	public static final String SDCARD_PIC_PATH = (SDCARD_PATH + "piccache/");
	public static final String SDCARD_DOWNLOAD_PATH = (SDCARD_PATH + "download/");
	public static final String SDCARD_VOICE_PATH = (SDCARD_PATH + "voice/");
	public static final String SDCARD_RECORDVOICE_PATH = (SDCARD_PATH + "recordvoice/tempvoice.mp3");

	protected static GsApplication mInstance = null;
	private SocketClientHelper socketHelper = null;
	/**
	 * The back-off window in ms is 0 after a successful connect, then 30000, 60000, 120000 and so
	 * on after consecutive failures.
	 */
	private int connectSocketSleep = 0;
	private long lastConnectedFailTime;
	public static Handler redPointHandler = null;

	protected static SharedPreferences sharedPreferences;

	private UserUtil userUtil;

	private SQLiteDatabase database = null;

	void closeDatabase() {
        database.close();
    }
	
	
	@Override
	public void onCreate() {

		super.onCreate();
		Log.i(GsApplication.class.getSimpleName(), "onCreate...");
		// 初始化 Share
		sharedPreferences = getSharedPreferences(SP_NAME, MODE_PRIVATE);
		File cache = new File(SDCARD_RECORDVOICE_PATH);
		File parentPath_Directory = cache.getParentFile();
		// The record path is a file, so only its parent folder is created.
		parentPath_Directory.mkdirs();
		
		new File(SDCARD_VOICE_PATH).mkdirs();
		new File(SDCARD_DOWNLOAD_PATH).mkdirs();
		new File(SDCARD_PIC_PATH).mkdirs();
	}

	public static GsApplication getInstance() {
		return GsApplication.mInstance;
	}

	/** 获取用户信息的SharedPreferences */
	public SharedPreferences getSharedPreference() {
		if (sharedPreferences == null)
			sharedPreferences = getSharedPreferences(SP_NAME, MODE_PRIVATE);
		return sharedPreferences;
	}

	/** 清空登录信息 */
	public void clearShare(Context context) {
		// 清空sp登录数据
		if (context != null) {
			// Clears every key in the shared file, not just the login entries; the context
			// argument only decides whether the clear happens.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.clear();
			editor.commit();
		}
	}
	public void setSpValue(String key, int value){
		SharedPreferences.Editor edt = sharedPreferences.edit(); // 编辑
		edt.putInt(key, value); // 保存
		edt.commit();
	}
	
	public void setSpValue(String key, String value){
		SharedPreferences.Editor edt = sharedPreferences.edit(); // 编辑
		edt.putString(key, value); // 保存
		edt.commit();
	}

	public synchronized SocketClientHelper getSocketClientHelper() {
		return socketHelper;
	}

	/*
	 * inMainThread:为true时在新线程中连接socket并等待其结束
	 */
	public synchronized SocketClientHelper getSocket(int type,
			boolean inMainThread) {
		SocketClientHelper result = null;
		if (socketHelper != null) {
			result = socketHelper;
		} else {
			Mlog.v(" getSocket...");
			// Type 0 never connects; it only returns an existing helper or null.
			if (socketHelper == null && type == 0) {
				return result;
			}
			if (socketHelper == null && type == 1) {// 线程中重定时，判断
				long now = new Date().getTime();
				// Type 1 inside the back-off window still connects when the login name, password
				// and network are all available; otherwise it returns null. For example, after two
				// failures the window is 60000 ms, so a call 20 s after the last failure with no
				// network returns null.
				if (now - lastConnectedFailTime < connectSocketSleep) { // 等待重连时间（）
					Mlog.v(" getSocket... 未到重连时间");
					if (TextUtils.isEmpty(getUserUtil()
							.getLoginUserName())
							|| TextUtils.isEmpty(getUserUtil()
									.getLoginPassword())
							|| !StringUtils.netWorkCheck(this))
						return result;
					Mlog.v(" getSocket... 未到重连时间, 但此时网络为联通状态， 尝试连接socket");
				}
			}
			// run() is not synchronized, but the caller holds this lock and join() waits for the
			// thread to finish. Its writes to socketHelper and to the back-off fields are
			// therefore visible when result is read below.
			if (inMainThread) { // 线程中如果能连上，那么socket还是这个socket，没变化
				Thread t = new Thread(this);
				t.start();
				try {
					t.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				try {
					Mlog.i("connecting to server");
					socketHelper = new SocketClientHelper();
					connectSocketSleep = 0;
					MyApplication myApplication = (MyApplication) GsApplication
							.getInstance();
					myApplication.clearSocket();
					SocketClientHelper helper = myApplication.getSocket(3,
							true);
					// If the MyApplication instance yields no helper, the attempt ends with null;
					// a failed login write clears that instance's socket.
					if(helper == null) return result;
					String loginText = null;
					if (!TextUtils.isEmpty(myApplication.getUserUtil()
							.getLoginUserName())
							&& !TextUtils.isEmpty(myApplication.getUserUtil()
									.getLoginPassword())) {
						loginText = makeLoginJson(
								myApplication.getUserUtil()
										.getLoginUserName(),
								myApplication.getUserUtil()
										.getLoginPassword());

					}
					if (loginText == null)
						return result;
					try {
						Mlog.w("socket logining...");
						helper.write(2,
								loginText.getBytes("utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						return result;
					} catch (IOException e) {
						e.printStackTrace();
						myApplication.clearSocket();
					}
				} catch (IOException e) {
					e.printStackTrace();
					lastConnectedFailTime = new Date().getTime();
					if (connectSocketSleep == 0)
						connectSocketSleep = 30000; // 起始时间30s
					else
						connectSocketSleep *= 2; // 每失败一次，时间加倍
					socketHelper = null;
					Mlog.i("SocketDataSwapper finish");
				}
			}

			result = socketHelper;
		}

		return result;
	}

	private String makeLoginJson(String userName, String password) {
		String jsonText = null;
		JSONObject jsonNet = new JSONObject();
		try {
			jsonNet.put("userId", userName);
			jsonNet.put("password", password);
			// If a JSONException occurs, null is returned and getSocket skips the login.
			jsonNet.put("loginType", "1");
			jsonText = jsonNet.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonText;
	}

	public void clearSocket() {
		if (socketHelper != null) {
			socketHelper.close();
			socketHelper = null;
		}
	}

	public UserUtil getUserUtil() {
		if (userUtil == null) {
			userUtil = new UserUtil(sharedPreferences);
		}
		return userUtil;
	}
	
	@Override
	public void run() {
		try {
			socketHelper = new SocketClientHelper();
			connectSocketSleep = 0;
		} catch (IOException e) {
			lastConnectedFailTime = new Date().getTime();
			if (connectSocketSleep == 0)
				connectSocketSleep = 30000; // 起始时间30s
			else
				connectSocketSleep *= 2; // 每失败一次，时间加倍
			e.printStackTrace();
			socketHelper = null;
			Mlog.i("SocketDataSwapper finish");
		}

	}

}
