package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 播放进度条: shows how far a recording has played, in percent (0..100), as the player reports
 * it. The position follows the player only, so touches do not move it.
 */
public class PlaySeekBar extends SeekBar {

	public PlaySeekBar(Context context) {
		super(context);
		init();
	}

	public PlaySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PlaySeekBar(Context context, AttributeSet attrs, int s32DefStyle) {
		super(context, attrs, s32DefStyle);
		init();
	}

	private void init() {
		setMax(100);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
