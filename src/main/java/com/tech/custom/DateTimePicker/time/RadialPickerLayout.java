/*
 * Draws a round dial and turns touches on it into an hour of day or a minute. setTime, setAmOrPm
 * and the touch path all write the same two fields, m_s32Hour (0-23) and m_s32Minute (0-59).
 * onDraw reads those fields and m_s32CurrentItemShowing to place the selector and the labels. A
 * touch is taken relative to the centre and turned into a clockwise angle from 12 o'clock; for
 * hours in 24-hour mode, its distance from the centre also picks the ring. Each pick is reported
 * to the listener as it happens, and initialize should run before the view is shown so the mode
 * and time are set.
 */
package com.tech.custom.DateTimePicker.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.text.DateFormatSymbols;

/**
 * A clock face to pick the hour or the minute by touch. Hours: twelve positions, with 12 at the
 * top; in 24-hour mode an inner ring holds 00 and 13 to 23. Minutes: any minute, labelled every
 * five. Touching or dragging selects; lifting the finger reports the value with autoAdvance set.
 */
public class RadialPickerLayout extends FrameLayout {
	public static final int HOUR_INDEX = 0;
	public static final int MINUTE_INDEX = 1;
	/**
	 * AM and PM are also the indexes of the matching strings in getAmPmStrings.
	 */
	public static final int AM = 0;
	public static final int PM = 1;

	/**
	 * Hears each change of the hour (0-23) or minute; autoAdvance is true when the finger is
	 * lifted, so a dialog may move on to the next item.
	 */
	public interface OnValueSelectedListener {
		void onValueSelected(int s32PickerIndex, int s32NewValue, boolean bAutoAdvance);
	}

	private OnValueSelectedListener m_onValueSelectedListener;
	private boolean m_bIs24HourMode;
	private boolean m_bVibrate;
	private int m_s32Hour;
	private int m_s32Minute;
	private int m_s32CurrentItemShowing = HOUR_INDEX;
	/**
	 * Starts below any value a pick can produce, so the first pick ticks when vibration is on.
	 */
	private int m_s32LastVibrateValue = -1;

	private Paint m_paintFace = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint m_paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint m_paintSelector = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int m_s32SelectorColor = Color.rgb(0x33, 0xB5, 0xE5);

	public RadialPickerLayout(Context context) {
		this(context, null);
	}

