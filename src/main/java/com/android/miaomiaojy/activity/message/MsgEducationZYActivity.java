/*
 * Shows the education resource web page in a WebView with JavaScript on, plus back, forward and
 * reload buttons and a left title that closes the screen. The page can call clickOnAndroid through
 * the object named "demo"; the call is posted to mHandler, which checks the network and a
 * non-empty address before opening VideoViewPlayerActivity with that address.
 */
package com.android.miaomiaojy.activity.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.R;
import com.mmjy.vplayer.VideoViewPlayerActivity;
import com.utils.StringUtils;

/**
 * 教育资源网页
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class MsgEducationZYActivity extends Activity implements View.OnClickListener {

	private TextView lefText;
	private TextView righText;
	private WebView webView;

	/**
	 * Created on the main thread, so work posted from the JavaScript bridge runs on the UI thread,
	 * where starting activities and toasts belong.
	 */
	public Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gntexamreply);
		lefText = (TextView) this.findViewById(R.id.titleLeft);
		lefText.setText("教育资源");
		righText = (TextView) this.findViewById(R.id.titleRight);
		// This layout's right title is not used here, so it is hidden.
		righText.setVisibility(View.GONE);
		lefText.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.forword).setOnClickListener(this);
		findViewById(R.id.fresh).setOnClickListener(this);
		webView = (WebView) this.findViewById(R.id.myview);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("http://203.0.113.20/resources/jy/");
		// Methods on this object run on a WebView thread, not the main one, so the body only posts
		// a Runnable. Of the three arguments, only url is used.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			// 与js交互时用到的方法，在js里直接调用的
			public void clickOnAndroid(final String title,
					final String url,
					final String name) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						boolean bConnect = StringUtils
								.netWorkCheck(MsgEducationZYActivity.this);
						if (bConnect) {
							if (!TextUtils.isEmpty(url)) {
								Intent intent = new Intent(
										MsgEducationZYActivity.this,
										VideoViewPlayerActivity.class);
								// The video address is passed under the "object" key to the player
								// activity.
								intent.putExtra("object",url);
								startActivity(intent);
							} else {
								Toast.makeText(getApplicationContext(),
										"无效的地址", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.network_connect_fail,
									Toast.LENGTH_SHORT).show();
						}
					}
				});

			}
		}, "demo");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleLeft:
			finish();
			break;
		case R.id.back:
			// Without earlier history a toast is shown instead of navigating; the forward case
			// mirrors this.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				Toast.makeText(this, "已经是第一页了！", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.forword:
			if (webView.canGoForward()) {
				webView.goForward();
			} else {
				Toast.makeText(this, "已经是最后一页了！", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.fresh:
			webView.reload();
			break;
		default:
			break;
		}
	}
}
