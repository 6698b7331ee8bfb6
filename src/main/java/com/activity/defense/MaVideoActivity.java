/*
 * Shows live video from one device's channels, with a tabbed control area below it and a slide-in
 * list of the user's other video devices that can be opened, deleted, renamed or regrouped. The
 * device record comes in the launching intent. createVideoView builds one VideoView per reported
 * channel and hands the array to a single-view or multi-view fragment. destroyVideoAndTalk tears
 * the views and talkback down whenever the screen is paused, turned off or covered by the device
 * list, and m_bIsDestroyVideo records which of the two states holds. Network replies arrive on
 * m_handler and are dispatched by their last label, icon and bar changes go through m_handlerUI
 * messages, and channel changes go through m_handlerCh. A rename or regroup takes two round trips:
 * GetAccountInfo fills m_hmCurrentDevInfo, then ModifyAccountInfo sends that record back with the
 * changed field.
 */
package com.activity.defense;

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
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.activity.panel.MaBaseFragmentActivity;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.database.MaDataBase;
import com.database.MaInfoPushDataBase;
import com.quarevex.MaArmFragment;
import com.quarevex.MaChFragment;
import com.quarevex.MaFunctionFragment;
import com.quarevex.MaIpcFunctionFragment;
import com.quarevex.MaRealMultiFragment;
import com.quarevex.MaRealSingleFragment;
import com.quarevex.MaTalkbackFragment;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructNetInfo;
import com.tech.custom.PopupListView;
import com.tech.custom.TreeBean;
import com.tech.custom.TreeListViewAdapter;
import com.tech.custom.TreeNode;
import com.util.ButtonUtil;
import com.util.DeviceUtil;
import com.util.LogUtil;
import com.util.NetworkManager;
import com.util.PermissionUtil;
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;
import com.view.CustomDialog;
import com.view.LoadingDialog;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import org.w3c.dom.Document;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MaVideoActivity extends MaBaseFragmentActivity{

    /**
     * Class simple name, also used as the wake lock tag in onCreate.
     */
    private final String TAG = getClass().getSimpleName();
    private MaDataBase m_dataBase;
    private LoadingDialog m_loadingDialog;
    private Button m_btnClose;
    /**
     * Scratch File reused by getImage and saveImage; after either runs it holds the last path they
     * touched.
     */
    private File m_files;
    private String []m_arrayFileName;
    /**
     * Screenshot source folder and folder for the scaled copies. Both are joined to file names by
     * plain string concatenation, so each must end with a path separator.
     */
    private String m_readDir,m_writeDir;

    //接收广播
    private ReceiveBroadCast m_ReceiveBroadCast;
    /**
     * Action whose DATA_VIDEO_PLAY boolean extra sets the play/stop button icon through
     * m_handlerUI.
     */
    private final String BROADCAST_FLAG = "com.zendevel.RealView";

    private final String DATA_VIDEO_PLAY = "DATA_VIDEO_PLAY";

    /**
     * Message codes for m_handlerUI. It switches on these values, so each must stay distinct.
     */
    private final int VIDEO_PLAY_SHOW = 1;
    private final int VIDEO_STOP_SHOW = 2;
    private final int VIDEO_VOICE_OPEN_SHOW = 3;
    private final int VIDEO_VOICE_CLOSE_SHOW = 4;
    private final int VIDEO_CTRL_BAR_HIDDEN = 5;
    private final int VIDEO_CTRL_BAR_SHOW = 6;
    private final int VIDEO_PTZ_START = 7;
    private final int VIDEO_PTZ_STOP = 8;

    //view 
    private Button m_btnStop;
    private Button m_btnVideoAudio;
    private Button m_btnVideoPtz;
    private Button m_btnVideoRecord;
    private Button m_btnVideoScreen;
    private Button m_btnVideoStream;
    private LinearLayout m_layoutVideoCtrl;
    private TextView m_tvMyHome,m_tvMyShop,m_tvMyCar,m_tvLoveHealth,m_btnCancel,m_btnSure;
    private LinearLayout m_llAreaGrouping;
    private FrameLayout m_flCtrl;
    private LinearLayout  m_titleBar;
    private TalkBackDialog m_dialogWait;
    private TalkBack m_talkBack;
    /**
     * Both video fragments are created anew on each createVideoView, so references to older
     * instances go stale after a teardown and rebuild.
     */
    private MaRealSingleFragment m_realSingleFragment;
    private MaRealMultiFragment m_realMultiFragment;
    private RadioGroup m_rgFragmentCtrl;
    private MaArmFragment m_armFragment;
    /**
     * Touch start point, kept across calls to onTouchEvent because the down and up events arrive
     * separately.
     */
    private float m_fStartX, m_fStartY;
    private MaFunctionFragment m_functionFragment;
    private MaIpcFunctionFragment m_ipcFunctionFragment;
    private MaChFragment m_chFragment;
    private MaTalkbackFragment m_talkbackFragment;
    private TextView m_tvTitle;
    private AlertDialog m_dialog;
    private EditText m_etEditName;
    private ListView m_lvList;
    private LinearLayout m_llDevList;
    private SwipeRefreshLayout m_swipeRefreshLayout;
    private boolean m_bIsPullDownRefresh;
    private PopupListView m_layoutPopup;
    private ListView mPopupListView;
    
    //数据
    private List<TreeBean> m_listDatas;
    private TreeListViewAdapter<TreeBean> m_adapterTree;
    /**
     * One VideoView per channel, indexed by channel number, length m_s32Chs. It is null while the
     * video is torn down.
     */
    private VideoView[] m_arrayVideoView;
    private int m_s32ReqMarkMain;
    /**
     * First record of the latest successful GetAccountInfo reply, or null until one arrives.
     * setBusinessType and editDeviceInfo add fields to this same map before sending it back.
     */
    private HashMap<String, String> m_hmCurrentDevInfo;
    /**
     * Channel count parsed from the record's Channels field. It sizes m_arrayVideoView, and 0
     * gives an empty array.
     */
    private int m_s32Chs;
    /**
     * Index into m_arrayVideoView that the stop, audio, record, screenshot and stream buttons act
     * on. Set by taps, by m_handlerCh and by changeFragment.
     */
    private int m_s32ChSelect;
    /**
     * Channel of the most recent first tap in onDoublePressed. changeFragment selects it after a
     * double tap.
     */
    private int m_s32TapChannel;
    /**
     * True while the multi-view fragment is showing; changeFragment flips it after swapping
     * fragments.
     */
    private boolean m_bIsMultiMode;
    /**
     * Audio state of the selected channel as the audio icon shows it. videoCtrlAudio flips it, and
     * createVideoView resets it to false.
     */
    public boolean m_bIsOpenAudio;
    private boolean m_bIsOpenPtz;
    private boolean m_bIsLandScape;
    /**
     * True while the selected channel plays through startRealPlay; changeVedioStream switches
     * stream and flips it.
     */
    private boolean m_bIsSmooth;
    /**
     * Device record from the intent. A long press in the device list replaces it.
     */
    private HashMap<String, Object> m_hmData;
    private String m_strDevId;
    private String m_strTitle;
    private String m_strAlias;
    /**
     * Time in ms of the last tap counted as a first tap. Starting at 0 makes the first tap of the
     * session a first tap.
     */
    private long m_tapPressedTime = 0;
    /**
     * Set true by destroyVideoAndTalk and false by createVideoAndTalk. Every teardown caller
     * checks it first, so teardowns and rebuilds alternate and each destroyTalkBack follows a
     * createTalkBack.
     */
    private boolean m_bIsDestroyVideo;
    /**
     * True between onResume and onPause. The screen-on broadcast rebuilds the video only while it
     * is set, leaving a paused activity to onResume.
     */
    private boolean m_bIsResumed;
    private PowerManager.WakeLock m_wakeLock;

    /**
     * Grouping picked in the grouping panel: 0 home, 1 shop, 2 car, 3 health, as set by the four
     * clicks. btn_sure sends it.
     */
    private int m_s32BusinessType = 0;

    //定义
    private int m_s32GroupingTag;
    /**
     * Tells the GetAccountInfo reply whether to open the rename dialog (true) or only store the
     * record for a grouping change (false).
     */
    private boolean m_isEditDev = false;

    /**
     * Countdown that hides the control bar. setHiddenTime replaces it and HiddenTask clears it,
     * both while holding the activity's lock.
     */
    private HiddenTask m_task;
    private Timer m_timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView. The keep-screen-on flag is
        // set again after each configuration change.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Sensor orientation lets device rotation drive full screen through
        // onConfigurationChanged.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // The lock is only created here. onResume acquires it and onStop releases it.
        m_wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);

        m_readDir = MaApplication.getPicPath();
        m_writeDir = MaApplication.getZoomPicture();

        setContentView(R.layout.activity_ma_video);
            
        m_s32ReqMarkMain = MaApplication.getMarkMain();

        // The channel fragment must exist before createVideoView, which hands it to the
        // single-view fragment; channel picks in it come back as m_handlerCh messages.
        m_chFragment = new MaChFragment();
        m_chFragment.registerHandler(m_handlerCh);
        m_flCtrl = (FrameLayout) findViewById(R.id.fl_ctrl);
        m_titleBar = (LinearLayout) findViewById(R.id.title_bar);
        
        View ivSettings = ViewUtil
                .setViewListener(this, R.id.iv_settings, m_onClickListener);
        ivSettings.setVisibility(View.VISIBLE);

        View ivMore = ViewUtil
                .setViewListener(this, R.id.iv_more, m_onClickListener);
        ivMore.setVisibility(View.VISIBLE);

        m_layoutVideoCtrl = (LinearLayout) findViewById(R.id.layout_videoCtrl);
        m_tvTitle = (TextView) findViewById(R.id.tv_title);
        
        //数据
        m_listDatas = new ArrayList<TreeBean>();
        m_dataBase = new MaDataBase(this);
        m_loadingDialog = new LoadingDialog(this);
        m_loadingDialog.setText(getString(R.string.all_please_wait));
        // IT_HMDATA carries the device record whose Channels, DevId and DevAlias fields set up
        // this screen.
        m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        m_s32GroupingTag = getIntent().getIntExtra("IT_GROUPING", -1);
        if (null == m_hmData) {
            finish();
        }
        String strChannels = (String) m_hmData.get("Channels");
        // m_s32Chs has to be parsed before createVideoAndTalk below, which sizes the video array
        // from it.
        m_s32Chs = XmlDevice.changeStrToS32(strChannels);
        m_strDevId = (String) m_hmData.get("DevId");
        m_strTitle = (String) m_hmData.get("DevAlias");
        m_tvTitle.setText(m_strTitle);
        // The map can be one kept from before; pushes since then are in the app's database.
        String strAlarmState = m_dataBase.getDevAlarmState(m_strDevId);
        if (TextUtils.isEmpty(strAlarmState)) {
            strAlarmState = (String) m_hmData.get("AlarmState");
        }
        int s32AlarmState = XmlDevice.changeStrToS32(strAlarmState);
        // The arm fragment starts from this state; later ACTION_UPDATE broadcasts for the same
        // device update it.
        m_armFragment = new MaArmFragment(R.layout.fregment_ma_arm,s32AlarmState);
        m_armFragment.setDevId(m_strDevId);
        
        //按钮
        ViewUtil.setViewListener(this, R.id.tv_back, m_onClickListener);
        m_btnStop = ButtonUtil.setButtonListener(this, R.id.btn_stop, m_onClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_screenshot, m_onClickListener);
        m_btnVideoAudio = ButtonUtil.setButtonListener(this, R.id.btn_audio, m_onClickListener);
        m_btnVideoPtz = ButtonUtil.setButtonListener(this, R.id.btn_ptz, m_onClickListener);
        m_btnVideoRecord = ButtonUtil.setButtonListener(this, R.id.btn_record, m_onClickListener);
        m_btnVideoScreen = ButtonUtil.setButtonListener(this, R.id.btn_full_screen, m_onClickListener);
        m_btnVideoStream = ButtonUtil.setButtonListener(this, R.id.tv_video_stream, m_onClickListener);
        m_btnClose = ButtonUtil.setButtonListener(this, R.id.btn_close, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);
        
        //对讲
        m_dialogWait = new TalkBackDialog(this);
        m_dialogWait.setText(R.string.vedio_start_talkback);

        ((Button) findViewById(R.id.btn_talk)).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Holding the talk button silences the talkback side and mutes video audio if it
                // is on. Releasing reverses both, and the release opens audio whenever it is
                // closed at that moment, even if it was closed before the press. Example: audio
                // on, press → videoCtrlAudio(true) closes it and m_bIsOpenAudio becomes false;
                // release → videoCtrlAudio(false) opens it again.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        m_talkBack.setSilent(true);
                        m_dialogWait.show();
                        if (m_bIsOpenAudio) {
                            videoCtrlAudio(m_bIsOpenAudio);
                            if (null != m_talkbackFragment) {
                                m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        m_talkBack.setSilent(false);
                        m_dialogWait.dismiss();
                        if (!m_bIsOpenAudio) {
                            videoCtrlAudio(m_bIsOpenAudio);
                            if (null != m_talkbackFragment) {
                                m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the touch unconsumed, so the button still gets its normal
                // press handling.
                return false;
            }
        });
        
        m_llAreaGrouping = (LinearLayout) findViewById(R.id.ll_area_grouping);
        m_tvMyHome = (TextView) findViewById(R.id.tv_my_home);
        m_tvMyShop = (TextView) findViewById(R.id.tv_my_shop);
        m_tvMyCar = (TextView) findViewById(R.id.tv_my_car);
        m_tvLoveHealth = (TextView) findViewById(R.id.tv_love_health);
        m_btnCancel = (TextView) findViewById(R.id.btn_cancel);
        m_btnSure = (TextView)findViewById(R.id.btn_sure);

        m_btnCancel.setOnClickListener(m_onClickListener);
        m_btnSure.setOnClickListener(m_onClickListener);
        m_tvMyHome.setOnClickListener(m_onClickListener);
        m_tvMyShop.setOnClickListener(m_onClickListener);
        m_tvMyCar.setOnClickListener(m_onClickListener);
        m_tvLoveHealth.setOnClickListener(m_onClickListener);
        
        // Runs after m_s32Chs is parsed and m_btnVideoScreen is found, since createVideoView uses
        // both. It also runs before tab 0 is checked, because the tab listener returns early while
        // the video array is null or empty.
        createVideoAndTalk();//创建控件

        m_rgFragmentCtrl = (RadioGroup)findViewById(R.id.rg_fragmentCtrl);
        m_rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);
        ((RadioButton)m_rgFragmentCtrl.getChildAt(0)).setChecked(true);
        m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        // Showing the bar also starts its 5 s hide countdown.
        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
        
        //广播
        registerReceiver();
        // Matches createVideoView's reset: the stream starts on startRealPlay.
        m_bIsSmooth = true;
        
        //列表
        m_llDevList = (LinearLayout) findViewById(R.id.ll_dev_list);
        ViewUtil.setViewListener(this, R.id.tv_dev_list_finish, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.tv_add_new_device, m_onClickListener);

        m_lvList = (ListView) findViewById(R.id.lv_tree);
        m_swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
        m_swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        // A pull-down asks for the list and posts a 5 s fallback to m_handlerUi. Whichever of the
        // reply or the fallback comes first clears the flag and stops the spinner; the second then
        // finds the flag false and does nothing.
        m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                m_bIsPullDownRefresh = true;
                reqUpdateDeviceList();
                m_handlerUi.sendEmptyMessageDelayed(0,5000);
            }
        });

        m_layoutPopup = (PopupListView) findViewById(R.id.layout_popup);
        InitPopupView();

        // The tree is first filled from the local database, then rebuilt when the network reply to
        // the request below arrives.
        updateData();
        reqUpdateDeviceList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_bIsResumed = true;
        // Acquired on every resume and released in onStop, so the lock is held only while the
        // activity is visible.
        if (null != m_wakeLock && !m_wakeLock.isHeld()) {
            m_wakeLock.acquire();
        }
        // Rebuilds video that onPause tore down. On the first resume after onCreate the flag is
        // false, so nothing is built twice.
        if (m_bIsDestroyVideo) {
            createVideoAndTalk();
        }
    }

    public void reqUpdateDeviceList() {
        regGetDevList(m_s32ReqMarkMain);
    }

    /**
     * Sends GetDevList for the current account. The reply goes to the GetDevList branch of
     * m_handler, which stores the list and refreshes the tree.
     */
    public void regGetDevList(int s32ReqMark) {

        String strXml = "Pat";
        String strFun = "GetDevList";

        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        editMapLabel.put("Account", XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("ReqMark", XmlDevice.setS32Value(s32ReqMark));
        byte[] bytesXml = XmlDevice.setSimplePara(strXml, strFun, editMapLabel,
                R.array.GetDevList);

        NetManage.getSingleton().reqTap(m_handler, bytesXml, 8);
    }

    /**
     * The dialog's buttons go through m_onClickListener: tv_sure reads m_etEditName and sends the
     * rename, tv_cancel only closes it. m_dialog is shared with configureWifiDialog, so it refers
     * to whichever dialog opened last.
     */
    protected void editNameDialog(HashMap<String, String> hmData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_device_edit_name, null);
        ViewUtil.setViewListener(view,R.id.tv_sure, m_onClickListener);
        m_etEditName = (EditText) view.findViewById(R.id.et_edit_name);
        ViewUtil.setViewListener(view,R.id.tv_cancel, m_onClickListener);
        m_dialog = builder.create();
        m_dialog.setView(view, 0, 0, 0, 0);
        m_dialog.show();
    }

    public void updateData(){
        initDatas();
        updateList();
    }

    /**
     * Rebuilds m_listDatas from every device stored in the local database. It is left empty when
     * the database returns null.
     */
    private void initDatas(){
        m_listDatas.clear();
        List<HashMap<String, Object>> listMapDev = m_dataBase.fetchDeviceAllData();
        if(null == listMapDev){
           return;
        }

        for(int s32Time=0;s32Time < listMapDev.size();s32Time++){
            HashMap<String, Object> hmData = listMapDev.get(s32Time);
            int s32NodeId = -1;
            int s32ParentId = XmlDevice.changeStrToS32((String)hmData.get(
                    "ParentId"));
            String strDevAlias = (String)hmData.get("DevAlias");
            String strDevType = (String)hmData.get("DevType");
            long s64DevType = XmlDevice.changeStrToS64(strDevType);
            String strBusinessType = (String)hmData.get("BusinessType");
            int s32BusinessType = XmlDevice.changeStrToS32(strBusinessType);
            // A device is kept only if its BusinessType equals the current grouping and it is not
            // a panel, smart access, smart remote or smart gateway type.
            if(s32BusinessType == m_s32GroupingTag && !DeviceUtil.checkIsPanel(s64DevType)
                    && !DeviceUtil.checkIsSmartAccess(s64DevType)
                    && !DeviceUtil.checkIsSmartRemote(s64DevType)
                    && !DeviceUtil.checkIsSmartGateway(s64DevType)){
                // Of those, only IPC, fish-eye, checkIPC types or a type of 0 enter the tree.
                // Every node gets id -1, with its parent taken from ParentId.
                if(DeviceUtil.checkIsIpc(s64DevType) || DeviceUtil.checkIsFishEye(s64DevType)
                        || DeviceUtil.checkIPC(s64DevType) || 0 == s64DevType){
                    m_listDatas.add(new TreeBean(s32NodeId,s32ParentId,strDevAlias,hmData));
                }
            }
        }
    }

    private void updateList(){
        try {
            // A new adapter and new listeners are made on every refresh, so the click debounce
            // below starts over each time the list is rebuilt.
            m_adapterTree = new TreeListViewAdapter<TreeBean>(
                    m_lvList, this,m_listDatas,10);
            m_lvList.setAdapter(m_adapterTree);
            m_adapterTree.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                // Taps on the tree closer than 1000 ms apart are ignored. Example: taps at 0 and
                // 600 ms → only the first acts; a tap at 1200 ms acts again.
                private final int MIN_CLICK_DELAY_TIME = 1000;
                private long lastClickTime = 0;
                @Override
                public void onClick(TreeNode treeNode, int s32Position) {
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    if(currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                        lastClickTime = currentTime;
                        if (!NetworkManager.isNetworkConnected(MaVideoActivity.this)) {
                            ToastUtil.showTips(R.string.alert_network_connect_fail);
                        }else{
                            HashMap<String, Object> hmData = treeNode.getHmData();
                            if (null != hmData) {
                                String strDeviceState = (String)hmData.get("DevState");
                                int s32DeviceState = XmlDevice.changeStrToS32(strDeviceState);
                                String strDevType = (String) hmData.get("DevType");
                                long s64DevType = XmlDevice.changeStrToS64(strDevType);
                                // A DevState of 0 counts as offline; any other value opens the
                                // device.
                                if (s32DeviceState == 0) {
                                    ToastUtil.showTips(R.string.all_dev_offline);
                                } else {

                                    boolean blIsFishEye = DeviceUtil.checkIsFishEye(s64DevType);
                                    Intent intent;
                                    // Fish-eye devices open their own activity. Every other device
                                    // opens a fresh copy of this activity with its record and the
                                    // same grouping.
                                    if (blIsFishEye) {
                                        intent = new Intent(MaVideoActivity.this, MaFishEyeActivity.class);
                                    } else {
                                        intent = new Intent(MaVideoActivity.this, MaVideoActivity.class);
                                    }

                                    intent.putExtra("IT_HMDATA", hmData);
                                    intent.putExtra("IT_GROUPING", m_s32GroupingTag);
                                    startActivity(intent);
                                    // This activity closes right after starting the next one, so
                                    // only one video screen stays on the back stack.
                                    finish();

                                    // Groupings 0 and 1 remember the opened device in the
                                    // application; other groupings store nothing.
                                    if(m_s32GroupingTag == 0){
                                        MaApplication.setMyHomeVideoData(hmData);
                                    }else if(m_s32GroupingTag == 1){
                                        MaApplication.setMyShopVideoData(hmData);
                                    }
                                }
                            }
                        }
                    }
                }
            });

            m_adapterTree.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {
                @Override
                public void onLongClick(TreeNode treeNode,int s32Position) {
                    HashMap<String, Object> hmData = treeNode.getHmData();
                    // This replaces the device data for the whole activity. Delete, edit,
                    // grouping and the settings button all read m_hmData, so after a long press
                    // they act on the pressed device.
                    m_hmData = hmData;
                    if(m_layoutPopup.isShow()){
                        m_layoutPopup.dismiss();
                    }else{
                        m_layoutPopup.show();
                        m_llDevList.setVisibility(View.GONE);
                    }
                }
            });
        }  catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each of the three options only closes the dialog in m_onClickListener.
     */
    public void configureWifiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_configure_wifi, null);
        ViewUtil.setViewListener(view, R.id.tv_ap, m_onClickListener);
        ViewUtil.setViewListener(view, R.id.tv_smart, m_onClickListener);
        ViewUtil.setViewListener(view, R.id.tv_no_configure, m_onClickListener);
        m_dialog = builder.create();
        m_dialog.setView(view, 0, 0, 0, 0);
        m_dialog.show();
    }

    /**
     * One receiver handles alarm updates, play-state changes and screen on/off. onDestroy
     * unregisters it.
     */
    private void registerReceiver(){
        m_ReceiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_FLAG);
        filter.addAction("ACTION_UPDATE");
        
        // 注册监听锁屏和解锁
      	filter.addAction(Intent.ACTION_SCREEN_OFF);
      	filter.addAction(Intent.ACTION_SCREEN_ON);
      	
        registerReceiver(m_ReceiveBroadCast,filter);
    }

    @Override
    protected void onPause() {
        m_bIsResumed = false;
        // Streams stop whenever the activity leaves the foreground; onResume or the screen-on
        // broadcast rebuilds them.
        if (!m_bIsDestroyVideo) {
            destroyVideoAndTalk();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Releases the lock taken in onResume so the screen can sleep once the activity is hidden.
        if (null != m_wakeLock && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }
        super.onStop();
    }

    /**
     * Builds the views before the talkback. The flag is cleared last, after both exist.
     */
    private void createVideoAndTalk() {
        createVideoView();
        createTalkBack();
        m_bIsDestroyVideo = false;
    }

    /**
     * Stops and frees the views, then the talkback, then sets the flag so no other caller tears
     * them down again.
     */
    private void destroyVideoAndTalk() {
        destroyVideoView();
        destroyTalkBack();
        m_bIsDestroyVideo = true;
    }

    @Override
    protected void onDestroy(){
        // Unregisters the receiver first so a screen broadcast cannot rebuild video during
        // destruction.
        if (m_ReceiveBroadCast != null){
            unregisterReceiver(m_ReceiveBroadCast);
        }

        if (!m_bIsDestroyVideo) {
            destroyVideoAndTalk();
        }

        super.onDestroy();
    }
    
    /**
     * Shown when the talk tab is picked without the needed permission. Confirming moves the
     * selection back to the first tab, which fires the tab listener again.
     */
    private void showDialog() {
		CustomDialog.Builder  ibuilder = new CustomDialog.Builder(MaVideoActivity.this);

		ibuilder.setTitle(R.string.vedio_record_permissions_prompt);
		ibuilder.setMessage(R.string.vedio_all_permissions_prompt_content);
		ibuilder.setPositiveButton(R.string.all_sure,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					     ((RadioButton) m_rgFragmentCtrl.getChildAt(0)).setChecked(true);
						dialog.cancel();

					}
				});
		ibuilder.create().show();

	}
    
    private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
        	// With no video views, a device reporting 0 channels, tab changes leave the control
        	// area as it is.
        	if(m_arrayVideoView == null || m_arrayVideoView.length == 0){
        		return;
        	}
            // The tab position, not its id, picks the fragment: 0 arm, 1 functions, 2 talkback,
            // any other the channel picker.
            int s32Index =  group.indexOfChild(group.findViewById(checkedId));
            if(s32Index == 0){
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl ,
                        m_armFragment).commitAllowingStateLoss();
            }
            else if(s32Index == 1){
                // IPC devices get the IPC function fragment; every other type gets the general one
                // with the channel count. Each fragment is created once and reused.
                String strDevType = (String)m_hmData.get("DevType");
                long s64DevType = XmlDevice.changeStrToS64(strDevType);
                boolean blIsIpc = DeviceUtil.checkIsIpc(s64DevType);
                if (blIsIpc) {
                    if (m_ipcFunctionFragment == null) {
                        m_ipcFunctionFragment = new MaIpcFunctionFragment();
                    }
                    m_ipcFunctionFragment.setDevId(m_strDevId);
                    getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl,
                            m_ipcFunctionFragment).commitAllowingStateLoss();
                } else {
                    if (m_functionFragment == null) {
                        m_functionFragment = new MaFunctionFragment();
                    }
                    m_functionFragment.setDevId(m_strDevId);
                    m_functionFragment.setChs(m_s32Chs);
                    getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl,
                            m_functionFragment).commitAllowingStateLoss();
                }
            }else if(s32Index == 2){
                // Without permission the talk fragment is not shown; showDialog then moves back to
                // tab 0.
                if(!PermissionUtil.isHasPermission(MaVideoActivity.this)){
                	showDialog();
                }else{
                     if(m_talkbackFragment == null){
                         m_talkbackFragment = new MaTalkbackFragment();
                     }
                     // The fragment receives the current TalkBack each time, since a rebuild
                     // replaces it.
                     m_talkbackFragment.setTalkBack(m_talkBack);
                     m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                     getSupportFragmentManager().beginTransaction().replace
                             (R.id.layout_fragmentCtrl,m_talkbackFragment).commitAllowingStateLoss();
                }
            }else{
                // The picker gets the channel count and the current selection before it is shown.
                if(null != m_arrayVideoView){
                    m_chFragment.setChs(m_arrayVideoView.length);
                    m_chFragment.setSelectCh(m_s32ChSelect);
                }else {
                    m_chFragment.setChs(0);
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl,m_chFragment).
                        commitAllowingStateLoss();
            }
        }
    };

    /**
     * Needs m_hmCurrentDevInfo from an earlier GetAccountInfo reply. Without it the request is
     * dropped, the grouping panel closes and a failure toast shows.
     */
    public void setBusinessType(int s32BusinessType){
        if(null == m_hmCurrentDevInfo){
            m_loadingDialog.dismiss();
            m_llAreaGrouping.setVisibility(View.GONE);
            ToastUtil.showTips(R.string.all_ctrl_fail);
            return;
        }else{
            // The fields are written into the stored record itself, so they stay there for any
            // later ModifyAccountInfo built from it.
            m_hmCurrentDevInfo.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
            m_hmCurrentDevInfo.put("BusinessType",
                    XmlDevice.setS32Value(s32BusinessType));
            byte[] bytesXml = XmlDevice.setSimplePara("Pat",
                    "ModifyAccountInfo",m_hmCurrentDevInfo,null);
            NetManage.getSingleton().reqTap(m_handler,bytesXml,243);
        }
    }

    /**
     * Highlights the chosen grouping: the caller passes blue_press for one of the four and white
     * for the rest.
     */
    private void setgroupingBackground(int s32ColorMyHome,int s32ColorMyShop,
                                       int s32ColorMyCar,int s32ColorLoveHealth){
        m_tvMyHome.setBackgroundResource(s32ColorMyHome);
        m_tvMyShop.setBackgroundResource(s32ColorMyShop);
        m_tvMyCar.setBackgroundResource(s32ColorMyCar);
        m_tvLoveHealth.setBackgroundResource(s32ColorLoveHealth);
    }

    /**
     * Like setBusinessType, this needs a stored record. The new alias goes into that record, and
     * the ModifyAccountInfo reply later reads it back to update the application's alias.
     */
    public void editDeviceInfo(String strAlias){

        if(null == m_hmCurrentDevInfo){
            m_dialog.dismiss();
            ToastUtil.showTips(R.string.all_ctrl_fail);
            return;
        }else{
            m_hmCurrentDevInfo.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
            m_hmCurrentDevInfo.put("Alias", XmlDevice.setStrValue(strAlias));
            byte[] bytesXml = XmlDevice.setSimplePara("Pat",
                    "ModifyAccountInfo",m_hmCurrentDevInfo,null);
            NetManage.getSingleton().reqTap(m_handler,bytesXml,243);
        }

    }

    /**
     * The reply is handled in the DelDev branch of m_handler, which reads the device id from
     * m_hmData rather than from the reply.
     */
    public void deleteDevice(String strDev, int s32NodeId){
        String strXml = "Pat";
        String strFun = "DelDev";
        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("DevId",XmlDevice.setStrValue(strDev));
        editMapLabel.put("AreaId",XmlDevice.setS32Value(s32NodeId));
        byte[] bytesXml = XmlDevice.setSimplePara(strXml, strFun,editMapLabel,null);
        NetManage.getSingleton().reqTap(m_handler,bytesXml, 245);
    }

    /**
     * Asks for the account record of one device. The GetAccountInfo branch of m_handler stores it
     * in m_hmCurrentDevInfo for a later rename or regroup.
     */
    public void regGetDevInfo(String strDev) {
        String strXml = "Pat";
        String strFun = "GetAccountInfo";
        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("IsOnlyTotal", "BOL|F");
        editMapLabel.put("ReqType", XmlDevice.setS32Value(6));
        editMapLabel.put("AccountId", XmlDevice.setStrValue(strDev));
        byte[] bytesXml = XmlDevice.setSimplePara(strXml, strFun,editMapLabel,null);
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 14);
    }

    //跳转到某个界面
    public void gotoClass(Class<?> cls){
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }
    
    /**
     * The argument is the current state, and the call switches it. Example: true closes audio on
     * the selected channel, shows the closed icon and sets m_bIsOpenAudio false; false does the
     * opposite.
     */
    public void videoCtrlAudio(boolean bIsOpenAudio){
    	if(bIsOpenAudio){
			m_arrayVideoView[m_s32ChSelect].closeAudio();
			m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
			m_bIsOpenAudio = false;
		}else{
			m_arrayVideoView[m_s32ChSelect].openAudio();
			m_handlerUI.sendEmptyMessage(VIDEO_VOICE_OPEN_SHOW);
			m_bIsOpenAudio = true;
		}
    }
    
	/**
	 * Forces portrait; onConfigurationChanged then puts the control area back and returns the
	 * orientation to the sensor.
	 */
	public void exitFullScreen() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}
	
	/**
	 * Forces landscape; onConfigurationChanged then hides the bars and returns the orientation to
	 * the sensor, so a later rotation can leave full screen again.
	 */
	public void enterFullScreen() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}
	
	/**
	 * Clears only the fullscreen bit with an AND against its complement, so other window flags
	 * stay as they are.
	 */
	private void showBar() {       
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
    }

    /**
     * Sets only the fullscreen bit with an OR, leaving other flags unchanged.
     */
    private void hideBar() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attr);
    }
    
    /**
     * Landscape hides the control frame and title bar and goes fullscreen; any other orientation
     * restores them. The full-screen button icon switches to match.
     */
    @Override 
    public void onConfigurationChanged(Configuration newConfig) {
    	if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		m_bIsLandScape = true;
    		m_flCtrl.setVisibility(View.GONE);
            m_titleBar.setVisibility(View.GONE);
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
            hideBar();
    	}
    	else {
    		m_bIsLandScape = false;
    		m_flCtrl.setVisibility(View.VISIBLE);
            m_titleBar.setVisibility(View.VISIBLE);
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
            showBar();
        }
    	
    	// Going back to sensor orientation undoes the lock set by enterFullScreen or
    	// exitFullScreen, so rotating the device switches modes again.
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Restarts the selected channel on the other stream. When m_bIsSmooth is true it moves to
     * startRealPlayMain and the label shows vedio_standard; otherwise it moves back to
     * startRealPlay with vedio_smooth. Only the selected channel changes.
     */
    private void changeVedioStream(){
    	if(m_bIsSmooth){
    		m_arrayVideoView[m_s32ChSelect].stopPlayReal();
    		m_arrayVideoView[m_s32ChSelect].startRealPlayMain();
    		m_btnVideoStream.setText(R.string.vedio_standard);
    	}else{
    		m_arrayVideoView[m_s32ChSelect].stopPlayReal();
    		m_arrayVideoView[m_s32ChSelect].startRealPlay();
    		m_btnVideoStream.setText(R.string.vedio_smooth);
    	}
    	m_bIsSmooth = !m_bIsSmooth;
    }
    
    /**
     * Makes a scaled copy in m_writeDir of every file in m_readDir, under the same name. saveImage
     * skips names that already exist there, so each screenshot is scaled only once.
     */
    private void getImage(){
		m_files = new File(m_readDir);
		m_arrayFileName = m_files.list(); 
		for(String strName : m_arrayFileName){
			String strReadFilePath = m_readDir + strName;
			String strOutFilePath = m_writeDir + strName;
			Bitmap bmpScale = scaleImage(strReadFilePath);
			if(null != bmpScale){
				saveImage(bmpScale,strOutFilePath);
			}
		}
	}
    
	/**
	 * First pass reads only the image size, second pass decodes a downsampled bitmap that fits
	 * roughly a 270×480 box.
	 */
	private Bitmap scaleImage(String strPath){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		Bitmap bitmap;
		int s32ImageWidth, s32ImageHeight,s32ScaleWidth,s32ScaleHeight,s32Scale; 
		BitmapFactory.decodeFile(strPath, opt);
		s32ImageWidth = opt.outWidth;
		s32ImageHeight = opt.outHeight;
		// Integer division per axis gives the shrink factor. Example: 1080×1920 → 4 and 4 → factor
		// 4; 640×480 → 2 and 1 → factor 2; 200×300 → 0 and 0 → factor stays 1.
		s32ScaleWidth = s32ImageWidth / 270;  
		s32ScaleHeight = s32ImageHeight / 480;  
		s32Scale = 1;  
		// The larger of the two factors is used so both sides fit. A factor of 0 on both axes
		// falls through and keeps 1, so the image is decoded at full size.
		if(s32ScaleWidth >= s32ScaleHeight && (s32ScaleWidth >= 1)){  
			s32Scale = s32ScaleWidth;  
		}else if(s32ScaleWidth < s32ScaleHeight && (s32ScaleHeight >= 1)){  
			s32Scale = s32ScaleHeight;  
		}  
		// The decoder may round a factor that is not a power of two down to one.
		opt.inSampleSize = s32Scale;  
		opt.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(strPath, opt);
		return bitmap;
	}
	
	/**
	 * An existing file is left untouched. The stream is closed in finally even when compress
	 * fails, and flush runs only after a successful compress.
	 */
	private void saveImage(Bitmap bitmap,String strPath){
		m_files = new File(strPath);
		// Only new paths are written, so repeated getImage runs do not rewrite copies made
		// earlier.
		if(!m_files.exists()){
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(m_files);
				try {
					if(bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)){
						fileOutputStream.flush();
					}
				} finally {
					fileOutputStream.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * Swaps between single and multi view using the current mode, then selects the double-tapped
	 * channel. PTZ is turned off before going to multi view.
	 */
	private void changeFragment(){
		if(m_bIsMultiMode){
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentVideo ,
					m_realSingleFragment).commitAllowingStateLoss();
			m_realSingleFragment.setReal(m_arrayVideoView);
		}else{
			if(m_bIsOpenPtz){
				closePtz();
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentVideo ,
					m_realMultiFragment).commitAllowingStateLoss();
			m_realMultiFragment.setReal(m_arrayVideoView);
		}
		// The channel message is handled after this method returns, and so after the mode flip
		// below, so m_handlerCh sees the new mode.
		m_s32ChSelect = m_s32TapChannel;
		m_handlerCh.sendEmptyMessage(m_s32ChSelect);
		m_bIsMultiMode = !m_bIsMultiMode;
	}
    
	/**
	 * The PTZ_STOP message also sets m_bIsOpenPtz false once it is handled.
	 */
	private void closePtz(){
		m_realSingleFragment.setPtzCtrl(false);
		m_realSingleFragment.setPtzCtrlEn(false);
		m_handlerUI.sendEmptyMessage(VIDEO_PTZ_STOP);
	}
	
	private void openPtz(){
		m_realSingleFragment.setPtzCtrl(true);
		m_realSingleFragment.setPtzCtrlEn(true);
		m_handlerUI.sendEmptyMessage(VIDEO_PTZ_START);
	}

    /**
     * Only the first back-key event acts, not repeats. In landscape it drops to portrait;
     * otherwise it closes the activity.
     */
    @Override
    public boolean onKeyDown(int s32keyCode, KeyEvent keyEvent) {
        if(s32keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
        	if(m_bIsLandScape){
        		exitFullScreen();
        	}else {
        		finish();
			}
        }
        return false;
    }
	
	//Video View
	private void createVideoView(){
		// Each build resets PTZ, stream and audio to their defaults and shows the closed-audio
		// icon, since the new views start without audio.
		m_bIsOpenPtz = false;
		m_bIsSmooth = true;
		m_bIsOpenAudio = false;
		m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
		// A channel count of 0 gives an empty array and no views. The tab listener and
		// m_onClickListener then return early.
		m_arrayVideoView = new VideoView[m_s32Chs];
		m_realSingleFragment = new MaRealSingleFragment();
		m_realMultiFragment = new MaRealMultiFragment();
		for(int i = 0; i < m_s32Chs; i++){
			m_arrayVideoView[i] = new VideoView(this);
			StructNetInfo stNetInfo = new StructNetInfo();
			stNetInfo.setDomain(MaApplication.getRegAddress());
			stNetInfo.setPort(MaApplication.getRegPort());
			stNetInfo.setName(MaApplication.getAccount());
			String strP2pId = (String) m_hmData.get("P2pId");
			stNetInfo.setType(5);
			stNetInfo.setId(m_strDevId);
			stNetInfo.setCh(i);
			m_arrayVideoView[i].setNetInfo(stNetInfo);
			m_arrayVideoView[i].setNetManage(NetManage.getSingleton().getManage());
			// Command 1 from a view is a tap. A double tap on the same channel switches layout. A
			// single tap selects that tile in multi view, or plays that channel in single view and
			// shows the control bar. Either tap then makes it the selected channel.
			m_arrayVideoView[i].setOnClick(new VideoView.ICallBack() {
	            @Override
	            public void onClickView(int s32Cmd, int s32Num) {
	               if(s32Cmd == 1) {
	            	   if(onDoublePressed(s32Num)){
	            		   changeFragment();
	            	   }else{
	            		  if(m_bIsMultiMode){
	            			  m_realMultiFragment.setSelect(s32Num);
	            		  }else{
	            			  m_realSingleFragment.playRealView(s32Num);
	            			  m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
	            		  }
	            		  m_s32ChSelect = s32Num;
	            		  m_chFragment.setSelectCh(s32Num);
	            	   }
	               }
	            }
	        }, i);
		}
		// Every build starts in single view with the new views and the shared channel picker.
		m_realSingleFragment.setReal(m_arrayVideoView);
		m_realSingleFragment.setChFragment(m_chFragment);
		m_handlerUI.sendEmptyMessage(VIDEO_PTZ_STOP);
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentVideo ,
				m_realSingleFragment).commitAllowingStateLoss();
		m_bIsMultiMode = false;
		
		// Sets the landscape flag and full-screen icon from the current orientation, since the
		// build can happen in either one.
		if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
			m_bIsLandScape = false;
			m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
        }else{
        	m_bIsLandScape = true;
        	m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
        }
	}
	
	/**
	 * Skipped when there are no channels or the array is already gone.
	 */
	private void destroyVideoView(){
		if(m_s32Chs > 0 && null != m_arrayVideoView) {
			// Every playing stream is stopped before any view is destroyed. The views are then
			// released and the array is set to null so a later build makes fresh ones.
			for(int i = 0;i < m_s32Chs;i++) {
				if (null != m_arrayVideoView[i] && m_arrayVideoView[i].isPlay()) {
					m_arrayVideoView[i].stopPlayReal();
				}
			}

			if (null != m_arrayVideoView) {
				for (int i = 0; i < m_s32Chs; i++) {
					if(null != m_arrayVideoView[i]) {
						m_arrayVideoView[i].destroy();
					}
					m_arrayVideoView[i] = null;
				}
				m_arrayVideoView = null;
			}
		}
	}
	
	//TalkBack
	private void createTalkBack() {
        // A new TalkBack is made on every build for the same device. An existing talk fragment is
        // given it so it does not keep the old one.
        m_talkBack = new TalkBack(this);
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(MaApplication.getRegAddress());
        stNetInfo.setPort(MaApplication.getRegPort());
        stNetInfo.setName(MaApplication.getAccount());
        String strDevId = m_strDevId;
        stNetInfo.setId(strDevId);
        m_talkBack.setNetInfo(stNetInfo);
        if(null != m_talkbackFragment){
            m_talkbackFragment.setTalkBack(m_talkBack);
        }
    }

    /**
     * Stops and frees the talkback, then tells the talk fragment to drop its own reference.
     */
    private void destroyTalkBack(){
        m_talkBack.stop();
        m_talkBack.destroy();
        m_talkBack = null;
        if(null != m_talkbackFragment){
            m_talkbackFragment.destroyTalkBack();
        }
    }
    
    /**
     * Returns true for a second tap on the same channel less than 500 ms after the recorded first
     * tap.
     */
    public boolean onDoublePressed(int s32Num) {
        boolean blDoublePressed = false;
        // Any tap more than 500 ms after the recorded one becomes a new first tap with its
        // channel. The second branch is therefore reached only within 500 ms, so its 800 ms bound
        // always holds. Example: taps on channel 2 at t=1000 and t=1300 → second returns true; a
        // tap on channel 3 at t=1300 returns false and keeps channel 2 recorded.
        if (System.currentTimeMillis() > m_tapPressedTime + 500) {
            m_tapPressedTime = System.currentTimeMillis();
            m_s32TapChannel = s32Num;
        } else if(System.currentTimeMillis() <= m_tapPressedTime + 800
        		&& m_s32TapChannel == s32Num){
            // The recorded time is not renewed here, so further taps within 500 ms of the first
            // tap also count as double taps.
            blDoublePressed = true;
        }
        return blDoublePressed;
    }

    /**
     * Restarts the hide countdown: any pending task and timer are cancelled and replaced, so only
     * the newest countdown can hide the bar.
     */
    private synchronized void setHiddenTime(int s32Time){
        if(null != m_task){
            m_task.cancel();
            m_task = null;
        }
        if(null != m_timer){
            m_timer.cancel();
            m_timer = null;
        }

        m_task = new HiddenTask();
        // A daemon timer thread does not keep the process alive; the task fires once after s32Time
        // ms.
        m_timer = new Timer(true);
        m_timer.schedule(m_task,s32Time);
    }
    
    /**
     * The item order sets the positions handled in m_itemListener: 0 delete, 1 edit, 2 grouping, 3
     * cancel.
     */
    private void InitPopupView() {
        mPopupListView = m_layoutPopup.getListView();
        List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
        Map<String, Object> map0 = new HashMap<String, Object>();
        map0.put("name", getString(R.string.setting_delete_device));
        itemList.add(map0);

        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("name", getString(R.string.area_dev_edit_dev));
        itemList.add(map1);

        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("name", getString(R.string.all_area_grouping));
        itemList.add(map2);

        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("name", getString(R.string.all_cancel));
        itemList.add(map3);

        // Each row shows the map's "name" value in tv_name.
        SimpleAdapter adapter = new SimpleAdapter(this, itemList, R.layout.item_simple_text,
                new String[] {"name" },
                new int[] {R.id.tv_name });
        mPopupListView.setAdapter(adapter);
        mPopupListView.setOnItemClickListener(m_itemListener);

        // Both status callbacks are left empty.
        m_layoutPopup.setOnStatusListener(new PopupListView.onStatusListener(){
            @Override
            public void onShow() {
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Every finish, including back and device switches, plays the slide-out animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * Every start from this activity plays the slide-in animation.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Runs on the timer thread and takes the same lock as setHiddenTime.
     */
    private class HiddenTask extends TimerTask{

        @Override
        public void run() {
            synchronized (MaVideoActivity.this) {
                // A task that setHiddenTime has already replaced exits here, so an outdated
                // countdown cannot hide the bar just shown.
                if (m_task != this) {
                    return;
                }
                // The timer thread must not touch views, so hiding is posted to the UI handler.
                m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
                m_task.cancel();
                m_task = null;

                if (null != m_timer) {
                    m_timer.cancel();
                    m_timer = null;
                }
            }
        }
    }

    /**
     * Receives every NetManage reply for requests sent from this activity.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every reply, of any kind, closes the loading dialog, even one for a different
            // request than the one that opened it.
            m_loadingDialog.dismiss();
            switch (msg.what) {
                case NetManage.MSG_XML:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document btXml = stDocument.getDocument();
                    String[] szLabels = stDocument.getArrayLabels();
                    // The last label of a reply names the request's function and picks the branch
                    // below; a device-list reply, for example, ends in "GetDevList".
                    String strLabel = szLabels[szLabels.length - 1];
                    if (strLabel.equals("GetDevList")) {
                        HashMap<String, Object> hmData = XmlDevice.parseLnListNoType(btXml,szLabels);
                        String strTotal =  (String)hmData.get("Total");
                        int s32Total = XmlDevice.changeStrToS32(strTotal);
                        List<HashMap<String, Object>> listMap = (List<HashMap<String, Object>>)hmData.get("Ln");
                        int s32Len = listMap.size();
                        // The list is stored only when the record count equals the reported Total.
                        // For Total 5 with 3 records, the application list, database and tree all
                        // stay as they were.
                        if (s32Len == s32Total) {
                            MaApplication.setMainDevList(listMap);
                            MaDataBase dataBase = new MaDataBase(MaVideoActivity.this);
                            dataBase.insertDeviceInfo(listMap);
                            updateData();
                        }

                        // The pull-down spinner stops whether or not the list was stored.
                        if(m_bIsPullDownRefresh) {
                            m_bIsPullDownRefresh = false;
                            m_swipeRefreshLayout.setRefreshing(false);
                        }
                    } else if(strLabel.equals("DelDev")) {
                        HashMap<String, Object> hmData = (HashMap) XmlDevice.parseThird(btXml);
                        String strErr = (String)hmData.get("Err");
                        String strRet = XmlDevice.getStrValue(strErr);
                        if (strRet.equals("00")) {
                            // The deleted id is read from m_hmData, the record of the last long
                            // press. Its push location data is removed, and the activity closes if
                            // it is the device now playing.
                            String strDevId = (String) m_hmData.get("DevId");
                            MaInfoPushDataBase m_InfoPushdataBase = new MaInfoPushDataBase(MaVideoActivity.this);
                            m_InfoPushdataBase.deleteDevLocationData(strDevId);
                            if(m_strDevId.equals(strDevId)){
                                finish();
                            }
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            reqUpdateDeviceList();
                        }else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }

                    } else if(strLabel.equals("GetAccountInfo")) {
                        HashMap<String, Object> hmData = (HashMap) XmlDevice.parseThird(btXml);
                        String strErr = (String) hmData.get("Err");
                        String strRet = XmlDevice.getStrValue(strErr);
                        if (strRet.equals("00")) {
                            hmData = XmlDevice.parseLnListNoLabel(btXml, szLabels);
                            List<HashMap<String, String>> listMap
                                    = (List<HashMap<String, String>>) hmData.get("Ln");
                            // Only the first record of the reply is kept; it seeds the next rename
                            // or regroup.
                            m_hmCurrentDevInfo = listMap.get(0);
                            // A rename opens the dialog once and clears the flag. A grouping
                            // request only stores the record, since its panel is already open.
                            if(m_isEditDev){
                                editNameDialog(m_hmCurrentDevInfo);
                                m_isEditDev = false;
                            }
                        }else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if(strLabel.equals("ModifyAccountInfo")) {
                        // The grouping panel closes on any reply, success or failure.
                        m_llAreaGrouping.setVisibility(View.GONE);
                        HashMap<String, Object> hmData = (HashMap) XmlDevice.parseThird(btXml);
                        String strErr = (String) hmData.get("Err");
                        String strRet = XmlDevice.getStrValue(strErr);

                        if (strRet.equals("00")) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            // The alias pushed here is the one in the record just sent.
                            String strDevId = m_hmCurrentDevInfo.get("AccountId");
                            MaApplication.upDevAlias(XmlDevice.getStrResult(strDevId),
                                    XmlDevice.getStrResult(m_hmCurrentDevInfo.get("Alias")));
                            reqUpdateDeviceList();
                            // A long press hides the device list without rebuilding video. After a
                            // successful change the video is rebuilt here if it is still torn
                            // down.
                            if(m_bIsDestroyVideo){
                                createVideoAndTalk();
                            }
                        }else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    View.OnClickListener m_onClickListener = new View.OnClickListener(){
    	
        @Override
        public void onClick(View view) {
        	// Every button below may index m_arrayVideoView with m_s32ChSelect. Clicks are
        	// therefore dropped while the video is up without views (a device reporting 0
        	// channels); while the device list has torn it down, the list and dialog clicks pass.
        	if(!m_bIsDestroyVideo && (m_arrayVideoView == null || m_arrayVideoView.length == 0)){
        		return;
        	}
        	
            switch (view.getId()) {
                case R.id.tv_ap:
                    m_dialog.dismiss();
                    break;

                case R.id.tv_smart:
                    m_dialog.dismiss();
                    break;

                case R.id.tv_no_configure:
                    m_dialog.dismiss();
                    break;
                
                case R.id.tv_back:
                	finish();
                	break;
                
                // Toggles the selected channel between playing and stopped and sets the matching
                // icon. The bar is shown first, which restarts its hide countdown.
                case R.id.btn_stop:
                	m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if(m_arrayVideoView[m_s32ChSelect].isPlay()) {
                    	m_arrayVideoView[m_s32ChSelect].stopPlayReal();
                        m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                    }else{
                    	m_arrayVideoView[m_s32ChSelect].startRealPlay();
                        m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                    }
                    break;

                // Only a playing channel can be captured. Afterwards every file in the screenshot
                // folder is checked and scaled copies are made for new ones.
                case R.id.btn_screenshot:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if(m_arrayVideoView[m_s32ChSelect].isPlay()){
                        m_arrayVideoView[m_s32ChSelect].shotScreen();
                        ToastUtil.showTips(R.string.vedio_shot_screen_succeed);
                        getImage();
                    }
                    break;

                // Audio switches only while the selected channel plays. The talk fragment is told
                // the new state so its own control matches.
                case R.id.btn_audio:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if(m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        videoCtrlAudio(m_bIsOpenAudio);
                        if(null != m_talkbackFragment){
                            m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                        }
                    }

                    break;

                // The PTZ messages set m_bIsOpenPtz when handled, and this line flips it at once.
                // The flag is set both ways on purpose of neither; the handler simply writes the
                // same value again later.
                case R.id.btn_ptz:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if(m_bIsOpenPtz){
                        closePtz();
                    }else {
               	    	openPtz();
		    }
                    // Flips the flag immediately, so a second tap before the PTZ message is
                    // handled still sees the new state.
                    m_bIsOpenPtz = !m_bIsOpenPtz;
                    break;

                // Recording works only on a playing channel; each tap starts or stops it and swaps
                // the icon and toast.
                case R.id.btn_record:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
         		    if(m_arrayVideoView[m_s32ChSelect].isPlay()){
		            	if(m_arrayVideoView[m_s32ChSelect].isRecord()){
				            m_arrayVideoView[m_s32ChSelect].stopRecord();
				            m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record);
				            ToastUtil.showTips(R.string.vedio_stop_replay_local);
		            	}else{
				            m_arrayVideoView[m_s32ChSelect].startRecord();
				            m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record_stop);
		            		ToastUtil.showTips(R.string.vedio_start_replay_local);
		            	}
                    }
                    break;

                // The orientation change that follows updates the bars and the landscape flag in
                // onConfigurationChanged.
                case R.id.btn_full_screen:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if(m_bIsLandScape){
				        exitFullScreen();
                    }else {
                    	enterFullScreen();
                    }
                    break;

                // Both close controls stop the talk session and hide the talk panel.
                case R.id.btn_close:
                case R.id.iv_close:
                    m_talkBack.stop();
                    m_btnClose.setVisibility(View.GONE);
                    LinearLayout llTalkback = (LinearLayout) findViewById(R.id.ll_talkback);
                    llTalkback.setVisibility(View.GONE);
                    break;
                    
                // Switches only the selected channel's stream.
                case R.id.tv_video_stream:
                    changeVedioStream();
                    break;

                // Settings open only for an online device. DevState 0 means offline, and m_hmData
                // may be the record of the last long-pressed device.
                case R.id.iv_settings:
                    int s32DeviceState =
                            XmlDevice.changeStrToS32((String)m_hmData.get("DevState"));
                    if(s32DeviceState != 0) {
                        Intent intent = new Intent(MaVideoActivity.this, MaSettingDevActivity.class);
                        intent.putExtra("IT_DEV_ID", m_strDevId);
                        intent.putExtra("IT_DEV_CH", m_s32Chs);
                        intent.putExtra("IT_DEV_TYPE",
                                XmlDevice.changeStrToS64((String) m_hmData.get("DevType")));
                        intent.putExtra("IT_DEV_DID", (String) m_hmData.get("P2pId"));
                        startActivity(intent);
                    }else{
                        ToastUtil.showTips(R.string.all_dev_offline);
                    }
                    break;

                // Opening the device list tears the video down; closing it with tv_dev_list_finish
                // rebuilds it.
                case R.id.iv_more:
                    m_llDevList.setVisibility(View.VISIBLE);
                    if(!m_bIsDestroyVideo){
                        destroyVideoAndTalk();
                    }
                    break;

                case R.id.tv_dev_list_finish:
                    m_llDevList.setVisibility(View.GONE);
                    if(m_bIsDestroyVideo){
                        createVideoAndTalk();
                    }
                    break;

                // The list is hidden but the video is not rebuilt here; onResume does that when
                // this activity returns to the front.
                case R.id.tv_add_new_device:
                    gotoClass(MaAddDevActivity.class);
                    m_llDevList.setVisibility(View.GONE);
                    break;

                // Sends the typed alias as a rename of the stored record. An empty text is sent as
                // it is.
                case R.id.tv_sure:
                     m_loadingDialog.show();
                     m_dialog.dismiss();
                     m_strAlias = m_etEditName.getText().toString();
                     LogUtil.d("strAlias=" + m_strAlias);
                     MaVideoActivity.this.editDeviceInfo(m_strAlias);
                     break;

                case R.id.tv_cancel:
                    m_dialog.dismiss();
                     break;

                // Cancelling grouping resets the choice to home and rebuilds the video that the
                // device list tore down.
                case  R.id.btn_cancel:
                    m_s32BusinessType = 0;
                    setgroupingBackground(R.color.blue_press,R.color.white,
                            R.color.white,R.color.white);
                    m_llAreaGrouping.setVisibility(View.GONE);
                    if(m_bIsDestroyVideo){
                        createVideoAndTalk();
                    }
                    break;

                // The loading dialog closes on the next reply, or at once inside setBusinessType
                // when no record is stored.
                case R.id.btn_sure:
                    m_loadingDialog.show();
                    setBusinessType(m_s32BusinessType);
                    break;

                // The four grouping choices only pick a value and highlight it; nothing is sent
                // until btn_sure.
                case R.id.tv_my_home:
                    m_s32BusinessType = 0;
                    setgroupingBackground(R.color.blue_press,R.color.white,
                            R.color.white,R.color.white);
                    break;
                case R.id.tv_my_shop:
                    m_s32BusinessType = 1;
                    setgroupingBackground(R.color.white,R.color.blue_press,
                            R.color.white,R.color.white);
                    break;

                case R.id.tv_my_car:
                    m_s32BusinessType = 2;
                    setgroupingBackground(R.color.white,R.color.white,
                            R.color.blue_press,R.color.white);
                    break;

                case R.id.tv_love_health:
                    m_s32BusinessType = 3;
                    setgroupingBackground(R.color.white,R.color.white,
                            R.color.white,R.color.blue_press);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Registered in onCreate for four actions and unregistered in onDestroy.
     */
    public class ReceiveBroadCast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if(strAction.equals("ACTION_UPDATE")){
       		    String strDevId = intent.getStringExtra("IT_DEV_ID");
       		    int s32AlarmStatus = intent.getIntExtra("AlarmStatus",-1);
                // Updates the arm state only for this device. A missing AlarmStatus extra reads as
                // -1 and is ignored.
                if(m_strDevId.equals(strDevId) && s32AlarmStatus != -1) {
                  	m_armFragment.setAlarmState(s32AlarmStatus);
                }
            }else if(strAction.equals(Intent.ACTION_SCREEN_ON)){
            	// After the screen turns on, video is rebuilt only if the activity is in the
            	// foreground; otherwise onResume does it later.
            	if (m_bIsDestroyVideo && m_bIsResumed) {
                    createVideoAndTalk();
                }
            }else if(strAction.equals(Intent.ACTION_SCREEN_OFF)){
            	// Turning the screen off stops and frees the streams and the talkback.
            	if (!m_bIsDestroyVideo) {
                    destroyVideoAndTalk();
                }
            }else if(strAction.equals(BROADCAST_FLAG)){
            	// A missing extra counts as stopped.
            	boolean blIsPlay = intent.getBooleanExtra(DATA_VIDEO_PLAY,false);
            	if(blIsPlay){
                    m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                }else{
                    m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                }
            }
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built, so its messages run on
     * the UI thread, including those posted from the timer thread.
     */
    Handler m_handlerUI = new Handler(){
        
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
             switch(msg.what){
                 case VIDEO_PLAY_SHOW:
                     m_btnStop.setBackgroundResource(R.drawable.video_ctrl_stop);
                     break;
                 
                 case VIDEO_STOP_SHOW:
                     m_btnStop.setBackgroundResource(R.drawable.video_ctrl_start);
                     break;
                     
                 case VIDEO_VOICE_OPEN_SHOW:
                	 m_btnVideoAudio.setBackgroundResource(R.drawable.video_ctrl_open_audio);
                	 break;
                	 
                 case VIDEO_VOICE_CLOSE_SHOW:
                	 m_btnVideoAudio.setBackgroundResource(R.drawable.video_ctrl_close_audio);
                	 break;
                     
                 case VIDEO_CTRL_BAR_HIDDEN:
                	 m_layoutVideoCtrl.setVisibility(View.GONE);
                	 break;
                 
                 // Every show restarts the 5000 ms countdown after which HiddenTask hides the bar
                 // again.
                 case VIDEO_CTRL_BAR_SHOW:
                	 m_layoutVideoCtrl.setVisibility(View.VISIBLE);
                	 setHiddenTime(5 * 1000);
                	 break;
                 // PTZ icon and flag are set together, so m_bIsOpenPtz matches the icon once the
                 // message is handled.
                 case VIDEO_PTZ_START:
                	 m_btnVideoPtz.setBackgroundResource(R.drawable.video_ctrl_ptz_desel);
                	 m_bIsOpenPtz = true;
                	 break;
                	    
                 case VIDEO_PTZ_STOP:
                	 m_btnVideoPtz.setBackgroundResource(R.drawable.video_ctrl_ptz);
                	 m_bIsOpenPtz = false;
                	 break;
             } 
            super.handleMessage(msg);
        }
    };
    
    /**
     * The message's what field is a channel index. It comes from the channel picker fragment and
     * from changeFragment.
     */
    public Handler m_handlerCh = new Handler(){
    	
    	@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Changing channel resets the audio and play icons, since the newly selected channel
			// starts with neither shown as on.
			m_s32ChSelect = msg.what;
    		// Multi view stops the grid and highlights the tile; single view pages to the channel
    		// and shows the control bar.
    		if(m_bIsMultiMode){
    			m_realMultiFragment.setStop();
    			m_realMultiFragment.setSelect(m_s32ChSelect);
    		}else{
    			m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
    			m_realSingleFragment.setCurrentPage(m_s32ChSelect);
    		}
        	m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
            m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
            m_chFragment.setSelectCh(m_s32ChSelect);
    	}
    };
    
    /**
     * Handles the long-press popup. All actions use m_hmData, which the long press set to the
     * pressed device.
     */
    AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
            m_layoutPopup.dismiss();
            // Only a list with id lv_list is handled, so clicks from any other list fall through
            // to the default branch.
            switch (parent.getId()) {
                case R.id.lv_list:
                    switch (s32Position) {
                        // Delete sends the device id with its NodeId as the area; the DelDev reply
                        // refreshes the list.
                        case 0: 
                            m_loadingDialog.show();
                            String strDevId = (String) m_hmData.get("DevId");
                            String strNodeId = (String) m_hmData.get("NodeId");
                            int s32NodeId = XmlDevice.changeStrToS32(strNodeId);
                            deleteDevice(strDevId,s32NodeId);
                            break;                       

                        // Edit first fetches the account record; its reply opens the rename dialog
                        // because the flag is set.
                        case 1:
                            String strDeviceId = (String) m_hmData.get("DevId");
                            m_isEditDev = true;
                            regGetDevInfo(strDeviceId);
                            break;

                        // Grouping fetches the record and opens the grouping panel at once; the
                        // choice is sent later by btn_sure.
                        case 2:
                            String strAccountId = (String) m_hmData.get("DevId");
                            m_isEditDev = false;
                            regGetDevInfo(strAccountId);
                            m_llAreaGrouping.setVisibility(View.VISIBLE);
                            m_llDevList.setVisibility(View.GONE);
                            break;

                        // The popup was already dismissed above, so cancel changes nothing more.
                        case 3:
                            m_layoutPopup.dismiss();
                            break;

                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Fallback posted 5 s after a pull-down: stops the spinner if no list reply has stopped it
     * already.
     */
    private Handler m_handlerUi = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (m_bIsPullDownRefresh) {
                m_bIsPullDownRefresh = false;
                m_swipeRefreshLayout.setRefreshing(false);
            }
            return false;
        }
    });

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The start point is kept from ACTION_DOWN; only ACTION_UP ends a swipe.
		float x1 = m_fStartX;  
        float y1 = m_fStartY;  
        float x2 = x1;  
        float y2 = y1; 
        
        if(event.getAction() == MotionEvent.ACTION_DOWN){    
              m_fStartX=event.getX();    
              m_fStartY=event.getY();   
        }
        if(event.getAction() == MotionEvent.ACTION_UP){    
              x2=event.getX();    
              y2=event.getY();    
        }
        
        // An upward swipe of more than 50 px where vertical movement is at least as large as
        // horizontal opens the popup activity, but only for user type 4. Example: down at
        // (100,400), up at (120,300) → y1−y2 = 100 > 50 and |x2−x1| = 20 ≤ 100, so it opens. The
        // other three directions are detected but do nothing.
        if(y1 - y2 > 50 && Math.abs(x2 - x1) <= (y1 - y2)) {
        	int s32UserType = MaApplication.getUserType();
        	if(s32UserType == 4){
        		Intent intent = new Intent(this, MaPopupWindowActivity.class);
            	intent.putExtra("DevId", m_strDevId);
                startActivity(intent);
        	}
        }else if(y2 - y1 > 50 && Math.abs(x2 - x1) <= (y2 - y1)) {
        	 
        }else if(x1 - x2 > 50 && Math.abs(y2 - y1) < (x1 - x2)){
        	
        }else if(x2 - x1 > 50 && Math.abs(y2 - y1) < (x2 - x1)){
        	
        }
		return super.onTouchEvent(event);
	}
}
