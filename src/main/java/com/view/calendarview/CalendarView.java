/*
 * Draws a 6-by-7 day grid under a row of weekday names, with the grid filled for the shown month
 * and redrawn on each showMonth. onSizeChanged must run before anything is drawn or hit-tested: it
 * splits the height into six day rows plus a weekday row 0.7 as tall, and onDraw and clickAt both
 * return early until it has. A tap is a down and an up within the touch slop. clickAt maps the tap
 * to a cell, ignores days of other months, marks the day on every view of the group and then
 * reports it through clickDate.
 */
package com.view.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.view.calendarview.doim.CustomDate;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * 月历: one month drawn as a row of weekday names (Sunday first) and six weeks of seven days.
 * Days of the neighbouring months fill the first and last weeks in grey. Today has a ring, the
 * chosen day a filled circle. Tapping a day of the shown month chooses it and reports it through
 * CallBack.clickDate; the views of one pager share the choice (setGroup), so only one day is
 * marked across them.
 */
public class CalendarView extends View {
	private static final int ROWS = 6;
	private static final int COLUMNS = 7;
	private static final int COLOR_TEXT = 0xff333333;
	private static final int COLOR_OTHER_MONTH = 0xffbbbbbb;
	private static final int COLOR_WEEK = 0xff888888;
	private static final int COLOR_TODAY = 0xff1e88e5;
	private static final int COLOR_SELECTED = 0xff1e88e5;

	public interface CallBack {
		/** A day of the shown month was tapped. */
		void clickDate(CustomDate date);

		/** The pager now shows this month (day 1). */
		void changeDate(CustomDate date);
	}

	private CallBack m_callBack;
	/**
	 * clickAt marks only the members of this array, so it should contain this view as well;
	 * otherwise a tap here is reported but not marked here.
	 */
	private CalendarView[] m_arrayGroup;
	private int m_s32ShowYear;
	private int m_s32ShowMonth;
	/**
	 * Each view keeps its own copy. It is drawn only while its month is the shown one, so one date
	 * given to a whole pager marks a single page.
	 */
	private CustomDate m_selectedDate;

	/** Each cell's date, row by row. */
	private CustomDate[][] m_arrayCells = new CustomDate[ROWS][COLUMNS];
	private String[] m_arrayWeekNames;

	private Paint m_paintText;
	private Paint m_paintCircle;
	private float m_fCellWidth;
	private float m_fCellHeight;
	private float m_fWeekHeight;

	private float m_fDownX;
	private float m_fDownY;
	private int m_s32TouchSlop;

	public CalendarView(Context context, CallBack callBack) {
		super(context);
		m_callBack = callBack;
		m_s32TouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		m_paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_paintText.setTextAlign(Paint.Align.CENTER);
		m_paintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);

		// 星期名称取系统语言, 周日开头
		String[] arrayShort = DateFormatSymbols.getInstance().getShortWeekdays();
		m_arrayWeekNames = new String[COLUMNS];
		for (int i = 0; i < COLUMNS; i++) {
			// getShortWeekdays is indexed by the Calendar constants 1 to 7, so SUNDAY + i runs
			// from Sunday to Saturday.
			m_arrayWeekNames[i] = arrayShort[Calendar.SUNDAY + i];
		}

