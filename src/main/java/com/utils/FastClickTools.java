/*
 * Reports whether a click arrives within a minimum interval (1000 ms unless setMinTime changes it)
 * of the last accepted click.
 */
package com.utils;

/**
* 快速点击判断
*/
public class FastClickTools {
	private int time=1000;
	private long lastClickTime;
	public void setMinTime(int time){
		this.time=time;
	}

	private  boolean isFastClick() {
		long time = System.currentTimeMillis();
		boolean boo = false;
		if (time - lastClickTime < this.time) {
			boo = true;
		} else {
			lastClickTime = time;
		}
		return boo;
	}
}
