/*
 * Draws a horizontally scrolling 24-hour ruler for replay video: the fixed centre line marks the
 * selected time, and the field m_fMove holds how far that centre sits from 00:00 in pixels. Each
 * draw turns m_fMove into hour, minute and second, paints the recorded segments, the date and time
 * text, the hour ticks and the centre line. Drags and flings change m_fMove. When playback is on,
 * releasing the ruler or calling play moves the centre to a recorded segment and asks the RealView
 * to replay from that second. Playback progress comes back through m_handler and moves the ruler.
 * setVideoTime and setVideoView must be called before play can start a replay.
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

/**
 * 录像时间滚动条自定义View
 */
public class TimeBarScaleView extends View{
	/** 一半分割格数 */
	public static final int ITEM_HALF_DIVIDER = 60;
	/** 最大格子高度 */
	public static final int ITEM_MAX_HEIGHT = 20;
	public static final int MOD_TYPE_HALF = 2;
	public static final int MOD_TYPE_ONE = 10;
	/** 文字大小 */
	public static final int TEXT_SIZE = 16;

	/** 当前值 */
	private int m_s32Value = 12;
	/** 线段除数 */
	private int m_s32LineDivider = ITEM_HALF_DIVIDER;

	/** 线段的放大比例 */
	private int m_s32ScaleVal = 1;

	/** 中间变量的粗细 */
	private int m_s32IndexWidth = 4;

	/** 中间线段的颜色属性 */
	private String m_strColor = "#FA690C";

	/**
	 * True between a touch going down and that gesture's release; while set, playback progress
	 * from the video view is ignored so it does not move the ruler under the finger.
	 */
	private boolean m_bIsMoving;

	/**
	 * Vertical span of the hour ticks, recomputed on every onDraw from the view height and
	 * density.
	 */
	private float m_fLineTop, m_fLineBottom;

	private Paint m_linePaint, m_middlePaint;
	private float m_fWidth;
	private float m_fHeight;
	/**
	 * m_fMove is the centre line's pixel distance from 00:00; drawScaleLine clamps it to [0,
	 * m_fMoveMaxRange], where the range is 24 hours at the current pixels-per-hour.
	 */
	private float m_fMove,m_fMoveMin,m_fMoveMaxRange;
	/**
	 * Previous x of the finger or of the fling scroller; each step adds m_fLastX minus the new x
	 * to m_fMove, so moving right goes back in time.
	 */
	private float m_fLastX;
	private Context m_context;

	private float m_fDensity, m_fTextWidth;
	private TextPaint m_textPaint;
	private TextPaint m_dateAndTimePaint;

	/**
	 * Set per frame by drawScaleLine; each side is cleared once its ticks leave the view, and the
	 * tick loop ends when both are cleared.
	 */
	private boolean m_bIsNeedDrawableLeft, m_bIsNeedDrawableRight;

	private VelocityTracker m_velocityTracker;
	private Scroller m_scroller;
	private int m_s32MinVelocity;
	/**
	 * Recorded segments in seconds of the day. play and the touch-release seek walk it in list
	 * order and treat the space between one entry's end and the next entry's start as a gap.
	 */
	private List<StructReplayTimeLine.StructTime> m_listTime;

	/**
	 * Set by play and cleared by stop, or by play when no segment is found; while set, releasing a
	 * drag seeks the video.
	 */
	private boolean m_bIsPlay;
	private int m_s32Hour, m_s32Minute, m_s32Second;
	private byte m_s8Mon,m_s8Day;
	private short m_s16Year;
	private RealView m_videoView;
	private String m_strDevId;
	private int m_s32Ch,m_s32Type;
	private int m_s32LeftTimeSecond, m_s32RightTimeSecond;
	private Paint m_bgColorPaint;
	/**
	 * Second of the day of the last seek, or of the last playback position posted to m_handler.
	 */
	private int m_s32TimeNow;
	/**
	 * Set on ACTION_DOWN and cleared in notifyChangeOver, so setCalendar ignores outside time
	 * updates while a drag or fling is in progress.
	 */
	private boolean m_bIsChangeFromInSide;
	private float m_fPosOld, m_fOffsetPercent;
	private Calendar m_calendar;
	/**
	 * Pixels per hour: 60 dp at zoom 1, doubled at zoom 2; m_fScaleDefaultUnit keeps the zoom-1
	 * value.
	 */
	private float m_fScaleUnit;
	private float m_fScaleDefaultUnit;

