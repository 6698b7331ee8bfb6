/*
 * Shows live video from one device, chosen by the map passed in the launching intent, with
 * on-screen controls for play/stop, screenshots, audio, local recording, stream switching and full
 * screen, a tab row that swaps three control fragments, and a press-and-hold talk button. onCreate
 * reads the device map and builds views and fragments, then createVideoAndTalk builds a single
 * VideoView (held by MaRealSingleFragment) and a TalkBack. onPause, screen-off broadcasts and
 * onDestroy tear both down, and onResume or screen-on rebuilds them, with m_bIsDestroyVideo
 * keeping create and destroy paired. Button icons change through messages to m_handlerUI, which
 * also restarts a timer whose task hides the control bar five seconds after the latest tap. After
 * a screenshot, pictures in one folder are scaled down and copied into a second folder.
 */
package com.activity.defense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.activity.panel.MaBaseFragmentActivity;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.quarevex.MaArmFragment;
import com.quarevex.MaIpcFunctionFragment;
import com.quarevex.MaRealSingleFragment;
import com.quarevex.MaTalkbackFragment;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.struct.StructNetInfo;
import com.util.ButtonUtil;
import com.util.PermissionUtil;
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;
import com.view.CustomDialog;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MaIpcVideoActivity extends MaBaseFragmentActivity
{
    /**
     * Also used as the wake lock tag in onCreate.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Custom broadcast action whose boolean extra under DATA_VIDEO_PLAY the receiver turns into
     * the play or stop icon.
     */
    private final String BROADCAST_FLAG = "com.zendevel.RealView";
    private Button      m_btnStop, m_btnClose;
    
    /**
     * m_bIsLandScape follows the current orientation and decides what the full-screen button and
     * the back key do. m_bIsSmooth is true while the startRealPlay stream is shown.
     * m_bIsDestroyVideo is true after destroyVideoAndTalk and false after createVideoAndTalk.
     * m_bIsResumed lets a screen-on broadcast rebuild video only while the activity is in the
     * foreground.
     */
    private boolean     m_bIsLandScape,
                        m_bIsSmooth,
                        m_bIsDestroyVideo,
                        m_bIsResumed;
    /**
     * m_bIsOpenAudio is the current live-audio state, flipped by videoCtrlAudio and reset to false
     * by createVideoView; m_bIsOpenPtz records whether the video fragment accepted PTZ control on
     * a touch.
     */
    public boolean      m_bIsOpenAudio,
                        m_bIsOpenPtz;
    
    private Button      m_btnVideoAudio,
                        m_btnVideoRecord,
                        m_btnVideoScreen, 
                        m_btnVideoStream;
    
    private LinearLayout    m_layoutVideoCtrl,
                            m_titleBar;
    private RadioGroup      m_rgFragmentCtrl;
    private FrameLayout     m_flCtrl;
    private MaArmFragment           m_armFragment ;
    private MaIpcFunctionFragment   m_ipcFunctionFragment;
    private MaTalkbackFragment      m_talkbackFragment;
    private MaRealSingleFragment    m_realSingleFragment;

    private HiddenTask          m_task;
    private Timer               m_timer;
    /**
     * Holds exactly one element, the channel 0 view. createVideoView replaces the array and
     * destroyVideoView nulls its only slot, so m_videoView[0] is non-null only between those two
     * calls.
     */
    private VideoView[]         m_videoView;
    private TalkBack            m_talkBack;
    
    /**
     * m_readDir is the folder listed after a screenshot and m_writeDir is where scaled copies go.
     * Both are joined directly to bare file names, so each must end with a path separator.
     */
    private String              m_strDevId,
                                m_readDir,
                                m_writeDir;
    /**
     * Scratch state reused by getImage and saveImage; nothing in them is needed between calls.
     */
    private String[]            m_arrayFileName;
    private File                m_files;
    private ReceiveBroadCast    m_receiveBroadCast;
    
    private int                 m_s32Chs;
    
    private TalkBackDialog      m_dialogWait;
    
    /**
     * Device record from the launching intent. The keys read here are Channels, DevId, DevAlias,
     * AlarmState, DevType and P2pId, each cast to String.
     */
    private HashMap<String, Object> m_hmData;
    
    /**
     * Screen-bright lock acquired in onResume and released in onStop, so the display stays lit
     * while the activity is visible.
     */
    private PowerManager.WakeLock m_wakeLock;
    

    private final String DATA_VIDEO_PLAY = "DATA_VIDEO_PLAY";

    /**
     * Message codes for m_handlerUI, always sent with sendEmptyMessage; the last two drive the
     * auto-hide cycle of the control bar.
     */
    private final int VIDEO_PLAY_SHOW               = 0x01;
    private final int VIDEO_STOP_SHOW               = 0x02;
    private final int VIDEO_VOICE_OPEN_SHOW         = 0x03;
    private final int VIDEO_VOICE_CLOSE_SHOW        = 0x04;
    private final int VIDEO_CTRL_BAR_HIDDEN         = 0x05;
    private final int VIDEO_CTRL_BAR_SHOW           = 0x06;
    //界面Activity往ui方面发送消息处理的Handler
    Handler m_handlerUI = new Handler()
    {
        // Created without a Looper argument, the handler is bound to the thread that builds the
        // activity, so views are changed only there even when HiddenTask posts from its timer
        // thread.
        public void handleMessage(Message p_msg)
        {
            switch(p_msg.what)
            {
                //播放
                case VIDEO_PLAY_SHOW:
                    m_btnStop.setBackgroundResource(R.drawable.video_ctrl_stop);
                    break;
                
                //停止          
                case VIDEO_STOP_SHOW:
                    m_btnStop.setBackgroundResource(R.drawable.video_ctrl_start);
                    break;
                
                //打开音频          
                case VIDEO_VOICE_OPEN_SHOW:
                    m_btnVideoAudio.setBackgroundResource(R.drawable.video_ctrl_open_audio);
                    break;
                
                //关闭音频          
                case VIDEO_VOICE_CLOSE_SHOW:
                    m_btnVideoAudio.setBackgroundResource(R.drawable.video_ctrl_close_audio);
                    break;
                
                //隐藏控制条          
                case VIDEO_CTRL_BAR_HIDDEN:
                    m_layoutVideoCtrl.setVisibility(View.GONE);

                    break;
                    
                //显示控制条
                case VIDEO_CTRL_BAR_SHOW:   
                    m_layoutVideoCtrl.setVisibility(View.VISIBLE);

                    // Each show restarts the countdown: setHiddenTime cancels any pending
                    // HiddenTask, so the bar hides 5000 ms after the latest show, not the first.
                    setHiddenTime(5000);
                    break;

                default:
                    break;
            }
            super.handleMessage(p_msg);
        }
    };
    
    private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup p_group, int p_s32CheckedId)
        {
            //当前选中下标
            int s32Index = p_group.indexOfChild(p_group.findViewById(p_s32CheckedId));
            // Tabs are chosen by their position in the group, not by id: 0 is the arm fragment, 1
            // the function fragment, 2 the talkback fragment. commitAllowingStateLoss lets the
            // swap go through even after the activity state has been saved.
            if (0 == s32Index)
            {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.layout_fragmentCtrl, m_armFragment).commitAllowingStateLoss();
            }
            else if (1 == s32Index)
            {
                if (null == m_ipcFunctionFragment)
                {   
                    m_ipcFunctionFragment = new MaIpcFunctionFragment();
                }
                // The device id is set each time the tab is picked, so a fragment just created
                // above also gets it.
                m_ipcFunctionFragment.setDevId(m_strDevId);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.layout_fragmentCtrl, m_ipcFunctionFragment).commitAllowingStateLoss();
            }
            else if (2 == s32Index)
            {
                // Without permission the talkback tab is not shown. Instead, showDialog's button
                // checks tab 0 again, which runs back through this listener and installs the arm
                // fragment.
                if (false == PermissionUtil.isHasPermission(MaIpcVideoActivity.this))
                {
                    showDialog();
                }
                else
                {    
                    if (null == m_talkbackFragment)
                    {
                        m_talkbackFragment = new MaTalkbackFragment();
                    }
                    // Hands over the current TalkBack and audio state, since createVideoAndTalk
                    // replaces both after a pause or screen-off.
                    m_talkbackFragment.setTalkBack(m_talkBack);
                    m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.layout_fragmentCtrl, m_talkbackFragment).commitAllowingStateLoss();
                }
            }
        }
    };
    
    View.OnClickListener m_onClickListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View p_view) 
        {
            int s32Id = p_view.getId();
            switch (s32Id) 
            {
                //返回
                case R.id.tv_back:
                    finish();
                    break;
                    
                //停止或开始视频
                case R.id.btn_stop:
                    // Every control tap first re-shows the bar and restarts its hide timer.
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // Toggles live playback and sets the matching icon; a play-state broadcast
                    // handled by the receiver can also change this icon.
                    if (m_videoView[0].isPlay())
                    {
                        m_videoView[0].stopPlayReal();
                        m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                    }
                    else
                    {
                        m_videoView[0].startRealPlay();
                        m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                    }
                    break;

                    
                //截屏操作
                case R.id.btn_screenshot:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_videoView[0].isPlay())
                    {
                        // After the shot, getImage makes scaled copies of the pictures in the read
                        // folder; while the video is stopped, the tap only re-shows the bar.
                        m_videoView[0].shotScreen();
                        ToastUtil.showTips(R.string.vedio_shot_screen_succeed);
                        getImage();
                    }
                    break;
                    
                //是否开启声音
                case R.id.btn_audio:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_videoView[0].isPlay())
                    {
                        // Passing the current state makes videoCtrlAudio act as a toggle. The
                        // talkback fragment then gets the new state so both audio controls agree.
                        videoCtrlAudio(m_bIsOpenAudio);
                        if (null != m_talkbackFragment)
                        {    
                            m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                        }
                    }
                    break;
                    
                //本地录像操作
                case R.id.btn_record:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_videoView[0].isPlay())
                    {
                        // Recording only starts or stops while video plays; the record icon and
                        // the toast follow the new state.
                        if (m_videoView[0].isRecord())
                        {
                            m_videoView[0].stopRecord();
                            m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record);
                            ToastUtil.showTips(R.string.vedio_stop_replay_local);
                        }
                        else
                        {
                            m_videoView[0].startRecord();
                            m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record_stop);
                            ToastUtil.showTips(R.string.vedio_start_replay_local);
                        }
                    }
                    break;
                    
                // 设置
                case R.id.btn_right:
                    // The settings screen gets the device id, channel count, converted device type
                    // and P2P id as extras under these keys.
                    Intent it = new Intent(MaIpcVideoActivity.this, MaSettingDevActivity.class);
                    it.putExtra("IT_DEV_ID", m_strDevId);
                    it.putExtra("IT_DEV_CH", m_s32Chs);
                    it.putExtra("IT_DEV_TYPE", XmlDevice.changeStrToS64((String)m_hmData.get("DevType")));
                    it.putExtra("IT_DEV_DID", (String)m_hmData.get("P2pId"));
                    startActivity(it);
                    break;
                    
                //横屏操作
                case R.id.btn_full_screen:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // The button only requests an orientation; the layout itself changes in
                    // onConfigurationChanged once the rotation happens.
                    if (m_bIsLandScape)
                    {
                        exitFullScreen();
                    }
                    else
                    {
                        enterFullScreen();
                    }
                    break;
                    
                // 流畅或标清
                case R.id.tv_video_stream:
                    changeVedioStream();
                    break;   
                    
                //关闭对讲按钮   
                case R.id.btn_close:
                // Both close controls hide the talkback strip and stop the TalkBack, which stays
                // created until destroyTalkBack.
                case R.id.iv_close:
                    m_btnClose.setVisibility(View.GONE);
                    LinearLayout layout = (LinearLayout) findViewById(R.id.ll_talkback);
                    layout.setVisibility(View.GONE);
                    m_talkBack.stop();
                    break;
                    
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features and flags are set before setContentView; requestWindowFeature has to
        // come first to take effect.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MaIpcVideoActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        MaIpcVideoActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Sensor orientation lets the device rotate freely. The full-screen button later forces
        // one orientation, and onConfigurationChanged restores this mode.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); 
        
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE); 
        // ON_AFTER_RELEASE keeps the screen lit for a short time after the lock is released
        // instead of turning it off at once.
        m_wakeLock = powerManager.newWakeLock 
                (PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG); 
        
        setContentView(R.layout.activity_ma_ipc_video);
        
        
        m_readDir                   = MaApplication.getPicPath();
        m_writeDir                  = MaApplication.getZoomPicture();
        
        m_flCtrl                    = (FrameLayout) findViewById(R.id.fl_ctrl);
        m_titleBar                  = (LinearLayout) findViewById(R.id.title_bar);

        Button btnSetting           = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        btnSetting.setVisibility(View.VISIBLE);
        btnSetting.setText(R.string.all_setting);
        m_layoutVideoCtrl           = (LinearLayout)findViewById(R.id.layout_videoCtrl);

        //以Intent调用时传送过来设备信息
        m_hmData                    = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        if (m_hmData == null)
        {
            finish();
        }
        // The channel count is parsed only to be forwarded to the settings screen; playback below
        // always uses channel 0.
        m_s32Chs                    = XmlDevice.changeStrToS32((String)m_hmData.get("Channels"));
        m_strDevId                  = (String)m_hmData.get("DevId"); 
        String strTitle             = (String)m_hmData.get("DevAlias");
                    
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(strTitle);
        ViewUtil.setViewListener(this, R.id.tv_back, m_onClickListener);
        
        m_btnStop                   = ButtonUtil.setButtonListener(this, R.id.btn_stop, m_onClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_screenshot, m_onClickListener);
        m_btnVideoAudio             = ButtonUtil.setButtonListener(this, R.id.btn_audio, m_onClickListener);
        m_btnVideoRecord            = ButtonUtil.setButtonListener(this, R.id.btn_record, m_onClickListener);
        m_btnVideoScreen            = ButtonUtil.setButtonListener(this, R.id.btn_full_screen, m_onClickListener);
        m_btnVideoStream            = ButtonUtil.setButtonListener(this, R.id.tv_video_stream, m_onClickListener);        
        m_btnClose                  = ButtonUtil.setButtonListener(this, R.id.btn_close, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);
        m_dialogWait                = new TalkBackDialog(MaIpcVideoActivity.this);
        m_dialogWait.setText(R.string.vedio_start_talkback);
        
        int s32AlarmState           = XmlDevice.changeStrToS32((String)m_hmData.get("AlarmState"));
        // The alarm state from the record seeds the arm fragment; later ACTION_UPDATE broadcasts
        // for this device update it.
        m_armFragment               = new MaArmFragment(R.layout.fregment_ma_arm,
                                                        s32AlarmState);
        // Fragments are created before createVideoAndTalk so that createVideoView and
        // createTalkBack can hand them the audio state and the TalkBack.
        m_ipcFunctionFragment       = new MaIpcFunctionFragment();
        m_talkbackFragment          = new MaTalkbackFragment();

        createVideoAndTalk();
        
        //注册事件
        ((Button)findViewById(R.id.btn_talk)).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View p_v, MotionEvent p_event)
            {
                // Press-and-hold talk. On press, the TalkBack is silenced, the wait dialog shows
                // and live audio is closed if it was open. On release, silence ends, the dialog
                // closes and live audio is opened if it is closed at that moment.
                switch (p_event.getAction()) 
                {
                    case MotionEvent.ACTION_DOWN:
                        //静音操作
                        m_talkBack.setSilent(true);    //说话时静音
                        m_dialogWait.show();
                        if (m_bIsOpenAudio)
                        {
                            videoCtrlAudio(m_bIsOpenAudio);
                            if (null != m_talkbackFragment)
                            {    
                                m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        //取消静音
                        m_talkBack.setSilent(false);  //不说话时取消静音
                        m_dialogWait.dismiss();
                        if (!m_bIsOpenAudio)
                        {
                            videoCtrlAudio(m_bIsOpenAudio);
                            if (null != m_talkbackFragment)
                            {    
                                m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                            }
                        }
                        break;
                    default:
                        break;
                
                }
                // Returning false leaves the event unconsumed, so the button still does its normal
                // press handling.
                return false;
            }
        });
    
        m_rgFragmentCtrl = (RadioGroup)findViewById(R.id.rg_fragmentCtrl);
        m_rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);
        ((RadioButton)m_rgFragmentCtrl.getChildAt(0)).setChecked(true);
        // Starts with the closed-audio icon and a visible bar that hides after five seconds.
        m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
        m_armFragment.setDevId(m_strDevId);
        // The receiver stays registered for the whole life of the activity; onDestroy unregisters
        // it.
        registerReceiver();
    }

    @Override
    public boolean onTouchEvent(MotionEvent p_event) 
    {
        // Touches not taken by child views arrive here. Each one retries enabling PTZ on the video
        // fragment until setPtzCtrl returns true, and after that no more calls are made.
        if (!m_bIsOpenPtz)
        {
            m_bIsOpenPtz = m_realSingleFragment.setPtzCtrl(true);
        }
        return super.onTouchEvent(p_event);
    }
    
    private void registerReceiver()
    {
        m_receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_FLAG);
        intentFilter.addAction("ACTION_UPDATE");
        // Screen events let the activity release the stream when the display turns off and rebuild
        // it when it turns back on.
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF); 
        intentFilter.addAction(Intent.ACTION_SCREEN_ON); 
        registerReceiver(m_receiveBroadCast, intentFilter);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        m_bIsResumed = true;
        if (null != m_wakeLock && !m_wakeLock.isHeld()) { 
            m_wakeLock.acquire(); 
        }
        
        // Rebuilds what onPause or a screen-off broadcast tore down.
        if (m_bIsDestroyVideo)
        {
            createVideoAndTalk();
        }
    }
    
    @Override
    protected void onPause() {
      // Cleared first, so a screen-on broadcast arriving while paused does not rebuild the video.
      m_bIsResumed = false;
      if (!m_bIsDestroyVideo)
      {
          // Video and talkback are released on every pause, so returning to the screen always
          // starts from a fresh VideoView and TalkBack.
          destroyVideoAndTalk();
      }
      super.onPause();
    }
    
    @Override
    protected void onStop() 
    { 
        // The wake lock is held only between onResume and onStop.
        if (!(null == m_wakeLock) && m_wakeLock.isHeld()) { 
            m_wakeLock.release(); 
        }
        
        super.onStop(); 
    }
    
    /**
     * The flag is set only after both objects exist; callers check it so that nothing is built
     * twice.
     */
    private void createVideoAndTalk()
    {
        createVideoView();
        createTalkBack();
        m_bIsDestroyVideo = false;
    }
    
    /**
     * Every teardown goes through here, so the flag marks both objects as gone together.
     */
    private void destroyVideoAndTalk()
    {
        destroyVideoView();
        destroyTalkBack();
        m_bIsDestroyVideo = true;
    }
    
    @Override
    protected void onDestroy() {
        if (null != m_receiveBroadCast)
        {
            unregisterReceiver(m_receiveBroadCast);
        }
        // Usually already torn down in onPause; this covers the case where the flag still shows
        // the video built.
        if (!m_bIsDestroyVideo)
        {
            destroyVideoAndTalk();
        }
        super.onDestroy();
    }
    
    private void showDialog()
    {
        // One-button prompt whose only action returns to the arm tab and closes the dialog.
        CustomDialog.Builder buider = new CustomDialog.Builder(this);
        buider.setTitle(R.string.vedio_record_permissions_prompt);
        buider.setMessage(R.string.vedio_all_permissions_prompt_content);
        buider.setPositiveButton(R.string.all_sure, 
                                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface p_dialog, int p_s32Which) {
                ((RadioButton)m_rgFragmentCtrl.getChildAt(0)).setChecked(true);
                p_dialog.cancel();
            }
        });
        buider.create().show();
    }
    
    public void exitFullScreen()
    {
        // The sensor variants still let the device flip within portrait or landscape;
        // onConfigurationChanged later returns to free rotation.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    } 
    
    public void enterFullScreen()
    {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }  
    
    /**
     * showBar and hideBar clear or set FLAG_FULLSCREEN on the window to show or hide the status
     * bar.
     */
    private void showBar() { 
        WindowManager.LayoutParams attrs = getWindow().getAttributes(); 
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        getWindow().setAttributes(attrs); 
    } 
    
    private void hideBar() { 
        WindowManager.LayoutParams attrs = getWindow().getAttributes(); 
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN; 
        getWindow().setAttributes(attrs); 
    } 
    
	@Override
    public void onConfigurationChanged(Configuration p_newConfig)
    {
        // Landscape hides the tab area, status bar and title so the video fills the screen;
        // portrait restores them. The full-screen icon follows the orientation in both cases.
        if (p_newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            m_bIsLandScape = true;
            m_flCtrl.setVisibility(View.GONE);
            hideBar();
            m_titleBar.setVisibility(View.GONE);
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
        }
        else
        {
            m_bIsLandScape = false;
            m_flCtrl.setVisibility(View.VISIBLE);
            showBar();
            m_titleBar.setVisibility(View.VISIBLE);
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
        }
        
        // Undoes the fixed orientation requested by enterFullScreen or exitFullScreen, so after
        // the switch the device rotates by sensor again.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); 
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onConfigurationChanged(p_newConfig);
    }
    
    /**
     * Takes the state before the change: true closes audio, false opens it, so callers that pass
     * m_bIsOpenAudio get a toggle. Example: with audio open, videoCtrlAudio(true) calls
     * closeAudio, posts the closed icon and stores false.
     */
    public void videoCtrlAudio(boolean p_bIsOpenAudio)
    {
        
        if (p_bIsOpenAudio)
        {
            m_videoView[0].closeAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
            m_bIsOpenAudio = false;
        }
        else
        {
            m_videoView[0].openAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_OPEN_SHOW);
            m_bIsOpenAudio = true;
        }
    }
    
    /**
     * While m_bIsSmooth is true, a tap stops playback, starts startRealPlayMain and shows the
     * standard label; the next tap goes back to startRealPlay. Either way the stream is restarted,
     * even if it was stopped before.
     */
    private void changeVedioStream()
    {
        if (m_bIsSmooth)
        {
            m_videoView[0].stopPlayReal();
            m_videoView[0].startRealPlayMain();
            m_btnVideoStream.setText(R.string.vedio_standard);
        }
        else
        {
            m_videoView[0].stopPlayReal();
            m_videoView[0].startRealPlay();
            m_btnVideoStream.setText(R.string.vedio_smooth);
        }
        m_bIsSmooth = !m_bIsSmooth;
    }
    
    /**
     * Scans every file in m_readDir and writes a scaled copy of each, under the same name, into
     * m_writeDir. Each file is still decoded every time, but saveImage skips names that already
     * exist, so only new pictures are written.
     */
    private void getImage()
    {
        m_files             = new File(m_readDir);
        m_arrayFileName     = m_files.list();
        
        //将截图缩小后另存
        for (String tmp : m_arrayFileName)
        {
            String strReadFilePath  = m_readDir + tmp;
            String strOutFilePath   = m_writeDir + tmp;
            Bitmap bmpScale         = scaleImage(strReadFilePath);
            if (bmpScale != null) {
                saveImage(bmpScale, strOutFilePath);
            }
        }
      
    }
    
    /**
     * Two-pass decode: with inJustDecodeBounds set, the first pass reads only the size, and the
     * second pass decodes pixels using the computed inSampleSize.
     */
    private Bitmap scaleImage(String p_strPath)
    {
        BitmapFactory.Options opt =  new  BitmapFactory.Options();
        opt.inJustDecodeBounds =  true ;
        BitmapFactory.decodeFile(p_strPath, opt); 

        int s32ImageWidth   = opt.outWidth ; 
        int s32ImageHeight  = opt.outHeight ;
        int s32Scale        = 1;


        // Integer division gives per-axis ratios, and the larger one becomes the sample size.
        // Examples: 1080x1920 gives 4 and 4, so scale 4; 1920x1080 gives 7 and 2, so scale 7,
        // which BitmapFactory rounds down to 4; 200x300 gives 0 and 0, so scale stays 1. An
        // unreadable file reports -1 sizes, both ratios become 0, and the second decode returns
        // null, which getImage skips.
        s32ImageWidth   = s32ImageWidth / 270;
        s32ImageHeight  = s32ImageHeight / 480;
        
        if (s32ImageWidth >= s32ImageHeight && s32ImageWidth >= 1)
        {
            s32Scale = s32ImageWidth;
        }
        else if (s32ImageWidth < s32ImageHeight && s32ImageHeight >= 1)
        {
            s32Scale = s32ImageHeight;
        }
        opt.inSampleSize =  s32Scale;
        opt.inJustDecodeBounds =  false ;
        Bitmap bm = BitmapFactory.decodeFile(p_strPath, opt); 
        return bm;
    }

    private void saveImage(Bitmap p_bitmap,String p_strPath)
    {
        // An existing file is left untouched, so each name is written at most once.
        m_files = new File(p_strPath);
        if (!m_files.exists())
        {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(m_files);
                // PNG is lossless, so the quality argument of 100 has no effect. The stream is
                // flushed only when compress succeeds, and the finally block closes it on every
                // path.
                if (p_bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
                {
                    out.flush();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null)
                {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    //按键按下的操作  
    @Override
    public boolean onKeyDown(int p_s32KeyCode, KeyEvent p_keyEvent)
    { 
        // In landscape, Back only returns to portrait; in portrait it finishes the activity.
        // Repeats from a held key are ignored, and false is returned for every key.
        if((p_s32KeyCode == KeyEvent.KEYCODE_BACK) && (p_keyEvent.getRepeatCount() == 0))
        {
            if (m_bIsLandScape)
            {
                exitFullScreen();
            }
            else
            {
                finish();
            }
        }
        return false;
    }
    
    /**
     * Resets the stream, PTZ and audio flags and their icons so they match the newly built view,
     * then tells the talkback fragment that audio is closed.
     */
    private void createVideoView()
    {
        m_bIsSmooth         = true;
        m_bIsOpenPtz        = false;
        m_bIsOpenAudio      = false;
        m_btnVideoStream.setText(R.string.vedio_smooth);
        m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record);
        m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        if (null != m_talkbackFragment)
        {
            m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
        }
        
        //申请视频窗口的空间
        m_videoView         = new VideoView[1];
        m_realSingleFragment= new MaRealSingleFragment();
        VideoView vidView   = new VideoView(MaIpcVideoActivity.this);
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(MaApplication.getRegAddress());
        stNetInfo.setPort(MaApplication.getRegPort());
        stNetInfo.setName(MaApplication.getAccount());
        
        String strP2pId     = (String)m_hmData.get("P2pId");
        // If P2P is available and the record has a P2P id, the view gets that id, the app's
        // connection mode for this device and the NetManageAll handle. Otherwise it gets type 5
        // and only the NetManage handle.
        if (MaApplication.isHaveP2p() && !TextUtils.isEmpty(strP2pId))
        {
            stNetInfo.setDid(strP2pId);
            stNetInfo.setType(MaApplication.getConnectionMode(m_strDevId));
        }
        else
        {
            stNetInfo.setType(5);
        }
        
        stNetInfo.setId(m_strDevId);
        // Always channel 0, whatever the Channels value says.
        stNetInfo.setCh(0);
        vidView.setNetInfo(stNetInfo);
        vidView.setNetManage(NetManage.getSingleton().getManage());
        if (MaApplication.isHaveP2p() && !TextUtils.isEmpty(strP2pId))
        {
            vidView.setNetManageAll(NetManageAll.getSingleton().getManageAll());
        }
        vidView.setPtzCtrl(true);
        
        //设置点击回调函数
        vidView.setOnClick(new VideoView.ICallBack()
        {
            @Override
            public void onClickView(int p_s32Cmd, int p_s32Id)
            {
                // Command 1 is a click: it re-shows the bar and asks the fragment to play the
                // clicked view.
                if (1 == p_s32Cmd) // 1表示点击事件
                {
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    m_realSingleFragment.playRealView(p_s32Id);
                }
            }
        }, 0);
        m_videoView[0]      = vidView;
        // The fragment gets the same array, and it is the fragment that puts the view into the
        // video layout.
        m_realSingleFragment.setReal(m_videoView);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_fragmentVideo, m_realSingleFragment).commitAllowingStateLoss();

        // The flag and icon are taken from the current orientation, since the device may have
        // rotated while the view was torn down.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
        {
            m_bIsLandScape = false;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
        }
        else
        {
            m_bIsLandScape = true;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
        }
        
    }
    
    private void destroyVideoView()
    {
        // Stops playback before destroying, then nulls the slot, so a second call does nothing.
        if (null != m_videoView[0])
        {
            if (m_videoView[0].isPlay())
            {
                m_videoView[0].stopPlayReal();
            }
            m_videoView[0].destroy();
            m_videoView[0] = null;
        }
    }
    
    private void createTalkBack()
    {
        // A new TalkBack is built on every create; giving it to the fragment means the fragment
        // never keeps the one just destroyed.
        m_talkBack      = new TalkBack(MaIpcVideoActivity.this);
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(MaApplication.getRegAddress());
        stNetInfo.setPort(MaApplication.getRegPort());
        stNetInfo.setName(MaApplication.getAccount());
        String strDevId = (String)m_hmData.get("DevId");
        stNetInfo.setId(strDevId);
        m_talkBack.setNetInfo(stNetInfo);
        if (null != m_talkbackFragment)
        {
            m_talkbackFragment.setTalkBack(m_talkBack);
        }
    }
    
    private void destroyTalkBack()
    {
        // Stops, then destroys; both calls assume createTalkBack has already run.
        m_talkBack.stop();
        m_talkBack.destroy();
    }

    /**
     * Synchronized on the activity, the same lock HiddenTask.run takes, so rescheduling and a
     * firing task never interleave. Cancels the old task and timer, then starts a daemon timer for
     * one run after p_s32Time milliseconds.
     */
    private synchronized void setHiddenTime(int p_s32Time)
    {
        if (m_task != null)
        {
            m_task.cancel();
            m_task = null;
        }
        
        if (m_timer != null)
        {
            m_timer.cancel();
            m_timer = null;
        }
        
        m_task = new HiddenTask();
        m_timer = new Timer(true);
        m_timer.schedule(m_task, p_s32Time); 
    }

    private class HiddenTask extends TimerTask 
    {
        @Override
        public void run() 
        {
            synchronized (MaIpcVideoActivity.this)
            {
                // A task that setHiddenTime has already replaced returns without hiding the bar.
                if (m_task != this)
                {
                    return;
                }
                // Posts to the handler instead of touching views from the timer thread, then
                // clears both fields so the next setHiddenTime starts clean.
                m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
                
                m_task.cancel();
                m_task = null;
                
                if (m_timer != null)
                {
                    m_timer.cancel();
                    m_timer = null;
                }
            }
        }
    }

    public class ReceiveBroadCast extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context p_context, Intent p_intent)
        {
            String strAction = p_intent.getAction();

            if (strAction.equals("ACTION_UPDATE"))
            {
                String strDevId                 = p_intent.getStringExtra("IT_DEV_ID");
                int s32AlarmStatus              = p_intent.getIntExtra("AlarmStatus", -1);
                // -1 is the default when the AlarmStatus extra is missing; updates for other
                // devices are ignored.
                if (m_strDevId.equals(strDevId) && s32AlarmStatus != -1)
                {
                    m_armFragment.setAlarmState(s32AlarmStatus);
                }
            }
            else if (strAction.equals(Intent.ACTION_SCREEN_ON))
            {
                // Rebuilds only while resumed; if the activity is paused, onResume does it
                // instead.
                if (m_bIsDestroyVideo && m_bIsResumed)
                {
                    createVideoAndTalk();
                }
            }
            else if (strAction.equals(Intent.ACTION_SCREEN_OFF))
            {
                if (!m_bIsDestroyVideo)
                {
                    destroyVideoAndTalk();
                }
            }
            else if (strAction.equals(BROADCAST_FLAG))
            {
                // A missing extra counts as stopped.
                boolean bIsPlay = p_intent.getBooleanExtra(DATA_VIDEO_PLAY, false);
                if (bIsPlay)
                {
                    m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                }
                else
                {
                    m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                }
            }
        }
    }
    
    @Override
    public void finish() 
    {
        super.finish();
        // Slide animations replace the default transition; they must run right after finish, as
        // they must after startActivity below.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
    
    @Override
    public void startActivity(Intent p_intent) 
    {
        super.startActivity(p_intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
    
}
