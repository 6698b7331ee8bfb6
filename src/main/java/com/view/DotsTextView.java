package com.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 加载中的跳动省略号: after start() the text shows one, two, then three dots, over and over, one
 * step every FRAME_TIME ms, while the view is in a window. The hidden dots are drawn
 * transparent, so the width never changes.
 */
public class DotsTextView extends TextView {
	private static final int DOTS = 3;
	private static final int FRAME_TIME = 400;

	private boolean m_bIsPlaying = false;
	private int m_s32Shown = 0;

	public DotsTextView(Context context) {
		super(context);
	}

	public DotsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DotsTextView(Context context, AttributeSet attrs, int s32DefStyle) {
		super(context, attrs, s32DefStyle);
	}

	public void start() {
		m_bIsPlaying = true;
		m_s32Shown = 0;
		removeCallbacks(m_runnableStep);
		post(m_runnableStep);
	}

	private final Runnable m_runnableStep = new Runnable() {
		@Override
		public void run() {
			if (!m_bIsPlaying) {
				return;
			}
			m_s32Shown = m_s32Shown % DOTS + 1;
			showDots(m_s32Shown);
			postDelayed(this, FRAME_TIME);
		}
	};

	private void showDots(int s32Shown) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < DOTS; i++) {
			sb.append('.');
		}
		SpannableString text = new SpannableString(sb.toString());
		if (s32Shown < DOTS) {
			text.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), s32Shown, DOTS,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(text);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (m_bIsPlaying) {
			removeCallbacks(m_runnableStep);
			post(m_runnableStep);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(m_runnableStep);
		super.onDetachedFromWindow();
	}
}
