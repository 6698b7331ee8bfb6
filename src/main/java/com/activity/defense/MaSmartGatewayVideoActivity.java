/*
 * Plays live video from every channel of one device, with a control bar, a talkback panel and a
 * row of tabs that swap arm, function, talkback and channel panels below the video. Device data
 * arrives as a string map in the launching intent. The video views and the talkback object are
 * built and torn down as one pair, guarded by m_bIsCreateVideo, and this is driven by onResume,
 * onPause and screen on or off broadcasts. Button icons change only through messages to
 * m_handlerUI, and channel switches go through m_handlerCh with the channel index in msg.what.
 * Each time the control bar is shown, a timer is restarted that hides it again after five seconds.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zendevel.R;
import com.quarevex.MaArmFragment;
import com.quarevex.MaChFragment;
import com.quarevex.MaFunctionFragment;
import com.quarevex.MaRealMultiFragment;
import com.quarevex.MaRealSingleFragment;
import com.quarevex.MaTalkbackFragment;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.struct.StructNetInfo;
import com.util.ButtonUtil;
import com.util.FileUtil;
import com.util.PermissionUtil;
import com.util.SharedPreferencesUtil;
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;
import com.view.CustomDialog;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoBaseView;
import com.view.VideoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs in one of two video modes: one channel at a time, or all channels in a grid. A double tap
 * on a video view switches between them.
 */
public class MaSmartGatewayVideoActivity extends MaBaseFragmentActivity {
    // 界面刷新消息
    private final int VIDEO_PLAY_SHOW = 1;
    private final int VIDEO_STOP_SHOW = 2;
    private final int VIDEO_VOICE_OPEN_SHOW = 3;
    private final int VIDEO_VOICE_CLOSE_SHOW = 4;
    private final int VIDEO_CTRL_BAR_HIDDEN = 5;
    private final int VIDEO_CTRL_BAR_SHOW = 6;
    /**
     * The PTZ messages also set m_bIsOpenPtz, so the button icon and the flag change together on
     * the UI thread.
     */
    private final int VIDEO_PTZ_START = 7;
    private final int VIDEO_PTZ_STOP = 8;

    /**
     * Acquired in onResume if it is not already held, and released in onStop.
     */
    private PowerManager.WakeLock m_wakeLock = null;


    /**
     * One view per channel, and the array index is the channel number. The array is null between
     * destroyVideoAndTalk and the next createVideoView, which is why both listeners return early
     * on null or empty.
     */
    private VideoView[] m_arrayVideoView;
    /**
     * Shared by getImage and saveImage, and each of them overwrites it.
     */
    private File m_files;// 读或写文件
    private String m_readDir;// 读路径
    private String m_writeDir;// 写路径
    private String[] m_arrayFileName; // 文件名数组

    private LinearLayout m_titleBar;
    private LinearLayout m_layoutVideoCtrl;// 视频控制条
    private FrameLayout m_flCtrl;
    private RadioGroup m_rgFragmentCtrl;// 碎片控制

    /**
     * Taken from the "IT_HMDATA" extra. Every value read from it is cast to String, and numeric
     * fields are parsed with XmlDevice.
     */
    private HashMap<String, Object> m_hmData;
    private String m_strDevId;
    private int m_s32Chs;            // 通道数
    private int m_s32SourceType;
    /**
     * Index into m_arrayVideoView that every control-bar action works on. It must stay below the
     * channel count.
     */
    private int m_s32ChSelect;       // 选中通道
    /**
     * False after createVideoView. Only changeFragment flips it.
     */
    private boolean m_bIsMultiMode;
    /**
     * Holds the state before the next toggle: videoCtrlAudio closes audio when passed true and
     * opens it when passed false, then inverts this field.
     */
    public boolean m_bIsOpenAudio;
    public boolean m_bIsOpenPtz;
    /**
     * Set by createVideoView and onConfigurationChanged. It chooses the full-screen icon and
     * decides whether back leaves full screen or finishes.
     */
    private boolean m_bIsLandScape;
    /**
     * When true, the stop, audio, record, stream, screenshot and PTZ buttons and taps on the video
     * views do nothing.
     */
    private boolean m_bIsGSM;
    /**
     * True while the selected channel plays through startRealPlay. changeVedioStream switches to
     * startRealPlayMain and back.
     */
    private boolean m_bIsSmooth;// 画面流畅

