/*
 * Turns the server's reply to an upload into one call on the ResourceCallback given to the
 * constructor, after the base class has handled the result. The reply is sorted into empty, the
 * literal "-1", unreadable JSON, a rejected code, or success, and each case reports either a path
 * or null together with a code.
 */
package com.utils.task;

import android.content.Context;

import com.utils.HttpTask;
import com.utils.json.ResourceParser;

import org.json.JSONException;

public class UploadImageTask extends HttpTask {
	/**
	 * Gets the resource path, or null on any failure. The code is 1 on success, -2 for an empty
	 * reply, -1 for "-1", -3 for a JSONException, or else the code that ResourceParser returned.
	 */
	public interface ResourceCallback {
		public void precessResult(String resourcePath, int responseCode);
	}

	ResourceCallback resCallback;

	public UploadImageTask(Context context, Boolean showLoading,
			ResourceCallback hRes) {
		super(context, showLoading);
		resCallback = hRes;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null || result.length() <= 0) {
			if (resCallback != null) {
				resCallback.precessResult(null, -2);
			}
		} else {
			if ("-1".equals(result)) {
				if (resCallback != null) {
					resCallback
							.precessResult(null, -1);
				}
			} else {
				ResourceParser parser = new ResourceParser();
				try {
					int responseCode = parser.parse(result);
					if (responseCode != 1) {
						if (resCallback != null) {
							resCallback.precessResult(null, responseCode);
						}
					} else {
						if (resCallback != null) {
							// The path is parser.http followed directly by parser.file, with no
							// separator added.
							resCallback.precessResult(parser.http
									+ parser.file, 1);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (resCallback != null) {
						resCallback.precessResult(null,
								-3);
					}
				}
			}
		}
	}
}
