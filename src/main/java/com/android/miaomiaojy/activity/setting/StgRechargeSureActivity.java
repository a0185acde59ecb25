/*
 * Confirmation screen for a recharge. It reads the GlbUserAttachItem sent by either recharge
 * screen, shows that account's name, and puts the signed-in user's name into the editable field.
 * The title view closes the screen through the default branch of onClick.
 */
package com.android.miaomiaojy.activity.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.utils.vo.GlbUserAttachItem;
import com.utils.vo.UserVo;

@SuppressLint("UseSparseArrays")
public class StgRechargeSureActivity extends Activity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
	private Context context;
	private LayoutInflater inflater;
	private Resources resources;
	TextView back;
	GlbUserAttachItem itemUser;
	Button button;
	private LinearLayout llAccount;
	private TextView tvAccount;
	private EditText etAccount;
	private TextView tvToast;
	private RadioGroup radioGroup;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		resources = getResources();
		inflater = LayoutInflater.from(context);
		
		// A value of the wrong type under this key throws on the cast; the screen then shows an
		// error toast and closes before any layout is set.
		try {
			itemUser=(GlbUserAttachItem) getIntent().getSerializableExtra("GlbUserAttachItem");
		} catch (Exception e) {
			Toast.makeText(context, "账号错误！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
            // Read only to fill etAccount with the signed-in user's name below.
            MyApplication application=(MyApplication) getApplicationContext();
	        UserVo uservo=application.getUserUtil().getUserVo();
		
		setContentView(R.layout.activity_stgrechargesure);
		back = (TextView) findViewById(R.id.titleLeft);
		back.setText("充值");
		back.setOnClickListener(this);
		radioGroup=(RadioGroup) findViewById(R.id.radioGroup);		
		radioGroup.setOnCheckedChangeListener(this);
		findViewById(R.id.Button).setOnClickListener(this);
		llAccount=(LinearLayout) findViewById(R.id.LinearLayoutcharge);
		tvAccount=(TextView) findViewById(R.id.TextViewcharge);
		tvToast=(TextView) findViewById(R.id.TextViewchargeinfo);
		etAccount=(EditText) findViewById(R.id.EditTextcharge);
		
		llAccount.setBackgroundResource(R.drawable.chargeview1);
		// Uses the item from the extra; when it comes from the manual-entry screen, only user_name
		// is filled in.
		tvAccount.setText("充值账号:"+itemUser.user_name);
		tvToast.setText("请确认账号无误并选择充值方式");
		etAccount.setText(uservo.getUserName());
		etAccount.setEnabled(true);	
		
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
		switch (arg1) {
		default:break;
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.Button:
			
			break;
		default:finish();
			break;
		}
	}


}
