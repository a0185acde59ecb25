/*
 * Parses the reply of an HttpTask request into news items and a server date with GetNewsesParser,
 * and reports them to a NewsCallback. The date comes first in the callback. A null or empty reply
 * gives -2, exactly "-1" gives -1, and a JSONException gives -3. Otherwise the parser's code is
 * passed on, and only code 1 carries the list and date.
 */
package com.utils.task;

import android.content.Context;

import com.utils.HttpTask;
import com.utils.json.GetNewsesParser;
import com.utils.vo.DataItem;

import java.util.List;

import org.json.JSONException;

public class GetNewsTask extends HttpTask {
	
	public interface NewsCallback {
		void precessResult(String serverDate,List<DataItem> newses, int resultCode);
	}
	
	/**
	 * May be null; every call below is guarded, so with no callback the result is dropped.
	 */
	NewsCallback newsCallback;
	
	public GetNewsTask(Context context, Boolean isLoading,
			NewsCallback callback) {
		super(context, isLoading);
		this.newsCallback = callback;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null && result.length() > 0) {
			if ("-1".equals(result)) {
				if (newsCallback != null) {
					newsCallback.precessResult(null,null, -1);
				}
			} else {
				GetNewsesParser newsesParser = new GetNewsesParser();
				int resultCode = -2;
				try {
					resultCode = newsesParser.parse(result);
					// A null callback also takes this branch, and then nothing is sent. A parser
					// code of 0 becomes precessResult(null, null, 0).
					if (resultCode == 1 || newsCallback == null) {
						List<DataItem> newses = newsesParser.newses;
						if (newsCallback != null) {
							newsCallback.precessResult(newsesParser.serverDate, newses,1);
						}
					} else {
						if (newsCallback != null) {
							newsCallback.precessResult(null,null, resultCode);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (newsCallback != null) {
						newsCallback.precessResult(null,null, -3);
					}
				}
			}
		} else {
			if (newsCallback != null) {
				newsCallback.precessResult(null,null, -2);
			}
		}
	}
	
}