    private Button m_btnStop;
    private Button m_btnVideoPtz;
    private Button m_btnVideoAudio;
    private Button m_btnVideoRecord;
    private Button m_btnVideoStream;
    private Button m_btnVideoScreen;

    private MaRealSingleFragment m_realSingleFragment;
    private MaRealMultiFragment m_realMultiFragment;
    private MaArmFragment m_armFragment;
    private MaChFragment m_chFragment;
    private MaFunctionFragment m_functionFragment;
    private MaTalkbackFragment m_talkbackFragment;

    // 广播相关
    private ReceiveBroadCast m_ReceiveBroadCast;
    // 双击通道相关参数
    private int m_s32TapChannel;
    /**
     * Time of the last tap that opened a double-tap window, in milliseconds from
     * System.currentTimeMillis.
     */
    private long m_tapPressedTime;
    /**
     * True while the video views and the talkback object exist. It stops a second create or
     * destroy.
     */
    private boolean m_bIsCreateVideo;
    /**
     * Lets the screen-on broadcast rebuild video only while the activity is in the foreground.
     */
    private boolean m_bIsResumed;

    // 对讲相关参数
    private TalkBack m_talkBack;
    /**
     * Shown for as long as the talkback area is held down.
     */
    private TalkBackDialog m_dialogWait;
    private FrameLayout m_flTalkback;

