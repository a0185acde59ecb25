/*
 * Shows the exam web page passed in the content_url extra inside a WebView with back, forward and
 * reload buttons. For teachers (type 1), a title-bar checkbox opens an ExamPop listing two views,
 * by subject and by student. Each reloads the teacher page with arg 0 or 1 for the same ex_id.
 * Checking the box shows the popup and unchecking hides it, while dismissal unchecks the box, so
 * the two stay in step.
 */
package com.android.miaomiaojy.activity.grownote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.R;
import com.android.miaomiaojy.pop.ExamPop;
import com.utils.vo.SearchExamVo;

public class GntExamReplyActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private Context context;
	private int ex_id;
	private WebView webView;
	private TextView lefText;
	private CheckBox righText;
	private ExamPop examPop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_gntexamreply);
		/**
		 * type 1 : 老师
		 */
		Intent intent = getIntent();
		String url = intent.getStringExtra("content_url");
		// Missing extras default to 0, so type 0 hides the popup toggle and subject 0 gives the
		// grades title.
		int type = intent.getIntExtra("type", 0);
		ex_id = intent.getIntExtra("ex_id", 0);
		int subject = intent.getIntExtra("subject", 0);
		lefText = (TextView) findViewById(R.id.titleLeft);
		if (subject == 0) {
			lefText.setText("成绩");
		} else {
			lefText.setText("健康");
		}
		righText = (CheckBox) findViewById(R.id.titleRight);
		if (type == 1) {
			righText.setText("按科目");
			righText.setVisibility(View.VISIBLE);
			righText.setOnCheckedChangeListener(this);
		} else {
			righText.setVisibility(View.GONE);
		}
		examPop = new ExamPop(context);
		examPop.setOnDismissListener(onDismissListener);
		examPop.setItemClickListener(listPopClickListener);
		lefText.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.forword).setOnClickListener(this);
		findViewById(R.id.fresh).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.myview);
		// A plain WebViewClient keeps followed links inside this WebView, which the back and
		// forward buttons then navigate.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		// The popup entry ids 0 and 1 are the arg values that listPopClickListener puts into the
		// URL.
		SearchExamVo vo = new SearchExamVo();
		vo.id = 0;
		vo.title = "按科目";
		examPop.adapter.addData(vo);
		SearchExamVo vo2 = new SearchExamVo();
		vo2.id = 1;
		vo2.title = "按学生";
		examPop.adapter.addData(vo2);
		examPop.adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				Toast.makeText(this, "已经是第一页了！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.forword:
			if (webView.canGoForward()) {
				webView.goForward();
			} else {
				Toast.makeText(this, "已经是最后一页了！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.fresh:
			webView.reload();
			break;
		// The left title doubles as the close button.
		case R.id.titleLeft:
			finish();
			break;
		default:
			break;
		}
	}

	PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			// Unchecking fires onCheckedChanged with false, which calls dismiss again on the popup
			// that is already closing.
			righText.setChecked(false);
		}
	};

	AdapterView.OnItemClickListener listPopClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (examPop.adapter.getItem(position).id) {
			case 0:
				righText.setText("按科目");
				String url = "http://203.0.113.10:83/school/web/exam/exam_teacher.jsp?arg=0&EX_ID="+ex_id;
				webView.loadUrl(url);
				break;
			case 1:
				righText.setText("按学生");
				String url2 = "http://203.0.113.10:83/school/web/exam/exam_teacher.jsp?arg=1&EX_ID="+ex_id;
				webView.loadUrl(url2);
				break;
			default:
				break;
			}
			// Dismissing here also unchecks the box through onDismissListener.
			examPop.dismiss();
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			System.out.println("点击。。。");
			examPop.showAsDropDown(righText);
		} else {
			System.out.println("取消。。。");
			examPop.dismiss();
		}
	}

}
