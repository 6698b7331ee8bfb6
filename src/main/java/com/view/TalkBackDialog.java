package com.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 对讲提示框: a microphone and a line of text in a dark rounded box, shown while the talk button
 * is held. The window takes neither touch nor focus, so the press that opened it keeps going to
 * the button under it and its release still reaches the activity.
 */
public class TalkBackDialog extends Dialog {
	private String m_strText;
	private TextView m_tvText;

	public TalkBackDialog(Context context) {
		super(context);
	}

	/**
	 * Can be called before or after the dialog is first shown.
	 */
	public void setText(int s32ResId) {
		m_strText = getContext().getString(s32ResId);
		if (m_tvText != null) {
			m_tvText.setText(m_strText);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		Context context = getContext();
		LinearLayout layoutRoot = new LinearLayout(context);
		layoutRoot.setOrientation(LinearLayout.VERTICAL);
		layoutRoot.setGravity(Gravity.CENTER);
		layoutRoot.setPadding(dp2px(20), dp2px(20), dp2px(20), dp2px(16));
		GradientDrawable bgRoot = new GradientDrawable();
		bgRoot.setColor(0xcc000000);
		bgRoot.setCornerRadius(dp2px(10));
		layoutRoot.setBackground(bgRoot);

		ImageView ivMic = new ImageView(context);
		ivMic.setImageResource(android.R.drawable.ic_btn_speak_now);
		layoutRoot.addView(ivMic, new LinearLayout.LayoutParams(dp2px(64), dp2px(64)));

		m_tvText = new TextView(context);
		m_tvText.setTextColor(Color.WHITE);
		m_tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		m_tvText.setGravity(Gravity.CENTER);
		m_tvText.setPadding(0, dp2px(10), 0, 0);
		m_tvText.setText(m_strText);
		layoutRoot.addView(m_tvText, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(layoutRoot);

		Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
	}

	private int dp2px(float fDp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fDp,
				getContext().getResources().getDisplayMetrics()) + 0.5f);
	}
}
