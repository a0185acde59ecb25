/*
 * Shows and edits the new-message alert settings: three checkboxes for receive, sound and vibrate,
 * and a three-way do-not-disturb radio group. onCreate wires the listeners and then loads the
 * saved preferences into the widgets. Each change is written back to preferences at once through
 * MPrefsUtils. Pressing the title sends the chosen radio mode to the push service as a receive
 * flag plus a start and end time. The screen closes only when a non-empty response other than "-9"
 * comes back.
 */
package com.android.miaomiaojy.activity.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.model.Constants;
import com.utils.HttpTask;
import com.utils.MPrefsUtils;
import com.utils.vo.UserVo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 新消息提醒设置
*/
@SuppressLint("UseSparseArrays")
public class StgToastActivity extends Activity implements View.OnClickListener {
	private Context context;
	private TextView back;
	private CheckBox recive;
	private CheckBox voice;
	private CheckBox vibrate;
	private RadioGroup radioGroup;

	/**
	 * In-memory copies of the stored alert flags, loaded in bindStoreInfo and updated by the
	 * checkbox listener.
	 */
	private boolean isVoiceOpend = false;
	private boolean isVibrateOpend = false;
	private boolean isReceiveMessage;
	/**
	 * Stored do-not-disturb mode; 0, 1 and 2 match radio0, radio1 and radio2.
	 */
	private int disturbMode = 0;

	private Resources resources;
	private LayoutInflater inflater;

	LinearLayout LinearLayout;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		resources = getResources();
		inflater = LayoutInflater.from(context);

		setContentView(R.layout.activity_stgtoast);
		LinearLayout = (LinearLayout) this.findViewById(R.id.LinearLayout);
		back = (TextView) this.findViewById(R.id.titleLeft);
		back.setText("新消息提醒");
		back.setOnClickListener(this);

		recive = (CheckBox) this.findViewById(R.id.CheckBox1);
		voice = (CheckBox) this.findViewById(R.id.CheckBox2);
		vibrate = (CheckBox) this.findViewById(R.id.CheckBox3);

		// The listeners are attached before bindStoreInfo sets the widgets, so restoring the saved
		// state can fire them and write the values just read back to preferences.
		recive.setOnCheckedChangeListener(check);
		voice.setOnCheckedChangeListener(check);
		vibrate.setOnCheckedChangeListener(check);

		radioGroup = (RadioGroup) this.findViewById(R.id.radioGroup1);
		radioGroup.setOnCheckedChangeListener(radio);

