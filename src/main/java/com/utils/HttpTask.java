/*
 * Runs a form-encoded HTTP POST off the UI thread and returns the response body as a UTF-8 string,
 * optionally showing a waiting dialog meanwhile. A caller builds the task, may set useView and
 * cancel, then starts it, for example through executeMyAsyncTask; params[0] must be the URL string
 * and params[1] a List<NameValuePair> or null. doInBackground returns "-9" when the constructor's
 * network check failed, the body on status 200, and null otherwise, also passing status -101 to
 * callback through publishProgress on failure when callback is set. onPostExecute and onCancelled
 * both re-enable useView and dismiss the dialog, and onPostExecute only logs the result.
 */
package com.utils;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.android.miaomiaojy.R;
import com.utils.vo.DataItem;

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

public class HttpTask extends AsyncTask<Object, Integer, String> {
	/**
	 * Null unless a constructor was asked to show it, and every UI hook checks for null before
	 * touching it.
	 */
	private Dialog dialog = null;
	/**
	 * Network state is sampled once in the constructor; doInBackground relies on this value even
	 * if connectivity changes before the task actually runs.
	 */
	boolean isConnect = false;
	/**
	 * Never assigned in this class; while it is null, failures are only printed and nothing is
	 * published.
	 */
	protected Callback callback;
	/**
	 * Disabled in onPreExecute and re-enabled in onPostExecute or onCancelled, blocking repeated
	 * taps while a request is in flight.
	 */
	public View useView;
	/**
	 * When false, onPreExecute removes the dialog's cancel listener, so backing out of the dialog
	 * no longer cancels the task.
	 */
	public boolean cancel = true;
	private Context context;
	/**
	 * One fixed pool of five threads is shared by every task started through executeMyAsyncTask; a
	 * sixth concurrent task waits in the pool's queue.
	 */
	private static final ExecutorService TASK_EXECUTOR = Executors.newFixedThreadPool(5);
	public HttpTask(Context context, boolean showDialog) {
		isConnect = StringUtils.netWorkCheck(context);
		this.context = context;
		if (showDialog) {
			dialog = new Dialog(context, R.style.HttpWaitingDialog);
			dialog.setContentView(R.layout.dialog_load);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog cancels the task with interruption, after which
					// AsyncTask calls onCancelled instead of onPostExecute.
					cancel(true);
				}
			});

		}
	}

	/**
	 * With cancelable false no cancel listener is attached, so closing the dialog leaves the
	 * request running.
	 */
	public HttpTask(Context context, boolean isShowDialog, boolean cancelable) {
		isConnect = StringUtils.netWorkCheck(context);
		this.context = context;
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


	/**
	 * Starts any AsyncTask, using TASK_EXECUTOR on API 11 and above and plain execute below;
	 * exceptions at launch, such as executing the same task twice, are printed and swallowed, so
	 * the caller gets no signal.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static <T> void executeMyAsyncTask(AsyncTask<T, ?, ?> task,
			T... params) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // On API 11 and above, all calls share one pool of five threads, so these
                    // tasks run in parallel instead of on the shared serial executor.
                    task.executeOnExecutor(TASK_EXECUTOR, params);
                } else {
                    task.execute(params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
	}

	protected void onPreExecute() {
		super.onPreExecute();
		if (useView != null) {
			System.out.println(" just one click pre ");
			useView.setClickable(false);
		}
		// Showing is guarded so that a failure only logs instead of breaking the task start.
		if (dialog != null) {
			if (!this.cancel) {
				this.dialog.setOnCancelListener(null);
			}
			try {
				dialog.show();
			} catch (Exception e) {
				Mlog.d("error when show dialog");
			}
		}
	}

	@Override
	protected String doInBackground(Object... params) {
		String url;
		// "-9" is a sentinel string for no network, distinct from the null returned for HTTP or
		// I/O failure.
		if (!isConnect) {
			return "-9";
		}
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// A wrong type or a missing element in params throws inside the try and is handled as
			// a failed request.
			url = ((String) params[0]);
			List<NameValuePair> datas = (List<NameValuePair>) params[1];
			Mlog.i("::" + url);
			if (datas != null) {
				for (NameValuePair n : datas) {
					Mlog.d(n.getName() + "=" + n.getValue());
				}
			}
			// Connection and socket-read timeouts are both 20 seconds; a stall past either throws
			// and goes to the catch branch.
			httpClient.getParams().setIntParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
			httpClient.getParams().setIntParameter(
					CoreConnectionPNames.SO_TIMEOUT, 20000);
			HttpPost httpRequest = new HttpPost(url);
			if (datas != null) {
				httpRequest.setEntity(new UrlEncodedFormEntity(datas, HTTP.UTF_8));
			}

			HttpResponse httpResponse = httpClient.execute(httpRequest);
			Mlog.i("::" + url + "\nStatusCode:"
					+ httpResponse.getStatusLine().getStatusCode()
					+ " ReasonPhrase:"
					+ httpResponse.getStatusLine().getReasonPhrase());
			// Only exactly 200 counts as success; any other status, other 2xx codes included,
			// takes the failure branch.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				// stream2byteArray returns null if reading fails, and building a String from null
				// then throws, so the catch treats it as a failure.
				byte[] buf = stream2byteArray(entity.getContent());
				String respStr = new String(buf, "utf-8");
				return respStr;
			} else {
				if (callback != null) {
					// Handed to the UI thread by onProgressUpdate. The method still goes on to
					// return null.
					publishProgress(-101);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				publishProgress(-101);
			}
		} finally {
			// Runs on every path, including after the successful return, so each task's client
			// releases its connections.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Runs on the UI thread for each publishProgress call and calls callback without a null check,
	 * relying on doInBackground to publish only when callback is set.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// A null data argument selects the List<DataItem> overload because it is the more
		// specific type.
		callback.precessResult(null, values[0]);
	}

	/**
	 * Undoes the same UI state as onPostExecute; no callback fires on cancellation.
	 */
	protected void onCancelled() {
		super.onCancelled();
		if (useView != null) {
			System.out.println(" one click cancel ");
			useView.setClickable(true);
		}
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				Mlog.e("error when dismiss dialog");
			}
		}
	}


	/**
	 * The body goes nowhere but the log here, so it reaches a caller only through an override of
	 * this method.
	 */
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (useView != null) {
			System.out.println(" one click post ");
			useView.setClickable(true);
		}
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				Mlog.e("error when dismiss dialog");
			}
		}
		Mlog.d("HttpResponse: " + result);
	}


	/**
	 * Copies the whole stream into memory one byte at a time, then closes both streams; on
	 * IOException it prints the error and returns null rather than a partial array.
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
	 * Implementers must supply both overloads; this class only ever calls the List<DataItem> one,
	 * always with null data.
	 */
	public interface Callback {
		void precessResult(Object data, int status);

		void precessResult(List<DataItem> data, int status);
	}
}
