package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 滑动开关. The track and the round thumb are drawn in code: green track with the thumb on the
 * right when on, grey with the thumb on the left when off. A tap flips the state; a drag moves the
 * thumb and the release position (left or right half) decides. The listener is told only of
 * changes made by the user; setCheck changes the state silently.
 */
public class SlipButton extends View {
	private static final int COLOR_ON = 0xff4cd964;
	private static final int COLOR_OFF = 0xffcccccc;
	private static final int COLOR_THUMB = 0xffffffff;
	private static final int COLOR_THUMB_EDGE = 0x33000000;

	private boolean m_bIsChecked = false;
	private boolean m_bIsSlip = false;
	private boolean m_bIsMoved = false;
	private float m_fDownX;
	private float m_fNowX;
	private int m_s32TouchSlop;

	private Paint m_paint;
	private RectF m_rectTrack;
	private OnChangedListener m_onChangedListener;

	public SlipButton(Context context) {
		super(context);
		init(context);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlipButton(Context context, AttributeSet attrs, int s32DefStyle) {
		super(context, attrs, s32DefStyle);
		init(context);
	}

	private void init(Context context) {
		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_rectTrack = new RectF();
		m_s32TouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClickable(true);
	}

	public interface OnChangedListener {
		public void OnChanged(View v, boolean bIsChecked);
	}

	public void setOnChangedListener(OnChangedListener listener) {
		m_onChangedListener = listener;
	}

	/**
	 * Sets the state without calling the listener.
	 */
	public void setCheck(boolean bIsChecked) {
		m_bIsChecked = bIsChecked;
		m_bIsSlip = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int s32Width = resolveSize(dp2px(52), widthMeasureSpec);
		int s32Height = resolveSize(dp2px(30), heightMeasureSpec);
		setMeasuredDimension(s32Width, s32Height);
	}

	/**
	 * The track keeps a 2:1 shape centred in the view whatever size the layout gives.
	 */
	private void computeTrack() {
		float fWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float fHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		float fTrackH = Math.min(fHeight, fWidth / 2f);
		float fTrackW = fTrackH * 2f;
		float fLeft = getPaddingLeft() + (fWidth - fTrackW) / 2f;
		float fTop = getPaddingTop() + (fHeight - fTrackH) / 2f;
		m_rectTrack.set(fLeft, fTop, fLeft + fTrackW, fTop + fTrackH);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		computeTrack();
		float fRadius = m_rectTrack.height() / 2f;
		float fThumbR = fRadius - dp2px(2);
		float fMinX = m_rectTrack.left + fRadius;
		float fMaxX = m_rectTrack.right - fRadius;

		float fThumbX;
		if (m_bIsSlip && m_bIsMoved) {
			fThumbX = Math.max(fMinX, Math.min(fMaxX, m_fNowX));
		} else {
			fThumbX = m_bIsChecked ? fMaxX : fMinX;
		}
		// 背景色随滑块位置在关(灰)和开(绿)之间
		float fRatio = (fMaxX > fMinX) ? (fThumbX - fMinX) / (fMaxX - fMinX) : 0;
		m_paint.setStyle(Paint.Style.FILL);
		m_paint.setColor(blendColor(COLOR_OFF, COLOR_ON, fRatio));
		canvas.drawRoundRect(m_rectTrack, fRadius, fRadius, m_paint);

		// 滑块
		m_paint.setColor(COLOR_THUMB);
		canvas.drawCircle(fThumbX, m_rectTrack.centerY(), fThumbR, m_paint);
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeWidth(1);
		m_paint.setColor(COLOR_THUMB_EDGE);
		canvas.drawCircle(fThumbX, m_rectTrack.centerY(), fThumbR, m_paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m_bIsSlip = true;
			m_bIsMoved = false;
			m_fDownX = event.getX();
			m_fNowX = m_fDownX;
			// A list row must not take the gesture away while the thumb is dragged.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			m_fNowX = event.getX();
			if (Math.abs(m_fNowX - m_fDownX) > m_s32TouchSlop) {
				m_bIsMoved = true;
			}
			break;
		case MotionEvent.ACTION_UP: {
			boolean bIsMoved = m_bIsMoved;
			m_bIsSlip = false;
			m_bIsMoved = false;
			if (bIsMoved) {
				// 拖动: 松手位置过半即为开
				computeTrack();
				changeState(event.getX() >= m_rectTrack.centerX());
			} else {
				// 点击: 切换状态
				performClick();
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			// 取消时保持原状态
			m_bIsSlip = false;
			m_bIsMoved = false;
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	/**
	 * A tap, an accessibility click or a click from code flips the state and tells the listener.
	 */
	@Override
	public boolean performClick() {
		super.performClick();
		changeState(!m_bIsChecked);
		return true;
	}

	private void changeState(boolean bIsChecked) {
		boolean bLastChecked = m_bIsChecked;
		m_bIsChecked = bIsChecked;
		invalidate();
		if (bLastChecked != m_bIsChecked && m_onChangedListener != null) {
			m_onChangedListener.OnChanged(this, m_bIsChecked);
		}
	}

	private static int blendColor(int s32From, int s32To, float fRatio) {
		int a = (int) (((s32From >>> 24) & 0xff) + (((s32To >>> 24) & 0xff) - ((s32From >>> 24) & 0xff)) * fRatio);
		int r = (int) (((s32From >> 16) & 0xff) + (((s32To >> 16) & 0xff) - ((s32From >> 16) & 0xff)) * fRatio);
		int g = (int) (((s32From >> 8) & 0xff) + (((s32To >> 8) & 0xff) - ((s32From >> 8) & 0xff)) * fRatio);
		int b = (int) ((s32From & 0xff) + ((s32To & 0xff) - (s32From & 0xff)) * fRatio);
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	private int dp2px(float fDp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fDp,
				getResources().getDisplayMetrics()) + 0.5f);
	}
}
