/*
 * A press is timed by a posted runnable: ACTION_DOWN stores the touch point and schedules it, and
 * any later event that ends the press removes it, so the listener fires only if nothing removes it
 * within the delay.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 长按图片: calls its listener when a finger rests on the image for LONG_TOUCH_TIME without moving
 * away; lifting, cancelling or sliding off before then calls nothing. A long click from
 * accessibility or code (performLongClick) calls the listener too.
 */
public class LongTouchImageView extends ImageView {
	/** 按住多久算长按 (ms) */
	private static final int LONG_TOUCH_TIME = 2000;

	private OnMyLongTouchListener m_longTouchListener;
	private float m_fDownX;
	private float m_fDownY;
	private int m_s32TouchSlop;

	public LongTouchImageView(Context context) {
		super(context);
		init(context);
	}

	public LongTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LongTouchImageView(Context context, AttributeSet attrs, int s32DefStyle) {
		super(context, attrs, s32DefStyle);
		init(context);
	}

	private void init(Context context) {
		// Distance in pixels, scaled for screen density, that a finger may drift before the press
		// no longer counts.
		m_s32TouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public interface OnMyLongTouchListener {
		public void onMyLongTouch();
	}

	public void SetMyLongTouchListener(OnMyLongTouchListener listener) {
		m_longTouchListener = listener;
	}

	private final Runnable m_runnableLongTouch = new Runnable() {
		@Override
		public void run() {
			if (m_longTouchListener != null) {
				m_longTouchListener.onMyLongTouch();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			m_fDownX = event.getX();
			m_fDownY = event.getY();
			// Clearing first keeps a repeated down from leaving two pending calls.
			removeCallbacks(m_runnableLongTouch);
			postDelayed(m_runnableLongTouch, LONG_TOUCH_TIME);
			break;
		case MotionEvent.ACTION_MOVE:
			// Each axis is checked on its own, so moving past the slop along either one cancels.
			if (Math.abs(event.getX() - m_fDownX) > m_s32TouchSlop
					|| Math.abs(event.getY() - m_fDownY) > m_s32TouchSlop) {
				removeCallbacks(m_runnableLongTouch);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		// A second finger also cancels the press.
		case MotionEvent.ACTION_POINTER_DOWN:
			removeCallbacks(m_runnableLongTouch);
			break;
		default:
			break;
		}
		// Claiming every event keeps the moves and the lift coming here.
		return true;
	}

	@Override
	public boolean performLongClick() {
		// The parent's result is ignored; the answer depends only on whether a listener is set.
		super.performLongClick();
		if (m_longTouchListener != null) {
			m_longTouchListener.onMyLongTouch();
			return true;
		}
		return false;
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(m_runnableLongTouch);
		super.onDetachedFromWindow();
	}
}
