/*
 * Shows live video from the cameras bound to one detector device, with a four-tab control area
 * under the video. On create it asks the server for the number of bound cameras and then for the
 * full list. m_handler filters that list into m_hmData, and createVideoAndTalk builds one video
 * view per kept row plus one TalkBack for the device. The views are built in onResume and on
 * screen-on, and torn down in onPause and on screen-off, with m_bIsCreateVideo and m_bIsResumed
 * deciding each step. Double taps swap the single-window and multi-window fragments. m_handlerUI
 * applies icon and control-bar changes, and a timer hides the bar five seconds after it is shown.
 */
package com.activity.defense;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zendevel.R;
import com.database.MaDataBase;
import com.quarevex.MaArmFragment;
import com.quarevex.MaChFragment;
import com.quarevex.MaFunctionFragment;
import com.quarevex.MaRealMultiFragment;
import com.quarevex.MaRealSingleFragment;
import com.quarevex.MaTalkbackFragment;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.struct.StructDocument;
import com.struct.StructNetInfo;
import com.util.ButtonUtil;
import com.util.FileUtil;
import com.util.PermissionUtil;
import com.util.SharedPreferencesUtil;
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;
import com.view.LoadingDialog;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoBaseView;
import com.view.VideoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * 关联摄像机预览 Activity
 * 
 */
public class MaRelateVideoActivity extends MaBaseFragmentActivity
{
    /**
     * Message codes for m_handlerUI: 1 and 2 set the play/stop icon, 3 and 4 the audio icon, 5 and
     * 6 hide or show the control bar, and 7 and 8 set the PTZ icon together with m_bIsOpenPtz.
     */
    private final int VIDEO_PLAY_SHOW         = 1;
    private final int VIDEO_STOP_SHOW         = 2;
    private final int VIDEO_VOICE_OPEN_SHOW   = 3;
    private final int VIDEO_VOICE_CLOSE_SHOW  = 4;
    private final int VIDEO_CTRL_BAR_HIDDEN   = 5;
    private final int VIDEO_CTRL_BAR_SHOW     = 6;
    private final int VIDEO_PTZ_START         = 7;
    private final int VIDEO_PTZ_STOP          = 8;
    /**
     * m_s32Total is the count from the first reply and the upper index of the second request.
     * m_s32Chs is the number of kept cameras and the length of m_arrayVideoView. m_s32ChSelect
     * indexes that array for every button action. m_s32TapChannel is the window of the last
     * recorded first tap.
     */
    private int       m_s32Total, m_s32Chs, m_s32TapChannel, m_s32ChSelect,
            m_s32SourceType;
    /**
     * Time in milliseconds of the tap that opened the current double-press window; it starts at 0,
     * so the first tap always opens a new window.
     */
    private long      m_tapPressedTime;
    /**
     * m_bIsOpenAudio is the state that videoCtrlAudio inverts; m_bIsOpenPtz tracks PTZ mode and is
     * also written by the VIDEO_PTZ_START and VIDEO_PTZ_STOP messages.
     */
    public boolean    m_bIsOpenAudio, m_bIsOpenPtz;
    /**
     * m_bIsTotel marks that the next reply carries only the total. m_bIsCreateVideo keeps building
     * or teardown from running twice. m_bIsMultiMode tells which video fragment is shown. m_bIsGSM
     * disables the play, stream, screenshot, audio, record and PTZ buttons and the window taps.
     */
    private boolean   m_bIsLandScape, m_bIsTotel,
            m_bIsCreateVideo, m_bIsSmooth, m_bIsMultiMode, m_bIsGSM;
    private String    m_strDevId;
    /**
     * True between onResume and onPause; the list reply and the screen-on broadcast only build
     * views while it holds.
     */
    private boolean   m_bIsResumed;

    private LinearLayout            m_titleBar, m_layoutVideoCtrl;
    private FrameLayout             m_flCtrl, m_flTalkback;
    private TalkBack                m_talkBack;
    private TalkBackDialog          m_dialogTalkBack;
    private LoadingDialog           m_dialogWait;
    private ReceiveBroadCast        m_ReceiveBroadCast;
    private RadioGroup              m_rgFragmentCtrl;

    private MaTalkbackFragment      m_talkbackFragment;

    private Button      m_btnStop, m_btnVideoScreen, m_btnVideoAudio,
            m_btnVideoPtz, m_btnVideoRecord, m_btnVideoStream;

    private PowerManager.WakeLock m_wakeLock;
    /**
     * Rows kept from the list reply after filtering; row i supplies the IPC id and channel of
     * m_arrayVideoView[i], so both always have m_s32Chs entries once built.
     */
    private List<HashMap<String, Object>> m_hmData;
    /**
     * One view per kept row; it is null before createVideoView and after destroyVideoView, and the
     * click and tab listeners return early while it is null or empty.
     */
    private VideoBaseView[]               m_arrayVideoView;

    /**
     * Timer and task that hide the control bar; setHiddenTime replaces them and the task clears
     * them, both under the activity's monitor.
     */
    private Timer        m_timer;
    private HiddenTask   m_task;
    /**
     * Scratch state for copying captured pictures: files are read from m_readDir and scaled copies
     * are written to m_writeDir under the same names.
     */
    private File         m_files;
    private String       m_readDir, m_writeDir;
    private String[]     m_arrayFileName;
    private MaArmFragment       m_armFragment;
    private MaFunctionFragment  m_functionFragment;
    private MaChFragment        m_chFragment;
    private MaRealSingleFragment m_realSingleFragment;
    private MaRealMultiFragment m_realMultiFragment;

