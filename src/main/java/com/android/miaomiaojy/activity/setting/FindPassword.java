/*
 * Shows a password-recovery screen where a radio choice picks between recovering by phone number
 * alone and recovering with a login name, password and phone number. The radio listener stores the
 * choice in type and shows or hides the extra input rows. The submit handler checks the network
 * and the phone format, then sends the matching form fields through an HttpTask subclass. Both
 * task subclasses hide the loading view when the reply arrives and print any non-empty body to
 * standard output.
 */
package com.android.miaomiaojy.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.BaseActivity;
import com.utils.HttpTask;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FindPassword extends BaseActivity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener{

	private Context context;
	private RadioGroup radioGroup;
	private RadioButton radioBtn1,radioBtn2;
	private TextView back;
	private Button submit;
	private EditText name,pass,telephone;
	private LinearLayout layout1,layout2;
	
	// 1: recover own password by phone number, 2: recover for another account
	private int type=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_findpass);
		
		radioGroup=(RadioGroup) findViewById(R.id.radioGroup1);
		radioBtn1=(RadioButton) findViewById(R.id.radioButton1);
		radioBtn2=(RadioButton) findViewById(R.id.radioButton2);
		back=(TextView) findViewById(R.id.titleLeft);
		back.setText("忘记密码");
		back.setOnClickListener(this);
		submit=(Button)findViewById(R.id.btLogout);
		submit.setOnClickListener(this);
		name=(EditText) findViewById(R.id.editName);
		pass=(EditText) findViewById(R.id.editPassword);
		telephone=(EditText) findViewById(R.id.editTelephone);
		layout1=(LinearLayout) findViewById(R.id.acountLayout);
		layout2=(LinearLayout) findViewById(R.id.passLayout);
		radioGroup.setOnCheckedChangeListener(this);
		// Checking the first button explicitly fires onCheckedChanged, so the extra rows start
		// hidden and type matches the visible selection.
		radioGroup.check(R.id.radioButton1);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An id matching neither button leaves type and the row visibility unchanged.
		switch(checkedId)
		{
		case R.id.radioButton1:
			type=1;
			layout1.setVisibility(LinearLayout.GONE);
			layout2.setVisibility(LinearLayout.GONE);
			break;
		case R.id.radioButton2:
			type=2;
			layout1.setVisibility(LinearLayout.VISIBLE);
			layout2.setVisibility(LinearLayout.VISIBLE);
			break;
		}
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btLogout:
			boolean isConnect=StringUtils.netWorkCheck(context);
			// On no network, or on a bad phone number below, the break leaves the outer case
			// early, so no request is sent and the screen stays open.
			if(!isConnect)
			{
				toastShort(getString(R.string.network_connect_fail));
				break;
			}
			String tele=telephone.getText().toString();
			if(!StringUtils.isMobile(tele))
			{
				Toast.makeText(this, "请输入合理的手机号！", Toast.LENGTH_SHORT).show();
				break;
			}
			// type is only ever 1 or 2 here, as set by the radio listener.
			switch(type)
			{
			case 1:
				findBySelf(true,tele);
				break;
			case 2:
				// Name and password are sent as typed with no empty check; only the phone number
				// is validated.
				String nameString=name.getText().toString();
				String passString=pass.getText().toString();
				findByOther(true,nameString,passString,tele);
				break;
			}
			finish();
			break;
		case R.id.titleLeft:
			finish();
			break;
		}
	}
	
	private void findBySelf(boolean isShowLoadingView,String number) {

		// Both callers pass true, so the loading view is shown before each request; the matching
		// hide happens in the task's onPostExecute.
		if (isShowLoadingView) {
			showLoadingView();
		}
		MySelfTask task = new MySelfTask(context, false);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("GU_LOGIN_NAME", number));
		
		String url = "http://192.168.1.36/service/pwd/pwd";
		task.execute(url, list);
	}
	
	private void findByOther(boolean isShowLoadingView,String name,String password,String telehone) {

		if (isShowLoadingView) {
			showLoadingView();
		}
		OtherTask task = new OtherTask(context, false);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("GU_LOGIN_NAME", name));
		list.add(new BasicNameValuePair("GU_PASSWORD", password));
		// Here GU_LOGIN_NAME carries the typed name, and the phone number goes under its own key,
		// unlike findBySelf where the phone is the login name.
		list.add(new BasicNameValuePair("GU_LOGIN_NAME_other",telehone));
		
		String url = "http://192.168.1.36/service/pwd/pwd_";
		task.execute(url, list);
	}
	
	class MySelfTask extends HttpTask
	{

		public MySelfTask(Context context,Boolean showLoadingView) {
			super(context,showLoadingView);
		}

		@Override
		protected void onPostExecute(String result) {
			// Calling super first lets HttpTask finish its own completion handling before the
			// loading view is hidden.
			super.onPostExecute(result);
			FindPassword.this.hideLoadingView();
			if(result!=null&&result.length()>0)
			{
				System.out.println(result);
			}
		}
		
	}
	
	/**
	 * Handles the reply to the second form in the same way as MySelfTask.
	 */
	class OtherTask extends HttpTask
	{

		public OtherTask(Context context, Boolean showLoadingView) {
			super(context, showLoadingView);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// FindPassword.this reaches the outer activity, and the loading view is hidden even
			// when result is null or empty.
			FindPassword.this.hideLoadingView();
			if(result!=null&&result.length()>0)
			{
				System.out.println(result);
			}
		}
		
	}

}
