/*
 * Parses the reply of an HttpTask request into syllabus items and a refresh date with
 * SyllabusParser, and reports them to a CallbackSyllabus. A null or empty reply gives -2, exactly
 * "-1" gives -1, and a JSONException gives -3. Any other parser code is passed on with nulls. Only
 * code 1 carries the syllabus list and refreshDate.
 */
package com.utils.task;

import android.content.Context;

import com.utils.HttpTask;
import com.utils.json.SyllabusParser;
import com.utils.vo.DataItem;

import java.util.List;

import org.json.JSONException;

public class SyllabusTask extends HttpTask {
	
	public interface CallbackSyllabus {
		void precessResult(List<DataItem> syllabus, String newdate, int status);
	}
	
	/**
	 * May be null; all calls below are guarded, so with no callback the result is dropped.
	 */
	CallbackSyllabus callback;
 
	public SyllabusTask(Context context, Boolean isLoading,
			CallbackSyllabus callback) {
		super(context, isLoading);
		this.callback = callback;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null && result.length() > 0) {
			if ("-1".equals(result)) {
				if (callback != null) {
					callback.precessResult(null,  null, -1);
				}
			} else {
				SyllabusParser syllabusParser = new SyllabusParser();
				int resultCode = -2;
				try {
					resultCode = syllabusParser.parse(result);
					// A null callback also reaches here, and then nothing is sent. A parser code
					// of 0 becomes precessResult(null, null, 0).
					if (resultCode == 1 || callback == null) {
						List<DataItem> syllabus = syllabusParser.syllabus;
						if (callback != null) {
							callback.precessResult(syllabus, syllabusParser.refreshDate, 1);
						}
					} else {
						if (callback != null) {
							callback.precessResult(null, null, resultCode);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (callback != null) {
						callback.precessResult(null, null, -3);
					}
				}
			}
		} else {
			if (callback != null) {
				callback.precessResult(null, null, -2);
			}
		}
	}
}
