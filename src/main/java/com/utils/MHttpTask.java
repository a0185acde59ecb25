/*
 * Runs a form-encoded HTTP POST in the background and reports the outcome through one HttpCallback
 * call carrying one of five status codes. params[0] must be the URL string and params[1] a
 * List<NameValuePair> or null; the static executePostTask overloads build the task and start it on
 * a shared five-thread pool on API 11 and above. doInBackground signals onPostExecute through its
 * return value and the failed field: "no_network" marks missing connectivity, failed marks a
 * non-200 status or an exception, and any other return is the body. onPostExecute maps these to
 * REQUEST_FAILED, REQUEST_NO_NETWORK, REQUEST_SUCCESS or REQUEST_NULL, and cancellation reports
 * REQUEST_CANCEL from onCancelled.
 */
package com.utils;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.android.miaomiaojy.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public class MHttpTask extends AsyncTask<Object, Integer, String> {
	private Dialog dialog = null;
	protected HttpCallback httpCallback;
	/**
	 * Status codes passed as the second argument of onComplate; MSocketTask reports with these
	 * same constants.
	 */
	public static final int REQUEST_SUCCESS = 1;
	public static final int REQUEST_FAILED = 2;
	public static final int REQUEST_NULL = 3;
	public static final int REQUEST_CANCEL = 4;
	public static final int REQUEST_NO_NETWORK = 5;
	
	
	public View useView;
	/**
	 * Decides whether onPreExecute keeps the dialog's cancel listener; the callback-only
	 * constructor sets it false, while the showDialog constructor leaves it true.
	 */
	public boolean cancel = true;
	private Context context;
	/**
	 * Set on the background thread and read in onPostExecute; AsyncTask makes writes in
	 * doInBackground visible there.
	 */
	private boolean failed = false;
	/**
	 * One fixed pool of five threads is shared by all tasks started through executePostTask.
	 */
	private static final ExecutorService POST_EXECUTOR = Executors.newFixedThreadPool(5);
	/**
	 * Creates no dialog, so the task runs silently and only the callback reports.
	 */
	public MHttpTask(Context context,  HttpCallback httpCallback) {
		this.cancel = false;
		this.context = context;
		this.httpCallback = httpCallback;
		this.dialog = null;
		
	}

	/**
	 * Leaves httpCallback null, so outcomes are only logged.
	 */
	public MHttpTask(Context context, boolean showDialog) {
		this.context = context;
		if (showDialog) {
			dialog = new Dialog(context, R.style.HttpWaitingDialog);
			dialog.setContentView(R.layout.dialog_load);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});

		}
	}

	/**
	 * With cancelable false the dialog gets no cancel listener, so closing it does not stop the
	 * request.
	 */
	public MHttpTask(Context context, boolean isShowDialog, boolean cancelable,  HttpCallback httpCallback) {
		this.cancel = cancelable;
		this.context = context;
		this.httpCallback = httpCallback;
		if (isShowDialog) {
			dialog = new Dialog(context, R.style.HttpWaitingDialog);
			dialog.setContentView(R.layout.dialog_load);
			if (cancelable) {
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
			}
		}
	}


	protected void onPreExecute() {
		super.onPreExecute();
		if (useView != null) {
			useView.setClickable(false);
		}
		if (dialog != null) {
			if (!this.cancel) {
				this.dialog.setOnCancelListener(null);
			}
			// Unlike HttpTask, showing is not guarded here, so a failure to show propagates.
			dialog.show();
		}
	}

	@Override
	protected String doInBackground(Object... params) {
		String url;
		String result = null;
		// Connectivity is checked when the task runs, not when it is built.
		if (!StringUtils.netWorkCheck(context)) {
			// Sentinel compared in onPostExecute to report REQUEST_NO_NETWORK.
			return "no_network";
		}
		HttpClient httpClient = new DefaultHttpClient();
		try {
			url = ((String) params[0]);
			List<NameValuePair> datas = (List<NameValuePair>) params[1];
			Mlog.i("::" + url);
			
			if (datas != null) {
				for (NameValuePair n : datas) {
					Mlog.d(n.getName() + "=" + n.getValue());
				}
			}
			// Connection and socket-read timeouts are both 15 seconds.
			httpClient.getParams().setIntParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
			httpClient.getParams().setIntParameter(
					CoreConnectionPNames.SO_TIMEOUT, 15000);
			HttpPost httpRequest = new HttpPost(url);
			if (datas != null) {
				httpRequest.setEntity(new UrlEncodedFormEntity(datas, HTTP.UTF_8));
			}

			HttpResponse httpResponse = httpClient.execute(httpRequest);
			Mlog.i("::" + url + "\nStatusCode:"
					+ httpResponse.getStatusLine().getStatusCode()
					+ " ReasonPhrase:"
					+ httpResponse.getStatusLine().getReasonPhrase());
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				// A null buffer from a failed read makes the String constructor throw, which the
				// catch turns into failed.
				byte[] buf = stream2byteArray(entity.getContent());
				String respStr = new String(buf, "utf-8");
				return respStr;
			} else {
				// onPostExecute reports REQUEST_FAILED on the UI thread.
				failed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			failed = true;
		} finally {
			// Runs on every path, including after the successful return.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (useView != null) {
			useView.setClickable(true);
		}
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// failed is checked first, so a failure is never reported as a null or a success.
		if (failed) {
			if (httpCallback != null) {
				httpCallback.onComplate(null, MHttpTask.REQUEST_FAILED);
			}
		} else if ("no_network".equals(result)) {
			if (httpCallback != null) {
				httpCallback.onComplate(null, MHttpTask.REQUEST_NO_NETWORK);
			}
		} else {
			// An empty body or the text "null" in any case gives REQUEST_NULL; for example "NULL"
			// gives REQUEST_NULL, while "{}" gives REQUEST_SUCCESS with that text.
			if (!TextUtils.isEmpty(result)&&!"null".equalsIgnoreCase(result)) {
				if (httpCallback != null) {
					httpCallback.onComplate(result, MHttpTask.REQUEST_SUCCESS);
				}
			} else {
				if (httpCallback != null) {
					httpCallback.onComplate(null, MHttpTask.REQUEST_NULL);
				}
			}
		}

		
		Mlog.d("HttpResponse: " + result);
	}

	protected void onCancelled() {
		super.onCancelled();
		if (useView != null) {
			useView.setClickable(true);
		}
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// After cancel(), AsyncTask calls this instead of onPostExecute.
		if (httpCallback != null) {
			httpCallback.onComplate(null, MHttpTask.REQUEST_CANCEL);
		}
	}

	/**
	 * Builds a task that may show a dialog and starts it; a launch exception is printed and
	 * swallowed, and httpCallback is then never called.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static <T> void executePostTask(Context context, boolean isShowDialog, boolean cancelable, HttpCallback httpCallback, T... params) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				MHttpTask hTask = new MHttpTask(context, isShowDialog, cancelable, httpCallback);
				// All calls share one pool of five threads.
				hTask.executeOnExecutor(POST_EXECUTOR, params);
			} else {
				MHttpTask hTask = new MHttpTask(context, isShowDialog, cancelable, httpCallback);
				hTask.execute(params);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Same as the other overload but with no dialog and cancel false.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static <T> void executePostTask(Context context,  HttpCallback httpCallback, T... params) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				MHttpTask hTask = new MHttpTask(context, httpCallback);
				hTask.executeOnExecutor(POST_EXECUTOR, params);
			} else {
				MHttpTask hTask = new MHttpTask(context, httpCallback);
				hTask.execute(params);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Reads the stream fully into memory byte by byte and closes both streams; on IOException it
	 * returns null.
	 */
	public static byte[] stream2byteArray(InputStream in) {
		byte[] buff = null;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// 通过 write()方法 写入到 ByteArrayOutputStream 里
			int tmp;
			while ((tmp = in.read()) != -1) {
				out.write(tmp);
			}
			buff = out.toByteArray(); // 获取对应的 byte[] 类型值
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close(); // 关闭ByteArrayOutputStream 输出流
				} catch (IOException e) {
				}
			}
			if (in != null) {
				try {
					in.close(); // 关闭InputStream 输入流
				} catch (IOException e) {
				}
			}
		}
		return buff;
	}

	/**
	 * data is non-null only with REQUEST_SUCCESS; every other status passes null.
	 */
	public interface HttpCallback {
		void onComplate(String data, int status);
	}
	
}
