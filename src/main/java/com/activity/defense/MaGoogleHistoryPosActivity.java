/*
 * Shows the recorded track of one device on a Google map and lets the user switch device, change
 * the time window, and delete or rename devices. onCreate reads the device map from the launching
 * intent, builds the views and the GoogleApiClient, then requests the last day's positions through
 * loadData and the device list through reqUpdateDeviceList. Every server reply arrives at
 * m_handler. JSON replies carry history positions, drawn as a polyline with start and end markers.
 * XML replies are dispatched on their last label to refresh the device tree, confirm deletes or
 * drive the rename flow. The tree is rebuilt from the local database after each complete device
 * list sync.
 */
package com.activity.defense;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.database.MaDataBase;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.seldeto.manage.NetManage;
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

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 智能模块设备历史位置
 */

public class MaGoogleHistoryPosActivity extends FragmentActivity implements OnMapReadyCallback, LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnMarkerClickListener {
    /**
     * Request code passed to requestPermissions in setUpMap when fine location is missing.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    private GoogleMap m_GoogMap;
    private GoogleApiClient m_GoogleApiClient;
    /**
     * Position last known to the phone, filled from LocationManager in onCreate, from the fused
     * provider in onMapReady and by onLocationChanged; onMapReady centres the camera on it.
     */
    private Location m_LastLocation;

    // UI
    private LoadingDialog m_loadingDialog;
    private TextView m_tvTitle;
    private ImageView m_ivSetting;
    private ImageView m_ivMore;

    /**
     * Rename dialog built in editNameDialog; the tv_sure and tv_cancel branches of
     * m_onClickListener dismiss it.
     */
    private AlertDialog m_dialog;// 弹窗
    private EditText m_etEditName;// 输入设备名称
    /**
     * Popup with delete, edit and cancel rows; InitPopupView fills it and m_itemListener handles
     * the row taps.
     */
    private PopupListView m_layoutPopup;
    private ListView mPopupListView;
    private ListView m_lvList;// 设备列表
    /**
     * Track points of the last successful history reply, in server order; placeMarkerOnMap
     * compares its index argument with this list's last index.
     */
    private ArrayList<LatLng> m_points;// 轨迹地图上得点
    private LinearLayout m_llDevList;

    private LocationManager m_locationManager;  // 服务接口类
    private List<TreeBean> m_listDatas;
    private TreeListViewAdapter<TreeBean> m_adapterTree;
    private boolean m_isEditDev = false;// 是否是编辑设备
    /**
     * Device map the popup actions work on: set from the intent, then replaced by tree clicks and
     * long clicks.
     */
    private HashMap<String, Object> m_hmData;
    /**
     * Account record returned by GetAccountInfo; editDeviceInfo adds the request account and the
     * new alias to this same map and sends it back as ModifyAccountInfo.
     */
    private HashMap<String, String> m_hmCurrentDevInfo;

    /**
     * Value sent as ReqMark in every GetDevList request, read once from MaApplication in onCreate.
     */
    private int m_s32ReqMarkMain;
    /**
     * Set when a pull-down refresh starts and cleared by whichever comes first: the GetDevList
     * reply or the 5-second message to m_handlerUi.
     */
    private boolean m_bIsPullDownRefresh;// 是否是在刷新
    private SwipeRefreshLayout m_swipeRefreshLayout; // 刷新布局
    private MaDataBase m_dataBase;
    private String m_strEndTime;// 选的结束时间
    /**
     * Together with m_strEndTime, sent verbatim as beginDt and endDt; both use the pattern
     * yyyy-MM-dd HH:mm:ss.
     */
    private String m_strStartTime;// 选的开始时间
    private String m_strDevId;
    private String m_strTitle;
    private String m_strAlias;

    private EditText m_etStartTime;// 开始时间
    private EditText m_etEndTime;// 结束时间
    private Dialog m_dialogSelectTime;// 选择时间弹窗
    private Dialog m_dialogSetTime;// 设置时间弹窗
    private DatePicker m_datePicker;
    private TimePicker m_timePicker;
    /**
     * Points to m_etStartTime or m_etEndTime, chosen by the button that opened the set-time
     * dialog; btn_confirm_time writes the picked value into it.
     */
    private EditText m_etSetTime;// 需要设置时间的edittext

