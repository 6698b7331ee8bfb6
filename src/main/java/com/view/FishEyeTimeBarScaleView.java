/*
 * Draws a draggable 24-hour time bar for replaying one day of recorded video, with hourly ticks,
 * shaded recorded spans and a fixed center line marking the selected time. All of it runs off one
 * pixel offset, m_fMove, measured from midnight at m_fScaleUnit pixels per hour. Drags and
 * Scroller flings change that offset, and each draw clamps it and splits it into the hour
 * (m_s32Value), minutes and seconds. Playback positions arriving through the Handler also set it
 * from the played second. On a finger release while playing, or on play(), the offset is matched
 * against the recorded spans and a replay request for the chosen second goes to the attached
 * VideoBaseView; setVideoTime must supply the spans and date before any shading or replay request
 * can happen.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.zendevel.R;
import com.struct.StructReplayTimeLine;
import com.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FishEyeTimeBarScaleView extends View{
	public static final int TEXT_SIZE = 16;//dp
	/**
	 * m_fMove is the scroll position in pixels from midnight, clamped in drawScaleLine to
	 * 0..m_fMoveMaxRange; m_fWidth and m_fHeight are cached in onLayout and stay 0 until the first
	 * layout.
	 */
	private float m_fWidth,m_fHeight,m_fMove;
	private Paint m_linePaint,m_bgColorPaint;
	private TextPaint m_textPaint,m_dateAndTimePaint;
	private Paint m_middlePaint;
	/**
	 * Pixels per hour: 60dp times the zoom factor m_s32ScaleVal, so at density 2 and zoom 1 one
	 * hour is 120 px.
	 */
	private float m_fScaleUnit;
	public static final int MOD_TYPE_ONE = 10;//分钟刻度
	public static final int MOD_TYPE_HALF = 2;//半小时刻度
	public static final int ITEM_HALF_DIVIDER = 60;
	public static final int ITEM_MAX_HEIGHT = 20;// dp
	private float m_fLineBottom,m_fLineTop;
	private float m_fMoveMin,m_fMoveMaxRange;
	private float m_fScaleDefaultUnit;// 默认刻度
	/**
	 * Whole hour at or left of the center line; drawScaleLine clamps it to 0..24 and copies it
	 * into m_s32Hour before minutes and seconds are derived.
	 */
	private int m_s32Value = 12;		//	刻度值，手动调整1
	private float m_fLastX;
	private int m_s32LineDivider = ITEM_HALF_DIVIDER;//手动调整2
	private boolean m_bIsNeedDrawableRight ,m_bIsNeedDrawableLeft;
	private OnValueChangeListener m_listener;	
	private int m_s32MinVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
	private Scroller m_scroller = new Scroller(getContext());
	private float m_fDensity;
	/**
	 * Set on finger down and cleared in notifyChangeOver; while set, setCalendar ignores outside
	 * updates so they do not override the user's drag or fling.
	 */
	private boolean m_bIsChangeFromInSide;
	private VelocityTracker m_velocityTracker;
	private Calendar m_calendar;
	private float m_fTextWidth;
	private float m_fPosOld;
	private List<StructReplayTimeLine.StructTime> m_listTime;
	private String m_strDate,m_strTime,m_strDevId;
	private byte m_s8Mon,m_s8Day;
	private short m_s16Year;
	/**
	 * True from finger down until any fling ends; while true, playback position callbacks are
	 * dropped in setVideoView.
	 */
	private boolean m_bIsMoving;
	private int m_s32TimeNow,m_s32Ch,m_s32Type,m_s32ScaleVal = 1,
			m_s32IndexWidth = 4,m_s32Hour,m_s32Minute,m_s32Second,m_s32LeftTimeSecond,
			m_s32RightTimeSecond;
	private VideoBaseView m_videoView;
	private String m_strColor = "#FA690C";
	private boolean m_bIsPlay;
	private float m_fOffsetPercent;
	private OnChangeVideoView m_onChangeVideoView;

	/**
	 * Bound to the looper of the thread that created the view; it turns the played second of the
	 * day from arg1 into a scroll offset and redraws.
	 */
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			m_s32TimeNow = msg.arg1;
			m_fMove = getPositionOffset(m_s32TimeNow);
			invalidate();
		}
	};
	
	public FishEyeTimeBarScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_fDensity = getContext().getResources().getDisplayMetrics().density;
        
        m_linePaint = new Paint();
        m_linePaint.setStrokeWidth(2);
        m_linePaint.setColor(Color.parseColor("#464646"));
        
        m_bgColorPaint = new Paint();
        m_bgColorPaint.setStrokeWidth(2);
        m_bgColorPaint.setColor(Color.parseColor("#00a3dd"));
        
        m_textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        m_textPaint.setTextSize(TEXT_SIZE * m_fDensity);
        
        m_dateAndTimePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        m_dateAndTimePaint.setTextSize((18) * m_fDensity);
        m_dateAndTimePaint.setColor(context.getResources().getColor(R.color.all_blue));
        
        m_middlePaint = new Paint();
        
        // 每小时对应的刻度宽度
        m_fScaleUnit = m_s32LineDivider * m_fDensity;
        // Kept as the zoom-1 width so setScaleUnit can rebuild the unit from it.
        m_fScaleDefaultUnit = m_fScaleUnit;
        // The bar starts at midnight of the current day, which gives an initial offset of 0.
        m_calendar = Calendar.getInstance();
        m_calendar.set(Calendar.HOUR_OF_DAY, 0);
        m_calendar.set(Calendar.MINUTE, 0);
        m_calendar.set(Calendar.SECOND, 0);
        
		initDateAndTime(m_calendar);
    }
	
	private void initOffSet() {
		// This is the pixel offset of the time of day from midnight. Positions derived later
		// treat offset 0 as second 0.
		m_fMove = (m_s32Hour * 3600 + m_s32Minute * 60 + m_s32Second) * m_fScaleUnit / 3600;// 右半部分偏移量
		m_fMoveMin = 0;
		// The full day spans 24 hour units, e.g. 2880 px at 120 px per hour.
		m_fMoveMaxRange = (24) * m_fScaleUnit;
	}
	
	private void initDateAndTime(Calendar date) {
		m_calendar = date;
		m_s32Hour = m_calendar.get(Calendar.HOUR_OF_DAY);
		m_s32Minute = m_calendar.get(Calendar.MINUTE);
		m_s32Second = m_calendar.get(Calendar.SECOND);
		// The hour becomes the scale value so the first draw splits m_fMove back into the same
		// hour, minutes and seconds.
		m_s32Value = m_s32Hour;
		
		initOffSet();
	}
	
	public void setInfo(String strDevId,int s32Ch,int s32Type) {
		m_strDevId = strDevId;
		m_s32Ch = s32Ch;
		m_s32Type = s32Type;
	}
	
	/**
	 * 缩放控制
	 * @param v 控制缩放的view,用于显示x1,x2
	 * @return 当前缩放倍数
	 */
	public int setScaleUnit(View v) {
		// Toggles between zoom 1 and 2; any other value falls back to 1.
		if (m_s32ScaleVal == 1) {
			m_s32ScaleVal = 2;
		}else if (m_s32ScaleVal == 2) {
			m_s32ScaleVal = 1;
		}else {
			m_s32ScaleVal = 1;
		}
		m_fScaleUnit = m_fScaleDefaultUnit * m_s32ScaleVal;
		m_fMoveMaxRange = (24) * m_fScaleUnit;
		
		// The offset is rescaled with the unit so the same time stays under the center line, e.g.
		// 1290 px at zoom 1 becomes 2580 px at zoom 2; the drawable set on v shows the zoom the
		// next tap will select.
		if (m_s32ScaleVal == 2) {
			m_fMove *= 2;
			v.setBackgroundResource(R.drawable.replay_x1);
		}else if (m_s32ScaleVal == 1) {
			m_fMove /= 2;
			v.setBackgroundResource(R.drawable.replay_x2);
		}
		
		postInvalidate();
		return m_s32ScaleVal;
	}
	
	public void setCalendar(Calendar date) {
		if (!m_bIsChangeFromInSide) {
			initDateAndTime(date);
			initOffSet();
			invalidate();
		}
	}
	
	public void setValueChangeListener(OnValueChangeListener l) {
		m_listener = l;
	}
	
	/**
	 * 获取刻度值,根据手指滑动返回
	 * @return
	 */
	public float getValue() {
		return m_s32Value;
	}
	
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		m_fWidth = getWidth();
		m_fHeight = getHeight();
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The baseline sits 20dp plus 10 px below the vertical middle, raised by the bottom
		// padding, and tick tops are 20dp above it.
		m_fLineBottom = m_fHeight / 2 + (ITEM_MAX_HEIGHT * m_fDensity + 10) - getPaddingBottom();
		m_fLineTop = m_fLineBottom - ITEM_MAX_HEIGHT * m_fDensity;
		
		drawScaleLine(canvas);
		drawMiddleLine(canvas);
	}
	
	@SuppressWarnings("deprecation")
	private void drawScaleLine(Canvas canvas) {
	    canvas.save();
		m_bIsNeedDrawableLeft = true;
		m_bIsNeedDrawableRight = true;
		float start = m_fWidth;
		
		if (m_s32Value > 24) {
			m_s32Value = 24;
		}else if (m_s32Value < 0) {
			m_s32Value = 0;
		}
		
		// Clamping here keeps drags and flings past either end of the day from scrolling beyond
		// midnight.
		if (m_fMove < 0) {
			m_fMove = 0;
		}else if (m_fMove > m_fMoveMaxRange) {
			m_fMove = m_fMoveMaxRange;
		}
		
		m_s32Hour = m_s32Value;
		// Fraction of the current hour past the center line; with 120 px per hour, m_fMove 1290
		// and hour 10 it is 0.75, which countMinAndSecond turns into 45 min 0 s.
		m_fOffsetPercent = (m_fMove - m_s32Hour * m_fScaleUnit) / m_fScaleUnit;
		countMinAndSecond(m_fOffsetPercent);
		
		if (m_listTime != null && m_listTime.size() > 0) {
			calulateDrawPosition(canvas);
		}
		
		drawTimeText(canvas);
		
		// Each pass steps one hour outward, placing tick i right of center and tick i left of
		// center; the bound is never reached because the loop breaks once both sides have left the
		// visible width.
		for (int i = 0; i < Integer.MAX_VALUE; i++) {
			
			// Position of hour m_s32Value + i: the center, minus the pixels already past the
			// current hour, plus i hour widths.
			float off = start / 2 - (m_fMove - m_s32Hour * m_fScaleUnit) + i*m_fScaleUnit;
			if (m_bIsNeedDrawableRight 
					&& off + getPaddingRight() < m_fWidth) {
				if (m_s32Value + i >= 0 && m_s32Value + i < 25) {// 整点
					// Each tick also draws the baseline segment back to the previous hour, except
					// at hour 0 so the line does not reach before midnight.
					if (m_s32Value + i > 0) {
						canvas.drawLine(off - m_fScaleUnit, m_fLineBottom, off, m_fLineBottom, m_linePaint);
					}
					
					canvas.drawLine(off, m_fLineTop, off, m_fLineBottom, m_linePaint);//上面的
					m_fTextWidth = Layout.getDesiredWidth(int2Str(m_s32Value + i), m_textPaint);
					canvas.drawText(int2Str(m_s32Value + i), off - m_fTextWidth / 2, m_fLineTop - 16, m_textPaint);//时间
				}
			}else {
				// Once the right side runs off screen, the baseline piece up to the first hidden
				// tick is still drawn so the line reaches the edge.
				if (m_s32Value + i >= 0 && m_s32Value + i < 25 && m_s32Value + i > 0) {
					canvas.drawLine(off - m_fScaleUnit, m_fLineBottom, off, m_fLineBottom, m_linePaint);
				}
				m_bIsNeedDrawableRight = false;
			}
			
			if (i > 0) {
				off = start / 2 - (m_fMove - m_s32Hour * m_fScaleUnit) - i*m_fScaleUnit;
				if (m_bIsNeedDrawableLeft && off > getPaddingLeft() ) {
					if (m_s32Value - i >= 0) {
						if (m_s32Value - i > 0) {
							canvas.drawLine(off - m_fScaleUnit, m_fLineBottom, off, m_fLineBottom, m_linePaint);
						}
						
						canvas.drawLine(off, m_fLineTop, off, m_fLineBottom, m_linePaint);//上面的
						m_fTextWidth = Layout.getDesiredWidth(int2Str(m_s32Value - i), m_textPaint);
						canvas.drawText(int2Str(m_s32Value - i), off - m_fTextWidth / 2, m_fLineTop - 16, m_textPaint);//时间
					}
				}else  {
					m_bIsNeedDrawableLeft = false;
				}
			}
			
			if (!m_bIsNeedDrawableLeft 
					&& !m_bIsNeedDrawableRight) {
				break;
			}
		}
		
		canvas.restore();
	}
	
	/**
	 * 根据时间获取当前X坐标值
	 * @param s32Time 当天的秒数
	 * @return
	 */
	public float getPositionByTime(int s32Time) {
		float off;
		
		// Seconds from s32Time to the displayed time; a positive gap puts s32Time left of center.
		// At 10:45:00 and 120 px per hour, s32Time 36000 gives a gap of 2700 and a position 90 px
		// left of center.
		long temp = (long)m_s32Hour*3600+(long)m_s32Minute*60+(long)m_s32Second - s32Time;
		if (temp >= 0) {
			off = (float)(m_fWidth/2 - temp*1.0 * m_fScaleUnit/3600);
		}else {
			off = (float)(m_fWidth/2 - temp*1.0 * m_fScaleUnit/3600);
		}
		
		return off;
	}
	
	/**
	 * 由时间换算拖动轴所需的拖动距离
	 * @param s32Time
	 * @return
	 */
	public float getPositionOffset(int s32Time) {
		float off;
		// Linear map from second of day to scroll offset: 43200 maps to half of m_fMoveMaxRange.
		off = m_fMoveMin + m_fMoveMaxRange * s32Time / (24 * 60 * 60);
		return off;
	}
	
	/**
	 * 获取当前拖动距离对应的回放时间
	 * @param off
	 * @return
	 */
	private int getOffsetSeconds(float off) {
		int temp;
		// Inverse of getPositionOffset, truncated to a whole second.
		temp = (int)(86400 * ((off - m_fMoveMin) / m_fMoveMaxRange));
		return temp;
	}
	
	private void drawTimeText(Canvas canvas) {
		// Writes the derived time into the shared calendar, which is also what notifyChangeOver
		// hands to the listener.
		m_calendar.set(Calendar.HOUR_OF_DAY, m_s32Hour);
		m_calendar.set(Calendar.MINUTE, m_s32Minute);
		m_calendar.set(Calendar.SECOND, m_s32Second);
		m_strTime = dateTotimeStr(m_calendar.getTime());
		m_fTextWidth = Layout.getDesiredWidth(m_strTime, m_textPaint);
		canvas.drawText(m_strTime, m_fWidth / 2 - 35*m_fDensity, m_fHeight - 10, m_dateAndTimePaint);
		
		drawDateText(canvas);
	}
	
	private void drawDateText(Canvas canvas) {
		// Fields are printed without padding, so month 3 and day 5 come out as -3-5, and all three
		// read 0 before setVideoTime has run.
		m_strDate = String.format("%s-%s-%s", m_s16Year, m_s8Mon, m_s8Day);
		
		m_fTextWidth = Layout.getDesiredWidth(m_strDate, m_textPaint);
		canvas.drawText(m_strDate, 20, 60, m_dateAndTimePaint);
	}
	
	 /**
     * 
     * @param percent 刻度的百分比，单位小时
     * @return 获取对应的分钟与秒数
     */
	public int[] countMinAndSecond(float percent) {
		// percent is a fraction of an hour: 0.75 gives 2700 s, that is 45 minutes and 0 seconds.
		m_s32Minute = (int)(3600*percent/60);
		m_s32Second = (int)(3600*percent%60);
		
		return new int[]{m_s32Minute,m_s32Second};
	}
	
	private void drawMiddleLine(Canvas canvas) {
		canvas.save();
		m_middlePaint.setStrokeWidth(m_s32IndexWidth);
		m_middlePaint.setColor(Color.parseColor(m_strColor));
		// The indicator is drawn after the scale so it stays on top of ticks and shading at the
		// horizontal center.
		canvas.drawLine(m_fWidth / 2, 24, m_fWidth / 2, m_fLineBottom + 24, m_middlePaint);
		canvas.restore();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int x = (int)event.getX();
        // Obtained lazily on the first event of a gesture and recycled on release, so each gesture
        // measures its own velocity.
        if (m_velocityTracker == null) {
            m_velocityTracker = VelocityTracker.obtain();
        }
        m_velocityTracker.addMovement(event);
        
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (m_onChangeVideoView != null) {
				m_onChangeVideoView.changeVideoView();
			}
			// Stops a running fling so the drag starts from where the bar currently is.
			m_scroller.forceFinished(true);			
			m_fLastX = x;
			// Both flags stay set until the gesture and any fling finish, blocking setCalendar and
			// playback position updates meanwhile.
			m_bIsChangeFromInSide = true;
			m_bIsMoving = true;
			
			if (m_videoView != null) {
				m_videoView.pausePlayback();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			m_bIsMoving = true;
			// Dragging left makes x smaller and the offset larger, moving the bar toward a later
			// time.
			m_fMove += m_fLastX - x;
			changeMoveAndValue();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// countMoveEnd zeroes m_fLastX before the fling starts, because the Scroller is flung
			// from x 0 and computeScroll measures each step against m_fLastX.
			countMoveEnd();
			countVelocityTracker(event);
			m_velocityTracker.recycle();
			m_velocityTracker = null;
		
			// While playing, the release point is matched against the spans in list order: inside
			// a span it replays from that second, in the gap before a span it snaps to that span's
			// start, and past every span it shows the no-replay tip. With spans 3600-7200 and
			// 10800-14400, a release at 9000 s snaps to 10800.
			if (m_bIsPlay) {
				float m_fTemp = m_fMove,m_fTempStart=0;
				int s32Flag=0,s32TimeSec=0;
				
				if (m_listTime != null) {
					for (StructReplayTimeLine.StructTime time : m_listTime) {
						float fXPointS = getPositionOffset(time.getTimeS());
						float fXPointE = getPositionOffset(time.getTimeE());
						if (m_fTemp >= m_fTempStart && m_fTemp < fXPointS) {
							s32Flag = 2;
							//移到下一个区间
							m_fTemp = fXPointS;
							m_fMove = m_fTemp;
							m_fPosOld = m_fTemp;
							s32TimeSec = time.getTimeS();
							m_s32TimeNow = s32TimeSec;
							invalidate();
							break;
						}else if (m_fTemp >= fXPointS && m_fTemp < fXPointE) {//x在m_listTime区间内
							s32Flag = 1;
							m_fPosOld = m_fTemp;
							s32TimeSec = getOffsetSeconds(m_fTemp);
							m_s32TimeNow = s32TimeSec;
							break;
						}else {
							s32Flag = 0;
						}
						m_fTempStart = fXPointE;
					}
				
					if (s32Flag == 0) {//没有录像
						m_fPosOld = m_fMove;//回到原来位置,搜查没有录像
						ToastUtil.showTips(R.string.all_no_replay);
					}else {
						m_videoView.setWaitReplayTime(m_strDevId, m_s32Ch, m_s32Type, m_s16Year, m_s8Mon, m_s8Day, s32TimeSec);
					}
					
					
				}else {
					// Without spans the position is only recorded and no replay request is made.
					s32TimeSec = getOffsetSeconds(m_fTemp);
					m_s32TimeNow = s32TimeSec;
					m_fPosOld = m_fMove;//回到原来位置,搜查没有录像
				}
			}else{
				m_fPosOld = m_fMove;//回到原来位置,搜查没有录像
			}
			
			// Stays true while a fling is still running, so playback callbacks keep being ignored
			// until computeScroll ends it.
			m_bIsMoving = !m_scroller.isFinished();
			return false;
		}
		// Stores the current x as the base for the next MOVE delta.
		m_fLastX = x;
		return true;
	}

	private void changeMoveAndValue() {
		// The scale value is the count of whole hours in the offset, e.g. 1290 / 120 = 10.75 gives
		// 10; an offset of exactly 0 leaves the value and listener untouched.
		float offset = m_fMove / m_fScaleUnit;
		int s32Off = (int) offset;//向左滑以n*m_fScaleUnit为单位
		if (Math.abs(offset) > 0) {
			m_s32Value = s32Off;
			notifyValueChange();
			postInvalidate();
		}
	}
	
	private void countVelocityTracker(MotionEvent event) {// 计算弹出距离
		// Velocity in pixels per second, capped at 1500; a release slower than the system fling
		// minimum ends the change at once instead of flinging.
		m_velocityTracker.computeCurrentVelocity(1000, 1500);
		final float v = m_velocityTracker.getXVelocity();
		if (Math.abs(v) > m_s32MinVelocity) {
			// Only x moves, with unbounded limits; drawScaleLine clamps the resulting offset.
			m_scroller.fling(0, 0, (int)v, 0, Integer.MIN_VALUE,Integer.MAX_VALUE, 0, 0);// 设置滚动偏移的大小
		}else {
			notifyChangeOver();
		}
	}
	
	private void countMoveEnd() {
		m_fLastX = 0;
		notifyValueChange();
		postInvalidate();
	}

	private void notifyValueChange() {
		if (m_listener != null) {
			m_listener.onValueChange(m_s32Value);
		}
	}
	
	private void notifyChangeOver() {
		if (m_listener != null) {
			m_listener.onValueChangeEnd(m_calendar);
		}
		m_bIsChangeFromInSide = false;
		m_bIsMoving = false;
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (m_scroller.computeScrollOffset()) {// 惯性滑动中
			// When the fling reaches its end the release is reported and the change flags cleared;
			// otherwise the step since the last frame is applied like a drag.
			if (m_scroller.getCurrX() == m_scroller.getFinalX()) { // over
				countMoveEnd();
				notifyChangeOver();
			}else {
				int x = m_scroller.getCurrX();
				m_fMove += (m_fLastX - x);
				changeMoveAndValue();
				m_fLastX = x;
			}
		}
	}
	/**
	 * 整点时间字符转化
	 * */
	public String int2Str(int i){
		// Clamps to 0..24 and pads to two digits: 7 gives 07:00 and 24 gives 24:00.
		if (i > 24) {
			i = 24;
		}else if (i < 0) {
			i = 0;
		}
		
		String strTemp  = String.valueOf(i);

		if (strTemp.length() == 1) {
			strTemp = "0"+strTemp + ":00";
		}else if(strTemp.length() == 2){
			strTemp = strTemp + ":00";
		}else {
			strTemp = "";
		}
		
		return strTemp;
	}
	
    public String dateToDateStr(Date date) {
    	SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd");
    	return dateFormat.format(date);
    } 
    
    public String dateTotimeStr(Date date) {
    	SimpleDateFormat dateFormat= new SimpleDateFormat("HH:mm:ss");
    	return dateFormat.format(date);
    } 
    
    public void setVideoTime(StructReplayTimeLine stReplayTimeLine) {
    	// Stores the recorded spans, in seconds of the day, and the date used for the label and
    	// for replay requests.
    	m_listTime = stReplayTimeLine.getListTime();
		m_s16Year = stReplayTimeLine.getYear();
		m_s8Mon = stReplayTimeLine.getMon();
		m_s8Day = stReplayTimeLine.getDay();
		
		invalidate();
    }
    
    //绘制当前可见范围内的录像时间段
    private void calulateDrawPosition(Canvas canvas) {
    	// Half the view width in seconds, e.g. a 720 px view at 120 px per hour covers 3 hours,
    	// 10800 s, on each side.
    	long s32Offset = (long) (m_fWidth / 2 / m_fScaleUnit * 3600);
    	long time = (long)m_s32Hour*3600+(long)m_s32Minute*60+(long)m_s32Second;
    	m_s32LeftTimeSecond = (int) (time - s32Offset);//当前时间轴左边对应的时间
    	m_s32RightTimeSecond = (int) (time + s32Offset);//当前时间轴右边对应的时间   	
    	
    	StructReplayTimeLine.StructTime time1 = null;
    	int s32Start,s32End;
    	// Treats the list as ordered by start: the first span that starts inside the visible
    	// window or covers its left edge is drawn and drawBgColor continues from it; spans wholly
    	// left of the window are skipped.
    	for (int i = 0; i < m_listTime.size(); i++) {
			time1 = m_listTime.get(i);
			s32Start = time1.getTimeS();
			s32End = time1.getTimeE();
			
			if ((m_s32LeftTimeSecond < s32Start) &&
					(m_s32RightTimeSecond > s32Start)) {//情况三
				drawBgColor(canvas,s32Start,s32End,i);
				break;
			}else if ((m_s32LeftTimeSecond > s32Start) &&
					(m_s32LeftTimeSecond < s32End)){//情况二
				drawBgColor(canvas,m_s32LeftTimeSecond,s32End,i);
				break;
			}else {//情况一
				continue;
			}
		}
    }
    
    public void drawBgColor(Canvas canvas,int s32Start,int s32End,int index) {
		float off;
		off = getPositionByTime(s32Start);
		float off2 = getPositionByTime(s32End);
		
		// The shaded area runs from 16 px below the tick tops down to the baseline.
		drawBgColorRect(off,m_fLineTop + 16,off2,m_fLineBottom,canvas);
		
		StructReplayTimeLine.StructTime time1 = null;
		for (int i = index+1; i < m_listTime.size(); i++) {
			time1 = m_listTime.get(i);
			s32Start = time1.getTimeS();
			s32End = time1.getTimeE();
			
			off = getPositionByTime(s32Start);
			off2 = getPositionByTime(s32End);
			
			// Stops at the first later span that starts right of the view, relying on start-time
			// order.
			if (off <= m_fWidth) {//在m_fWidth内都需要绘制
				drawBgColorRect(off,m_fLineTop + 16,off2,m_fLineBottom,canvas);
			}else {
				break;
			}
		}
	}
    
    private void drawBgColorRect(float off,float off2,float off3,float off4,Canvas canvas) {
    	canvas.drawRect(off,off2,off3,off4,m_bgColorPaint);
    }
    
    /*
     * 调用系统播放时，如播放回放时，需要把当前滑动停止；
     * 根据当前刻度更换正确的时间。
     * */
	public void setVideoView(VideoBaseView videoView) {
		m_videoView = videoView;
		// Only what == 1 reports are forwarded, and only when no drag or fling is in progress.
		m_videoView.setICallBack(new VideoBaseView.ICallBack() {
			@Override
			public void onVideoCallBack(int what, int num) {
				if (what == 1 && !m_bIsMoving) {//手指离开屏幕 即可更改回放时间
					Message msg = m_handler.obtainMessage();
					msg.what = what;
					msg.arg1 = num;
					msg.sendToTarget();
				}
			}
		});
	}
	
	public void play() {
		
		// Uses the same span matching as a release while playing; with no matching span the play
		// flag is cleared again and nothing is requested. When a span matches, m_videoView must
		// already be set through setVideoView.
		m_bIsPlay = true;
		float m_fTemp = m_fMove,m_fTempStart=0;
		int s32Flag=0,s32TimeSec=0;
		if (m_listTime != null) {
			for (StructReplayTimeLine.StructTime time : m_listTime) {
				float fXPointS = getPositionOffset(time.getTimeS());
				float fXPointE = getPositionOffset(time.getTimeE());
				if (m_fTemp >= m_fTempStart && m_fTemp < fXPointS) {
					s32Flag = 2;
					//移到下一个区间
					m_fTemp = fXPointS;
					m_fMove = m_fTemp;
					m_fPosOld = m_fTemp;
					s32TimeSec = time.getTimeS();
					m_s32TimeNow = s32TimeSec;
					invalidate();
					break;
				}else if (m_fTemp >= fXPointS && m_fTemp < fXPointE) {//x在m_listTime区间内
					s32Flag = 1;
					m_fPosOld = m_fTemp;
					s32TimeSec = getOffsetSeconds(m_fTemp);
					m_s32TimeNow = s32TimeSec;
					break;
				}else {
					s32Flag = 0;
				}
				m_fTempStart = fXPointE;
			}
		
			if (s32Flag == 0) {//没有录像
				m_bIsPlay = false;
				m_fPosOld = m_fMove;//回到原来位置,搜查没有录像
				ToastUtil.showTips(R.string.all_no_replay);
				return;
			}else {
				m_videoView.setWaitReplayTime(m_strDevId, m_s32Ch, m_s32Type, m_s16Year, m_s8Mon, m_s8Day, s32TimeSec);
			}

		}else {
			ToastUtil.showTips(R.string.all_no_replay);
		}
	}
	
	public void stop() {
		// Clearing the flag makes later releases stop requesting replays.
		m_bIsPlay = false;
		if (m_videoView != null) {
			m_videoView.stopReplay();
		}
	}
	
	public void reset() {
		// Clearing the spans removes the shading and makes a release while playing skip span
		// matching.
		m_listTime = null;
		invalidate();
	}
	
	/**
	 * onValueChange receives the hour at the center line; onValueChangeEnd receives the shared
	 * calendar holding the displayed time.
	 */
	public interface OnValueChangeListener {
		public void onValueChange(float value);
		public void onValueChangeEnd(Calendar c);
	}
	
	/**
	 * Notified on every finger down, before playback is paused.
	 */
	public interface OnChangeVideoView {
		public void changeVideoView();
	}

	public void setChangeVideoViewListener(
			OnChangeVideoView onChangeVideoView) {
		m_onChangeVideoView = onChangeVideoView;
	}
}
