/*
 * Runs the settings screen: a header with the signed-in user's avatar, name and phone, a column of
 * entries that open other settings screens, the app's version label, a logout button and an update
 * check. Every click goes through the single onClick switch. Logout clears the stored login and
 * preferences and stops TcpService, then closes the screen after a short delay. The update check
 * runs ApkUpdateTask, which asks the server whether a newer versionCode exists, waits for the user
 * to confirm in a dialog and downloads the APK. The task hands the APK to the system installer
 * only if its package name and signing certificates match the installed app.
 */
package com.android.miaomiaojy.activity.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.BaseActivity;
import com.android.miaomiaojy.activity.MainActivity;
import com.android.miaomiaojy.callback.RespCallback;
import com.utils.DateUtils;
import com.utils.DialogUtils;
import com.utils.GsApplication;
import com.utils.ImageLoader;
import com.utils.MPrefsUtils;
import com.utils.MTool;
import com.utils.Mlog;
import com.utils.StringUtils;
import com.utils.json.GetVersionParser;
import com.utils.services.TcpService;
import com.utils.vo.UserVo;
import com.utils.vo.VersionVo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout userinfo;
	private TextView name;
	private TextView tel;
	private TextView ggmm;
	private TextView cz;
	private TextView glfsh;
	private TextView xxxtx;
	private TextView bqsm;
	private TextView ty;
	private TextView yjfk;
	private TextView gywm;
	private View jcgx;
	private TextView currentVersion;
	private Context context;
	private Button btLogout;
	/**
	 * Avatar size in pixels, reused as ImageLoader's target size; height is set equal to it so the
	 * avatar is square.
	 */
	public int width;
	public int height;
	private ImageView img;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		// A quarter of the screen width read from MainActivity, e.g. 1080 px wide gives a 270 x
		// 270 avatar.
		width=MainActivity.screenWidth/4;
		height=width;
		setContentView(R.layout.activity_setting);
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.titlename)).setText("设置");
		
		userinfo=(RelativeLayout) findViewById(R.id.LinearLayoutuserinfo);
		userinfo.setOnClickListener(this);
		img=(ImageView) findViewById(R.id.imageView1);
		// The view's own layout params are edited in place; because this runs in onCreate, the
		// size applies at the first layout pass.
		RelativeLayout.LayoutParams p=(RelativeLayout.LayoutParams) img.getLayoutParams();
		p.width=width;
		p.height=height;
		
		btLogout=(Button) findViewById(R.id.btLogout);
		btLogout.setOnClickListener(this);
		
		name=(TextView) findViewById(R.id.TextViewname);
		tel=(TextView) findViewById(R.id.TextViewtel);
		this.ggmm=(TextView) findViewById(R.id.TextView1);
		this.cz=(TextView) findViewById(R.id.TextView2);
		this.glfsh=(TextView) findViewById(R.id.TextView3);
		this.xxxtx=(TextView) findViewById(R.id.TextView4);
		this.bqsm=(TextView) findViewById(R.id.TextView5);
		this.ty=(TextView) findViewById(R.id.TextView6);
		this.yjfk=(TextView) findViewById(R.id.TextView7);
		this.gywm=(TextView) findViewById(R.id.TextView8);
		
		currentVersion=(TextView) findViewById(R.id.textViewversion);
		jcgx=findViewById(R.id.check_version);
		
		ggmm.setOnClickListener(this);
		cz.setOnClickListener(this);
		glfsh.setOnClickListener(this);
		xxxtx.setOnClickListener(this);
		bqsm.setOnClickListener(this);
		ty.setOnClickListener(this);
		yjfk.setOnClickListener(this);
		gywm.setOnClickListener(this);
		jcgx.setOnClickListener(this);
		
		// If the version name cannot be read, the label is hidden instead of showing a half-built
		// string.
		try
		{
			currentVersion.setText("V"+MTool.getVersionName(getApplicationContext()));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			currentVersion.setVisibility(View.INVISIBLE);
		}
		
		MyApplication application = (MyApplication) getApplicationContext();
		UserVo uvo = application.getUserUtil().getUserVo();
		// The avatar is loaded only when a URL is present; otherwise the image from the layout
		// stays. In the callback a null bitmap falls back to the round default photo, and any
		// other bitmap gets rounded corners first.
		if (uvo.gu_avatar != null && uvo.gu_avatar.length() > 0) {
			new ImageLoader(context, uvo.gu_avatar, width, height,
					new ImageLoader.Callback() {
						@Override
						public void postLoad(ImageLoader loader) {
							if (loader.bitmap == null) {
								img.setImageResource(R.drawable.defaultphoto_round);
							} else {
								Bitmap bmp = loader.bitmap;
								Bitmap b = ImageLoader.getRoundedCornerBitmap(bmp);
								img.setImageBitmap(b);
							}
						}
					}).execute(0);
		}
		name.setText(uvo.getUserName());
		if (uvo.userTel != null)
			tel.setText(uvo.userTel);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads the avatar after any child screen returns, since the user-info screen may have
		// changed it.
		super.onActivityResult(requestCode, resultCode, data);
		MyApplication application = (MyApplication) getApplicationContext();
		UserVo uvo = application.getUserUtil().getUserVo();

		if (uvo.gu_avatar != null && uvo.gu_avatar.length() > 0) {
			new ImageLoader(context, uvo.gu_avatar, width, height,
					new ImageLoader.Callback() {
						@Override
						public void postLoad(ImageLoader loader) {
							if (loader.bitmap == null) {
								img.setImageResource(R.drawable.defaultphoto_round);
							} else {
								Bitmap bmp = loader.bitmap;
								Bitmap b = ImageLoader.getRoundedCornerBitmap(bmp);
								img.setImageBitmap(b);
							}
						}
					}).execute(0);
		}

		// Request code 1 is the one used when opening StgUserInfoActivity, so the name and phone
		// are refreshed only after that screen returns.
		if (requestCode == 1 && requestCode == 1) {
			name.setText(uvo.getUserName());
			if (uvo.userTel != null)
				tel.setText(uvo.userTel);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btLogout:
			DialogUtils.showAlertDialog(context, "温馨提示", "确定退出么？", true, new RespCallback(){

				@Override
				public void onFinished(Object object) {

					//清除打开程序的通知栏图标和内容
					String ns = Context.NOTIFICATION_SERVICE;
					if(ns != null){
						// Removes the notification posted with id 0.
						NotificationManager nMgr = (NotificationManager) getSystemService(ns);
						nMgr.cancel(0);
					}
					
					MyApplication application = (MyApplication) getApplicationContext();
					// A non-cancelable progress dialog covers the teardown steps below.
					final ProgressDialog mDialog = ProgressDialog.show(SettingActivity.this, null, "退出中...     ", true, false);
					// Resets the stored login so the next start neither logs in automatically nor
					// prefills credentials.
					application.getUserUtil().setIsAutoLogin(false);
					application.getUserUtil().setIsLogin(-1);
					application.getUserUtil().setLoginUserName("");
					application.getUserUtil().setLoginPassword("");
					application.getUserUtil().setHeathInfo("");
					GsApplication.getInstance().clearShare(application);
					MPrefsUtils.storePrefs("isRegistDevice", false, context);
					// The service is stopped before its static data is cleared.
					SettingActivity.this.stopService(new Intent(context, TcpService.class));
					TcpService.clearData();
					// Keeps the progress dialog up for 1200 ms, then dismisses it and finishes the
					// activity; the dismiss is wrapped in try because the window may already be
					// gone.
					new Handler().postDelayed(new Runnable(){
						@Override
						public void run() {
							SettingActivity.this.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									if (mDialog != null) {
										try {
											mDialog.dismiss();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									SettingActivity.this.finish();
								}	
							});
						}
					}, 1200);
				}
			});
			break;
		case R.id.LinearLayoutuserinfo:
			Intent intent7=new Intent(context,StgUserInfoActivity.class);
			// Opened for result with code 1 so onActivityResult refreshes the header on return.
			startActivityForResult(intent7, 1);
			break;
		case R.id.TextView1:
			Intent intent1=new Intent(context,StgRePassActivity.class);
			startActivity(intent1);
			break;
		case R.id.TextView2:
			Intent intent2=new Intent(context,StgRechargeActivity.class);
			startActivity(intent2);
			break;
		case R.id.TextView3:
			MyApplication application=(MyApplication)getApplicationContext();
			UserVo uv=application.getUserUtil().getUserVo();
			System.out.println(uv.gu_type);
			// Only users whose gu_type is 2 or 3 may open the relation screen; anyone else gets a
			// toast and the method returns.
			if(uv.gu_type!=2&&uv.gu_type!=3) {
				Toast.makeText(context, "学生和家长可以管理附属号", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent3=new Intent(context,StgRelationActivity.class);
			startActivity(intent3);
			break;
		case R.id.TextView4:
			Intent intent4=new Intent(context,StgToastActivity.class);
			startActivity(intent4);
			break;
		case R.id.TextView5:
			Intent intent5=new Intent(context,StgCopyRightActivity.class);
			startActivity(intent5);
			break;
		case R.id.TextView6:
			Intent intent51=new Intent(context,StgCommonActivity.class);
			startActivity(intent51);
			break;
		case R.id.TextView7:
			Intent intent6=new Intent(context,StgFeedbackActivity.class);
			startActivity(intent6);
			break;
		case R.id.TextView8:
			Intent intent8=new Intent(context,StgAboutActivity.class);
			startActivity(intent8);
			break;
		case R.id.check_version:
			// Checks the network before starting the task, so an offline device gets a toast
			// instead of a failed request.
			boolean bConnect = StringUtils.netWorkCheck(context);
			if (!bConnect) {
				Toast.makeText(context, "无法连接网络！", Toast.LENGTH_SHORT).show();
			} else {
				ApkUpdateTask task = new ApkUpdateTask();
				task.execute(0);
			}

			break;
		}
	}
	
	@SuppressLint("NewApi")
	class ApkUpdateTask extends AsyncTask<Object, Integer, Object> {

		/**
		 * Both dialogs are built when the task is constructed, which happens on the UI thread in
		 * onClick.
		 */
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		/**
		 * Set by the confirm button on the UI thread and polled by the background thread, hence
		 * volatile; 0 means waiting and 2 means confirmed.
		 */
		volatile int toDownLoad = 0;
		ProgressDialog pd = new ProgressDialog(context);
		/**
		 * Starts as the download directory and is extended to the full APK file path during
		 * download; onPostExecute reads that final value.
		 */
		String path = MyApplication.SDCARD_DOWNLOAD_PATH;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			SettingActivity.this.toastShort("正在检查新版本");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			try {
				// Runs on the UI thread; failures to show a dialog are ignored.
				switch (values[0]) {
				case 0:
					dialog.show();
					break;
				case 2:
					pd.show();
					break;
				}

			} catch (Exception e) {
			}

		}

		@Override
		protected Object doInBackground(Object... params) {

			InputStream ips = null;
			ByteArrayOutputStream bops = null;
			VersionVo vvo = null;
			try {

				String version = "0";
				PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				// The installed integer versionCode is sent as text, e.g. 12 becomes "12",
				// together with deviceType 1.
				version = String.valueOf(packInfo.versionCode);

				List<NameValuePair> datas = new ArrayList<NameValuePair>();
				datas.add(new BasicNameValuePair("deviceType", "1"));
				datas.add(new BasicNameValuePair("clientVersion", version));
				Mlog.d("client_version = " + version);
				String url = "http://203.0.113.10:83/service/Push/GetVersion.svc";
				DefaultHttpClient hc = new DefaultHttpClient();
				HttpPost post = new HttpPost(url);
				post.setEntity(new UrlEncodedFormEntity(datas, "UTF-8"));
				HttpResponse hr = hc.execute(post);
				System.out.println("HttpTask:" + url + " result:" + hr.getStatusLine().getStatusCode() + " info:" + hr.getStatusLine().getReasonPhrase());
				if (hr.getStatusLine().getStatusCode() == 200) {

					ips = hr.getEntity().getContent();
					bops = new ByteArrayOutputStream();
					// Copies the response byte by byte into memory, then decodes it as UTF-8 for
					// GetVersionParser.
					for (int tmp = ips.read(); tmp != -1; tmp = ips.read()) {
						bops.write(tmp);
					}
					byte[] buff = bops.toByteArray();
					String str = new String(buff, "utf-8");

					GetVersionParser gvp = new GetVersionParser();
					gvp.parse(str);
					vvo = gvp.vo;

				} else {
					// A non-200 status returns 0, which is reported to the user as "already
					// latest" rather than as a failure.
					return 0;
				}

				if (vvo == null) {
					return 0;
				}

				// Plain string comparison: any difference counts as an update, e.g. installed "12"
				// and server "11" still continues.
				if (version.equals(vvo.Version)) {
					return 0;
				}

				// A version without a download URL is treated as no update.
				if (StringUtils.isEmpty(vvo.Url)) {
					return 0;
				}

				if (bops != null) {
					try {
						bops.close();
					} catch (IOException e) {
					}
				}
				if (ips != null) {
					try {
						ips.close();
					} catch (IOException e) {
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			} finally {
				try{
					if (bops != null) {
						try {
							bops.close();
						} catch (IOException e) {
						}
					}
					if (ips != null) {
						try {
							ips.close();
						} catch (IOException e) {
						}
					}
				} catch(Exception e){
					
				}
			}

			try {

				// The confirm dialog is configured here but shown on the UI thread through
				// publishProgress(0).
				dialog.setCancelable(false);
				dialog.setTitle("新版本");
				dialog.setMessage(vvo.Desc);
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toDownLoad = 2;
					}
				});

				publishProgress(0);
				// Waits until the user confirms the download in the dialog
				while (true) {
					switch (toDownLoad) {
					case 1:
						publishProgress(1);
						return 0;
					case 2:
						publishProgress(1);
						pd.setCancelable(false);
						pd.setTitle("正在下载");
						pd.setMessage("请稍候...");
						pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								ApkUpdateTask.this.cancel(true);
								pd.dismiss();
							}
						});
						// The spinner is shown on the UI thread while the download proceeds here.
						publishProgress(2);

						HttpGet get = new HttpGet(vvo.Url);
						HttpClient client = new DefaultHttpClient();

						HttpResponse response = client.execute(get);
						HttpEntity httpEntity = response.getEntity();
						InputStream is = httpEntity.getContent();
						httpEntity.getContentLength();
						if (is == null)
							return -1;

						FileOutputStream fos = null;
						try {
						File file = new File(path);
						if (!file.exists())
							file.mkdirs();
						// Appends the file name to the directory, using the number from
						// DateUtils.getLong() so each download gets its own name; an existing file
						// with that name is deleted first.
						path += "/publiccar" + new DateUtils().getLong() + ".apk";
						File file2 = new File(path);
						if (file2.exists())
							file2.delete();

						fos = new FileOutputStream(path);
						byte buf[] = new byte[1024];
						// Copies the response to the file in 1024-byte chunks until read returns
						// -1.
						do {
							int ch = is.read(buf);
							if (ch == -1)
								break;

							fos.write(buf, 0, ch);

						} while (true);
						fos.flush();
						fos.close();
						} finally {
							// Closes both streams even if the copy throws; a second close of fos
							// after the normal close is caught and ignored.
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException e) {
								}
							}
							try {
								is.close();
							} catch (IOException e) {
							}
						}
						// An APK that fails the certificate check is deleted and reported as
						// failure.
						if (!hasSameSigningCertificates(path)) {
							new File(path).delete();
							return -1;
						}
						return 1;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception while showing the dialog or downloading ends here as -1.
			return -1;

		}

		@Override
		protected void onCancelled(Object result) {
			super.onCancelled(result);
			try {
				pd.dismiss();
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				pd.dismiss();
			} catch (Exception e) {
			}

			// doInBackground returns only Integers, so the cast holds; the default branch handles
			// 1.
			switch ((Integer) result) {
			case -1:
				Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				SettingActivity.this.toastShort("当前为最新版本");
				break;
			default:
				// The file is checked again before install; if it is missing, the user is told the
				// update failed.
				File apkfile = new File(path);
				if (!apkfile.exists() || !apkfile.isFile()) {
					Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
					break;
				}
				// Opens the system installer on the downloaded file in a new task, then closes
				// this screen.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
				context.startActivity(i);
				SettingActivity.this.finish();
				break;
			}
		}

	}
	
	/**
	 * Returns true only if the APK at apkPath can be parsed with signatures, has this app's
	 * package name, and its certificate set equals the installed app's. Comparing sets ignores
	 * order and duplicates; installed {A} against archive {A, B} gives false. A missing signature
	 * list on either side, or a failed own-package lookup, gives false.
	 */
	private boolean hasSameSigningCertificates(String apkPath) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0)
			return false;
		if (!getPackageName().equals(archive.packageName))
			return false;
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (own.signatures == null || own.signatures.length == 0)
				return false;
			return new HashSet<Signature>(Arrays.asList(own.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press, without repeats, calls BaseActivity.exitApp and returns isExitApp
		// to say whether the event is consumed; other keys and repeated presses use the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.exitApp();
			return this.isExitApp;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
