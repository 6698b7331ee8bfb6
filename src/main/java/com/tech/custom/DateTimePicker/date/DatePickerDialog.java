/*
 * Shows a date picker dialog made only from code-built views: a header with the chosen date, a
 * month grid of 42 cells and a year list laid over the grid. Two dates are tracked: the chosen one
 * (m_s32Year, m_s32Month, m_s32Day) and the month shown in the grid, which paging moves without
 * changing the choice. initialize or newInstance sets the date before showing, onCreate may
 * replace it from the saved Bundle, and onCreateView builds the views and then draws them. Every
 * draw helper returns early while the views are absent, so setters may be called before the dialog
 * is shown or after its views are gone.
 */
package com.tech.custom.DateTimePicker.date;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * A date picker dialog (support DialogFragment). The header shows the chosen date; tapping the
 * year opens the list of years in range, tapping the month and day opens the month grid again.
 * Done hands the date to the listener, with the month counted from 0 as in Calendar.
 */
public class DatePickerDialog extends DialogFragment implements View.OnClickListener {

	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day);
	}

	private static final String KEY_YEAR = "year";
	private static final String KEY_MONTH = "month";
	private static final String KEY_DAY = "day";
	private static final String KEY_YEAR_START = "year_start";
	private static final String KEY_YEAR_END = "year_end";
	private static final String KEY_VIBRATE = "vibrate";
	private static final String KEY_CLOSE_ON_SINGLE_TAP = "close_on_single_tap";
	private static final String KEY_SHOWING_YEARS = "showing_years";

	/**
	 * Range of the year list while setYearRange has not been called.
	 */
	private static final int DEFAULT_START_YEAR = 1900;
	private static final int DEFAULT_END_YEAR = 2100;
	private static final int WEEK_DAYS = 7;
	private static final int GRID_ROWS = 6;

	/**
	 * Not put in the saved Bundle, so after the fragment is recreated it stays null until
	 * setOnDateSetListener is called again, and Done then only closes the dialog.
	 */
	private OnDateSetListener m_onDateSetListener;
	private int m_s32Year;
	private int m_s32Month;
	private int m_s32Day;
	private int m_s32MinYear = DEFAULT_START_YEAR;
	private int m_s32MaxYear = DEFAULT_END_YEAR;
	private boolean m_bVibrate = true;
	private boolean m_bCloseOnSingleTapDay = false;
	/**
	 * Whether the year list covers the grid; saved so a recreated dialog opens in the same mode.
	 */
	private boolean m_bShowingYears = false;

	/**
	 * The month shown in the grid, which may differ from the chosen one while paging.
	 */
	private int m_s32ShownYear;
	private int m_s32ShownMonth;

	private TextView m_tvDayOfWeek;
	private TextView m_tvMonthAndDay;
	private TextView m_tvYear;
	private TextView m_tvMonthTitle;
	private LinearLayout m_layoutDays;
	private ListView m_lvYears;
	private TextViewWithCircularIndicator[] m_arrayDayViews;
	private YearAdapter m_adapterYear;

	/**
	 * The framework recreates fragments through a public no-argument constructor, so the date
	 * comes from initialize or from the saved Bundle, never from here.
	 */
	public DatePickerDialog() {
	}

	/**
	 * month counts from 0 (Calendar.JANUARY).
	 */
	public static DatePickerDialog newInstance(OnDateSetListener listener, int s32Year, int s32Month, int s32Day, boolean bVibrate) {
		DatePickerDialog dialog = new DatePickerDialog();
		dialog.initialize(listener, s32Year, s32Month, s32Day, bVibrate);
		return dialog;
	}

	/**
	 * Rejects a month outside 0..11 and clamps the day into the month: day 31 in a 30-day month
	 * becomes 30, and day 0 or less becomes 1.
	 */
	public void initialize(OnDateSetListener listener, int s32Year, int s32Month, int s32Day, boolean bVibrate) {
		if (s32Month < Calendar.JANUARY || s32Month > Calendar.DECEMBER) {
			throw new IllegalArgumentException("month out of range: " + s32Month);
		}
		m_onDateSetListener = listener;
		m_s32Year = s32Year;
		m_s32Month = s32Month;
		m_s32Day = Math.max(1, Math.min(s32Day, getDaysInMonth(s32Year, s32Month)));
		m_bVibrate = bVibrate;
	}

	public void setOnDateSetListener(OnDateSetListener listener) {
		m_onDateSetListener = listener;
	}

	public void setVibrate(boolean bVibrate) {
		m_bVibrate = bVibrate;
	}

	/**
	 * Limits the years that can be picked; the chosen date moves into the range if needed.
	 */
	public void setYearRange(int s32MinYear, int s32MaxYear) {
		// Equal bounds are allowed and leave a one-year list.
		if (s32MaxYear < s32MinYear) {
			throw new IllegalArgumentException("Year end must be larger than year start");
		}
		m_s32MinYear = s32MinYear;
		m_s32MaxYear = s32MaxYear;
		if (m_s32Year < s32MinYear) {
			m_s32Year = s32MinYear;
		} else if (m_s32Year > s32MaxYear) {
			m_s32Year = s32MaxYear;
		}
		// Moving the year can shorten February, so the day is clamped again.
		m_s32Day = Math.min(m_s32Day, getDaysInMonth(m_s32Year, m_s32Month));
		// m_tvYear is null before onCreateView and after onDestroyView; only while the views exist
		// are the list, the grid and the header redrawn.
		if (m_tvYear != null) {
			m_adapterYear.notifyDataSetChanged();
			showMonth(m_s32Year, m_s32Month);
			updateHeader();
		}
	}

	/**
	 * When true, tapping a day sets the date and closes the dialog at once.
	 */
	public void setCloseOnSingleTapDay(boolean bCloseOnSingleTapDay) {
		m_bCloseOnSingleTapDay = bCloseOnSingleTapDay;
	}

	public int getSelectedYear() {
		return m_s32Year;
	}

	public int getSelectedMonth() {
		return m_s32Month;
	}

	public int getSelectedDay() {
		return m_s32Day;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved values win over those given to initialize, so a recreated dialog keeps what the
		// user had picked.
		if (savedInstanceState != null) {
			m_s32Year = savedInstanceState.getInt(KEY_YEAR);
			m_s32Month = savedInstanceState.getInt(KEY_MONTH);
			m_s32Day = savedInstanceState.getInt(KEY_DAY);
			m_s32MinYear = savedInstanceState.getInt(KEY_YEAR_START);
			m_s32MaxYear = savedInstanceState.getInt(KEY_YEAR_END);
			m_bVibrate = savedInstanceState.getBoolean(KEY_VIBRATE);
			m_bCloseOnSingleTapDay = savedInstanceState.getBoolean(KEY_CLOSE_ON_SINGLE_TAP);
			m_bShowingYears = savedInstanceState.getBoolean(KEY_SHOWING_YEARS);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_YEAR, m_s32Year);
		outState.putInt(KEY_MONTH, m_s32Month);
		outState.putInt(KEY_DAY, m_s32Day);
		outState.putInt(KEY_YEAR_START, m_s32MinYear);
		outState.putInt(KEY_YEAR_END, m_s32MaxYear);
		outState.putBoolean(KEY_VIBRATE, m_bVibrate);
		outState.putBoolean(KEY_CLOSE_ON_SINGLE_TAP, m_bCloseOnSingleTapDay);
		outState.putBoolean(KEY_SHOWING_YEARS, m_bShowingYears);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getDialog is null when the fragment is shown inside a layout rather than as a dialog.
		if (getDialog() != null) {
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		LinearLayout layoutRoot = new LinearLayout(getActivity());
		layoutRoot.setOrientation(LinearLayout.VERTICAL);
		layoutRoot.setBackgroundColor(Color.WHITE);

		layoutRoot.addView(createHeader());

		FrameLayout layoutContent = new FrameLayout(getActivity());
		// The month view must be the first child of this frame, because setShowingYears finds it
		// by getChildAt(0).
		layoutContent.addView(createMonthView());
		m_lvYears = createYearList();
		// The year list is laid over the grid in the same frame at a fixed 300 dp height.
		layoutContent.addView(m_lvYears, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(300)));
		layoutRoot.addView(layoutContent);

		layoutRoot.addView(createButtons());

		// Drawing waits until every view above exists; setShowingYears then brings back the mode
		// that was saved.
		showMonth(m_s32Year, m_s32Month);
		updateHeader();
		setShowingYears(m_bShowingYears);
		return layoutRoot;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the view references makes later calls such as setYearRange skip drawing instead
		// of touching views of a destroyed layout.
		m_tvDayOfWeek = null;
		m_tvMonthAndDay = null;
		m_tvYear = null;
		m_tvMonthTitle = null;
		m_layoutDays = null;
		m_lvYears = null;
		m_arrayDayViews = null;
		m_adapterYear = null;
	}

	private View createHeader() {
		LinearLayout layoutHeader = new LinearLayout(getActivity());
		layoutHeader.setOrientation(LinearLayout.VERTICAL);
		layoutHeader.setGravity(Gravity.CENTER_HORIZONTAL);
		layoutHeader.setPadding(dp(8), dp(8), dp(8), dp(8));
		layoutHeader.setBackgroundColor(Color.rgb(0x33, 0xB5, 0xE5));

		m_tvDayOfWeek = createText(14, Color.WHITE);
		m_tvMonthAndDay = createText(28, Color.WHITE);
		m_tvMonthAndDay.setTypeface(Typeface.DEFAULT_BOLD);
		m_tvMonthAndDay.setOnClickListener(this);
		m_tvYear = createText(20, Color.WHITE);
		m_tvYear.setOnClickListener(this);

		layoutHeader.addView(m_tvDayOfWeek);
		layoutHeader.addView(m_tvMonthAndDay);
		layoutHeader.addView(m_tvYear);
		return layoutHeader;
	}

	private View createMonthView() {
		LinearLayout layoutMonth = new LinearLayout(getActivity());
		layoutMonth.setOrientation(LinearLayout.VERTICAL);
		layoutMonth.setPadding(dp(8), dp(4), dp(8), dp(4));

		// Title row: previous month, month and year, next month.
		LinearLayout layoutTitle = new LinearLayout(getActivity());
		layoutTitle.setOrientation(LinearLayout.HORIZONTAL);
		layoutTitle.setGravity(Gravity.CENTER_VERTICAL);
		TextView tvPrev = createText(20, Color.DKGRAY);
		tvPrev.setText("\u2039");
		tvPrev.setPadding(dp(16), dp(4), dp(16), dp(4));
		tvPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageMonth(-1);
			}
		});
		m_tvMonthTitle = createText(16, Color.BLACK);
		TextView tvNext = createText(20, Color.DKGRAY);
		tvNext.setText("\u203A");
		tvNext.setPadding(dp(16), dp(4), dp(16), dp(4));
		tvNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageMonth(1);
			}
		});
		layoutTitle.addView(tvPrev);
		layoutTitle.addView(m_tvMonthTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		layoutTitle.addView(tvNext);
		layoutMonth.addView(layoutTitle);

		// Week day names, starting on the locale's first day of the week.
		LinearLayout layoutWeek = new LinearLayout(getActivity());
		String[] arrayWeekDays = new DateFormatSymbols().getShortWeekdays();
		int s32FirstDay = Calendar.getInstance().getFirstDayOfWeek();
		for (int i = 0; i < WEEK_DAYS; i++) {
			TextView tvWeekDay = createText(12, Color.GRAY);
			// getShortWeekdays is indexed by Calendar day numbers 1..7 starting at Sunday. With
			// Monday (2) as first day, i = 0 gives (2 - 1 + 0) % 7 + 1 = 2, Monday, and i = 6
			// gives (1 + 6) % 7 + 1 = 1, Sunday.
			tvWeekDay.setText(arrayWeekDays[(s32FirstDay - 1 + i) % WEEK_DAYS + 1]);
			layoutWeek.addView(tvWeekDay, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		layoutMonth.addView(layoutWeek);

		// Day grid: six rows of seven cells, filled by showMonth.
		m_layoutDays = new LinearLayout(getActivity());
		m_layoutDays.setOrientation(LinearLayout.VERTICAL);
		m_arrayDayViews = new TextViewWithCircularIndicator[GRID_ROWS * WEEK_DAYS];
		View.OnClickListener dayListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showMonth sets cells without a day to not clickable with a null tag, so only
				// cells tagged with their day number call here.
				onDayTapped((Integer) v.getTag());
			}
		};
		for (int s32Row = 0; s32Row < GRID_ROWS; s32Row++) {
			LinearLayout layoutRow = new LinearLayout(getActivity());
			for (int s32Col = 0; s32Col < WEEK_DAYS; s32Col++) {
				TextViewWithCircularIndicator tvDay = new TextViewWithCircularIndicator(getActivity(), null);
				tvDay.setGravity(Gravity.CENTER);
				tvDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tvDay.setTextColor(Color.BLACK);
				tvDay.setOnClickListener(dayListener);
				m_arrayDayViews[s32Row * WEEK_DAYS + s32Col] = tvDay;
				layoutRow.addView(tvDay, new LinearLayout.LayoutParams(0, dp(40), 1));
			}
			m_layoutDays.addView(layoutRow);
		}
		layoutMonth.addView(m_layoutDays);
		return layoutMonth;
	}

	private ListView createYearList() {
		ListView lvYears = new ListView(getActivity());
		m_adapterYear = new YearAdapter();
		lvYears.setAdapter(m_adapterYear);
		lvYears.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				tryVibrate(view);
				// List positions run from 0 at the first year of the range, so position 5 with a
				// range starting at 1900 picks 1905.
				m_s32Year = m_s32MinYear + s32Position;
				// 29 February becomes 28 February in a year that has no 29th.
				m_s32Day = Math.min(m_s32Day, getDaysInMonth(m_s32Year, m_s32Month));
				showMonth(m_s32Year, m_s32Month);
				updateHeader();
				setShowingYears(false);
			}
		});
		return lvYears;
	}

	private View createButtons() {
		LinearLayout layoutButtons = new LinearLayout(getActivity());
		layoutButtons.setGravity(Gravity.END);
		Button btnCancel = new Button(getActivity());
		btnCancel.setText(android.R.string.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryVibrate(v);
				dismiss();
			}
		});
		Button btnDone = new Button(getActivity());
		btnDone.setText(android.R.string.ok);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryVibrate(v);
				onDoneButtonClick();
			}
		});
		layoutButtons.addView(btnCancel);
		layoutButtons.addView(btnDone);
		return layoutButtons;
	}

	@Override
	public void onClick(View v) {
		tryVibrate(v);
		// The year text opens the year list; the month and day text brings the grid back to the
		// chosen month, even after paging away from it.
		if (v == m_tvYear) {
			setShowingYears(true);
		} else if (v == m_tvMonthAndDay) {
			showMonth(m_s32Year, m_s32Month);
			setShowingYears(false);
		}
	}

	private void onDayTapped(int s32Day) {
		// A tapped day belongs to the month on screen, so the chosen year and month follow the
		// grid before the circle is redrawn.
		m_s32Year = m_s32ShownYear;
		m_s32Month = m_s32ShownMonth;
		m_s32Day = s32Day;
		showMonth(m_s32ShownYear, m_s32ShownMonth);
		updateHeader();
		if (m_bCloseOnSingleTapDay) {
			onDoneButtonClick();
		} else if (m_layoutDays != null) {
			tryVibrate(m_layoutDays);
		}
	}

	private void onDoneButtonClick() {
		if (m_onDateSetListener != null) {
			m_onDateSetListener.onDateSet(this, m_s32Year, m_s32Month, m_s32Day);
		}
		dismiss();
	}

	/**
	 * Moves the grid by s32Delta months, within the year range.
	 */
	private void pageMonth(int s32Delta) {
		// Counts months from year 0 so the year carries over: December (11) plus 1 gives year + 1
		// and month 0, and January minus 1 gives year - 1 and month 11. Paging out of the year
		// range does nothing.
		int s32Index = m_s32ShownYear * 12 + m_s32ShownMonth + s32Delta;
		int s32Year = s32Index / 12;
		if (s32Year < m_s32MinYear || s32Year > m_s32MaxYear) {
			return;
		}
		showMonth(s32Year, s32Index % 12);
	}

	private void showMonth(int s32Year, int s32Month) {
		// Stored before the view check so onCreateView later draws the month set while no views
		// existed.
		m_s32ShownYear = s32Year;
		m_s32ShownMonth = s32Month;
		if (m_arrayDayViews == null) {
			return;
		}
		m_tvMonthTitle.setText(new DateFormatSymbols().getMonths()[s32Month] + " " + s32Year);

		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(s32Year, s32Month, 1);
		// Number of empty cells before day 1. With Sunday (1) as first day and a month starting on
		// Wednesday (4), (4 - 1 + 7) % 7 = 3; with Monday (2) first and a month starting on Sunday
		// (1), (1 - 2 + 7) % 7 = 6.
		int s32Offset = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + WEEK_DAYS) % WEEK_DAYS;
		int s32Days = getDaysInMonth(s32Year, s32Month);
		boolean bSelectedMonth = s32Year == m_s32Year && s32Month == m_s32Month;
		for (int i = 0; i < m_arrayDayViews.length; i++) {
			TextViewWithCircularIndicator tvDay = m_arrayDayViews[i];
			// At most 6 leading cells plus 31 days take 37 of the 42 cells, so every month fits in
			// the grid.
			int s32Day = i - s32Offset + 1;
			if (s32Day < 1 || s32Day > s32Days) {
				tvDay.setText("");
				tvDay.setTag(null);
				tvDay.setClickable(false);
				tvDay.drawIndicator(false);
			} else {
				tvDay.setText(String.valueOf(s32Day));
				tvDay.setTag(s32Day);
				tvDay.setClickable(true);
				// The circle is drawn only while the grid shows the chosen month, so paging
				// elsewhere shows none.
				tvDay.drawIndicator(bSelectedMonth && s32Day == m_s32Day);
			}
			tvDay.invalidate();
		}
	}

	private void updateHeader() {
		if (m_tvYear == null) {
			return;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(m_s32Year, m_s32Month, m_s32Day);
		DateFormatSymbols symbols = new DateFormatSymbols();
		// getWeekdays is indexed by DAY_OF_WEEK, whose values run 1..7, so the Calendar value is
		// used directly as the index.
		m_tvDayOfWeek.setText(symbols.getWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)]);
		m_tvMonthAndDay.setText(symbols.getShortMonths()[m_s32Month] + " " + m_s32Day);
		m_tvYear.setText(String.valueOf(m_s32Year));
		// Redraws the year rows so the circle moves to the chosen year.
		if (m_adapterYear != null) {
			m_adapterYear.notifyDataSetChanged();
		}
	}

	private void setShowingYears(boolean bShowingYears) {
		m_bShowingYears = bShowingYears;
		if (m_lvYears == null) {
			return;
		}
		View viewMonth = ((ViewGroup) m_lvYears.getParent()).getChildAt(0);
		// INVISIBLE keeps the grid's space, so the frame keeps its size while the year list covers
		// it; the list is GONE when hidden.
		viewMonth.setVisibility(bShowingYears ? View.INVISIBLE : View.VISIBLE);
		m_lvYears.setVisibility(bShowingYears ? View.VISIBLE : View.GONE);
		if (bShowingYears) {
			// Scrolls so the chosen year appears below two earlier years: range from 1900 with
			// 1950 chosen gives position 48, and 1900 chosen gives max(0, -2) = 0.
			m_lvYears.setSelection(Math.max(0, m_s32Year - m_s32MinYear - 2));
		}
	}

	private void tryVibrate(View view) {
		if (m_bVibrate && view != null) {
			view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
	}

	private static int getDaysInMonth(int s32Year, int s32Month) {
		Calendar calendar = Calendar.getInstance();
		// clear drops the current time and fields, and day 1 is valid in any month, so
		// getActualMaximum reads that month's length, 29 for February of a leap year.
		calendar.clear();
		calendar.set(s32Year, s32Month, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private TextView createText(int s32Sp, int s32Color) {
		TextView tv = new TextView(getActivity());
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, s32Sp);
		tv.setTextColor(s32Color);
		return tv;
	}

	private int dp(int s32Dp) {
		// Converts density-independent pixels to pixels for this screen, cutting any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, s32Dp, getResources().getDisplayMetrics());
	}

	/**
	 * One row per year of the range; the chosen year is circled.
	 */
	private class YearAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Both ends are included, so the default range 1900..2100 gives 201 rows.
			return m_s32MaxYear - m_s32MinYear + 1;
		}

		@Override
		public Integer getItem(int s32Position) {
			return m_s32MinYear + s32Position;
		}

		@Override
		public long getItemId(int s32Position) {
			return s32Position;
		}

		@Override
		public View getView(int s32Position, View convertView, ViewGroup parent) {
			TextViewWithCircularIndicator tvYear;
			// A recycled row is reused and only its text and circle are set again below.
			if (convertView == null) {
				tvYear = new TextViewWithCircularIndicator(parent.getContext(), null);
				tvYear.setGravity(Gravity.CENTER);
				tvYear.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				tvYear.setTextColor(Color.BLACK);
				tvYear.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52)));
			} else {
				tvYear = (TextViewWithCircularIndicator) convertView;
			}
			int s32Year = getItem(s32Position);
			tvYear.setText(String.valueOf(s32Year));
			tvYear.drawIndicator(s32Year == m_s32Year);
			tvYear.invalidate();
			return tvYear;
		}
	}
}
