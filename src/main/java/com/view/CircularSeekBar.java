package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 圆形进度环: a faint ring with an arc from the top, clockwise, covering progress / max of the
 * circle, and a round marker at the arc's end. Used as a hold-to-confirm countdown, it only shows
 * the value it is given.
 */
public class CircularSeekBar extends View {
	private static final int COLOR_RING = 0x40ffffff;
	private static final int COLOR_PROGRESS = 0xffff7043;
	private static final int COLOR_MARKER = 0xffffffff;

	private int m_s32MaxProgress = 100;
	private int m_s32Progress = 0;
	private Paint m_paint;
	private RectF m_rectArc;
	private float m_fRingWidth;

	public CircularSeekBar(Context context) {
		super(context);
		init();
	}

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircularSeekBar(Context context, AttributeSet attrs, int s32DefStyle) {
		super(context, attrs, s32DefStyle);
		init();
	}

	private void init() {
		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_rectArc = new RectF();
		m_fRingWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
				getResources().getDisplayMetrics());
	}

	/**
	 * A max below 1 is taken as 1. The progress is clamped to the new max.
	 */
	public void setMaxProgress(int s32MaxProgress) {
		m_s32MaxProgress = Math.max(1, s32MaxProgress);
		if (m_s32Progress > m_s32MaxProgress) {
			m_s32Progress = m_s32MaxProgress;
		}
		invalidate();
	}

	public void setProgress(int s32Progress) {
		m_s32Progress = Math.max(0, Math.min(m_s32MaxProgress, s32Progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float fWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float fHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		float fRadius = (Math.min(fWidth, fHeight) - m_fRingWidth * 2) / 2f;
		if (fRadius <= 0) {
			return;
		}
		float fCx = getPaddingLeft() + fWidth / 2f;
		float fCy = getPaddingTop() + fHeight / 2f;

		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeWidth(m_fRingWidth);
		m_paint.setStrokeCap(Paint.Cap.ROUND);
		m_paint.setColor(COLOR_RING);
		canvas.drawCircle(fCx, fCy, fRadius, m_paint);

		float fSweep = 360f * m_s32Progress / m_s32MaxProgress;
		if (fSweep > 0) {
			m_paint.setColor(COLOR_PROGRESS);
			m_rectArc.set(fCx - fRadius, fCy - fRadius, fCx + fRadius, fCy + fRadius);
			canvas.drawArc(m_rectArc, -90, fSweep, false, m_paint);
		}

		// 进度末端的圆点
		double dAngle = Math.toRadians(fSweep - 90);
		m_paint.setStyle(Paint.Style.FILL);
		m_paint.setColor(COLOR_MARKER);
		canvas.drawCircle(fCx + (float) (fRadius * Math.cos(dAngle)),
				fCy + (float) (fRadius * Math.sin(dAngle)), m_fRingWidth, m_paint);
	}
}
