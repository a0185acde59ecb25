/*
 * A full-screen popup that lets the user pick a date and time on five wheels (year, month, day,
 * hour, minute), shown at the bottom of the screen. Every setDateTime overload ends in the
 * five-argument version, which rebuilds each wheel's adapter and selection and sizes the day wheel
 * from the month and leap year. Year and month listeners, registered once, resize the day wheel
 * whenever either changes. The confirm button hands the popup to a TimeTaked callback, which can
 * read the choice through getTime and decide whether the popup closes.
 */
package com.obviza.datetimepick;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.android.miaomiaojy.R;
import com.obviza.datetimepick.adapter.NumericWheelAdapter;
import com.obviza.datetimepick.listener.OnWheelChangedListener;
import com.obviza.datetimepick.view.WheelView;
import com.utils.DateUtils;
import com.utils.HardwareUtils;

import java.util.Arrays;
import java.util.List;

public class DTPPop extends PopupWindow implements View.OnClickListener {

	/**
	 * Callback run from onClick; the returned boolean alone decides whether the popup is
	 * dismissed.
	 */
	public interface TimeTaked {
		/**
		 * 获取时间后的处理方法
		 * 
		 * @return true关闭对话框，false不关闭
		 * **/
		boolean postDo(DTPPop pop);
	}

	TimeTaked taked;// 接口
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	/**
	 * Indexes 0 to 4 map to year, month, day, hour and minute; they are applied only at the end of
	 * setDateTime, so setShowMod must come before show or setDateTime to take effect.
	 */
	private boolean[] showMod = { true, true, true, true, true };

	// 最早显示年份
	private static int START_YEAR = 1990;
	// 最晚显示年份
	private static int END_YEAR = 2100;
	private Context context;
	private LayoutInflater inflater;
	private Button button;
	private View view;
	/**
	 * The wheels are the same views on every setDateTime call, so without this flag each call
	 * would stack another set of listeners on them.
	 */
	private boolean listenersAdded;

	public DTPPop(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		setBackgroundDrawable(new BitmapDrawable());
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		view = inflater.inflate(R.layout.pop_time, null);
		setContentView(view);
		button = (Button) view.findViewById(R.id.buttonqueren);
		button.setOnClickListener(this);
		dateUtils = new DateUtils();
	}

	@Override
	public void onClick(View v) {
		// With no callback the popup always dismisses; otherwise it stays open when postDo returns
		// false.
		if (taked != null) {
			boolean b = taked.postDo(this);
			if (!b) {
				return;
			}
		}
		dismiss();
	}

	/**
	 * 显示日期弹框
	 * 
	 * @param anchor
	 *            定位
	 */
	@SuppressLint("RtlHardcoded")
	public void show(View anchor) {
		// Resets the wheels to the values of a fresh DateUtils each time, replacing any values
		// passed to setDateTime earlier.
		setDateTime();
		showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 将时间设置为当前系统时间
	 **/
	public void setDateTime() {
		dateUtils = new DateUtils();
		setDateTime(dateUtils.getYear(), dateUtils.getMonth(), dateUtils.getDay(), dateUtils.getHour(), dateUtils.getMinute());
	}

	/**
	 * 将时间设置为默认天时分
	 * 
	 * @param year
	 *            年份
	 * @param month
	 *            月份
	 * @param day
	 *            日期
	 **/
	public void setDateTime(int year, int month, int day) {
		// Hour and minute both start at 0.
		setDateTime(year, month, day, 0, 0);
	}

	/**
	 * 将时间设置为默认时分
	 * 
	 * @param h
	 *            小时【24小时】
	 * @param m
	 *            分钟
	 **/
	public void setDateTime(int h, int m) {
		dateUtils = new DateUtils();
		setDateTime(dateUtils.getYear(), dateUtils.getMonth(), dateUtils.getDay(), h, m);
	}

	/**
	 * 设置年月日时分
	 * 
	 * @param year
	 *            年
	 * @param month
	 *            月
	 * @param day
	 *            日
	 * @param h
	 *            小时【24小时】
	 * @param m
	 *            分钟
	 **/
	public void setDateTime(int year, int month, int day, int h, int m) {
		// The 30-day months, held as strings and matched through String.valueOf(month).
		List<String> list_little = Arrays.asList("4", "6", "9", "11");
		/* 年份 */
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(true);
		wv_year.setLabel("年");
		// Wheel items are offset from START_YEAR, e.g. year 2024 with START_YEAR 1990 selects
		// index 34; month and day below use value minus 1.
		wv_year.setCurrentItem(year - START_YEAR);

		/* 月份 */
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month - 1);

		/* 日期 */
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);
		int max_day;
		if (list_little.contains(String.valueOf(month))) {
			max_day = 30;
		} else if (month == 2) {
			// Gregorian leap rule: 2024 and 2000 give 29 days, 1900 gives 28.
			if (((year % 4 == 0) && !(year % 100 == 0)) || (year % 400) == 0) {
				max_day = 29;
			} else {
				max_day = 28;
			}
		} else {
			max_day = 31;
		}
		wv_day.setAdapter(new NumericWheelAdapter(1, max_day));
		wv_day.setLabel("日");
		wv_day.setCurrentItem(day - 1);

		/* 小时 */
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
		wv_hours.setCyclic(true);
		wv_hours.setLabel("时");
		wv_hours.setCurrentItem(h);

		/* 分钟 */
		wv_mins = (WheelView) view.findViewById(R.id.min);
		wv_mins.setAdapter(new NumericWheelAdapter(0, 59));
		wv_mins.setCyclic(true);
		wv_mins.setLabel("分");
		wv_mins.setCurrentItem(m);