		this.bindStoreInfo();
	}

	/**
	 * The three flags default to true when nothing is stored, while the mode is read with
	 * getIntPrefs without a default argument. A mode other than 0, 1 or 2 leaves the radio group
	 * as the layout set it.
	 */
	private void bindStoreInfo() {
		this.isReceiveMessage = MPrefsUtils.getBooleanPrefs(
				Constants.PREFS_MESSAGE_ALERT_IS_RECEIVE,
				getApplicationContext(), true);
		this.isVoiceOpend = MPrefsUtils
				.getBooleanPrefs(Constants.PREFS_MESSAGE_ALERT_VOICE,
						getApplicationContext(), true);
		this.isVibrateOpend = MPrefsUtils.getBooleanPrefs(
				Constants.PREFS_MESSAGE_ALERT_VIBRATE,
				getApplicationContext(), true);
		this.disturbMode = MPrefsUtils.getIntPrefs(
				Constants.PREFS_MESSAGE_ALERT_DISTRUB_MODE,
				getApplicationContext());

		this.recive.setChecked(this.isReceiveMessage);
		this.voice.setChecked(this.isVoiceOpend);
		this.vibrate.setChecked(this.isVibrateOpend);

		switch (this.disturbMode) {
		case 0:
			this.radioGroup.check(R.id.radio0);
			break;
		case 1:
			this.radioGroup.check(R.id.radio1);
			break;
		case 2:
			this.radioGroup.check(R.id.radio2);
			break;
		}
	}

	/**
	 * Shared by all three checkboxes: it dispatches on the view id, updates the matching field and
	 * stores the new value at once.
	 */
	CompoundButton.OnCheckedChangeListener check = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.CheckBox1:
				StgToastActivity.this.isReceiveMessage = isChecked;
				MPrefsUtils
						.storePrefs(
								Constants.PREFS_MESSAGE_ALERT_IS_RECEIVE,
								Boolean.valueOf(isChecked),
								StgToastActivity.this.getApplicationContext());
				break;
			case R.id.CheckBox2:
				StgToastActivity.this.isVoiceOpend = isChecked;
				MPrefsUtils.storePrefs(
						Constants.PREFS_MESSAGE_ALERT_VOICE,
						Boolean.valueOf(isChecked),
						StgToastActivity.this.getApplicationContext());
				break;
			case R.id.CheckBox3:
				StgToastActivity.this.isVibrateOpend = isChecked;
				MPrefsUtils.storePrefs(
						Constants.PREFS_MESSAGE_ALERT_VIBRATE,
						Boolean.valueOf(isChecked),
						StgToastActivity.this.getApplicationContext());
				break;
			}
		}
	};

	/**
	 * Stores the selected index 0, 1 or 2 under the disturb-mode key, which bindStoreInfo reads
	 * back on the next launch. The disturbMode field itself is not updated here.
	 */
	RadioGroup.OnCheckedChangeListener radio = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio0:
				MPrefsUtils.storePrefs(
						Constants.PREFS_MESSAGE_ALERT_DISTRUB_MODE, 0,
						StgToastActivity.this.getApplicationContext());
				break;
			case R.id.radio1:
				MPrefsUtils.storePrefs(
						Constants.PREFS_MESSAGE_ALERT_DISTRUB_MODE, 1,
						StgToastActivity.this.getApplicationContext());
				break;
			case R.id.radio2:
				MPrefsUtils.storePrefs(
						Constants.PREFS_MESSAGE_ALERT_DISTRUB_MODE, 2,
						StgToastActivity.this.getApplicationContext());
				break;
			}
		}
	};

	/**
	 * The title is the only handled view. Instead of closing directly, it sends the push setting,
	 * and the response handler finishes the activity.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleLeft:
			PushReceive();			
			break;
		}
	}

	/**
	 * Maps the checked radio to request fields: radio0 sends isReceive 0 with 0000 to 0000, radio1
	 * sends isReceive 1 from 0800 to 2200, and radio2 sends isReceive 1 from 0000 to 2400. If no
	 * radio is checked, only userId is sent.
	 */
	private void PushReceive(){
		int checkedId = radioGroup.getCheckedRadioButtonId();
		MyApplication mApplicatopn = (MyApplication) this.getApplicationContext();
		UserVo userVo = mApplicatopn.getUserUtil().getUserVo();
		// true is passed as showProgress.
		PushReceiveTask task = new PushReceiveTask(context, true);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", String.valueOf(userVo.userId)));
        if (R.id.radio0 == checkedId) {
        	params.add(new BasicNameValuePair("isReceive", "0"));
			params.add(new BasicNameValuePair("startDate", "0000"));
			params.add(new BasicNameValuePair("endDate", "0000"));
        }else if (R.id.radio1 == checkedId) {
			params.add(new BasicNameValuePair("isReceive", "1"));
			params.add(new BasicNameValuePair("startDate", "0800"));
			params.add(new BasicNameValuePair("endDate", "2200"));
        }else if (R.id.radio2 == checkedId) {
			params.add(new BasicNameValuePair("isReceive", "1"));
			params.add(new BasicNameValuePair("startDate", "0000"));
			params.add(new BasicNameValuePair("endDate", "2400"));
        }
		String url = "http://203.0.113.10:83/service/Push/SetDeviceReceive.svc";
		task.execute(url, params);
	}
	
	class PushReceiveTask extends HttpTask{

		public PushReceiveTask(Context context, Boolean showProgress) {
			super(context, showProgress);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Any non-empty result other than "-9" closes the screen without the result being
			// inspected. "-9" shows a network-unavailable toast, and a null or empty result leaves
			// the screen open with no message.
			if (result != null && result.length() > 0) {
				if ("-9".equals(result)) {
					Toast.makeText(StgToastActivity.this.context, "网络不可用", Toast.LENGTH_SHORT).show();
				}else {
					finish();
				}
			}
		}
	}
}
