/*
 * Reports the outcome of a group update through the inherited callback. Unlike the tasks that
 * fetch data, it always passes null data, so callers tell success from failure by the code alone.
 * The code is whatever MfParser returns, -2 for an empty reply, -1 for the literal "-1", or -3 on
 * a JSONException.
 */
package com.utils.task.studentinfo;

import android.content.Context;

import com.utils.HttpTask;
import com.utils.json.MfParser;

import org.json.JSONException;

public class UpdateGroupTask extends HttpTask {

	public UpdateGroupTask(Context context, Boolean showLoading,
			Callback hRes) {
		super(context, showLoading);
		callback = hRes;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null || result.length() <= 0) {
			if (callback != null) {
				callback.precessResult(null, -2);
			}
		} else {
			if ("-1".equals(result)) {
				if (callback != null) {
					callback.precessResult(null, -1);
				}
			} else {
				MfParser parser = new MfParser();
				try {
					int responseCode = parser.parse(result);
					if (callback != null) {
						callback.precessResult(null, responseCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (callback != null) {
						callback.precessResult(null,
								-3);
					}
				}
			}
		}
	}
}