		// Integer division runs first, so a height of 1920 gives 19 * 3 = 57; the height set in
		// the constructor is MATCH_PARENT (-1), which gives -1 / 100 * 3 = 0 and falls back to
		// 16dip, as does any height under 100.
		int textSize = getHeight() / 100 * 3;
		if (textSize <= 0) {
			textSize = HardwareUtils.dip2px(context, 16);
		}
		wv_month.TEXT_SIZE = textSize;

		wv_year.TEXT_SIZE = textSize;
		wv_day.TEXT_SIZE = textSize;
		wv_hours.TEXT_SIZE = textSize;
		wv_mins.TEXT_SIZE = textSize;
		// 添加"年"监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is a wheel index, so START_YEAR is added back; the month is read from
				// the month wheel's item text rather than its index.
				int year_num = newValue + START_YEAR;
				int max_day;
				// 判断大小月及是否闰年,用来确定"日"的数据
				int month_num = Integer.parseInt(wv_month.getAdapter().getItem(wv_month.getCurrentItem()));
				if (list_little.contains(String.valueOf(month_num))) {
					max_day = 30;
				} else if (month_num == 2) {
					if (((year_num % 4 == 0) && !(year_num % 100 == 0)) || (year_num % 400) == 0) {
						max_day = 29;
					} else {
						max_day = 28;
					}
				} else {
					max_day = 31;
				}
				((NumericWheelAdapter) wv_day.getAdapter()).maxValue = max_day;
				wv_day.notifyAdapter();
				// Any year change moves the day back to the first item, even when the day count
				// stays the same.
				wv_day.setCurrentItem(0);
			}
		};
		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Month index 0 is January, so 1 is added to get the month number.
				int month_num = newValue + 1;

				int max_day;
				int year_num = Integer.parseInt(wv_year.getAdapter().getItem(wv_year.getCurrentItem()));
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_little.contains(String.valueOf(month_num))) {
					max_day = 30;
				} else if (month_num == 2) {
					if (((year_num % 4 == 0) && !(year_num % 100 == 0)) || (year_num % 400) == 0) {
						max_day = 29;
					} else {
						max_day = 28;
					}
				} else {
					max_day = 31;
				}
				((NumericWheelAdapter) wv_day.getAdapter()).maxValue = max_day;
				wv_day.notifyAdapter();
				wv_day.setCurrentItem(0);
			}
		};
		// 添加"日"监听
		OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

			}
		};
		// Only the listeners built on the first call are attached; they read the wv_ fields and
		// START_YEAR when they run, so they still follow later calls.
		if (!listenersAdded) {
		listenersAdded = true;
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);
		wv_day.addChangingListener(wheelListener_day);
		wv_hours.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});
		wv_mins.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});
		}

		// Hidden wheels still hold a value, and getTime reads it too.
		wv_year.setVisibility(showMod[0] ? View.VISIBLE : View.GONE);

		wv_month.setVisibility(showMod[1] ? View.VISIBLE : View.GONE);

		wv_day.setVisibility(showMod[2] ? View.VISIBLE : View.GONE);

		wv_hours.setVisibility(showMod[3] ? View.VISIBLE : View.GONE);
		wv_mins.setVisibility(showMod[4] ? View.VISIBLE : View.GONE);

	}

	private DateUtils dateUtils;

	/***
	 * 设置接口
	 * 
	 * @param taked
	 *            实现了接口的
	 */
	public void setTaked(TimeTaked taked) {
		this.taked = taked;
	}

	/**
	 * 设置显示年月日时分
	 * 
	 * @param showMod
	 *            长度为5数组，依次代表年月日时分 true显示，false不显示
	 * **/
	public void setShowMod(boolean[] showMod) {
		// The array is kept by reference and used directly, so it needs at least five entries.
		this.showMod = showMod;
	}

	/**
	 * 设置开始年份
	 * 
	 * @param sTART_YEAR
	 *            开始年份
	 **/
	public static void setSTART_YEAR(int sTART_YEAR) {
		// Static, so it affects every popup, and only from the next setDateTime call.
		START_YEAR = sTART_YEAR;
	}

	/**
	 * 设置结束年份
	 * 
	 * @param eND_YEAR
	 *            结束年份
	 **/
	public static void setEND_YEAR(int eND_YEAR) {
		END_YEAR = eND_YEAR;
	}

	/**
	 * 获取时间的某部分，这里字符串表示各种时间符合SimpleDateFormat中使用的字符，故简单称为时间字符
	 * 
	 * @param ymdHm
	 *            时间字符，只能是[y/M/d/H/m]任意组合，各字符表示含义与SimpleDateFormat中字符一致
	 * @return 指定格式的时间
	 ***/
	public String getTime(String ymdHm) {
		// The pattern letters are passed to DateUtils.getString on the freshly filled time.
		return getTime().getString(ymdHm);
	}

	/**
	 * 获取选择的时间，并封装为DateUtils
	 * 
	 * @return 返回时间
	 * **/
	public DateUtils getTime() {
		// Each value is parsed from its wheel's item text, so setDateTime (directly or through
		// show) must have run first to create the wheels.
		int year = Integer.parseInt(wv_year.getAdapter().getItem(wv_year.getCurrentItem()));
		int month = Integer.parseInt(wv_month.getAdapter().getItem(wv_month.getCurrentItem()));
		int day = Integer.parseInt(wv_day.getAdapter().getItem(wv_day.getCurrentItem()));
		int hour = Integer.parseInt(wv_hours.getAdapter().getItem(wv_hours.getCurrentItem()));
		int min = Integer.parseInt(wv_mins.getAdapter().getItem(wv_mins.getCurrentItem()));
		// Seconds are always 0; the shared dateUtils field is filled and returned, so each call
		// overwrites the object an earlier call returned.
		dateUtils.setDateTime(year, month, day, hour, min, 0);
		return dateUtils;
	}

}
