package com.utils.task;

import android.content.Context;
import android.os.AsyncTask;

import com.android.miaomiaojy.callback.RespCallback;
import com.utils.HttpTask;

/**
 * A task for when there is nothing more to fetch: it waits params[0] milliseconds off the UI
 * thread and then calls the callback's onFinished(null) on the UI thread, so a pull-to-refresh
 * list can end its refreshing after the pull that started it has been handled.
 */
public class FakeTask extends AsyncTask<Integer, Void, Object> {
	private RespCallback callback;

	public FakeTask(Context context, RespCallback callback) {
		this.callback = callback;
	}

	public static void executeMyAsyncTask(FakeTask task, Integer... params) {
		HttpTask.executeMyAsyncTask(task, params);
	}

	@Override
	protected Object doInBackground(Integer... params) {
		if (params.length > 0 && params[0] > 0) {
			try {
				Thread.sleep(params[0]);
			} catch (InterruptedException e) {
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (callback != null) {
			callback.onFinished(result);
		}
	}
}
