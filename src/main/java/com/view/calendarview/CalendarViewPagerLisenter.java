package com.view.calendarview;

import android.support.v4.view.ViewPager;

import java.util.Calendar;

/**
 * Keeps the month views in step with the pager: START_PAGE, where CalendarDialog opens the pager,
 * is the current month, each page to the right one month later, each to the left one earlier.
 * The selected page and its two neighbours are set up whenever a page is selected, so a swipe
 * always uncovers the right month; the selected page tells the dialog which month is shown.
 */
public class CalendarViewPagerLisenter implements ViewPager.OnPageChangeListener {
	public static final int START_PAGE = 498;

	private CustomViewPagerAdapter<CalendarView> m_adapter;
	private int m_s32BaseYear;
	private int m_s32BaseMonth;

	public CalendarViewPagerLisenter(CustomViewPagerAdapter<CalendarView> adapter) {
		m_adapter = adapter;
		Calendar calendar = Calendar.getInstance();
		m_s32BaseYear = calendar.get(Calendar.YEAR);
		m_s32BaseMonth = calendar.get(Calendar.MONTH) + 1;
		updatePages(START_PAGE);
	}

	private void updatePages(int s32Page) {
		for (int s32P = s32Page - 1; s32P <= s32Page + 1; s32P++) {
			if (s32P < 0 || s32P >= m_adapter.getCount()) {
				continue;
			}
			// Month count from year 0, moved by the page's distance from the start page.
			int s32Months = m_s32BaseYear * 12 + (m_s32BaseMonth - 1) + (s32P - START_PAGE);
			m_adapter.getItem(s32P).showMonth(s32Months / 12, s32Months % 12 + 1, s32P == s32Page);
		}
	}

	@Override
	public void onPageSelected(int s32Position) {
		updatePages(s32Position);
	}

	@Override
	public void onPageScrolled(int s32Position, float fPositionOffset, int s32PositionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int s32State) {
	}
}
