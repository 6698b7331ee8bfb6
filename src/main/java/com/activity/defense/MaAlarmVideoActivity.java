/*
 * Shows live video from the camera channel tied to a pushed alarm, with tabs for that alarm's
 * details and for talkback. onCreate reads the launch intent into a StructAlarmInfo (XML or JSON),
 * takes the camera ID and channel from it, and builds one VideoView plus one TalkBack. Activity
 * stop, destroy and screen-off broadcasts tear that pair down, while resume and screen-on rebuild
 * it, with m_bIsDestroyVideo making each step run once. Button clicks post codes to m_handlerUi,
 * which swaps icons and shows the control bar, and a Timer hides the bar again after five seconds.
 * Later alarms arrive through onNewIntent and are either added to the list or offered as a switch
 * in a dialog.
 */
package com.activity.defense;

import android.app.Dialog;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.activity.panel.MaBaseFragmentActivity;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.database.MaDataBase;
import com.quarevex.MaAlarmVideoInfoFragment;
import com.quarevex.MaRealSingleFragment;
import com.quarevex.MaTalkbackFragment;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.struct.StructAlarmInfo;
import com.struct.StructNetInfo;
import com.util.AlarmUtil;
import com.util.ButtonUtil;
import com.util.LogUtil;
import com.util.PermissionUtil;
import com.util.ToastUtil;
import com.util.UiUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;
import com.view.CustomDialog;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class MaAlarmVideoActivity extends MaBaseFragmentActivity{

    /**
     * Simple class name, also passed as the wake lock tag in onCreate.
     */
    private final String TAG = getClass().getSimpleName();// TAG
    /**
     * Boolean extra read by ReceiveBroadCast for any action other than screen on and off.
     */
    private final String DATA_VIDEO_PLAY = "DATA_VIDEO_PLAY"; // 视频播放状态键值

    /**
     * Message codes for m_handlerUi; each one maps to a single view change in handleMessage.
     */
    private final int VIDEO_PLAY_SHOW = 1;                  // 视频开始预览通知
    private final int VIDEO_STOP_SHOW  = 2;                  // 视频停止预览通知
    private final int VIDEO_VOICE_OPEN_SHOW = 3;             // 视频出声音通知
    private final int VIDEO_VOICE_CLOSE_SHOW = 4;            // 视频静音通知
    private final int VIDEO_CTRL_BAR_HIDDEN = 5;             // 回放控制栏隐藏
    private final int VIDEO_CTRL_BAR_SHOW = 6;               // 回放控制栏显示
    /**
     * Rebuilds video and talkback for the current m_strDevId and m_s32DevCh; posted one second
     * after the user accepts a new alarm.
     */
    private final int VIDEO_RESET = 7;                       // 视频重新启动

    /**
     * Camera ID and channel come from the relate IPC fields of the shown alarm; createVideoView
     * and createTalkBack read them, so they must be set before either runs.
     */
    private String m_strDevId;                                //设备ID
    private int m_s32DevCh;                                   //设备通道
    /**
     * Holds the current state, not a request: videoCtrlAudio flips it each time it is passed this
     * value.
     */
    public boolean m_bIsOpenAudio;                            //是否开启音频
    /**
     * Reset to false by every createVideoView and set from the fragment's setPtzCtrl on the first
     * unhandled touch.
     */
    public boolean m_bIsOpenPtz;                              //是否开启云台

    /**
     * Set to true by createVideoView; changeVedioStream flips it on each press.
     */
    private boolean m_bIsSmooth;//是否为流畅
    /**
     * Taken from the configuration in createVideoView and onConfigurationChanged; decides the
     * full-screen button icon and what the back key does.
     */
    private boolean m_bIsLandScape;//是否为横屏
    /**
     * Guard shared by lifecycle callbacks and the screen broadcast, so createVideoAndTalk and
     * destroyVideoAndTalk alternate and never run twice in a row from these paths.
     */
    private boolean m_bIsDestroyVideo;//是否已经销毁视频

    /**
     * Always length one; only index 0 is used, it is handed to the fragment through setReal and
     * set to null by destroyVideoView.
     */
    private VideoView[] m_videoViews;
    private Button m_btnStop;                                 //视频停止
    private Button m_btnVideoAudio;                           //视频音频开关
    private Button m_btnVideoRecord;                          //视频录像
    private Button m_btnVideoScreen;                          //全屏切换
    private Button m_btnVideoStream;                          //视频流
    private PowerManager.WakeLock m_wakeLock;                    // 唤醒锁
    private ReceiveBroadCast m_receiveBroadCast;                 // 广播接收者
    /**
     * m_task and m_timer are replaced together in setHiddenTime and cleared by HiddenTask, both
     * while holding the activity's monitor.
     */
    private HiddenTask m_task;                                // 隐藏控制栏任务
    private Timer m_timer;                                    // 隐藏控制栏计时器
    private LinearLayout m_titleBar;                          // 标题栏
    private LinearLayout m_llCtrl;                            // 控制按钮集
    private LinearLayout m_layoutVideoCtrl;                   // 控制栏
    /**
     * Scratch field reused by getImage for the read folder and by saveImage for each output file.
     */
    private File m_files;                                     // 待转换的文件
    private String m_readDir;                                 // 截图目录
    private String m_writeDir;                                // 输出像素较小的截图目录
    private String[] m_arrayFileName;                         // 截图集合

    /**
     * Alarms for the camera channel now on screen: the first comes from the launch intent,
     * same-channel alarms are appended, and the list is cleared when the user switches to another
     * channel.
     */
    private ArrayList<StructAlarmInfo> m_listAlarmInfo;
    private LinearLayout m_llTalkBack;
    /**
     * Recreated by every createTalkBack, so the talkback fragment must be given the new instance
     * each time.
     */
    private TalkBack m_talkBack;
    private TalkBackDialog m_dialogWait;
    private Button m_btnClose;

    private MaRealSingleFragment m_realSingleFragment;
    private MaAlarmVideoInfoFragment m_alarmVideoInfoFragment;
    private MaTalkbackFragment m_talkbackFragment;
    private RadioGroup m_rgFragmentCtrl;

    /**
     * At most one new-alarm dialog is kept; showHaveNewAlarmDialog cancels a showing one before
     * building the next.
     */
    private Dialog m_dialogNewAlarm;


    /**
     * 重写onCreate
     * @Title: onCreate
     * @param savedInstanceState
     * @return void
     * @throws
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 界面常亮
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Created here but only acquired in onResume and released in onStop.
        m_wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);//后光灯设置
        // Orientation follows the sensor; the full-screen button pins portrait or landscape and
        // onConfigurationChanged restores sensor mode.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        //图片设置
        m_readDir = MaApplication.getPicPath();
        // getImage joins these folders and file names with no separator, so both paths must
        // already end with one.
        m_writeDir = MaApplication.getZoomPicture();

        //控件设置
        setContentView(R.layout.activity_ma_alarm_video);
        // setBackButton and setTitle run after setContentView so the title bar views exist.
        setBackButton();
        setTitle(R.string.dialog_device_alarm_please_note);
        m_llTalkBack = (LinearLayout) findViewById(R.id.ll_talkback);
        m_llCtrl = (LinearLayout)findViewById(R.id.ll_ctrl);
        m_titleBar = (LinearLayout)findViewById(R.id.title_bar);
        m_layoutVideoCtrl = (LinearLayout) findViewById(R.id.layout_videoCtrl);
        m_btnClose = ButtonUtil.setButtonListener(this, R.id.btn_close, m_onClickListener);
        m_listAlarmInfo = new ArrayList<>();

        //放入第一条
        StructAlarmInfo stAlarmInfo = getAlarmInfo(this.getIntent());
        // Device ID and channel must be taken from the first alarm before createVideoAndTalk
        // below, which reads them.
        m_listAlarmInfo.add(stAlarmInfo);
        m_strDevId = stAlarmInfo.getRelateIpcId();
        m_s32DevCh = stAlarmInfo.getRelateCh();
        m_btnStop = ButtonUtil.setButtonListener(this, R.id.btn_stop, m_onClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_screenshot, m_onClickListener);
        m_btnVideoAudio = ButtonUtil.setButtonListener(this, R.id.btn_audio, m_onClickListener);
        m_btnVideoRecord =ButtonUtil.setButtonListener(this, R.id.btn_record, m_onClickListener);
        m_btnVideoScreen = ButtonUtil.setButtonListener(this, R.id.btn_full_screen, m_onClickListener);
        m_btnVideoStream = ButtonUtil.setButtonListener(this, R.id.tv_video_stream, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);
        // Shown while the talk button is held and dismissed on release.
        m_dialogWait = new TalkBackDialog(this);
        m_dialogWait.setText(R.string.vedio_start_talkback);

        // Both fragments exist before createVideoAndTalk, so createTalkBack can pass the new
        // TalkBack to the talkback fragment at once.
        m_talkbackFragment = new MaTalkbackFragment();
        m_alarmVideoInfoFragment = new MaAlarmVideoInfoFragment();

        createVideoAndTalk();

        ((Button) findViewById(R.id.btn_talk)).setOnTouchListener(new View.OnTouchListener() {

            // On press, if audio is open, videoCtrlAudio(true) closes it and the fragment is told
            // the new state; on release, if audio is closed, videoCtrlAudio(false) opens it. The
            // fragment receives m_bIsOpenAudio after the toggle.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        m_talkBack.setSilent(true);
                        m_dialogWait.show();
                        // 对讲的时候没有声音，而对讲的时候应该是关闭的声音，强制关闭声音
                        if(m_bIsOpenAudio)
                        {
                            videoCtrlAudio(m_bIsOpenAudio);
                            if(m_talkbackFragment !=null)
                                m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        m_talkBack.setSilent(false);
                        m_dialogWait.dismiss();
                        if(!m_bIsOpenAudio)
                        {
                            videoCtrlAudio(m_bIsOpenAudio);
                            if(m_talkbackFragment !=null)
                                m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                        }
                        break;
                    default:
                        break;
                }

                // Returning false leaves the event unconsumed, so the button still gets its normal
                // touch handling.
                return false;
            }
        });

        m_rgFragmentCtrl = (RadioGroup) findViewById(R.id.rg_fragmentCtrl);
        // Checking the first radio button fires this listener, which places the alarm info
        // fragment.
        m_rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);
        ((RadioButton)m_rgFragmentCtrl.getChildAt(0)).setChecked(true);

        // The mute icon matches m_bIsOpenAudio, which starts as false.
        m_handlerUi.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        // Shows the control bar and starts its five second hide timer.
        m_handlerUi.sendEmptyMessageDelayed(VIDEO_CTRL_BAR_SHOW, 0);
        // Unregistered in onDestroy.
        registerReceiver();


    }

    /**
     * Builds an alarm record from the IT_ACTION and IT_ALARM_INFO extras. ACTION_ALARM_XML selects
     * the XML branch, which fills fields only when the last label is InfoPush; any other action
     * parses JSON with keys s, id, vid and c, and fills fields only when id is present. Parse
     * errors are printed and swallowed, so a record is always returned, with unset fields left at
     * StructAlarmInfo's defaults.
     */
    private StructAlarmInfo getAlarmInfo(Intent intent)
    {
        StructAlarmInfo stAlarmInfo = new StructAlarmInfo();

        String strAction = intent.getStringExtra("IT_ACTION");
        String strAlarmInfo = intent.getStringExtra("IT_ALARM_INFO");

        if(strAction.equals("ACTION_ALARM_XML"))
        {

            byte[] data = strAlarmInfo.getBytes();
            InputStream inStream = new ByteArrayInputStream(data);
            Document document;
            try {
                document = XmlDevice.parseInStreamToDoc(inStream);
                String[] arrayLabels = XmlDevice.getXmlLabel(document);
                // Only the last label of the document decides whether it is an alarm push.
                String strLastLabel = arrayLabels[arrayLabels.length-1];
                if(strLastLabel.equals("InfoPush"))
                {
                    //解析数据
                    HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
                    stAlarmInfo.setAlarmDevId(XmlDevice.getStrResult(mapLabel.get("DevId")));
                    stAlarmInfo.setAlarmDevAlias(XmlDevice.getStrResult(mapLabel.get("Alias")));
                    stAlarmInfo.setAlarmCodeName(XmlDevice.getStrResult(mapLabel.get("AlarmCodeName")));
                    stAlarmInfo.setAlarmTime(XmlDevice.getStrResult(mapLabel.get("AlarmTime")));
                    stAlarmInfo.setRelateIpcId(XmlDevice.getStrResult(mapLabel.get("RelateIpc")));
                    // The channel is parsed to an int; the other fields are kept as strings.
                    stAlarmInfo.setRelateCh(XmlDevice.getS32Value(mapLabel.get("RelateChannel")));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }else
        {
            try
            {
                JSONObject jsonObject = new JSONObject(strAlarmInfo);
                if(!jsonObject.isNull("id"))
                {
                    // JSON carries only the device ID, so the alias is read from the local
                    // database and the event code is turned into a name by AlarmUtil.
                    MaDataBase dataBase = new MaDataBase(this);
                    String strAlarmEvent = jsonObject.getString("s");
                    String strDevId = jsonObject.getString("id");
                    String strRelateIpcId = jsonObject.getString("vid");
                    int s32RelateChannel = jsonObject.getInt("c");
                    String strAlias = dataBase.getDevAlias(strDevId);
                    String strAlarmCodeName = AlarmUtil.getAlarmtString(strAlarmEvent);

                    stAlarmInfo.setAlarmDevId(strDevId);
                    stAlarmInfo.setAlarmDevAlias(strAlias);
                    stAlarmInfo.setAlarmCodeName(strAlarmCodeName);
                    // JSON gives no alarm time, so an empty string is stored.
                    stAlarmInfo.setAlarmTime("");
                    stAlarmInfo.setRelateIpcId(strRelateIpcId);
                    stAlarmInfo.setRelateCh(s32RelateChannel);
                }

            }catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return stAlarmInfo;
    }

    /**
     * Returns the field itself, so callers see later appends and clears.
     */
    public ArrayList<StructAlarmInfo> getAlarmInfos()
    {
        return m_listAlarmInfo;
    }

    /**
     * 自己处理触摸事件
     * @Title: onTouchEvent
     * @param @param event
     * @param @return    设定文件
     * @return boolean    返回类型
     * @throws
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity touch events arrive only when no view consumed them; PTZ is enabled once, then
        // kept until createVideoView resets the flag.
        if(!m_bIsOpenPtz) {
            m_bIsOpenPtz = m_realSingleFragment.setPtzCtrl(true);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 注册一个广播接收者
     * @Title: registerReceiver
     * @return void
     * @throws
     */
    private void registerReceiver() {
        // Only screen off and screen on are added to the filter.
        m_receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(m_receiveBroadCast, filter);
    }

    /**
     * Acquires the wake lock if not held, rebuilds video and talkback if onStop or screen-off tore
     * them down, then plays view 0. On the first resume onCreate has already built them, so only
     * the play call runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if ((m_wakeLock != null) && (!m_wakeLock.isHeld())) {
            m_wakeLock.acquire();
        }
        if(m_bIsDestroyVideo)
        {
            createVideoAndTalk();
        }

        m_realSingleFragment.playRealView(0);
    }

    /**
     * Releases the wake lock and tears down video and talkback unless the screen-off broadcast
     * already did; onResume rebuilds them.
     */
    @Override
    protected void onStop() {
        if ((m_wakeLock != null) && (m_wakeLock.isHeld())) {
            m_wakeLock.release();
        }
        if(!m_bIsDestroyVideo)
        {
            destroyVideoAndTalk();
        }
        super.onStop();
    }

    /**
     * Video first, then talkback; the flag is cleared only after both exist.
     */
    private void createVideoAndTalk()
    {
        createVideoView();
        createTalkBack();
        m_bIsDestroyVideo = false;
    }

    /**
     * Sets the flag so onStop, onDestroy and the broadcast skip a second teardown.
     */
    private void destroyVideoAndTalk()
    {
        destroyVideoView();
        destroyTalkBack();
        m_bIsDestroyVideo = true;
    }



    /**
     * Receiver is unregistered before teardown so no screen broadcast can rebuild video during
     * destruction.
     */
    @Override
    protected void onDestroy() {
        if(null != m_receiveBroadCast)
        {
            unregisterReceiver(m_receiveBroadCast);
        }
        if(!m_bIsDestroyVideo)
        {
            destroyVideoAndTalk();
        }
        super.onDestroy();
    }

    /**
     * 展示对话框
     * @Title: showDialog
     * @return void
     * @throws
     */
    private void showDialog()
    {
        // Shown when the talkback tab is chosen without permission; OK re-checks the first tab,
        // which puts the alarm info fragment back.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.vedio_record_permissions_prompt);
        builder.setMessage(R.string.vedio_all_permissions_prompt_content);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((RadioButton)m_rgFragmentCtrl.getChildAt(0)).setChecked(true);
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Maps the checked button to its position in the group, so the order of radio buttons in the
     * layout decides the tab. Position 1 needs permission, and before showing the fragment hands
     * it the current TalkBack and audio state. commitAllowingStateLoss lets the swap commit even
     * after state has been saved.
     */
    private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int s32Index = group.indexOfChild(group.findViewById(checkedId));

            switch (s32Index)
            {
                case 0:{
                    if(null == m_alarmVideoInfoFragment){
                        m_alarmVideoInfoFragment = new MaAlarmVideoInfoFragment();
                    }
                    getSupportFragmentManager().beginTransaction().
                            replace(R.id.layout_fragmentCtrl, m_alarmVideoInfoFragment).
                            commitAllowingStateLoss();
                    break;
                }

                case 1:{
                    if (PermissionUtil.isHasPermission(MaAlarmVideoActivity.this)){
                        if(null == m_talkbackFragment){
                            m_talkbackFragment = new MaTalkbackFragment();
                        }
                        m_talkbackFragment.setTalkBack(m_talkBack);
                        m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio); //保持状态同步
                        getSupportFragmentManager().beginTransaction().
                                replace(R.id.layout_fragmentCtrl, m_talkbackFragment).
                                commitAllowingStateLoss();
                    }else{
                        showDialog();
                    }
                    break;
                }
            }
        }
    };

    /**
     * 控件监听
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        // Most buttons first re-show the control bar, which restarts its five second hide timer;
        // the stream and close buttons do not.
        @Override
        public void onClick(View v) {
            int s32Id = v.getId();
            switch (s32Id)
            {
                case R.id.btn_stop:{
                    m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // Toggles live play and posts the matching play or stop icon.
                    if(m_videoViews[0].isPlay()){
                        m_videoViews[0].stopPlayReal();
                        m_handlerUi.sendEmptyMessage(VIDEO_STOP_SHOW);
                    }else{
                        m_videoViews[0].startRealPlay();
                        m_handlerUi.sendEmptyMessage(VIDEO_PLAY_SHOW);
                    }
                    break;
                }

                case R.id.btn_screenshot:{
                    m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // Screenshot, audio and record act only while playing; after a screenshot
                    // every file in the read folder gets a scaled copy.
                    if(m_videoViews[0].isPlay()){
                        m_videoViews[0].shotScreen();
                        ToastUtil.showTips(R.string.vedio_shot_screen_succeed);
                        getImage();
                    }
                    break;
                }

                case R.id.btn_audio:{
                    m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if(m_videoViews[0].isPlay()){
                        videoCtrlAudio(m_bIsOpenAudio);
                        if(null != m_talkbackFragment) {
                            m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                        }
                    }
                    break;
                }

                case R.id.btn_record:{
                    m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if(m_videoViews[0].isPlay()){
                        // The record icon is swapped to show the action the next press will take.
                        if(m_videoViews[0].isRecord()){
                            m_videoViews[0].stopRecord();
                            m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record);
                            ToastUtil.showTips(R.string.vedio_stop_replay_local);
                        }else{
                            m_videoViews[0].startRecord();
                            m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record_stop);
                            ToastUtil.showTips(R.string.vedio_start_replay_local);
                        }
                    }
                    break;
                }

                case R.id.btn_full_screen:{
                    m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if(m_bIsLandScape){
                        exitFullScreen();
                    }else{
                        enterFullScreen();
                    }
                    break;
                }
                case R.id.tv_video_stream:{
                    changeVedioStream();
                    break;
                }

                case R.id.iv_close:{
                    // Hides the talkback panel and its close button and stops the current
                    // TalkBack.
                    m_btnClose.setVisibility(View.GONE);
                    m_llTalkBack.setVisibility(View.GONE);
                    m_talkBack.stop();
                    break;
                }

                default:
                    break;

            }
        }
    };

    /**
     * 视频静音控制
     * @Title: videoCtrlAudio
     * @param bIsOpenAudio
     * @return void
     * @throws
     */
    public void videoCtrlAudio(boolean bIsOpenAudio)
    {
        // The argument is the current state: true closes audio, posts the mute icon and stores
        // false; false does the reverse. Callers pass m_bIsOpenAudio, so each call toggles.
        // Requires m_videoViews[0] to exist.
        if(bIsOpenAudio){
            m_videoViews[0].closeAudio();
            m_handlerUi.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
            m_bIsOpenAudio = false;
        }else{
            m_videoViews[0].openAudio();
            m_handlerUi.sendEmptyMessage(VIDEO_VOICE_OPEN_SHOW);
            m_bIsOpenAudio = true;
        }
    }

    /**
     * Stops the stream and restarts it on the other kind. Starting from true after
     * createVideoView, the first press calls startRealPlayMain, sets the standard label and stores
     * false; the next press calls startRealPlay and sets the smooth label.
     */
    private void changeVedioStream() {
        if(m_bIsSmooth){
            m_videoViews[0].stopPlayReal();
            m_videoViews[0].startRealPlayMain();
            m_btnVideoStream.setText(R.string.vedio_standard);
        }else{
            m_videoViews[0].stopPlayReal();
            m_videoViews[0].startRealPlay();
            m_btnVideoStream.setText(R.string.vedio_smooth);
        }
        m_bIsSmooth = m_bIsSmooth?false:true;
    }

    /**
     * 获取截图，并批量缩小图像像素
     * @Title: getImage
     * @return void
     * @throws
     */
    private void getImage() {
        // Lists every file in the read folder, not just the newest shot; saveImage skips names
        // already in the write folder, so earlier copies are not rewritten.
        m_files = new File(m_readDir); // 读入原文件路径
        m_arrayFileName = m_files.list(); // 得到图片集合

        // 将原路径所有图片缩小比例，放入指定路径
        for(String strName : m_arrayFileName) {
            //开始转换截屏图像
            String strReadFilePath = m_readDir + strName;
            String strOutFilePath = m_writeDir+strName;
            //对图片进行处理
            Bitmap bmpScale = scaleImage(strReadFilePath);
            if (bmpScale != null) {
                saveImage(bmpScale, strOutFilePath);
            }
        }
    }

    /**
     * 图片按比例压缩
     * @Title: scaleImage
     * @param strPath 原地址
     * @return Bitmap
     * @throws
     */
    private Bitmap scaleImage(String strPath) {
        // Two-pass decode: the first pass reads only the width and height, the second decodes with
        // a sample size chosen from them.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(strPath, opt);

        int s32ImageWidth = opt.outWidth;
        int s32ImageHeight = opt.outHeight;
        int s32Scale = 1;

        // 缩放的目标宽度
        int s32ScaleWidth = s32ImageWidth / 270;
        // 缩放的目标高度
        int s32ScaleHeight = s32ImageHeight / 480;

        // 选择一个最合适的缩放比
        if (s32ScaleWidth >= s32ScaleHeight && s32ScaleWidth >= 1) {
            s32Scale = s32ScaleWidth;
        } else if (s32ScaleWidth < s32ScaleHeight && s32ScaleHeight >= 1) {
            s32Scale = s32ScaleHeight;
        }

        // The larger of width/270 and height/480 wins, ties going to width, and ratios below 1
        // keep 1. Example: 1080x1920 gives 4 and 4, so scale 4 and about 270x480; 1280x720 gives 4
        // and 1, so scale 4; 200x300 gives 0 and 0, so full size.
        opt.inSampleSize = s32Scale;
        opt.inJustDecodeBounds = false;
        // BitmapFactory returns null when the file cannot be decoded; getImage checks for that.
        Bitmap bm = BitmapFactory.decodeFile(strPath, opt);

        return bm;
    }

    /**
     * 保存图片至指定路径
     * @Title:saveImage
     * @param bitmap 待保存图片
     * @param strPath 保存路径
     * @return void
     * @throws
     */
    private void saveImage(Bitmap bitmap, String strPath) {
        // Writes only when the target file is absent; the stream is closed in the finally block
        // even if compress throws, and errors are printed, not rethrown.
        m_files = new File(strPath);

        if (!m_files.exists()) {// 若该图片不存在，开始写入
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
     * 退出全屏状态
     * @Title: exitFullScreen
     * @return void
     * @throws
     */
    public void exitFullScreen() {
        // 竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * 进入全屏状态
     * @Title: enterFullScreen
     * @return void
     * @throws
     */
    public void enterFullScreen() {
        // 全屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * 显示通知栏
     * @Title: showBar
     * @return void
     * @throws
     */
    private void showBar() {
        // Clears FLAG_FULLSCREEN on the current attributes and reapplies them so the status bar
        // shows; hideBar does the opposite.
        android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
    }

    /**
     * 隐藏通知栏
     * @Title: hideBar
     * @return void
     * @throws
     */
    private void hideBar() {
        android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    /**
     * 屏幕方向切换的时候的处理
     * @Title: onConfigurationChanged
     * @param newConfig 新设置
     * @return void
     * @throws
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Landscape hides the control buttons, title bar and status bar and shows the
        // exit-full-screen icon; portrait restores all three and the full-screen icon.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = true;
            m_llCtrl.setVisibility(View.GONE);
            m_titleBar.setVisibility(View.GONE);
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);

            hideBar();
        } else {
            m_bIsLandScape = false;
            m_llCtrl.setVisibility(View.VISIBLE);
            m_titleBar.setVisibility(View.VISIBLE);
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);

            showBar();
        }

        // Undoes a portrait or landscape lock set by the full-screen button, so the next rotation
        // follows the sensor again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        getWindow().clearFlags(0x20000000); // FLAG_COMPATIBLE_WINDOW, which the SDK no longer names
        // Keep-screen-on is set again after the window flags change.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 重写返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat count 0 ignores auto-repeat; back in landscape returns to portrait instead of
        // closing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(m_bIsLandScape)
            {
                exitFullScreen();
            }
            else {
                finish();
            }
        }
        return false;
    }

    /**
     * 回放控制栏展现和隐藏处理。
     */
    Handler m_handlerUi = new Handler() {
        // Created on the main thread, so messages posted from the Timer thread change views on the
        // UI thread.
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case VIDEO_PLAY_SHOW:{
                    m_btnStop.setBackgroundResource(R.drawable.video_ctrl_stop);
                    break;
                }
                case VIDEO_STOP_SHOW:{
                    m_btnStop.setBackgroundResource(R.drawable.video_ctrl_start);
                    break;
                }
                case VIDEO_VOICE_OPEN_SHOW:{
                    m_btnVideoAudio.setBackgroundResource(R.drawable.video_ctrl_open_audio);
                    break;
                }
                case VIDEO_VOICE_CLOSE_SHOW:{
                    m_btnVideoAudio.setBackgroundResource(R.drawable.video_ctrl_close_audio);
                    break;
                }
                case VIDEO_CTRL_BAR_HIDDEN:{
                    m_layoutVideoCtrl.setVisibility(View.GONE);
                    break;
                }
                case VIDEO_CTRL_BAR_SHOW:{
                    m_layoutVideoCtrl.setVisibility(View.VISIBLE);
                    // Each show cancels the pending hide and schedules a new one 5000 ms later.
                    setHiddenTime(5000);
                    break;
                }

                case VIDEO_RESET:{
                    // Rebuilds with the device ID and channel set by the dialog, plays view 0 and
                    // hands the reset list to the info fragment.
                    createVideoAndTalk();

                    m_realSingleFragment.playRealView(0);
                    m_alarmVideoInfoFragment.setAlarmInfos(m_listAlarmInfo);
                    break;
                }

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 隐藏回放控制栏任务
     */
    private class HiddenTask extends TimerTask {
        /**
         * Runs on the Timer thread and locks the same monitor as setHiddenTime. A task that is no
         * longer m_task was replaced by a newer schedule and exits without hiding the bar.
         */
        @Override
        public void run() {
            synchronized (MaAlarmVideoActivity.this) {
                if(m_task != this) {
                    return;
                }
                m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);

                // The finished task and its timer are cancelled and cleared so the timer thread
                // ends.
                if(m_task != null) {
                    m_task.cancel();
                    m_task = null;
                }

                if(m_timer != null) {
                    m_timer.cancel();
                    m_timer = null;
                }
            }
        }
    }

    /**
     * 接收屏幕亮灭的广播
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        /**
         * Screen on rebuilds video and talkback if torn down, without calling playRealView; screen
         * off tears them down if still present.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();//获取广播的内容

            if(strAction.equals(Intent.ACTION_SCREEN_ON)) {//屏幕亮起

                if(m_bIsDestroyVideo)
                {
                    createVideoAndTalk();
                }
            } else if(strAction.equals(Intent.ACTION_SCREEN_OFF)) {//屏幕熄灭

                if(!m_bIsDestroyVideo)
                {
                    destroyVideoAndTalk();
                }
            } else {
                if(intent.getBooleanExtra(DATA_VIDEO_PLAY, false)) {
                    m_handlerUi.sendEmptyMessage(VIDEO_PLAY_SHOW);
                } else {
                    m_handlerUi.sendEmptyMessage(VIDEO_STOP_SHOW);
                }
            }
        }
    }

    /**
     * 开始视频接收处理
     * @Title: createVideoView
     * @return void
     * @throws
     */
    private void createVideoView() {
        // Resets stream and PTZ state because each call creates a fresh fragment and VideoView.
        m_bIsSmooth = true;
        m_bIsOpenPtz = false;

        m_realSingleFragment = new MaRealSingleFragment();

        m_videoViews = new VideoView[1];

        VideoView videoView = new VideoView(this);
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(MaApplication.getRegAddress());
        stNetInfo.setPort(MaApplication.getRegPort());
        stNetInfo.setName(MaApplication.getAccount());
        MaDataBase dataBase= new MaDataBase(this);
        // An empty P2P ID, or no P2P support, selects connection type 5; otherwise the P2P ID and
        // the device's connection mode are used.
        String strP2pId = dataBase.getDevP2pId(m_strDevId);

        LogUtil.d("m_strDevId="+m_strDevId);
        LogUtil.d("strP2pId="+strP2pId);
        if (!MaApplication.isHaveP2p()||TextUtils.isEmpty(strP2pId)){
            stNetInfo.setType(5);
        } else {
            stNetInfo.setDid(strP2pId);
            stNetInfo.setType(MaApplication.getConnectionMode(m_strDevId));
        }
        stNetInfo.setId(m_strDevId);
        stNetInfo.setCh(m_s32DevCh);
        videoView.setNetInfo(stNetInfo);
        videoView.setNetManage(NetManage.getSingleton().getManage());
        // Same test as above with the result inverted, so the all-connections manager is attached
        // only on the P2P path.
        if (MaApplication.isHaveP2p()&&!TextUtils.isEmpty(strP2pId)){
            videoView.setNetManageAll(NetManageAll.getSingleton().getManageAll());
        }
        videoView.setPtzCtrl(true);
        videoView.setOnClick(new VideoView.ICallBack() {

            @Override
            public void onClickView(int s32Cmd, int s32Num) {
                // Command 1 shows the control bar and plays the view number passed in.
                if(s32Cmd == 1)
                {
                    m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    m_realSingleFragment.playRealView(s32Num);
                }

            }
        }, 0);

        m_videoViews[0] = videoView;

        m_realSingleFragment.setReal(m_videoViews);
        // Replaces any earlier video fragment in the layout.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentVideo, m_realSingleFragment).commitAllowingStateLoss();

        // Reads the current orientation so the full-screen icon is right after a rebuild in either
        // mode.
        if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
            m_bIsLandScape = false;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
        }else{
            m_bIsLandScape = true;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
        }
    }

    /**
     * Stops play if running, destroys the view and clears slot 0; the array itself stays length
     * one.
     */
    private void destroyVideoView() {
        if (m_videoViews[0] != null && m_videoViews[0].isPlay()) {
            m_videoViews[0].stopPlayReal();
        }
        if (m_videoViews[0] != null) {
            m_videoViews[0].destroy();
        }
        m_videoViews[0] = null;
    }

    /**
     * 创建对讲接收对象
     */
    private void createTalkBack() {
        // Talkback gets the registration server and device ID but no channel.
        m_talkBack = new TalkBack(this);
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(MaApplication.getRegAddress());
        stNetInfo.setPort(MaApplication.getRegPort());
        stNetInfo.setName(MaApplication.getAccount());
        stNetInfo.setId(m_strDevId);
        m_talkBack.setNetInfo(stNetInfo);
        if (m_talkbackFragment != null) {
            m_talkbackFragment.setTalkBack(m_talkBack);
        }
    }

    /**
     * Stops before destroying; m_talkBack stays set until the next createTalkBack replaces it.
     */
    private void destroyTalkBack()
    {
        m_talkBack.stop();
        m_talkBack.destroy();
    }

    /**
     * 回放控制栏隐藏计时器启动
     * @Title: setHiddenTime
     * @param s32Time 延迟隐藏时间（毫秒）
     * @return void
     * @throws
     */
    private synchronized void setHiddenTime(int s32Time) {
        // Cancels any pending task and timer, then schedules a new task on a new daemon Timer.
        // Example: a show at 0 s and another at 3 s hides the bar at 8 s, not 5 s.
        if (m_task != null){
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
    /***********************************************************
     *  动画效果
     **********************************************************/
    //退出动画
    @Override
    public void finish() {
        // Slide animation runs after finish.
        super.finish();

        //左划
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    //进入动画
    @Override
    public void startActivity(Intent intent) {
        // Slide animation runs after each started activity.
        super.startActivity(intent);

        //从右滑出
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Shows the alias and alarm name of an alarm for a different camera or channel. Accepting
     * tears down the current video and talkback, takes the new device ID and channel, replaces the
     * list with this alarm and posts VIDEO_RESET after 1000 ms. Declining only closes the dialog.
     */
    private void showHaveNewAlarmDialog(Intent intent)
    {
        if(m_dialogNewAlarm != null && m_dialogNewAlarm.isShowing()){
            m_dialogNewAlarm.cancel();
        }

        // The device and channel for the switch come from the parsed record.
        final StructAlarmInfo stAlarmInfo = getAlarmInfo(intent);
        final String strDevId = stAlarmInfo.getRelateIpcId();
        final int s32DevCh = stAlarmInfo.getRelateCh();
        String strAlarmDevAlias = stAlarmInfo.getAlarmDevAlias();
        String strAlarmCodeName = stAlarmInfo.getAlarmCodeName();

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_device_alarm, null);
        Button btnPositive = (Button) view.findViewById(R.id.btn_positive);
        Button btnNegative = (Button) view.findViewById(R.id.btn_negative);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvMessageName = (TextView) view.findViewById(R.id.tv_message_name);
        TextView tvMessageCode = (TextView) view.findViewById(R.id.tv_message_code);


        tvTitle.setText(R.string.video_alarm_new_info);
        tvMessageName.setText(strAlarmDevAlias);
        tvMessageCode.setText(strAlarmCodeName);
        btnPositive.setText(R.string.video_alarm_at_once_view);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //通道数据赋值
                destroyVideoAndTalk();
                m_strDevId = strDevId;
                m_s32DevCh = s32DevCh;

                //报警信息集合放入第一条
                m_listAlarmInfo.clear();
                m_listAlarmInfo.add(stAlarmInfo);

                m_dialogNewAlarm.cancel();
                m_handlerUi.sendEmptyMessageDelayed(VIDEO_RESET, 1000);
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_dialogNewAlarm.cancel();
            }
        });

        m_dialogNewAlarm = new Dialog(this, R.style.newAlarmDialogStyle);
        m_dialogNewAlarm.setContentView(view);
        m_dialogNewAlarm.show();
        WindowManager.LayoutParams layoutParams = m_dialogNewAlarm.getWindow().getAttributes();
        // Window size and gravity are set after show(), with a width of 250 dp converted to
        // pixels.
        layoutParams.width = UiUtil.dp2px(250);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        m_dialogNewAlarm.getWindow().setAttributes(layoutParams);
    }

    /**
     * An alarm for the same camera and channel as the one on screen is appended and the info
     * fragment refreshed; any other alarm opens the switch dialog.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        StructAlarmInfo stAlarmInfo = getAlarmInfo(intent);

        String strRelateIpcId = stAlarmInfo.getRelateIpcId();
        int s32DevCh = stAlarmInfo.getRelateCh();
        if(m_strDevId.equals(strRelateIpcId) && (m_s32DevCh == s32DevCh))
        {
            //同一通道的报警追加到列表
            StructAlarmInfo stAlarmInfo1 = getAlarmInfo(intent);
            // This second parse of the intent gives a separate record from the one used for the
            // comparison.
            m_listAlarmInfo.add(stAlarmInfo1);
            m_alarmVideoInfoFragment.setAlarmInfos(m_listAlarmInfo);
        }else
        {
            showHaveNewAlarmDialog(intent);
        }
    }

}
