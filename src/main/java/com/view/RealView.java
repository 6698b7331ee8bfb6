/*
 * Wraps a lazily created RealSurface in an inflated layout that holds a play button, spinner,
 * border, channel label, time labels and four direction arrows. Most play, audio, record, replay
 * and PTZ calls are forwarded to that surface and do nothing or return false while it is absent.
 * Most visibility changes go through setView, which posts a code to m_handler so the change is
 * applied on the thread that built the view. The surface's video callbacks are routed the same
 * way. Taps and long presses reach the ICallBack fields. When PTZ is on, a fling longer than 120
 * pixels sends a direction command, shows an arrow and starts a one-second timer that hides the
 * arrows and sends command 0.
 */
package com.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.struct.StructNetInfo;
import com.util.LogUtil;
import com.util.XmlDevice;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频显示控件
 * 
 */
public class RealView extends VideoBaseView implements GestureDetector.OnGestureListener {
	private final String BROADCAST_FLAG = "com.zendevel.RealView"; // 广播标识
	private final String DATA_VIDEO_PLAY = "DATA_VIDEO_PLAY"; // 数据标识
	/** 播放和暂停按钮回调函数 **/
	private ICallBack m_icallBack;

	/** 长按可调用的回调函数 **/
	private ICallBack m_doubleClickCallBack;

	/** 播放和暂停按钮下标 **/
	private int m_s32SingleIndex;

	/** 长按下标 **/
	private int m_s32DoubleIndex;
	/** 播放对象 **/
	private RealSurface m_realSurface;

	/**
	 * Kept for inflating the layout, creating the surface and sending the play broadcast.
	 */
	private Context m_context;

	/** 控件参数 **/
	private StructNetInfo m_stNetInfo;

	/** 视频监听接口 **/
	private VideoListener m_videoListener;

	/** 是否边框 **/
	private boolean m_bIsShowBorder;

	/** 发送隐藏方向线程 **/
	private HiddenTask m_task;

	/** 定时器 **/
	private Timer m_timer;

	/** 手势识别 **/
	private GestureDetector m_detector;

	/** 最大PTZ步长 **/
	public static final int MAX_PTZ_STEP = 5000;

	/** PTZ步长 **/
	private int m_s32PtzStep = 1000;

	/** 云台控制 **/
	private boolean m_bIsCanPtz = false;

	private boolean m_bIsPreViewStart = false;

	private boolean m_bIsPreViewFinished = false;

	private boolean m_bIsHaveVideo = true;

	private boolean m_bIsCms = false;

	/** 播放布局 **/
	private LinearLayout m_layoutReal;
	/**
	 * Made visible only by setShowPlaySeekBar; nothing in this class hides it again.
	 */
	private LinearLayout m_layoutTime;

	/** 播放和暂停按钮 **/
	private Button m_btnPlay;

	/** 等待 **/
	private ProgressBar m_progressBar;

	/** 边框 **/
	private ImageView m_ivBox;

	/** 回放进度条 **/
	private PlaySeekBar m_seekBar;

	/** 通道文本 **/
	private TextView m_textView;

	/**
	 * Set by handler code 3 to arg1 seconds formatted as hh:mm:ss.
	 */
	private TextView m_tvTimeStart;

	/**
	 * Set by handler code 4 the same way as m_tvTimeStart.
	 */
	private TextView m_tvTimeEnd;

	/** 方向箱子 **/
	private ImageView m_ivLeft;

	private ImageView m_ivRight;

	private ImageView m_ivTop;

	private ImageView m_ivBottom;

	/**
	 * Type codes passed to ICallBack.onClickView: 1 for a tap or play-button click, 2 for a long
	 * press.
	 */
	public static final int CMD_PLAY_CLICK = 1;
	public static final int CMD_LONG_CLICK = 2;
	/**
	 * Message codes for setView and m_handler; their values stay apart from the codes 0, 1, 3, 4
	 * and 6 that the handler also receives from the surface's video callback.
	 */
	public static final int VIDEO_NO_SOURCE = 69;
	public static final int TEXT_SHOW_CLEAR = 70;
	public static final int TEXT_SHOW_CH = 71;
	public static final int IMAGE_ALL_GONE = 20;

