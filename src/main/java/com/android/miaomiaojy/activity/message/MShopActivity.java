/*
 * Shows the mall web page in an embedded WebView with JavaScript on, under a title bar whose left
 * label closes the screen and three buttons that go back, go forward or reload. onCreate wires
 * every control and loads the page, and onClick routes each tap by view id.
 */
package com.android.miaomiaojy.activity.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;

/**
 * 苗苗商城网页
 * 
 */
@SuppressLint("UseSparseArrays")
public class MShopActivity extends Activity implements View.OnClickListener {

	LinearLayout LinearLayout;
	MyApplication application;
	private TextView back;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MyApplication) getApplicationContext();
		setContentView(R.layout.activity_mmshop);
		LinearLayout = (LinearLayout) this.findViewById(R.id.LinearLayout);
		back = (TextView) this.findViewById(R.id.titleLeft);
		back.setText("苗苗商城");
		back.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.forword).setOnClickListener(this);
		findViewById(R.id.fresh).setOnClickListener(this);
		webView = (WebView) this.findViewById(R.id.shopWeb);
		// Setting a WebViewClient makes links open inside this WebView rather than handing them to
		// an external browser, so the back and forward buttons can move through the history.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("http://203.0.113.39/GroupUpDiary/jsp/add/addJiYu.jsp");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleLeft:
			finish();
			break;
		case R.id.back:
			// When there is no earlier page, a toast is shown and nothing is navigated; the
			// forward case mirrors this.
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
