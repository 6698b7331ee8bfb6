/*
 * The row lays out its three children once in init, which both constructors call, and the setters
 * only change the icon and the id text. The checked flag is the single source of truth: setChecked
 * copies it to the radio mark and asks for a drawable refresh, and onCreateDrawableState reads it
 * back to add state_checked. toggle goes through setChecked, so the mark and the background stay
 * in step with the flag.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * 可选中的列表行: a device icon, the bound device's id and a radio mark at the end, built in code.
 * It implements Checkable, so a ListView in single-choice mode marks the chosen row; the checked
 * state also reaches the background as state_checked.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {
	/**
	 * Merged into the drawable state only while the row is checked.
	 */
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean m_bIsChecked = false;
	private ImageView m_ivIcon;
	private TextView m_tvDevId;
	private RadioButton m_rbCheck;

	public CheckableLinearLayout(Context context) {
		super(context);
		init(context);
	}

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Padding and minimum height are given in dp and turned into pixels by the local dp2px, so
		// the row keeps its size across screen densities.
		setPadding(dp2px(12), dp2px(8), dp2px(12), dp2px(8));
		setMinimumHeight(dp2px(56));

		m_ivIcon = new ImageView(context);
		m_ivIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(m_ivIcon, new LinearLayout.LayoutParams(dp2px(40), dp2px(40)));

		m_tvDevId = new TextView(context);
		m_tvDevId.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		m_tvDevId.setTextColor(0xff333333);
		m_tvDevId.setSingleLine(true);
		m_tvDevId.setPadding(dp2px(12), 0, dp2px(12), 0);
		// Width 0 with weight 1 gives the id text all the space left between the fixed 40 dp icon
		// and the radio mark.
		addView(m_tvDevId, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		// The mark only shows the row's state; the row itself takes the clicks.
		m_rbCheck = new RadioButton(context);
		m_rbCheck.setClickable(false);
		m_rbCheck.setFocusable(false);
		m_rbCheck.setFocusableInTouchMode(false);
		addView(m_rbCheck, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setBindDevId(String strDevId) {
		m_tvDevId.setText(strDevId);
	}

	public void setImageResource(int s32ResId) {
		m_ivIcon.setImageResource(s32ResId);
	}

	@Override
	public void setChecked(boolean bIsChecked) {
		// Work is done only on a real change, so repeated calls from the list with the same value
		// cause no redraw.
		if (m_bIsChecked != bIsChecked) {
			m_bIsChecked = bIsChecked;
			m_rbCheck.setChecked(bIsChecked);
			refreshDrawableState();
		}
	}

	@Override
	public boolean isChecked() {
		return m_bIsChecked;
	}

	@Override
	public void toggle() {
		setChecked(!m_bIsChecked);
	}

	@Override
	protected int[] onCreateDrawableState(int s32ExtraSpace) {
		// One extra slot is asked for so that mergeDrawableStates has room to append
		// state_checked.
		int[] drawableState = super.onCreateDrawableState(s32ExtraSpace + 1);
		if (m_bIsChecked) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	private int dp2px(float fDp) {
		// Adding 0.5 before the cast rounds to the nearest pixel, e.g. 12 dp at density 1.33 is
		// 15.96, which gives 16.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fDp,
				getResources().getDisplayMetrics()) + 0.5f);
	}
}
