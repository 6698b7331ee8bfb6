package com.tech.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * A panel that holds one inflated layout and is hidden until show() is called. It slides up
 * into place when shown and disappears at once when dismissed; the status listener hears each
 * change.
 */
public class PopupView extends LinearLayout {
	private static final int ANIM_DURATION = 200;

	private View m_view;
	private boolean m_bIsShow = false;
	private onStatusListener m_onStatusListener;

	public interface onStatusListener {
		void onShow();

		void onDismiss();
	}

	/**
	 * Inflates s32LayoutId into the panel, which starts hidden.
	 */
	public PopupView(Context context, int s32LayoutId) {
		super(context);
		init(context, s32LayoutId);
	}

	protected PopupView(Context context, AttributeSet attrs, int s32LayoutId) {
		super(context, attrs);
		init(context, s32LayoutId);
	}

	private void init(Context context, int s32LayoutId) {
		setOrientation(VERTICAL);
		m_view = LayoutInflater.from(context).inflate(s32LayoutId, this, false);
		addView(m_view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setVisibility(View.GONE);
	}

	/**
	 * The inflated layout, to look up its views.
	 */
	public View getView() {
		return m_view;
	}

	public void setOnStatusListener(onStatusListener listener) {
		m_onStatusListener = listener;
	}

	public boolean isShow() {
		return m_bIsShow;
	}

	/**
	 * Does nothing while already shown.
	 */
	public void show() {
		if (m_bIsShow) {
			return;
		}
		m_bIsShow = true;
		setVisibility(View.VISIBLE);
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		anim.setDuration(ANIM_DURATION);
		startAnimation(anim);
		if (m_onStatusListener != null) {
			m_onStatusListener.onShow();
		}
	}

	/**
	 * Does nothing while already hidden.
	 */
	public void dismiss() {
		if (!m_bIsShow) {
			return;
		}
		m_bIsShow = false;
		clearAnimation();
		setVisibility(View.GONE);
		if (m_onStatusListener != null) {
			m_onStatusListener.onDismiss();
		}
	}
}
