package com.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * 按钮工具类
 * Finds a button (or a clickable row) by id on an Activity or inside a View, sets its click
 * listener and returns it. The Ex forms also dim the view while it is pressed.
 */
public class ButtonUtil {

	/**
	 * Alpha of a pressed Ex view.
	 */
	private static final float ALPHA_PRESSED = 0.6f;

	private ButtonUtil() {
	}

	/**
	 * Returns null, and sets nothing, when the Activity has no view with that id.
	 */
	public static Button setButtonListener(Activity activity, int s32Id, OnClickListener listener) {
		Button btn = (Button) activity.findViewById(s32Id);
		if (btn != null) {
			btn.setOnClickListener(listener);
		}
		return btn;
	}

	public static Button setButtonListener(View view, int s32Id, OnClickListener listener) {
		Button btn = (Button) view.findViewById(s32Id);
		if (btn != null) {
			btn.setOnClickListener(listener);
		}
		return btn;
	}

	public static Button setButtonListenerEx(Activity activity, int s32Id, OnClickListener listener) {
		Button btn = setButtonListener(activity, s32Id, listener);
		setPressedEffect(btn);
		return btn;
	}

	public static Button setButtonListenerEx(View view, int s32Id, OnClickListener listener) {
		Button btn = setButtonListener(view, s32Id, listener);
		setPressedEffect(btn);
		return btn;
	}

	/**
	 * A whole RelativeLayout row used as a button, with the pressed effect.
	 */
	public static RelativeLayout setRelativeLayoutEx(View view, int s32Id, OnClickListener listener) {
		RelativeLayout layout = (RelativeLayout) view.findViewById(s32Id);
		if (layout != null) {
			layout.setOnClickListener(listener);
			setPressedEffect(layout);
		}
		return layout;
	}

	/**
	 * The touch listener only changes the alpha and returns false, so the click itself goes on as
	 * usual. A disabled view is left as it is.
	 */
	@SuppressLint("ClickableViewAccessibility")
	static void setPressedEffect(View view) {
		if (view == null) {
			return;
		}
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!v.isEnabled()) {
					return false;
				}
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					v.setAlpha(ALPHA_PRESSED);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setAlpha(1.0f);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}
}
