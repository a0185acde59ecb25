/*
 * Shows the static about screen and sets its title text, which also serves as the back control
 * that closes the screen.
 */
package com.android.miaomiaojy.activity.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.miaomiaojy.R;

@SuppressLint("UseSparseArrays") 
public class StgAboutActivity extends Activity implements View.OnClickListener {
	private TextView back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stgabout);
		
		back=(TextView) findViewById(R.id.titleLeft);
		back.setText("关于我们");
		back.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Back is the only view registered with this listener, so any click finishes the screen.
		v.getId();
		this.finish();
	}
}
