/*
 * Hosts a video surface inside an inflated layout and sends playback, recording, audio, PTZ and
 * replay requests to it, creating that surface lazily through initSurface. Every visible change
 * goes through setView, which posts a message code to m_handler; the same handler also creates the
 * surface for PLAY_SUB and PLAY_MAIN. The surface's own events come back through an ICallBack and
 * are posted again as handler messages, so surface codes and the MSG_* constants share one number
 * space. Touch input drives a small mode machine in onTouchEvent plus a ScaleListener, and both
 * turn gestures into numbered processCmd calls. Network settings stored here beforehand are handed
 * to the surface when it is created.
 */
package com.view;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendevel.R;
import com.struct.StructNetInfo;
import com.util.LogUtil;
import com.util.XmlDevice;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This view is its own GestureDetector listener, so taps and long presses arrive through
 * onSingleTapUp and onLongPress below.
 */
public class FishView extends VideoBaseView implements GestureDetector.OnGestureListener
{
	private GestureDetector m_detector = null;
	private Context m_context = null;
	private FishSurface m_fishSurface = null;
	private String m_strPlaybackPath = null;
	/**
	 * Anchor of the current drag; it moves to each new touch point, so m_fDx and m_fDy are
	 * per-event deltas, not totals from ACTION_DOWN.
	 */
	private float m_fTouchDownX;
	private float m_fTouchDownY;
	private float m_fDx;
	private float m_fDy;
	/**
	 * The last two horizontal drag deltas; on ACTION_UP the older one, m_fDxLastEx, is scaled by
	 * 0.6 and sent as the release value.
	 */
	private float m_fDxLast;
	private float m_fDxLastEx;
	private ScaleGestureDetector m_scaleDetector;
	private float m_fDistance;
	private float m_fPreDistance;
	/**
	 * Holds one of the MODE_* values below; ACTION_DOWN and ACTION_UP reset it to MODE_NULL.
	 */
	private int m_s32Mode;
	
	/**
	 * Also used as handler message codes, so no MSG_* constant may reuse 74 or 75.
	 */
	public static final int PLAY_SUB = 74;
	public static final int PLAY_MAIN = 75;
	private static final int MODE_NULL = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;
	/**
	 * Set when a second finger lifts, so the finger still down is ignored until the next
	 * ACTION_DOWN.
	 */
	private static final int MODE_UNUSE = 3;
	
	/**
	 * Set by startPreRealPlay; MSG_VIDEO_FINISH stops real play only while this is true, then
	 * clears it.
	 */
	private boolean m_bIsPreViewStart;
	private boolean m_bIsPreViewFinished;
	/**
	 * Set when a downward drag on a circle view sends command 3; the next ACTION_UP then sends
	 * command 4 instead of the drag or tap command.
	 */
	private boolean m_bIsRecover;
	/**
	 * Chooses how the play button reacts: in replay mode it only reports code 4 to the listener.
	 */
	private boolean m_bIsReplay;
	
	private OnVideoClickListener m_onVideoListener;
	/**
	 * Passed back with every listener callback, shown one-based in the channel label and sent as
	 * the "Ch" field of replay requests.
	 */
	private int m_s32VideoListenerIndex;
	
	/**
	 * Step used by the one-argument setPtzEx; it can be changed through setPtzStep.
	 */
	private int m_s32PtzStep = 1000;
	private PointF m_pointMid;
	private boolean m_bIsShowBorder;
	
	private ProgressBar m_progressBar;
	private Button m_btnPlay;
	private LinearLayout m_layoutReal;
	private LinearLayout m_layoutTime;
	private PlaySeekBar m_seekBar;
	private TextView m_textView;
	private TextView m_tvTimeStart;
	private TextView m_tvTimeEnd;
	private ImageView m_ivLeft;
	private ImageView m_ivRight;
	private ImageView m_ivTop;
	private ImageView m_ivBottom;
	private ImageView m_ivBox;
	
	/**
	 * Kept here so a surface created later by initSurface still gets the values set before it
	 * existed.
	 */
	private long m_s64NetManage;
	private long m_s64NetManageAll;
	private StructNetInfo m_stNetInfo;
	
	/**
	 * Timer and task are replaced and cancelled only while holding the FishView monitor, in
	 * setHiddenTime and HiddenTask.run.
	 */
	private Timer m_timer;
	private HiddenTask m_task;
	
