/*
 * Collects user feedback and posts it to the feedback service through an HttpTask subclass.
 * onClick validates the input, and PostFeedBack builds form parameters from the logged-in user
 * held by MyApplication plus the title and content. PostFeedBackTask.onPostExecute then interprets
 * the response and closes the screen on success. The title field is overwritten with fixed text
 * before validation, so only the content check can reject a submission.
 */
package com.android.miaomiaojy.activity.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.utils.HttpTask;
import com.utils.StringUtils;
import com.utils.json.MfParser;
import com.utils.vo.UserVo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 意见反馈
 *
 */
@SuppressLint("UseSparseArrays")
public class StgFeedbackActivity extends Activity implements View.OnClickListener {

	private Context context;
	private Resources resources;
	private LayoutInflater inflater;
	
	LinearLayout LinearLayout;
	private TextView back;
	
	private EditText tile;
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		resources = this.getResources();
		inflater = LayoutInflater.from(context);
		this.setContentView(R.layout.activity_stgfeedback);
		LinearLayout = (LinearLayout) this.findViewById(R.id.LinearLayout);
		back = (TextView) this.findViewById(R.id.titleLeft);
		back.setText("意见反馈");
		back.setOnClickListener(this);
		
		tile = (EditText) findViewById(R.id.editTextTitle);
		content = (EditText) findViewById(R.id.editTextinfo);
		findViewById(R.id.TextViewNow).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TextViewNow:
			// Filling the title here means ts is the fixed text and is never empty after trim, so
			// the first check below never fires.
			tile.setText("反馈");
			String ts = tile.getText().toString().trim();
			if(StringUtils.isEmpty(ts)){
				// A duration of 0 is the value of Toast.LENGTH_SHORT.
				Toast.makeText(context, "请输入您的意见和建议", 0).show();
				return;
			}
			String cs = content.getText().toString().trim();
			if(StringUtils.isEmpty(cs)){
				Toast.makeText(context, "请输入您的意见和建议", 0).show();
				return;
			}
			this.PostFeedBack(ts, cs);
			break;
		default:
			this.finish();
			break;
		}
		
	}
	
	/**
	 * HttpTask subclass whose onPostExecute turns the response text into a toast and, on success,
	 * closes the activity.
	 */
	class PostFeedBackTask extends HttpTask
	{
		public PostFeedBackTask(Context context, Boolean showProgress) {
			super(context, showProgress);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty result produces no message at all. The literal "-9" is treated as a
			// network-unavailable marker before any JSON parsing is attempted.
			if (null != result && result.length() > 0) {
				if ("-9".equals(result)) {
					Toast.makeText(StgFeedbackActivity.this.context, "网络不可用", Toast.LENGTH_SHORT).show();
					return;
				}
				MfParser parser = new MfParser();
				try {
					// A parse result of 1 counts as success and finishes the activity. Any other
					// value shows the parser's message, and malformed JSON shows a parse-error
					// toast instead.
					if (parser.parse(result) == 1) {
						Toast.makeText(StgFeedbackActivity.this.context, "提交成功", Toast.LENGTH_SHORT).show();
						finish();

					} else {
						Toast.makeText(StgFeedbackActivity.this.context, parser.message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException ex) {
					Toast.makeText(StgFeedbackActivity.this.context, "json解析错误", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * 提交反馈
	 * */
	private void PostFeedBack(String title, String content)
	{
		// The user id and name come from the UserVo held by the application's user utility, which
		// is expected to be non-null here.
		final MyApplication app = (MyApplication)this.getApplicationContext();
		UserVo uservo = app.getUserUtil().getUserVo();
	    	
        int UserId = uservo.userId;
        String UserName = uservo.getUserName();
        
        PostFeedBackTask task = new PostFeedBackTask(context, true);
		List<NameValuePair> args = new ArrayList<NameValuePair>();
		
		// Form fields sent as name/value pairs: userId as a decimal string, then userName, title
		// and content.
		args.add(new BasicNameValuePair("userId",  String.valueOf(UserId)));
		args.add(new BasicNameValuePair("userName", UserName));
		args.add(new BasicNameValuePair("title", title));
		args.add(new BasicNameValuePair("content", content));
			
		final String uripath = "http://203.0.113.10:83/service/Push/PostFeedBack.svc";
		// execute receives the service path and the argument list. The reply arrives in
		// PostFeedBackTask.onPostExecute.
		task.execute(uripath, args);
	}
}
