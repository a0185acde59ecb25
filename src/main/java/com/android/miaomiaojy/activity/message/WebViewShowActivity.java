/*
 * Opens the URL of a MessageVo in a WebView, with JavaScript on and a spinner shown until loading
 * is mostly done. The caller passes the message through the static vo field instead of the intent,
 * and onCreate closes the screen at once when vo or its url is missing. vo is cleared only when
 * the screen is finishing.
 */
package com.android.miaomiaojy.activity.message;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.R;
import com.utils.StringUtils;
import com.utils.vo.MessageVo;

public class WebViewShowActivity extends Activity implements View.OnClickListener {

	private TextView back;						//返回
	private Context context;
	private ProgressBar pgWebLoad;				//进度框
	private WebView wvContent;                	//内容控件
	/**
	 * Callers assign this before starting the activity, and every instance of the activity shares
	 * it.
	 */
	public static MessageVo vo = null;			//url
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// With no message or an empty url, the screen shows a toast and finishes without loading
		// its layout.
		if(vo == null || StringUtils.isEmpty(vo.url)){
			Toast.makeText(context, "无效的网址", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			setContentView(R.layout.activity_webviewshow);
			
			back = (TextView) findViewById(R.id.titleLeft);
			back.setText("查看");
			back.setOnClickListener(this);
			
			pgWebLoad = (ProgressBar) findViewById(R.id.pgWebLoad);
			pgWebLoad.setVisibility(View.VISIBLE);
			//内容控件
			wvContent = (WebView) findViewById(R.id.WVContent);
			wvContent.getSettings().setDefaultTextEncodingName("utf-8");
			wvContent.getSettings().setJavaScriptEnabled(true);
			wvContent.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning false keeps link navigation inside this WebView.
					return false;
				}
			});
			wvContent.setWebChromeClient(new WebChromeClient() {
		        public void onProgressChanged(WebView view, int newProgress) {
		            super.onProgressChanged(view, newProgress);
		        	// The spinner is hidden at 80% progress rather than at full load.
		        	if(newProgress >= 80){
	        			pgWebLoad.setVisibility(View.GONE);
	        		}
		        }
		    });
			// The empty loadData call comes before loadUrl, so the WebView holds a blank page
			// while the real one loads.
			wvContent.loadData("", "text/html", "utf-8");
			wvContent.loadUrl(vo.url);
			
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static field when the screen closes, so a later launch without a new vo is
		// rejected instead of reopening the old URL. A screen recreated after a rotation keeps it.
		if (isFinishing()) {
			vo = null;
		}
	}
	
	@Override
	public void onClick(View view) {
		finish();
	}
}
