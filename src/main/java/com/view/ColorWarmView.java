package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 色温选择: a 270 degree ring open at the bottom, shaded from warm light (0 %, candle orange) on
 * the left end to cold light (100 %, bluish white) on the right end, with a thumb on the ring and
 * the chosen colour filling the middle. Touching or dragging on the ring moves the thumb; when
 * the finger lifts, the listener gets the percentage (0..100).
 */
public class ColorWarmView extends View {
	private static final int COLOR_WARM = 0xffff8a1e;
	private static final int COLOR_MIDDLE = 0xfffff4e0;
	private static final int COLOR_COLD = 0xffb8d8ff;
	/** The ring starts at 135 degrees (bottom left) and runs clockwise for 270 degrees. */
	private static final float START_ANGLE = 135f;
	private static final float SWEEP_ANGLE = 270f;

	private Paint m_paintRing;
	private Paint m_paint;
	private RectF m_rectRing;
	private float m_fRingWidth;
	private float m_fCx;
	private float m_fCy;
	private float m_fRadius;

	private int m_s32Percent = 50;
	private int m_s32CenterColor;
	private boolean m_bIsTracking = false;
	private OnColorSelectedListener m_listener;

	public ColorWarmView(Context context) {
		super(context);
		init();
	}

	public ColorWarmView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ColorWarmView(Context context, AttributeSet attrs, int s32DefStyle) {
		super(context, attrs, s32DefStyle);
		init();
	}

	public interface OnColorSelectedListener {
		public void colorSelected(Integer percent);
	}

	public void setListener(OnColorSelectedListener listener) {
		m_listener = listener;
	}

	/**
	 * Shows the colour in the middle and puts the thumb where the ring's shade is nearest to it.
	 * The listener is not called.
	 */
	public void setColor(int s32Color) {
		m_s32CenterColor = s32Color | 0xff000000;
		int s32Best = 0;
		double dBestDist = Double.MAX_VALUE;
		for (int i = 0; i <= 100; i++) {
			int s32C = colorOfPercent(i);
			double dR = Color.red(s32C) - Color.red(s32Color);
			double dG = Color.green(s32C) - Color.green(s32Color);
			double dB = Color.blue(s32C) - Color.blue(s32Color);
			double dDist = dR * dR + dG * dG + dB * dB;
			if (dDist < dBestDist) {
				dBestDist = dDist;
				s32Best = i;
			}
		}
		m_s32Percent = s32Best;
		invalidate();
	}

