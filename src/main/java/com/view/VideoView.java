/*
 * Hosts one video tile: it inflates a layout with a play button, spinner, border, channel label,
 * time row and four direction arrows, and lazily attaches a VideoSurface that does the actual
 * playing. Public calls and callbacks from the surface or a timer never touch widgets directly;
 * they post integer codes through setView to m_handler, whose switch changes visibility and text
 * on the handler's thread. Network info and handles are cached here and replayed into the surface
 * when it is created, so they may be set before or after playback starts. Taps, long presses and
 * flings are turned into click callbacks and PTZ commands.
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
 * The view is its own gesture listener; m_detector feeds touch events back into the on* methods
 * below.
 */
public class VideoView extends VideoBaseView implements GestureDetector.OnGestureListener {
    private Context                 m_context;
    private VideoSurface            m_videoSurface;
    private StructNetInfo           m_stNetInfo;
    /**
     * Handles cached so that initSurface can pass them on if they were set before the surface
     * existed.
     */
    private long                    m_s64NetManage;
    private long                    m_s64NetManageAll;
    
    private LinearLayout            m_layoutReal;
    private LinearLayout            m_layoutTime;
    private ProgressBar             m_progressBar;
    private Button                  m_btnPlay;
    private ImageView               m_ivBox;
    private PlaySeekBar             m_seekBar;
    private TextView                m_textView;
    private TextView                m_tvTimeStart;
    private TextView                m_tvTimeEnd;
    private ImageView               m_ivLeft;
    private ImageView               m_ivRight;
    private ImageView               m_ivTop;
    private ImageView               m_ivBottom;
    
    public final static int CMD_PLAY_CLICK             = 1;
    public final static int CMD_LONG_CLICK             = 2;
    
    /**
     * Set to true in the constructor; when false, the start methods post VIDEO_NO_SOURCE instead
     * of starting playback.
     */
    private boolean m_bIsHaveVideo;
    
    private boolean m_bIsShowBorder;
    private int m_s32SingleIndex;
    private int m_s32DoubleIndex;
    /**
     * Receives CMD_PLAY_CLICK from both the play button and a single tap, always with
     * m_s32SingleIndex.
     */
    private ICallBack m_iCallBack;
    /**
     * Receives CMD_LONG_CLICK from both a button long press and a long press on the view, always
     * with m_s32DoubleIndex.
     */
    private ICallBack m_doubleClickCallBack;
    
    private VideoListener m_videoListener;
    
    // 广播相关
    private final String BROADCAST_FLAG = "com.zendevel.RealView";
    private final String DATA_VIDEO_PLAY = "DATA_VIDEO_PLAY";
    
    // 云台转动步长, 取值范围: 0 - 5000
    public final static int MAX_PTZ_STEP                = 5000;
    public final static int PTZ_SCREEN_DISTANCE         = 240;
    public final static int PTZ_ROTATION_TIME           = 200;
    /**
     * With MAX_PTZ_STEP at 5000, this starts at 1000.
     */
    private int                     m_s32PtzStep         = MAX_PTZ_STEP/5;
    /**
     * Flings are turned into PTZ commands only after setPtzCtrl(true) and only once a surface
     * exists.
     */
    private boolean                 m_bIsCanPtz          = false;
    
    /**
     * Timer and task are replaced together under the view's monitor in setHiddenTime, so at most
     * one arrow-hiding task is pending.
     */
    private Timer                   m_timer;
    private HiddenTask              m_task;
    private GestureDetector         m_detector;
    
    private boolean m_bIsCms;
    
    // 标识是否已经收到开始预览的消息.
    private boolean m_bIsPreViewStart = false;
    // 标识是否已经收到预览结束的消息.
    private boolean m_bIsPreViewFinished = false;
    
