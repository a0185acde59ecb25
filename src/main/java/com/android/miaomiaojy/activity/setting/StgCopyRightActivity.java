package com.android.miaomiaojy.activity.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.miaomiaojy.R;

/**
 * 
 * 版权声明
 *
 */
@SuppressLint("UseSparseArrays")
public class StgCopyRightActivity extends Activity implements View.OnClickListener {
	
	private TextView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_stgcopyright);
		back = (TextView) this.findViewById(R.id.titleLeft);
		back.setText("版权声明");
		// This is the only view registered with this listener.
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		v.getId();
		
		
		// Any click reaching here ends the activity and returns to the previous screen.
		this.finish();
	}
}
