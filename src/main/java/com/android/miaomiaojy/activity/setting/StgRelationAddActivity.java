/*
 * Collects a name, a phone number and a relationship, checks them in that order, and posts them to
 * the server with the signed-in user's id, class id and user type. The submit button runs the
 * checks and starts a PostTask. The task's response handler either shows an error toast or returns
 * result code 1 to the caller and closes the screen.
 */
package com.android.miaomiaojy.activity.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.utils.HttpTask;
import com.utils.StringUtils;
import com.utils.json.InsertResultParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 申请附属号码
*/
@SuppressLint("UseSparseArrays")
public class StgRelationAddActivity extends Activity implements
		View.OnClickListener {

	private Context context;
	private TextView back;
	private EditText name;
	private EditText tel;
	private EditText relate;

	LinearLayout LinearLayout;

	/**
	 * Routes both the title text and the submit button to this activity's onClick, so the title
	 * also works as a back button.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_stgrelationadd);
		LinearLayout = (LinearLayout) this.findViewById(R.id.LinearLayout);
		back = (TextView) this.findViewById(R.id.titleLeft);
		back.setText("申请附属号");
		back.setOnClickListener(this);
		name = (EditText) this.findViewById(R.id.editText1);
		tel = (EditText) this.findViewById(R.id.editText2);
		relate = (EditText) this.findViewById(R.id.editText3);
		this.findViewById(R.id.buttonsubmit).setOnClickListener(this);
	}

	/**
	 * The submit button is the only view handled specially; any other clicked view, here the
	 * title, closes the activity without setting a result.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonsubmit:
			String oldStr = this.name.getText().toString().trim();
			String newStr;
			String douStr;
			// Each check stops at the first failure with a toast, so a later field is read only
			// after every earlier field passes.
			if (StringUtils.isEmpty(oldStr)) {
				Toast.makeText(context, "请输入姓名", Toast.LENGTH_SHORT).show();
			}
			else {
				// The phone must be non-empty, pass StringUtils.isNumber, have at least 11
				// characters and start with 1, and each failure shows the same prompt. For
				// example, 12345678901 passes, while the 10-character 1234567890 fails the length
				// check.
				newStr = this.tel.getText().toString().trim();
				if (StringUtils.isEmpty(newStr)) {
					Toast.makeText(context, "请填写电话号码", Toast.LENGTH_SHORT).show();
				}
				else if (!StringUtils.isNumber(newStr)) {
					Toast.makeText(context, "请填写电话号码", Toast.LENGTH_SHORT).show();					
				} 
				else if (newStr.length() < 11) {
					Toast.makeText(context, "请填写电话号码", Toast.LENGTH_SHORT).show();
				}
				else if (!newStr.substring(0, 1).equals("1")) {
					Toast.makeText(context, "请填写电话号码", Toast.LENGTH_SHORT).show();
				}
				else {
					douStr = this.relate.getText().toString().trim();
					if (StringUtils.isEmpty(douStr)) {
						Toast.makeText(context, "请输入关系", Toast.LENGTH_SHORT).show();
					} 
					else {
						// false is passed as showProgress.
						PostTask task = new PostTask(context, false);
						MyApplication userApplication = (MyApplication) getApplicationContext();
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// userId, classId and userType are read from the MyApplication user state,
						// which is dereferenced directly. The relationship text is sent under the
						// field userStatus.
						params.add(new BasicNameValuePair("userId", String.valueOf(userApplication.getUserUtil().getUserVo().userId)));
						params.add(new BasicNameValuePair("userName", oldStr));
						params.add(new BasicNameValuePair("userTel",newStr ));
						params.add(new BasicNameValuePair("userStatus", douStr));
						params.add(new BasicNameValuePair("classId", String.valueOf(userApplication.getUserUtil().myClassId)));
						params.add(new BasicNameValuePair("userType",  String.valueOf(userApplication.getUserUtil().getUserVo().gu_type)));
						String url = "http://203.0.113.10:83/service/UserCenter/PostUserAttach.au";
						task.execute(url, params);
					}					
				}
			}			
			break;
		default:
			this.finish();
			break;
		}
	}

	class PostTask extends HttpTask {

		public PostTask(Context context, Boolean showProgress) {
			super(context, showProgress);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty result and a JSON parse failure both report a system error, while
			// "-9" is reported as network unavailable.
			if (result != null && result.length() > 0) {
				if ("-9".equals(result)) {
					Toast.makeText(StgRelationAddActivity.this.context, "网络不可用", Toast.LENGTH_SHORT).show();
				}else {
					InsertResultParser wbParse = new InsertResultParser();
					try {
						// Only a parsed code of 1 counts as success: it sets result code 1 for the
						// launching activity and closes this screen. Any other code shows an
						// add-failed toast.
						int resultCode = wbParse.parse(result);
						if (resultCode != 1) {
							Toast.makeText(StgRelationAddActivity.this.context, "添加失败", Toast.LENGTH_SHORT).show();
						}else {
							setResult(1);
							finish();
						}
					} catch (JSONException e) {
						Toast.makeText(StgRelationAddActivity.this.context, "系统错误", Toast.LENGTH_SHORT).show();
					}
				}
				
			}else {
				Toast.makeText(StgRelationAddActivity.this.context, "系统错误", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