	public RadialPickerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		m_paintFace.setColor(Color.rgb(0xF2, 0xF2, 0xF2));
		m_paintText.setColor(Color.BLACK);
		m_paintText.setTextAlign(Paint.Align.CENTER);
		m_paintSelector.setColor(m_s32SelectorColor);
		m_paintSelector.setStrokeWidth(dp(2));
	}

	public void initialize(Context context, int s32HourOfDay, int s32Minute, boolean bIs24HourMode, boolean bVibrate) {
		m_bIs24HourMode = bIs24HourMode;
		m_bVibrate = bVibrate;
		setTime(s32HourOfDay, s32Minute);
	}

	public void setOnValueSelectedListener(OnValueSelectedListener listener) {
		m_onValueSelectedListener = listener;
	}

	public void setVibrate(boolean bVibrate) {
		m_bVibrate = bVibrate;
	}

	public void setTime(int s32HourOfDay, int s32Minute) {
		// Wraps any int into range, negative ones too: -1 gives ((-1 % 24) + 24) % 24 = 23, and 25
		// gives 1.
		m_s32Hour = ((s32HourOfDay % 24) + 24) % 24;
		m_s32Minute = ((s32Minute % 60) + 60) % 60;
		invalidate();
	}

	/**
	 * Hour of day, 0 to 23.
	 */
	public int getHours() {
		return m_s32Hour;
	}

	public int getMinutes() {
		return m_s32Minute;
	}

	public boolean getIs24HourMode() {
		return m_bIs24HourMode;
	}

	/**
	 * HOUR_INDEX or MINUTE_INDEX.
	 */
	public int getCurrentItemShowing() {
		return m_s32CurrentItemShowing;
	}

	public void setCurrentItemShowing(int s32Index) {
		if (s32Index != HOUR_INDEX && s32Index != MINUTE_INDEX) {
			throw new IllegalArgumentException("item index out of range: " + s32Index);
		}
		m_s32CurrentItemShowing = s32Index;
		invalidate();
	}

	/**
	 * AM or PM, from the hour.
	 */
	public int getIsCurrentlyAmOrPm() {
		return m_s32Hour < 12 ? AM : PM;
	}

	/**
	 * Moves the hour into the morning (AM) or afternoon (PM), keeping it on the same dial
	 * position.
	 */
	public void setAmOrPm(int s32AmOrPm) {
		// Crosses the noon line only when needed, so the dial position is kept: 15 with AM becomes
		// 3, and 3 with AM stays 3.
		if (s32AmOrPm == AM && m_s32Hour >= 12) {
			m_s32Hour -= 12;
		} else if (s32AmOrPm == PM && m_s32Hour < 12) {
			m_s32Hour += 12;
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int s32WidthMeasureSpec, int s32HeightMeasureSpec) {
		// Square: the smaller of the offered sides; a side that is not limited counts as 280dp.
		int s32Default = dp(280);
		// UNSPECIFIED gives no usable size, so 280dp is used there; resolveSize then still caps
		// the side at an AT_MOST limit or replaces it with an EXACTLY size.
		int s32Width = MeasureSpec.getMode(s32WidthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? s32Default : MeasureSpec.getSize(s32WidthMeasureSpec);
		int s32Height = MeasureSpec.getMode(s32HeightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? s32Default : MeasureSpec.getSize(s32HeightMeasureSpec);
		int s32Side = Math.min(s32Width, s32Height);
		setMeasuredDimension(resolveSize(s32Side, s32WidthMeasureSpec), resolveSize(s32Side, s32HeightMeasureSpec));
	}

	private float getRadius() {
		// Keeps 4dp between the face and the view edge; both number rings are fractions of this
		// radius, so they scale with the view.
		return Math.min(getWidth(), getHeight()) / 2f - dp(4);
	}

	private float getOuterNumberRadius() {
		return getRadius() * 0.82f;
	}

	private float getInnerNumberRadius() {
		return getRadius() * 0.55f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float fCx = getWidth() / 2f;
		float fCy = getHeight() / 2f;
		float fRadius = getRadius();
		// Before layout, or when the smaller side is about 8dp or less, the radius is not positive
		// and nothing is drawn.
		if (fRadius <= 0) {
			return;
		}
		canvas.drawCircle(fCx, fCy, fRadius, m_paintFace);

		// Selector: a line from the centre to a dot on the chosen value.
		float fSelRadius;
		double dAngle;
		if (m_s32CurrentItemShowing == HOUR_INDEX) {
			int s32Pos = m_s32Hour % 12;
			// Hour 12 sits on the outer ring at position 0 and hour 0 on the inner ring at the
			// same position; e.g. 15 gives position 3, inner ring, 90 degrees.
			boolean bInner = m_bIs24HourMode && (m_s32Hour == 0 || m_s32Hour > 12);
			fSelRadius = bInner ? getInnerNumberRadius() : getOuterNumberRadius();
			dAngle = Math.toRadians(s32Pos * 30);
		} else {
			fSelRadius = getOuterNumberRadius();
			// Six degrees per minute, so every minute gets its own angle although only every fifth
			// is labelled: 20 gives 120 degrees.
			dAngle = Math.toRadians(m_s32Minute * 6);
		}
		// Angle 0 points straight up and grows clockwise: x uses the sine, and y subtracts the
		// cosine because screen y grows downward.
		float fSelX = fCx + (float) (fSelRadius * Math.sin(dAngle));
		float fSelY = fCy - (float) (fSelRadius * Math.cos(dAngle));
		canvas.drawCircle(fCx, fCy, dp(3), m_paintSelector);
		canvas.drawLine(fCx, fCy, fSelX, fSelY, m_paintSelector);
		// The same paint draws the line and centre dot on the next frame, so the translucent alpha
		// used for the halo is reset right after.
		m_paintSelector.setAlpha(90);
		canvas.drawCircle(fSelX, fSelY, dp(18), m_paintSelector);
		m_paintSelector.setAlpha(255);

		if (m_s32CurrentItemShowing == HOUR_INDEX) {
			for (int i = 0; i < 12; i++) {
				// Position 0 is labelled 12 outside and 00 inside, matching the values selectAt
				// returns for that position.
				drawNumber(canvas, fCx, fCy, getOuterNumberRadius(), i * 30, String.valueOf(i == 0 ? 12 : i), 16);
				if (m_bIs24HourMode) {
					String strInner = i == 0 ? "00" : String.valueOf(i + 12);
					drawNumber(canvas, fCx, fCy, getInnerNumberRadius(), i * 30, strInner, 13);
				}
			}
		} else {
			for (int i = 0; i < 12; i++) {
				drawNumber(canvas, fCx, fCy, getOuterNumberRadius(), i * 30, String.format("%02d", i * 5), 16);
			}
		}
	}

	private void drawNumber(Canvas canvas, float fCx, float fCy, float fRadius, int s32Degrees, String strText, int s32Sp) {
		// The size is set on every call because outer and inner labels use different sp sizes on
		// one shared paint.
		m_paintText.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, s32Sp, getResources().getDisplayMetrics()));
		double dAngle = Math.toRadians(s32Degrees);
		float fX = fCx + (float) (fRadius * Math.sin(dAngle));
		float fY = fCy - (float) (fRadius * Math.cos(dAngle));
		// Centres the text vertically on the point.
		float fBaseline = fY - (m_paintText.descent() + m_paintText.ascent()) / 2;
		canvas.drawText(strText, fX, fBaseline, m_paintText);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float fDx = event.getX() - getWidth() / 2f;
		float fDy = event.getY() - getHeight() / 2f;
		double dDistance = Math.sqrt(fDx * fDx + fDy * fDy);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Declining a down outside the face means this view receives no further events of that
			// gesture.
			if (dDistance > getRadius()) {
				return false;
			}
			// Keeps a scrolling parent from taking over the drag; later moves are handled even
			// when they leave the face.
			getParent().requestDisallowInterceptTouchEvent(true);
			selectAt(fDx, fDy, dDistance, false);
			return true;

		case MotionEvent.ACTION_MOVE:
			selectAt(fDx, fDy, dDistance, false);
			return true;

		case MotionEvent.ACTION_UP:
			selectAt(fDx, fDy, dDistance, true);
			return true;

		// Other actions, such as a cancel, are consumed without changing the value.
		default:
			return true;
		}
	}

	/**
	 * Picks the value under the touch point.
	 */
	private void selectAt(float fDx, float fDy, double dDistance, boolean bAutoAdvance) {
		// Degrees clockwise from 12 o'clock.
		double dDegrees = Math.toDegrees(Math.atan2(fDx, -fDy));
		// atan2 returns -180 to 180: right of centre gives 90, below gives 180, and left gives
		// -90, which becomes 270 here.
		if (dDegrees < 0) {
			dDegrees += 360;
		}
		int s32Value;
		if (m_s32CurrentItemShowing == HOUR_INDEX) {
			// Rounding picks the nearest hour mark and % 12 folds 12 back to 0: 350 degrees gives
			// round(11.67) = 12, then 0.
			int s32Pos = (int) Math.round(dDegrees / 30) % 12;
			if (m_bIs24HourMode) {
				// The border between the rings lies halfway between the two label radii, at 0.685
				// of the face radius.
				boolean bInner = dDistance < (getInnerNumberRadius() + getOuterNumberRadius()) / 2;
				// Outer ring: 12, 1 to 11. Inner ring: 00, 13 to 23.
				if (bInner) {
					s32Value = s32Pos == 0 ? 0 : s32Pos + 12;
				} else {
					s32Value = s32Pos == 0 ? 12 : s32Pos;
				}
			} else {
				// 12-hour mode keeps the current half of the day: position 0 gives 0 in the
				// morning or 12 in the afternoon, and position 3 gives 3 or 15.
				s32Value = s32Pos + (getIsCurrentlyAmOrPm() == PM ? 12 : 0);
			}
			m_s32Hour = s32Value;
		} else {
			// 357 degrees rounds to 60 and folds to 0.
			s32Value = (int) Math.round(dDegrees / 6) % 60;
			m_s32Minute = s32Value;
		}
		// Ticks only when the value differs from the last pick, so a drag inside one mark stays
		// quiet.
		if (m_bVibrate && s32Value != m_s32LastVibrateValue) {
			performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
		}
		m_s32LastVibrateValue = s32Value;
		invalidate();
		// Called on every down and move as well as on lift; only the lift passes autoAdvance as
		// true.
		if (m_onValueSelectedListener != null) {
			m_onValueSelectedListener.onValueSelected(m_s32CurrentItemShowing, s32Value, bAutoAdvance);
		}
	}

	/**
	 * The localized "AM" and "PM".
	 */
	public static String[] getAmPmStrings() {
		// Uses the default locale; the array is indexed by AM and PM.
		return new DateFormatSymbols().getAmPmStrings();
	}

	private int dp(int s32Dp) {
		// The cast truncates the pixel size toward zero.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, s32Dp, getResources().getDisplayMetrics());
	}
}
