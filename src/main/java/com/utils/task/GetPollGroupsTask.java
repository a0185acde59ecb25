/*
 * Parses the reply of an HttpTask request into poll groups and a server date with
 * GetPollGroupsParser, and reports them to a GroupCallback. The date comes first in the callback.
 * A null or empty reply gives -2, exactly "-1" gives -1, and a JSONException gives -3. Any other
 * parser code is forwarded, and only code 1 brings the groups and date with it.
 */
package com.utils.task;

import android.content.Context;

import com.utils.HttpTask;
import com.utils.json.GetPollGroupsParser;
import com.utils.vo.DataItem;

import java.util.List;

import org.json.JSONException;

public class GetPollGroupsTask extends HttpTask {

	public interface GroupCallback {
		void precessResult(String serverDate,List<DataItem> pollGroups, int resultCode);
	}
	
	/**
	 * May be null; all calls below are guarded, so with no callback the parsed result goes
	 * nowhere.
	 */
	GroupCallback groupCallback;

	public GetPollGroupsTask(Context context, Boolean isLoading,
			GroupCallback callback) {
		super(context, isLoading);
		this.groupCallback = callback;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null && result.length() > 0) {
			if ("-1".equals(result)) {
				if (groupCallback != null) {
					groupCallback.precessResult(null,null, -1);
				}
			} else {
				GetPollGroupsParser pollsGroupsParser = new GetPollGroupsParser();
				int resultCode = -2;
				try {
					resultCode = pollsGroupsParser.parse(result);
					// A null callback also enters here, and then nothing is sent. A parser code of
					// 2, for example, becomes precessResult(null, null, 2).
					if (resultCode == 1 || groupCallback == null) {
						List<DataItem> pollsGroups = pollsGroupsParser.pollGroups;
						if (groupCallback != null) {
							groupCallback.precessResult(pollsGroupsParser.serverDate,pollsGroups, 1);
						}
					} else {
						if (groupCallback != null) {
							groupCallback.precessResult(null,null, resultCode);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (groupCallback != null) {
						groupCallback.precessResult(null,null, -3);
					}
				}
			}
		} else {
			if (groupCallback != null) {
				groupCallback.precessResult(null,null, -2);
			}
		}
	}
	
}
