/*
 * Downloads a URL into a local file on a background thread and reports a status string to a
 * Callback. The network check happens in the constructor, not when the task runs. If a loading
 * dialog was requested, it is shown in onPreExecute and dismissed either on completion or on
 * cancel. The statuses are "-9" when the check failed, "1" after a full copy, and null after any
 * exception.
 */
package com.utils.task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.android.miaomiaojy.R;
import com.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a sound file: params[0] is the source URL, params[1] the target file path.
 */
public class GetSoundTask extends AsyncTask<Object, Integer, String> {
	public interface Callback {
		void precessResult(String sourceType);
	}

	private Context context;

	private Callback callback;

	private Dialog dialog = null;

	/**
	 * Captured once at construction, so a network change between construction and execute is not
	 * seen.
	 */
	boolean isConnect = false;

	public GetSoundTask(Context context, boolean isLoading, Callback callback) {
		isConnect = StringUtils.netWorkCheck(context);
		this.context = context;
		this.callback = callback;
		if (isLoading) {
			dialog = new Dialog(context, R.style.HttpWaitingDialog);
			dialog.setContentView(R.layout.dialog_load);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog interrupts the task. As is standard for AsyncTask,
					// onCancelled then runs instead of onPostExecute, so the callback is not
					// called.
					GetSoundTask.this.cancel(true);
				}
			});
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (dialog != null) {
			dialog.show();
		}
	}



	@Override
	protected String doInBackground(Object... params) {
		if (!isConnect) {
			return "-9";
		} else {
			URL url = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				// Any exception here, including a ClassCastException if getContent does not return
				// an InputStream, is caught below and yields null.
				url = new URL((String) params[0]);
				is = (InputStream) url.getContent();
				File file = new File((String) params[1]);
				// A file already at the path is removed first, so the download replaces it instead
				// of being appended to it.
				if (file.exists()){
					file.delete();
				}
				fos = new FileOutputStream(file);
				byte[] buffer = new byte[2048];
				int i;

				// Copies in chunks of up to 2048 bytes, writing only the i bytes that each read
				// returned.
				while ((i = is.read(buffer)) != -1) {
					fos.write(buffer, 0, i);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// a partial file would be taken for a finished download by the next tap
				if (fos != null) {
					new File((String) params[1]).delete();
				}
				return null;
			}finally {
				// The streams are closed here on both paths, also after the catch block has
				// returned null; close errors are ignored.
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}
			}
			// reported as done only when the download completed; a failed download returns null
			return "1";
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (dialog != null) {
			dialog.dismiss();
		}
		if (callback != null) {
			callback.precessResult(result);
		}
		// Null results are not printed; the callback above still receives the null.
		if (result != null) {
			System.out.println(result);
		}
	}

	/**
	 * Reads the stream one byte at a time until the end and returns every byte read. It returns
	 * null if an IOException occurs, and it closes the given stream in every case.
	 */
	public static byte[] stream2byteArray(InputStream is) {

		byte[] result = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			int val;
			while ((val = is.read()) != -1) {
				bos.write(val);
			}
			result = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					bos = null;
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					is = null;
				}
			}
		}
		return result;
	}
}
