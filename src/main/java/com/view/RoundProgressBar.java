/*
 * Draws a full grey ring and, over it, a blue arc that starts at twelve o'clock and sweeps 3.6
 * degrees per progress point. setProgress stores the clamped value in a volatile field and calls
 * postInvalidate rather than invalidate, which is why a worker thread can drive it. onDraw then
 * reads that value once on the UI thread.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 圆形进度条: a grey ring with a coloured arc from the top, clockwise, for progress out of 100.
 * setProgress may be called from any thread; values are clamped to 0..100.
 */
public class RoundProgressBar extends View {
	private static final int MAX_PROGRESS = 100;
	private static final int COLOR_RING = 0xffe0e0e0;
	private static final int COLOR_PROGRESS = 0xff29b6f6;

	private Paint m_paint;
	private RectF m_rectArc;
	private float m_fRingWidth;
	private volatile int m_s32Progress = 0;

	public RoundProgressBar(Context context) {
		super(context);
		init();
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int s32DefStyle) {
		super(context, attrs, s32DefStyle);
		init();
	}

	private void init() {
		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeCap(Paint.Cap.ROUND);
		m_rectArc = new RectF();
		m_fRingWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				getResources().getDisplayMetrics());
	}

	public void setProgress(int s32Progress) {
		if (s32Progress < 0) {
			s32Progress = 0;
		} else if (s32Progress > MAX_PROGRESS) {
			s32Progress = MAX_PROGRESS;
		}
		m_s32Progress = s32Progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float fWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float fHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// The stroke is centred on the circle, so half the ring width is taken off each side to
		// keep it inside the view. For example, a 100 px view with a 24 px ring gives (100 - 24) /
		// 2 = 38, and the outer edge lands at 38 + 12 = 50.
		float fRadius = (Math.min(fWidth, fHeight) - m_fRingWidth) / 2f;
		if (fRadius <= 0) {
			return;
		}
		float fCx = getPaddingLeft() + fWidth / 2f;
		float fCy = getPaddingTop() + fHeight / 2f;

		m_paint.setStrokeWidth(m_fRingWidth);
		m_paint.setColor(COLOR_RING);
		canvas.drawCircle(fCx, fCy, fRadius, m_paint);

		// The volatile field is read once, so the test and the sweep use the same value even if
		// setProgress runs during the draw.
		int s32Progress = m_s32Progress;
		if (s32Progress > 0) {
			m_paint.setColor(COLOR_PROGRESS);
			m_rectArc.set(fCx - fRadius, fCy - fRadius, fCx + fRadius, fCy + fRadius);
			// -90 degrees is the top. The sweep is computed in float, so 25 gives 360 * 25 / 100 =
			// 90 degrees, a clockwise quarter.
			canvas.drawArc(m_rectArc, -90, 360f * s32Progress / MAX_PROGRESS, false, m_paint);
		}
	}
}