	public static final int IMAGE_BOTTOM_SHOW = 24;
	public static final int IMAGE_TOP_SHOW = 23;
	public static final int IMAGE_RIGHT_SHOW = 22;
	public static final int IMAGE_LEFT_SHOW = 21;
	public static final int PROGRESS_BAR_VISIBLE = 65;
	public static final int PROGRESS_BAR_GONE = 66;
	public static final int BUTTON_PLAY_GONE = 67;
	public static final int BUTTON_PLAY_VISIBLE = 68;
	public static final int IMAGE_BOX_GONE = 73;
	public static final int IMAGE_BOX_VISIBLE = 72;
	public static final int PLAY_MAIN = 75;
	public static final int PLAY_SUB = 74;

	public RealView(Context context) {
		super(context);

		m_context = context;

		// The detector calls back into this view's OnGestureListener methods, and onTouchEvent
		// feeds it every touch.
		m_detector = new GestureDetector(getContext(), this);

		// 初始化布局
		LayoutInflater layoutInflater = LayoutInflater.from(m_context);
		// Inflated without a parent, then added below with MATCH_PARENT in both directions so the
		// layout fills this view.
		View view = layoutInflater.inflate(R.layout.view_real, null);
		m_progressBar = (ProgressBar) view.findViewById(R.id.pb_wait);
		m_layoutReal = (LinearLayout) view.findViewById(R.id.layout_real);
		m_layoutTime = (LinearLayout) view.findViewById(R.id.layout_time);
		m_btnPlay = (Button) view.findViewById(R.id.btn_play);
		m_ivBox = (ImageView) view.findViewById(R.id.iv_box);
		m_seekBar = (PlaySeekBar) view.findViewById(R.id.sb_time);

		m_textView = (TextView) view.findViewById(R.id.tv_show);

		m_tvTimeStart = (TextView) view.findViewById(R.id.tv_timeStart);

		m_tvTimeEnd = (TextView) view.findViewById(R.id.tv_timeEnd);

		// The spinner starts hidden and is shown only once a play starts or the surface reports
		// code 0.
		m_progressBar.setVisibility(View.GONE);

		// 方向箱子
		m_ivLeft = (ImageView) view.findViewById(R.id.iv_left);
		m_ivRight = (ImageView) view.findViewById(R.id.iv_right);
		m_ivTop = (ImageView) view.findViewById(R.id.iv_top);
		m_ivBottom = (ImageView) view.findViewById(R.id.iv_bottom);

		// A click notifies the single-click callback with its stored index, then broadcasts the
		// play flag true under BROADCAST_FLAG.
		m_btnPlay.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (m_icallBack != null) {
					m_icallBack.onClickView(CMD_PLAY_CLICK, m_s32SingleIndex);
				}

				// 广播
				sendBroadcast(true);

			}
		});

		m_btnPlay.setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				if (m_doubleClickCallBack != null) {
					m_doubleClickCallBack.onClickView(CMD_LONG_CLICK, m_s32DoubleIndex);
				}

				// Returning true consumes the long press, so the click listener does not also fire
				// after it.
				return true;
			}
		});

		addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

	}

	/**
	 * 设置单击事件回调
	 * 
	 * @param iCallBack
	 *            回调实例
	 * @param s32Index
	 *            下标
	 */
	public void setOnClick(ICallBack iCallBack, int s32Index) {
		m_icallBack = iCallBack;
		m_s32SingleIndex = s32Index;
	}

	/**
	 * 设置长按事件回调
	 * 
	 * @param iCallBack
	 *            回调实例
	 * @param s32Index
	 *            下标
	 */
	public void setOnDoubleClick(ICallBack iCallBack, int s32Index) {
		m_doubleClickCallBack = iCallBack;
		m_s32DoubleIndex = s32Index;
	}

	/**
	 * 设置监听接口
	 * 
	 * @param videoListener
	 *            实例
	 */
	public void setVideoListener(VideoListener videoListener) {
		m_videoListener = videoListener;
	}

	/**
	 * 设置显示
	 * 
	 * @param what
	 *            标识
	 */
	public void setView(int what) {
		// obtainMessage takes a pooled Message bound to m_handler and sendToTarget queues it, so
		// the change runs later on the handler's thread, even when called from the timer thread.
		Message message = m_handler.obtainMessage();
		message.what = what;
		message.sendToTarget();
	}

	/**
	 * 设置显示
	 * 
	 * @param what
	 *            标识
	 * @param arg1
	 *            参数
	 */
	public void setView(int what, int arg1) {
		// Also carries arg1, which the handler uses for the seek bar (code 6) and the time labels
		// (codes 3 and 4).
		Message message = m_handler.obtainMessage();
		message.what = what;
		message.arg1 = arg1;
		message.sendToTarget();
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		if (m_realSurface != null) {
			m_realSurface.refresh();
		}
	}

	/**
	 * 设置控件参数
	 * 
	 * @param stNetInfo
	 *            参数
	 */
	public void setNetInfo(StructNetInfo stNetInfo) {
		// Stored even while no surface exists, so initSurface can hand it over when it creates
		// one.
		m_stNetInfo = stNetInfo;

		if (m_realSurface != null) {
			m_realSurface.setNetInfo(m_stNetInfo);
		}
	}

	/**
	 * 设置网络句柄
	 * 
	 * @param s64NetManage
	 *            网络句柄
	 */
	public void setNetManage(long s64NetManage) {
		if (m_realSurface != null) {
			m_realSurface.setNetManage(s64NetManage);
		}
	}

	public int getCh() {
		// Dereferences m_stNetInfo, so setNetInfo must come first; the channel is zero-based,
		// since the handler shows it as getCh() + 1.
		return m_stNetInfo.getCh();
	}

	/**
	 * 开始预览
	 */
	public void startRealPlay() {
		// With no surface yet, PLAY_SUB is posted so the handler creates the surface and starts
		// the sub stream on its own thread. Otherwise the spinner and button changes are posted
		// and the stream starts at once.
		if (m_bIsHaveVideo) {
			if (m_realSurface == null) {
				setView(PLAY_SUB);
			} else {
				setView(PROGRESS_BAR_VISIBLE);
				setView(BUTTON_PLAY_GONE);
				m_realSurface.startPlayReal(m_stNetInfo.getCh());
			}
		} else {
			setView(VIDEO_NO_SOURCE);
		}
	}

	/**
	 * Same flow as startRealPlay, but it starts the main stream through PLAY_MAIN or
	 * startPlayRealMain.
	 */
	public void startRealPlayMain() {
		if (m_bIsHaveVideo) {
			if (m_realSurface == null) {
				setView(PLAY_MAIN);
			} else {
				setView(PROGRESS_BAR_VISIBLE);
				setView(BUTTON_PLAY_GONE);
				m_realSurface.startPlayRealMain(m_stNetInfo.getCh());
			}
		} else {
			setView(VIDEO_NO_SOURCE);
		}
	}

	/**
	 * 是否播放
	 * 
	 * @return true播放 false未播放
	 */
	public boolean isPlay() {
		// The play, audio and record queries all report false while no surface exists.
		return m_realSurface == null ? false : m_realSurface.isPlay();
	}

	/**
	 * 是否打开音频
	 * 
	 * @return true打开 false未打开
	 */
	public boolean isAudio() {
		return m_realSurface == null ? false : m_realSurface.isAudio();
	}

	/**
	 * 打开音频
	 * 
	 * @return true打开 false未打开
	 */
	public boolean openAudio() {
		return m_realSurface == null ? false : m_realSurface.openAudio(m_stNetInfo.getCh());
	}

	/**
	 * 关闭音频
	 * 
	 * @return true关闭 false未关闭
	 */
	public boolean closeAudio() {
		return m_realSurface == null ? false : m_realSurface.closeAudio(m_stNetInfo.getCh());
	}

	/**
	 * 停止播放
	 */
	public void stopPlayReal() {
		if (m_realSurface != null) {
			// Only a surface that is playing is stopped; after that the spinner hides, the play
			// button returns and the channel text is requested.
			if (m_realSurface.isPlay()) {
				m_realSurface.stopPlayReal(m_stNetInfo.getCh());

				setView(PROGRESS_BAR_GONE);
				setView(BUTTON_PLAY_VISIBLE);
				setView(TEXT_SHOW_CH);
			}
		}
	}

	/**
	 * 是否显示边框
	 * 
	 * @param flag
	 *            true显示 false不显示
	 */
	public void setShowBorder(boolean flag) {
		// The flag changes at once, while the border image changes only when the posted message
		// runs.
		m_bIsShowBorder = flag;

		if (flag) {
			setView(IMAGE_BOX_VISIBLE);
		} else {
			setView(IMAGE_BOX_GONE);
		}
	}

	/**
	 * 设置是否有视频源
	 * 
	 * @param bIsHaveVideo
	 *            true有 false无
	 */
	public void setIsHaveVideo(boolean bIsHaveVideo) {
		m_bIsHaveVideo = bIsHaveVideo;
	}

	/**
	 * 获取是否有视频源
	 * 
	 * @return true有 false无
	 */
	public boolean getIsHaveVideo() {
		return m_bIsHaveVideo;
	}

	/**
	 * 设置文本不显示通道号
	 */
	public void setHidText() {
		setView(TEXT_SHOW_CLEAR);
	}

	/**
	 * 设置此显示播放按钮
	 * 
	 * @param bIsFlag
	 *            true显示 false不显示
	 */
	public void setShowPlayButton(boolean bIsFlag) {
		if (bIsFlag) {
			setView(BUTTON_PLAY_VISIBLE);
		} else {
			setView(BUTTON_PLAY_GONE);
		}
	}

	/**
	 * 是否显示边框
	 * 
	 * @return true显示 false不显示
	 */
	public boolean isShowBorder() {
		return m_bIsShowBorder;
	}

	/**
	 * 是否录像
	 * 
	 * @return true录像 false未录像
	 */
	public boolean isRecord() {
		return m_realSurface != null ? m_realSurface.isRecord() : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touches go to the gesture detector, and its result decides whether this view keeps
		// receiving the gesture.
		return m_detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true for the down event lets the detector see the later events of a fling, tap
		// or long press.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// A long press on the video area gives the same callback as a long click on the play
		// button.
		if (m_doubleClickCallBack != null) {
			m_doubleClickCallBack.onClickView(CMD_LONG_CLICK, m_s32DoubleIndex);
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A single tap reports CMD_PLAY_CLICK like the play button does, but sends no broadcast.
		if (m_icallBack != null) {
			m_icallBack.onClickView(CMD_PLAY_CLICK, m_s32SingleIndex);
		}
		return false;
	}

	public boolean onDoubleTapEvent(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Starts as true, so a fling counts as handled even with no surface or with PTZ off; it
		// becomes false only for a short fling while PTZ is active.
		boolean bIsRet = true;
		if (m_realSurface != null && m_bIsCanPtz)// 开启预览才可控制
		{
			// e1 is where the fling began and e2 where it ended: a start x of 400 and an end x of
			// 250 give 150, which is over 120, so this is a leftward fling. Horizontal tests run
			// first, so a diagonal past both thresholds counts as horizontal.
			if (e1.getX() - e2.getX() > 120) {
				// When MaApplication reports PTZ mirroring, each command is swapped with its
				// opposite (1 with 2, 3 with 4), while the arrow shown still follows the finger.
				if (MaApplication.isPtzMirror()) {
					setPtz(2);
				} else {
					setPtz(1);
				}

				setView(IMAGE_LEFT_SHOW);

				// Each fling restarts the one-second countdown that hides the arrow and sends the
				// stop command.
				setHiddenTime(1000);
			} else if (e1.getX() - e2.getX() < -120) {
				if (MaApplication.isPtzMirror()) {
					setPtz(1);
				} else {
					setPtz(2);
				}

				setView(IMAGE_RIGHT_SHOW);

				setHiddenTime(1000);
			} else if (e1.getY() - e2.getY() > 120) {
				if (MaApplication.isPtzMirror()) {
					setPtz(4);
				} else {
					setPtz(3);
				}

				setView(IMAGE_TOP_SHOW);

				setHiddenTime(1000);
			} else if (e1.getY() - e2.getY() < -120) {
				if (MaApplication.isPtzMirror()) {
					setPtz(3);
				} else {
					setPtz(4);
				}

				setView(IMAGE_BOTTOM_SHOW);

				setHiddenTime(1000);
			} else {
				bIsRet = false;
			}
		}

		return bIsRet;
	}

	/**
	 * 设置PTZ
	 * 
	 * @param s32Command
	 *            方向
	 */
	public void setPtz(int s32Command) {
		// Commands go straight to the surface; HiddenTask sends 0 to stop the motion.
		if (m_realSurface != null) {
			m_realSurface.setPtz(s32Command);
		}
	}

	/**
	 * Runs on the Timer's thread after the delay set by setHiddenTime and shares this view's
	 * monitor with it.
	 */
	private class HiddenTask extends TimerTask {
		@Override
		public void run() {
			synchronized (RealView.this) {
				// A task replaced by a newer setHiddenTime may already have started; this check
				// makes such a stale task do nothing.
				if (m_task != this) {
					return;
				}

				// Posted through the handler because this code runs off the view's thread.
				setView(IMAGE_ALL_GONE);

				// 停止云台转动
				setPtz(0);
				// Clearing the fields lets the next setHiddenTime start from nothing; cancelling
				// the Timer from inside its own task is allowed and ends its thread.
				if (m_task != null) {
					m_task.cancel();
					m_task = null;
				}

				if (m_timer != null) {
					m_timer.cancel();
					m_timer = null;
				}
			}

		}
	}

	/**
	 * Synchronized with HiddenTask.run, so replacing the task and timer cannot interleave with a
	 * task that is firing.
	 */
	private synchronized void setHiddenTime(int s32Time) {
		if (m_task != null) {
			m_task.cancel();
			m_task = null;
		}

		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}

		m_task = new HiddenTask();
		// A daemon Timer, so its thread does not keep the process alive; a new one is made on each
		// call because a cancelled Timer cannot schedule again.
		m_timer = new Timer(true);
		m_timer.schedule(m_task, s32Time);
	}

	/**
	 * 设置是否可PTZ控制
	 * 
	 * @param bIsFlag
	 *            标识
	 */
	public void setPtzCtrl(boolean bIsFlag) {
		m_bIsCanPtz = bIsFlag;
	}

	/**
	 * 设置是否可PTZ控制
	 * 
	 * @param bIsFlag
	 *            标识
	 * @param s32CtrlStep
	 *            步长百分比（1-100）
	 */
	public void setPtzCtrl(boolean bIsFlag, int s32CtrlStep) {
		m_bIsCanPtz = bIsFlag;

		// 范围判断，按比例
		if (s32CtrlStep > 0 && s32CtrlStep <= 100) {
			// Scales the percentage onto MAX_PTZ_STEP with integer division: 50 gives 5000 * 50 /
			// 100 = 2500. Values outside 1 to 100 change only the PTZ flag and keep the previous
			// step, which is 1000 by default.
			m_s32PtzStep = (MAX_PTZ_STEP * s32CtrlStep) / 100;
		}
	}

	/**
	 * 发送广播
	 * 
	 * @param bIsPlay
	 *            是否播放
	 */
	private void sendBroadcast(boolean bIsPlay) {
		Intent intent = new Intent();
		intent.putExtra(DATA_VIDEO_PLAY, bIsPlay);
		intent.setAction(BROADCAST_FLAG);
		// The extra DATA_VIDEO_PLAY holds bIsPlay; the only caller in this class passes true.
		m_context.sendBroadcast(intent);
	}

	/**
	 * 释放
	 */
	public void destroy() {
		if (m_realSurface != null) {
			m_realSurface.destroy();
		}
	}

	public void initSurface() {
		// Creates the surface only once and does nothing on later calls, so callers can invoke it
		// before using m_realSurface.
		if (m_realSurface == null) {
			m_realSurface = new RealSurface(m_context);
			m_realSurface.setBackgroundResource(R.color.black);

			if (m_stNetInfo != null) {
				// Passes on net info that setNetInfo stored before the surface existed.
				m_realSurface.setNetInfo(m_stNetInfo);
			}

			m_layoutReal.addView(m_realSurface, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			// The surface's callbacks are re-posted as messages so handleMessage deals with them
			// on the handler's thread; it also forwards codes 0 and 1 to m_videoListener.
			m_realSurface.setVideoListener(new VideoListener() {
				@Override
				public void onVideoCallBack(int what, int arg1) {
					setView(what, arg1);
				}
			});
		}
	}

	public void setShowProgressBar(boolean flag) {
		if (flag) {
			setView(PROGRESS_BAR_VISIBLE);
		} else {
			setView(PROGRESS_BAR_GONE);
		}
	}

	/**
	 * Created with the no-argument constructor while the view is being built, so it is bound to
	 * the Looper of the thread that created the view, and every setView message is handled there.
	 */
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Code 0 from the surface shows the spinner and is passed on to the outside
				// listener.
				m_progressBar.setVisibility(View.VISIBLE);

				if (m_videoListener != null) {
					m_videoListener.onVideoCallBack(msg.what, msg.arg1);
				}
				break;

			case 1:
				// Code 1 hides the spinner and play button, turns the surface's black background
				// transparent, then tells the listener.
				m_progressBar.setVisibility(View.GONE);

				m_btnPlay.setVisibility(View.GONE);

				m_realSurface.setBackgroundResource(android.R.color.transparent);

				if (m_videoListener != null) {
					m_videoListener.onVideoCallBack(msg.what, msg.arg1);
				}
				break;
			case 6:
				// Code 6 moves the seek bar to arg1.
				m_seekBar.setProgress(msg.arg1);
				break;

			case IMAGE_ALL_GONE:
				// Each of the four arrow codes below shows exactly one arrow and hides the other
				// three; IMAGE_ALL_GONE hides all four.
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;

			case IMAGE_BOTTOM_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.VISIBLE);
				break;

			case IMAGE_TOP_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.VISIBLE);
				m_ivBottom.setVisibility(View.GONE);
				break;

			case IMAGE_RIGHT_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.VISIBLE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;

			case IMAGE_LEFT_SHOW:
				m_ivLeft.setVisibility(View.VISIBLE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;

			case PROGRESS_BAR_VISIBLE:
				m_progressBar.setVisibility(View.VISIBLE);
				break;

			case PROGRESS_BAR_GONE:
				m_progressBar.setVisibility(View.GONE);
				break;

			case BUTTON_PLAY_GONE:
				m_btnPlay.setVisibility(View.GONE);
				break;

			case BUTTON_PLAY_VISIBLE:
				m_btnPlay.setVisibility(View.VISIBLE);
				break;

			case IMAGE_BOX_VISIBLE:
				m_ivBox.setVisibility(View.VISIBLE);
				break;
			case IMAGE_BOX_GONE:
				m_ivBox.setVisibility(View.GONE);
				break;

			case PLAY_SUB: {// 设置
				// Surface creation and the start call run here on the handler's thread;
				// startRealPlay takes this path when no surface exists yet.
				initSurface();

				m_realSurface.startPlayReal(m_stNetInfo.getCh());
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.VISIBLE);

				// Channels are shown counting from 1, so a getCh() of 0 gives CH1.
				int s32ShowCh = m_stNetInfo.getCh() + 1;

				m_textView.setText("CH" + s32ShowCh);
			}
				break;

			case PLAY_MAIN: {// 设置
				initSurface();

				m_realSurface.startPlayRealMain(m_stNetInfo.getCh());
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.VISIBLE);

				int s32ShowCh = m_stNetInfo.getCh() + 1;

				m_textView.setText("CH" + s32ShowCh);
			}
				break;

			case 3: {
				// arg1 is in seconds: 3725 gives hour 1, minute (3725 - 3600) / 60 = 2 and second
				// 3725 % 60 = 5, shown as 01:02:05. Hours are not wrapped at 24.
				int s32Hour = msg.arg1 / 3600;
				int s32Min = (msg.arg1 - s32Hour * 3600) / 60;
				int s32Sec = msg.arg1 % 60;

				m_tvTimeStart.setText(String.format("%02d:%02d:%02d", s32Hour, s32Min, s32Sec));

			}
				break;

			case 4: {
				// Same split as code 3, written to the end-time label.
				int s32Hour = msg.arg1 / 3600;
				int s32Min = (msg.arg1 - s32Hour * 3600) / 60;
				int s32Sec = msg.arg1 % 60;

				m_tvTimeEnd.setText(String.format("%02d:%02d:%02d", s32Hour, s32Min, s32Sec));

			}
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * 截屏
	 */
	public void shotScreen() {
		if (m_realSurface != null) {
			m_realSurface.shotScreen();
		}
	}

	/**
	 * 开始录像
	 */
	public void startRecord() {
		if (m_realSurface != null) {
			m_realSurface.startRecord();
		}
	}

	/**
	 * 关闭录像
	 */
	public void stopRecord() {
		if (m_realSurface != null) {
			m_realSurface.stopRecord();
		}
	}

	/**
	 * 暂停播放
	 */
	public void pausePlayback() {
		if (m_realSurface != null) {
			m_realSurface.pausePlayback();
		}
	}

	// 设置设备录像回放时间
	public void setWaitReplayTime(String strDevId, int s32Ch, int s32RecordTime, short s16Year, byte s8Mon, byte s8Day,
			int s32TimeSec) {
		LogUtil.d("setWaitReplayTime");

		initSurface();

		if (m_realSurface != null) {
			HashMap<String, String> editMapLabel = new HashMap<String, String>();

			// Each value is turned into a string by XmlDevice helpers; year, month and day widen
			// from short and byte to int.
			editMapLabel.put("DevId", XmlDevice.setStrValue(strDevId));
			editMapLabel.put("Channel", XmlDevice.setS32Value(s32Ch));
			editMapLabel.put("Year", XmlDevice.setS32Value(s16Year));
			editMapLabel.put("Month", XmlDevice.setS32Value(s8Mon));
			editMapLabel.put("Day", XmlDevice.setS32Value(s8Day));

			// Splits the seconds into hours, minutes and the remainder: 3725 gives 1, 2 and 5,
			// while SecLen keeps the full 3725.
			int s32Hour = s32TimeSec / 3600;
			int s32Min = (s32TimeSec - s32Hour * 3600) / 60;
			int s32Sec = s32TimeSec - s32Hour * 3600 - s32Min * 60;

			editMapLabel.put("Hour", XmlDevice.setS32Value(s32Hour));
			editMapLabel.put("Min", XmlDevice.setS32Value(s32Min));
			editMapLabel.put("Sec", XmlDevice.setS32Value(s32Sec));
			editMapLabel.put("SecLen", XmlDevice.setS32Value(s32TimeSec));

			editMapLabel.put("RecordType", XmlDevice.setS32Value(s32RecordTime));

			// Builds the StartDevReplay request from the map as bytes and hands it to the surface.
			byte[] bXml = XmlDevice.setSimplePara("Pat", "StartDevReplay", editMapLabel, null);

			m_realSurface.setWaitReplayTime(bXml);

			m_btnPlay.setVisibility(View.GONE);

		}
	}

	public void startAlarmVideo(String strAlarmId) {
		LogUtil.d("startAlarmVideo");
		initSurface();

		if (m_realSurface != null) {
			HashMap<String, String> editMapLabel = new HashMap<String, String>();

			editMapLabel.put("DevId", XmlDevice.setStrValue(strAlarmId));

			// Same request as setWaitReplayTime, but with only the id and record type 1 and no
			// date or time fields.
			editMapLabel.put("RecordType", XmlDevice.setS32Value(1));

			byte[] bXml = XmlDevice.setSimplePara("Pat", "StartDevReplay", editMapLabel, null);

			m_realSurface.setWaitReplayTime(bXml);

			m_btnPlay.setVisibility(View.GONE);
		}
	}

	/**
	 * stop ReplayVideo
	 * 
	 */
	public void stopReplay() {
		if (m_realSurface != null) {
			m_realSurface.stopPlayback();
		}
	}

	/**
	 * 开启本地回放
	 * 
	 * @param strFile
	 *            文件名
	 */
	public void startPlayLocalFile(String strFile) {
		initSurface();
		// 设置显示
		setView(RealView.TEXT_SHOW_CLEAR);
		setView(RealView.BUTTON_PLAY_GONE);
		m_realSurface.startPlayLocalFile(strFile);
	}

	/**
	 * 停止播放本地文件
	 */
	public void stopPlayLocalFile() {
		if (m_realSurface != null) {
			m_realSurface.stopPlayLocalFile();
		}
	}

	/**
	 * 设置是否显示播放进度条
	 */
	public void setShowPlaySeekBar() {
		// Only shows the layout; the method takes no flag.
		m_layoutTime.setVisibility(View.VISIBLE);
	}

	/**
	 * 回调接口
	 */
	public interface ICallBack {
		/**
		 * 回调函数
		 * 
		 * @param s32Type
		 *            类型
		 * @param s32Index
		 *            下标
		 */
		void onClickView(int s32Type, int s32Index);
	}
}
