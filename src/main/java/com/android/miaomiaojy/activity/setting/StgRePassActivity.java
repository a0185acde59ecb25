/*
 * Lets the user change the account password. onClick checks the three fields in order and stops at
 * the first problem with a toast. ChangePass then sends the user id with the current and new
 * password to the password service via ChangePassTask. On a successful response the task stores
 * the new password in the application's user utility and closes the screen. Any other outcome
 * leaves the stored password unchanged.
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
import com.utils.json.MfParser;
import com.utils.vo.UserVo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 密码
 *
 */
@SuppressLint("UseSparseArrays")
public class StgRePassActivity extends Activity implements View.OnClickListener {
	
	private Context context;

	LinearLayout LinearLayout;
	
	private TextView back;
	private EditText oldp;
	private EditText newp;
	private EditText doup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		
		this.setContentView(R.layout.activity_stgrepass);
		LinearLayout = (LinearLayout) this.findViewById(R.id.LinearLayout);
		back = (TextView) this.findViewById(R.id.titleLeft);
		back.setText("修改密码");
		back.setOnClickListener(this);
		
		oldp = (EditText) this.findViewById(R.id.editText1);
		newp = (EditText) this.findViewById(R.id.editText2);
		doup = (EditText) this.findViewById(R.id.editText3);
		
		findViewById(R.id.buttonsubmit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonsubmit:
			// Checks run in order: empty old password, empty new, empty confirmation, mismatch,
			// then length. Only the first one that fails is reported.
			String opass = oldp.getText().toString().trim();
			if(StringUtils.isEmpty(opass)){
				Toast.makeText(context, "请输入原始密码", Toast.LENGTH_SHORT).show();
				return;
			}
			String npass = newp.getText().toString().trim();
			if(StringUtils.isEmpty(npass)){
				Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
				return;
			}
			String dpass = doup.getText().toString().trim();
			if(StringUtils.isEmpty(dpass)){
				Toast.makeText(context, "请输入确认密码", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!dpass.equals(npass)){
				Toast.makeText(context, "两次密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			// Length is counted after trimming and must be 6 to 16 characters inclusive. For
			// example, a 5-character password is rejected and a 16-character one passes.
			if(!(npass.length() >= 6 && npass.length() <= 16)){
				Toast.makeText(context, "请输入合乎规则的密码", Toast.LENGTH_SHORT).show();
				return;
			}
			//修改密码
			this.ChangePass(opass, npass);
			break;
		default:
			this.finish();
			break;
		}
	}
	
	/**
	 * HttpTask subclass that handles the change-password reply and, on success, updates the
	 * locally stored password.
	 */
	class ChangePassTask extends HttpTask
	{
		public ChangePassTask(Context context, Boolean showProgress) {
			super(context, showProgress);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (null != result && result.length() > 0) {
				// The literal "-9" is handled as a network-unavailable result before JSON parsing.
				// A null or empty result shows nothing.
				if ("-9".equals(result)) {
					Toast.makeText(StgRePassActivity.this.context, "网络不可用", Toast.LENGTH_SHORT).show();
					return;
				}
				MfParser parser = new MfParser();
				try {
					if (parser.parse(result) == 1) {
						((MyApplication) getApplicationContext()).getUserUtil().setLoginPassword(newp.getText().toString().trim());
						Toast.makeText(StgRePassActivity.this.context, "修改成功", Toast.LENGTH_SHORT).show();
						finish();

					} else {
						// Any result other than 1 shows the message that MfParser extracted from
						// the response.
						Toast.makeText(StgRePassActivity.this.context, parser.message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException ex) {
					Toast.makeText(StgRePassActivity.this.context, "json解析错误", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * 修改密码
	 * */
	private void ChangePass(String oldpass, String newpass)
	{
		// Only the user id is taken from the application's UserVo, which is dereferenced without a
		// null check.
		final MyApplication app = (MyApplication)this.getApplicationContext();
		UserVo uservo = app.getUserUtil().getUserVo();
	    	
        int UserId = uservo.userId;
        
        ChangePassTask task = new ChangePassTask(context, true);
		List<NameValuePair> args = new ArrayList<NameValuePair>();
		
		args.add(new BasicNameValuePair("userId",  String.valueOf(UserId)));
		// The request carries the fields currentPwd and newPwd alongside userId as a decimal
		// string.
		args.add(new BasicNameValuePair("currentPwd", oldpass));
		args.add(new BasicNameValuePair("newPwd", newpass));
			
		final String uripath = "http://203.0.113.10:83/service/UserCenter/ChangePassword.au";
		task.execute(uripath, args);
	}
}
