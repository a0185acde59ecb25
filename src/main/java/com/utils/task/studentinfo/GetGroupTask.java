/*
 * Reads the reply to a group request with GetGroupTaskParser and reports it through the inherited
 * callback that the constructor sets. A null or empty reply gives -2, the literal "-1" gives -1, a
 * JSONException gives -3, and a parsed code other than 1 is passed on with null data.
 */
package com.utils.task.studentinfo;

import android.content.Context;

import com.utils.HttpTask;
import com.utils.json.studentinfo.GetGroupTaskParser;

import org.json.JSONException;

public class GetGroupTask extends HttpTask {

	public GetGroupTask(Context context, Boolean showLoading,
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
				GetGroupTaskParser parser = new GetGroupTaskParser();
				try {
					int responseCode = parser.parse(result);
					if (responseCode != 1) {
						if (callback != null) {
							callback.precessResult(null, responseCode);
						}
					} else {
						if (callback != null) {
							// On success, the parser's datas is the data passed, with code 1.
							callback.precessResult(parser.datas,
									1);
						}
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
