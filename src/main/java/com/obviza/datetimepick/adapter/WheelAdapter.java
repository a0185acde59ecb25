package com.obviza.datetimepick.adapter;

/**
 * DTPPop parses getItem text with Integer.parseInt, so items must be plain digits.
 */
public interface WheelAdapter {

	/**
	 * 获取内容条数
	 * 
	 * @return the count of wheel items
	 */
	int getItemsCount();

	/**
	 * 获取每一项内容
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text
	 */
	String getItem(int index);

	/**
	 * 获取最大字数
	 * 
	 * @return the maximum length of item text
	 */
	int getMaximumLength();
}
