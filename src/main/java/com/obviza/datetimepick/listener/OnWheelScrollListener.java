package com.obviza.datetimepick.listener;

import com.obviza.datetimepick.view.WheelView;

/**
 * Called once when scrolling starts and once when it finishes, not for each index change.
 */
public interface OnWheelScrollListener {
	/**
	 * 滚动开始
	 * 
	 * @param wheel the wheel view
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 滚动结束
	 * 
	 * @param wheel the wheel view
	 */
	void onScrollingFinished(WheelView wheel);
}
