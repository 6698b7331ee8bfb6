package com.util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;

/**
 * 视图工具类
 * Finds any view by id on an Activity or inside a View, sets its click or long-click listener
 * and returns it typed as the caller expects; and converts dp to pixels.
 */
public class ViewUtil {

	private ViewUtil() {
	}

	/**
	 * Returns null, and sets nothing, when there is no view with that id. The cast to T is not
	 * checked here, so a wrong type fails at the caller.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T setViewListener(Activity activity, int s32Id, OnClickListener listener) {
		View view = activity.findViewById(s32Id);
		if (view != null) {
			view.setOnClickListener(listener);
		}
		return (T) view;
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T setViewListener(View parent, int s32Id, OnClickListener listener) {
		View view = parent.findViewById(s32Id);
		if (view != null) {
			view.setOnClickListener(listener);
		}
		return (T) view;
	}

	/**
	 * As setViewListener, and the view is dimmed while pressed.
	 */
	public static <T extends View> T setViewListenerEx(Activity activity, int s32Id, OnClickListener listener) {
		T view = setViewListener(activity, s32Id, listener);
		ButtonUtil.setPressedEffect(view);
		return view;
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T setViewLongListener(Activity activity, int s32Id, OnLongClickListener listener) {
		View view = activity.findViewById(s32Id);
		if (view != null) {
			view.setOnLongClickListener(listener);
		}
		return (T) view;
	}

	/**
	 * Pixels for a dp value at the screen density, rounded to the nearest pixel.
	 */
	public static int dp2px(float dpValue) {
		float scale = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