	private void init() {
		m_fRingWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
				getResources().getDisplayMetrics());
		m_paintRing = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_paintRing.setStyle(Paint.Style.STROKE);
		m_paintRing.setStrokeWidth(m_fRingWidth);
		m_paintRing.setStrokeCap(Paint.Cap.ROUND);
		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_rectRing = new RectF();
		m_s32CenterColor = colorOfPercent(m_s32Percent);
	}

	/**
	 * 0 % is the warm end, 50 % neutral white, 100 % the cold end.
	 */
	private static int colorOfPercent(int s32Percent) {
		float f = s32Percent / 100f;
		if (f <= 0.5f) {
			return blend(COLOR_WARM, COLOR_MIDDLE, f * 2f);
		}
		return blend(COLOR_MIDDLE, COLOR_COLD, (f - 0.5f) * 2f);
	}

	private static int blend(int s32From, int s32To, float fRatio) {
		int r = (int) (Color.red(s32From) + (Color.red(s32To) - Color.red(s32From)) * fRatio);
		int g = (int) (Color.green(s32From) + (Color.green(s32To) - Color.green(s32From)) * fRatio);
		int b = (int) (Color.blue(s32From) + (Color.blue(s32To) - Color.blue(s32From)) * fRatio);
		return Color.rgb(r, g, b);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float fWidth = w - getPaddingLeft() - getPaddingRight();
		float fHeight = h - getPaddingTop() - getPaddingBottom();
		m_fCx = getPaddingLeft() + fWidth / 2f;
		m_fCy = getPaddingTop() + fHeight / 2f;
		m_fRadius = Math.max(0, (Math.min(fWidth, fHeight) - m_fRingWidth) / 2f);
		m_rectRing.set(m_fCx - m_fRadius, m_fCy - m_fRadius, m_fCx + m_fRadius, m_fCy + m_fRadius);

		// The gradient's colours are placed by angle from 0 degrees (3 o'clock), so it is turned
		// to begin where the ring begins.
		int[] arrayColors = { COLOR_WARM, COLOR_MIDDLE, COLOR_COLD, COLOR_COLD };
		float[] arrayPos = { 0f, SWEEP_ANGLE / 2f / 360f, SWEEP_ANGLE / 360f, 1f };
		SweepGradient shader = new SweepGradient(m_fCx, m_fCy, arrayColors, arrayPos);
		Matrix matrix = new Matrix();
		matrix.setRotate(START_ANGLE, m_fCx, m_fCy);
		shader.setLocalMatrix(matrix);
		m_paintRing.setShader(shader);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (m_fRadius <= 0) {
			return;
		}
		canvas.drawArc(m_rectRing, START_ANGLE, SWEEP_ANGLE, false, m_paintRing);

		// 中间显示当前颜色
		m_paint.setStyle(Paint.Style.FILL);
		m_paint.setColor(m_s32CenterColor);
		canvas.drawCircle(m_fCx, m_fCy, Math.max(0, m_fRadius - m_fRingWidth * 1.5f), m_paint);

		// 滑块
		double dAngle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * m_s32Percent / 100f);
		float fX = m_fCx + (float) (m_fRadius * Math.cos(dAngle));
		float fY = m_fCy + (float) (m_fRadius * Math.sin(dAngle));
		m_paint.setColor(Color.WHITE);
		canvas.drawCircle(fX, fY, m_fRingWidth * 0.6f, m_paint);
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeWidth(2);
		m_paint.setColor(0x55000000);
		canvas.drawCircle(fX, fY, m_fRingWidth * 0.6f, m_paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float fX = event.getX();
		float fY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			// Only a touch on the ring (with some room around it) starts a pick.
			double dDist = Math.hypot(fX - m_fCx, fY - m_fCy);
			if (Math.abs(dDist - m_fRadius) > m_fRingWidth || !updatePercent(fX, fY)) {
				return false;
			}
			m_bIsTracking = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		}
		case MotionEvent.ACTION_MOVE:
			if (m_bIsTracking) {
				updatePercent(fX, fY);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (m_bIsTracking) {
				m_bIsTracking = false;
				updatePercent(fX, fY);
				if (m_listener != null) {
					m_listener.colorSelected(m_s32Percent);
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			m_bIsTracking = false;
			return true;
		default:
			return true;
		}
	}

	/**
	 * Moves the thumb to the touch's angle. In the gap at the bottom it goes to the nearer end;
	 * on a down event there the touch is refused (returns false).
	 */
	private boolean updatePercent(float fX, float fY) {
		float fAngle = (float) Math.toDegrees(Math.atan2(fY - m_fCy, fX - m_fCx));
		float fRel = fAngle - START_ANGLE;
		while (fRel < 0) {
			fRel += 360f;
		}
		while (fRel >= 360f) {
			fRel -= 360f;
		}
		boolean bIsOnRing = fRel <= SWEEP_ANGLE;
		if (!bIsOnRing) {
			if (!m_bIsTracking) {
				return false;
			}
			fRel = (fRel - SWEEP_ANGLE < (360f - SWEEP_ANGLE) / 2f) ? SWEEP_ANGLE : 0f;
		}
		m_s32Percent = Math.round(fRel / SWEEP_ANGLE * 100f);
		m_s32CenterColor = colorOfPercent(m_s32Percent);
		invalidate();
		return true;
	}
}
