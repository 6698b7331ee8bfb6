/*
 * Shows a time picker as a support DialogFragment whose header, dial and buttons are built in
 * code. newInstance, initialize or the setters put the start time, mode and flags in fields;
 * onCreate replaces them from a saved bundle, and onCreateView hands them to a new
 * RadialPickerLayout. While the view exists, the dial holds the live time. Each pick comes back
 * through onValueSelected, which refreshes the header and, on lift, moves from hours to minutes
 * or, when enabled, finishes. onDestroyView copies the dial's time back into the start fields and
 * drops the views, so methods that touch the views check for null first.
 */
package com.tech.custom.DateTimePicker.time;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A time picker dialog (support DialogFragment) around a RadialPickerLayout. The header shows
 * the hour and minute (tap one to pick it on the dial) and, in 12-hour mode, AM/PM, which a tap
 * switches. Picking an hour moves on to the minutes. Done hands the hour of day (0-23) and the
 * minute to the listener.
 */
public class TimePickerDialog extends DialogFragment implements RadialPickerLayout.OnValueSelectedListener {

	public interface OnTimeSetListener {
		void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
	}

	/**
	 * Bundle keys written by onSaveInstanceState and read back in onCreate; the listener is not
	 * among them, so a recreated dialog has none until setOnTimeSetListener is called.
	 */
	private static final String KEY_HOUR_OF_DAY = "hour_of_day";
	private static final String KEY_MINUTE = "minute";
	private static final String KEY_IS_24_HOUR_VIEW = "is_24_hour_view";
	private static final String KEY_CURRENT_ITEM_SHOWING = "current_item_showing";
	private static final String KEY_VIBRATE = "vibrate";
	private static final String KEY_CLOSE_ON_SINGLE_TAP = "close_on_single_tap";

	private OnTimeSetListener m_onTimeSetListener;
	private int m_s32InitialHourOfDay;
	private int m_s32InitialMinute;
	private boolean m_bIs24HourMode;
	/**
	 * True by default; newInstance and initialize overwrite it.
	 */
	private boolean m_bVibrate = true;
	private boolean m_bCloseOnSingleTapMinute = false;
	/**
	 * Kept here as well as on the dial so the choice outlives the view and can be saved or applied
	 * again in onCreateView.
	 */
	private int m_s32CurrentItemShowing = RadialPickerLayout.HOUR_INDEX;

	private RadialPickerLayout m_radialPickerLayout;
	private TextView m_tvHour;
	private TextView m_tvMinute;
	private TextView m_tvAmPm;

	public TimePickerDialog() {
	}

	public static TimePickerDialog newInstance(OnTimeSetListener listener, int s32HourOfDay, int s32Minute, boolean bIs24HourMode, boolean bVibrate) {
		TimePickerDialog dialog = new TimePickerDialog();
		// The values are only stored; nothing reads them until onCreateView builds the dial.
		dialog.initialize(listener, s32HourOfDay, s32Minute, bIs24HourMode, bVibrate);
		return dialog;
	}

	public void initialize(OnTimeSetListener listener, int s32HourOfDay, int s32Minute, boolean bIs24HourMode, boolean bVibrate) {
		m_onTimeSetListener = listener;
		m_s32InitialHourOfDay = s32HourOfDay;
		m_s32InitialMinute = s32Minute;
		m_bIs24HourMode = bIs24HourMode;
		m_bVibrate = bVibrate;
	}

	public void setOnTimeSetListener(OnTimeSetListener listener) {
		m_onTimeSetListener = listener;
	}

	public void setVibrate(boolean bVibrate) {
		m_bVibrate = bVibrate;
		// Also updates a live dial, which keeps its own copy of the flag for its ticks.
		if (m_radialPickerLayout != null) {
			m_radialPickerLayout.setVibrate(bVibrate);
		}
	}

	/**
	 * When true, picking a minute sets the time and closes the dialog at once.
	 */
	public void setCloseOnSingleTapMinute(boolean bCloseOnSingleTapMinute) {
		m_bCloseOnSingleTapMinute = bCloseOnSingleTapMinute;
	}

