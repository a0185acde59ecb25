/*
 * Reads a list of advices from the server reply with GetAdvicesParser and hands it to the
 * inherited callback, which the constructor sets. The reply goes through fixed checks in order:
 * null or empty gives -2, the literal "-1" gives -1, a JSONException gives -3, and a parsed code
 * other than 1 is passed on with null data.
 */
package com.utils.task.studentinfo;

import android.content.Context;

import com.utils.HttpTask;
import com.utils.json.studentinfo.GetAdvicesParser;
import com.utils.vo.DataItem;

import java.util.List;

import org.json.JSONException;

public class GetAdvicesByDestTask extends HttpTask {

	public GetAdvicesByDestTask(Context context, Boolean showLoading,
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
				GetAdvicesParser parser = new GetAdvicesParser();
				try {
					int responseCode = parser.parse(result);
					if (responseCode != 1) {
						if (callback != null) {
							callback.precessResult(null, responseCode);
						}
					} else {
						// On code 1, the parser's advices list is passed on as the same reference.
						List<DataItem> advices = parser.advices;
						if (callback != null) {
							callback.precessResult(advices, 1);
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
