/*
 * Sends one request frame through a SocketClientHelper in the background and reports through
 * RespCallback whether the write went through. params[0] is an Integer operation code and
 * params[1] a SocketData; the frame body is a UTF-8 JSON object with the logged-in user's id and
 * the item's sequence number. doInBackground returns the same SocketData after a completed write
 * and null on no network, no user or any exception, and onPostExecute maps that to REQUEST_SUCCESS
 * or REQUEST_FAILED. The status values come from MHttpTask's constants, which equal this class's
 * own.
 */
package com.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.android.miaomiaojy.MyApplication;
import com.utils.services.SocketClientHelper;
import com.utils.services.SocketData;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MSocketTask extends AsyncTask<Object, Integer, SocketData> {
	protected RespCallback mCallback;
	public static final int REQUEST_SUCCESS = 1;
	public static final int REQUEST_FAILED = 2;
	public static final int REQUEST_NULL = 3;
	public static final int REQUEST_CANCEL = 4;
	public static final int REQUEST_NO_NETWORK = 5;
	private Context context;
	private SocketClientHelper socketClientHelper;
	/**
	 * One fixed pool of five threads is shared by all tasks started through executeTask.
	 */
	private static final Executor SOCKET_EXECUTOR = Executors.newFixedThreadPool(5);

	public MSocketTask(Context context, SocketClientHelper socketClientHelper,
			RespCallback httpCallback) {
		this.context = context;
		this.mCallback = httpCallback;
		this.socketClientHelper = socketClientHelper;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected SocketData doInBackground(Object... params) {
		// No network returns null like every other failure, so it is reported as REQUEST_FAILED,
		// not REQUEST_NO_NETWORK.
		if (!StringUtils.netWorkCheck(context)) {
			return null;
		}
		try {

			int operCode = (Integer) params[0];
			SocketData dataItem = (SocketData) params[1];
			// Requires the application object to be MyApplication; otherwise the cast throws and
			// is caught as a failure.
			MyApplication mapp = (MyApplication) context
					.getApplicationContext();
			int userId = mapp.getUserUtil().getUserVo().userId;
			// A userId of zero or less skips the send and is reported as a failure.
			if (userId <= 0) {
				return null;
			}
			JSONObject json = new JSONObject();
			try {
				// The userId is sent as a JSON string, not a number.
				json.put("userId", String.valueOf(userId));
				json.put("seqNum", new String(dataItem.getSeqNum()));
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

			// Success means only that write returned without throwing; this method waits for no
			// reply.
			socketClientHelper.write(operCode, json.toString().getBytes("utf-8"));
			return dataItem;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(SocketData result) {
		super.onPostExecute(result);
		// Null stands for every failure cause, so the callback cannot tell them apart.
		if (result != null) {
			if (mCallback != null) {
				mCallback.onComplate(result, MHttpTask.REQUEST_SUCCESS);
			}
		} else {
			if (mCallback != null) {
				mCallback.onComplate(null, MHttpTask.REQUEST_FAILED);
			}
		}

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (mCallback != null) {
			mCallback.onComplate(null, MHttpTask.REQUEST_CANCEL);
		}
	}

	/**
	 * Launch exceptions are printed and swallowed, and the callback is then never called.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static <T> void executeTask(Context context,
			SocketClientHelper socketClientHelper, RespCallback httpCallback,
			T... params) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				MSocketTask hTask = new MSocketTask(context,
						socketClientHelper, httpCallback);
				hTask.executeOnExecutor(SOCKET_EXECUTOR, params);
			} else {
				MSocketTask hTask = new MSocketTask(context,
						socketClientHelper, httpCallback);
				hTask.execute(params);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * resp is non-null only with REQUEST_SUCCESS.
	 */
	public interface RespCallback {
		void onComplate(SocketData resp, int status);
	}

}
