/*
 * Shows a news page in a WebView, taking the NewsVo from the "news" intent extra, with a share
 * menu opened from the title checkbox. Choosing a menu row sends the news item through MMShare
 * with that row's position, and closing the menu by any path unchecks the box. The page can call
 * getObject and Callfunction through the "javatojs" bridge. getObject turns a user id into a
 * display name, but only while the loaded page has the same scheme and host as news_url. It tracks
 * the current page through pageUrl, which onPageStarted updates.
 */
package com.android.miaomiaojy.activity.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.pop.ListPop;
import com.android.miaomiaojy.share.MMShare;
import com.utils.vo.NewsVo;
import com.utils.vo.PopVo;
import com.utils.vo.UserVo;

public class WebViewShareActivity extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private TextView back; // 返回
	private CheckBox checkBox; // 分享
	private Context context;
	private String[] letters;
	private ListPop listPop;
	private ProgressBar pgWebLoad; // 进度框
	private WebView wvContent; // 内容控件
	private NewsVo vo;
	/**
	 * Written on the UI thread in onPageStarted and read from the JavaScript bridge thread in
	 * isNewsPage, hence volatile.
	 */
	private volatile String pageUrl;

	@Override
	@SuppressLint("JavascriptInterface")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		letters = getResources().getStringArray(R.array.share);
		setContentView(R.layout.activity_webviewshare);
		vo = (NewsVo) getIntent().getSerializableExtra("news");

		listPop = new ListPop(context);
		listPop.setOnDismissListener(onDismissListener);
		listPop.setItemClickListener(listPopClickListener);

		back = (TextView) findViewById(R.id.titleLeft);
		back.setText("查看");
		back.setOnClickListener(this);

		checkBox = (CheckBox) findViewById(R.id.titleRight);
		checkBox.setText("分享");
		checkBox.setOnCheckedChangeListener(this);

		// One popup row per entry of the share string array. The row id and list position equal
		// the array index, and the position is what sendShare receives.
		for (int i = 0; i < letters.length; i++) {
			PopVo ppvo = new PopVo();
			ppvo.id = i;
			ppvo.title = letters[i];
			listPop.adapter.addData(ppvo);
		}
		listPop.adapter.notifyDataSetChanged();

		pgWebLoad = (ProgressBar) findViewById(R.id.pgWebLoad);
		pgWebLoad.setVisibility(View.VISIBLE);

		wvContent = (WebView) findViewById(R.id.WVContent);
		wvContent.getSettings().setDefaultTextEncodingName("utf-8");
		wvContent.getSettings().setJavaScriptEnabled(true);
		// Exposes this activity's @JavascriptInterface methods to page scripts as window.javatojs.
		wvContent.addJavascriptInterface(this, "javatojs");
		wvContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView follow links itself, and each new page still
				// passes through onPageStarted.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pageUrl = url;
				super.onPageStarted(view, url, favicon);
			}
		});
		wvContent.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The spinner is hidden once loading reaches 80%, not at completion.
				if (newProgress >= 80) {
					pgWebLoad.setVisibility(View.GONE);
				}
			}
		});
		wvContent.loadData("", "text/html", "utf-8");
		// Without a news URL the screen shows a toast and closes right away.
		if (vo != null && !TextUtils.isEmpty(vo.news_url)) {
			wvContent.loadUrl(vo.news_url);
		} else {
			Toast.makeText(getApplicationContext(), "暂无更多信息", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
		// 启动分享
		if (isChecked) {
			// The checkbox acts as a toggle: checked shows the menu under it, unchecked dismisses
			// it.
			listPop.showAsDropDown(checkBox);
		} else {
			listPop.dismiss();
		}
	}

	/**
	 *  请求分享
	 */
	AdapterView.OnItemClickListener listPopClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			MMShare share = MMShare.getInstance();
			share.setContext(context);
			share.setMessage_id(vo.news_id);
			share.sendShare(position, 1, vo, null, context);
			// 修改当前的状态
			listPop.dismiss();
		}
	};

	/**
	 *  处理分享弹窗关闭时的状态
	 */
	PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			// Unchecking on any dismissal, including a row click or a tap outside, means the next
			// tap checks the box again and reopens the menu.
			checkBox.setChecked(false);
		}
	};

	/**
	 * js调用本地函数
	 */
	@JavascriptInterface
	public String getObject(String index) {
		// Returns the input unchanged unless the current page matches the news URL. Otherwise the
		// input is parsed as an int user id: "123" returns that friend's name if found, else
		// "123". Non-numeric input throws NumberFormatException, which is caught, so the original
		// text comes back.
		if (!isNewsPage()) {
			return index;
		}
		try {
			MyApplication application = (MyApplication) getApplicationContext();
			UserVo userVo = application.getUserUtil().getUserFromFriendAndClassMate(Integer.parseInt(index.toString()));
			if (userVo != null) {
				index = userVo.getUserName();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return index;
	}

	private boolean isNewsPage() {
		String current = pageUrl;
		if (current == null || vo == null || TextUtils.isEmpty(vo.news_url)) {
			return false;
		}
		Uri page = Uri.parse(current);
		Uri news = Uri.parse(vo.news_url);
		// Host and scheme are both compared case-insensitively. A page with no host or scheme
		// counts as not the news page, and so does a null pageUrl before the first page starts.
		return page.getHost() != null && page.getHost().equalsIgnoreCase(news.getHost())
				&& page.getScheme() != null && page.getScheme().equalsIgnoreCase(news.getScheme());
	}

	@JavascriptInterface
	public void Callfunction() {
		// Asks the loaded page to run its own GetName function, from the UI thread, as the WebView
		// is not to be used from the bridge's thread.
		wvContent.post(new Runnable() {
			@Override
			public void run() {
				wvContent.loadUrl("javascript: GetName()");
			}
		});
	}
}
