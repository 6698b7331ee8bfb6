package com.util;

import android.view.View;
import android.widget.NumberPicker;

import com.zendevel.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 滚轮选择工具类
 * Drives the scroll wheels (NumberPickers) of a date dialog (np_year, np_month, np_day) or of an
 * hour and minute dialog (np_hour, np_minute) inside the given view. The month is 1 to 12, and
 * the day range follows the chosen year and month. A wheel missing from the layout is skipped,
 * and its getter then returns the start value.
 */
public class WheelUtil {

	private static final int START_YEAR = 2000;
	private static final int END_YEAR = 2099;

	private View m_view;

	private NumberPicker m_npYear;
	private NumberPicker m_npMonth;
	private NumberPicker m_npDay;
	private NumberPicker m_npHour;
	private NumberPicker m_npMinute;

	private int m_s32Year;
	private int m_s32Month;
	private int m_s32Day;
	private int m_s32CurrentHour = 0;
	private int m_s32CurrentMinute = 0;

	private static final NumberPicker.Formatter TWO_DIGIT_FORMATTER = new NumberPicker.Formatter() {
		@Override
		public String format(int value) {
			return String.format(Locale.US, "%02d", value);
		}
	};

	public WheelUtil(View view) {
		m_view = view;
		Calendar calendar = Calendar.getInstance();
		m_s32Year = calendar.get(Calendar.YEAR);
		m_s32Month = calendar.get(Calendar.MONTH) + 1;
		m_s32Day = calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Sets up the year, month and day wheels on today's date.
	 */
	public void initDateTimePicker() {
		m_npYear = (NumberPicker) m_view.findViewById(R.id.np_year);
		m_npMonth = (NumberPicker) m_view.findViewById(R.id.np_month);
		m_npDay = (NumberPicker) m_view.findViewById(R.id.np_day);

		int s32Year = Math.max(START_YEAR, Math.min(END_YEAR, m_s32Year));
		initPicker(m_npYear, START_YEAR, END_YEAR, s32Year, null);
		initPicker(m_npMonth, 1, 12, m_s32Month, TWO_DIGIT_FORMATTER);
		initPicker(m_npDay, 1, getDaysOfMonth(s32Year, m_s32Month), m_s32Day, TWO_DIGIT_FORMATTER);

		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDayRange();
			}
		};
		if (m_npYear != null) {
			m_npYear.setOnValueChangedListener(listener);
		}
		if (m_npMonth != null) {
			m_npMonth.setOnValueChangedListener(listener);
		}
	}

	/**
	 * Sets up the hour (0-23) and minute (0-59) wheels on the values given by setCurrentHour and
	 * setCurrentMinute (00:00 when not given).
	 */
	public void initHourMinute() {
		m_npHour = (NumberPicker) m_view.findViewById(R.id.np_hour);
		m_npMinute = (NumberPicker) m_view.findViewById(R.id.np_minute);
		initPicker(m_npHour, 0, 23, m_s32CurrentHour, TWO_DIGIT_FORMATTER);
		initPicker(m_npMinute, 0, 59, m_s32CurrentMinute, TWO_DIGIT_FORMATTER);
	}

	/**
	 * Values out of 0-23 are clamped.
	 */
	public void setCurrentHour(int s32Hour) {
		m_s32CurrentHour = Math.max(0, Math.min(23, s32Hour));
	}

	public void setCurrentMinute(int s32Minute) {
		m_s32CurrentMinute = Math.max(0, Math.min(59, s32Minute));
	}

	public int getYear() {
		return (m_npYear != null) ? m_npYear.getValue() : m_s32Year;
	}

	/**
	 * 1 for January.
	 */
	public int getMonth() {
		return (m_npMonth != null) ? m_npMonth.getValue() : m_s32Month;
	}

	public int getDay() {
		return (m_npDay != null) ? m_npDay.getValue() : m_s32Day;
	}

	public int gethours() {
		return (m_npHour != null) ? m_npHour.getValue() : m_s32CurrentHour;
	}

	public int getmins() {
		return (m_npMinute != null) ? m_npMinute.getValue() : m_s32CurrentMinute;
	}

	private void initPicker(NumberPicker picker, int s32Min, int s32Max, int s32Value, NumberPicker.Formatter formatter) {
		if (picker == null) {
			return;
		}
		picker.setMinValue(s32Min);
		picker.setMaxValue(s32Max);
		picker.setValue(Math.max(s32Min, Math.min(s32Max, s32Value)));
		picker.setWrapSelectorWheel(true);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		if (formatter != null) {
			picker.setFormatter(formatter);
		}
	}

	/**
	 * Keeps the day wheel within the length of the chosen month; a day past the end moves to the
	 * last day.
	 */
	private void updateDayRange() {
		if (m_npDay == null) {
			return;
		}
		int s32Days = getDaysOfMonth(getYear(), getMonth());
		int s32Day = Math.min(m_npDay.getValue(), s32Days);
		m_npDay.setMaxValue(s32Days);
		m_npDay.setValue(s32Day);
	}

	private static int getDaysOfMonth(int s32Year, int s32Month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.YEAR, s32Year);
		calendar.set(Calendar.MONTH, s32Month - 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
