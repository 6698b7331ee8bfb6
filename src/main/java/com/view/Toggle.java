/*
 * A two-state slide switch drawn from three bitmaps: an "on" background, an "off" background and a
 * thumb. The view is its own touch listener. onTouch records the finger's x position and whether a
 * drag is in progress. On release or cancel it settles the selection, calls the listener only if
 * the selection changed, then invalidates so onDraw repositions the thumb. The measured size
 * follows the "on" background bitmap unless the parent fixes it. setCheck changes the selection
 * without calling the listener.
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zendevel.R;

public class Toggle extends View implements View.OnTouchListener
{
	/**
	 * Selection used whenever no drag is in progress; isSelect returns it and the listener
	 * receives it.
	 */
	private boolean m_bIsSelect = false;
	private boolean m_bIsChecked;
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while true, onDraw makes the thumb
	 * follow the finger instead of the selection.
	 */
	private boolean m_bIsSlip = false;
	/**
	 * Finger x in view coordinates; onDraw centres the thumb on it by subtracting half the thumb
	 * width.
	 */
	private float  m_fLocalNowX;
	private float m_fLocalDownX;

	private Bitmap m_bmpOnBg;
	private Bitmap m_bmpOffBg;
	private Bitmap m_bmpSlipBg;
	/**
	 * Thumb at the left edge (left 0), used when not selected; thumb at the right edge, used when
	 * selected. Only their left values are read. With a 100-wide background and a 40-wide thumb,
	 * the right rect's left is 60.
	 */
	private Rect m_rectThumbOn;
	private Rect m_rectThumbOff;
	
	/**
	 * Set only by SetOnChangedListener; it guards both callback sites in onTouch.
	 */
	private boolean m_bIsListener = false;
	private OnChangedListener m_onChangedListener;

	public Toggle(Context context) {
		super(context);
		init();
	}

	public Toggle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Toggle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
  /**
   * 初始化材质图像
   */
	private void init() {
		m_bmpOnBg = BitmapFactory.decodeResource(getResources(),
				R.drawable.skin_slip_on_bg);
		m_bmpOffBg = BitmapFactory.decodeResource(getResources(),
				R.drawable.skin_slip_off_bg);
		m_bmpSlipBg = BitmapFactory.decodeResource(getResources(), R.drawable.skin_slib_thumb_on);
		m_rectThumbOn = new Rect(0, 0, m_bmpSlipBg.getWidth(), m_bmpSlipBg.getHeight());
		m_rectThumbOff = new Rect(m_bmpOffBg.getWidth() - m_bmpSlipBg.getWidth(), 0,
				m_bmpOffBg.getWidth(), m_bmpSlipBg.getHeight());
		// The view handles every touch on itself in onTouch.
		setOnTouchListener(this);
	}

	/**
	 * 绘制
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float s64SlideLeft;
		// 背景是静态的，绘制在画布上，无需过多计算
		if (m_fLocalNowX < (m_bmpOnBg.getWidth() / 2))
		{
			// 两边都减一半 是为了保证层滑动值在原范围内
			s64SlideLeft = m_fLocalNowX - m_bmpSlipBg.getWidth()/2 ; // 计算左层要滑动的x距离
			canvas.drawBitmap(m_bmpOffBg, 0, 0, null);
		} 
		else{
			s64SlideLeft = m_bmpOnBg.getWidth()  - m_bmpSlipBg.getWidth()/2; // 计算右层要滑动的x距离
			canvas.drawBitmap(m_bmpOnBg, 0, 0, null);
		}
	
		// While dragging, the thumb tracks the finger. Past the right edge it uses width minus
		// half the thumb, and left of 0 it sits at 0. With a 100-wide background, a 40-wide thumb
		// and the finger at 70, left becomes 50.
		if(m_bIsSlip)
		{
			if(m_fLocalNowX >= m_bmpOnBg.getWidth())
			{
				s64SlideLeft = m_bmpOnBg.getWidth() - m_bmpSlipBg.getWidth()/2;
			}
			else if(m_fLocalNowX < 0)
			{
				s64SlideLeft =0;
			}
			else
			{
				s64SlideLeft = m_fLocalNowX - m_bmpSlipBg.getWidth()/2;
			}
		}else {

			// When idle, both the thumb position and the background come from the selection,
			// overriding the midpoint choice above.
			if(m_bIsSelect) {
				s64SlideLeft = m_rectThumbOff.left;
				canvas.drawBitmap(m_bmpOnBg, 0, 0, null);
			}else{
				s64SlideLeft = m_rectThumbOn.left;
				canvas.drawBitmap(m_bmpOffBg, 0, 0, null);
			}
		}

		// setCheck 设置的选中状态只绘制一次，之后复位
		if(m_bIsChecked)
		{
			canvas.drawBitmap(m_bmpOnBg, 0, 0, null);
			s64SlideLeft = m_rectThumbOff.left;
			m_bIsChecked = !m_bIsChecked;
		}
      // 处理越界情况
		if((s64SlideLeft < 0))
		{
			s64SlideLeft = 0;
		}
		else if(s64SlideLeft > (m_bmpOnBg.getWidth()-m_bmpSlipBg.getWidth()))
		{
			s64SlideLeft = m_bmpOnBg.getWidth()-m_bmpSlipBg.getWidth();
		}
		        // 绘制滑块
		canvas.drawBitmap(m_bmpSlipBg, s64SlideLeft, 0, null);
	}

    /**
     * 监听touch事件
     */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// A touch that starts beyond the background bitmap's width or height is refused with
			// false, leaving the state unchanged.
			if (event.getX() > m_bmpOnBg.getWidth() || event.getY() > m_bmpOnBg.getHeight())
			{
				return false;
			}
			m_bIsSlip = true;
			m_fLocalDownX = event.getX();
			m_fLocalNowX = m_fLocalDownX;
			break;
		case MotionEvent.ACTION_MOVE:
			m_fLocalNowX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			m_bIsSlip = false;
			boolean LastChoose = m_bIsSelect;
			// On release the side depends on where the finger lifted, compared with half the
			// background width. With a width of 100, lifting at 50 selects and lifting at 49
			// deselects.
			if (event.getX() >= (m_bmpOnBg.getWidth() / 2))
			{
				m_fLocalNowX = m_bmpOnBg.getWidth()-m_bmpSlipBg.getWidth()/2;
			    m_bIsSelect = true;
			}
			else 
			{
			    m_fLocalNowX =  m_fLocalNowX - m_bmpSlipBg.getWidth()/2;
				m_bIsSelect = false;
			}
	
			// The callback fires only when a listener was registered and the selection actually
			// flipped.
			if(m_bIsListener&&(LastChoose !=m_bIsSelect))
			{
				m_onChangedListener.OnChanged(this, m_bIsSelect);
			}
			break;
		default:
			break;
		// Cancel has no reliable lift point, so it decides by the last tracked x instead of the
		// event's x.
		case MotionEvent.ACTION_CANCEL:
			m_bIsSlip = false;
			boolean choose = m_bIsSelect;
			if (m_fLocalNowX >= (m_bmpOnBg.getWidth() / 2))
			{
				m_fLocalNowX = m_bmpOnBg.getWidth()-m_bmpSlipBg.getWidth()/2;
			    m_bIsSelect = true;
			}
			else 
			{
			    m_fLocalNowX =  m_fLocalNowX - m_bmpSlipBg.getWidth()/2;
				m_bIsSelect = false;
			}
			if(m_bIsListener&&(choose !=m_bIsSelect))
			{
				m_onChangedListener.OnChanged(this, m_bIsSelect);
			}
			break;
		}
		// Every accepted event triggers a redraw, and returning true keeps the rest of the gesture
		// coming here.
		invalidate();
		return true;
	}

	/**
	 * Keeps a single listener; a later call replaces the earlier one.
	 */
	public void SetOnChangedListener(OnChangedListener listener)
	{
		m_bIsListener = true;
		m_onChangedListener = listener;
	}
	
	
	/**
	 * Sets the selection silently, without calling the listener. m_bIsChecked forces the selected
	 * drawing for one onDraw pass and is then cleared there.
	 */
	public void setCheck(boolean bIsChecked)
	{
		m_bIsChecked = bIsChecked;
		m_bIsSelect = bIsChecked;
		invalidate();
	}
	
	public boolean isSelect()
	{
		return m_bIsSelect;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int s32Width = measureWidth(widthMeasureSpec);
		int s32Height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(s32Width, s32Height);
	}

	/**
	 * EXACTLY takes the spec size. Otherwise the background width is used, capped by the spec size
	 * under AT_MOST. A 100-wide bitmap under AT_MOST 80 measures 80; under UNSPECIFIED it measures
	 * 100.
	 */
	private int measureWidth(int measureSpec) {
		int s32Result = 0;
		int s32SpecMode = MeasureSpec.getMode(measureSpec);
		int s32SpecSize = MeasureSpec.getSize(measureSpec);
		if (s32SpecMode == MeasureSpec.EXACTLY) {
			s32Result = s32SpecSize;
		} 
		else 
		{
			s32Result = m_bmpOnBg.getWidth();
			if (s32SpecMode == MeasureSpec.AT_MOST) 
			{
				s32Result = Math.min(s32Result, s32SpecSize);
			}
		}
		return s32Result;
	}

	/**
	 * Same rules as measureWidth, based on the background bitmap's height.
	 */
	private int measureHeight(int measureSpec) 
	{
		int s32Result = 0;
		int s32SpecMode = MeasureSpec.getMode(measureSpec);
		int s32SpecSize = MeasureSpec.getSize(measureSpec);

		if (s32SpecMode == MeasureSpec.EXACTLY) 
		{
			s32Result = s32SpecSize;
		} else 
		{
			s32Result = m_bmpOnBg.getHeight();
			if (s32SpecMode == MeasureSpec.AT_MOST) {
				s32Result = Math.min(s32Result, s32SpecSize);
			}
		}
		return s32Result;
	}
	public interface OnChangedListener
	{
		public void OnChanged(View v, boolean bChecked);
	}
	
}
