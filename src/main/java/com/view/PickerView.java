package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器: a vertical wheel of strings that wraps round (after the last item comes the first).
 * The selected item is drawn large in the middle, its neighbours smaller and fainter above and
 * below. Dragging turns the wheel; on release it settles on the nearest item and the listener gets
 * that item's text. The listener always learns the item shown: when it is attached, when setData
 * or setSelected changes the selection, and when a drag settles, so its holder never lacks a value.
 */
public class PickerView extends View {
	private static final int COLOR_TEXT = 0x333333;
	/** Item spacing as a multiple of the smallest text size. */
	private static final float MARGIN_ALPHA = 2.8f;
	/** Pixels the wheel moves back per frame while settling. */
	private static final float SPEED = 4f;
	private static final int FRAME_TIME = 10;

	private List<String> m_listData = new ArrayList<String>();
	private int m_s32CurrentSelected = 0;
	private Paint m_paint;
	private float m_fMaxTextSize = 80;
	private float m_fMinTextSize = 40;
	private float m_fMaxTextAlpha = 255;
	private float m_fMinTextAlpha = 120;
	private int m_s32ViewHeight;
	private int m_s32ViewWidth;
	private float m_fLastDownY;
	/** How far the wheel is dragged from the selected item's rest position; down is positive. */
	private float m_fMoveLen = 0;
	private boolean m_bIsInit = false;
	private onSelectListener m_selectListener;

	public PickerView(Context context) {
		super(context);
		init();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PickerView(Context context, AttributeSet attrs, int s32DefStyle) {
		super(context, attrs, s32DefStyle);
		init();
	}

	public interface onSelectListener {
		void onSelect(String text);
	}

	public void setOnSelectListener(onSelectListener listener) {
		m_selectListener = listener;
		performSelect();
	}

	/**
	 * Replaces the items; the selection goes to the middle item, as a wheel usually opens there.
	 */
	public void setData(List<String> listData) {
		m_listData = (listData != null) ? listData : new ArrayList<String>();
		m_s32CurrentSelected = m_listData.size() / 2;
		m_fMoveLen = 0;
		invalidate();
		performSelect();
	}

	/**
	 * Turns the wheel to the item at s32Index and reports it. An index outside the list is
	 * ignored.
	 */
	public void setSelected(int s32Index) {
		if (s32Index < 0 || s32Index >= m_listData.size()) {
			return;
		}
		removeCallbacks(m_runnableSettle);
		m_s32CurrentSelected = s32Index;
		m_fMoveLen = 0;
		invalidate();
		performSelect();
	}

	private void init() {
		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_paint.setStyle(Paint.Style.FILL);
		m_paint.setTextAlign(Paint.Align.CENTER);
		m_paint.setColor(COLOR_TEXT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		m_s32ViewHeight = getMeasuredHeight();
		m_s32ViewWidth = getMeasuredWidth();
		// 以控件高度为基准计算字体大小
		m_fMaxTextSize = m_s32ViewHeight / 6.0f;
		m_fMinTextSize = m_fMaxTextSize / 2f;
		m_bIsInit = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!m_bIsInit || m_listData.isEmpty() || m_fMinTextSize <= 0) {
			return;
		}
		int s32Size = m_listData.size();
		// 选中项
		drawItem(canvas, m_s32CurrentSelected, 0);
		// 上下各画到控件边缘为止, 但每项最多画一次
		int s32Half = (s32Size - 1) / 2;
		for (int i = 1; i <= s32Half; i++) {
			drawItem(canvas, wrapIndex(m_s32CurrentSelected - i), -i);
		}
		for (int i = 1; i <= s32Size - 1 - s32Half; i++) {
			drawItem(canvas, wrapIndex(m_s32CurrentSelected + i), i);
		}
	}

	/**
	 * s32Position is the item's place relative to the selected one: negative above, positive
	 * below.
	 */
	private void drawItem(Canvas canvas, int s32Index, int s32Position) {
		float fDistance = MARGIN_ALPHA * m_fMinTextSize * s32Position + m_fMoveLen;
		float fCenterY = m_s32ViewHeight / 2.0f + fDistance;
		if (fCenterY < -m_fMaxTextSize || fCenterY > m_s32ViewHeight + m_fMaxTextSize) {
			return;
		}
		float fScale = parabola(m_s32ViewHeight / 4.0f, fDistance);
		float fTextSize = (m_fMaxTextSize - m_fMinTextSize) * fScale + m_fMinTextSize;
		m_paint.setTextSize(fTextSize);
		m_paint.setAlpha((int) ((m_fMaxTextAlpha - m_fMinTextAlpha) * fScale + m_fMinTextAlpha));
		Paint.FontMetrics fm = m_paint.getFontMetrics();
		float fBaseline = fCenterY - (fm.bottom + fm.top) / 2f;
		canvas.drawText(m_listData.get(s32Index), m_s32ViewWidth / 2.0f, fBaseline, m_paint);
	}

	/**
	 * 1 at the centre, falling to 0 at fZero pixels away.
	 */
	private float parabola(float fZero, float fX) {
		float f = (float) (1 - Math.pow(fX / fZero, 2));
		return f < 0 ? 0 : f;
	}

	private int wrapIndex(int s32Index) {
		int s32Size = m_listData.size();
		int s32Result = s32Index % s32Size;
		return s32Result < 0 ? s32Result + s32Size : s32Result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (m_listData.isEmpty()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(m_runnableSettle);
			m_fLastDownY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			m_fMoveLen += (event.getY() - m_fLastDownY);
			float fItemHeight = MARGIN_ALPHA * m_fMinTextSize;
			// 拖过半个间距即换到相邻项
			while (m_fMoveLen > fItemHeight / 2) {
				m_s32CurrentSelected = wrapIndex(m_s32CurrentSelected - 1);
				m_fMoveLen -= fItemHeight;
			}
			while (m_fMoveLen < -fItemHeight / 2) {
				m_s32CurrentSelected = wrapIndex(m_s32CurrentSelected + 1);
				m_fMoveLen += fItemHeight;
			}
			m_fLastDownY = event.getY();
			invalidate();
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			settle();
			break;
		default:
			break;
		}
		return true;
	}

	private void settle() {
		if (Math.abs(m_fMoveLen) < 0.0001f) {
			m_fMoveLen = 0;
			performSelect();
			return;
		}
		removeCallbacks(m_runnableSettle);
		post(m_runnableSettle);
	}

	/**
	 * Moves the wheel back to rest a few pixels per frame, then reports the selection.
	 */
	private final Runnable m_runnableSettle = new Runnable() {
		@Override
		public void run() {
			if (Math.abs(m_fMoveLen) < SPEED) {
				m_fMoveLen = 0;
				invalidate();
				performSelect();
				return;
			}
			m_fMoveLen = m_fMoveLen - m_fMoveLen / Math.abs(m_fMoveLen) * SPEED;
			invalidate();
			postDelayed(this, FRAME_TIME);
		}
	};

	private void performSelect() {
		if (m_selectListener != null && !m_listData.isEmpty()) {
			m_selectListener.onSelect(m_listData.get(m_s32CurrentSelected));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(m_runnableSettle);
		super.onDetachedFromWindow();
	}
}
