/*
 * Shows the recharge form for the logged-in account. The account field is filled with the current
 * user name from MyApplication and disabled so it cannot be edited. Pressing the confirm button
 * wraps that name in a GlbUserAttachItem and starts StgRechargeSureActivity with it as the extra
 * "GlbUserAttachItem". Any other click finishes the activity.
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

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.utils.vo.GlbUserAttachItem;
import com.utils.vo.UserVo;

/**
 * 
 * 使用当前账号充值
 *
 */
@SuppressLint("UseSparseArrays")
public class StgRechargeMeActivity extends Activity implements View.OnClickListener {
	
	private Context context;
	private Resources resources;
	private LayoutInflater inflater;

	private LinearLayout llAccount;
	private TextView tvAccount;
	private TextView tvToast;
	private EditText etAccount;
	Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		
		resources = this.getResources();
		inflater = LayoutInflater.from(context);
		// The user record is fetched before the layout is set and is used below to prefill the
		// account field through getUserName.
		MyApplication app = (MyApplication) this.getApplicationContext();
		UserVo uservo = app.getUserUtil().getUserVo();
		
		this.setContentView(R.layout.activity_stgrechargeme);
		
		findViewById(R.id.Button).setOnClickListener(this);// 确认充值
		
		llAccount = (LinearLayout)findViewById(R.id.LinearLayoutcharge);
		tvAccount = (TextView)findViewById(R.id.TextViewcharge);
		tvToast = (TextView)findViewById(R.id.TextViewchargeinfo);
		etAccount = (EditText)findViewById(R.id.EditTextcharge);
		llAccount.setBackgroundResource(R.drawable.chargeview1);
		tvAccount.setText("当前账户:");
		tvToast.setText("使用当前账号进行充值");
		etAccount.setText(uservo.getUserName());
		etAccount.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id)
		{
		case R.id.Button:
			// Only user_name is set on the item. Passing it through putExtra requires
			// GlbUserAttachItem to be Serializable or Parcelable.
			GlbUserAttachItem guait = new GlbUserAttachItem();
			guait.user_name = etAccount.getText().toString();
			Intent itent = new Intent(context, StgRechargeSureActivity.class);
			itent.putExtra("GlbUserAttachItem", guait);
			startActivity(itent);
			break;
		default:
			this.finish();
			break;
		}
	}
}
