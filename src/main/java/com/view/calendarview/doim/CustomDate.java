/*
 * Holds a year, a month from 1 to 12 and a day of the month, with no setters, so a value never
 * changes after construction; today() fills it from the device clock.
 */
package com.view.calendarview.doim;

import java.util.Calendar;

/**
 * 日期: year, month (1..12) and day of month (1..31).
 */
public class CustomDate {
	private int m_s32Year;
	private int m_s32Month;
	private int m_s32Day;

	public CustomDate(int s32Year, int s32Month, int s32Day) {
		m_s32Year = s32Year;
		m_s32Month = s32Month;
		m_s32Day = s32Day;
	}

	/**
	 * Today, by the phone's clock.
	 */
	public static CustomDate today() {
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so the one is added to store January as 1.
		return new CustomDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	public int getYear() {
		return m_s32Year;
	}

	public int getMonth() {
		return m_s32Month;
	}

	public int getDay() {
		return m_s32Day;
	}

	public boolean isSameDay(CustomDate date) {
		// A null argument gives false instead of throwing.
		return date != null && date.m_s32Year == m_s32Year && date.m_s32Month == m_s32Month
				&& date.m_s32Day == m_s32Day;
	}

	@Override
	public String toString() {
		// Each part is zero-padded to its field width, so a single-digit month or day still prints
		// two digits.
		return String.format("%04d-%02d-%02d", m_s32Year, m_s32Month, m_s32Day);
	}
}