    public VideoView(Context context) {
        super(context);
        
        m_bIsHaveVideo = true;
        m_context = context;
        // The detector only sees events passed to it by onTouchEvent.
        m_detector = new GestureDetector(getContext(), this);
        LayoutInflater inflater = LayoutInflater.from(m_context);
        View view = inflater.inflate(R.layout.view_real, null);
        m_progressBar = (ProgressBar) view.findViewById(R.id.pb_wait);
        m_layoutReal = (LinearLayout) view.findViewById(R.id.layout_real);
        m_layoutTime = (LinearLayout) view.findViewById(R.id.layout_time);
        m_btnPlay = (Button) view.findViewById(R.id.btn_play);
        m_ivBox = (ImageView) view.findViewById(R.id.iv_box);
        m_seekBar = (PlaySeekBar) view.findViewById(R.id.sb_time);
        m_textView = (TextView) view.findViewById(R.id.tv_show);
        m_tvTimeStart = (TextView) view.findViewById(R.id.tv_timeStart);
        m_tvTimeEnd = (TextView) view.findViewById(R.id.tv_timeEnd);
        m_ivLeft = (ImageView) view.findViewById(R.id.iv_left);
        m_ivRight = (ImageView) view.findViewById(R.id.iv_right);
        m_ivTop = (ImageView) view.findViewById(R.id.iv_top);
        m_ivBottom = (ImageView) view.findViewById(R.id.iv_bottom);
        m_btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (m_iCallBack != null) {
                    m_iCallBack.onClickView(CMD_PLAY_CLICK, m_s32SingleIndex);
                }
                // After the click callback, a broadcast is sent with the BROADCAST_FLAG action and
                // a DATA_VIDEO_PLAY extra of true.
                sendBroadcast(true);
            }
        });
        m_btnPlay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                if (m_doubleClickCallBack != null) {
                    m_doubleClickCallBack.onClickView(CMD_LONG_CLICK, m_s32DoubleIndex);
                }
                // Returning true consumes the long press, so the button does not also fire its
                // click listener afterwards.
                return true;
            }
        });
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }
    
    public interface ICallBack {
        void onClickView(int s32ClickType, int s32Index);
    }
    
    /**
     * The index is passed back unchanged with every click, so one callback can serve several
     * tiles.
     */
    public void setOnClick(ICallBack iCallBack, int s32Index) {
        m_iCallBack = iCallBack;
        m_s32SingleIndex = s32Index;
    }
    
    public void setOnDoubleClick(ICallBack iCallBack, int s32Index) {
        m_doubleClickCallBack = iCallBack;
        m_s32DoubleIndex = s32Index;
    }
    
    public void setVideoListener(VideoListener videoListener) {
        m_videoListener = videoListener;
    }
    
    /**
     * Message codes for setView, handled in m_handler's switch alongside the codes 0, 1, 3, 4 and
     * 6 forwarded from the surface; since they share one switch, a value equal to another case
     * label would not compile.
     */
    public static final int PLAY_MAIN               = 0x4B;
    public static final int PLAY_SUB                = 0x4A;
    
    public static final int TEXT_SHOW_CH            = 0x47;
    public static final int TEXT_SHOW_CLEAR         = 0x46;
    public static final int VIDEO_NO_SOURCE         = 0x45;
    
    public static final int BUTTON_PLAY_VISIBLE     = 0x44;
    public static final int BUTTON_PLAY_GONE        = 0x43;
    
    public static final int IMAGE_BOX_GONE          = 0x49;
    public static final int IMAGE_BOX_VISIBLE       = 0x48;
    public static final int IMAGE_BOTTOM_SHOW       = 0x18;
    public static final int IMAGE_TOP_SHOW          = 0x17;
    public static final int IMAGE_RIGHT_SHOW        = 0x16;
    public static final int IMAGE_LEFT_SHOW         = 0x15;
    public static final int IMAGE_ALL_GONE          = 0x14;

    public static final int PROGRESS_BAR_VISIBLE    = 0x41;
    public static final int PROGRESS_BAR_GONE       = 0x42;
    
    /**
     * Posts the code instead of changing widgets here, so it may be called from the timer thread
     * or the surface callback; messages are handled in the order they are posted.
     */
    public void setView(int s32What) {
        Message msg = m_handler.obtainMessage();
        msg.what = s32What;
        msg.sendToTarget();
    }
    
    /**
     * arg1 carries the payload the handler needs, such as a time in seconds or a seekbar position.
     */
    public void setView(int s32What, int s32Num) {
        Message msg = m_handler.obtainMessage();
        msg.what = s32What;
        msg.arg1 = s32Num;
        msg.sendToTarget();
    }
    
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the view, and every widget change below runs on that thread.
     */
    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // 显示加载圆圈并通知监听者
                case 0:
                    m_progressBar.setVisibility(View.VISIBLE);
                    if (m_videoListener != null) {
                        m_videoListener.onVideoCallBack(msg.what, msg.arg1);
                    }
                    break;
                // 画面已出现: 隐藏加载圆圈和播放按钮
                case 1:
                    m_progressBar.setVisibility(View.GONE);
                    m_btnPlay.setVisibility(View.GONE);
                    // Replaces the black background that initSurface gives the surface, once the
                    // surface reports code 1.
                    m_videoSurface.setBackgroundResource(android.R.color.transparent);
                    if (m_videoListener != null) {
                        m_videoListener.onVideoCallBack(msg.what, msg.arg1);
                    }
                    break;
                case BUTTON_PLAY_VISIBLE:
                    m_btnPlay.setVisibility(View.VISIBLE);
                    break;
                case BUTTON_PLAY_GONE:
                    m_btnPlay.setVisibility(View.GONE);
                    break;
                case PROGRESS_BAR_VISIBLE:
                    m_progressBar.setVisibility(View.VISIBLE);
                    break;
                case PROGRESS_BAR_GONE:
                    m_progressBar.setVisibility(View.GONE);
                    break;
                // Each arrow case shows at most one arrow and hides the other three, so a new
                // fling replaces the previous arrow instead of adding to it.
                case IMAGE_ALL_GONE:
                    m_ivLeft.setVisibility(View.GONE);
                    m_ivRight.setVisibility(View.GONE);
                    m_ivTop.setVisibility(View.GONE);
                    m_ivBottom.setVisibility(View.GONE);
                    break;
                case IMAGE_LEFT_SHOW:
                    m_ivLeft.setVisibility(View.VISIBLE);
                    m_ivRight.setVisibility(View.GONE);
                    m_ivTop.setVisibility(View.GONE);
                    m_ivBottom.setVisibility(View.GONE);
                    break;
                case IMAGE_RIGHT_SHOW:
                    m_ivLeft.setVisibility(View.GONE);
                    m_ivRight.setVisibility(View.VISIBLE);
                    m_ivTop.setVisibility(View.GONE);
                    m_ivBottom.setVisibility(View.GONE);
                    break;
                case IMAGE_TOP_SHOW:
                    m_ivLeft.setVisibility(View.GONE);
                    m_ivRight.setVisibility(View.GONE);
                    m_ivTop.setVisibility(View.VISIBLE);
                    m_ivBottom.setVisibility(View.GONE);
                    break;
                case IMAGE_BOTTOM_SHOW:
                    m_ivLeft.setVisibility(View.GONE);
                    m_ivRight.setVisibility(View.GONE);
                    m_ivTop.setVisibility(View.GONE);
                    m_ivBottom.setVisibility(View.VISIBLE);
                    break;
                case IMAGE_BOX_VISIBLE:
                    m_ivBox.setVisibility(View.VISIBLE);
                    break;
                case IMAGE_BOX_GONE:
                    m_ivBox.setVisibility(View.GONE);
                    break;
                // 结束时间
                case 4: {
                    // Splits seconds into h:m:s; for example, 3725 gives hour 1, min
                    // (3725-3600)/60 = 2 and sec 3725%60 = 5, shown as "01:02:05". Hours of 100 or
                    // more print with more than two digits.
                    int s32EndTime = msg.arg1;
                    int hour = s32EndTime / 3600;
                    int min = (s32EndTime - hour * 3600) / 60;
                    int sec = s32EndTime % 60;
                    m_tvTimeEnd.setText(String.format("%02d:%02d:%02d", hour, min, sec));
                    break;
                }
                // 开始时间
                case 3: {
                    int s32StartTime = msg.arg1;
                    int hour = s32StartTime / 3600;
                    int min = (s32StartTime - hour * 3600) / 60;
                    int sec = s32StartTime % 60;
                    m_tvTimeStart.setText(String.format("%02d:%02d:%02d", hour, min, sec));
                    break;
                }
                // 进度条位置
                case 6:
                    // arg1 is passed to the seekbar without scaling, so the surface must send it
                    // in the seekbar's own range.
                    m_seekBar.setProgress(msg.arg1);
                    break;
                case PLAY_MAIN:
                    // PLAY_MAIN and PLAY_SUB build the surface on the handler's thread before
                    // starting, which is why the start methods post them when no surface exists
                    // yet.
                    initSurface();
                    m_videoSurface.startPlayRealMain(m_stNetInfo.getCh());
                    m_btnPlay.setVisibility(View.GONE);
                    m_progressBar.setVisibility(View.VISIBLE);
                    // Channels are shown one-based: channel 0 is labelled "CH1".
                    int s32TextShow = m_stNetInfo.getCh() + 1;
                    m_textView.setText("CH" + s32TextShow);
                    break;
                case PLAY_SUB:
                    initSurface();
                    m_videoSurface.startPlayReal(m_stNetInfo.getCh());
                    m_btnPlay.setVisibility(View.GONE);
                    m_progressBar.setVisibility(View.VISIBLE);
                    int s32TextShow1 = m_stNetInfo.getCh() + 1;
                    m_textView.setText("CH" + s32TextShow1);
                    break;
                default:
                    break;
            }
            // Runs for every code, including ones the switch does not handle.
            super.handleMessage(msg);
        };
    };
    
    /**
     * Needs setNetInfo to have been called first; with no net info this throws a
     * NullPointerException, as do the start, audio and stop methods that read the channel.
     */
    public int getCh() {
        return m_stNetInfo.getCh();
    }
    
    public void refresh() {
        if (m_videoSurface != null)
            m_videoSurface.refresh();
    }
    
    /**
     * The value is cached even with no surface yet; initSurface later passes it to the new
     * surface.
     */
    public void setNetInfo(StructNetInfo stNetInfo) {
        m_stNetInfo = stNetInfo;
        if (m_videoSurface != null)
            m_videoSurface.setNetInfo(m_stNetInfo);
    }
    
    public void setNetManage(long s64NetManage) {
        m_s64NetManage = s64NetManage;
        if (m_videoSurface != null)
            m_videoSurface.setNetManage(s64NetManage);
    }
    
    public void setNetManageAll(long s64NetManageAll) {
        m_s64NetManageAll = s64NetManageAll;
        if (m_videoSurface != null)
            m_videoSurface.setNetManageAll(s64NetManageAll);
    }
    
    /**
     * With no surface, the whole start is deferred to the handler through PLAY_SUB. With a
     * surface, the UI changes are posted and the surface is started at once on the calling thread,
     * so the start may happen before the spinner appears.
     */
    public void startRealPlay() {
        if (m_bIsHaveVideo) {
            if (m_videoSurface == null) {
                setView(PLAY_SUB);
            } else {
            	setView(PROGRESS_BAR_VISIBLE);
                setView(BUTTON_PLAY_GONE);
                m_videoSurface.startPlayReal(m_stNetInfo.getCh());
            }
        } else {
            setView(VIDEO_NO_SOURCE);
        }
    }
    
    /**
     * Same flow as startRealPlay, but uses PLAY_MAIN and the surface's main-stream start.
     */
    public void startRealPlayMain() {
        if (m_bIsHaveVideo) {
        	if (m_videoSurface == null) {
                setView(PLAY_MAIN);
            } else {
            	setView(PROGRESS_BAR_VISIBLE);
                setView(BUTTON_PLAY_GONE);
                m_videoSurface.startPlayRealMain(m_stNetInfo.getCh());
            }
        } else {
            setView(VIDEO_NO_SOURCE);
        }
    }
    
    /**
     * Reports false until a surface has been created.
     */
    public boolean isPlay() {
        boolean bIsFlag = false;
        if (m_videoSurface == null) {
            return bIsFlag;
        } else {
            return m_videoSurface.isPlay();
        }
    }
    
    public boolean isAudio() {
        if (m_videoSurface == null) {
            return false;
        } else {
            return m_videoSurface.isAudio();
        }
    }
    
    /**
     * Works on the channel from m_stNetInfo; returns false when there is no surface yet.
     */
    public boolean openAudio() {
        if (m_videoSurface == null) {
            return false;
        } else {
            return m_videoSurface.openAudio(m_stNetInfo.getCh());
        }
    }
    
    public boolean closeAudio() {
        if (m_videoSurface == null) {
            return false;
        } else {
            return m_videoSurface.closeAudio(m_stNetInfo.getCh());
        }
    }
    
    /**
     * Does nothing unless the surface reports that it is playing; otherwise it stops that channel
     * and restores the play button with the spinner hidden.
     */
    public void stopPlayReal() {
        if (m_videoSurface != null && m_videoSurface.isPlay()) {
            m_videoSurface.stopPlayReal(m_stNetInfo.getCh());
            setView(PROGRESS_BAR_GONE);
            setView(BUTTON_PLAY_VISIBLE);
            setView(TEXT_SHOW_CH);
        }
    }
    
    /**
     * The flag is stored at once, so isShowBorder reflects it even before the border visibility
     * change has been handled.
     */
    public void setShowBorder(boolean flag) {
        m_bIsShowBorder = flag;
        if (flag) {
            setView(IMAGE_BOX_VISIBLE);
        } else {
            setView(IMAGE_BOX_GONE);
        }
    }
    
    public void setIsHaveVideo(boolean flag) {
        m_bIsHaveVideo = flag;
    }
    
    public boolean getIsHaveVideo() {
        return m_bIsHaveVideo;
    }
    
    public void setHidText() {
        setView(TEXT_SHOW_CLEAR);
    }
    
    /**
     * 设置是否显示播放按钮
     * */
    public void setShowPlayButton(boolean bIsFlag) {
        if (bIsFlag) {
            setView(BUTTON_PLAY_VISIBLE);
        } else {
            setView(BUTTON_PLAY_GONE);
        }
    }
    
    public boolean isShowBorder() {
        return m_bIsShowBorder;
    }
    
    public boolean isRecord() {
        if (m_videoSurface != null) {
            return m_videoSurface.isRecord();
        } else {
            return false;
        }
    }
    
    /**
     * All touches go to the gesture detector, whose return value tells the parent whether this
     * view consumed the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return m_detector.onTouchEvent(event);
    }
    
    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true from the down event is needed; without it the view would not get the rest
        // of the gesture, and taps, long presses and flings would never be detected.
        return true;
    }
    
    /**
     * Mirrors the play button's long-click listener, so a long press anywhere on the tile reports
     * the same event.
     */
    @Override
    public void onLongPress(MotionEvent e) {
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
    
    /**
     * Returns false after notifying the callback, so the tap is not reported as consumed.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (m_iCallBack != null) {
            m_iCallBack.onClickView(CMD_PLAY_CLICK, m_s32SingleIndex);
        }
        return false;
    }
    
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
    
    /**
     * The horizontal axis is checked first, so a diagonal swipe past 240 px on both axes counts as
     * horizontal. For example, a swipe from x=500 to x=200 gives 300 > 240, a left fling. Each
     * direction sends one PTZ command, shows its arrow and schedules the arrows to be hidden after
     * 200 ms. The flag starts true, so the fling is reported as consumed when PTZ is disabled or
     * there is no surface.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean flag = true;
        if (m_videoSurface != null && m_bIsCanPtz) {
            if (e1.getX() - e2.getX() > PTZ_SCREEN_DISTANCE) {
                // Mirror mode swaps the command pairs 1/2 and 3/4 while keeping the same arrow.
                if(MaApplication.isPtzMirror())
                {
                	setPtz(2);
                }
                else
                {
                	setPtz(1);
                }
                setView(IMAGE_LEFT_SHOW);
                setHiddenTime(PTZ_ROTATION_TIME);
                flag = true;
            } else if (e1.getX() - e2.getX() < -PTZ_SCREEN_DISTANCE) {
                if(MaApplication.isPtzMirror())
                {
                	setPtz(1);
                }
                else
                {
                	setPtz(2);
                }
                setView(IMAGE_RIGHT_SHOW);
                setHiddenTime(PTZ_ROTATION_TIME);
                flag = true;
            } else if (e1.getY() - e2.getY() > PTZ_SCREEN_DISTANCE) {
                if(MaApplication.isPtzMirror())
                {
                	setPtz(4);
                }
                else
                {
                	setPtz(3);
                }
                setView(IMAGE_TOP_SHOW);
                setHiddenTime(PTZ_ROTATION_TIME);
                flag = true;
            } else if (e1.getY() - e2.getY() < -PTZ_SCREEN_DISTANCE) {
                if(MaApplication.isPtzMirror())
                {
                	setPtz(3);
                }
                else
                {
                	setPtz(4);
                }
                setView(IMAGE_BOTTOM_SHOW);
                setHiddenTime(PTZ_ROTATION_TIME);
                flag = true;
            } else {
                flag = false;
            }
        }
        return flag;
    }
    
    /**
     * Does nothing before a surface exists; may be called from the timer thread through
     * HiddenTask.
     */
    public void setPtz(int command) {
        if (m_videoSurface != null) {
        	m_videoSurface.setPtz(command);
        }
    }
    
    /**
     * Cancels any pending task and its timer before scheduling a new one, so quick flings keep
     * pushing the hide back. Timer(true) runs on a daemon thread, and the delay is in
     * milliseconds.
     */
    private synchronized void setHiddenTime(int nTime) {
        if (m_task != null) {
            m_task.cancel();
            m_task = null;
        }
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
        m_task = new HiddenTask();
        m_timer = new Timer(true);
        m_timer.schedule(m_task, nTime);
    }
    
    /**
     * A single run hides all arrows and sends PTZ command 0, then clears the fields, leaving
     * setHiddenTime free to schedule again.
     */
    private class HiddenTask extends TimerTask {

        @Override
        public void run() {
            synchronized (VideoView.this) {
                // A task that was cancelled after it had already started, and then replaced, finds
                // a newer m_task here and returns without hiding anything or sending command 0.
                if (m_task != this) {
                    return;
                }
                // Uses setView because this runs on the timer thread, not the handler's thread.
                setView(IMAGE_ALL_GONE);
                setPtz(0);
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
        
    };
    
    public void setPtzCtrl(boolean bIsFlag) {
        m_bIsCanPtz = bIsFlag;
    }
    
    /**
     * Only the enable flag is stored.
     */
    public void setPtzCtrl(boolean bIsFlag, int s32CtrlStep) {
        m_bIsCanPtz = bIsFlag;
    }
    
    private void sendBroadcast(boolean bIsPlay) {
        Intent intent = new Intent();
        intent.putExtra(DATA_VIDEO_PLAY, bIsPlay);
        intent.setAction(BROADCAST_FLAG);
        m_context.sendBroadcast(intent);
    }
    
    /**
     * Only the surface is released here; a pending HiddenTask and its timer are left as they are.
     */
    public void destroy() {
        if (m_videoSurface != null) {
            m_videoSurface.destroy();
        }
    }
    
    /**
     * Creates the surface only once and replays the cached net info and handles into it, since the
     * setters above forward only to an existing surface. The view may then call surface methods
     * directly.
     */
    public void initSurface() {
    	LogUtil.d("initSurface()");
        if (m_videoSurface == null) {
            m_videoSurface = new VideoSurface(m_context);
            m_videoSurface.setBackgroundResource(R.color.black);
            if (m_stNetInfo != null)
                m_videoSurface.setNetInfo(m_stNetInfo);
            m_videoSurface.setNetManage(m_s64NetManage);
            m_videoSurface.setNetManageAll(m_s64NetManageAll);
            // The surface fills m_layoutReal, which holds the video area of the inflated layout.
            m_layoutReal.addView(m_videoSurface, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // Surface events return through setView, so codes 0, 1, 3, 4 and 6 reach m_handler's
            // switch on the handler's thread, whichever thread raised them.
            m_videoSurface.setVideoListener(new VideoListener() {
                @Override
                public void onVideoCallBack(int s32What, int s32Num) {
                    setView(s32What, s32Num);
                }
            });
        }
    }
    
    /**
     * 设置是否显示加载圆圈
     * */
    public void setShowProgressBar(boolean flag) {
        if (flag) {
            setView(PROGRESS_BAR_VISIBLE);
        } else {
            setView(PROGRESS_BAR_GONE);
        }
    }
    
    public void shotScreen() {
        if (m_videoSurface != null) {
            m_videoSurface.shotScreen();
        }
    }
    
    public void startRecord() {
        if (m_videoSurface != null) {
            m_videoSurface.startRecord();
        }
    }
    
    public void stopRecord() {
        if (m_videoSurface != null) {
            m_videoSurface.stopRecord();
        }
    }
    
    public void pausePlayback() {
        if (m_videoSurface != null) {
            m_videoSurface.pausePlayback();
        }
    }
    
    /**
     * Creates the surface if needed, splits the start time into h:m:s and packs the request as XML
     * for the surface. For example, s32TimeSec 45296 gives Hour 12, Min 34 and Sec 56, while
     * SecLen keeps the full 45296. The s32RecordTime argument is sent as RecordType.
     */
    @Override
    public void setWaitReplayTime(String strDevId, int s32Ch, int s32RecordTime, short s16Year, byte s8Mon, byte s8Day, int s32TimeSec) {
        LogUtil.d("setWaitReplayTime");
        initSurface();
        if (m_videoSurface != null) {
            int s32Hour = s32TimeSec / 3600;
            int s32Min = (s32TimeSec - s32Hour * 3600) / 60;
            int s32Sec = s32TimeSec - s32Hour * 3600 - s32Min * 60;
            HashMap<String, String> editMapLabel = new HashMap<String, String>();
            editMapLabel.put("DevId", XmlDevice.setStrValue(strDevId));
            editMapLabel.put("Channel", XmlDevice.setS32Value(s32Ch));
            // The short and byte date fields are widened to int; a byte month or day above 127
            // would arrive negative.
            editMapLabel.put("Year", XmlDevice.setS32Value(s16Year));
            editMapLabel.put("Month", XmlDevice.setS32Value(s8Mon));
            editMapLabel.put("Day", XmlDevice.setS32Value(s8Day));
            editMapLabel.put("Hour", XmlDevice.setS32Value(s32Hour));
            editMapLabel.put("Min", XmlDevice.setS32Value(s32Min));
            editMapLabel.put("Sec", XmlDevice.setS32Value(s32Sec));
            editMapLabel.put("SecLen", XmlDevice.setS32Value(s32TimeSec));
            editMapLabel.put("RecordType", XmlDevice.setS32Value(s32RecordTime));
            byte[] bytesXml = XmlDevice.setSimplePara("Pat", "StartDevReplay", editMapLabel, null);
            m_videoSurface.setWaitReplayTime(bytesXml);
            // Changes visibility directly rather than through setView, so this method must be
            // called on the view's UI thread.
            m_btnPlay.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void stopReplay() {
        if (m_videoSurface != null) {
            m_videoSurface.stopPlayback();
        }
    }
    
    public void startPlayLocalFile(String strFile)
    {
    	// initSurface guarantees m_videoSurface is non-null for the call below.
    	initSurface();
        setView(TEXT_SHOW_CLEAR);
        setView(BUTTON_PLAY_GONE);
        m_videoSurface.startPlayLocalFile(strFile);
    }
    
    public void stopPlayLocalFile()
    {
        if (m_videoSurface != null) {
            m_videoSurface.stopPlayLocalFile();
        }
    }
    
    public void setShowPlaySeekBar()
    {
    	// Nothing in this view hides the time row again once it is shown, and it is changed
    	// directly, so this must be called on the UI thread.
    	m_layoutTime.setVisibility(View.VISIBLE);
    }
}
