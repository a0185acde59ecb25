package com.android.miaomiaojy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;

import java.util.ArrayList;

/**
 * Base of the screens: the loading view a screen looks up (loading_view), short toasts, and
 * leaving the app with a second back press within two seconds of the first.
 */
public class BaseActivity extends Activity {
	private static final long EXIT_INTERVAL = 2000L;
	private static long lastBackTime;

	protected View loadingView;
	/** Whether the back press that called exitApp is taken by it. */
	protected boolean isExitApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.setActivities.add(this);
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}

	public void showLoadingView() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	public void hideLoadingView() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	public void toastShort(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void exitApp() {
		long now = System.currentTimeMillis();
		isExitApp = true;
		if (now - lastBackTime > EXIT_INTERVAL) {
			lastBackTime = now;
			toastShort("再按一次退出程序");
			return;
		}
		lastBackTime = 0;
		for (Activity activity : new ArrayList<Activity>(MyApplication.setActivities)) {
			activity.finish();
		}
		if (getParent() != null) {
			getParent().finish();
		}
	}
}
