/*
 * Parses the reply of an HttpTask request into notice items and a server date, and reports them to
 * a NoticeCallback with the date as the first argument. onPostExecute sends -2 for a null or empty
 * reply and -1 for exactly "-1". It sends -3 when GetNoticesParser throws, and otherwise the
 * parser's own code. The notices and date are delivered only when that code is 1.
 */
package com.utils.task;

import android.content.Context;

import com.utils.HttpTask;
import com.utils.json.GetNoticesParser;
import com.utils.vo.DataItem;

import java.util.List;

import org.json.JSONException;

public class GetNoticesTask extends HttpTask {
	
	public interface NoticeCallback {
		void precessResult(String serverDate,List<DataItem> notices, int resultCode);
	}
	
	/**
	 * May be null; each call below is guarded, so with no callback the result is discarded.
	 */
	NoticeCallback noticeCallback;
	
	public GetNoticesTask(Context context, Boolean isLoading,
			NoticeCallback callback) {
		// The isLoading argument is ignored here; the superclass always gets false, false.
		super(context, false,false);
		this.noticeCallback = callback;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null && result.length() > 0) {
			if ("-1".equals(result)) {
				if (noticeCallback != null) {
					noticeCallback.precessResult(null,null, -1);
				}
			} else {
				GetNoticesParser noticesParser = new GetNoticesParser();
				int resultCode = -2;
				try {
					resultCode = noticesParser.parse(result);
					// A null callback also reaches this branch, but then nothing is delivered.
					if (resultCode == 1 || noticeCallback == null) {
						List<DataItem> notices = noticesParser.notices;
						if (noticeCallback != null) {
							noticeCallback.precessResult(noticesParser.serverDate, notices,1);
						}
					} else {
						if (noticeCallback != null) {
							noticeCallback.precessResult(null,null, resultCode);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (noticeCallback != null) {
						noticeCallback.precessResult(null,null, -3);
					}
				}
			}
		} else {
			if (noticeCallback != null) {
				noticeCallback.precessResult(null,null, -2);
			}
		}
	}
	
}