    @SuppressWarnings("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_ma_google_history_pos);

        m_s32ReqMarkMain = MaApplication.getMarkMain();

        // The launching intent must carry the device map under IT_HMDATA; without it the activity
        // closes right away through the overridden finish.
        m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        if (m_hmData == null) {
            finish();
            return;
        }
        m_strDevId = (String) m_hmData.get("DevId");
        m_strTitle = (String) m_hmData.get("DevAlias");

        m_listDatas = new ArrayList<TreeBean>() ;
        m_dataBase = new MaDataBase(this);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later; until then m_GoogMap is null.
        mapFragment.getMapAsync(this);

        String seviceName = Context.LOCATION_SERVICE;
        // 获取系统LocationManager服务
        m_locationManager = (LocationManager) getSystemService(seviceName);
        Criteria criteria = new Criteria();
        // 获得最好的定位效果
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        // 使用省电模式
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // 获得当前的位置提供者
        String provider = m_locationManager.getBestProvider(criteria, true);
        // Only the last known location needs a location permission. The rest of the setup,
        // including initView and the GoogleApiClient, runs in either case.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The provider comes from getBestProvider with enabledOnly set to true, so only
            // enabled providers are considered.
            m_LastLocation = m_locationManager.getLastKnownLocation(provider);
        }
        // 初始化控件
        initView();
        // 开始、结束时间显示设置
        m_strStartTime = getYesterdayTime();
        m_strEndTime = getCurrentTime();
        // 加载轨迹数据
        loadData();
        // 更新列表
        updateData();