    /**
     * Handles replies to reqGetRelateIpcListInfo on the main thread. While m_bIsTotel is set, the
     * reply carries only Total and triggers the full request. The next reply fills m_hmData and
     * rebuilds the views. A failed reply only closes the wait dialog.
     */
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if(msg.what == NetManage.MSG_XML)
            {
                StructDocument stDocument = (StructDocument)msg.obj;
                Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                // Only a reply whose label path ends in GetRelateIpcList is handled; any other XML
                // reply falls through to return false.
                if(arrayLabels[arrayLabels.length - 1]
                        .equals("GetRelateIpcList"))
                {
                    if(m_dialogWait.isShowing())
                    {
                        m_dialogWait.dismiss();
                    }
                    
                    if(XmlDevice.parseReqIsSuccess(document))
                    {
                        if(m_bIsTotel)
                        {
                            HashMap<String, String> hmData = XmlDevice
                                    .parseThird(document);
                            // A Total of 0 means the detector has no bound camera, so the screen
                            // closes instead of sending the second request.
                            m_s32Total = XmlDevice.getS32Value(hmData
                                    .get("Total"));
                            if(m_s32Total > 0)
                            {
                                m_bIsTotel = false;
                                // 请求数据
                                reqGetRelateIpcListInfo();
                            }
                            else
                            {
                                // 探测器未绑定摄像机
                                ToastUtil
                                        .showTips(R.string.vedio_no_detector_bind_camera);
                                finish();
                            }
                        }
                        else
                        {
                            // Cleared first so a repeated reply replaces the previous list instead
                            // of appending to it.
                            m_hmData.clear();
                            // Ln holds one map per returned camera row, with string values under
                            // IpcId and Channel.
                            List<HashMap<String, Object>> listData = (List<HashMap<String, Object>>)XmlDevice
                                    .parseLnList(document, arrayLabels)
                                    .get("Ln");
                            String strIpcId, strTmpIpcId;
                            int s32Channel, s32TmpChannel;
                            boolean bIsHave;
                            for(HashMap<String, Object> hashMap : listData)
                            {
                                strIpcId = XmlDevice
                                        .getStrValue((String)hashMap
                                                .get("IpcId"));
                                s32Channel = XmlDevice
                                        .getS32Value((String)hashMap
                                                .get("Channel"));
                                // Rows with an empty IPC id or a channel outside 0 to 62 are
                                // dropped; for example, channel 63 or -1 is skipped.
                                if(!TextUtils.isEmpty(strIpcId)
                                        && s32Channel > -1 && s32Channel < 63)
                                {
                                    // IPC重复性判断
                                    bIsHave = false;
                                    for(HashMap<String, Object> hm : m_hmData)
                                    {
                                        strTmpIpcId = XmlDevice
                                                .getStrValue((String)hm
                                                        .get("IpcId"));
                                        s32TmpChannel = XmlDevice
                                                .getS32Value((String)hm
                                                        .get("Channel"));
                                        // A row counts as a duplicate when its IPC id ends with an
                                        // already kept id and the channels are equal. For example,
                                        // a second row with the same id on channel 2 is dropped,
                                        // while the same id on channel 3 is kept.
                                        if(strIpcId.endsWith(strTmpIpcId)
                                                && s32Channel == s32TmpChannel)
                                        {
                                            bIsHave = true;
                                            break;
                                        }
                                    }
                                    if(!bIsHave)
                                    {
                                        m_hmData.add(hashMap);
                                    }
                                }
                            }
                            
                            // If onResume has already run, it built views while m_s32Chs was still
                            // 0, so those are torn down and rebuilt with the new count. If the
                            // activity is paused, onResume builds them later, because
                            // m_bIsCreateVideo is then false.
                            if(m_hmData.size() > 0)
                            {
                                if(m_bIsCreateVideo)
                                {
                                    destroyVideoAndTalk();
                                }
                                // Set before createVideoAndTalk because createVideoView sizes the
                                // array from it.
                                m_s32Chs = m_hmData.size();
                                if(m_bIsResumed)
                                {
                                    createVideoAndTalk();
                                }
                            }
                            else
                            {
                                // 探测器未绑定摄像机
                                ToastUtil
                                        .showTips(R.string.vedio_no_detector_bind_camera);
                                finish();
                            }
                        }
                    }
                }
            }
            return false;
        }
    });

    /**
     * Sets up the window, wake lock, views and dialogs, then starts the two-step camera list
     * request; the video views themselves are built in onResume and rebuilt when the list arrives.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this window is visible and lets the sensor choose the
        // orientation.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // Acquired in onResume and released in onStop; ON_AFTER_RELEASE keeps the screen lit a
        // little longer after the release.
        m_wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE))
                .newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ON_AFTER_RELEASE), getClass()
                        .getSimpleName());
        // Source and target folders for getImage; file names are appended to them directly, so
        // both paths need a trailing separator.
        m_readDir = FileUtil.getPicPath();
        m_writeDir = FileUtil.getZoomPicture();

        setContentView(R.layout.activity_ma_relate_video);
        m_flCtrl = (FrameLayout)findViewById(R.id.fl_ctrl);
        m_flTalkback = (FrameLayout)findViewById(R.id.fl_talkback);
        m_titleBar = (LinearLayout)findViewById(R.id.title_bar);
        m_layoutVideoCtrl = (LinearLayout)findViewById(R.id.layout_videoCtrl);
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        // The arm fragment receives the alarm state from the intent, or -1 when it is absent, and
        // the same instance is reused for every selection of the first tab.
        m_armFragment = new MaArmFragment(R.layout.fregment_ma_arm, getIntent().getIntExtra("IT_ALARM_STATE", -1));
        m_armFragment.setDevId(m_strDevId);
        // True only when the source type is neither 0 nor 1; at this point the field still holds
        // its default 0, so the flag starts false.
        m_bIsGSM = m_s32SourceType != 0 && m_s32SourceType != 1;

        ViewUtil.setViewListener(this, R.id.tv_back, m_onClickListener);
        m_btnStop = ButtonUtil.setButtonListener(this, R.id.btn_stop,
                m_onClickListener);
        m_btnVideoAudio = ButtonUtil.setButtonListener(this, R.id.btn_audio,
                m_onClickListener);
        m_btnVideoPtz = ButtonUtil.setButtonListener(this, R.id.btn_ptz,
                m_onClickListener);
        m_btnVideoRecord = ButtonUtil.setButtonListener(this, R.id.btn_record,
                m_onClickListener);
        m_btnVideoStream = ButtonUtil.setButtonListener(this,
                R.id.tv_video_stream, m_onClickListener);
        ButtonUtil.setButtonListener(this,
                R.id.btn_screenshot, m_onClickListener);
        m_btnVideoScreen = ButtonUtil.setButtonListener(this,
                R.id.btn_full_screen, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);

        m_hmData = new ArrayList<HashMap<String, Object>>();
        // Created before the first request, because reqGetRelateIpcListInfo shows this dialog.
        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setCanceledOnTouchOutside(false);

        m_dialogTalkBack = new TalkBackDialog(this);
        m_dialogTalkBack.setText(R.string.vedio_start_talkback);

        LinearLayout layoutTalkback = (LinearLayout)findViewById(R.id.layout_talkback);
        layoutTalkback.setOnClickListener(m_onClickListener);
        // Press and hold on the talkback area: on press, the talkback is set silent, the hold
        // dialog is shown and open audio is closed. On release, the dialog closes, silent is
        // cleared and closed audio is reopened. Returning false leaves the gesture to the click
        // listener as well.
        layoutTalkback.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                switch(motionEvent.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        if(m_bIsCreateVideo)
                        {
                            m_talkBack.setSilent(true);
                            m_dialogTalkBack.show();
                            // Passing the current state makes videoCtrlAudio invert it, so true
                            // here closes the audio; the talkback fragment is then told the new
                            // state.
                            if(m_bIsOpenAudio)
                            {
                                videoCtrlAudio(m_bIsOpenAudio);
                                if(m_talkbackFragment != null)
                                {
                                    m_talkbackFragment
                                            .videoCtrlAudio(m_bIsOpenAudio);
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if(m_dialogTalkBack.isShowing())
                        {
                            m_dialogTalkBack.dismiss();
                        }

                        if(m_bIsCreateVideo)
                        {
                            m_talkBack.setSilent(false);
                            // On release the audio is opened whenever it is closed at that moment,
                            // whatever its state was before the press.
                            if(!m_bIsOpenAudio)
                            {
                                videoCtrlAudio(m_bIsOpenAudio);
                                if(m_talkbackFragment != null)
                                {
                                    m_talkbackFragment
                                            .videoCtrlAudio(m_bIsOpenAudio);
                                }
                            }
                        }
                        break;
                }
                return false;
            }
        });
        
        // Selects the first tab; its fragment is attached only when createVideoAndTalk replays the
        // checked tab.
        m_rgFragmentCtrl = (RadioGroup)findViewById(R.id.rg_fragmentCtrl);
        m_rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);
        ((RadioButton)m_rgFragmentCtrl.getChildAt(0)).setChecked(true);
        
        // Starts with the closed-audio icon and the control bar shown, which also starts the
        // five-second hide timer.
        m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
        registerReceiver();
        // The first request asks only for the total; the reply in m_handler then sends the full
        // list request.
        m_bIsTotel = true;
        reqGetRelateIpcListInfo();
    }

    /**
     * 注册广播
     */
    private void registerReceiver()
    {
        // Listens for the video play-state broadcast, device state updates and screen on/off; the
        // receiver is unregistered in onDestroy.
        m_ReceiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(VideoBaseView.BROADCAST_FLAG);
        filter.addAction("ACTION_UPDATE");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(m_ReceiveBroadCast, filter);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        m_bIsResumed = true;
        if(m_wakeLock != null && !m_wakeLock.isHeld())
        {
            m_wakeLock.acquire();
        }
        // On the first resume m_s32Chs is still 0, so this builds an empty view array and a
        // talkback; the list reply rebuilds them.
        if(!m_bIsCreateVideo)
        {
            createVideoAndTalk();
        }
    }

    @Override
    protected void onPause()
    {
        // Cleared first so list replies and screen-on broadcasts during the pause build nothing;
        // views and talkback are released before the base class pauses.
        m_bIsResumed = false;
        if(m_bIsCreateVideo)
        {
            destroyVideoAndTalk();
        }
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        // Pairs with the isHeld check in onResume, so the lock is taken and released at most once
        // per visible period.
        if(m_wakeLock != null && m_wakeLock.isHeld())
        {
            m_wakeLock.release();
        }
        super.onStop();
    }

    /**
     * 初始化视频播放窗口和对讲窗口
     */
    private void createVideoAndTalk()
    {
        // Views first, then talkback, then the flag. Replaying the checked tab last hands the new
        // talkback and channel count to the tab fragments, which were skipped while no views
        // existed.
        createVideoView();
        createTalkBack();
        m_bIsCreateVideo = true;
        m_checkedChangeListener.onCheckedChanged(m_rgFragmentCtrl,
                m_rgFragmentCtrl.getCheckedRadioButtonId());
    }

    /**
     * 注销视频播放窗口和对讲窗口
     */
    private void destroyVideoAndTalk()
    {
        // Clearing the flag lets onResume, the list reply or a screen-on broadcast rebuild later.
        destroyVideoView();
        destroyTalkBack();
        m_bIsCreateVideo = false;
    }

    @Override
    protected void onDestroy()
    {
        // Unregisters first so no screen or update broadcast can rebuild views after they are torn
        // down here.
        if(m_ReceiveBroadCast != null)
        {
            unregisterReceiver(m_ReceiveBroadCast);
        }
        if(m_bIsCreateVideo)
        {
            destroyVideoAndTalk();
        }
        if(m_dialogWait.isShowing())
        {
            m_dialogWait.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 发送查询关联摄像机参数请求
     */
    private void reqGetRelateIpcListInfo()
    {
        // The wait dialog is dismissed when a GetRelateIpcList reply arrives or in onDestroy.
        m_dialogWait.show();
        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        editMapLabel.put("Token", XmlDevice.setStrValue("APP"));
        editMapLabel.put("ReqAccount", XmlDevice.setStrValue(SharedPreferencesUtil
                .getAccount()));
        editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
        editMapLabel.put("ReqType", XmlDevice
                .setS32Value(0));
        // Count query: IsOnlyTotal 1 and both indexes -1. List query: indexes 0 and m_s32Total,
        // e.g. 0 and 3 when three cameras are bound.
        if(m_bIsTotel)
        {
            editMapLabel.put("IsOnlyTotal", XmlDevice.setS32Value(1));
            editMapLabel.put("Index0", XmlDevice.setS32Value(-1));
            editMapLabel.put("Index1", XmlDevice.setS32Value(-1));
        }
        else
        {
            editMapLabel.put("IsOnlyTotal", XmlDevice.setS32Value(0));
            editMapLabel.put("Index0", XmlDevice.setS32Value(0));
            editMapLabel.put("Index1", XmlDevice.setS32Value(m_s32Total));
        }
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetRelateIpcList",
                editMapLabel, null);

        // Sent through the shared NetManage with m_handler as the receiver of the reply.
        NetManage.getSingleton().reqTap(m_handler, bytesXml,
                204);
    }

    /**
     * 初始化通道Fragment
     */
    private void initChFragment()
    {
        // Built once and kept for the activity's life, so its selection and handler survive view
        // rebuilds; the channel count is refreshed on every call.
        if(m_chFragment == null)
        {
            m_chFragment = new MaChFragment();
            m_chFragment.setSelectCh(m_s32ChSelect);
            m_chFragment.registerHandler(m_handlerCh);
        }
        m_chFragment.setChs(m_s32Chs);
    }

    /**
     * 
     * <p>
     * 描述：录像权限提示<br>
     */
    private void showDialog()
    {
        // Shown when the talkback tab is picked without the needed permission; confirming checks
        // the first tab again, which attaches the arm fragment.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.vedio_record_permissions_prompt);
        builder.setMessage(R.string.vedio_all_permissions_prompt_content);
        builder.setPositiveButton(R.string.all_sure,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ((RadioButton)m_rgFragmentCtrl.getChildAt(0))
                                .setChecked(true);
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * 声音开关操作
     */
    public void videoCtrlAudio(boolean bIsOpenAudio)
    {
        // The argument is the current state and the method inverts it: true closes audio on the
        // selected view, false opens it, and m_bIsOpenAudio ends up negated. Callers pass
        // m_bIsOpenAudio to toggle.
        if(bIsOpenAudio)
        {
            m_arrayVideoView[m_s32ChSelect].closeAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
            m_bIsOpenAudio = false;
        }
        else
        {
            m_arrayVideoView[m_s32ChSelect].openAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_OPEN_SHOW);
            m_bIsOpenAudio = true;
        }
    }

    /**
     * 退出全屏
     */
    public void exitFullScreen()
    {
        // Forces portrait; onConfigurationChanged then restores the layout and frees sensor
        // rotation again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * 进入全屏
     */
    public void enterFullScreen()
    {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * 显示状态栏，退出全屏
     */
    private void showBar()
    {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears only the fullscreen bit, so the other window flags stay as they are.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
    }

    /**
     * 隐藏状态栏，进入全屏
     */
    private void hideBar()
    {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        // Landscape hides the control tabs and the title bar so the video fills the screen;
        // portrait shows them again. The full-screen button icon follows the mode.
        if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            m_bIsLandScape = true;
            m_flCtrl.setVisibility(View.GONE);
            m_titleBar.setVisibility(View.GONE);
            m_btnVideoScreen
                    .setBackgroundResource(R.drawable.video_ctrl_default_srceen);
            hideBar();
        }
        else
        {
            m_bIsLandScape = false;
            m_flCtrl.setVisibility(View.VISIBLE);
            m_titleBar.setVisibility(View.VISIBLE);
            m_btnVideoScreen
                    .setBackgroundResource(R.drawable.video_ctrl_full_screen);
            showBar();
        }
        // Undoes the lock set by enterFullScreen or exitFullScreen, so the sensor can rotate the
        // screen again once the switch has happened.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onConfigurationChanged(configuration);
    }

    /**
     * 切换流畅标清
     */
    private void changeVedioStream()
    {
        // While m_bIsSmooth is true, the selected view plays through startRealPlay; the switch
        // restarts it with startRealPlayMain and shows the standard label. The other branch does
        // the reverse. createVideoView resets the flag to true.
        if(m_bIsSmooth)
        {
            m_arrayVideoView[m_s32ChSelect].stopPlayReal();
            m_arrayVideoView[m_s32ChSelect].startRealPlayMain();
            m_btnVideoStream.setText(R.string.vedio_standard);
        }
        else
        {
            m_arrayVideoView[m_s32ChSelect].stopPlayReal();
            m_arrayVideoView[m_s32ChSelect].startRealPlay();
            m_btnVideoStream.setText(R.string.vedio_smooth);
        }
        m_bIsSmooth = !m_bIsSmooth;
    }

    /**
     * 手机本地获取图片
     */
    private void getImage()
    {
        // Scales every file in the read folder, not only the new capture; saveImage skips names
        // that already exist in the write folder.
        m_files = new File(m_readDir);
        m_arrayFileName = m_files.list();
        for(String strName : m_arrayFileName)
        {
            String strReadFilePath = m_readDir + strName;
            String strOutFilePath = m_writeDir + strName;
            Bitmap bmpScale = scaleImage(strReadFilePath);
            if (bmpScale != null) {
                saveImage(bmpScale, strOutFilePath);
            }
        }
    }

    /**
     * 按比例缩小图片
     * 
     * @param strPath
     *            文件路径
     */
    private Bitmap scaleImage(String strPath)
    {
        // The first decode only reads the size and returns no bitmap. The sample factor is the
        // larger of width/270 and height/480, at least 1. E.g. 1080x1920 gives 4 and 4, so 4;
        // 540x1920 gives 2 and 4, so 4; 200x300 gives 0 and 0, so 1.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        Bitmap bm = BitmapFactory.decodeFile(strPath, opt);
        int s32ImageWidth = opt.outWidth;
        int s32ImageHeight = opt.outHeight;

        int s32Scale = 1;
        int s32ScaleWidth = s32ImageWidth / 270;
        int s32ScaleHeight = s32ImageHeight / 480;
        if(s32ScaleWidth >= s32ScaleHeight && s32ScaleWidth >= 1)
        {
            s32Scale = s32ScaleWidth;
        }
        else if(s32ScaleWidth < s32ScaleHeight && s32ScaleHeight >= 1)
        {
            s32Scale = s32ScaleHeight;
        }

        // A factor of 4 decodes a quarter of each side, e.g. 1080x1920 to 270x480.
        opt.inSampleSize = s32Scale;
        opt.inJustDecodeBounds = false;
        bm = BitmapFactory.decodeFile(strPath, opt);
        return bm;
    }

    /**
     * 保存图片到SD卡手机目录
     * 
     * @param strPath
     *            文件路径
     */
    private void saveImage(Bitmap bitmap, String strPath)
    {
        FileOutputStream out = null;
        m_files = new File(strPath);
        // An existing file is left untouched; a failed write is only logged, and the stream is
        // closed in every case.
        if(!m_files.exists())
        {
            try
            {
                out = new FileOutputStream(m_files);
                if(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
                {
                    out.flush();
                }
            }
            catch(FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if(out != null)
                {
                    try
                    {
                        out.close();
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Fragment切换
     */
    private void changeFragment()
    {
        // m_bIsMultiMode is the mode being left. In multi mode the single-window fragment replaces
        // it; otherwise PTZ is turned off and the multi-window fragment is shown with setStop
        // called.
        if(m_bIsMultiMode)
        {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_fragmentVideo, m_realSingleFragment)
                    .commitAllowingStateLoss();
            m_realSingleFragment.setReal(m_arrayVideoView);
        }
        else
        {
            if(m_bIsOpenPtz)
            {
                closePtz();
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_fragmentVideo, m_realMultiFragment)
                    .commitAllowingStateLoss();
            m_realMultiFragment.setReal(m_arrayVideoView);
            m_realMultiFragment.setStop();
        }
        // The double-tapped window becomes the selection. m_handlerCh runs later from the queue,
        // after the flip below, so it updates the fragment of the new mode.
        m_s32ChSelect = m_s32TapChannel;
        m_handlerCh.sendEmptyMessage(m_s32ChSelect);
        m_bIsMultiMode = !m_bIsMultiMode;
    }

    /**
     * 关闭云台操作
     */
    private void closePtz()
    {
        // Turns off PTZ in the single view; the queued VIDEO_PTZ_STOP message sets the icon and
        // clears m_bIsOpenPtz.
        m_realSingleFragment.setPtzCtrl(false);
        m_realSingleFragment.setPtzCtrlEn(false);
        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_STOP);
    }

    /**
     * 打开云台操作
     */
    private void openPtz()
    {
        m_realSingleFragment.setPtzCtrl(true);
        m_realSingleFragment.setPtzCtrlEn(true);
        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_START);
    }

    @Override
    public boolean onKeyDown(int s32keyCode, KeyEvent keyEvent)
    {
        // In landscape, Back rotates to portrait instead of closing; key repeats are ignored. The
        // base class is not called, and false is returned either way.
        if(s32keyCode == KeyEvent.KEYCODE_BACK
                && keyEvent.getRepeatCount() == 0)
        {
            if(m_bIsLandScape)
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
     * 响应屏幕事件
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Every button here, including the back arrow and the talkback close icon, is ignored
            // until at least one video view exists.
            if(m_arrayVideoView == null || m_arrayVideoView.length == 0)
            {
                return;
            }
            switch(view.getId())
            {
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.iv_close:
                    m_flTalkback.setVisibility(View.GONE);
                    m_talkBack.stop();
                    break;
                case R.id.btn_stop:
                    // Play and stop act on the selected view only; the icon changes through
                    // m_handlerUI, and showing the bar restarts the hide timer.
                    if(!m_bIsGSM)
                    {
                        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                        if(m_arrayVideoView[m_s32ChSelect].isPlay())
                        {
                            m_arrayVideoView[m_s32ChSelect].stopPlayReal();
                            m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                        }
                        else
                        {
                            m_arrayVideoView[m_s32ChSelect].startRealPlay();
                            m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                        }
                    }
                    break;
                case R.id.tv_video_stream:
                    if(!m_bIsGSM)
                    {
                        changeVedioStream();
                    }
                    break;
                case R.id.btn_screenshot:
                    if(!m_bIsGSM)
                    {
                        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                        if(m_arrayVideoView[m_s32ChSelect].isPlay())
                        {
                            m_arrayVideoView[m_s32ChSelect].shotScreen();
                            // After the capture, getImage writes scaled copies of the stored
                            // pictures.
                            getImage();
                        }
                    }
                    break;
                // Full screen also works in GSM mode; it only requests the rotation, and
                // onConfigurationChanged does the layout.
                case R.id.btn_full_screen:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if(m_bIsLandScape)
                    {
                        exitFullScreen();
                    }
                    else
                    {
                        enterFullScreen();
                    }
                    break;
                case R.id.btn_audio:
                    if(!m_bIsGSM)
                    {
                        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                        // Audio can be toggled only while the selected view plays; the talkback
                        // fragment is told the new state.
                        if(m_arrayVideoView[m_s32ChSelect].isPlay())
                        {
                            videoCtrlAudio(m_bIsOpenAudio);
                            if(m_talkbackFragment != null)
                            {
                                m_talkbackFragment
                                        .videoCtrlAudio(m_bIsOpenAudio);
                            }
                        }
                    }
                    break;
                case R.id.btn_record:
                    if(!m_bIsGSM)
                    {
                        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                        // Recording toggles on the selected view while it plays; the icon and
                        // toast follow the new state.
                        if(m_arrayVideoView[m_s32ChSelect].isPlay())
                        {
                            if(m_arrayVideoView[m_s32ChSelect].isRecord())
                            {
                                m_arrayVideoView[m_s32ChSelect].stopRecord();
                                m_btnVideoRecord
                                        .setBackgroundResource(R.drawable.video_ctrl_record);
                                ToastUtil.showTips(R.string.video_take_video_finish);
                            }
                            else
                            {
                                m_arrayVideoView[m_s32ChSelect].startRecord();
                                m_btnVideoRecord
                                        .setBackgroundResource(R.drawable.video_ctrl_record_stop);
                                ToastUtil
                                        .showTips(R.string.vedio_start_replay_local);
                            }
                        }
                    }
                    break;
                case R.id.btn_ptz:
                    if(!m_bIsGSM)
                    {
                        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                        // PTZ works only with the single-window fragment; in multi mode the press
                        // just shows the bar.
                        if(!m_bIsMultiMode)
                        {
                            if(m_bIsOpenPtz)
                            {
                                closePtz();
                            }
                            else
                            {
                                openPtz();
                            }
                            m_bIsOpenPtz = !m_bIsOpenPtz;
                        }
                    }
                    break;
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // Tab changes are ignored until video views exist; createVideoAndTalk then shows the
            // checked tab.
            if(m_arrayVideoView == null || m_arrayVideoView.length == 0)
            {
                return;
            }
            // The tab is chosen by its position in the group, not its id: 0 arm, 1 function, 2
            // talkback, 3 channel list.
            int s32Index = group.indexOfChild(group.findViewById(checkedId));
            if(s32Index == 0)
            {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_fragmentCtrl, m_armFragment)
                        .commitAllowingStateLoss();
            }
            else if(s32Index == 1)
            {
                // Created once; it gets the device id and the current channel count each time it
                // is shown.
                if(m_functionFragment == null)
                {
                    m_functionFragment = new MaFunctionFragment();
                }
                m_functionFragment.setDevId(m_strDevId);
                m_functionFragment.setChs(m_s32Chs);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_fragmentCtrl, m_functionFragment)
                        .commitAllowingStateLoss();
            }
            else if(s32Index == 2)
            {
                // Without permission, the talkback fragment is not attached and the dialog returns
                // to tab 0.
                if(!PermissionUtil.isHasPermission(
                        MaRelateVideoActivity.this))
                {
                    showDialog();
                }
                else
                {
                    if(m_talkbackFragment == null)
                    {
                        m_talkbackFragment = new MaTalkbackFragment();
                    }
                    // Gets the current TalkBack, which is replaced on every view rebuild, and the
                    // current audio state.
                    m_talkbackFragment.setTalkBack(m_talkBack);
                    m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.layout_fragmentCtrl,
                                    m_talkbackFragment)
                            .commitAllowingStateLoss();
                }
            }
            else if(s32Index == 3)
            {
                // Makes sure the channel fragment exists and marks the selected channel before
                // attaching it.
                initChFragment();
                m_chFragment.setSelectChView(m_s32ChSelect);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_fragmentCtrl, m_chFragment)
                        .commitAllowingStateLoss();
            }
        }
    };

    /**
     * UI显示
     */
    Handler m_handlerUI = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Runs on the main thread, so the timer and broadcast code post messages here instead
            // of touching views directly.
            switch(msg.what)
            {
                case VIDEO_PLAY_SHOW:
                    m_btnStop.setBackgroundResource(R.drawable.video_ctrl_stop);
                    break;
                case VIDEO_STOP_SHOW:
                    m_btnStop.setBackgroundResource(R.drawable.video_ctrl_start);
                    break;
                case VIDEO_VOICE_OPEN_SHOW:
                    m_btnVideoAudio
                            .setBackgroundResource(R.drawable.video_ctrl_open_audio);
                    break;
                case VIDEO_VOICE_CLOSE_SHOW:
                    m_btnVideoAudio
                            .setBackgroundResource(R.drawable.video_ctrl_close_audio);
                    break;
                case VIDEO_CTRL_BAR_HIDDEN:
                    m_layoutVideoCtrl.setVisibility(View.GONE);
                    break;
                case VIDEO_CTRL_BAR_SHOW:
                    m_layoutVideoCtrl.setVisibility(View.VISIBLE);
                    // Each show restarts the five-second timer, which later posts
                    // VIDEO_CTRL_BAR_HIDDEN.
                    setHiddenTime(5000);
                    break;
                case VIDEO_PTZ_START:
                    m_btnVideoPtz
                            .setBackgroundResource(R.drawable.video_ctrl_ptz_desel);
                    // The PTZ messages also set m_bIsOpenPtz, so the flag matches the icon even
                    // when PTZ changes outside the PTZ button.
                    m_bIsOpenPtz = true;
                    break;
                case VIDEO_PTZ_STOP:
                    m_btnVideoPtz
                            .setBackgroundResource(R.drawable.video_ctrl_ptz);
                    m_bIsOpenPtz = false;
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * 通道切换处理
     */
    public Handler m_handlerCh = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // msg.what carries the channel index to select. In multi mode only the highlight
            // moves; in single mode the page turns to that channel and the bar is shown. Both
            // modes reset the audio and play icons.
            m_s32ChSelect = msg.what;
            if(m_bIsMultiMode)
            {
                m_realMultiFragment.setSelect(m_s32ChSelect);
            }
            else
            {
                m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                m_realSingleFragment.setCurrentPage(m_s32ChSelect);
            }
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
            m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
        };
    };

    /**
     * 创建视频预览窗口
     */
    @SuppressWarnings("deprecation")
    private void createVideoView()
    {
        m_bIsOpenPtz = false;
        m_bIsSmooth = true;
        // Builds one view per row of m_hmData; with m_s32Chs at 0 the array is empty, which the
        // click and tab listeners treat as not ready.
        m_arrayVideoView = new VideoBaseView[m_s32Chs];
        m_realSingleFragment = new MaRealSingleFragment();
        m_realMultiFragment = new MaRealMultiFragment();
        for(int i = 0; i < m_s32Chs; i++)
        {
            m_arrayVideoView[i] = new VideoView(this);
            String strDevId = XmlDevice.getStrValue((String)m_hmData.get(i)
                    .get("IpcId"));
            StructNetInfo stNetInfo = new StructNetInfo();
            stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
            stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
            stNetInfo.setName(SharedPreferencesUtil.getAccount());

            MaDataBase dataBase = new MaDataBase(this);
            // The P2P id is looked up by camera id. It is used, and the device registered with
            // NetManageAll, only when P2P is enabled and an id is found; otherwise only the server
            // settings address the camera.
            String strP2pId = dataBase.getDevP2pId(strDevId);
            if(SharedPreferencesUtil.isHaveP2p()
                    && !TextUtils.isEmpty(strP2pId))
            {
                NetManageAll.getSingleton().addDevice(strP2pId, "");
                stNetInfo.setDid(strP2pId);
            }
            // The connection mode comes from the parent device id and is the same for all cameras;
            // the id and channel come from the row.
            stNetInfo.setType(SharedPreferencesUtil
                    .getConnectionMode(m_strDevId));
            stNetInfo.setId(strDevId);
            stNetInfo.setCh(XmlDevice.getS32Value((String)m_hmData.get(i).get(
                    "Channel")));
            m_arrayVideoView[i].setNetInfo(stNetInfo);
            m_arrayVideoView[i].setNetManage(NetManage.getSingleton()
                    .getManage());
            if(SharedPreferencesUtil.isHaveP2p()
                    && !TextUtils.isEmpty(strP2pId))
            {
                m_arrayVideoView[i].setNetManageAll(NetManageAll
                        .getSingleton().getManageAll());
            }
            ((VideoView)m_arrayVideoView[i])
                    .setOnClick(
                            new VideoView.ICallBack()
                            {
                                @Override
                                public void onClickView(int s32Cmd, int s32Num)
                                {
                                    // GPRS视频不进行放大和缩小
                                    if(!m_bIsGSM)
                                    {
                                        // Command 1 is the only one acted on. A double tap on the
                                        // same window swaps single and multi mode. A single tap
                                        // selects the window, plays it and shows the bar in single
                                        // mode, and marks it in the channel fragment.
                                        if(s32Cmd == 1)
                                        {
                                            if(onDoublePressed(s32Num))
                                            {
                                                changeFragment();
                                            }
                                            else
                                            {
                                                if (m_bIsMultiMode)
                                                {
                                                    m_realMultiFragment.setSelect(s32Num);
                                                    
                                                }
                                                else
                                                {
                                                    m_realSingleFragment.playRealView(s32Num);
                                                    // 显示控制栏
                                                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                                                }
                                                
                                                // 初始化通道Fragment
                                                initChFragment();
                                                // 赋值选中的通道窗口值
                                                m_s32ChSelect = s32Num;
                                                // 选中通道Fragment中的通道号
                                                m_chFragment.setSelectChView(s32Num);
                                            }
                                        }
                                    }
                                }
                            }, i);
        }
        // Both video fragments share one channel fragment; the single-window fragment is shown
        // first, so every rebuild starts in single mode with PTZ off.
        m_realSingleFragment.setReal(m_arrayVideoView);
        initChFragment();
        m_realSingleFragment.setChFragment(m_chFragment);
        m_realMultiFragment.setChFragment(m_chFragment);
        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_STOP);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_fragmentVideo, m_realSingleFragment)
                .commitAllowingStateLoss();
        m_bIsMultiMode = false;
        
        // Syncs m_bIsLandScape and the full-screen icon with the current orientation, since
        // onConfigurationChanged reports only later changes.
        if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
        {
            m_bIsLandScape = false;
            m_btnVideoScreen
                    .setBackgroundResource(R.drawable.video_ctrl_full_screen);
        }
        else
        {
            m_bIsLandScape = true;
            m_btnVideoScreen
                    .setBackgroundResource(R.drawable.video_ctrl_default_srceen);
        }
    }

    /**
     * 注销视频预览窗口
     */
    private void destroyVideoView()
    {
        // Stops every playing view first, then destroys them all and nulls the array so the
        // listeners see no views. The loops use m_s32Chs, which equals the array length set in
        // createVideoView.
        if(m_s32Chs > 0 && m_arrayVideoView != null)
        {
            for(int i = 0; i < m_s32Chs; i++)
            {
                if(m_arrayVideoView[i] != null && m_arrayVideoView[i].isPlay())
                {
                    m_arrayVideoView[i].stopPlayReal();
                }
            }

            if(m_arrayVideoView != null)
            {
                for(int i = 0; i < m_s32Chs; i++)
                {
                    if(m_arrayVideoView[i] != null)
                    {
                        m_arrayVideoView[i].destroy();
                    }
                    m_arrayVideoView[i] = null;
                }
                m_arrayVideoView = null;
            }
        }
    }

    /**
     * 创建对讲
     */
    private void createTalkBack()
    {
        // One talkback per rebuild, addressed to the parent device id with the stored server
        // settings; it replaces the one held by the talkback fragment.
        m_talkBack = new TalkBack(this);
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
        stNetInfo.setName(SharedPreferencesUtil.getAccount());
        stNetInfo.setId(m_strDevId);
        m_talkBack.setNetInfo(stNetInfo);
        if(m_talkbackFragment != null)
        {
            m_talkbackFragment.setTalkBack(m_talkBack);
        }
        
        // 对讲窗口显示时开始对讲
        if(m_flTalkback.getVisibility() == View.VISIBLE)
        {
            // Starts talking at once when the talkback panel is visible at build time.
            m_talkBack.play();
        }
    }

    /**
     * 注销对讲
     */
    private void destroyTalkBack()
    {
        // Stops before destroying. The field is then null, so later uses of m_talkBack depend on
        // the view-existence and m_bIsCreateVideo checks done by the listeners.
        m_talkBack.stop();
        m_talkBack.destroy();
        m_talkBack = null;
        
        if(m_talkbackFragment != null)
        {
            m_talkbackFragment.destroyTalkBack();
        }
    }

    /**
     * 判断双击窗口
     * 
     * @param s32Num
     *            窗口号
     */
    public boolean onDoublePressed(int s32Num)
    {
        // A tap more than 500 ms after the recorded one records a new time and window and returns
        // false. A tap within 500 ms on the same window returns true, e.g. taps at 1000 and 1300
        // ms on window 2. The time is not reset afterwards, so a third tap inside the same 500 ms
        // also returns true.
        boolean bDoublePressed = false;
        if(System.currentTimeMillis() > m_tapPressedTime + 500L)
        {
            m_tapPressedTime = System.currentTimeMillis();
            m_s32TapChannel = s32Num;
        }
        else if(System.currentTimeMillis() <= m_tapPressedTime
                + 800L && m_s32TapChannel == s32Num)
        {
            bDoublePressed = true;
        }
        return bDoublePressed;
    }

    /**
     * 设置页面显示隐藏
     */
    private synchronized void setHiddenTime(int s32Time)
    {
        // Cancels the pending task and timer before scheduling new ones, so only the latest call
        // hides the bar.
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
        // A daemon timer, so it does not keep the process alive; the task runs on the timer thread
        // and posts to m_handlerUI.
        m_timer = new Timer(true);
        m_timer.schedule(m_task, s32Time);
    }

    /**
     * 页面隐藏task
     */
    private class HiddenTask extends TimerTask
    {
        @Override
        public void run()
        {
            synchronized(MaRelateVideoActivity.this)
            {
                // A task that was replaced before it ran finds m_task changed and does nothing;
                // the current task posts the hide message and clears the timer state it owns.
                if(m_task == this)
                {
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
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
    }

    /**
     * 状态广播接收
     */
    public class ReceiveBroadCast extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String strAction = intent.getAction();
            // ACTION_UPDATE pushes a new alarm state for this device to the arm fragment.
            if(strAction.equals("ACTION_UPDATE"))
            {
                String strDevId = intent.getStringExtra("IT_DEV_ID");
                int s32AlarmStatus = intent.getIntExtra("AlarmStatus",
                        -1);
                // 接收设备ID相同，且设备状态不为-1时才可以进行状态刷新
                if(m_strDevId.equals(strDevId) && s32AlarmStatus != -1)
                {
                    // The arm tab draws the state when it is shown; until then the state is only kept.
                    if(m_armFragment.isAdded())
                    {
                        m_armFragment.setAlarmState(s32AlarmStatus);
                    }
                    else
                    {
                        m_armFragment.setState(s32AlarmStatus);
                    }
                }
            }
            else if(strAction.equals(Intent.ACTION_SCREEN_ON))
            {
                // Views follow the screen state: they are torn down on screen off and rebuilt on
                // screen on while the activity is resumed. m_bIsCreateVideo keeps each step from
                // running twice.
                if(!m_bIsCreateVideo && m_bIsResumed)
                    createVideoAndTalk();
            }
            else if(strAction.equals(Intent.ACTION_SCREEN_OFF))
            {
                if(m_bIsCreateVideo)
                    destroyVideoAndTalk();
            }
            else if(strAction.equals(VideoBaseView.BROADCAST_FLAG))
            {
                // The play-state broadcast only sets the play or stop icon; it does not check
                // which view sent it.
                boolean bIsVideoPlay = intent.getBooleanExtra(
                        "DATA_VIDEO_PLAY", false);
                if(bIsVideoPlay)
                {
                    m_handlerUI
                            .sendEmptyMessage(VIDEO_PLAY_SHOW);
                }
                else
                {
                    m_handlerUI
                            .sendEmptyMessage(VIDEO_STOP_SHOW);
                }
            }
        }
    }

    /**
     * 设置选中通道
     * 
     * @param s32ChSelect
     *            通道选中
     */
    public void setSelectCh(int s32ChSelect)
    {
        // Only stores the index; no view or icon is updated.
        m_s32ChSelect = s32ChSelect;
    }
}
