package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 正方形布局: a LinearLayout whose height equals its width, for the round fish-eye picture. When
 * the height is bounded and smaller than the width (landscape), the side is the height instead, so
 * the square always fits.
 */
public class SquareLinearLayout extends LinearLayout {

	public SquareLinearLayout(Context context) {
		super(context);
	}

	public SquareLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLinearLayout(Context context, AttributeSet attrs, int s32DefStyle) {
		super(context, attrs, s32DefStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int s32WidthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int s32HeightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		int s32Width = View.MeasureSpec.getSize(widthMeasureSpec);
		int s32Height = View.MeasureSpec.getSize(heightMeasureSpec);

		int s32Side;
		if (s32WidthMode == View.MeasureSpec.UNSPECIFIED && s32HeightMode == View.MeasureSpec.UNSPECIFIED) {
			// 无约束: 按内容测量后取较大边
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			s32Side = Math.max(getMeasuredWidth(), getMeasuredHeight());
		} else if (s32WidthMode == View.MeasureSpec.UNSPECIFIED) {
			s32Side = s32Height;
		} else if (s32HeightMode == View.MeasureSpec.UNSPECIFIED) {
			s32Side = s32Width;
		} else {
			s32Side = Math.min(s32Width, s32Height);
		}
		int s32Spec = View.MeasureSpec.makeMeasureSpec(s32Side, View.MeasureSpec.EXACTLY);
		super.onMeasure(s32Spec, s32Spec);
	}
}
