package com.view.calendarview.doim;

import android.content.Context;

import com.view.calendarview.CalendarView;

/**
 * Makes the month views a calendar pager turns through.
 */
public class CalendarViewBuilder {
	private CalendarView[] m_arrayCalendarViews;

	/**
	 * s32Count views, each showing the current month, all reporting to callBack and sharing one
	 * chosen day. Five are enough for a pager that keeps three pages alive.
	 */
	public CalendarView[] createMassCalendarViews(Context context, int s32Count, CalendarView.CallBack callBack) {
		m_arrayCalendarViews = new CalendarView[s32Count];
		for (int i = 0; i < s32Count; i++) {
			m_arrayCalendarViews[i] = new CalendarView(context, callBack);
		}
		for (int i = 0; i < s32Count; i++) {
			m_arrayCalendarViews[i].setGroup(m_arrayCalendarViews);
		}
		return m_arrayCalendarViews;
	}
}
