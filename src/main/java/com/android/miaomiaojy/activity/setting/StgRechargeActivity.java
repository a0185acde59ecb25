/*
 * Hosts a recharge screen with three tabs, one per target account type, each backed by its own
 * activity launched through an Intent. A RadioGroup in the layout acts as the visible tab
 * switcher. onCheckedChanged maps each radio button id to a tab tag and selects that tab on the
 * TabHost. The back title closes the whole activity.
 */
package com.android.miaomiaojy.activity.setting;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.miaomiaojy.R;

/**
 * 充值
 *
 */
@SuppressLint("UseSparseArrays")
public class StgRechargeActivity extends TabActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private Context context;
	private Resources resources;
	private LayoutInflater inflater;
	
	LinearLayout LinearLayout;
	private TextView back;
	
	private TabHost tabHost;

	/**
	 * Tab tags: the radio handler selects tabs by these strings, so they must match the ones
	 * passed to newTabSpec.
	 */
	public static final String TAG_1 = "me";
	public static final String TAG_2 = "mine";
	public static final String TAG_3 = "other";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		resources = this.getResources();
		inflater = LayoutInflater.from(context);
		
		// Clears the fullscreen window flag so the status bar is shown.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.activity_stgrecharge);
		LinearLayout = (LinearLayout) this.findViewById(R.id.LinearLayout);
		back = (TextView) this.findViewById(R.id.titleLeft);
		back.setText("充值");
		back.setOnClickListener(this);
		
		tabHost = getTabHost();
		
		RadioGroup group = (RadioGroup) this.findViewById(R.id.radioGroupcharge);
		
		// Tabs are added in the order me, mine, other, each using the launcher icon as its
		// indicator. Switching is driven by the radio group, not by these indicators.
		tabHost.addTab(tabHost.newTabSpec(TAG_1).setIndicator(TAG_1,
				resources.getDrawable(R.drawable.ic_launcher)).setContent(
				new Intent(context, StgRechargeMeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAG_2).setIndicator(TAG_2,
				resources.getDrawable(R.drawable.ic_launcher)).setContent(
				new Intent(context, StgRechargeMineActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAG_3).setIndicator(TAG_3,
				resources.getDrawable(R.drawable.ic_launcher)).setContent(
				new Intent(context, StgRechargeOtherActivity.class)));
		// The listener is attached before check, so selecting the first radio button also runs
		// onCheckedChanged and shows the "me" tab.
		group.setOnCheckedChangeListener(this);
		
		group.check(R.id.radioButtonmy);
	}

	@Override
	public void onClick(View v) {
		v.getId();
		
		
		this.finish();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An unrecognized id falls through and leaves the current tab unchanged.
		switch (checkedId) {	
			case R.id.radioButtonmy:
				tabHost.setCurrentTabByTag(TAG_1);
				break;
			case R.id.radioButtonparrent:// 监护关系
				tabHost.setCurrentTabByTag(TAG_2);
				break;
			case R.id.radioButtonother:// 其他
				tabHost.setCurrentTabByTag(TAG_3);
				break;
		}
	}
}
