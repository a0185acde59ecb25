/*
 * Shows and edits the user's home address and a second free-text field. Its label depends on the
 * user type: "工作单位" (work unit) for types 1 and 3, and "紧急电话" (emergency phone) for type 2.
 * onCreate starts GetTask at once to fill both EditTexts from the server. The save button sends
 * both trimmed values through SetTask, which closes the screen on success. Both tasks show
 * "服务器错误！" for the "-1" reply and ignore null or empty replies.
 */
package com.android.miaomiaojy.activity.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.utils.HttpTask;
import com.utils.json.GetFamilyInfoParser;
import com.utils.json.InsertResultParser;
import com.utils.vo.UserVo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

@SuppressLint("UseSparseArrays")
public class StgUserInfoFamilyActivity extends Activity implements
		View.OnClickListener, android.widget.CompoundButton.OnCheckedChangeListener {

	private Context context;
	private Resources resources;
	private LayoutInflater inflater;
	private TextView back;
	LinearLayout LinearLayout;
	EditText home,info;
	TextView workOrTel;
	UserVo userVo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		resources = getResources();
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.activity_stguserinfofamily);

		LinearLayout = (LinearLayout) findViewById(R.id.LinearLayout);
		back = (TextView) findViewById(R.id.titleLeft);
		back.setText("家庭详情");
		back.setOnClickListener(this);

		findViewById(R.id.btLogout).setOnClickListener(this);
		home = (EditText) findViewById(R.id.EditTexth);
		workOrTel = (TextView) findViewById(R.id.TextViewworkortel);
		info = (EditText) findViewById(R.id.EditTextfw);
		MyApplication application=(MyApplication) getApplicationContext();
		userVo = application.getUserUtil().getUserVo();
		// Any other gu_type keeps the label from the layout.
		switch (userVo.gu_type) {
		case 1:
			workOrTel.setText("工作单位");
			break;
		case 2:
			workOrTel.setText("紧急电话");
			break;
		case 3:
			workOrTel.setText("工作单位");
			break;
		}
		// The fetch starts with a progress indicator, and both fields keep their layout text until
		// the reply arrives.
		GetTask task = new GetTask(context,true);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("userId", String
				.valueOf(userVo.userId)));
		String svcurl = "http://203.0.113.10:83/service/UserCenter/GetDetail.au";
		task.execute(svcurl, list);
		

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btLogout:
			// The values are only trimmed, with no empty check, so blank strings are sent as they
			// are.
			final String address=home.getText().toString().trim();
			final String company=info.getText().toString().trim();
			SetTask task = new SetTask(context,true );
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("userId", String
					.valueOf(userVo.userId)));
			list.add(new BasicNameValuePair("address",  address));
			// The second field is always sent as "company", whichever label the user type gave it.
			list.add(new BasicNameValuePair("company",  company));
			String svcurl = "http://203.0.113.10:83/service/UserCenter/SetDetail.au";
			task.execute(svcurl, list);
			break;
		default:
			// 返回
			finish();
			break;
		}
	}
	
	class SetTask extends HttpTask{

		public SetTask(Context context, Boolean proShow) {
			super(context, proShow);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0) {
				if ("-1".equals(result)) {
					Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT)
							.show();
				} else {
					InsertResultParser parser = new InsertResultParser();
					try {
						// Only code 1 counts as success and closes the screen; any other code
						// keeps it open with "修改失败！".
						int code = parser.parse(result);
						if (code == 1) {
							Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(context, "修改失败！", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	class GetTask extends HttpTask{

		public GetTask(Context context, Boolean proShow) {
			super(context, proShow);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0) {
				if ("-1".equals(result)) {
					Toast.makeText(context, "服务器错误！", Toast.LENGTH_SHORT)
							.show();
				} else {
					GetFamilyInfoParser parser = new GetFamilyInfoParser();
					try {
						int code = parser.parse(result);
						// The parser's address and company are read only after code 1. Otherwise
						// the fields keep what they had, and "系统错误" is shown.
						if (code == 1) {
							home.setText(parser.address);
							info.setText(parser.company);
						} else {
							Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}
