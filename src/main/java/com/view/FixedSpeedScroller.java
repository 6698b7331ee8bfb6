package com.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * ViewPager 翻页滚动器: every scroll takes the same time (m_s32Duration) whatever distance or
 * duration the pager asks for, so page changes run at one steady speed. It is put into the pager's
 * private mScroller field by its user.
 */
public class FixedSpeedScroller extends Scroller {
	private int m_s32Duration = 500;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int s32StartX, int s32StartY, int s32Dx, int s32Dy, int s32Duration) {
		super.startScroll(s32StartX, s32StartY, s32Dx, s32Dy, m_s32Duration);
	}

	@Override
	public void startScroll(int s32StartX, int s32StartY, int s32Dx, int s32Dy) {
		super.startScroll(s32StartX, s32StartY, s32Dx, s32Dy, m_s32Duration);
	}
}
