/*
 * Turns the reply of an HttpTask request into help chat items and a server date, and hands them to
 * a CallbackChat. After the superclass step, onPostExecute chooses one outcome: empty reply,
 * literal "-1", a JSONException, or a GetChatHelpParser code. Data travels only with code 1. Every
 * other case sends two nulls with its code, so each reply yields at most one callback.
 */
package com.utils.task;

import android.content.Context;

import com.utils.HttpTask;
import com.utils.json.GetChatHelpParser;
import com.utils.vo.DataItem;

import java.util.List;

import org.json.JSONException;

public class GetHelpChatsTask extends HttpTask {
	
	/**
	 * May be null; each call below is guarded, so with no callback the result is dropped.
	 */
	CallbackChat callbackChat;

	public GetHelpChatsTask(Context context, Boolean isLoading,
							CallbackChat callbackChat) {
		super(context, isLoading);
		this.callbackChat = callbackChat;
	}

	/**
	 * Result codes are -1 when the reply is exactly "-1", -2 when it is null or empty, and -3
	 * when parsing throws. Otherwise the parser's own code is passed on.
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null && result.length() > 0) {
			if ("-1".equals(result)) {
				if (callbackChat != null) {
					callbackChat.precessResult(null,null, -1);
				}
			} else {
				GetChatHelpParser helpChatParser = new GetChatHelpParser();
				int resultCode = -2;
				try {
					resultCode = helpChatParser.parse(result);
					// A null callback also lands here, and then nothing is sent. A parser code of
					// 0, for example, ends up as precessResult(null, null, 0).
					if (resultCode == 1 || callbackChat == null) {
						List<DataItem> chats= helpChatParser.chats;
						if (callbackChat != null) {
							callbackChat.precessResult(chats, helpChatParser.serverDate,1);
						}
					} else {
						if (callbackChat != null) {
							callbackChat.precessResult(null,null, resultCode);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (callbackChat != null) {
						callbackChat.precessResult(null,null, -3);
					}
				}
			}
		} else {
			if (callbackChat != null) {
				callbackChat.precessResult(null,null, -2);
			}
		}
	}

	public interface CallbackChat {
		public void precessResult(List<DataItem> chats, String serverDate, int resultCode);
	}
}
