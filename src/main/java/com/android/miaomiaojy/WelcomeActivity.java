/*
 * Splash and login screen. It first shows the welcome layout and starts TcpService if it is not
 * already running. After about one second it either jumps to MainActivity, when auto-login is on
 * and the user is marked logged in, or shows the login form. A submitted login is sent as JSON
 * over the shared socket. The reply comes back asynchronously through TcpService.welcomeHandler
 * into socketHandler. A successful reply starts a chain: optional device registration, fetching
 * friends, fetching classmates, then opening MainActivity. The loading dialog stays up from Login
 * until that chain ends or fails.
 */
package com.android.miaomiaojy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.miaomiaojy.activity.MainActivity;
import com.android.miaomiaojy.activity.setting.FindPassword;
import com.utils.HttpTask;
import com.utils.MPrefsUtils;
import com.utils.StringUtils;
import com.utils.services.SocketClientHelper;
import com.utils.services.TcpService;
import com.utils.task.GetClassMembersTask;
import com.utils.task.GetFriendsTask;
import com.utils.task.RegistDeviceTask;
import com.utils.vo.DataItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity implements View.OnClickListener {
	private Context context;
	private LinearLayout llWelcome, llLogin;
	private EditText account, password;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// socketHandler is a field initialised before onCreate runs, so it is already non-null
		// when registered; onDestroy clears it again.
		TcpService.welcomeHandler = socketHandler;
		context = this;
		setContentView(R.layout.activity_welcome);
		llWelcome = (LinearLayout) this.findViewById(R.id.linearLayoutWelcome);
		llLogin = (LinearLayout) this.findViewById(R.id.linearLayoutLogin);
		account = (EditText) this.findViewById(R.id.editTextAccount);
		password = (EditText) this.findViewById(R.id.editTextPassword);
		findViewById(R.id.buttonSubmit).setOnClickListener(this);
		findViewById(R.id.textViewForget).setOnClickListener(this);
		// 默认布局
		llWelcome.setVisibility(LinearLayout.VISIBLE);
		llLogin.setVisibility(LinearLayout.GONE);
		// 启动TCP服务
		if (!isServiceRun()) {
			startService(new Intent(context, TcpService.class));
		}
		// 判断是否登陆过
		MyApplication app = (MyApplication) getApplicationContext();
		// The form is pre-filled only when auto-login is on and both the saved name and the saved
		// password are non-empty.
		if (app.getUserUtil().isAutoLogin()
				&& !TextUtils.isEmpty(app.getUserUtil().getLoginUserName())
				&& !TextUtils.isEmpty(app.getUserUtil().getLoginPassword())) {
			account.setText(app.getUserUtil().getLoginUserName());
			password.setText(app.getUserUtil().getLoginPassword());
		}
		// Only auto-login on together with isLogin == 1 skips the form. Any other combination, for
		// example auto-login on with isLogin 0, ends on the login UI.
		if (app.getUserUtil().isAutoLogin()) {
			// 先判断是否自动登陆
			// 再判断是否登陆,已经登陆,直接到主界面;没登陆,显示登陆界面
			int isLogin = app.getUserUtil().isLogin();
			if (isLogin == 1) {
				new WelcomeTask(false).execute(0);
			} else {
				new WelcomeTask(true).execute(0);
			}
		} else {
			new WelcomeTask(true).execute(0);
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler socketHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Bundle.getInt returns 0 when the key is missing, so a message without LOGIN_RESULT
			// falls into the system-error case.
			int loginResult = msg.getData().getInt("LOGIN_RESULT");
			switch (loginResult) {
			case -1:
				Toast.makeText(context, "无法解析服务器报文！", Toast.LENGTH_SHORT)
						.show();
				hideDialog();
				break;
			case -2:
				Toast.makeText(context, "无法解析服务器报文！", Toast.LENGTH_SHORT)
						.show();
				hideDialog();
				break;
			case -3:// 用户名或密码错误
				Toast.makeText(context, "用户名或密码错误", Toast.LENGTH_SHORT).show();
				hideDialog();
				break;
			case 0:// 系统错误
				Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
				hideDialog();
				break;
			// Any value not listed above, for example 1024, is treated as the logged-in user's id
			// and passed on to the follow-up requests.
			default:// 登陆成功,获取好友列表

				if (!MPrefsUtils.getBooleanPrefs("isRegistDevice",
						getApplicationContext())) {
					// 注册设备推送
					RegisterDevice(loginResult);
				}

				// Starts the friends-then-classmates chain; the dialog is only hidden in the
				// classmates callback.
				GetFriends(loginResult);

				MyApplication app = (MyApplication) getApplicationContext();
				app.getUserUtil().setIsLogin(1);
				// Saves the fields' current text as typed, while Login was given trimmed values.
				app.getUserUtil().setLoginUserName(account.getText().toString());
				app.getUserUtil()
						.setLoginPassword(password.getText().toString());
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		TcpService.welcomeHandler = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonSubmit:
			MyApplication app = (MyApplication) getApplicationContext();
			// Auto-login is switched on before the input is validated, so it stays on even when
			// this attempt stops at a check below.
			app.getUserUtil().setIsAutoLogin(true);
			String user = account.getText().toString().trim();
			if (StringUtils.isEmpty(user)) {
				Toast.makeText(context, "请输入账号", Toast.LENGTH_SHORT).show();
			} else {
				String pass = password.getText().toString().trim();
				if (StringUtils.isEmpty(pass)) {
					Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
				} else {
					// This only checks that a socket can be obtained; Login requests it again
					// itself.
					SocketClientHelper socket = ((MyApplication) getApplicationContext())
							.getSocket(3, true);
					if (!StringUtils.netWorkCheck(context) || socket == null) {
						Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
					} else {
						Login(user, pass);
					}
				}
			}
			break;
		case R.id.textViewForget:
			Intent intent = new Intent();
			intent.setClass(this, FindPassword.class);
			startActivity(intent);
			break;
		}
	}

	class WelcomeTask extends AsyncTask<Object, Integer, Object> {
		private boolean isShowLoginUI = false;

		public WelcomeTask(boolean isShowLoginUI) {
			this.isShowLoginUI = isShowLoginUI;
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			// time is read immediately before dTime is computed, so dTime is about 1000 - 0 = 1000
			// ms and the task sleeps roughly the full WELCOME_WAIT_TIME.
			Long time = System.currentTimeMillis();
			// 确保启动页面至少展示1秒
			Long dTime = MyApplication.WELCOME_WAIT_TIME - (System.currentTimeMillis() - time);
			try {
				Thread.sleep(dTime > 0 ? dTime : 0);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// true shows the login form in place of the splash; false opens MainActivity and
			// closes this screen.
			if (isShowLoginUI) {
				llWelcome.setVisibility(LinearLayout.GONE);
				llLogin.setVisibility(LinearLayout.VISIBLE);
			} else {
				startActivity(new Intent(context, MainActivity.class));
				finish();
			}
		}
	};

	// 登陆
	private void Login(final String id, final String pass) {
		// Each attempt creates a new dialog and overwrites the field, so hideDialog only reaches
		// the latest one.
		dialog = new Dialog(context, R.style.HttpWaitingDialog);
		dialog.setContentView(R.layout.dialog_load);
		dialog.show();
		SocketClientHelper sck = ((MyApplication) getApplicationContext())
				.getSocket(3, true);
		if (sck != null) {
			String jsonString = makeLoginJson(id, pass);
			if (jsonString != null) {
				try {
					// Message type 2 carries the UTF-8 JSON. The outcome does not come back here
					// but later in socketHandler via TcpService.
					sck.write(2, jsonString.getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					sck.close();
					hideDialog();
					Toast.makeText(context, "请检查网络情况!", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(context, "请检查网络情况!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the user id, the stored device token and fixed type and server values "1". No callback
	 * is passed, so the result is not handled here.
	 */
	private void RegisterDevice(int userID) {
		RegistDeviceTask mRegistDeviceTask = new RegistDeviceTask(context,
				false, null);
		String url = "http://203.0.113.10:83/service/Push/RegisterDevice.svc";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", String.valueOf(userID)));
		MyApplication app = (MyApplication) getApplicationContext();
		params.add(new BasicNameValuePair("deviceToken", app.getUserUtil()
				.getdeviceToken()));
		params.add(new BasicNameValuePair("deviceType", "1"));
		params.add(new BasicNameValuePair("serverId", "1"));
		mRegistDeviceTask.execute(url, params);
	}

	/**
	 * On a result, all contacts are deleted and replaced with the fetched friends, tagged -1. Code
	 * 1 with null data becomes an empty list, which clears the contacts. GetClassFriends runs
	 * afterwards whatever the code.
	 */
	private void GetFriends(int userID) {
		GetFriendsTask task = new GetFriendsTask(context, true,
				new HttpTask.Callback() {
					@Override
					public void precessResult(List<DataItem> datas, int code) {
						if (code == 1 && datas == null) datas = new ArrayList<DataItem>();
						if (datas != null) {
							MyApplication.getInstance_2().getContactDao()
									.deletes();
							MyApplication.getInstance_2().getContactDao()
									.insertFriends(datas, -1);
							MyApplication app = (MyApplication) getApplicationContext();
							app.getUserUtil().setFriends(datas);
						}
						GetClassFriends();
					}

					@Override
					public void precessResult(Object data, int code) {
					}
				});
		String url = "http://203.0.113.10:83/service/UserCenter/GetFriends.au";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", String.valueOf(userID)));
		task.execute(url, params);
	}

	// 拉取班级信息
	private void GetClassFriends() {
		// The dialog is hidden first for every result code. Only code 1 stores classmates, marks
		// Logined as 1 and opens MainActivity. Codes not listed show no message.
		GetClassMembersTask task = new GetClassMembersTask(context,
				false, new HttpTask.Callback() {
					@Override
					public void precessResult(List<DataItem> datas, int code) {
						hideDialog();
						switch (code) {
						case -1:
							showToast(context, "系统错误");
							break;
						case -3:
							showToast(context, "JSON数据解析错误");
							break;
						case -101:
							showToast(context, "服务连接失败");
							break;
						case 1:
							MyApplication app = (MyApplication) getApplicationContext();
							if (datas != null) {
								MyApplication.getInstance_2().getContactDao()
										.insertClassMates(datas);
								// 保存账户信息
								app.getUserUtil().setClassMates(datas);
							}
							app.setSpValue("Logined", 1);
							startActivity(new Intent(context,
									MainActivity.class));
							finish();
							break;
						}
					}

					@Override
					public void precessResult(Object data, int code) {
					}
				});
		String url = "http://203.0.113.10:83/service/UserCenter/GetClassUsersInfo.au";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		MyApplication app = MyApplication.getInstance_2();
		// The class id comes from the user data on the application singleton, which is already set
		// by the time this chain runs.
		params.add(new BasicNameValuePair("classId", app.getUserUtil().myClassId));
		task.execute(url, params);
	}

	/**
	 * The cast requires context to be an Activity; here it is always this screen.
	 */
	private void showToast(final Context context, final String str) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, str, Toast.LENGTH_LONG).show();
			}
		});
	}

	// 隐藏dialog
	private void hideDialog() {
		// The null check covers replies that arrive before any Login call created a dialog;
		// dismiss errors are only logged.
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 检查服务是否运行
	 * 
	 * @return
	 */
	private boolean isServiceRun() {
		// Only the first 30 running services returned are searched, matching by the TcpService
		// class name.
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> servicesList = am.getRunningServices(30);
		for (ActivityManager.RunningServiceInfo runningServiceInfo : servicesList) {
			if ("com.utils.services.TcpService"
					.equals(runningServiceInfo.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null if any put fails, in which case Login sends nothing.
	 */
	private String makeLoginJson(String num, String pass) {
		JSONObject jObj = new JSONObject();
		String temp = null;
		try {
			jObj.put("userId", num);
			jObj.put("password", pass);
			jObj.put("loginType", "1");
			temp = jObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return temp;
	}
}
