/*
 * Shows one alarm panel's arm state, lets the user arm, stay-arm, disarm or clear it, and lists
 * the panels of one business group in a tree inside a slide-in list. Requests are built as XML by
 * XmlDevice and sent through the NetManage singleton with m_handler as the reply target, and
 * m_handler routes each reply by the last label of the returned document. m_hmData holds the row
 * of the panel in focus and is replaced by tree taps and long-presses, so the header, the
 * long-press menu and the arm commands act on whichever row was set last. A GetDevList reply
 * refreshes the application list and the database, and updateData then rebuilds the tree from the
 * database. GetAccountInfo replies fill m_hmCurrentDevInfo, which the rename and regrouping
 * actions send back with one field changed.
 */
package com.activity.panel.b2c;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.activity.defense.MaAddDevActivity;
import com.activity.defense.MaPopupWindowActivity;
import com.activity.defense.MaRelateVideoActivity;
import com.activity.panel.SettingPanelLogActivity;
import com.activity.panel.SettingSmartSwtichActivity;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.database.MaDataBase;
import com.database.MaInfoPushDataBase;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetProcess;
import com.struct.StructDocument;
import com.tech.custom.PopupListView;
import com.tech.custom.TreeBean;
import com.tech.custom.TreeListViewAdapter;
import com.tech.custom.TreeNode;
import com.util.ButtonUtil;
import com.util.DeviceUtil;
import com.util.LogUtil;
import com.util.NetworkManager;
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;
import com.view.LoadingDialog;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaB2cIndexNewActivity extends Activity {

    /**
     * Business type from the launching intent, -1 when the extra is missing; initDatas keeps only
     * panels whose BusinessType equals it, and a tree tap stores the chosen panel as home data
     * when it is 0 or as shop data when it is 1.
     */
    private int m_s32GroupingTag;
    private TextView m_tvArmStateName;
    private TextView m_tvArmStateTime;
    private TextView m_tvDevAlias;
    private TextView m_tvLoveHealth;
    private TextView m_tvMyCar;
    private TextView m_tvMyHome;
    private TextView m_tvMyShop;

    /**
     * Account info row from the last successful GetAccountInfo reply; editDeviceInfo and
     * setBusinessType add ReqAccount plus Alias or BusinessType to it and send it back, and both
     * report failure while it is still null.
     */
    private HashMap<String, String> m_hmCurrentDevInfo;

    private PopupListView m_layoutPopup;
    private ListView mPopupListView;

    /**
     * Row of the panel in focus: received as IT_HMDATA, replaced by tree taps and long-presses,
     * and merged with fresh rows from a GetDevList reply.
     */
    private HashMap<String, Object> m_hmData;

    /**
     * Views are looked up once here. The loading image's src is set to transparent so only its
     * background animation shows, and m_loadAnim must be read from the background after
     * setBackgroundResource, because changeState starts and stops that AnimationDrawable.
     */
    private void initView() {
        m_llRoot = (LinearLayout) findViewById(R.id.ll_root);
        m_tvArmStateName = (TextView) findViewById(R.id.tv_cloth_withdrawal_name);
        m_tvArmStateTime = (TextView) findViewById(R.id.tv_cloth_withdrawal_time);
        ViewUtil.setViewListener(this, R.id.iv_back, m_OnClickListener);
        ViewUtil.setViewListener(this, R.id.iv_more, m_OnClickListener);
        ViewUtil.setViewListener(this, R.id.iv_setting, m_OnClickListener);
        ViewUtil.setViewListener(this, R.id.tv_add_dev, m_OnClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_video, m_OnClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_switch, m_OnClickListener);
        m_tvDefenseInfo = (TextView) findViewById(R.id.tv_defense_info);
        m_ivDefense = (ImageView) findViewById(R.id.iv_defense);
        m_tvDefense = (TextView) findViewById(R.id.tv_defense);
        m_tvDevAlias = (TextView) findViewById(R.id.tv_dev_Alias);
        m_tvDevId = (TextView) findViewById(R.id.tv_dev_id);
        ViewUtil.setViewListener(this, R.id.ll_leaveDefense, m_onDefenseClickListener);
        ViewUtil.setViewListener(this, R.id.ll_stayDefense, m_onDefenseClickListener);
        ViewUtil.setViewListener(this, R.id.ll_cancelDefense, m_onDefenseClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_alarm_log, m_OnClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_clear, m_OnClickListener);
        m_llDevList = (LinearLayout) findViewById(R.id.ll_dev_list);
        ViewUtil.setViewListener(this, R.id.tv_dev_list_finish, m_OnClickListener);
        ViewUtil.setViewListener(this, R.id.tv_add_new_device, m_OnClickListener);
        m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
        m_lvList = (ListView) findViewById(R.id.lv_tree);
        m_swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        m_swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        m_llAreaGrouping = (LinearLayout) findViewById(R.id.ll_area_grouping);
        m_tvMyHome = (TextView) findViewById(R.id.tv_my_home);
        m_tvMyShop = (TextView) findViewById(R.id.tv_my_shop);
        m_tvMyCar = (TextView) findViewById(R.id.tv_my_car);
        m_tvLoveHealth = (TextView) findViewById(R.id.tv_love_health);
        m_btnCancel = (TextView) findViewById(R.id.btn_cancel);
        m_btnSure = (TextView) findViewById(R.id.btn_sure);
        m_btnCancel.setOnClickListener(m_OnClickListener);
        m_btnSure.setOnClickListener(m_OnClickListener);
        m_tvMyHome.setOnClickListener(m_OnClickListener);
        m_tvMyShop.setOnClickListener(m_OnClickListener);
        m_tvMyCar.setOnClickListener(m_OnClickListener);
        m_tvLoveHealth.setOnClickListener(m_OnClickListener);
    }

    private ImageView m_ivDefense;

    private ImageView m_ivLoading;
    private ListView m_lvList;
    private TextView m_tvDefenseInfo;

    private TextView m_tvDefense;

    private TextView m_tvDevId;
    private LinearLayout m_llRoot;
    private LoadingDialog m_loadingDialog;

    private LinearLayout m_llDevList;
    private AnimationDrawable m_loadAnim;
    private LinearLayout m_llAreaGrouping;

    /**
     * State code read by setDevStateUI: 1 disarmed, 2 stay, 3 armed, 9 offline. A defense click
     * sets it before its request is sent, so the SetAlarmStatus success branch can redraw the
     * header from it.
     */
    private int m_s32AlarmState;
    /**
     * Touch point saved on ACTION_DOWN and compared with the ACTION_UP point in onTouchEvent.
     */
    private float m_fStartX, m_fStartY;
    private String m_strDevId;
    private long m_s64DevType;

    /**
     * Group picked in the grouping panel: 0 home, 1 shop, 2 car, 3 health; cancel resets it to 0
     * together with the highlight.
     */
    private int m_s32BusinessType = 0;
    private TextView m_btnCancel;
    private TextView m_btnSure;
    private TreeListViewAdapter<TreeBean> m_adapterTree;
    private List<TreeBean> m_listDatas;
    private SwipeRefreshLayout m_swipeRefreshLayout;

    private MaDataBase m_dataBase;
    private AlertDialog m_dialog;

    /**
     * Set by the edit menu item so that the next GetAccountInfo reply opens the rename dialog;
     * cleared once the dialog opens or when the grouping item is chosen.
     */
    private boolean m_isEditDev = false;
    private EditText m_etEditName;

    private String m_strAlias;

    /**
     * True from onCreate until the first GetDevList reply or the first onPause. While it is true,
     * a reply not matched by the earlier branches of m_handler is read as a result code and, on
     * "00", leads to another list request.
     */
    private boolean m_bIsFristOpen;
    private boolean m_bIsPullDownRefresh;

    /**
     * Request mark read once from the application in onCreate and sent with every GetDevList
     * request.
     */
    private int m_s32ReqMarkMain;

    /**
     * Builds the screen, reads the group tag and panel row from the intent, registers the receiver
     * and asks for the device list. initView must run before the refresh listener and the loading
     * dialog are set up, since they use the views it binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
        // 透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_ma_index_new);

        // The same intent must also carry IT_HMDATA, the serialized row of the panel to show.
        m_s32GroupingTag = getIntent().getIntExtra("IT_GROUPING", -1);
        m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");

        // finish only schedules the close, so the rest of onCreate still runs; onResume then
        // leaves the header alone because m_hmData is null.
        if (null == m_hmData) {
            this.finish();
        }

        initView();
        // The list must exist before onResume calls updateData, which clears and refills it.
        m_listDatas = new ArrayList<TreeBean>();

        m_s32ReqMarkMain = MaApplication.getMarkMain();

        m_dataBase = new MaDataBase(this);

        m_bIsFristOpen = true;

        // A pull-down marks the refresh and asks for the list; the delayed empty message to
        // m_handlerUi stops the spinner after 5000 ms if no GetDevList reply has stopped it first.
        m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                m_bIsPullDownRefresh = true;
                reqUpdateDeviceList();
                m_handlerUi.sendEmptyMessageDelayed(0, 5000);
            }
        });

        m_loadingDialog = new LoadingDialog(this);
        m_loadingDialog.setText(getString(R.string.all_please_wait));

        // Paired with the unregisterReceiver call in onDestroy, so the receiver lives as long as
        // the activity.
        registerBoradcastReceiver();

        // The flag was set just above, so every creation asks for a fresh list.
        if (m_bIsFristOpen) {
            reqUpdateDeviceList();
        }

        // The popup has to be found before InitPopupView asks it for its list view.
        m_layoutPopup = (PopupListView) findViewById(R.id.layout_popup);
        InitPopupView();
    }

    /**
     * Reconnects the network when the app comes back to the foreground with the screen unlocked,
     * then redraws the tree and header.
     */
    @Override
    protected void onResume() {
        /* 应用回到前台且未锁屏时重新建立网络连接 */
        if (!MaApplication.isAppForeground()) {
            if (!MaApplication.isScreenLocked()) {
                NetProcess.setup(MaB2cIndexNewActivity.this);
                MaApplication.setIsAppForeground(true);
            }
        }
        // The tree is rebuilt from the database first, then the header is filled from m_hmData.
        updateData();

        // Reading these fields again on each resume shows any state merged into m_hmData meanwhile
        // by a list reply, a SetAlarmStatus success or a broadcast.
        if (null != m_hmData) {
            m_strDevId = (String) m_hmData.get("DevId");
            m_s64DevType = XmlDevice.changeStrToS64((String) m_hmData.get("DevType"));
            m_tvDevAlias.setText((String) m_hmData.get("DevAlias"));
            m_tvDevId.setText(m_strDevId);
            m_s32AlarmState = XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));
            setDevStateUI(m_s32AlarmState);
        }

        super.onResume();
    }

    /**
     * Sends the stored account info back with a new BusinessType. The reply goes to the
     * ModifyAccountInfo branch of m_handler, which hides the grouping panel; when no account info
     * is stored yet the loading dialog shown by btn_sure is closed here and the panel hidden at
     * once.
     */
    public void setBusinessType(int s32BusinessType) {
        if (null == m_hmCurrentDevInfo) {
            m_loadingDialog.dismiss();
            m_llAreaGrouping.setVisibility(View.GONE);
            ToastUtil.showTips(R.string.all_ctrl_fail);
        } else {
            /* 修改分组 */
            m_hmCurrentDevInfo.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
            m_hmCurrentDevInfo.put("BusinessType", XmlDevice.setS32Value(s32BusinessType));
            byte[] bytesXml = XmlDevice.setSimplePara("Pat", "ModifyAccountInfo", m_hmCurrentDevInfo, null);
            NetManage.getSingleton().reqTap(m_handler, bytesXml, 0xF3);
        }
    }

    /**
     * Takes four color resource ids in the order home, shop, car, health; each caller passes
     * blue_press for one and white for the rest, so exactly one group button looks selected.
     */
    private void setgroupingBackground(int s32BusinessType1, int s32BusinessType2, int s32BusinessType3, int s32BusinessType4) {
        m_tvMyHome.setBackgroundResource(s32BusinessType1);
        m_tvMyShop.setBackgroundResource(s32BusinessType2);
        m_tvMyCar.setBackgroundResource(s32BusinessType3);
        m_tvLoveHealth.setBackgroundResource(s32BusinessType4);
    }

    /**
     * Shared by the main buttons, the grouping buttons and the views of the dialogs built in
     * editNameDialog and configureWifiDialog. The dialog ids only reach here while m_dialog is
     * showing, and m_dialog is the dialog created last.
     */
    private View.OnClickListener m_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_more:
                m_llDevList.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_dev_list_finish:
                m_llDevList.setVisibility(View.GONE);
                break;
            case R.id.iv_setting:
                // Settings are refused for DevState 0, the same test a tree tap uses to treat a
                // panel as offline.
                int s32DevState = XmlDevice.changeStrToS32((String) m_hmData.get("DevState"));
                if (s32DevState == 0) {
                    ToastUtil.showTips(R.string.all_dev_offline);
                    return;
                }
                intent = new Intent(MaB2cIndexNewActivity.this, MaB2cIndexSettingActivity.class);
                intent.putExtra("IT_DEV_ID", (String) m_hmData.get("DevId"));
                intent.putExtra("IT_DEV_TYPE", XmlDevice.changeStrToS64((String) m_hmData.get("DevType")));
                startActivity(intent);
                break;
            case R.id.btn_clear:
                HashMap<String, String> editMapLabel = new HashMap<String, String>();
                // Clear goes out as a SetAlarmStatus request but leaves m_s32AlarmState as it is,
                // so on success the header is redrawn with the state it already had.
                editMapLabel.put("DevStatus", "TYP,CLEAR|3");
                byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "SetAlarmStatus", editMapLabel, null);
                NetManage.getSingleton().reqTap(m_handler, bytesXml, 0xA106);
                changeState(LOADING_ANIM_SHOW);
                break;
            case R.id.btn_alarm_log:
                intent = new Intent(MaB2cIndexNewActivity.this, SettingPanelLogActivity.class);
                intent.putExtra("IT_DEV_ID", m_strDevId);
                startActivity(intent);
                break;
            case R.id.btn_video:
                intent = new Intent(MaB2cIndexNewActivity.this, MaRelateVideoActivity.class);
                intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                intent.putExtra("IT_DEV_ID", m_strDevId);
                intent.putExtra("IT_ALARM_STATE", m_s32AlarmState);
                startActivity(intent);
                break;
            case R.id.btn_switch:
                intent = new Intent(MaB2cIndexNewActivity.this, SettingSmartSwtichActivity.class);
                intent.putExtra("IT_DEV_TYPE", m_s64DevType); // 类型
                intent.putExtra("IT_DEV_ID", m_strDevId); // 设备ID
                startActivity(intent);
                break;
            case R.id.tv_cancel:
                m_dialog.dismiss();
                break;
            // The dialog is closed before the typed text is read; the loading dialog shown here is
            // closed by m_handler on the reply, or by editDeviceInfo when no account info is
            // stored.
            case R.id.tv_sure:
                m_loadingDialog.show();
                m_dialog.dismiss();
                m_strAlias = m_etEditName.getText().toString();
                LogUtil.d("strAlias=" + m_strAlias);
                editDeviceInfo(m_strAlias);
                break;
            // The three WiFi configuration choices only close the dialog.
            case R.id.tv_ap:
                m_dialog.dismiss();
                break;
            case R.id.tv_smart:
                m_dialog.dismiss();
                break;
            case R.id.tv_no_configure:
                m_dialog.dismiss();
                break;
            case R.id.tv_add_dev:
                gotoClass(MaAddDevActivity.class);
                break;
            case R.id.tv_add_new_device:
                gotoClass(MaAddDevActivity.class);
                m_llDevList.setVisibility(View.GONE);
                break;
            // Cancel drops the choice back to home, so the panel reopens with home highlighted.
            case R.id.btn_cancel:
                m_s32BusinessType = 0;
                setgroupingBackground(R.color.blue_press, R.color.white, R.color.white, R.color.white);
                m_llAreaGrouping.setVisibility(View.GONE);
                break;
            // The loading dialog stays up until m_handler receives any message, because the
            // handler dismisses it first thing.
            case R.id.btn_sure:
                m_loadingDialog.show();
                setBusinessType(m_s32BusinessType);
                break;
            case R.id.tv_my_home:
                m_s32BusinessType = 0;
                setgroupingBackground(R.color.blue_press, R.color.white, R.color.white, R.color.white);
                break;
            case R.id.tv_my_shop:
                m_s32BusinessType = 1;
                setgroupingBackground(R.color.white, R.color.blue_press, R.color.white, R.color.white);
                break;
            case R.id.tv_my_car:
                m_s32BusinessType = 2;
                setgroupingBackground(R.color.white, R.color.white, R.color.blue_press, R.color.white);
                break;
            case R.id.tv_love_health:
                m_s32BusinessType = 3;
                setgroupingBackground(R.color.white, R.color.white, R.color.white, R.color.blue_press);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Each defense button maps to the status string sent and to the state code the header shows on
     * success: leave gives 3 (armed), cancel gives 1 (disarmed), stay gives 2.
     */
    private View.OnClickListener m_onDefenseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            String strHmVal = null;

            switch (view.getId()) {
            case R.id.ll_leaveDefense:
                strHmVal = "TYP,ARM|0";
                m_s32AlarmState = 3;
                break;
            case R.id.ll_cancelDefense:
                strHmVal = "TYP,DISARM|1";
                m_s32AlarmState = 1;
                break;
            case R.id.ll_stayDefense:
                strHmVal = "TYP,STAY|2";
                m_s32AlarmState = 2;
                break;
            }

            // strHmVal stays null for any other view id, so nothing is sent then.
            if (null != strHmVal) {
                HashMap<String, String> editMapLabel = new HashMap<String, String>();
                editMapLabel.put("DevStatus", strHmVal);
                byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "SetAlarmStatus", editMapLabel, null);
                NetManage.getSingleton().reqTap(m_handler, bytesXml, 0xA106);
                changeState(LOADING_ANIM_SHOW);
            }
        }
    };

    /**
     * Redraws the header for a state code. The shown time is the phone's clock at the moment of
     * the redraw, not a time reported by the panel.
     */
    private void setDevStateUI(int s32DevState) {
        // "hh" is the 12-hour field with no AM/PM marker, so 14:05 appears as 02:05.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm ");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String strData = formatter.format(curDate);
        switch (s32DevState) {
        case 2:
            m_ivDefense.setImageResource(R.drawable.index_stay);
            m_tvDefense.setText(getResources().getString(R.string.all_system_stay));
            m_tvArmStateName.setText(getResources().getString(R.string.all_system_stay_time));
            m_tvArmStateTime.setText(strData);
            m_llRoot.setBackgroundResource(R.color.bg_stay);
            m_tvDefenseInfo.setText(getResources().getString(R.string.alarm_info_home));
            break;
        case 1:
            m_ivDefense.setImageResource(R.drawable.index_disarm);
            m_tvDefense.setText(getResources().getString(R.string.all_system_disarm));
            m_tvArmStateName.setText(getResources().getString(R.string.all_system_disarm_time));
            m_tvArmStateTime.setText(strData);
            m_llRoot.setBackgroundResource(R.color.bg_disarm);
            m_tvDefenseInfo.setText(getResources().getString(R.string.alarm_info_disarm));
            break;
        case 3:
            m_ivDefense.setImageResource(R.drawable.index_arm);
            m_tvDefense.setText(getResources().getString(R.string.all_system_arm));
            m_tvArmStateName.setText(getResources().getString(R.string.all_system_arm_time));
            m_tvArmStateTime.setText(strData);
            m_llRoot.setBackgroundResource(R.color.bg_arm);
            m_tvDefenseInfo.setText(getResources().getString(R.string.alarm_info_arm));
            break;
        // Offline changes only the texts, so the icon and background of the state shown before
        // stay on screen.
        case 9:
            m_tvDefense.setText(getResources().getString(R.string.all_dev_offline));
            m_tvArmStateName.setText(getResources().getString(R.string.all_dev_offline));
            m_tvArmStateTime.setText(strData);
            m_tvDefenseInfo.setText(getResources().getString(R.string.alarm_info_off));
            break;
        // Any other code leaves the header as it was.
        default:
            break;
        }
    }

    /**
     * Starts or stops the frame animation of the loading image together with its visibility; any
     * value other than the two constants below does nothing.
     */
    private void changeState(int s32AnimState) {
        switch (s32AnimState) {
        case LOADING_ANIM_DISMISS:
            m_loadAnim.stop();
            m_ivLoading.setVisibility(View.INVISIBLE);
            break;
        case LOADING_ANIM_SHOW:
            m_ivLoading.setVisibility(View.VISIBLE);
            m_loadAnim.start();
            break;
        default:
            break;
        }
    }

    /**
     * Instance fields that are final and set from constants, so Java treats them as constant
     * values and changeState may use them as case labels.
     */
    protected final int LOADING_ANIM_DISMISS = 0x0;
    protected final int LOADING_ANIM_SHOW = 0x1;

    /**
     * Receives every reply to the requests sent from this class. Whatever message arrives, the
     * loading dialog is dismissed first, and for XML replies the loading animation is stopped
     * before routing. Returning false lets the handler's own handleMessage run too.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Since this runs for every message, a loading dialog shown for one request is closed
            // by the first reply of any kind.
            m_loadingDialog.dismiss();
            if (msg.what == NetManage.MSG_XML) {
                StructDocument stDocument = (StructDocument) msg.obj;
                String[] arrayLabels = stDocument.getArrayLabels();
                // Routing uses only the last label, for example "SetAlarmStatus" or "GetDevList".
                String lastLabel = arrayLabels[arrayLabels.length - 1];
                changeState(LOADING_ANIM_DISMISS);
                // A successful status reply redraws the header from DevStatus but leaves
                // m_s32AlarmState and m_hmData unchanged.
                if (lastLabel.equals("GetAlarmStatus")) {
                    if (XmlDevice.parseReqIsSuccess(stDocument)) {
                        HashMap<String, String> hmUserData = XmlDevice.parseThird(stDocument.getDocument());

                        int s32AlarmState = XmlDevice.getS32Value(hmUserData.get("DevStatus"));
                        setDevStateUI(s32AlarmState);
                    }
                } else if (lastLabel.equals("SetAlarmStatus")) {
                    if (XmlDevice.parseReqIsSuccess(stDocument)) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        setDevStateUI(m_s32AlarmState);
                        // After a long-press m_hmData may hold another row than the panel in the
                        // header, so the requested state is stored only when both still name the
                        // same device; onResume then redraws it.
                        if (m_strDevId.equals(m_hmData.get("DevId"))) {
                            m_hmData.put("AlarmState", String.valueOf(m_s32AlarmState));
                        }
                        updateData();
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                } else if (lastLabel.equals("GetDevList")) {
                    HashMap<String, Object> hmData = XmlDevice.parseLnListNoType(stDocument.getDocument(), stDocument.getArrayLabels());
                    int s32Total = XmlDevice.changeStrToS32((String) hmData.get("Total"));
                    @SuppressWarnings("unchecked")
                    List<HashMap<String, Object>> listMap = (List<HashMap<String, Object>>) hmData.get("Ln");
                    // The list is saved to the application and the database only when the number
                    // of Ln entries equals the reported Total. A shorter reply leaves both, the
                    // shown list and the header untouched, but still ends a pull-down refresh.
                    if (listMap.size() == s32Total) {
                        /* 把获取的分组设备保存 */
                        MaApplication.setMainDevList(listMap);
                        /* 添加数据库保存 */
                        MaDataBase dataBase = new MaDataBase(MaB2cIndexNewActivity.this);
                        // The tree is built from the database, so updateData must follow the
                        // insert to show the new rows.
                        dataBase.insertDeviceInfo(listMap);
                        updateData();
                        // The shown panel's row gives the header the state the panel holds.
                        for (HashMap<String, Object> hmDev : listMap) {
                            // putAll merges the fresh row, so keys the reply lacks keep their old
                            // values in m_hmData.
                            if (m_strDevId.equals(hmDev.get("DevId"))) {
                                m_hmData.putAll(hmDev);
                                m_s32AlarmState = XmlDevice.changeStrToS32((String) hmDev.get("AlarmState"));
                                setDevStateUI(m_s32AlarmState);
                            }
                        }
                    }
                    // Ends a pull-down refresh here; m_handlerUi does the same after 5000 ms if
                    // this reply never comes.
                    if (m_bIsPullDownRefresh) {
                        m_bIsPullDownRefresh = false;
                        m_swipeRefreshLayout.setRefreshing(false);
                    }
                    // The first list answer ends the first visit, so later account replies reach
                    // their own branches below.
                    m_bIsFristOpen = false;
                }

                else if (m_bIsFristOpen) {
                    // Only reached before the first list reply and before any pause, for a reply
                    // whose label the branches above do not match: the code "00" leads to another
                    // list request, any other code shows a failure toast.
                    HashMap<String, String> hmUserData = XmlDevice.parseThird(stDocument.getDocument());
                    String strResult = XmlDevice.getStrValue(hmUserData.get("Err"));
                    if (strResult.equals("00")) {
                        reqUpdateDeviceList();
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }

                else if (lastLabel.equals("GetAccountInfo")) {
                    // The reply is used only when Err is "00"; then the first Ln row becomes the
                    // stored account info for the rename or regrouping that follows.
                    HashMap<String, String> hmUserData = XmlDevice.parseThird(stDocument.getDocument());
                    String strResult = XmlDevice.getStrValue(hmUserData.get("Err"));
                    if (strResult.equals("00")) {
                        HashMap<String, Object> hmData = XmlDevice.parseLnListNoLabel(stDocument.getDocument(), stDocument.getArrayLabels());
                        @SuppressWarnings("unchecked")
                        List<HashMap<String, String>> listMap = (List<HashMap<String, String>>) hmData.get("Ln");
                        // listMap.get(0) expects at least one row in a successful reply.
                        m_hmCurrentDevInfo = listMap.get(0);
                        if (m_isEditDev) {
                            // 修改名字
                            editNameDialog(m_hmCurrentDevInfo);
                            m_isEditDev = false;
                        }
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }

                else if (lastLabel.equals("ModifyAccountInfo")) {
                    // The grouping panel is hidden whatever the result, so a failed change also
                    // closes it.
                    m_llAreaGrouping.setVisibility(View.GONE);
                    HashMap<String, String> hmUserData = XmlDevice.parseThird(stDocument.getDocument());
                    String strResult = XmlDevice.getStrValue(hmUserData.get("Err"));
                    if (strResult.equals("00")) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        // This branch answers both a name edit and a grouping change. The alias
                        // is the one held in the account info that was sent.
                        String strDevId = m_hmCurrentDevInfo.get("AccountId");
                        // AccountId is passed through getStrResult before it is used as the key
                        // for the alias update; the alias sent is stored in the application, then
                        // the tree is rebuilt.
                        String strAccuntId = XmlDevice.getStrResult(strDevId);
                        MaApplication.upDevAlias(strAccuntId, XmlDevice.getStrResult(m_hmCurrentDevInfo.get("Alias")));
                        updateData();
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }

                }

                else if (lastLabel.equals("DelDev")) {
                    // On "00" the location data of the deleted device is removed from the push
                    // database.
                    HashMap<String, String> hmUserData = XmlDevice.parseThird(stDocument.getDocument());
                    String strResult = XmlDevice.getStrValue(hmUserData.get("Err"));
                    if (strResult.equals("00")) {
                        // m_hmData was set by the long-press that opened the menu, so it names the
                        // deleted row; when that row is the panel in the header the activity
                        // closes, otherwise the list is asked for again.
                        String strDevId = (String) m_hmData.get("DevId");
                        MaInfoPushDataBase m_InfoPushdataBase = new MaInfoPushDataBase(MaB2cIndexNewActivity.this);
                        m_InfoPushdataBase.deleteDevLocationData(strDevId);
                        /* 当前设备就删除，你退出界面 */
                        if (m_strDevId.equals(strDevId)) {
                            MaB2cIndexNewActivity.this.finish();
                        }
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        reqUpdateDeviceList();
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }
            }
            return false;
        }
    });

    /**
     * Listens for ACTION_UPDATE broadcasts carrying IT_DEV_ID and AlarmStatus and updates the
     * header when they concern the panel shown.
     */
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_UPDATE")) {
                String strDevId = intent.getStringExtra("IT_DEV_ID");
                // -1 marks a missing AlarmStatus extra, and such broadcasts are ignored.
                int s32AlarmplugId = intent.getIntExtra("AlarmStatus", -1);
                // 如果通知的当前设备则更新状态
                if (m_strDevId.equals(strDevId) && (s32AlarmplugId != -1)) {
                    m_s32AlarmState = s32AlarmplugId;
                    m_hmData.put("AlarmState", String.valueOf(m_s32AlarmState));
                    setDevStateUI(m_s32AlarmState);
                }
            }
        }
    };

    /**
     * Any message ends a pull-down refresh still running; if a GetDevList reply has already ended
     * it, the flag is false and nothing happens.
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

    /**
     * Listens only for the "ACTION_UPDATE" action handled by m_broadcastReceiver.
     */
    public void registerBoradcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE");
        registerReceiver(m_broadcastReceiver, intentFilter);
    }

    /**
     * onDestroy calls unregisterReceiver directly; doing both would unregister twice, which
     * Android rejects with an IllegalArgumentException.
     */
    public void unregisterBoradcastReceiver() {
        unregisterReceiver(m_broadcastReceiver);
    }

    @Override
    public void onPause() {
        // Leaving the screen ends the first visit, so later replies go to the label branches of
        // m_handler.
        m_bIsFristOpen = false;
        super.onPause();
    }

    /**
     * Unregisters the receiver registered in onCreate before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (null != m_broadcastReceiver) {
            unregisterReceiver(m_broadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * Closes the network connection when the app leaves the foreground; onResume opens it again.
     */
    @Override
    protected void onStop() {
        /* 应用已不在前台时断开网络连接 */
        if (MaApplication.isAppForeground()) {
            // The application's stored foreground flag must be set and the live foreground check
            // must say the app is in the background before the connection is closed.
            if (!MaApplication.isAppOnForeground()) {
                MaApplication.setIsAppForeground(false);
                NetProcess.destroy(MaB2cIndexNewActivity.this);
            }
        }
        super.onStop();
    }

    /**
     * With a focused view, a touch only hides the keyboard and never reaches the swipe test or the
     * default handling. Otherwise the swipe test runs, then the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean bVal;
        if (MaB2cIndexNewActivity.this.getCurrentFocus() != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            bVal = mInputMethodManager.hideSoftInputFromWindow(MaB2cIndexNewActivity.this.getCurrentFocus().getWindowToken(),
                    0);
        } else {
            // The start point is kept from ACTION_DOWN; only ACTION_UP ends a swipe.
            float fStartX = m_fStartX;
            // For any event other than ACTION_UP the end point equals the start, so none of the
            // swipe branches can fire.
            float fStartY = m_fStartY;
            float fEndX = fStartX;
            float fEndY = fStartY;
            Intent intent;
            // The fields are set after the local copies were taken, so a later ACTION_UP compares
            // against this point.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                m_fStartX = event.getX();
                m_fStartY = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                fEndX = event.getX();
                fEndY = event.getY();
            }
            // Upward swipe: down at y=600 and up at y=500 with x moving 30 gives 100 > 50 and 30
            // <= 100, so MaPopupWindowActivity opens when the user type is 4; only this direction
            // does anything.
            if (((fStartY - fEndY) > 50) && (Math.abs(fEndX - fStartX) <= fStartY - fEndY)) {
                if (MaApplication.getUserType() == 4) {
                    intent = new Intent(MaB2cIndexNewActivity.this, MaPopupWindowActivity.class);
                    intent.putExtra("DevId", m_strDevId);
                    startActivity(intent);
                }
            }

            else if (((fEndY - fStartY) > 50) && (Math.abs(fEndX - fStartX) <= fEndY - fStartY)) {

            }

            else if (((fStartX - fEndX) > 50) && (Math.abs(fEndY - fStartY) < (fStartX - fEndX))) {

            }

            else if (((fEndX - fStartX) > 50) && (Math.abs(fEndY - fStartY) < (fEndX - fStartX))) {

            }
            bVal = super.onTouchEvent(event);
        }
        return bVal;
    }

    /**
     * Every close of this activity, including the one from the DelDev branch and the back button,
     * plays the slide-out animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * Every activity started from here, including through gotoClass, plays the slide-in animation.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Starts the given activity without extras.
     */
    public void gotoClass(Class<?> cls) {
        Intent intent = new Intent(MaB2cIndexNewActivity.this, cls);
        startActivity(intent);
    }

    /**
     * Asks for the device list with the request mark read in onCreate; the reply goes to the
     * GetDevList branch of m_handler.
     */
    public void reqUpdateDeviceList() {
        regGetDevList(m_s32ReqMarkMain);
    }

    /**
     * Sends the stored account info back with the new alias; when none is stored yet, the loading
     * dialog shown by tv_sure is closed and a failure toast shown.
     */
    @SuppressWarnings("unchecked")
    public void editDeviceInfo(String strAlias) {
        if (null == m_hmCurrentDevInfo) {
            m_loadingDialog.dismiss();
            ToastUtil.showTips(R.string.all_ctrl_fail);
        } else {
            m_hmCurrentDevInfo.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
            m_hmCurrentDevInfo.put("Alias", XmlDevice.setStrValue(strAlias));
            byte[] bytesXml = XmlDevice.setSimplePara("Pat", "ModifyAccountInfo", m_hmCurrentDevInfo, null);
            NetManage.getSingleton().reqTap(m_handler, bytesXml, 0xF3);
        }
    }

    /**
     * Asks for the account's device list with the given request mark.
     */
    public void regGetDevList(int s32ReqMark) {
        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        editMapLabel.put("Account", XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("ReqMark", XmlDevice.setS32Value(s32ReqMark));
        // Unlike the other requests in this class, this one passes R.array.GetDevList as the last
        // argument of setSimplePara.
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetDevList", editMapLabel, R.array.GetDevList);
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 0x008);
    }

    /**
     * Asks to delete a device from the area given by s32NodeId; the reply goes to the DelDev
     * branch of m_handler.
     */
    public void deleteDevice(String strDev, int s32NodeId) {
        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("DevId", XmlDevice.setStrValue(strDev));
        editMapLabel.put("AreaId", XmlDevice.setS32Value(s32NodeId));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "DelDev", editMapLabel, null);
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 0x00F5);
    }

    /**
     * Asks for one device's account info; the reply goes to the GetAccountInfo branch, which
     * stores it in m_hmCurrentDevInfo and opens the rename dialog when m_isEditDev is set.
     */
    public void regGetDevInfo(String strDev) {
        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("IsOnlyTotal", "BOL|F");
        editMapLabel.put("ReqType", XmlDevice.setS32Value(6));
        editMapLabel.put("AccountId", XmlDevice.setStrValue(strDev));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetAccountInfo", editMapLabel, null);
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 0x000E);
    }

    /**
     * initDatas must run first, because updateList builds the adapter from the list it fills.
     */
    public void updateData() {
        initDatas();
        updateList();
    }

    /**
     * Builds a new tree adapter on every call and attaches its tap and long-press listeners again;
     * an exception is printed and leaves the list view as it was.
     */
    private void updateList() {
        try {
            // The last argument is passed to the adapter as is; it is not explained in this class.
            m_adapterTree = new TreeListViewAdapter<TreeBean>(m_lvList, this, m_listDatas, 10);
            m_lvList.setAdapter(m_adapterTree);

            m_adapterTree.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                // Lives in the listener, so each rebuild of the adapter starts a fresh debounce.
                private long lastClickTime = 0;
                private final int MIN_CLICK_DELAY_TIME = 1000;

                @Override
                public void onClick(TreeNode treeNode, int s32Position) {
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    // Taps closer than 1000 ms are dropped: taps at 0 ms and 600 ms open only the
                    // first, since 600 is not above 1000.
                    if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                        lastClickTime = currentTime;
                        if (!NetworkManager.isNetworkConnected(MaB2cIndexNewActivity.this)) {
                            ToastUtil.showTips(R.string.alert_network_connect_fail);
                            return;
                        }
                        @SuppressWarnings("unchecked")
                        HashMap<String, Object> hmData = treeNode.getHmData();
                        if (null != hmData) {
                            // Rows without data are ignored; the others are tested on DevState
                            // before anything changes.
                            int s32DevState = XmlDevice.changeStrToS32((String) hmData.get("DevState"));
                            long s64DevType = XmlDevice.changeStrToS64((String) hmData.get("DevType"));
                            // An online panel becomes the one shown and the list closes; for an
                            // offline panel a WiFi panel opens the configuration dialog and any
                            // other shows an offline toast.
                            if (s32DevState != 0) {
                                m_hmData = hmData;
                                m_strDevId = (String) hmData.get("DevId");
                                m_tvDevAlias.setText((String) hmData.get("DevAlias"));
                                m_tvDevId.setText(m_strDevId);
                                m_s32AlarmState = XmlDevice.changeStrToS32((String) hmData.get("AlarmState"));
                                setDevStateUI(m_s32AlarmState);
                                m_llDevList.setVisibility(View.GONE);
                                // Only groups 0 and 1 store the choice in the application.
                                if (m_s32GroupingTag == 0) {
                                    MaApplication.setMyHomePanelData(hmData);
                                } else if (m_s32GroupingTag == 1) {
                                    MaApplication.setMyShopPanelData(hmData);
                                }
                            } else {
                                if (DeviceUtil.checkIsWiFiPanel(s64DevType)) {
                                    configureWifiDialog();
                                } else {
                                    ToastUtil.showTips(R.string.all_dev_offline);
                                }
                            }
                        }
                    }
                }
            });

            // A long-press picks the row for the popup menu and toggles the popup; pressing while
            // it is open only closes it.
            m_adapterTree.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {
                @Override
                public void onLongClick(TreeNode treeNode, int s32Position) {
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> hmData = treeNode.getHmData();
                    // This changes m_hmData but not m_strDevId or the header, so the menu acts on
                    // the pressed row while arm commands still go to the panel shown.
                    m_hmData = hmData;
                    if (m_layoutPopup.isShow()) {
                        m_layoutPopup.dismiss();
                    } else {
                        m_layoutPopup.show();
                        m_llDevList.setVisibility(View.GONE);
                    }
                }
            });

        } catch (Exception e) {
            // Any exception while building the adapter is only printed.
            e.printStackTrace();
        }
    }

    /**
     * 编辑设备的名字
     */
    protected void editNameDialog(HashMap<String, String> hmData) {
        // Creates a new dialog each time; m_dialog and m_etEditName are replaced, so tv_sure reads
        // the text field of the latest dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_device_edit_name, null);
        ViewUtil.setViewListener(view, R.id.tv_sure, m_OnClickListener);
        m_etEditName = (EditText) view.findViewById(R.id.et_edit_name);
        ViewUtil.setViewListener(view, R.id.tv_cancel, m_OnClickListener);
        m_dialog = builder.create();
        m_dialog.setView(view, 0, 0, 0, 0);
        m_dialog.show();
    }

    /**
     * 配置WiFi的对话框
     */
    public void configureWifiDialog() {
        // Shares m_dialog with the rename dialog; the choices are handled in m_OnClickListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_configure_wifi, null);
        ViewUtil.setViewListener(view, R.id.tv_ap, m_OnClickListener);
        ViewUtil.setViewListener(view, R.id.tv_smart, m_OnClickListener);
        ViewUtil.setViewListener(view, R.id.tv_no_configure, m_OnClickListener);
        m_dialog = builder.create();
        m_dialog.setView(view, 0, 0, 0, 0);
        m_dialog.show();
    }

    private void initDatas() {

        // Clearing first keeps repeated calls from adding rows twice; a null result from the
        // database leaves the list empty.
        m_listDatas.clear();
        List<HashMap<String, Object>> listMapDev = m_dataBase.fetchDeviceAllData();

        if (listMapDev != null) {
            for (int i = 0; i < listMapDev.size(); i++) {

                HashMap<String, Object> hmData = listMapDev.get(i);
                // Every bean gets node id -1, and its parent id comes from the row's ParentId.
                int s32NodeId = -1;
                int s32ParentId = XmlDevice.changeStrToS32((String) hmData.get("ParentId"));
                String strDevAlias = (String) hmData.get("DevAlias");
                long s64DevType = XmlDevice.changeStrToS64((String) hmData.get("DevType"));
                int s32BusinessType = XmlDevice.changeStrToS32((String) hmData.get("BusinessType"));
                // A row is kept only when its BusinessType equals the group tag from the intent
                // and its device type counts as a panel.
                if (s32BusinessType == m_s32GroupingTag && DeviceUtil.checkIsPanel(s64DevType)) {
                    m_listDatas.add(new TreeBean(s32NodeId, s32ParentId, strDevAlias, hmData));
                }
            }
        }
    }

    /**
     * Fills the long-press popup with four items. Their order must match the positions handled in
     * m_itemListener: delete, edit, grouping, cancel.
     */
    private void InitPopupView() {
        mPopupListView = m_layoutPopup.getListView();
        List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
        Map<String, Object> map;
        map = new HashMap<String, Object>();
        map.put("name", getString(R.string.setting_delete_device));
        itemList.add(map);
        map = new HashMap<String, Object>();
        map.put("name", getString(R.string.area_dev_edit_dev));
        itemList.add(map);
        map = new HashMap<String, Object>();
        map.put("name", getString(R.string.all_area_grouping));
        itemList.add(map);
        map = new HashMap<String, Object>();
        map.put("name", getString(R.string.all_cancel));
        itemList.add(map);
        // Each item shows its "name" entry in tv_name of the item layout.
        SimpleAdapter adapter = new SimpleAdapter(this, itemList, R.layout.item_simple_text, new String[] { "name" }, new int[] { R.id.tv_name });
        mPopupListView.setAdapter(adapter);
        mPopupListView.setOnItemClickListener(m_itemListener);

        // The status listener does nothing on show or dismiss.
        m_layoutPopup.setOnStatusListener(new PopupListView.onStatusListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Handles the popup menu; every choice closes the popup first and then acts on the row that
     * the long-press stored in m_hmData.
     */
    AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            m_layoutPopup.dismiss();
            String strDevId;
            // Only clicks from the list whose id is lv_list are handled.
            switch (parent.getId()) {
            case R.id.lv_list:
                switch (position) {
                // The delete request uses the row's NodeId as its area id; the loading dialog
                // stays until a reply arrives.
                case 0:// 删除
                    m_loadingDialog.show();
                    strDevId = (String) m_hmData.get("DevId");
                    int s32NodeId = XmlDevice.changeStrToS32((String) m_hmData.get("NodeId"));
                    deleteDevice(strDevId, s32NodeId);
                    break;
                // The rename dialog opens only when the GetAccountInfo reply arrives.
                case 1:// 编辑设备
                    strDevId = (String) m_hmData.get("DevId");
                    // The flag tells the GetAccountInfo branch to open the rename dialog for this
                    // reply.
                    m_isEditDev = true;
                    regGetDevInfo(strDevId);
                    break;
                case 2:// 分组
                    strDevId = (String) m_hmData.get("DevId");
                    // Grouping also needs the account info. btn_sure sends it back with the new
                    // BusinessType, and it fails with a toast if no GetAccountInfo reply has been
                    // stored for this device yet.
                    m_isEditDev = false;
                    // Clearing the stored info means a grouping change can only send account info
                    // from this device's reply.
                    m_hmCurrentDevInfo = null;
                    regGetDevInfo(strDevId);
                    m_llAreaGrouping.setVisibility(View.VISIBLE);
                    m_llDevList.setVisibility(View.GONE);
                    break;
                case 3:// 取消
                    // The popup was already closed at the top of this method, so this second
                    // dismiss has nothing left to do.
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

}