	/**
	 * Sets the time the dialog opens with.
	 */
	public void setStartTime(int s32HourOfDay, int s32Minute) {
		// Takes effect on the next onCreateView; a dial already on screen keeps its time.
		m_s32InitialHourOfDay = s32HourOfDay;
		m_s32InitialMinute = s32Minute;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved values replace anything set through newInstance, so a recreated dialog reopens
		// where it was.
		if (savedInstanceState != null) {
			m_s32InitialHourOfDay = savedInstanceState.getInt(KEY_HOUR_OF_DAY);
			m_s32InitialMinute = savedInstanceState.getInt(KEY_MINUTE);
			m_bIs24HourMode = savedInstanceState.getBoolean(KEY_IS_24_HOUR_VIEW);
			m_s32CurrentItemShowing = savedInstanceState.getInt(KEY_CURRENT_ITEM_SHOWING);
			m_bVibrate = savedInstanceState.getBoolean(KEY_VIBRATE);
			m_bCloseOnSingleTapMinute = savedInstanceState.getBoolean(KEY_CLOSE_ON_SINGLE_TAP);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// While a dial is on screen, its live time and face are saved instead of the start values,
		// so a rotation keeps an unfinished pick.
		if (m_radialPickerLayout != null) {
			outState.putInt(KEY_HOUR_OF_DAY, m_radialPickerLayout.getHours());
			outState.putInt(KEY_MINUTE, m_radialPickerLayout.getMinutes());
			outState.putInt(KEY_CURRENT_ITEM_SHOWING, m_radialPickerLayout.getCurrentItemShowing());
		} else {
			outState.putInt(KEY_HOUR_OF_DAY, m_s32InitialHourOfDay);
			outState.putInt(KEY_MINUTE, m_s32InitialMinute);
			outState.putInt(KEY_CURRENT_ITEM_SHOWING, m_s32CurrentItemShowing);
		}
		outState.putBoolean(KEY_IS_24_HOUR_VIEW, m_bIs24HourMode);
		outState.putBoolean(KEY_VIBRATE, m_bVibrate);
		outState.putBoolean(KEY_CLOSE_ON_SINGLE_TAP, m_bCloseOnSingleTapMinute);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getDialog is null when the fragment is embedded rather than shown as a dialog; the title
		// must be removed before the window gets content.
		if (getDialog() != null) {
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		LinearLayout layoutRoot = new LinearLayout(getActivity());
		layoutRoot.setOrientation(LinearLayout.VERTICAL);
		layoutRoot.setBackgroundColor(Color.WHITE);

		// Header: hour, colon, minute and, in 12-hour mode, AM/PM.
		LinearLayout layoutHeader = new LinearLayout(getActivity());
		layoutHeader.setGravity(Gravity.CENTER);
		layoutHeader.setPadding(dp(8), dp(12), dp(8), dp(12));
		m_tvHour = createText(40);
		m_tvHour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryVibrate(v);
				setCurrentItemShowing(RadialPickerLayout.HOUR_INDEX);
			}
		});
		TextView tvSeparator = createText(40);
		tvSeparator.setText(":");
		tvSeparator.setTextColor(Color.DKGRAY);
		m_tvMinute = createText(40);
		m_tvMinute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryVibrate(v);
				setCurrentItemShowing(RadialPickerLayout.MINUTE_INDEX);
			}
		});
		m_tvAmPm = createText(20);
		m_tvAmPm.setPadding(dp(12), 0, 0, 0);
		m_tvAmPm.setTextColor(Color.DKGRAY);
		m_tvAmPm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryVibrate(v);
				// setAmOrPm calls no listener, so the header is refreshed by hand after the flip.
				int s32AmOrPm = m_radialPickerLayout.getIsCurrentlyAmOrPm();
				m_radialPickerLayout.setAmOrPm(s32AmOrPm == RadialPickerLayout.AM ? RadialPickerLayout.PM : RadialPickerLayout.AM);
				updateHeader();
			}
		});
		// In 24-hour mode the inner ring covers the afternoon, so the toggle is hidden.
		m_tvAmPm.setVisibility(m_bIs24HourMode ? View.GONE : View.VISIBLE);
		layoutHeader.addView(m_tvHour);
		layoutHeader.addView(tvSeparator);
		layoutHeader.addView(m_tvMinute);
		layoutHeader.addView(m_tvAmPm);
		layoutRoot.addView(layoutHeader);

		m_radialPickerLayout = new RadialPickerLayout(getActivity());
		// A fresh dial is built on each onCreateView from the start fields, which hold restored or
		// last-picked values.
		m_radialPickerLayout.initialize(getActivity(), m_s32InitialHourOfDay, m_s32InitialMinute, m_bIs24HourMode, m_bVibrate);
		m_radialPickerLayout.setOnValueSelectedListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.setMargins(dp(16), dp(8), dp(16), dp(8));
		layoutRoot.addView(m_radialPickerLayout, params);

		LinearLayout layoutButtons = new LinearLayout(getActivity());
		layoutButtons.setGravity(Gravity.END);
		Button btnCancel = new Button(getActivity());
		btnCancel.setText(android.R.string.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryVibrate(v);
				// Closes without telling the listener; onDestroyView still copies the dial's time
				// back.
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
		layoutRoot.addView(layoutButtons);

		// Runs last because updateHeader needs the dial and all header views; it also applies the
		// face restored from the bundle.
		setCurrentItemShowing(m_s32CurrentItemShowing);
		return layoutRoot;
	}

	@Override
	public void onDestroyView() {
		// The next show starts again from the time last picked, on the hours.
		if (m_radialPickerLayout != null) {
			// Read here, before the dial reference is cleared further down.
			m_s32InitialHourOfDay = m_radialPickerLayout.getHours();
			m_s32InitialMinute = m_radialPickerLayout.getMinutes();
		}
		m_s32CurrentItemShowing = RadialPickerLayout.HOUR_INDEX;
		super.onDestroyView();
		// Clearing the references lets setCurrentItemShowing and updateHeader detect that no view
		// exists and return early.
		m_radialPickerLayout = null;
		m_tvHour = null;
		m_tvMinute = null;
		m_tvAmPm = null;
	}

	@Override
	public void onValueSelected(int s32PickerIndex, int s32NewValue, boolean bAutoAdvance) {
		// Runs on every drag step, so the header follows the finger.
		updateHeader();
		if (!bAutoAdvance) {
			return;
		}
		if (s32PickerIndex == RadialPickerLayout.HOUR_INDEX) {
			setCurrentItemShowing(RadialPickerLayout.MINUTE_INDEX);
		} else if (s32PickerIndex == RadialPickerLayout.MINUTE_INDEX && m_bCloseOnSingleTapMinute) {
			onDoneButtonClick();
		}
	}

	private void onDoneButtonClick() {
		// The listener is called only while the dial exists, but the dialog is dismissed either
		// way.
		if (m_onTimeSetListener != null && m_radialPickerLayout != null) {
			m_onTimeSetListener.onTimeSet(m_radialPickerLayout, m_radialPickerLayout.getHours(), m_radialPickerLayout.getMinutes());
		}
		dismiss();
	}

	private void setCurrentItemShowing(int s32Index) {
		// Stored before the null check so the choice survives when no dial exists yet.
		m_s32CurrentItemShowing = s32Index;
		if (m_radialPickerLayout == null) {
			return;
		}
		m_radialPickerLayout.setCurrentItemShowing(s32Index);
		updateHeader();
	}

	private void updateHeader() {
		if (m_radialPickerLayout == null) {
			return;
		}
		int s32Hour = m_radialPickerLayout.getHours();
		if (!m_bIs24HourMode) {
			// 0 and 12 both show as 12.
			s32Hour = s32Hour % 12;
			if (s32Hour == 0) {
				s32Hour = 12;
			}
		}
		// 12-hour text has no leading zero, while 24-hour text is padded, so 7 shows as 07.
		m_tvHour.setText(String.format(m_bIs24HourMode ? "%02d" : "%d", s32Hour));
		m_tvMinute.setText(String.format("%02d", m_radialPickerLayout.getMinutes()));
		// The AM/PM text is set in 24-hour mode too, where its view is hidden.
		m_tvAmPm.setText(RadialPickerLayout.getAmPmStrings()[m_radialPickerLayout.getIsCurrentlyAmOrPm()]);
		// The same blue as the dial's selector marks whether the dial is picking the hour or the
		// minute.
		int s32Selected = Color.rgb(0x33, 0xB5, 0xE5);
		boolean bHours = m_radialPickerLayout.getCurrentItemShowing() == RadialPickerLayout.HOUR_INDEX;
		m_tvHour.setTextColor(bHours ? s32Selected : Color.BLACK);
		m_tvMinute.setTextColor(bHours ? Color.BLACK : s32Selected);
	}

	private void tryVibrate(View view) {
		if (m_bVibrate && view != null) {
			// VIRTUAL_KEY is the press feedback for header taps and buttons; it is skipped when
			// vibration is off.
			view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
	}

	private TextView createText(int s32Sp) {
		TextView tv = new TextView(getActivity());
		tv.setGravity(Gravity.CENTER);
		// Sizes are in sp, so they follow the user's font scale.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, s32Sp);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setTextColor(Color.BLACK);
		return tv;
	}

	private int dp(int s32Dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, s32Dp, getResources().getDisplayMetrics());
	}
}