        reqUpdateDeviceList();
    }

    /**
     * Rebuilds the tree from the database: initDatas refills m_listDatas, then updateList creates
     * a new adapter over it.
     */
    public void updateData() {
        initDatas();
        updateList();
    }


    /**
     * Keeps only database rows whose DevType passes DeviceUtil.checkIsSmartOnBoard, wrapping each
     * with its ParentId, alias and full row map. A null result from the database leaves the list
     * empty.
     */
    private void initDatas() {
        m_listDatas.clear();
        List<HashMap<String, Object>> listMapDev = m_dataBase.fetchDeviceAllData();
        if (listMapDev != null)
        {
            for (int i = 0; i < listMapDev.size(); i++)
            {
                HashMap<String, Object> hmData = listMapDev.get(i);
                int s32ParentId = XmlDevice.changeStrToS32((String) hmData.get("ParentId"));
                String strNodeName = (String) hmData.get("DevAlias");
                long s64DevType = XmlDevice.changeStrToS64((String) hmData.get("DevType"));

                if (DeviceUtil.checkIsSmartOnBoard(s64DevType)) {
                    TreeBean treeBean = new TreeBean(-1, s32ParentId, strNodeName, hmData);
                    m_listDatas.add(treeBean);
                }
            }
        }
    }

    /**
     * A new adapter and new listeners are created on every call, so the click debounce time
     * restarts after each refresh. Any exception while building the tree is printed and swallowed.
     */
    private void updateList() {
        try {
            m_adapterTree = new TreeListViewAdapter<TreeBean>(m_lvList, this, m_listDatas, 10);
            m_lvList.setAdapter(m_adapterTree);

            m_adapterTree.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                // Taps less than 1000 ms after the previous accepted tap are ignored.
                private final int MIN_CLICK_DELAY_TIME = 1000;
                private long lastClickTime = 0;

                @Override
                public void onClick(TreeNode treeNode, int s32Position) {
                    // Example: a tap at 1500 ms after one accepted at 1000 ms gives a gap of 500,
                    // not above 1000, so it is dropped.
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                        lastClickTime = currentTime;
                        // 检测网络是否断开
                        if (!NetworkManager.isNetworkConnected(MaGoogleHistoryPosActivity.this)) {
                            ToastUtil.showTips(R.string.alert_network_connect_fail);
                            return;
                        }

                        HashMap<String, Object> hmData = treeNode.getHmData();
                        if (hmData != null) {
                            int s32DevState = XmlDevice.changeStrToS32((String) hmData.get("DevState"));
                            long s64DevType = XmlDevice.changeStrToS64((String) hmData.get("DevType"));//设备类型

                            // DevState 0 is treated as offline; only other states switch the
                            // screen to the tapped device.
                            if (s32DevState == 0) {
                                ToastUtil.showTips(R.string.all_dev_offline);
                            } else {
                                // Switches the current device: the title changes, the list panel
                                // closes and MaApplication receives the row.
                                m_hmData = hmData;
                                m_strDevId = (String)hmData.get("DevId");
                                m_strTitle = (String) hmData.get("DevAlias") ;
                                m_tvTitle.setText(m_strTitle) ;
                                m_llDevList.setVisibility(View.GONE);
                                MaApplication.setSmartOnBoardData(hmData);
                            }
                        }
                    }
                }
            });

            m_adapterTree.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {
                @Override
                public void onLongClick(TreeNode treeNode, int s32Position) {
                    HashMap<String, Object> hmData = treeNode.getHmData();
                    // The long-pressed row becomes the target of the popup's delete and edit
                    // actions.
                    m_hmData = hmData;
                    // A long press while the popup is open just closes it.
                    if (m_layoutPopup.isShow()) {
                        m_layoutPopup.dismiss();
                    } else {
                        m_layoutPopup.show();
                        m_llDevList.setVisibility(View.GONE);
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The client is built in initView, which onCreate calls before onStart; the null check
        // covers the case where onCreate finished early.
        if (m_GoogleApiClient != null) {
            m_GoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (m_GoogleApiClient != null && m_GoogleApiClient.isConnected()) {
            m_GoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /** 获取当前的时间 */
    private String getCurrentTime() {
        // Same pattern the time dialogs use, so these strings can be parsed back and compared with
        // the user's choices.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 注意月份是MM
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return formatter.format(curDate);
    }

    /** 获取昨天的时间 */
    private String getYesterdayTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 注意月份是MM
        // 1000*60*60*24 = 86,400,000 ms, which still fits in an int; the result is exactly 24
        // hours earlier, not the start of the previous calendar day.
        Date curDate = new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24);// 获取一天前的时间
        return formatter.format(curDate);
    }

    /** 初始化控件 */
    private void initView() {
        // Binds the title bar, the device list panel and the pull-to-refresh layout, sets up the
        // popup and builds the GoogleApiClient once.
        m_loadingDialog = new LoadingDialog(this);
        m_loadingDialog.setText(getString(R.string.all_please_wait));
        m_tvTitle = (TextView) findViewById(R.id.tv_title);
        m_tvTitle.setText(m_strTitle);
        ViewUtil.setViewListener(this, R.id.tv_back, m_onClickListener);
        m_ivMore = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
        m_ivMore.setVisibility(View.VISIBLE);
        // The iv_loading image is reused as the time-range button: its icon is replaced and a tap
        // opens the select-time dialog.
        m_ivSetting = (ImageView) ViewUtil.setViewListener(this, R.id.iv_loading, m_onClickListener);
        m_ivSetting.setVisibility(View.VISIBLE);
        m_ivSetting.setImageResource(R.drawable.select_time);
        m_llDevList = (LinearLayout) findViewById(R.id.ll_dev_list);
        ViewUtil.setViewListener(this, R.id.tv_dev_list_finish, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.tv_add_new_device, m_onClickListener);
        m_lvList = (ListView) findViewById(R.id.lv_tree);
        m_swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        m_swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);

        m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag lets the GetDevList reply stop the spinner; the delayed empty message
                // stops it after 5 s if no reply arrives first.
                m_bIsPullDownRefresh = true;
                reqUpdateDeviceList();
                m_handlerUi.sendEmptyMessageDelayed(0, 5000);
            }
        });

        m_layoutPopup = (PopupListView) findViewById(R.id.layout_popup);
        InitPopupView();

        // Built only once; onStart connects it and onConnected then checks the location
        // permission.
        if (m_GoogleApiClient == null) {
            m_GoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    /**
     * Handles taps on the popup rows. The positions follow the row order built in InitPopupView (0
     * delete, 1 edit, 2 cancel), so any reordering there must be matched here.
     */
    AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
            m_layoutPopup.dismiss();
            switch (parent.getId()) {
                case R.id.lv_list:
                    switch (s32Position) {
                    case 0:// 删除设备
                        // The loading dialog is closed by m_handler on the next reply of any kind.
                        m_loadingDialog.show();
                        String strDevId = (String) m_hmData.get("DevId");
                        // The device's NodeId is sent as AreaId.
                        int s32NodeId = XmlDevice.changeStrToS32((String) m_hmData.get("NodeId"));
                        deleteDevice(strDevId, s32NodeId);
                        break;
                    case 1:// 编辑设备
                        String strDevId1 = (String) m_hmData.get("DevId");
                        // Marks that the GetAccountInfo reply should open the rename dialog.
                        m_isEditDev = true;
                        regGetDevInfo(strDevId1);
                        break;
                    case 2:// 取消
                        m_layoutPopup.dismiss();
                        break;
                    }
                    break;

            }
        }
    };

    /**
     * PopupWindow
     */
    private void InitPopupView() {
        // Three rows are shown through item_simple_text, each map carrying only a name key bound
        // to tv_name.
        mPopupListView = m_layoutPopup.getListView();
        List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
        Map<String, Object> map0 = new HashMap<String, Object>();
        map0.put("name", getString(R.string.setting_delete_device));
        itemList.add(map0);
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("name", getString(R.string.area_dev_edit_dev));
        itemList.add(map1);
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("name", getString(R.string.all_cancel));
        itemList.add(map2);
        SimpleAdapter adapter = new SimpleAdapter(this, itemList, R.layout.item_simple_text, new String[] { "name" }, new int[] { R.id.tv_name });
        mPopupListView.setAdapter(adapter);
        mPopupListView.setOnItemClickListener(m_itemListener);
        // The status listener has empty bodies; nothing reacts to the popup opening or closing.
        m_layoutPopup.setOnStatusListener(new PopupListView.onStatusListener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onDismiss() {

            }
        });
    }

    // 响应点击事件
    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the title bar, the device panel and the views inside the time
            // and rename dialogs, so view ids must stay distinct across these layouts.
            switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_more:
                m_llDevList.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_loading:
                showSelectTimeDialog();
                break;
            case R.id.btn_set_start_time://设置开始时间
                // Remembers which field the date and time pickers will fill.
                m_etSetTime = m_etStartTime;
                showSetTimeDialog();
                break;
            case R.id.btn_set_end_time://设置结束时间
                m_etSetTime = m_etEndTime;
                showSetTimeDialog();
                break;
            case R.id.btn_confirm_time://确定设置时间
                m_dialogSetTime.dismiss();
                Calendar calendar = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so they can be passed straight
                // through.
                calendar.set(m_datePicker.getYear(), m_datePicker.getMonth(), m_datePicker.getDayOfMonth(), m_timePicker.getCurrentHour(), m_timePicker.getCurrentMinute());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateTime = sdf.format(calendar.getTime());
                m_etSetTime.setText(dateTime);
                break;
            case R.id.btn_confirm://确定选中时间
                m_dialogSelectTime.dismiss();

                // Both fields must be non-empty; then both strings are parsed with the same
                // pattern, and the range is sent only when the start is strictly earlier than the
                // end.
                if (!TextUtils.isEmpty(m_etStartTime.getText().toString())
                        && !TextUtils.isEmpty(m_etEndTime.getText().toString())) {
                    try {
                        m_strStartTime = m_etStartTime.getText().toString();
                        m_strEndTime = m_etEndTime.getText().toString();
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        long s64StartTime = format.parse(m_strStartTime).getTime();
                        long s64EndTime = format.parse(m_strEndTime).getTime();
                        // Example: a start equal to the end gives s64StartTime == s64EndTime and
                        // shows the time error instead of loading.
                        if(s64StartTime < s64EndTime){
                            loadData();
                        }else{
                            ToastUtil.showTips(R.string.alarm_info_time_error);
                        }
                    } catch (Exception e) {
                        // A string that does not match the pattern ends up here: the error is
                        // printed and nothing is loaded.
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showTips(R.string.alarm_info_time_isempty);
                }
                break;
            case R.id.tv_dev_list_finish:
                m_llDevList.setVisibility(View.GONE);
                break;
            case R.id.tv_add_new_device:
                // 跳转到添加设备
                gotoClass(MaAddDevActivity.class);
                m_llDevList.setVisibility(View.GONE);
                break;
            case R.id.tv_sure:
                // Closes the rename dialog and sends the typed alias; the ModifyAccountInfo reply
                // updates the stored alias.
                m_loadingDialog.show();
                m_dialog.dismiss();
                m_strAlias = m_etEditName.getText().toString();
                LogUtil.d("strAlias=" + m_strAlias);
                editDeviceInfo(m_strAlias);
                break;
            case R.id.tv_cancel:
                m_dialog.dismiss();
                break;
            }

        }
    };

    /**
     * Asks the server for the account record of strDev; the reply is handled in the GetAccountInfo
     * branch of m_handler, which stores it in m_hmCurrentDevInfo.
     */
    public void regGetDevInfo(String strDev) {
        HashMap<String, String> editMapLabel = new HashMap<String, String>();

        editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("IsOnlyTotal", "BOL|F");
        editMapLabel.put("ReqType", XmlDevice.setS32Value(6));

        editMapLabel.put("AccountId", XmlDevice.setStrValue(strDev));

        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetAccountInfo", editMapLabel, null);
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 14);
    }

    /**
     * Refreshes the device list with the mark read in onCreate; called at start, on pull-down, and
     * after a delete or rename succeeds.
     */
    public void reqUpdateDeviceList() {
        regGetDevList(m_s32ReqMarkMain);
    }

    /**
     * Builds a GetDevList request for the current account; the reply updates MaApplication, the
     * database and the tree.
     */
    public void regGetDevList(int s32ReqMark) {
        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        editMapLabel.put("Account", XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("ReqMark", XmlDevice.setS32Value(s32ReqMark));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetDevList", editMapLabel, R.array.GetDevList);
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 8);
    }

    public void gotoClass(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }


    // 更新设备信息
    public void editDeviceInfo(String strAlias) {
        // Without a fetched account record there is nothing to send, so the rename fails at once.
        if (m_hmCurrentDevInfo == null) {
            m_dialog.dismiss();
            ToastUtil.showTips(R.string.all_ctrl_fail);
        } else {
            // Values are wrapped by XmlDevice.setStrValue before being put into the map, as in the
            // other requests.
            m_hmCurrentDevInfo.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
            m_hmCurrentDevInfo.put("Alias", XmlDevice.setStrValue(strAlias));
            byte[] bytesXml = XmlDevice.setSimplePara("Pat", "ModifyAccountInfo", m_hmCurrentDevInfo, null);
            NetManage.getSingleton().reqTap(m_handler, bytesXml, 243);
        }
    }

    //删除设备
    public void deleteDevice(String strDev, int s32NodeId) {
        // A DelDev reply counts as a success when its Err value is 00, after which the device list
        // is fetched again.
        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("DevId", XmlDevice.setStrValue(strDev));
        editMapLabel.put("AreaId", XmlDevice.setS32Value(s32NodeId));

        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "DelDev", editMapLabel, null);
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 245);
    }


    /**
     * 加载轨迹数据
     */
    private void loadData() {
        // Builds the getHistoryPos JSON request for m_strDevId between m_strStartTime and
        // m_strEndTime, asking for up to 400 items from offset 0. The reply's userData must equal
        // getHistoryPos for m_handler to draw it. JSON errors are printed and no request is sent.
        try {
            JSONObject obj = new JSONObject();
            obj.put("action", "getHistoryPos");
            obj.put("type", 1);
            obj.put("onlyReturnSum", 0);
            obj.put("devId", m_strDevId);
            obj.put("beginDt", m_strStartTime);// 开始时间
            obj.put("endDt", m_strEndTime);// 结束时间
            obj.put("offset", 0);
            obj.put("expectNum", 400);// 期望返回的条数
            obj.put("userData", "getHistoryPos");
            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqServerJson(m_handler, bytesXml, 3895);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 更改昵称 */
    protected void editNameDialog(HashMap<String, String> hmData) {
        // Inflates the rename layout, wires its sure and cancel buttons to m_onClickListener and
        // keeps the text field in m_etEditName for tv_sure to read.
        AlertDialog.Builder builder = new AlertDialog.Builder(this); // 获取Dialog
        final View view = View.inflate(this, R.layout.dialog_device_edit_name, null);
        ViewUtil.setViewListener(view, R.id.tv_sure, m_onClickListener);
        m_etEditName = (EditText) view.findViewById(R.id.et_edit_name);
        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);

        m_dialog = builder.create();
        m_dialog.setView(view, 0, 0, 0, 0);
        m_dialog.show();
    }

    /**
     * Places a marker on the map location passed in this function.
     */
    protected void placeMarkerOnMap(LatLng location, int l) {
        // The title depends on the index: 0 gets all_at_the_end, the last index of m_points gets
        // all_starting_point, and any other index gets no title. With a single point both calls
        // pass 0, so both markers carry the first title.
        MarkerOptions markerOptions = new MarkerOptions().position(location);
        if (l == 0) {
            markerOptions.title(getString(R.string.all_at_the_end));
        } else if (l == m_points.size() - 1) {
            markerOptions.title(getString(R.string.all_starting_point));
        }
        m_GoogMap.addMarker(markerOptions);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Once connected, only the permission check runs; the map setup happens in onMapReady.
        setUpMap();
    }

    private void setUpMap() {
        // 判断是否已经赋予权限，没有则请求权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Keeps the latest fix for onMapReady to centre on.
        m_LastLocation = location;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker behaviour of showing the title and moving
        // the camera to the marker.
        return false;
    }

    // 处理接受的消息
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (m_loadingDialog.isShowing()) {
                m_loadingDialog.dismiss();
            }

            if (message.what == NetManage.MSG_JSON) {
                String strJsonData = (String) message.obj;
                try {
                    JSONObject jsonData = new JSONObject(strJsonData);

                    String strUserData = jsonData.getString("userData");// 请求参数
                    // ret 0 marks success; other results and other userData values are ignored.
                    if ("getHistoryPos".equals(strUserData) && jsonData.getInt("ret") == 0) { // 0表示请求成功
                        // 解析json数据
                        JSONArray jsonArray = jsonData.getJSONArray("items");

                        // A new list replaces the previous track, so m_points always matches the
                        // last reply that was parsed.
                        m_points = new ArrayList<LatLng>();
                        PolylineOptions lineOptions = new PolylineOptions();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itemHistoryPosJson = jsonArray.getJSONObject(i);
                            HistoryPosBean itemHistoryPosBean = new HistoryPosBean();
                            itemHistoryPosBean.lng = itemHistoryPosJson.getString("lng");
                            itemHistoryPosBean.lat = itemHistoryPosJson.getString("lat");
                            itemHistoryPosBean.dt = itemHistoryPosJson.getString("dt");

                            LogUtil.e(i + ",itemHistoryPosBean.lng" + itemHistoryPosBean.lng + ",itemHistoryPosBean.lat" + itemHistoryPosBean.lat);

                            // lat and lng arrive as strings; a value that is not a number throws,
                            // and the catch below drops the whole reply, leaving the old track on
                            // the map.
                            LatLng latLng = new LatLng(Double.parseDouble(itemHistoryPosBean.lat), Double.parseDouble(itemHistoryPosBean.lng));
                            m_points.add(latLng);
                        }
                        // Earlier markers and polylines are removed before drawing; an empty items
                        // array leaves the map cleared.
                        m_GoogMap.clear();
                        if (m_points.size() > 0) {
                            // 获取数组第一个经纬度地址，在地图上加锚点
                            LatLng latLngStr = m_points.get(0);
                            placeMarkerOnMap(latLngStr, 0);

                            // 获取数组最后一个经纬度地址，在地图上加锚点
                            LatLng latLngEnd = m_points.get(m_points.size() - 1);
                            // Example: 5 points put markers at indexes 0 and 4 and a polyline
                            // through all five in server order.
                            placeMarkerOnMap(latLngEnd, m_points.size() - 1);

                            lineOptions.addAll(m_points);
                            lineOptions.width(15);
                            lineOptions.color(MaGoogleHistoryPosActivity.this.getResources().getColor(R.color.red));
                            m_GoogMap.addPolyline(lineOptions);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (message.what == NetManage.MSG_XML) {
                StructDocument stDocument = (StructDocument) message.obj;
                String[] arrayLabels = stDocument.getArrayLabels();
                // The last label names the request this reply answers.
                String lastLabel = arrayLabels[arrayLabels.length - 1];

                if (lastLabel.equals("GetDevList")) {
                    HashMap<String, Object> hmData = XmlDevice.parseLnListNoType(stDocument.getDocument(), stDocument.getArrayLabels());
                    int s32Total = XmlDevice.changeStrToS32((String) hmData.get("Total"));
                    List<HashMap<String, Object>> listMap = (List<HashMap<String, Object>>) hmData.get("Ln");

                    // The list is saved only when it holds exactly the Total count the server
                    // reported; a partial list leaves MaApplication, the database and the tree
                    // untouched.
                    if (listMap.size() == s32Total) {
                        MaApplication.setMainDevList(listMap);
                        // 更新DB Devinfo
                        MaDataBase dataBase = new MaDataBase(MaGoogleHistoryPosActivity.this);
                        //同步数据库
                        dataBase.insertDeviceInfo(listMap);
                        updateData();
                    }

                    // Stops the pull-down spinner even when the list was incomplete.
                    if (m_bIsPullDownRefresh) {
                        m_bIsPullDownRefresh = false;
                        m_swipeRefreshLayout.setRefreshing(false);
                    }
                } else if (lastLabel.equals("DelDev")) {
                    HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                    if (XmlDevice.getStrValue(mapLabel.get("Err")).equals("00")) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        reqUpdateDeviceList();
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                } else if (lastLabel.equals("GetAccountInfo")) {
                    HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                    if (XmlDevice.getStrValue(mapLabel.get("Err")).equals("00")) {
                        HashMap<String, Object> hmData = XmlDevice.parseLnListNoLabel(stDocument.getDocument(), stDocument.getArrayLabels());
                        List<HashMap<String, String>> listHmData = (List<HashMap<String, String>>) hmData.get("Ln");
                        // Only the first record is kept.
                        m_hmCurrentDevInfo = listHmData.get(0);

                        // The flag is reset after one use, so later GetAccountInfo replies do not
                        // reopen the dialog.
                        if (m_isEditDev) {// 修改设备
                            editNameDialog(m_hmCurrentDevInfo);
                            m_isEditDev = false;
                        }
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                } else if (lastLabel.equals("ModifyAccountInfo")) {
                    // 更新DevInfo
                    HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                    if (XmlDevice.getStrValue(mapLabel.get("Err")).equals("00")) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        // The device id is taken from the same record that was sent and passed
                        // through XmlDevice.getStrResult; the alias typed in the dialog is then
                        // stored for it in MaApplication.
                        String strDevId = m_hmCurrentDevInfo.get("AccountId");
                        MaApplication.upDevAlias(XmlDevice.getStrResult(strDevId), m_strAlias);
                        reqUpdateDeviceList();
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }
            }

            return false;
        }
    });

    //刷新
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

    /** 显示设置时间弹窗 */
    private void showSetTimeDialog() {
        // Inflates a new date and time picker pair on each call and narrows the NumberPicker
        // margins by walking the pickers' child views; the casts need the first child of each
        // picker to be a LinearLayout.
        View viewSetTime = LayoutInflater.from(this).inflate(R.layout.dialog_set_time, null);
        m_datePicker = (DatePicker) viewSetTime.findViewById(R.id.datepicker);
        m_timePicker = (TimePicker) viewSetTime.findViewById(R.id.timepicker);

        // 调整DatePicker和TimePicker中NumberPicker的边距
        LinearLayout dpContainer = (LinearLayout) m_datePicker.getChildAt(0);
        LinearLayout dpSpinner = (LinearLayout) dpContainer.getChildAt(0);
        for (int i = 0; i < dpSpinner.getChildCount(); i++) {
            if (dpSpinner.getChildAt(i) instanceof NumberPicker) {
                NumberPicker numPicker = (NumberPicker) dpSpinner.getChildAt(i);
                ViewGroup.LayoutParams params = numPicker.getLayoutParams();
                ViewGroup.MarginLayoutParams marginParams;
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    marginParams = (ViewGroup.MarginLayoutParams) params;
                } else {
                    marginParams = new ViewGroup.MarginLayoutParams(params);
                }
                // 5 px left and right margins for each date column.
                marginParams.setMargins(5, 0, 5, 0);
                numPicker.setLayoutParams(marginParams);
            }
        }

        LinearLayout tpContainer = (LinearLayout) m_timePicker.getChildAt(0);
        // In the time picker the first child may be a NumberPicker, whose margins are cleared; the
        // second child holds the remaining spinners.
        if (tpContainer.getChildAt(0) instanceof NumberPicker) {
            NumberPicker numPicker = (NumberPicker) tpContainer.getChildAt(0);
            ViewGroup.LayoutParams params = numPicker.getLayoutParams();
            ViewGroup.MarginLayoutParams marginParams;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                marginParams = (ViewGroup.MarginLayoutParams) params;
            } else {
                marginParams = new ViewGroup.MarginLayoutParams(params);
            }
            marginParams.setMargins(0, 0, 0, 0);
            numPicker.setLayoutParams(marginParams);
        }
        LinearLayout tpSpinner = (LinearLayout) tpContainer.getChildAt(1);
        for (int i = 0; i < tpSpinner.getChildCount(); i++) {
            if (tpSpinner.getChildAt(i) instanceof NumberPicker) {
                NumberPicker numPicker = (NumberPicker) tpSpinner.getChildAt(i);
                ViewGroup.LayoutParams params = numPicker.getLayoutParams();
                ViewGroup.MarginLayoutParams marginParams;
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    marginParams = (ViewGroup.MarginLayoutParams) params;
                } else {
                    marginParams = new ViewGroup.MarginLayoutParams(params);
                }
                marginParams.setMargins(0, 0, 0, 0);
                numPicker.setLayoutParams(marginParams);
            }
        }

        // Its confirm button sends btn_confirm_time to m_onClickListener, which reads these
        // pickers.
        ButtonUtil.setButtonListener(viewSetTime, R.id.btn_confirm_time, m_onClickListener);

        m_dialogSetTime = new Dialog(this, R.style.BaseDialogStyle);
        m_dialogSetTime.setContentView(viewSetTime);
        m_dialogSetTime.show();
    }

    /** 显示选择时间弹窗 */
    private void showSelectTimeDialog() {
        // Each call inflates fresh start and end fields and rebinds m_etStartTime and m_etEndTime
        // to them, so btn_confirm reads the fields of the most recent dialog.
        View viewSelectTime = LayoutInflater.from(MaGoogleHistoryPosActivity.this).inflate(R.layout.dialog_select_time, null);
        m_etStartTime = (EditText) viewSelectTime.findViewById(R.id.et_start_time);
        m_etEndTime = (EditText) viewSelectTime.findViewById(R.id.et_end_time);

        ButtonUtil.setButtonListener(viewSelectTime, R.id.btn_set_start_time, m_onClickListener);
        ButtonUtil.setButtonListener(viewSelectTime, R.id.btn_set_end_time, m_onClickListener);
        ButtonUtil.setButtonListener(viewSelectTime, R.id.btn_confirm, m_onClickListener);

        m_dialogSelectTime = new Dialog(this, R.style.BaseDialogStyle);
        m_dialogSelectTime.setContentView(viewSelectTime);
        m_dialogSelectTime.show();

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        m_GoogMap = googleMap;
        // 判断是否已经赋予权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            m_GoogMap.setMyLocationEnabled(true);
            if (m_GoogleApiClient != null && m_GoogleApiClient.isConnected()) {
                LocationAvailability locationAvailability = LocationServices.FusedLocationApi.getLocationAvailability(m_GoogleApiClient);
                if (locationAvailability != null && locationAvailability.isLocationAvailable()) {
                    m_LastLocation = LocationServices.FusedLocationApi.getLastLocation(m_GoogleApiClient);
                }
            }

            LatLng sydney;
            if (m_LastLocation != null) {
                sydney = new LatLng(m_LastLocation.getLatitude(), m_LastLocation.getLongitude());
            } else {
                // Fallback coordinates used when no fix is known.
                sydney = new LatLng(-34, 151);
            }
            m_GoogMap.moveCamera(CameraUpdateFactory.newLatLng(sydney));

            m_GoogMap.getUiSettings().setZoomControlsEnabled(true);
            m_GoogMap.setOnMarkerClickListener(this);
            // The second move repeats the target with zoom 14, replacing the first move.
            m_GoogMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sydney, 14f));
        }
    }

    // get the address
    private String getAddress(LatLng latLng) {
        // Reverse-geocodes one result for latLng and joins its address lines, the first as is and
        // each later one after a newline. An IOException or an empty result gives an empty string.
        Geocoder geocoder = new Geocoder(this);
        String addressText = "";
        List<Address> addresses = null;
        Address address = null;
        try {
            addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (null != addresses && !addresses.isEmpty()) {
                address = addresses.get(0);
                for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
                    addressText += (i == 0) ? address.getAddressLine(i) : "\n" + address.getAddressLine(i);
                }
            }
        } catch (IOException e) {
        }
        return addressText;
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish path, including the back button and the early exit in onCreate, plays the
        // slide animation.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * Raw strings of one history item; only lat and lng are used to build the track.
     */
    public class HistoryPosBean {
        String lng;
        String lat;
        String dt;
    }
}
