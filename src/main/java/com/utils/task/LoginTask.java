/*
 * Sends the reply of an HttpTask request through LoginParser and reports the user, the class list
 * and the server info to a UserCallback. A null or empty reply gives -2, exactly "-1" gives -1,
 * and a parser JSONException gives -3. Any other parser code is forwarded with three nulls. Only
 * code 1 delivers the parsed userVo, classes and serverVo.
 */
package com.utils.task;

import android.content.Context;

import com.utils.HttpTask;
import com.utils.json.LoginParser;
import com.utils.vo.ClassVo;
import com.utils.vo.ServerVo;
import com.utils.vo.UserVo;

import java.util.List;

import org.json.JSONException;

public class LoginTask extends HttpTask {

	public interface UserCallback {
		void precessResult(UserVo user, List<ClassVo> classes,ServerVo server, int resultCode);
	}

	/**
	 * May be null; every call below is guarded, so with no callback the login result is discarded.
	 */
	UserCallback userCallback;

	public LoginTask(Context context, Boolean isLoading, UserCallback userCallback) {
		super(context, isLoading);
		this.userCallback = userCallback;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null && result.length() > 0) {
			if ("-1".equals(result)) {
				if (userCallback != null) {
					userCallback.precessResult(null,null,null, -1);
				}
			} else {
				LoginParser loginParser = new LoginParser();
				int resultCode = -2;
				try {
					resultCode = loginParser.parse(result);
					// A null callback also enters this branch, and then nothing is delivered.
					if (resultCode == 1 || userCallback == null) {
						if (userCallback != null) {
							userCallback.precessResult(loginParser.userVo, loginParser.classes,loginParser.serverVo, 1);
						}
					} else {
						if (userCallback != null) {
							userCallback.precessResult(null,null,null, resultCode);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (userCallback != null) {
						userCallback.precessResult(null,null,null, -3);
					}
				}
			}
		} else {
			if (userCallback != null) {
				userCallback.precessResult(null,null,null, -2);
			}
		}
	}
}