    // 控制条显示相关参数
    private HiddenTask m_task;
    /**
     * A new daemon timer is made on each setHiddenTime. HiddenTask or the next setHiddenTime
     * cancels it.
     */
    private Timer m_timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while the window is visible, separately from the wake lock.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // Created here only. The lifecycle methods acquire and release it.
        m_wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                        TAG);

        // Screenshots are read from the first directory, and scaled copies are written to the
        // second under the same file names.
        m_readDir = FileUtil.getPicPath();
        m_writeDir = FileUtil.getZoomPicture();

        setContentView(R.layout.activity_ma_smart_gateway_video);

        // Must exist before createVideoAndTalk, because createVideoView passes it to the
        // single-view fragment and the tap callbacks call setSelectCh on it.
        m_chFragment = new MaChFragment();
        m_chFragment.registerHandler(m_handlerCh);

        m_flCtrl = (FrameLayout) findViewById(R.id.fl_ctrl);
        m_flTalkback = (FrameLayout) findViewById(R.id.fl_talkback);

        m_titleBar = (LinearLayout) findViewById(R.id.title_bar);
        m_layoutVideoCtrl = (LinearLayout) findViewById(R.id.layout_videoCtrl);

        m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        // If the intent has no device map, the activity ends at once. The receiver field stays
        // null and m_bIsCreateVideo stays false, so onDestroy skips both unregistering and
        // teardown.
        if (m_hmData == null) {
            finish();
            return;
        }

        m_strDevId = (String) m_hmData.get("DevId");
        String strTitle = (String) m_hmData.get("DevAlias");
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(strTitle);

        // Channels becomes the size of the video view array, so a value of 0 gives an empty array
        // and leaves every button handler inert.
        int s32AlarmState = XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));
        m_s32Chs = XmlDevice.changeStrToS32((String) m_hmData.get("Channels"));
        m_s32SourceType = XmlDevice.changeStrToS32((String) m_hmData.get("SourceType"));

        // Any source type other than 0 or 1 counts as GSM.
        m_bIsGSM = (m_s32SourceType != 0)
                && (m_s32SourceType != 1);
        // Starts with the alarm state from the intent. Later changes arrive through the
        // ACTION_UPDATE broadcast.
        m_armFragment = new MaArmFragment(R.layout.fregment_ma_arm,
                s32AlarmState);
        m_armFragment.setDevId(m_strDevId);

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
        ButtonUtil.setButtonListener(this, R.id.btn_screenshot,
                m_onClickListener);
        m_btnVideoScreen = ButtonUtil.setButtonListener(this,
                R.id.btn_full_screen, m_onClickListener);

        ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);

        m_dialogWait = new TalkBackDialog(this);
        m_dialogWait.setText(R.string.vedio_start_talkback);

        // Sets m_bIsCreateVideo, so the onResume that follows does not build a second set of
        // views.
        createVideoAndTalk();

        LinearLayout layoutTalkback = (LinearLayout) findViewById(R.id.layout_talkback);
        layoutTalkback.setOnClickListener(m_onClickListener);
        // While a finger is down, talkback is set silent, the wait dialog shows, and open video
        // audio is closed. On release, silent is cleared and audio is opened whenever it is
        // closed. Tracing both cases, audio always ends open after a release while video exists.
        // Returning false lets the view go on to its normal handling, click included.
        layoutTalkback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (m_bIsCreateVideo) {
                            m_talkBack.setSilent(true);
                            m_dialogWait.show();

                            // The talkback fragment gets the same pre-toggle value, so it mirrors
                            // the activity's audio state.
                            if (m_bIsOpenAudio) {
                                videoCtrlAudio(m_bIsOpenAudio);
                                if (m_talkbackFragment != null) {
                                    m_talkbackFragment
                                            .videoCtrlAudio(m_bIsOpenAudio);
                                }
                            }

                        }
                        break;
                    case MotionEvent.ACTION_UP:

                        if (m_dialogWait.isShowing()) {
                            m_dialogWait.dismiss();
                        }

                        if (m_bIsCreateVideo) {
                            m_talkBack.setSilent(false);

                            if (!m_bIsOpenAudio) {
                                videoCtrlAudio(m_bIsOpenAudio);
                                if (m_talkbackFragment != null) {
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

        m_rgFragmentCtrl = (RadioGroup) findViewById(R.id.rg_fragmentCtrl);
        m_rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);
        ((RadioButton) m_rgFragmentCtrl.getChildAt(0)).setChecked(true);

        // Sets the audio icon to closed, to match m_bIsOpenAudio starting false. Showing the bar
        // also starts the five-second hide timer.
        m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);

        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);

        // 注册广播接收
        registerReceiver();

        m_bIsSmooth = true;
    }

    /**
     * Screen on and off drive create and teardown, "ACTION_UPDATE" carries alarm state, and the
     * video flag carries play state. See ReceiveBroadCast.
     */
    private void registerReceiver() {
        m_ReceiveBroadCast = new ReceiveBroadCast();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(VideoBaseView.BROADCAST_FLAG);
        iFilter.addAction("ACTION_UPDATE");
        iFilter.addAction(Intent.ACTION_SCREEN_OFF);
        iFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(m_ReceiveBroadCast, iFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The isHeld check stops a second acquire when the activity resumes without an onStop in
        // between.
        if ((null != m_wakeLock) && (!m_wakeLock.isHeld())) {
            m_wakeLock.acquire();
        }

        m_bIsResumed = true;

        // Rebuilds what onPause or a screen-off broadcast destroyed.
        if (!m_bIsCreateVideo) {
            createVideoAndTalk();
        }
    }

    @Override
    protected void onPause() {
        // Cleared before teardown, so a screen-on broadcast cannot rebuild the video while paused.
        m_bIsResumed = false;
        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        if ((null != m_wakeLock) && (m_wakeLock.isHeld())) {
            m_wakeLock.release();
        }

        super.onStop();
    }

    /**
     * Video first, then talkback. createTalkBack hands the new TalkBack to an existing talkback
     * fragment, since a fresh object is made on each call.
     */
    private void createVideoAndTalk() {
        createVideoView();
        createTalkBack();

        m_bIsCreateVideo = true;
    }

    /**
     * The flag is cleared only after both parts are released.
     */
    private void destroyVideoAndTalk() {
        destroyVideoView();
        destroyTalkBack();

        m_bIsCreateVideo = false;
    }

    @Override
    protected void onDestroy() {
        // The null check covers the early finish in onCreate, where the receiver was never
        // registered.
        if (null != m_ReceiveBroadCast) {
            unregisterReceiver(m_ReceiveBroadCast);
        }

        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }

        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    private void showDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.vedio_record_permissions_prompt);

        builder.setMessage(R.string.vedio_all_permissions_prompt_content);
        builder.setPositiveButton(R.string.all_sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((RadioButton) m_rgFragmentCtrl.getChildAt(0))
                                .setChecked(true);
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * Maps the tab position to a panel: 0 arm, 1 function, 2 talkback, any other the channel list.
     * Each panel replaces the one in layout_fragmentCtrl. Commits allow state loss so a switch
     * after onSaveInstanceState does not throw.
     */
    private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (m_arrayVideoView == null || m_arrayVideoView.length == 0) {
                return;
            }

            // Uses the button's position in the group, not its id, so the order of the buttons in
            // the layout decides the panel.
            int s32Index = group.indexOfChild(group.findViewById(checkedId));

            if (s32Index == 0) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.layout_fragmentCtrl, m_armFragment)
                        .commitAllowingStateLoss();
            } else if (s32Index == 1) {
                if (m_functionFragment == null) {
                    m_functionFragment = new MaFunctionFragment();
                }

                // The device id and channel count are set on every switch, including when the
                // cached fragment is reused.
                m_functionFragment.setDevId(m_strDevId);

                m_functionFragment.setChs(m_s32Chs);

                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.layout_fragmentCtrl, m_functionFragment)
                        .commitAllowingStateLoss();
            } else if (s32Index == 2) {
                if (!PermissionUtil.isHasPermission(MaSmartGatewayVideoActivity
                        .this)) {
                    showDialog();
                } else {
                    if (m_talkbackFragment == null) {
                        m_talkbackFragment = new MaTalkbackFragment();
                    }

                    // m_talkBack is rebuilt on each create, so the fragment gets the current
                    // instance and audio state each time it is shown.
                    m_talkbackFragment.setTalkBack(m_talkBack);
                    m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.layout_fragmentCtrl, m_talkbackFragment)
                            .commitAllowingStateLoss();
                }
            } else {
                // The count comes from the live array, which has m_s32Chs entries.
                m_chFragment.setChs(m_arrayVideoView.length);

                m_chFragment.setSelectCh(m_s32ChSelect);

                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.layout_fragmentCtrl, m_chFragment)
                        .commitAllowingStateLoss();
            }
        }
    };

    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Every case, back included, is ignored while no video views exist.
            if (m_arrayVideoView == null || m_arrayVideoView.length == 0) {
                return;
            }

            switch (view.getId()) {
                case R.id.btn_stop:
                    if (!m_bIsGSM) {
                        // Each control action shows the bar again, which restarts the five-second
                        // hide timer.
                        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                        // Acts on the selected channel only. A play start or stop here changes
                        // only the stop icon, not audio or recording state.
                        if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                            m_arrayVideoView[m_s32ChSelect].stopPlayReal();
                            m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                        } else {
                            m_arrayVideoView[m_s32ChSelect].startRealPlay();
                            m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                        }
                    }
                    break;
                case R.id.btn_audio:
                    if (!m_bIsGSM) {
                        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                        if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                            // Audio can be toggled only while the selected channel is playing.
                            videoCtrlAudio(m_bIsOpenAudio);
                            if (m_talkbackFragment != null) {
                                m_talkbackFragment
                                        .videoCtrlAudio(m_bIsOpenAudio);
                            }
                        }
                    }
                    break;
                case R.id.btn_right:
                    // 设备设置
                    Intent intent = new Intent(MaSmartGatewayVideoActivity.this, MaSettingDevActivity.class);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("IT_DEV_CH", m_s32Chs);
                    intent.putExtra("IT_DEV_TYPE", XmlDevice.changeStrToS64((String) m_hmData.get("DevType")));
                    intent.putExtra("IT_DEV_SOURCE", m_s32SourceType);
                    intent.putExtra("IT_DEV_DID",
                            (String) m_hmData.get("P2pId"));
                    MaSmartGatewayVideoActivity.this.startActivity(intent);
                    break;
                case R.id.btn_record:
                    if (!m_bIsGSM) {
                        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                        if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                            // Recording toggles only while playing. The icon and toast follow the
                            // new state.
                            if (m_arrayVideoView[m_s32ChSelect].isRecord()) {
                                m_arrayVideoView[m_s32ChSelect].stopRecord();
                                m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record);

                                ToastUtil.showTips(
                                        R.string.vedio_stop_replay_local);
                            } else {
                                m_arrayVideoView[m_s32ChSelect].startRecord();
                                m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record_stop);

                                ToastUtil.showTips(
                                        R.string.vedio_start_replay_local);
                            }
                        }
                    }
                    break;
                case R.id.btn_full_screen:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // Only requests an orientation. onConfigurationChanged then hides or shows the
                    // bars and changes the icon.
                    if (m_bIsLandScape) {
                        exitFullScreen();
                    } else {
                        enterFullScreen();
                    }
                    break;
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.tv_video_stream:
                    if (!m_bIsGSM) {
                        changeVedioStream();
                    }
                    break;
                case R.id.btn_screenshot:
                    if (!m_bIsGSM) {
                        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                        if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                            // After the shot, getImage rescans the whole read directory and writes
                            // a scaled copy of every file that has none yet.
                            m_arrayVideoView[m_s32ChSelect].shotScreen();
                            ToastUtil
                                    .showTips(R.string.vedio_shot_screen_succeed);

                            getImage();
                        }
                    }
                    break;
                case R.id.btn_ptz:
                    if (!m_bIsGSM) {
                        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);

                        // PTZ works only in single view. openPtz and closePtz post messages that
                        // set m_bIsOpenPtz later. This line flips it straight away to the same
                        // value, so the two agree.
                        if (!m_bIsMultiMode) {
                            if (m_bIsOpenPtz) {
                                closePtz();
                            } else {
                                openPtz();
                            }

                            m_bIsOpenPtz = !m_bIsOpenPtz;
                        }
                    }
                    break;
                case R.id.iv_close:
                    // Hides the talkback panel. createTalkBack checks this visibility to decide
                    // whether to play after a rebuild.
                    m_flTalkback.setVisibility(View.GONE);
                    m_talkBack.stop();
                    break;
            }
        }
    };

    /**
     * Works on the selected channel and inverts m_bIsOpenAudio. Callers pass the current state, so
     * the call acts as a toggle.
     */
    public void videoCtrlAudio(boolean bIsOpenAudio) {
        if (bIsOpenAudio) {
            m_arrayVideoView[m_s32ChSelect].closeAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
            m_bIsOpenAudio = false;
        } else {
            m_arrayVideoView[m_s32ChSelect].openAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_OPEN_SHOW);
            m_bIsOpenAudio = true;
        }
    }

    public void exitFullScreen() {
        // The sensor variants still allow either portrait or either landscape direction.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public void enterFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Clearing FLAG_FULLSCREEN brings back the status bar in portrait. hideBar sets it for
     * landscape.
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
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = true;
            m_flCtrl.setVisibility(View.GONE);
            m_titleBar.setVisibility(View.GONE);

            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);

            hideBar();
        } else {
            m_bIsLandScape = false;
            m_flCtrl.setVisibility(View.VISIBLE);
            m_titleBar.setVisibility(View.VISIBLE);

            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);

            showBar();
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Example: while smooth, the selected channel is stopped and restarted with startRealPlayMain,
     * the label reads standard, and the flag becomes false. The next call restarts with
     * startRealPlay. Only the selected channel is switched.
     */
    private void changeVedioStream() {
        if (m_bIsSmooth) {
            m_arrayVideoView[m_s32ChSelect].stopPlayReal();
            m_arrayVideoView[m_s32ChSelect].startRealPlayMain();
            m_btnVideoStream.setText(R.string.vedio_standard);
        } else {
            m_arrayVideoView[m_s32ChSelect].stopPlayReal();
            m_arrayVideoView[m_s32ChSelect].startRealPlay();
            m_btnVideoStream.setText(R.string.vedio_smooth);
        }

        m_bIsSmooth = !m_bIsSmooth;
    }

    /**
     * Each name is appended directly to the directory strings, so both must end with a path
     * separator. Files that already exist in the write directory are skipped by saveImage.
     */
    private void getImage() {
        m_files = new File(m_readDir);
        m_arrayFileName = m_files.list();
        for (String strName : m_arrayFileName) {
            String strReadFilePath = m_readDir + strName;
            String strOutFilePath = m_writeDir + strName;
            Bitmap bmpScale = scaleImage(strReadFilePath);
            if (bmpScale != null) {
                saveImage(bmpScale, strOutFilePath);
            }
        }
    }

    /**
     * The first decode reads only the dimensions, and the second decodes with a whole-number
     * subsample factor aimed at 270 by 480. Example: 1080 by 1920 gives 4 and 4, so it is scaled
     * by 4 to 270 by 480. 1280 by 720 gives 4 and 1, so it is scaled by 4. Images smaller than 270
     * by 480 on both sides keep a factor of 1. A file that cannot be decoded yields null and is
     * skipped by getImage.
     */
    private Bitmap scaleImage(String strPath) {
        Bitmap bm;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(strPath, opt);

        int s32ImageWidth = opt.outWidth;
        int s32ImageHeight = opt.outHeight;

        int s32Scale = 1;

        final int REQUIRED_WIDTH = 270;
        final int REQUIRED_HEIGHT = 480;
        int s32ScaleWidth = s32ImageWidth / REQUIRED_WIDTH;
        int s32ScaleHeight = s32ImageHeight / REQUIRED_HEIGHT;

        if (s32ScaleWidth >= s32ScaleHeight && s32ScaleWidth >= 1) {
            s32Scale = s32ScaleWidth;
        } else if (s32ScaleWidth < s32ScaleHeight && s32ScaleHeight >= 1) {
            s32Scale = s32ScaleHeight;
        }

        opt.inSampleSize = s32Scale;
        opt.inJustDecodeBounds = false;
        bm = BitmapFactory.decodeFile(strPath, opt);

        return bm;
    }

    /**
     * An existing file is never overwritten. The stream is closed in finally, even when compress
     * fails, and errors are only printed.
     */
    private void saveImage(Bitmap bitmap, String strPath) {
        m_files = new File(strPath);

        if (!m_files.exists()) {
            try {
                FileOutputStream out = new FileOutputStream(m_files);
                try {
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        out.flush();
                    }
                } finally {
                    out.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks m_bIsMultiMode before flipping it: grid switches to single, single switches to grid.
     * PTZ is closed when leaving single view. The channel message is handled later on the same
     * thread, after the flip, so m_handlerCh sees the new mode.
     */
    private void changeFragment() {
        if (m_bIsMultiMode) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.layout_fragmentVideo, m_realSingleFragment)
                    .commitAllowingStateLoss();
            // The fragment gets the same view array, so no stream is rebuilt on a mode change.
            m_realSingleFragment.setReal(m_arrayVideoView);

        } else {
            if (m_bIsOpenPtz) {
                closePtz();
            }

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.layout_fragmentVideo, m_realMultiFragment)
                    .commitAllowingStateLoss();
            m_realMultiFragment.setReal(m_arrayVideoView);
        }

        m_s32ChSelect = m_s32TapChannel;
        m_handlerCh.sendEmptyMessage(m_s32ChSelect);
        m_bIsMultiMode = !m_bIsMultiMode;
    }

    private void closePtz() {
        // Both calls use the single-view fragment, which exists whenever the video views do.
        m_realSingleFragment.setPtzCtrl(false);
        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_STOP);
    }

    private void openPtz() {
        m_realSingleFragment.setPtzCtrl(true);
        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_START);
    }

    /**
     * Created on the UI thread, so HiddenTask on its timer thread can post the hide message here
     * and the view change still runs on the UI thread.
     */
    Handler m_handlerUI = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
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
                    // Each show cancels any pending hide and starts a new five-second countdown.
                    setHiddenTime(5000);
                    break;
                case VIDEO_PTZ_START:
                    m_btnVideoPtz
                            .setBackgroundResource(R.drawable.video_ctrl_ptz_desel);
                    m_bIsOpenPtz = true;
                    break;
                case VIDEO_PTZ_STOP:
                    m_btnVideoPtz
                            .setBackgroundResource(R.drawable.video_ctrl_ptz);
                    m_bIsOpenPtz = false;
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * msg.what carries the channel index, not a message code. The channel fragment and
     * changeFragment post here. In multi view the old selection is stopped before the new one is
     * marked. In single view the pager moves to the channel and plays it.
     */
    public Handler m_handlerCh = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            m_s32ChSelect = msg.what;

            if (m_bIsMultiMode) {
                m_realMultiFragment.setStop();
                m_realMultiFragment.setSelect(m_s32ChSelect);
            } else {
                m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                m_realSingleFragment.setCurrentPage(m_s32ChSelect);
            }

            // After a channel switch, the icons are reset to closed audio and stopped video.
            // m_bIsOpenAudio is left unchanged.
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
            m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
            m_chFragment.setSelectCh(m_s32ChSelect);
        }
    };

    @Override
    public boolean onKeyDown(int s32keyCode, KeyEvent keyEvent) {

        // Only the first press event counts, not key repeats. In landscape, back returns to
        // portrait rather than closing the screen.
        if (s32keyCode == KeyEvent.KEYCODE_BACK
                && keyEvent.getRepeatCount() == 0) {
            if (m_bIsLandScape) {
                exitFullScreen();
            } else {
                finish();
            }
        }

        return false;
    }

    /**
     * Each call builds new views and new single and grid fragments and shows the single one. Each
     * view gets the server address, port and account from preferences, plus the device id and its
     * own channel index.
     */
    private void createVideoView() {
        m_arrayVideoView = new VideoView[m_s32Chs];
        m_realSingleFragment = new MaRealSingleFragment();
        m_realMultiFragment = new MaRealMultiFragment();

        for (int i = 0; i < m_s32Chs; i++) {
            m_arrayVideoView[i] = new VideoView(this);
            StructNetInfo stNetInfo = new StructNetInfo();
            stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
            stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
            stNetInfo.setName(SharedPreferencesUtil.getAccount());

            String strP2pId = (String) m_hmData.get("P2pId");
            // A device that has a P2P id uses the P2P path when P2P is enabled. All others get
            // type 5 and no NetManageAll.
            if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId)) {
                stNetInfo.setDid(strP2pId);
                stNetInfo.setType(SharedPreferencesUtil.getConnectionMode(m_strDevId));
            } else {
                stNetInfo.setType(5);
            }

            stNetInfo.setId(m_strDevId);
            stNetInfo.setCh(i);
            m_arrayVideoView[i].setNetInfo(stNetInfo);
            m_arrayVideoView[i].setNetManage(NetManage.getSingleton()
                    .getManage());

            if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId)) {
                m_arrayVideoView[i].setNetManageAll(NetManageAll.getSingleton().getManageAll());
            }

            m_arrayVideoView[i]
                    .setOnClick(
                            new VideoView.ICallBack() {
                                @Override
                                public void onClickView(int cmd, int num) {
                                    // Taps do nothing for GSM sources. Only cmd 1 is handled.
                                    if (m_bIsGSM) {
                                        return;
                                    }

                                    // 单击事件
                                    if (cmd == 1) {
                                        // A double tap on the same channel switches modes.
                                        // Otherwise the tap selects that channel: the grid
                                        // highlights it, or single view plays it and shows the
                                        // bar.
                                        if (onDoublePressed(num)) {
                                            changeFragment();
                                        } else {
                                            if (m_bIsMultiMode) {
                                                m_realMultiFragment.setSelect(num);
                                            } else {
                                                m_realSingleFragment.playRealView(num);
                                                m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                                            }

                                            m_s32ChSelect = num;
                                            m_chFragment.setSelectCh(num);
                                        }
                                    }
                                }
                            }, i);
        }

        m_realSingleFragment.setReal(m_arrayVideoView);
        m_realSingleFragment.setChFragment(m_chFragment);
        // Resets the PTZ icon and flag for the new single view.
        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_STOP);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_fragmentVideo, m_realSingleFragment)
                .commitAllowingStateLoss();
        m_bIsMultiMode = false;

        // The views may be rebuilt while the device is already in landscape, so the icon and flag
        // are taken from the current configuration.
        int s32orientation = getResources().getConfiguration().orientation;
        if (s32orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = true;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
        } else {
            m_bIsLandScape = false;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
        }
    }

    private void destroyVideoView() {
        // Every playing channel is stopped first, then each view is destroyed and cleared. With
        // zero channels the empty array is kept.
        if ((m_s32Chs > 0) && (m_arrayVideoView != null)) {
            for (int i = 0; i < m_s32Chs; i++) {
                if ((m_arrayVideoView[i] != null)
                        && (m_arrayVideoView[i].isPlay())) {
                    m_arrayVideoView[i].stopPlayReal();
                }
            }

            if (m_arrayVideoView != null) {
                for (int i = 0; i < m_s32Chs; i++) {
                    if (m_arrayVideoView[i] != null) {
                        m_arrayVideoView[i].destroy();
                    }
                    m_arrayVideoView[i] = null;
                }

                m_arrayVideoView = null;
            }
        }
    }

    /**
     * A new TalkBack on each call, with the same server settings as the video views but no
     * channel. It plays only if the talkback panel was left open.
     */
    private void createTalkBack() {
        m_talkBack = new TalkBack(this);
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
        stNetInfo.setName(SharedPreferencesUtil.getAccount());
        stNetInfo.setId(m_strDevId);
        m_talkBack.setNetInfo(stNetInfo);

        if (m_talkbackFragment != null) {
            m_talkbackFragment.setTalkBack(m_talkBack);
        }

        if (m_flTalkback.getVisibility() == View.VISIBLE) {
            m_talkBack.play();
        }
    }

    /**
     * Assumes createTalkBack ran. The two always run as a pair under m_bIsCreateVideo.
     */
    private void destroyTalkBack() {
        m_talkBack.stop();
        m_talkBack.destroy();

        m_talkBack = null;
    }

    /**
     * A tap more than 500 ms after the recorded one opens a new window for its channel. A tap
     * within 500 ms on the same channel returns true. Example: a tap at 1000 is recorded, and a
     * tap at 1300 on the same channel gives 1300 <= 1800, so it returns true. A quicker tap on
     * another channel returns false and does not move the window. Because the else branch runs
     * only within 500 ms, the 800 ms bound never excludes a tap.
     */
    public boolean onDoublePressed(int s32Num) {
        boolean bRet = false;

        if (System.currentTimeMillis() > (m_tapPressedTime + 500)) {
            m_tapPressedTime = System.currentTimeMillis();
            m_s32TapChannel = s32Num;
        } else if (System.currentTimeMillis() <= (m_tapPressedTime + 800)
                && (m_s32TapChannel == s32Num)) {
            bRet = true;
        }

        return bRet;
    }

    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Alarm updates apply only when both the device id matches and the status is present.
            // -1 marks a missing status.
            String strAction = intent.getAction();
            // 设备布撤防状态更新的广播
            if (strAction.equals("ACTION_UPDATE")) {
                String strDevId = intent
                        .getStringExtra("IT_DEV_ID");
                int s32AlarmStatus = intent.getIntExtra("AlarmStatus", -1);
                if (m_strDevId.equals(strDevId)) {
                    if (s32AlarmStatus != -1) {
                        m_armFragment.setAlarmState(s32AlarmStatus);
                    }
                }
            } else if (strAction.equals(Intent.ACTION_SCREEN_ON)) {
                // Screen-on rebuilds while resumed and screen-off tears down. m_bIsCreateVideo stops
                // a second create or destroy when onResume or onPause has already done it.
                if (!m_bIsCreateVideo && m_bIsResumed) {
                    createVideoAndTalk();
                }
            } else if (strAction.equals(Intent.ACTION_SCREEN_OFF)) {
                if (m_bIsCreateVideo) {
                    destroyVideoAndTalk();
                }
            } else if (strAction.equals(VideoBaseView.BROADCAST_FLAG)) {
                // Play-state broadcasts from any video view update the single stop icon.
                boolean bIsPlay = intent.getBooleanExtra(
                        "DATA_VIDEO_PLAY", false);
                if (bIsPlay) {
                    m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                } else {
                    m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                }
            }
        }
    }

    // 定时隐藏控制条
    private class HiddenTask extends TimerTask {
        /**
         * This runs on the Timer thread. Unless a newer setHiddenTime has replaced it, it posts the
         * hide and drops itself and its timer so the next setHiddenTime starts fresh.
         */
        @Override
        public void run() {
            // Locks the same monitor as the synchronized setHiddenTime, so a task that has been
            // replaced cannot post its hide.
            synchronized (MaSmartGatewayVideoActivity.this) {
                if (m_task != this) {
                    return;
                }

                m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);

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
     * Cancels the pending task and its timer, then schedules a new one on a daemon timer, so a
     * bare timer thread does not keep the process alive. The delay is in milliseconds.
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
        m_timer = new Timer(true);
        m_timer.schedule(m_task, s32Time);
    }

    @Override
    public void finish() {
        // Sets the slide animation for leaving this screen. startActivity sets the opposite pair
        // for opening one.
        super.finish();

        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

}
