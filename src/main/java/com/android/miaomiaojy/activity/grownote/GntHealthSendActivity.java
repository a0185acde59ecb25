/*
 * Shows the page named by the "url" extra in a WebView with JavaScript enabled, with back, forward
 * and reload buttons and a title that closes the screen. The page can call health.clickOnAndroid()
 * once publishing is done; this shows a success toast and closes the activity.
 */
package com.android.miaomiaojy.activity.grownote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.R;

@SuppressLint("SetJavaScriptEnabled")
public class GntHealthSendActivity extends Activity implements View.OnClickListener
{
	private TextView lefText,righText;
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gntexamreply);
		String url = getIntent().getStringExtra("url");
		
		lefText = (TextView) findViewById(R.id.titleLeft);
		lefText.setText("健康");
		righText = (TextView) findViewById(R.id.titleRight);
		righText.setVisibility(View.GONE);
		lefText.setOnClickListener(this);
		
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.forword).setOnClickListener(this);
		findViewById(R.id.fresh).setOnClickListener(this);

		webView = (WebView) findViewById(R.id.myview);
		// Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
		// to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		// 供页面在发布完成后调用
		webView.addJavascriptInterface(new Object(){
			@JavascriptInterface
		    public void clickOnAndroid() {  
		        // JavaScript interface calls arrive off the main thread, so the toast and finish
		        // are posted through mHandler.
		        mHandler.post(new Runnable() {  
		            public void run() {
		            	Toast.makeText(GntHealthSendActivity.this, "发布成功。", Toast.LENGTH_SHORT).show();
		            	GntHealthSendActivity.this.finish();
		            }  
		        });  
		    }
		}, "health");
	}

	/**
	 * Created with the activity on the main thread, so the runnables posted to it run there.
	 */
	public Handler mHandler = new Handler();
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			// Back and forward move within the WebView's own history; at either end a toast is
			// shown instead.
			if (webView.canGoBack())
				webView.goBack();
			else
				Toast.makeText(this, "已经是第一页了！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.forword:
			if (webView.canGoForward()){
				webView.goForward();
			}
			else
				Toast.makeText(this, "已经是最后一页了！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.fresh:
			webView.reload();
			break;
		case R.id.titleLeft:
			finish();
			break;
		default:
			break;
		}
	}
}
