/*
 * Lets the user recharge an account by typing its name instead of picking one. The layout's single
 * fixed row is filled with prompt text and an editable field. Pressing the main button wraps the
 * trimmed text in a new GlbUserAttachItem with only user_name set. That item goes to the
 * confirmation screen under the same extra key the account picker uses.
 */
package com.android.miaomiaojy.activity.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.R;
import com.utils.StringUtils;
import com.utils.vo.GlbUserAttachItem;

@SuppressLint("UseSparseArrays")
public class StgRechargeOtherActivity extends Activity implements View.OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private Resources resources;
	LinearLayout LinearLayout;
	
	Button button;
	private LinearLayout llAccount;
	private TextView tvAccount;
	private EditText etAccount;
	private TextView tvToast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		resources = getResources();
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.activity_stgrechargeother);
		
		findViewById(R.id.Button).setOnClickListener(this);
		llAccount=(LinearLayout) findViewById(R.id.LinearLayoutcharge);
		tvAccount=(TextView) findViewById(R.id.TextViewcharge);
		tvToast=(TextView) findViewById(R.id.TextViewchargeinfo);
		etAccount=(EditText) findViewById(R.id.EditTextcharge);
		
		llAccount.setBackgroundResource(R.drawable.chargeview1);
		tvAccount.setText("当前账户:");
		tvToast.setText("为当前账号充值");
		// The field starts with prompt text, which is non-empty, so it passes the empty check in
		// onClick if left unchanged.
		etAccount.setText("自己输入");
		etAccount.setEnabled(true);
		
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.Button:
			// Trimmed first, so input made only of spaces counts as empty.
			String str=etAccount.getText().toString().trim();
			if(StringUtils.isEmpty(str)){
				Toast.makeText(context, "请输入账号", Toast.LENGTH_SHORT).show();
			  return;
			}
			GlbUserAttachItem item=new GlbUserAttachItem();
			item.user_name=str;
			Intent sure=new Intent(context, StgRechargeSureActivity.class);
			sure.putExtra("GlbUserAttachItem",item);
			startActivity(sure);
			break;
		default:finish();
			break;
		}
	}


}
