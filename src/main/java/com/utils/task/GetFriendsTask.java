/*
 * Parses the reply of an HttpTask request into a user list with GetFriendsParser and reports it
 * through the callback field that HttpTask holds. The reply is checked in order: null or empty
 * gives -2, exactly "-1" gives -1, and a JSONException gives -3. Otherwise the parser's code is
 * passed on, with the users only when that code is 1.
 */
package com.utils.task;

import android.content.Context;

import com.utils.HttpTask;
import com.utils.json.GetFriendsParser;
import com.utils.vo.DataItem;

import java.util.List;

import org.json.JSONException;

public class GetFriendsTask extends HttpTask {


	public GetFriendsTask(Context context, Boolean isLoading,
                          Callback callback) {
		super(context, isLoading,false);
		this.callback = callback;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null && result.length() > 0) {
			if ("-1".equals(result)) {
				if (callback != null) {
					callback.precessResult(null, -1);
				}
			} else {
				GetFriendsParser friendsParser = new GetFriendsParser();
				int resultCode = -2;
				try {
					resultCode = friendsParser.parse(result);
					// The code sent here is the parser's value, which is 1 whenever a callback is
					// set.
					if (resultCode == 1 || callback == null) {
						List<DataItem> users= friendsParser.users;
						if (callback != null) {
							callback.precessResult(users,resultCode);
						}
					} else {
						if (callback != null) {
							callback.precessResult(null,resultCode);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (callback != null) {
							callback.precessResult(null,-3);
					}

				}
			}
		} else {
			if (callback != null) {
					callback.precessResult(null,-2);
			}
		}
	}
}
