package com.obviza.datetimepick.adapter;

/**
 * The whole numbers from minValue to maxValue, as plain digits. DTPPop changes maxValue in place
 * (the days of a month) and then calls WheelView.notifyAdapter.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	public int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return Integer.toString(minValue + index);
	}

	@Override
	public int getMaximumLength() {
		return Math.max(Integer.toString(minValue).length(), Integer.toString(maxValue).length());
	}
}