		CustomDate today = CustomDate.today();
		// false keeps changeDate from firing while the view is still being built.
		showMonth(today.getYear(), today.getMonth(), false);
	}

	/**
	 * The views sharing one chosen day.
	 */
	public void setGroup(CalendarView[] arrayGroup) {
		m_arrayGroup = arrayGroup;
	}

	/**
	 * Shows the month; with bIsCurrent the callback learns that this month is now on screen.
	 */
	public void showMonth(int s32Year, int s32Month, boolean bIsCurrent) {
		m_s32ShowYear = s32Year;
		m_s32ShowMonth = s32Month;
		fillCells();
		invalidate();
		if (bIsCurrent && m_callBack != null) {
			m_callBack.changeDate(new CustomDate(s32Year, s32Month, 1));
		}
	}

	private void fillCells() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// Calendar months count from 0, while the shown month counts from 1. clear() drops the
		// time of day, so adding days steps whole dates.
		calendar.set(m_s32ShowYear, m_s32ShowMonth - 1, 1);
		// 第一格是本月 1 号所在周的周日
		int s32Lead = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// If the 1st is a Wednesday, DAY_OF_WEEK is 4 and SUNDAY is 1, so the grid starts 3 days
		// earlier, in the previous month.
		calendar.add(Calendar.DAY_OF_MONTH, -s32Lead);
		// 42 cells always hold the month: at most 6 leading days plus 31 days is 37.
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLUMNS; col++) {
				// Adds 1 to turn Calendar's 0-based month back into the 1-based month that
				// isShownMonth compares.
				m_arrayCells[row][col] = new CustomDate(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
	}

	private boolean isShownMonth(CustomDate date) {
		return date.getYear() == m_s32ShowYear && date.getMonth() == m_s32ShowMonth;
	}

	private void setSelectedDate(CustomDate date) {
		m_selectedDate = date;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		m_fCellWidth = w / (float) COLUMNS;
		// 星期行占 0.7 格高
		m_fCellHeight = h / (ROWS + 0.7f);
		m_fWeekHeight = m_fCellHeight * 0.7f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (m_fCellWidth <= 0 || m_fCellHeight <= 0) {
			return;
		}
		// 星期行
		m_paintText.setColor(COLOR_WEEK);
		m_paintText.setTextSize(Math.min(m_fWeekHeight * 0.55f, sp2px(13)));
		Paint.FontMetrics fm = m_paintText.getFontMetrics();
		for (int col = 0; col < COLUMNS; col++) {
			float fX = m_fCellWidth * (col + 0.5f);
			// ascent is negative, so subtracting half of ascent plus descent moves the baseline
			// until the glyphs sit centred on the row's middle.
			float fY = m_fWeekHeight / 2f - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(m_arrayWeekNames[col], fX, fY, m_paintText);
		}

		// 日期
		CustomDate today = CustomDate.today();
		// 0.42 of the smaller cell side keeps the circles of neighbouring cells from touching.
		float fRadius = Math.min(m_fCellWidth, m_fCellHeight) * 0.42f;
		m_paintText.setTextSize(Math.min(m_fCellHeight * 0.4f, sp2px(16)));
		fm = m_paintText.getFontMetrics();
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLUMNS; col++) {
				CustomDate date = m_arrayCells[row][col];
				float fCx = m_fCellWidth * (col + 0.5f);
				float fCy = m_fWeekHeight + m_fCellHeight * (row + 0.5f);
				boolean bIsShownMonth = isShownMonth(date);
				int s32TextColor = bIsShownMonth ? COLOR_TEXT : COLOR_OTHER_MONTH;

				// The filled mark wins over today's ring. The ring is also drawn on grey days of
				// other months, but their text stays grey.
				if (bIsShownMonth && date.isSameDay(m_selectedDate)) {
					m_paintCircle.setStyle(Paint.Style.FILL);
					m_paintCircle.setColor(COLOR_SELECTED);
					canvas.drawCircle(fCx, fCy, fRadius, m_paintCircle);
					s32TextColor = 0xffffffff;
				} else if (date.isSameDay(today)) {
					m_paintCircle.setStyle(Paint.Style.STROKE);
					m_paintCircle.setStrokeWidth(Math.max(1f, fRadius * 0.08f));
					m_paintCircle.setColor(COLOR_TODAY);
					canvas.drawCircle(fCx, fCy, fRadius, m_paintCircle);
					if (bIsShownMonth) {
						s32TextColor = COLOR_TODAY;
					}
				}
				m_paintText.setColor(s32TextColor);
				canvas.drawText(String.valueOf(date.getDay()), fCx, fCy - (fm.ascent + fm.descent) / 2f,
						m_paintText);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		// Taking the down is what lets this view receive the matching up.
		case MotionEvent.ACTION_DOWN:
			m_fDownX = event.getX();
			m_fDownY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			// 只认点击, 滑动交给翻页
			if (Math.abs(event.getX() - m_fDownX) < m_s32TouchSlop
					&& Math.abs(event.getY() - m_fDownY) < m_s32TouchSlop) {
				// Only a press that moved less than the slop on both axes counts as a tap; a
				// longer move produces no click.
				clickAt(event.getX(), event.getY());
			}
			return true;
		default:
			return true;
		}
	}

	private void clickAt(float fX, float fY) {
		// Taps on the weekday row never pick a day.
		if (m_fCellWidth <= 0 || m_fCellHeight <= 0 || fY < m_fWeekHeight) {
			return;
		}
		// With 100 px cells and a 70 px weekday row, a tap at (250, 220) gives column 2 and row
		// (220 - 70) / 100 = 1.
		int s32Col = (int) (fX / m_fCellWidth);
		int s32Row = (int) ((fY - m_fWeekHeight) / m_fCellHeight);
		if (s32Col < 0 || s32Col >= COLUMNS || s32Row < 0 || s32Row >= ROWS) {
			return;
		}
		CustomDate date = m_arrayCells[s32Row][s32Col];
		// Grey days of the neighbouring months are ignored; tapping one does not change the page.
		if (!isShownMonth(date)) {
			return;
		}
		playSoundEffect(android.view.SoundEffectConstants.CLICK);
		if (m_arrayGroup != null) {
			for (CalendarView view : m_arrayGroup) {
				view.setSelectedDate(date);
			}
		} else {
			setSelectedDate(date);
		}
		if (m_callBack != null) {
			// The callback fires only after every view has been marked.
			m_callBack.clickDate(date);
		}
	}

	private float sp2px(float fSp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fSp,
				getResources().getDisplayMetrics());
	}
}
