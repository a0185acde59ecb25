package com.obviza.datetimepick.listener;

import com.obviza.datetimepick.view.WheelView;

/**
 * Values are item indexes. DTPPop adds START_YEAR or 1 to turn them into real values.
 */
public interface OnWheelChangedListener {
	/**
	 * 当控件改变时，新旧值会返回控件以及新旧值
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue 旧值
	 * @param newValue  新值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
