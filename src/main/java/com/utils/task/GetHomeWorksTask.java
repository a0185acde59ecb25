/*
 * Parses the reply of an HttpTask request into homework items and a server date, and reports them
 * to a HomeWorkCallback. That interface puts the server date first. onPostExecute maps the reply
 * to a code: -2 for null or empty, -1 for exactly "-1", -3 for a JSONException, otherwise the
 * parser's code. The homework list and date are delivered only when that code is 1.
 */
package com.utils.task;

import android.content.Context;

import com.utils.HttpTask;
import com.utils.json.GetHomeWorkParser;
import com.utils.vo.DataItem;

import java.util.List;

import org.json.JSONException;

public class GetHomeWorksTask extends HttpTask {

	public interface HomeWorkCallback {
		void precessResult(String serverDate,List<DataItem> homeworks, int resultCode);
	}
	
	/**
	 * May be null; all calls below are guarded, so with no callback the parsed data is discarded.
	 */
	private HomeWorkCallback homeworkCallBack;
	
	public GetHomeWorksTask(Context context, Boolean isLoading, HomeWorkCallback callBack) {
		// The isLoading argument is not forwarded; the superclass always receives false, false.
		super(context, false,false);
		this.homeworkCallBack = callBack;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null && result.length() > 0) {
			if ("-1".equals(result)) {
				if (homeworkCallBack != null) {
					homeworkCallBack.precessResult(null,null, -1);
				}
			} else {
				GetHomeWorkParser parser = new GetHomeWorkParser();
				int resultCode = -2; 
				try {
					resultCode = parser.parse(result);
					// A null callback also enters here, but then nothing is delivered.
					if (resultCode == 1 || homeworkCallBack == null) {
						List<DataItem> homeworks = parser.homeworks;
						if (homeworkCallBack != null) {
							homeworkCallBack.precessResult(parser.serverDate, homeworks,1);
						}
					} else {
						if (homeworkCallBack != null) {
							homeworkCallBack.precessResult(null,null, resultCode);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (homeworkCallBack != null) {
						homeworkCallBack.precessResult(null,null, -3);
					}
				}
			}
		} else {
			if (homeworkCallBack != null) {
				homeworkCallBack.precessResult(null,null, -2);
			}
		}
	}
}
