package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩散波纹: a filled circle of the minimum radius in the middle and, while radiating, rings that
 * grow from it to the edge of the view and fade out on the way; a new ring starts each time the
 * newest one has covered a third of the distance. Used to show a search in progress.
 */
public class RadiationView extends View {
	private static final int COLOR_WAVE = 0xff2196f3;
	private static final int FRAME_TIME = 16;
	private static final int WAVES = 3;

	/** 中心圆半径 (px) */
	private float m_fMinRadius;
	/** 每帧扩散的距离 (px) */
	private float m_fSpeed;
	private boolean m_bIsRadiate = false;
	private List<Float> m_listWaves = new ArrayList<Float>();
	private Paint m_paint;

	public RadiationView(Context context) {
		super(context);
		init();
	}

	public RadiationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RadiationView(Context context, AttributeSet attrs, int s32DefStyle) {
		super(context, attrs, s32DefStyle);
		init();
	}

	private void init() {
		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_fMinRadius = dp2px(30);
		m_fSpeed = dp2px(1);
	}

	/**
	 * Radius of the middle circle, in pixels.
	 */
	public void setMinRadius(int s32MinRadius) {
		m_fMinRadius = Math.max(0, s32MinRadius);
		invalidate();
	}

	/**
	 * How far the rings grow per frame (about 60 frames a second), in pixels.
	 */
	public void setSpeed(int s32Speed) {
		m_fSpeed = Math.max(1, s32Speed);
	}

	public void startRadiate() {
		if (m_bIsRadiate) {
			return;
		}
		m_bIsRadiate = true;
		m_listWaves.clear();
		m_listWaves.add(m_fMinRadius);
		removeCallbacks(m_runnableFrame);
		postDelayed(m_runnableFrame, FRAME_TIME);
		invalidate();
	}

	public void stopRadiate() {
		m_bIsRadiate = false;
		removeCallbacks(m_runnableFrame);
		m_listWaves.clear();
		invalidate();
	}

	private float getMaxRadius() {
		float fWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float fHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		return Math.min(fWidth, fHeight) / 2f;
	}

	private final Runnable m_runnableFrame = new Runnable() {
		@Override
		public void run() {
			if (!m_bIsRadiate) {
				return;
			}
			float fMaxRadius = getMaxRadius();
			float fSpan = fMaxRadius - m_fMinRadius;
			List<Float> listNext = new ArrayList<Float>();
			for (Float fRadius : m_listWaves) {
				float fNext = fRadius + m_fSpeed;
				if (fNext < fMaxRadius) {
					listNext.add(fNext);
				}
			}
			// 最新的一圈走过三分之一时再发出一圈
			if (listNext.isEmpty()
					|| listNext.get(listNext.size() - 1) - m_fMinRadius >= fSpan / WAVES) {
				listNext.add(m_fMinRadius);
			}
			m_listWaves = listNext;
			invalidate();
			postDelayed(this, FRAME_TIME);
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float fCx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float fCy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float fMaxRadius = getMaxRadius();
		float fMinRadius = Math.min(m_fMinRadius, fMaxRadius);

		m_paint.setStyle(Paint.Style.FILL);
		m_paint.setColor(COLOR_WAVE);
		for (Float fRadius : m_listWaves) {
			float fSpan = fMaxRadius - fMinRadius;
			float fRatio = fSpan > 0 ? (fRadius - fMinRadius) / fSpan : 1f;
			int s32Alpha = (int) (120 * (1f - fRatio));
			if (s32Alpha <= 0) {
				continue;
			}
			m_paint.setAlpha(s32Alpha);
			canvas.drawCircle(fCx, fCy, fRadius, m_paint);
		}

		m_paint.setAlpha(255);
		canvas.drawCircle(fCx, fCy, fMinRadius, m_paint);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(m_runnableFrame);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (m_bIsRadiate) {
			removeCallbacks(m_runnableFrame);
			postDelayed(m_runnableFrame, FRAME_TIME);
		}
	}

	private float dp2px(float fDp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fDp,
				getResources().getDisplayMetrics());
	}
}