	private OnChangeVideoView m_onChangeVideoView;

	private String m_strTime;
	private String m_strDate;
	
	public TimeBarScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
		m_scroller = new Scroller(getContext());
		m_fDensity = getContext().getResources().getDisplayMetrics().density;
		m_s32MinVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
		m_linePaint = new Paint();
		m_linePaint.setStrokeWidth(2);
		m_linePaint.setColor(Color.parseColor("#464646"));
		m_bgColorPaint = new Paint();
		m_bgColorPaint.setStrokeWidth(2);
		m_bgColorPaint.setColor(Color.parseColor("#00a3dd"));
		m_textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		m_textPaint.setTextSize(TEXT_SIZE * m_fDensity);
		m_dateAndTimePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		m_dateAndTimePaint.setTextSize(18 * m_fDensity);
		m_middlePaint = new Paint();
        // With density 2 this gives 120 px per hour, so the whole day spans 2880 px.
        m_fScaleUnit = m_s32LineDivider * m_fDensity;
        m_fScaleDefaultUnit = m_fScaleUnit;

        // The ruler starts at today's midnight, so the first offset is 0; m_fWidth stays 0 until
        // onLayout runs.
        m_calendar = Calendar.getInstance();
		m_calendar.set(Calendar.HOUR_OF_DAY, 0);
		m_calendar.set(Calendar.MINUTE, 0);
		m_calendar.set(Calendar.SECOND, 0);
        initDateAndTime(m_calendar);
	}

	/**
	 * 根据当前分和秒计算初始偏移量
	 */
	private void initOffSet(){
		// Hours, minutes and seconds feed the offset. With density 2 (m_fScaleUnit = 60 * 2 = 120 px
		// per hour), 12:30:00 gives 45000 * 120 / 3600 = 1500 px. m_fMoveMin, the base that
		// getPositionOffset and getOffsetSeconds measure from, is 0.
		m_fMove = (m_s32Hour * 3600 + m_s32Minute * 60 + m_s32Second) * m_fScaleUnit / 3600;
		m_fMoveMin = 0;
		m_fMoveMaxRange = 24 * m_fScaleUnit;
	}

	/**
	 * 设置播放相关信息
	 * */
	public void setInfo(String strDevId,int s32Ch,int s32Type){
		m_strDevId = strDevId;
		this.m_s32Ch = s32Ch;
		this.m_s32Type = s32Type;
	}

	/**
	 * 设置时间轴放大缩小单位
	 * */
	public int setScaleUnit(View view){
		if(m_s32ScaleVal == 1){
			m_s32ScaleVal = 2;
		}else if(m_s32ScaleVal == 2){
			m_s32ScaleVal = 1;
		}else{
			m_s32ScaleVal = 1;
		}
		m_fScaleUnit = m_fScaleDefaultUnit * m_s32ScaleVal;
		m_fMoveMaxRange = 24 * m_fScaleUnit;
		if(m_s32ScaleVal == 2){
			m_fMove = m_fMove * 2;
			view.setBackgroundResource(R.drawable.replay_x1);
		}else if(m_s32ScaleVal == 1){
			m_fMove = m_fMove / 2;
			view.setBackgroundResource(R.drawable.replay_x2);
		}
		postInvalidate();
		return m_s32ScaleVal;
	}
	
	/**
	 * Lets the caller move the ruler to a time, except while the user is dragging or flinging it.
	 */
	public void setCalendar(Calendar calendar){
		if(!m_bIsChangeFromInSide){
			initDateAndTime(calendar);
            initOffSet();
			invalidate();
		}
	}
	
	/**
	 * Keeps a reference to the given calendar; drawTimeText later writes the centre time back into
	 * that same object.
	 */
	private void initDateAndTime(Calendar calendar){
		m_calendar = calendar;
		m_s32Hour = calendar.get(Calendar.HOUR_OF_DAY);
		m_s32Minute = calendar.get(Calendar.MINUTE);
		m_s32Second = calendar.get(Calendar.SECOND);
		m_s32Value = m_s32Hour;
		initOffSet();
	}
	
	public void setValueChangeListener(OnValueChangeListener odListener){
		this.m_listener = odListener;
	}
	
	/**
	 * Returns the whole-hour index at the centre, not a time with minutes.
	 */
	public float getValue(){
		return m_s32Value;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The drawing code reads these stored sizes, not getWidth(), so nothing is placed
		// correctly before the first layout.
		m_fWidth = getWidth();
		m_fHeight = getHeight();
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With density 2 and a 200 px height and no padding, the tick bottom is 100 + 40 + 10 =
		// 150 and the top is 110.
		m_fLineBottom =  m_fHeight / 2f + m_fDensity * ITEM_MAX_HEIGHT + 10 - getPaddingBottom();
		m_fLineTop = m_fLineBottom - ITEM_MAX_HEIGHT * m_fDensity;
		drawScaleLine(canvas);
		drawMiddleLine(canvas);
	}
	
	/** 绘制背景刻度标尺 */
	private void drawScaleLine(Canvas canvas){
		canvas.save();
		m_bIsNeedDrawableLeft = true;
		m_bIsNeedDrawableRight = true;
		float width = m_fWidth;
		if(m_s32Value > 24){
			m_s32Value = 24;
		}else if(m_s32Value < 0){
			m_s32Value = 0;
		}
		/** 绝对剩余的偏移 */
		if(m_fMove < 0){
			m_fMove = 0;
        }else if(m_fMove > m_fMoveMaxRange){
            m_fMove = m_fMoveMaxRange;
        }
		m_s32Hour = m_s32Value;
		// For example, 1500 px at 120 px per hour with hour 12 gives (1500 - 1440) / 120 = 0.5,
		// that is 30 minutes.
		m_fOffsetPercent = (m_fMove - m_s32Hour * m_fScaleUnit) / m_fScaleUnit;
		countMinAndSecond(m_fOffsetPercent);
		if(m_listTime != null && m_listTime.size() > 0){
			calulateDrawPosition(canvas);
		}
		drawTimeText(canvas);
		float xPosition = 0;
		int i = 0;
		while(true){
			// With width 720 and the offset above, hour 12 sits at 360 - 60 = 300, 13:00 at 420,
			// and 11:00 at 180.
			xPosition = width / 2 - (m_fMove - m_s32Hour * m_fScaleUnit) + i * m_fScaleUnit;
			if(m_bIsNeedDrawableRight && getPaddingRight() + xPosition < m_fWidth){
				/** 绘制的右边 */
				if(m_s32Value + i >= 0 && m_s32Value + i < 25){
					// Draws the baseline from the previous tick to this one; it is skipped at hour
					// 0 so the line does not run left of 00:00.
					if(m_s32Value + i > 0){
						canvas.drawLine(xPosition - m_fScaleUnit, m_fLineBottom, xPosition, m_fLineBottom, m_linePaint);
					}
					canvas.drawLine(xPosition, m_fLineTop, xPosition, m_fLineBottom, m_linePaint);
					/** 要写字的宽度 */
					m_fTextWidth = Layout.getDesiredWidth(int2Str(m_s32Value + i), m_textPaint);
					canvas.drawText(int2Str(m_s32Value + i), xPosition - m_fTextWidth / 2, m_fLineTop - 16, m_textPaint);
				} 
			}else{
				if(m_s32Value + i >= 0 && m_s32Value + i < 25){
					if(m_s32Value + i > 0){
						canvas.drawLine(xPosition - m_fScaleUnit, m_fLineBottom, xPosition, m_fLineBottom, m_linePaint);
					}
				} 
				m_bIsNeedDrawableRight = false;
			}
			// Step 0 is drawn only by the right side, so the centre hour's tick is not drawn
			// twice.
			if(i > 0){
				xPosition = width / 2 - (m_fMove - m_s32Hour * m_fScaleUnit) - i * m_fScaleUnit;
				if(m_bIsNeedDrawableLeft && xPosition > getPaddingLeft()){
					if(m_s32Value - i >= 0){
						if(m_s32Value - i > 0){
							canvas.drawLine(xPosition - m_fScaleUnit, m_fLineBottom, xPosition, m_fLineBottom, m_linePaint);
						}
						canvas.drawLine(xPosition, m_fLineTop, xPosition, m_fLineBottom, m_linePaint);
						/** 要写字的宽度 */
						m_fTextWidth = Layout.getDesiredWidth(int2Str(m_s32Value - i), m_textPaint);
						canvas.drawText(int2Str(m_s32Value - i), xPosition - m_fTextWidth / 2, m_fLineTop - 16, m_textPaint);
					}
				}else{
					m_bIsNeedDrawableLeft = false;
				}
			}
			if(!m_bIsNeedDrawableLeft && !m_bIsNeedDrawableRight){/** 当左右侧都不需要绘制时退出 */
				break;
			}
			i++;
		}
		canvas.restore();
	}

	/**
	 * 将一天总时间(秒)换算为像素位置
	 * */
	public float getPositionByTime(int timeSec){
		long leftSec = m_s32Hour * 3600 + m_s32Minute * 60 + m_s32Second;
		long timeOffset = leftSec - timeSec;
		float fPosition = 0;
		if(timeOffset >= 0){
			fPosition = (float) (m_fWidth / 2 - (timeOffset) * 1.0 * m_fScaleUnit / 3600);
		}else {
			fPosition = (float) (m_fWidth / 2 - (timeOffset) * 1.0 * m_fScaleUnit / 3600);
		}
		return fPosition;
	}

	/**
	 * Turns a second of the day into an m_fMove value; 45000 s at 120 px per hour gives 2880 *
	 * 45000 / 86400 = 1500.
	 */
	public float getPositionOffset(int timeSec){
		float fPosition = 0;
		fPosition = m_fMoveMin + m_fMoveMaxRange * timeSec / 86400f;
		return fPosition;
	}

	/**
	 * 将像素位置换算为一天总时间(秒)
	 * */
	private int getOffsetSeconds(float fCurPos){
		int s32Seconds = 0;
		s32Seconds = (int) (86400 * ((fCurPos - m_fMoveMin) / m_fMoveMaxRange));
		return s32Seconds;
	}
    
    /**
     * Writes the centre time into the shared calendar, which onValueChangeEnd later hands to the
     * listener, and draws it right of the centre at a fixed y of 150 px.
     */
    private void drawTimeText(Canvas canvas){
    	m_calendar.set(Calendar.HOUR_OF_DAY, m_s32Hour);
		m_calendar.set(Calendar.MINUTE, m_s32Minute);
		m_calendar.set(Calendar.SECOND, m_s32Second);
		m_strTime = dateTotimeStr(m_calendar.getTime());
		m_fTextWidth = Layout.getDesiredWidth(m_strTime, m_textPaint);
    	canvas.drawText(m_strTime, (m_fWidth) / 2 + 15 * m_fDensity, 150, m_dateAndTimePaint);
    	drawDateText(canvas);
    }
    
    /**
     * Prints the fields set by setVideoTime as plain numbers without padding (0-0-0 before that
     * call), right-aligned so the text ends 35 dp left of the centre.
     */
    private void drawDateText(Canvas canvas){
    	m_strDate = String.format("%s-%s-%s", m_s16Year,m_s8Mon,m_s8Day);
    	m_fTextWidth = Layout.getDesiredWidth(m_strDate, m_textPaint);
    	canvas.drawText(m_strDate, (m_fWidth) / 2  - m_fTextWidth - 35 * m_fDensity, 150, m_dateAndTimePaint);
    }
    
    /** 将小时数转换为 HH:00 形式的刻度文字 */
    public String int2Str(int i){
    	if(i > 24){
			i = 24;
		}else if(i < 0){
			i = 0;
		}
		String str = String.valueOf(i);
		if(str.length() == 1){
			return "0" + str + ":00";
		}else if(str.length() == 2){
			return str + ":00";
		}
		return "";
	}
    
    /**
     * Splits a fraction of an hour into minutes and seconds: 0.5125 gives 1845 s, that is 30
     * minutes and 45 seconds.
     */
    public int[] countMinAndSecond(float fPercent){
    	m_s32Minute = (int) (fPercent * 3600 / 60);
    	m_s32Second = (int) (fPercent * 3600 % 60);
    	return new int[]{m_s32Minute, m_s32Second};
    }
	
	/** 绘制中间变量 */
	private void drawMiddleLine(Canvas canvas){
		canvas.save();
		m_middlePaint.setStrokeWidth(m_s32IndexWidth);
    	m_middlePaint.setColor(Color.parseColor(m_strColor));
		canvas.drawLine(m_fWidth / 2, 24, m_fWidth / 2, m_fLineBottom + 24, m_middlePaint);
		canvas.restore();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int xPosition = (int) event.getX();
		if(m_velocityTracker == null){
			m_velocityTracker = VelocityTracker.obtain();
		}
		m_velocityTracker.addMovement(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if(m_onChangeVideoView!=null){
				m_onChangeVideoView.changeVideoView();
			}
			m_scroller.forceFinished(true);
			m_fLastX = xPosition;
			m_bIsChangeFromInSide = true;
			m_bIsMoving = true;
			if(m_videoView != null){
				m_videoView.pausePlayback();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Resets m_fLastX to 0 before any fling, because the scroller's x starts at 0 and
			// computeScroll measures from m_fLastX.
			countMoveEnd();
			countVelocityTracker(event);
			if(m_bIsPlay){
                float m_fTemp = m_fMove;
                float m_fTempStart = 0;
                int s32Flag = 0;
                int s32TimeSec=0;
				// With segments from 1:00 to 2:00 and from 3:00 to 4:00 at 120 px per hour,
				// releasing at 300 px (2:30) falls in the gap from 240 to 360 and jumps to 360,
				// that is 10800 s. Releasing inside a segment keeps the exact second.
				if(m_listTime != null){
					for (StructReplayTimeLine.StructTime time : m_listTime) {
						float fXPointS = getPositionOffset(time.getTimeS());
						float fXPointE = getPositionOffset(time.getTimeE());
						if (m_fTemp >= m_fTempStart && m_fTemp < fXPointS) {
							s32Flag = 2;
							m_fTemp = fXPointS;
							m_fMove = m_fTemp;
							m_fPosOld = m_fTemp;
                            s32TimeSec = time.getTimeS();
                            m_s32TimeNow = s32TimeSec;
							invalidate();
							break;
						} else if (m_fTemp >= fXPointS && m_fTemp < fXPointE) {
							s32Flag = 1;
							m_fPosOld = m_fTemp;
							s32TimeSec = getOffsetSeconds(m_fTemp);
							m_s32TimeNow = s32TimeSec;
							break;
						} else {
							m_fTempStart = fXPointE;
						}
					}
					// Reached when the centre is past the end of the last segment; it shows a tip
					// and does not seek.
					if (s32Flag == 0) {
						m_fPosOld = m_fMove;
						ToastUtil.showTips(R.string.all_no_replay);
					} else {
						m_videoView.setWaitReplayTime(m_strDevId, m_s32Ch, m_s32Type, m_s16Year, m_s8Mon, m_s8Day, s32TimeSec);
					}
				} else {
					s32TimeSec = getOffsetSeconds(m_fTemp);
					m_s32TimeNow = s32TimeSec;
					m_fPosOld = m_fMove;
				}
			} else {
				m_fPosOld = m_fMove;
			}
			m_bIsMoving = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			m_bIsMoving = true;
			m_fMove += m_fLastX - xPosition;
			changeMoveAndValue();
			break;
		default:
			break;
		}
		// Not reached after UP or CANCEL, which return early, so m_fLastX stays at 0 for the
		// fling.
		m_fLastX = xPosition;
		return true;
	}

	/** 根据偏移最数值计算偏移值 刷新界面 */
	private void changeMoveAndValue() {
		float fValue = m_fMove / m_fScaleUnit;
		int tValue = (int) fValue;
		if (Math.abs(fValue) > 0) {
			m_s32Value = tValue;
			notifyValueChange();
			postInvalidate();
		}
	}

	/**
	 * Measures velocity in px/s, capped at 1500. A fling starts at x 0 with no bounds, so the
	 * scroller only supplies displacement. Below the system's minimum fling velocity the gesture
	 * ends at once.
	 */
	private void countVelocityTracker(MotionEvent event) {
		m_velocityTracker.computeCurrentVelocity(1000, 1500);
		float xVelocity = m_velocityTracker.getXVelocity();

		if (Math.abs(xVelocity) > m_s32MinVelocity) {
			m_scroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
		} else {
			notifyChangeOver();
		}
	}
	
	private void countMoveEnd(){
		m_fLastX = 0;
		notifyValueChange();
		postInvalidate();
	}
	
	/**
	 * onValueChange gets the hour index; onValueChangeEnd gets the calendar set to the centre time
	 * in the last draw.
	 */
	public interface OnValueChangeListener{
		public void onValueChange(float value);
		public void onValueChangeEnd(Calendar calendar);
	}
	
	public interface OnChangeVideoView {
		void changeVideoView();
	}
	
	private void notifyValueChange(){
		if(m_listener != null){
			m_listener.onValueChange(m_s32Value);
		}
		
	}
	
	/**
	 * Clearing the flag lets setCalendar update the ruler again.
	 */
	private void notifyChangeOver(){
		if(m_listener != null){
			m_listener.onValueChangeEnd(m_calendar);
		}
		m_bIsChangeFromInSide = false;
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		if(m_scroller.computeScrollOffset()){
			if (m_scroller.getCurrX() == m_scroller.getFinalX()) { // over
				countMoveEnd();
				notifyChangeOver();
			} else {
				int xPosition = m_scroller.getCurrX();
				m_fMove += m_fLastX - xPosition;
				changeMoveAndValue();
				m_fLastX = xPosition;
			}
		} 
	}
	
	private OnValueChangeListener m_listener;
	/**
	 * Playback positions arrive here as the second of the day in arg1; setting m_fMove and
	 * invalidating run on the handler's thread, not the callback's.
	 */
	Handler m_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			m_s32TimeNow = msg.arg1;
            m_fMove = getPositionOffset(m_s32TimeNow);
			invalidate();
		}
	};
	
	public String dateToDateStr(Date date){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(date);
	}
	
	public String dateTotimeStr(Date date){
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		return dateFormat.format(date);
	}
	
	/**
	 * Stores the segment list and the date shown by drawDateText, then redraws.
	 */
	public void setVideoTime(StructReplayTimeLine stReplayTimeLine){
		this.m_listTime = stReplayTimeLine.getListTime();
		m_s16Year = stReplayTimeLine.getYear();
		m_s8Mon = stReplayTimeLine.getMon();
		m_s8Day = stReplayTimeLine.getDay();
		invalidate();
	}

	/** 计算中间的时间点 左侧 和 右侧的各个时间段的相对位置 */
	private void calulateDrawPosition(Canvas canvas){
		long distance = (long) (m_fWidth / 2 / m_fScaleUnit * 3600);
		long middleTime = m_s32Hour * 3600 + m_s32Minute * 60 + m_s32Second;
		m_s32LeftTimeSecond = (int) (middleTime - distance);
		m_s32RightTimeSecond = (int) (middleTime + distance);
		for (int i = 0; i < m_listTime.size(); i++) {
			StructReplayTimeLine.StructTime time = m_listTime.get(i);
			int startCalendar = time.getTimeS();
			int endCalendar = time.getTimeE();
			if((m_s32LeftTimeSecond < startCalendar && m_s32RightTimeSecond > startCalendar)){
				drawBgColor(canvas,startCalendar,endCalendar,i);
				break;
			}else if((m_s32LeftTimeSecond > startCalendar && m_s32LeftTimeSecond < endCalendar)){
				drawBgColor(canvas,m_s32LeftTimeSecond,endCalendar,i);
				break;
			}
		}
	}

	/**
	 * Draws the given range, then each later segment until one starts past the right edge. Bars
	 * start 16 px below the tick top, so they cover the lower part of the ticks.
	 */
	public void drawBgColor(Canvas canvas,int startTime,int endTime,int i) {
		float startPosition = getPositionByTime(startTime);
		float endPosition = getPositionByTime(endTime);
		drawBgColorRect(startPosition,m_fLineTop + 16,endPosition, m_fLineBottom,canvas);
		/**当第一条没有绘制完成，继续绘制下一条时刻*/
		for (int j = i + 1; j < m_listTime.size(); j++) {
			StructReplayTimeLine.StructTime time = m_listTime.get(j);
			int startCalendar = 0;
			int endCalendar = 0;
			startCalendar = time.getTimeS();
			endCalendar = time.getTimeE();
			startPosition = getPositionByTime(startCalendar);
			endPosition = getPositionByTime(endCalendar);
			if(startPosition <= m_fWidth){
				drawBgColorRect(startPosition,m_fLineTop + 16,endPosition, m_fLineBottom,canvas);
			}else{
				break;
			}
		}
	}

	private void drawBgColorRect(float l, float t, float r, float b, Canvas canvas){
		canvas.drawRect(l, t, r, b, m_bgColorPaint);
	}

	/**
	 * Registers for playback events; only what == 1 is used, with num taken as the playback
	 * second, and only while no finger is moving the ruler.
	 */
	public void setVideoView(RealView videoView){
		this.m_videoView = videoView;
		m_videoView.setVideoListener(new VideoListener() {
			@Override
			public void onVideoCallBack(int what, int num) {
				if(what == 1 && !m_bIsMoving){
					Message message = m_handler.obtainMessage();
					message.what = what;
					message.arg1 = num;
					message.sendToTarget();
				}
			}
		});
	}

	/**
	 * Uses the same segment scan as the touch release: it jumps to the next segment start or plays
	 * from inside the current segment. If no segment lies at or after the centre, it turns playing
	 * off again and shows a tip.
	 */
	public void play(){
		m_bIsPlay = true;
		float m_fTemp = m_fMove;
		float m_fTempStart = 0;
		int s32Flag = 0;
		int s32TimeSec=0;
		if(m_listTime != null){
			for (StructReplayTimeLine.StructTime time : m_listTime) {
				float fXPointS = getPositionOffset(time.getTimeS());
				float fXPointE = getPositionOffset(time.getTimeE());
				if (m_fTemp >= m_fTempStart && m_fTemp < fXPointS) {
					s32Flag = 2;
					m_fTemp = fXPointS;
					m_fMove = m_fTemp;
					m_fPosOld = m_fTemp;
					s32TimeSec = time.getTimeS();
					m_s32TimeNow = s32TimeSec;
					invalidate();
					break;
				} else if (m_fTemp >= fXPointS && m_fTemp < fXPointE) {
					s32Flag = 1;
					m_fPosOld = m_fTemp;
					s32TimeSec = getOffsetSeconds(m_fTemp);
					m_s32TimeNow = s32TimeSec;
					break;
				} else {
					m_fTempStart = fXPointE;
				}
			}
			if (s32Flag == 0) {
				m_bIsPlay = false;
				m_fPosOld = m_fMove;
				ToastUtil.showTips(R.string.all_no_replay);
			} else {
				m_videoView.setWaitReplayTime(m_strDevId, m_s32Ch, m_s32Type, m_s16Year, m_s8Mon, m_s8Day, s32TimeSec);
			}
		} else {
			ToastUtil.showTips(R.string.all_no_replay);
		}
	}

	public void stop(){
		m_bIsPlay = false;
		if(m_videoView != null){
			m_videoView.stopReplay();
		}
	}

	/**
	 * Drops the segments, so bars stop drawing and play shows the no-replay tip.
	 */
	public void reset() {
		m_listTime = null;
		invalidate();
	}

	/**
	 * The listener is called on every ACTION_DOWN, before playback is paused.
	 */
	public void setChangeVideoViewListener(OnChangeVideoView videoListener){
		this.m_onChangeVideoView=videoListener;
	}
}