	/**
	 * Builds both gesture detectors and the child layout but no surface; the surface appears on
	 * the first play, download-less replay or local-file call.
	 */
	public FishView(Context context)
	{
		super(context);
		m_scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		m_pointMid = new PointF();
		m_context = context;
		m_detector = new GestureDetector(getContext(), this);
		
		LayoutInflater inflater = LayoutInflater.from(m_context);
		// Inflated with no root, then attached at the end of the constructor with MATCH_PARENT so
		// it fills this view.
		View view = inflater.inflate(R.layout.view_real, null);
		
		m_progressBar = (ProgressBar)view.findViewById(R.id.pb_wait);
		m_layoutReal = (LinearLayout)view.findViewById(R.id.layout_real);
		m_layoutTime = (LinearLayout)view.findViewById(R.id.layout_time);
		m_btnPlay = (Button)view.findViewById(R.id.btn_play);
		m_ivBox = (ImageView)view.findViewById(R.id.iv_box);
		m_seekBar = (PlaySeekBar)view.findViewById(R.id.sb_time);
		m_textView = (TextView)view.findViewById(R.id.tv_show);
		m_tvTimeStart = (TextView)view.findViewById(R.id.tv_timeStart);
		m_tvTimeEnd = (TextView)view.findViewById(R.id.tv_timeEnd);
		m_progressBar.setVisibility(View.GONE);
		m_ivLeft = (ImageView)view.findViewById(R.id.iv_left);
		m_ivRight = (ImageView)view.findViewById(R.id.iv_right);
		m_ivTop = (ImageView)view.findViewById(R.id.iv_top);
		m_ivBottom = (ImageView)view.findViewById(R.id.iv_bottom);
		
		// The click has three outcomes: in replay mode report code 4; with a local path, resume or
		// start that file; otherwise report code 3.
		m_btnPlay.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(m_bIsReplay)
				{
					if(null != m_onVideoListener)
					{
						m_onVideoListener.setOnClick(4, m_s32VideoListenerIndex);
					}
				}
				else
				{
					if(null != m_strPlaybackPath)
					{
						if(m_fishSurface.isPlay())
						{
							m_fishSurface.continuePlay();
						}
						else
						{
							m_fishSurface.startPlayLocalFile(m_strPlaybackPath);
						}
					}
					else
					{
						if(null != m_onVideoListener)
						{
							m_onVideoListener.setOnClick(3, m_s32VideoListenerIndex);
						}
					}
				}
			}
		});
		
		// Returning true consumes the long press, so a long press reports only code 3 and never
		// also triggers the click above.
		m_btnPlay.setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				if(null != m_onVideoListener)
				{
					m_onVideoListener.setOnClick(3, m_s32VideoListenerIndex);
				}
				
				return true;
			}
		});
		
		addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public void setOnVideoClickListener(OnVideoClickListener listener, int s32Index)
	{
		m_onVideoListener = listener;
		m_s32VideoListenerIndex = s32Index;
	}
	
	public void refresh()
	{
		if(m_fishSurface != null)
		{
			m_fishSurface.refresh();
		}
	}
	
	/**
	 * Stored for a surface created later, and forwarded now if one already exists.
	 */
	@Override
	public void setNetInfo(StructNetInfo stNetInfo)
	{
		m_stNetInfo = stNetInfo;
		if(m_fishSurface != null)
		{
			m_fishSurface.setNetInfo(m_stNetInfo);
		}
	}
	
	/**
	 * Reads the channel from the stored net info, so setNetInfo must have been called first.
	 */
	public int getCh()
	{
		return m_stNetInfo.getCh();
	}
	
	/**
	 * With no surface, PLAY_SUB is posted and the handler creates the surface and starts it;
	 * otherwise the progress bar shows, the button hides and play starts directly.
	 */
	@Override
	public void startRealPlay()
	{
		if(m_fishSurface == null)
		{
			setView(FishView.PLAY_SUB);
		}
		else
		{
			setView(MSG_PROGRESS_VISIBLE);
			setView(MSG_VIEW_GONE);
			m_fishSurface.startPlayReal();
		}
	}
	
	@Override
	public void startRealPlayMain()
	{
		if(m_fishSurface == null)
		{
			setView(FishView.PLAY_MAIN);
		}
		else
		{
			setView(MSG_PROGRESS_VISIBLE);
			setView(MSG_VIEW_GONE);
			m_fishSurface.startPlayRealMain();
		}
	}
	
	/**
	 * The flags are set before play starts so that a MSG_VIDEO_FINISH arriving later stops this
	 * preview.
	 */
	public void startPreRealPlay()
	{
		m_bIsPreViewStart =  true;
		m_bIsPreViewFinished = false;
		
		if(m_fishSurface == null)
		{
			setView(FishView.PLAY_SUB);
		}
		else
		{
			m_fishSurface.startPlayReal();
			setView(MSG_VIEW_GONE);
			setView(MSG_PROGRESS_VISIBLE);
		}
	}
	
	/**
	 * initSurface runs here on the calling thread because the surface is used on the very next
	 * lines, not through the handler.
	 */
	public void startPlayLocalFile(final String strFile)
	{
		initSurface();
		
		setView(MSG_DIS_NUM);
		setView(MSG_VIEW_GONE);
		
		m_fishSurface.startPlayLocalFile(strFile);
	}
	
	public void stopPlayLocalFile()
	{
		if(m_fishSurface != null)
		{
			m_fishSurface.stopPlayLocalFile();
		}
	}
	
	/**
	 * Unlike pausePlayback, this also hides the progress bar and shows the play button so the user
	 * can resume.
	 */
	public void pausePlay()
	{
		if(m_fishSurface != null)
		{
			m_fishSurface.pausePlay();
		}
		
		setView(MSG_PROGRESS_GONE);
		setView(MSG_VIEW_VISIBLE);
	}
	
	@Override
	public void pausePlayback()
	{
		if(m_fishSurface != null)
		{
			m_fishSurface.pausePlayback();
		}
	}
	
	public void pausePlaybackLocal()
	{
		if(m_fishSurface != null)
		{
			m_fishSurface.pausePlayback();
		}
		
		setView(MSG_PROGRESS_GONE);
		setView(MSG_VIEW_VISIBLE);
	}
	
	public void continuePlay()
	{
		m_fishSurface.continuePlay();
		setView(MSG_VIEW_GONE);
	}

	@Override
	public boolean isPlay()
	{
		if(m_fishSurface == null)
		{
			return false;
		}
		
		return m_fishSurface.isPlay();
	}
	
	@Override
	public void setPtzCtrl(boolean bIsFlag)
	{
	}
	
	public boolean isAudio()
	{
		if(m_fishSurface == null)
		{
			return false;
		}
		
		return m_fishSurface.isAudio();
	}
	
	/**
	 * The audio methods report false without a surface and otherwise use the channel from
	 * m_stNetInfo.
	 */
	@Override
	public boolean openAudio()
	{
		if(m_fishSurface == null)
		{
			return false;
		}
		
		return m_fishSurface.openAudio(m_stNetInfo.getCh());
	}
	
	public boolean openAudioEx(int audioChs)
	{
		if(m_fishSurface == null)
		{
			return false;
		}
		
		return m_fishSurface.openAudioEx(m_stNetInfo.getCh(), audioChs);
	}
	
	@Override
	public boolean closeAudio()
	{
		if(m_fishSurface == null)
		{
			return false;
		}
		
		return m_fishSurface.closeAudio(m_stNetInfo.getCh());
	}

	public boolean isPause()
	{
		if(m_fishSurface == null)
		{
			return false;
		}
		
		return m_fishSurface.isPause();
	}
	
	public void continueSubVideo()
	{
		setView(MSG_PROGRESS_VISIBLE);
		setView(MSG_VIEW_GONE);
		m_fishSurface.continueSubVideo();
	}

	public void pauseSubVideo()
	{
		if(m_fishSurface != null)
		{
			m_fishSurface.pauseSubVideo();
		}
	}
	
	/**
	 * Acts only while the surface is playing; it then restores the play button and posts the
	 * channel label text.
	 */
	@Override
	public void stopPlayReal()
	{
		if(null != m_fishSurface && m_fishSurface.isPlay())
		{
			m_fishSurface.stopPlayReal();
			setView(MSG_PROGRESS_GONE);
			setView(MSG_VIEW_VISIBLE);
			setView(MSG_NUM_VISIBLE);
		}
	}

	/**
	 * The flag changes at once, so isShowBorder answers right away, while the box visibility
	 * changes only when the handler runs the posted message.
	 */
	@Override
	public void setShowBorder(boolean flag)
	{
		m_bIsShowBorder = flag;
		if(flag)
		{
			setView(MSG_VIEW_BLUE_VISIBLE);
		}
		else
		{
			setView(MSG_VIEW_BLUE_GONE);
		}
	}

	public void setHidText()
	{
		setView(MSG_DIS_NUM);
	}
	
	public void setShowPlayButton(boolean flag)
	{
		if(flag)
		{
			setView(MSG_VIEW_VISIBLE);
		}
		else
		{
			setView(MSG_VIEW_GONE);
		}
	}
	
	public boolean isShowBorder()
	{
		return m_bIsShowBorder;
	}
	
	/**
	 * Without a surface it returns -1 and does not start recording.
	 */
	@Override
	public int startRecordVideo()
	{
		return null != m_fishSurface ? m_fishSurface.startRecordVideo() : -1;
	}
	
	@Override
	public void stopRecordVideo()
	{
		if(null != m_fishSurface)
		{
			m_fishSurface.stopRecordVideo();
		}
	}
	
	@Override
	public boolean isRecord()
	{
		return null != m_fishSurface ? m_fishSurface.isRecord() : false;
	}
	
	@Override
	public void shotScreen()
	{
		if(null != m_fishSurface)
		{
			m_fishSurface.shotScreen();
		}
	}

	/**
	 * The text is cleared and the button hidden before the download starts.
	 */
	public void startDownLoadVideoFile(int num)
	{
		setView(MSG_DIS_NUM);
		setView(MSG_VIEW_GONE);
		m_fishSurface.startDownLoadVideoFile(num);
	}
	
	public void startDownLoadCloudVideoFile(int num)
	{
		setView(MSG_DIS_NUM);
		setView(MSG_VIEW_GONE);
		if(null != m_fishSurface)
		{
			m_fishSurface.startDownLoadCloudVideoFile(num);
		}
	}
	
	public void stopDownLoadVideoFile()
	{
		if(null != m_fishSurface)
		{
			m_fishSurface.stopDownLoadVideoFile();
		}
	}

	/**
	 * Distance between pointers 0 and 1, so the event must carry at least two pointers; points
	 * (0,0) and (30,40) give 50.
	 */
	private float getDistance(MotionEvent motionEvent)
	{
		float x = motionEvent.getX(1) - motionEvent.getX(0);
		float y = motionEvent.getY(1) - motionEvent.getY(0);
		float result = (float) Math.sqrt(x * x + y * y);
		return result;
	}
	
	/**
	 * Midpoint of the first two pointers; (100,200) and (300,400) give (200,300).
	 */
	public static PointF getMid(MotionEvent motionEvent)
	{
		float midX = (motionEvent.getX(1) + motionEvent.getX(0)) / 2;
		float midY = (motionEvent.getY(1) + motionEvent.getY(0)) / 2;
		return new PointF(midX, midY);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent)
	{
		// No surface yet: only taps and long presses are handled
		if(m_fishSurface == null)
		{
			return m_detector.onTouchEvent(motionEvent);
		}
		// Every event reaches the scale detector first, so a pinch can call onScale whatever the
		// switch below does.
		m_scaleDetector.onTouchEvent(motionEvent);
		// Touch position of this event.
		float fTouchX = motionEvent.getX();
		float fTouchY = motionEvent.getY();

		// ACTION_MASK removes the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
		// match for any finger.
		switch (motionEvent.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
			// A new gesture clears the delta history, the recover flag and the mode, and sets the
			// anchor.
			m_fDxLastEx = 0;
			m_fDxLast = 0;
			m_bIsRecover = false;
			m_s32Mode = MODE_NULL;
			m_fTouchDownX = fTouchX;
			m_fTouchDownY = fTouchY;
			break;

		case MotionEvent.ACTION_MOVE:

			// While zooming, moves only update the distance and midpoint; the zoom commands come
			// from ScaleListener, and returning true keeps the gesture detector from seeing these
			// moves.
			if(m_s32Mode == MODE_ZOOM)
			{
				// 两个手指滑动
				m_fDistance = getDistance(motionEvent);
				// A 10 pixel floor stops the midpoint from being taken from fingers that are
				// almost on top of each other.
				if(m_fDistance > 10f)
				{
					m_pointMid = getMid(motionEvent);
				}
				return true;
			}
			if(m_s32Mode == MODE_UNUSE)
			{
				break;
			}
			// Any change of one whole pixel or more switches to drag; down at (100,100) and a move
			// to (103,101) give s32X 3 and s32Y 1, so this is a horizontal drag.
			int s32Y = (int) (m_fTouchDownY - fTouchY);
			if(s32Y < 0)
			{
				s32Y = -s32Y;
			}
			int s32X = (int) (m_fTouchDownX - fTouchX);
			if(s32X < 0)
			{
				s32X = -s32X;
			}
			
			if(s32Y != 0 || s32X != 0)
			{
				m_s32Mode = MODE_DRAG;
			}
			if(m_s32Mode == MODE_DRAG)
			{
				m_fDx = fTouchX - m_fTouchDownX;
				m_fDy = fTouchY - m_fTouchDownY;
				// Moving the anchor makes the next delta relative to this event.
				m_fTouchDownX = fTouchX;
				m_fTouchDownY = fTouchY;
				LogUtil.d("m_fDx = " + m_fDx + ", m_fDy = " + m_fDy + ", m_fDxLast = " + m_fDxLast);
				// A horizontal-dominant move sends only its sign to the surface; a delta beyond
				// ±10 is halved first, for example 24 becomes 12, and that value goes into the
				// history for the release.
				if(s32X > s32Y)
				{
					if(m_fDx > 10f || m_fDx < -10f)
					{
						m_fDx = m_fDx / 2f;
					}
					if(m_fDx > 0)
					{
						m_fishSurface.processCmd(5, 0, 2);
						
					}
					else
					{
						m_fishSurface.processCmd(5, 0, -2);
					}
					// Shifts the history: deltas of 12 and then 8 leave m_fDxLastEx at 12, so
					// release sends 12 × 0.6 = 7.2.
					m_fDxLastEx = m_fDxLast;
					m_fDxLast = m_fDx;
					return true;
				}
				// Negative m_fDy is upward finger movement; a circle view reacts only to a single
				// move of 20 pixels or more, while other views get command 7 with the raw delta.
				if(m_fDy < 0)
				{
					// 放大

					if(m_fishSurface.isCircle())
					{
						if(m_fDy <= -20)
						{
							m_fishSurface.processCmd(1, 0, 0);
						}
					}
					else
					{
						m_fishSurface.processCmd(7, 0, m_fDy);
					}

					return true;
				}
				// Downward movement on a circle view sends command 3 and marks the gesture for
				// recovery on release; other views get command 7 with the delta.
				if(m_fDy > 0)
				{
					// 缩小

					if(m_fishSurface.isCircle())
					{
						m_fishSurface.processCmd(3, 0, 0);

						// 复原
						m_bIsRecover = true;
						return true;
					}
					m_fishSurface.processCmd(7, 0, m_fDy);
					return true;
				}

			}
			// Reached when the finger has not moved a whole pixel; the event is consumed without
			// any command.
			return true;

		// On release, recovery wins over drag and drag over tap; a gesture that ended in MODE_ZOOM
		// or MODE_UNUSE sends nothing here.
		case MotionEvent.ACTION_UP:
			if(m_bIsRecover)
			{
				if(m_fishSurface.isCircle())
				{
					m_fishSurface.processCmd(4, 0, 0);
				}
			}
			else if(m_s32Mode == MODE_DRAG)
			{
				LogUtil.d("MODE_DRAG");
				m_fishSurface.processCmd(6, 0, m_fDxLastEx * 0.6f);
				m_fDx = 0;
			}
			else if(m_s32Mode == MODE_NULL)
			{
				LogUtil.d("MODE_NULL");
				m_fishSurface.processCmd(0, 0, 0);
				m_fDx = 0;
			}
			m_s32Mode = MODE_NULL;// 拖动完后，将m_s32Mode恢复为MODE_NULL

			break;

		// Lifting one of several fingers sends command 9 and disables the remaining finger, and
		// the event is not passed to the gesture detector.
		case MotionEvent.ACTION_POINTER_UP:
			m_fishSurface.processCmd(9, 0, 0);
			m_s32Mode = MODE_UNUSE;
			return true;

		// A second finger starts zoom mode only if it lands more than 10 pixels from the first.
		case MotionEvent.ACTION_POINTER_DOWN:
			m_fPreDistance = getDistance(motionEvent);
			if(m_fPreDistance > 10f)
			{
				m_s32Mode = MODE_ZOOM;
			}
			break;
		}

		// Events not consumed above reach the gesture detector, which produces the tap and
		// long-press callbacks.
		return m_detector.onTouchEvent(motionEvent);
	}

	/**
	 * Returning true makes the view claim ACTION_DOWN, so the rest of the gesture is delivered and
	 * tap or long press can be detected, including in the no-surface branch.
	 */
	@Override
	public boolean onDown(MotionEvent e)
	{
		return true;
	}

	/**
	 * Long press, single tap and a long click on the play button all report code 3 with this
	 * view's index.
	 */
	@Override
	public void onLongPress(MotionEvent e)
	{
		if(null != m_onVideoListener)
		{
			m_onVideoListener.setOnClick(3, m_s32VideoListenerIndex);
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		if(null != m_onVideoListener)
		{
			m_onVideoListener.setOnClick(3, m_s32VideoListenerIndex);
		}
		return false;
	}

	public boolean onDoubleTapEvent(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return true;
	}

	/**
	 * On a circle view only enlarging pinches act, sending command 1; otherwise, on the first
	 * expand a factor below 1 sends command 2, and every other case sends command 8 with the
	 * factor, so 0.9 gives 2 and 1.1 gives 8 with 1.1.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			if(m_fishSurface.isCircle())
			{
				if(detector.getScaleFactor() > 1)
				{
					m_fishSurface.processCmd(1, 0, 0);
				}
			}
			else
			{
				if(m_fishSurface.isFirstExpand())
				{
					if(detector.getScaleFactor() < 1.0)
					{
						m_fishSurface.processCmd(2, 0, 0);
					}
					else
					{
						m_fishSurface.processCmd(8, 0, detector.getScaleFactor());
					}
				}
				else
				{
					m_fishSurface.processCmd(8, 0, detector.getScaleFactor());
				}
			}

			return true;
		}
	}
	
	/**
	 * Handler message codes; a second group is declared further down, and all of them, with
	 * PLAY_SUB and PLAY_MAIN, must stay distinct because surface callbacks are posted again
	 * unchanged.
	 */
	private static final int MSG_PROGRESS_VISIBLE = 2;
	private static final int MSG_PROGRESS_GONE = 1;
	private static final int MSG_VIEW_VISIBLE = 4;
	private static final int MSG_VIEW_GONE = 3;
	private static final int MSG_VIEW_BLUE_VISIBLE = 6;
	private static final int MSG_VIEW_BLUE_GONE = 5;
	private static final int MSG_PLAY_FILE_MODE = 9;
	private static final int MSG_NUM_VISIBLE = 11;
	private static final int MSG_ALL_FINISH = 18;
	private static final int MSG_SHOW_LEFT_BOX = 21;
	private static final int MSG_SHOW_RIGHT_BOX = 22;
	private static final int MSG_SHOW_TOP_BOX = 23;
	private static final int MSG_SHOW_BOTTOM_BOX = 24;
	private static final int MSG_VIDEO_FINISH = 25;
	private static final int MSG_VIDEO_NO_SOURCE = 26;
	/**
	 * Created without a Looper, so it is bound to the thread that built the view; every view
	 * change posted through setView runs there, in posting order.
	 */
	Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case MSG_PROGRESS_VISIBLE:
				{
					m_progressBar.setVisibility(View.VISIBLE);
					break;
				}
				
				case MSG_PROGRESS_GONE:
				{
					m_progressBar.setVisibility(View.GONE);
					break;
				}
				
				case MSG_VIEW_VISIBLE:
				{
					m_btnPlay.setVisibility(View.VISIBLE);
					break;
				}
				
				case MSG_VIEW_GONE:
				{
					m_btnPlay.setVisibility(View.GONE);
					break;
				}
				
				case MSG_VIEW_BLUE_VISIBLE:
				{
					m_ivBox.setVisibility(View.VISIBLE);
					break;
				}
				
				case MSG_VIEW_BLUE_GONE:
				{
					m_ivBox.setVisibility(View.GONE);
					break;
				}
				
				case MSG_NUM_VISIBLE:
				{
					// The index is shown one-based, so index 0 reads as channel 1.
					m_textView.setText("  " + m_context.getString(R.string.setting_select_ch) + (m_s32VideoListenerIndex + 1));
					
					break;
				}
				
				case MSG_ALL_FINISH:
				{
					m_textView.setText(R.string.real_finish);
					break;
				}
				
				case MSG_HIDDEN_BOX:
				{
					m_ivLeft.setVisibility(View.GONE);
					m_ivRight.setVisibility(View.GONE);
					m_ivTop.setVisibility(View.GONE);
					m_ivBottom.setVisibility(View.GONE);
					break;
				}
				
				case MSG_SHOW_LEFT_BOX:
				{
					m_ivLeft.setVisibility(View.VISIBLE);
					m_ivRight.setVisibility(View.GONE);
					m_ivTop.setVisibility(View.GONE);
					m_ivBottom.setVisibility(View.GONE);
					break;
				}
				
				case MSG_SHOW_RIGHT_BOX:
				{
					m_ivLeft.setVisibility(View.GONE);
					m_ivRight.setVisibility(View.VISIBLE);
					m_ivTop.setVisibility(View.GONE);
					m_ivBottom.setVisibility(View.GONE);
					break;
				}
				
				case MSG_SHOW_TOP_BOX:
				{
					m_ivLeft.setVisibility(View.GONE);
					m_ivRight.setVisibility(View.GONE);
					m_ivTop.setVisibility(View.VISIBLE);
					m_ivBottom.setVisibility(View.GONE);
					break;
				}
				
				case MSG_SHOW_BOTTOM_BOX:
				{
					m_ivLeft.setVisibility(View.GONE);
					m_ivRight.setVisibility(View.GONE);
					m_ivTop.setVisibility(View.GONE);
					m_ivBottom.setVisibility(View.VISIBLE);
					break;
				}
				
				case MSG_VIDEO_FINISH:
				{
					m_bIsPreViewFinished = true;
					if(m_bIsPreViewStart)
					{
						stopPlayReal();
						m_bIsPreViewStart = false;
					}
					break;
				}
				case MSG_VIDEO_NO_SOURCE:
				{
					LogUtil.d("FishSurface.VIDEO_NO_SOURCE");
					if(null != m_layoutReal)
					{
						m_layoutReal.removeAllViewsInLayout();
						m_layoutReal.setBackgroundResource(R.drawable.all_video);
					}
					m_btnPlay.setVisibility(View.GONE);
					m_progressBar.setVisibility(View.GONE);
					break;
				}
				
				// arg1 is a rate in KB/s; 0 is shown as "<1 KB/s" rather than as zero.
				case MSG_DIS_FLOW:
				{
					if(msg.arg1 == 0)
					{
						m_textView.setText("  <1 KB/s");
					}
					else
					{
						m_textView.setText("  " + msg.arg1 + " KB/s");
					}
					break;
				}
				
				case MSG_DIS_NUM:
				{
					m_textView.setText("");
					break;
				}
				
				// arg1 is a count of seconds; 3725 gives 1 hour, (3725 − 3600) / 60 = 2 minutes
				// and 3725 % 60 = 5 seconds, shown as 01:02:05.
				case MSG_SET_TIME:
				{
					int s32Hour = msg.arg1 / 3600;
					int s32Min = (msg.arg1 - s32Hour * 3600) / 60;
					int s32Sec = msg.arg1 % 60;
					
					m_tvTimeStart.setText(String.format("%02d:%02d:%02d", s32Hour, s32Min, s32Sec));
					break;
				}
				
				case MSG_SET_TOTAL_TIME:
				{
					int s32Hour = msg.arg1 / 3600;
					int s32Min = (msg.arg1 - s32Hour * 3600) / 60;
					int s32Sec = msg.arg1 % 60;
					
					m_tvTimeEnd.setText(String.format("%02d:%02d:%02d", s32Hour, s32Min, s32Sec));
					break;
				}
				case MSG_SET_PROGRESS:
				{
					m_textView.setText("");
					m_seekBar.setProgress(msg.arg1);
					break;
				}
				
				// The same arg1 sets the seek bar and the percentage text.
				case MSG_TIME_BAR_OPEN:
				{
					m_layoutTime.setVisibility(View.VISIBLE);
					m_seekBar.setProgress(msg.arg1);
					m_textView.setText("");
					
					m_tvTimeEnd.setText("  " + msg.arg1 + " %");
					
					break;
				}
				// INVISIBLE keeps the time row's space in the layout while hiding it, unlike the
				// GONE used for the start time.
				case MSG_TIME_BAR_OPEN_DOWNLOAD:
				{
					m_layoutTime.setVisibility(View.INVISIBLE);
					m_tvTimeStart.setVisibility(View.GONE);
					m_tvTimeEnd.setText("  " + msg.arg1 + " %");
					m_seekBar.setProgress(0);
					m_textView.setText("");
					break;
				}
				case MSG_PLAY_FILE_MODE:
				{
					m_layoutTime.setVisibility(View.VISIBLE);
					m_tvTimeStart.setVisibility(View.VISIBLE);
					m_tvTimeEnd.setText("00:00:00");
					m_seekBar.setProgress(0);
					m_textView.setText("");
					break;
				}
				
				case MSG_PLAY_FINISH:
				{
					m_textView.setText("Play Finish");
					break;
				}
				
				case MSG_SHOW_PLAY_TIME:
				{
					int s32Hour = msg.arg1 / 3600;
					int s32Min = (msg.arg1 - s32Hour * 3600) / 60;
					int s32Sec = msg.arg1 % 60;
					m_textView.setVisibility(View.VISIBLE);
					m_textView.setText(String.format("%02d:%02d:%02d", s32Hour, s32Min, s32Sec));
					break;
				}
				
				// The surface is created here on the handler's thread when startRealPlay or
				// startPreRealPlay found none.
				case PLAY_SUB:
				{
					initSurface();
					m_fishSurface.startPlayReal();
					m_btnPlay.setVisibility(View.GONE);
					m_progressBar.setVisibility(View.VISIBLE);
					break;
				}
				
				case PLAY_MAIN:
				{
					initSurface();
					m_fishSurface.startPlayRealMain();
					m_btnPlay.setVisibility(View.GONE);
					m_progressBar.setVisibility(View.VISIBLE);
					break;
				}
			}
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * The two-argument form carries a number in arg1; the one-argument form below leaves arg1 at
	 * the value obtainMessage gives, which is 0.
	 */
	public void setView(int s32What, int s32Info)
	{
		Message msg = m_handler.obtainMessage();
		msg.what = s32What;
		msg.arg1 = s32Info;
		msg.sendToTarget();
	}
	
	public void setView(int s32What)
	{
		Message msg = m_handler.obtainMessage();
		msg.what = s32What;
		msg.sendToTarget();
	}
	
	/**
	 * Runs on the timer thread under the same monitor as setHiddenTime; a task that has been
	 * replaced returns at once, so only the most recent one hides the boxes.
	 */
	private class HiddenTask extends TimerTask
	{
		@Override
		public void run()
		{
			synchronized(FishView.this)
			{
				if(m_task != this)
				{
					return;
				}
				// Hiding is posted to the handler because this thread must not touch the views;
				// the timer is then dropped so the next setHiddenTime starts a fresh one.
				setView(MSG_HIDDEN_BOX);
				if(m_task != null)
				{
					m_task.cancel();
					m_task = null;
				}
				
				if(m_timer != null)
				{
					m_timer.cancel();
					m_timer = null;
				}
			}
		}
	}
	
	/**
	 * Cancels any pending hide and schedules a new one after nTime milliseconds on a daemon Timer,
	 * so repeated calls keep pushing the hide back.
	 */
	private synchronized void setHiddenTime(int nTime)
	{
		if(m_task != null)
		{
			m_task.cancel();
			m_task = null;
		}
		
		if(m_timer != null)
		{
			m_timer.cancel();
			m_timer = null;
		}
		m_task = new HiddenTask();
		m_timer = new Timer(true);
		m_timer.schedule(m_task, nTime);
	}
	
	@Override
	public void destroy()
	{
		if(m_fishSurface != null)
		{
			m_fishSurface.finalClose();
		}
	}
	
	private static final int MSG_DIS_FLOW = 10;
	private static final int MSG_PLAY_FINISH = 12;
	private static final int MSG_DIS_NUM = 13;
	private static final int MSG_TIME_BAR_OPEN = 14;
	private static final int MSG_SET_TIME = 15;
	private static final int MSG_SET_TOTAL_TIME = 16;
	private static final int MSG_SET_PROGRESS = 17;
	private static final int MSG_SHOW_PLAY_TIME = 27;
	private static final int MSG_TIME_BAR_OPEN_DOWNLOAD = 8;
	private static final int MSG_HIDDEN_BOX = 20;
	
	/**
	 * Changes the views directly, unlike setPlayFileMode, which posts the same changes, so this
	 * must run on the thread that owns the views.
	 */
	public void setDownLoadMode()
	{
		m_layoutTime.setVisibility(View.VISIBLE);
		m_tvTimeStart.setVisibility(View.VISIBLE);
		m_tvTimeEnd.setText("00:00:00");
		m_seekBar.setProgress(0);
		m_textView.setText("");
	}
	
	public void setPlayFileMode()
	{
		setView(MSG_PLAY_FILE_MODE);
	}

	public void setPtz(int s32Command)
	{
		if(m_fishSurface != null)
		{
			m_fishSurface.setPtz(s32Command);
		}
	}
	
	/**
	 * Uses the stored step, 1000 unless setPtzStep changed it.
	 */
	public void setPtzEx(int s32Command)
	{
		if(m_fishSurface != null)
		{
			m_fishSurface.setPtzEx(s32Command, m_s32PtzStep);
		}
	}
	
	public void setPtzEx(int s32Command, int ptzStep)
	{
		if(m_fishSurface != null)
		{
			m_fishSurface.setPtzEx(s32Command, ptzStep);
		}
	}
	
	public void setPtzStep(int step)
	{
		m_s32PtzStep = step;
	}
	
	public int getPtzStep()
	{
		return m_s32PtzStep;
	}
	
	public boolean isFast()
	{
		return m_fishSurface.isFast();
	}
	
	public void setFast()
	{
		if(m_fishSurface != null)
		{
			m_fishSurface.setFast();
		}
	}
	
	public void setNormal()
	{
		if(m_fishSurface != null)
		{
			m_fishSurface.setNormal();
		}
	}
	
	/**
	 * The progress bar and button change even without a surface, though playback only starts when
	 * one exists.
	 */
	public void startPlayback(String strFileName, int s32Offset)
	{
		setView(MSG_PROGRESS_VISIBLE);
		setView(MSG_VIEW_GONE);
		if(m_fishSurface != null)
		{
			m_fishSurface.startPlayback(strFileName, s32Offset);
		}
	}
	
	public void stopPlayback()
	{
		if(m_fishSurface != null)
		{
			m_fishSurface.stopPlayback();
		}
		
		setView(MSG_VIEW_VISIBLE);
		setView(MSG_PROGRESS_GONE);
	}
	
	public void setSilent(boolean bIsSilent)
	{
		if(m_fishSurface != null)
		{
			m_fishSurface.setSilent(bIsSilent);
		}
	}
	
	public boolean IsPreViewFinished()
	{
		return m_bIsPreViewFinished;
	}

	/**
	 * Creates the surface once; later calls do nothing. Stored net settings are pushed into it
	 * before it is attached and gets its callback.
	 */
	public void initSurface()
	{
		if(m_fishSurface == null)
		{
			m_fishSurface = new FishSurface(m_context);
			if(m_stNetInfo != null)
			{
				m_fishSurface.setNetInfo(m_stNetInfo);
			}

			m_fishSurface.setNetManage(m_s64NetManage);
			m_fishSurface.setNetManageAll(m_s64NetManageAll);
			
			m_layoutReal.addView(m_fishSurface, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			m_fishSurface.setICallBack(new ICallBack()
			{
				@Override
				public void onVideoCallBack(int s32What, int s32Num)
				{
					// Play finish also restores the button and hides the progress bar; codes in
					// the list below are posted with s32Num as arg1, and every other code,
					// MSG_PLAY_FINISH included, is posted without it.
					if(s32What == MSG_PLAY_FINISH)
					{
						setView(s32What);
						setView(MSG_VIEW_VISIBLE);
						setView(MSG_PROGRESS_GONE);
					}
					
					if (s32What == MSG_DIS_FLOW || 
							s32What == MSG_TIME_BAR_OPEN || 
							s32What == MSG_SHOW_PLAY_TIME || 
							s32What == MSG_SET_TIME || 
							s32What == MSG_SET_TOTAL_TIME || 
							s32What == MSG_SET_PROGRESS) 
					{
						setView(s32What, s32Num);
					} 
					else 
					{
						setView(s32What);
					}
				}
			});
		}
	}

	/**
	 * Splits the day's seconds into clock fields, so 45296 becomes 12:34:56, and sends a
	 * typed-string label map whose "Ch" field is this view's index, not the channel from
	 * m_stNetInfo.
	 */
	public void setWaitReplayTime(short s16Year, byte s8Mon, byte s8Day, int s32TimeSec)
	{
		initSurface();
		if(m_fishSurface != null)
		{
			int s32Hour = s32TimeSec / 3600;
			int s32Min = (s32TimeSec - s32Hour * 3600) / 60;
			int s32Sec = s32TimeSec - s32Hour * 3600 - s32Min * 60;
			
			HashMap<String, String> editMapLabel = new HashMap<String, String>();
			editMapLabel.put("Ctrl", "TYP,Open|0");
			editMapLabel.put("RecordType", "TYP,ALL|0");
			editMapLabel.put("DateTime", "DTA,19|" + String.format("%04d.%02d.%02d.%02d.%02d.%02d", s16Year, s8Mon, s8Day, s32Hour, s32Min, s32Sec));
			editMapLabel.put("Ch", "S32,0,65535|" + m_s32VideoListenerIndex);
			m_fishSurface.setWaitReplayTime(editMapLabel);
			m_btnPlay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sends a close request for this view's index, when a surface exists, and always shows the
	 * play button again.
	 */
	@Override
	public void stopReplay()
	{
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Ctrl", "TYP,Close|1");
		editMapLabel.put("Ch", "S32,0,65535|" + m_s32VideoListenerIndex);

		if(m_fishSurface != null)
		{
			m_fishSurface.stopTimeBarReplay(editMapLabel);
		}
		
		setView(MSG_VIEW_VISIBLE);
	}

	public void setReplay(boolean b)
	{
		m_bIsReplay = b;
	}

	public void setShowProgressBar(boolean b)
	{
		if(b)
		{
			setView(MSG_PROGRESS_VISIBLE);
		}
		else
		{
			setView(MSG_PROGRESS_GONE);
		}
	}

	/**
	 * Stored for a surface created later, and forwarded now if one exists; setNetManageAll below
	 * works the same way.
	 */
	@Override
	public void setNetManage(long netManage)
	{
		m_s64NetManage = netManage;
		if(m_fishSurface != null)
		{
			m_fishSurface.setNetManage(netManage);
		}
	}

	@Override
	public void setNetManageAll(long netManageAll)
	{
		m_s64NetManageAll = netManageAll;
		if(m_fishSurface != null)
		{
			m_fishSurface.setNetManageAll(netManageAll);
		}
	}
	
	public void processCmd(int cmd, int arg1, float arg2)
	{
		if (m_fishSurface != null)
		{
			m_fishSurface.processCmd(cmd, arg1, arg2);
		}
	}
	
	/**
	 * Sends the same start time as separate XmlDevice-encoded fields, plus the full seconds count
	 * as "SecLen", built into one byte payload by XmlDevice.setSimplePara.
	 */
	@Override
	public void setWaitReplayTime(String devId, int ch, int recordTime, short year, byte mon, byte day, int timeSec)
	{
		initSurface();
		if(m_fishSurface != null)
		{
			int s32Hour = timeSec / 3600;
			int s32Min = (timeSec - s32Hour * 3600) / 60;
			int s32Sec = timeSec - s32Hour * 3600 - s32Min * 60;
			
			HashMap<String, String> editMapLabel = new HashMap<String, String>();
			editMapLabel.put("DevId", XmlDevice.setStrValue(devId));
			editMapLabel.put("Channel", XmlDevice.setS32Value(ch));
			editMapLabel.put("Year", XmlDevice.setS32Value(year));
			editMapLabel.put("Month", XmlDevice.setS32Value(mon));
			editMapLabel.put("Day", XmlDevice.setS32Value(day));
			editMapLabel.put("Hour", XmlDevice.setS32Value(s32Hour));
			editMapLabel.put("Min", XmlDevice.setS32Value(s32Min));
			editMapLabel.put("Sec", XmlDevice.setS32Value(s32Sec));
			editMapLabel.put("SecLen", XmlDevice.setS32Value(timeSec));
			editMapLabel.put("RecordType", XmlDevice.setS32Value(recordTime));
			
			byte[] bytesXml = XmlDevice.setSimplePara("Pat", "StartDevReplay", editMapLabel, null);
			
			m_fishSurface.setWaitReplayTime(bytesXml);
			m_btnPlay.setVisibility(View.GONE);
		}
	}
}
