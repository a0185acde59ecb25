/*
 * Handles the reply to a device registration request by recording success in preferences.
 */
package com.utils.task;

import android.content.Context;

import com.utils.HttpTask;
import com.utils.MPrefsUtils;

public class RegistDeviceTask extends HttpTask {

    private Context mContext;

	public RegistDeviceTask(Context context, Boolean isLoading,
                            Callback callback) {
		super(context, isLoading);
        mContext = context;
		this.callback = callback;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A null or empty reply calls back with -2, and exactly "-1" calls back with -1.
		if (result != null && result.length() > 0) {
			if ("-1".equals(result)) {
				if (callback != null) {
					callback.precessResult(null, -1);
				}
			} else {
				// Any other non-empty reply stores the flag without parsing the reply, and the
				// callback is not called on this path.
				MPrefsUtils.storePrefs("isRegistDevice",true,mContext);
			}
		} else {
			if (callback != null) {
				callback.precessResult(null,-2);
			}
		}
	}
}
