/*
 * Shows one smart remote device, lets the user open its remote, switch and metering screens, and
 * keeps a pull-down list of every smart remote device so another can be picked, renamed or
 * deleted. The device is first taken from the "IT_HMDATA" intent extra; onCreate then asks the
 * server for the full device list over XML and for the current device's endpoints over JSON. Every
 * request is sent through NetManage with m_handler as the reply target, so all replies arrive on
 * that one callback, which branches on message kind and on the last XML label or the JSON reply
 * type. State shared between steps lives in fields: m_hmData names the device that popup actions
 * apply to, m_hmCurrentDevInfo carries fetched account info into the rename request, and the
 * endpoint fields decide which sub-screens the buttons can open.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.bean.RspDefInfo;
import com.bean.RspDevLstInfo;
import com.bean.RspInfo;
import com.database.MaDataBase;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.tech.custom.PopupListView;
import com.tech.custom.TreeBean;
import com.tech.custom.TreeListViewAdapter;
import com.tech.custom.TreeNode;
import com.util.ButtonUtil;
import com.util.DeviceUtil;
import com.util.JsonUtil;
import com.util.LogUtil;
import com.util.NetworkManager;
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaSmartRemoteActivity extends MaBaseActivity {
    /**
     * Local device store; initDatas reads every saved device from it to build the tree.
     */
    private MaDataBase m_dataBase;
    /**
     * Tree rows for the device list, rebuilt from the database by initDatas on each refresh.
     */
    private List<TreeBean> m_listDatas;
    private ListView m_lvList;
    /**
     * Request mark taken from MaApplication once in onCreate and sent as ReqMark with every
     * GetDevList request.
     */
    private int m_s32ReqMarkMain;
    private LoadingDialog m_loadingDialog;
    private TextView m_tvTitle;
    /**
     * Device the popup actions apply to: set from the intent, then replaced on a node click or
     * long-press; delete reads DevId and NodeId from it.
     */
    private HashMap<String, Object> m_hmData;
    private RelativeLayout m_rlRight;
    /**
     * Endpoints whose App value is 512, cleared and refilled on each endpoint-list reply and
     * passed whole to the switch screen.
     */
    private ArrayList<RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean> m_listSwitchDevs;
    /**
     * Endpoint with App 2560; it is only overwritten when a reply contains one, so it keeps its
     * last value otherwise.
     */
    private RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean m_epRemoteDev;
    /**
     * Endpoint with App 2561, kept and replaced the same way as m_epRemoteDev.
     */
    private RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean m_epCalculateDev;
    /**
     * Id and alias of the device whose endpoints are shown; JSON replies whose Id differs from
     * m_strDevId are ignored.
     */
    private String m_strDevId, m_strTitle;
    private LinearLayout m_llDevList;
    private SwipeRefreshLayout m_swipeRefreshLayout;
	/**
	 * True only while a swipe refresh is pending, so that whichever ends it first (the list reply
	 * or the 5-second timer) stops the spinner and the other does nothing.
	 */
	private boolean m_bIsPullDownRefresh;
    private ListView mPopupListView;
    private PopupListView m_layoutPopup;
    /**
     * Account info fetched by GetAccountInfo; it is reused, with ReqAccount and Alias added, as
     * the body of the ModifyAccountInfo request.
     */
    private HashMap<String, String> m_hmCurrentDevInfo;
    /**
     * Set just before the GetAccountInfo request from the popup so that only that reply opens the
     * rename dialog; it is cleared once the dialog opens.
     */
    private boolean m_isEditDev = false;
    private EditText m_etEditName;
    private TreeListViewAdapter<TreeBean> m_adapterTree;
    private AlertDialog m_dialog;
    /**
     * Alias typed in the rename dialog, kept so the ModifyAccountInfo success branch can store it
     * in MaApplication.
     */
    private String m_strAlias;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_smart_remote);

        setBackButton();
        setTitle(R.string.all_smart_remote);
        // The right-hand button is hidden but still wired, so its click only opens the AP
        // configuration screen if something makes it visible.
        Button btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        btnSave.setVisibility(View.INVISIBLE);
        btnSave.setText("AP");


        m_listDatas = new ArrayList<>();
        m_dataBase = new MaDataBase(this);
        m_s32ReqMarkMain = MaApplication.getMarkMain();
        // Created before the intent check below, so onDestroy can still call it when the activity
        // finishes early.
        m_loadingDialog = new LoadingDialog(this);
        m_loadingDialog.setText(getString(R.string.all_please_wait));

        m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        // Without the device map there is nothing to show, so the activity closes before any views
        // or requests are set up.
        if (null == m_hmData) {
            finish();
            return;
        }

        m_strDevId = (String) m_hmData.get("DevId");
        m_strTitle = (String) m_hmData.get("DevAlias");
        m_listSwitchDevs = new ArrayList<>();

        m_tvTitle = (TextView)findViewById(R.id.tv_title);
        m_llDevList = (LinearLayout) findViewById(R.id.ll_dev_list);
        ViewUtil.setViewListener(this, R.id.ibtn_remote, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_switch, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_calculate, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener).setVisibility(View.VISIBLE);
        m_rlRight = (RelativeLayout) findViewById(R.id.rl_right);
        m_rlRight.setVisibility(View.GONE);
        ViewUtil.setViewListener(this, R.id.tv_dev_list_finish, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.tv_add_new_device, m_onClickListener);

        m_lvList = (ListView)findViewById(R.id.lv_tree);
        m_swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		m_swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		// A swipe marks the refresh as pending and asks for the device list again; the spinner
		// stops on the list reply or on the delayed m_handlerUi message.
		m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				m_bIsPullDownRefresh = true;
                reqUpdateDeviceList();
				// 5s后手动取消刷新
				m_handlerUi.sendEmptyMessageDelayed(0, 5000);
			}
		});

        m_tvTitle.setText(m_strTitle);
        m_layoutPopup = (PopupListView) findViewById(R.id.layout_popup);
        // The popup must be built before any long-press can show it.
        InitPopupView();

        // The server list is requested first, but the tree is still built right away from what the
        // database already holds; the list reply rebuilds it later.
        reqUpdateDeviceList();
        getDevList();
        updateData();
    }

    /**
     * Fills the long-press popup with three rows in a fixed order (delete, edit, cancel), and
     * m_itemListener relies on that order by position.
     */
    private void InitPopupView() {
        mPopupListView = m_layoutPopup.getListView();

        // dialog 数据
        List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();

        Map<String, Object> delete = new HashMap<String, Object>();
        delete.put("name", getString(R.string.setting_delete_device));
        itemList.add(delete);

        Map<String, Object> edit = new HashMap<String, Object>();
        edit.put("name", getString(R.string.area_dev_edit_dev));
        itemList.add(edit);

        Map<String, Object> cancel = new HashMap<String, Object>();
        cancel.put("name", getString(R.string.all_cancel));
        itemList.add(cancel);

        SimpleAdapter adapter = new SimpleAdapter(this, itemList, R.layout.item_simple_text, new String[] {
                "name"
        }, new int[] {
                R.id.tv_name
        });
        mPopupListView.setAdapter(adapter);

        mPopupListView.setOnItemClickListener(m_itemListener);

        m_layoutPopup.setOnStatusListener(new PopupListView.onStatusListener() {

            @Override
            public void onShow() {
            }

            @Override
            public void onDismiss() {

            }
        });
    }

    @Override
    public void onDestroy() {
        if (m_loadingDialog.isShowing()) {
            m_loadingDialog.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handles clicks on popup rows, whose position matches the order built in InitPopupView: 0
     * deletes, 1 renames, 2 only closes. Clicks from a list without the lv_list id fall through.
     */
    AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
            m_layoutPopup.dismiss();
            switch (parent.getId()) {
                case R.id.lv_list:
                    switch (s32Position) {
                        case 0:
                            // The loading dialog stays up until m_handler receives the next reply,
                            // which cancels it first thing.
                            m_loadingDialog.show();
                            String strDevId = (String) m_hmData.get("DevId");
                            // NodeId comes back as a string and is sent as the AreaId of the
                            // DelDev request.
                            int s32NodeId = XmlDevice.changeStrToS32((String) m_hmData.get("NodeId"));
                            deleteDevice(strDevId, s32NodeId);
                            break;
                        case 1:
                            strDevId = (String) m_hmData.get("DevId");
                            m_isEditDev = true;
                            // Starts the rename flow: the GetAccountInfo reply stores the info
                            // and, since m_isEditDev is set, opens the name dialog.
                            regGetDevInfo(strDevId);
                            break;
                        case 2:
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
     * Builds a GetAccountInfo XML request for the given device id, with each value wrapped by the
     * XmlDevice setters, and sends it so that the reply reaches m_handler.
     */
    public void regGetDevInfo(String strDev) {
        HashMap<String, String> editMapLabel = new HashMap<>();
        editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("IsOnlyTotal", "BOL|F");
        editMapLabel.put("ReqType", XmlDevice.setS32Value(6));
        editMapLabel.put("AccountId", XmlDevice.setStrValue(strDev));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetAccountInfo", editMapLabel, null);

        NetManage.getSingleton().reqTap(m_handler, bytesXml, 14);
    }

    /**
     * Sends a DelDev request for the device and area; on an "00" Err reply m_handler shows success
     * and reloads the device list.
     */
    public void deleteDevice(String strDev, int s32NodeId) {
        HashMap<String, String> editMapLabel = new HashMap<>();
        editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("DevId", XmlDevice.setStrValue(strDev));
        editMapLabel.put("AreaId", XmlDevice.setS32Value(s32NodeId));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "DelDev", editMapLabel, null);

        NetManage.getSingleton().reqTap(m_handler, bytesXml, 245);
    }

    public void reqUpdateDeviceList() {
        regGetDevList(m_s32ReqMarkMain);
    }

    /**
     * Rebuilds the tree from the database; updateList must follow initDatas because it builds the
     * adapter from m_listDatas.
     */
    public void updateData() {
        initDatas();
        updateList();
    }

    private void initDatas() {
        m_listDatas.clear();
        List<HashMap<String, Object>> listMapDev = m_dataBase.fetchDeviceAllData();
        if (null != listMapDev) {
            for (int s32Idx = 0; s32Idx < listMapDev.size(); s32Idx++) {
                HashMap<String, Object> hmData = listMapDev.get(s32Idx);
                // Every node gets id -1, so rows are placed only by their ParentId.
                int s32Id = -1;
                int s32ParentId = XmlDevice.changeStrToS32((String) hmData.get("ParentId"));
                String strDevAlias = (String) hmData.get("DevAlias");
                long s64DevType = XmlDevice.changeStrToS64((String) hmData.get("DevType"));
                // Only devices whose type passes the smart remote check are kept; other saved
                // devices are skipped.
                if (DeviceUtil.checkIsSmartRemote(s64DevType)) {
                    m_listDatas.add(new TreeBean(s32Id, s32ParentId, strDevAlias, hmData));
                }
            }
        }
    }

    /**
     * Creates a fresh adapter on each call and attaches the click and long-click handlers to it;
     * any exception while building is printed and the list is left as it was.
     */
    private void updateList() {
        try {
            m_adapterTree = new TreeListViewAdapter<TreeBean>(m_lvList, this, m_listDatas, 10);
            m_lvList.setAdapter(m_adapterTree);
            // 设置节点点击时，可以展开以及关闭；并且将ItemClick事件继续往下传递
            m_adapterTree.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                private long lastClickTime = 0;
                private final int MIN_CLICK_DELAY_TIME = 1000;
                @Override
                public void onClick(TreeNode treeNode, int position) {
                    // Ignore repeated clicks within the delay
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    // Debounce: only clicks more than 1000 ms after the last accepted one pass,
                    // and the time is only updated on accepted clicks. With an accept at 5000 ms,
                    // a click at 5600 is dropped and one at 6100 is accepted.
                    if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                        lastClickTime = currentTime;
                    } else {
                        return;
                    }

                    if (!NetworkManager.isNetworkConnected(MaSmartRemoteActivity.this)) {
                        ToastUtil.showTips(R.string.alert_network_connect_fail);
                        return;
                    }
                    HashMap<String, Object> hmData = treeNode.getHmData();
                    if (null != hmData) {
                        int s32DevState = XmlDevice.changeStrToS32((String) hmData.get("DevState"));
                        long s64DevType = XmlDevice.changeStrToS64((String) hmData.get("DevType"));
                        // DevState 0 counts as offline; any other value switches the screen to
                        // that device.
                        if (s32DevState != 0) {
                            m_hmData = hmData;
                            m_strDevId = (String) hmData.get("DevId");
                            m_strTitle = (String) hmData.get("DevAlias");
                            m_tvTitle.setText(m_strTitle);
                            m_llDevList.setVisibility(View.GONE);
                            // The newly chosen device becomes current: title, id and MaApplication
                            // data are updated, then getDevList fetches its endpoints. Because
                            // m_strDevId changes first, late JSON replies for the old device are
                            // ignored.
                            MaApplication.setSmartRemoteData(hmData);
                            getDevList();
                        } else {
                            ToastUtil.showTips(R.string.all_dev_offline);
                        }
                    }
                }
            });

            // A long-press records the pressed device as m_hmData for the popup actions, then
            // toggles the popup and hides the device list while it shows.
            m_adapterTree.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {
                @Override
                public void onLongClick(TreeNode treeNode, int position) {
                    HashMap<String, Object> hmData = treeNode.getHmData();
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
            e.printStackTrace();
        }
    }

    /**
     * Sends a GetDevList XML request for the current account; the reply is matched in m_handler by
     * its last label "GetDevList".
     */
    public void regGetDevList(int s32ReqMark) {
        HashMap<String, String> editMapLabel = new HashMap<>();
        editMapLabel.put("Account", XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("ReqMark", XmlDevice.setS32Value(s32ReqMark));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetDevList", editMapLabel, R.array.GetDevList);

        NetManage.getSingleton().reqTap(m_handler, bytesXml, 8);
    }

    /**
     * Single reply callback for every request on this screen. It cancels the loading dialog first
     * on any reply, then sends JSON replies down the type branches and XML replies down the label
     * branches. It returns false in every case.
     */
    private Handler m_handler =new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (m_loadingDialog.isShowing()) {
                m_loadingDialog.cancel();
            }
            if (msg.what == NetManage.MSG_JSON) {
                String strJsonData = (String) msg.obj;

                RspInfo rsp;
                try {
                    rsp = JsonUtil.stringToClass(strJsonData, RspInfo.class);
                    LogUtil.d("rsp=" + rsp.getId());
                    // Only replies for the current device are used; the device id is checked
                    // before the first data item is read.
                    if (m_strDevId.equals(rsp.getId())) {
                        RspInfo.Data rspData = rsp.getData().get(0);
                        long s64Type = rspData.getType();
                        LogUtil.d("s64Type"+s64Type );

                        // A reply of this type carries a status, and 0 is reported as success, any
                        // other value as failure.
                        if (s64Type == 0x80000000L) {
                            RspDefInfo rspDef = JsonUtil.stringToClass(strJsonData, RspDefInfo.class);
                            RspDefInfo.DataBean rspDefData = rspDef.getData().get(0);
                            if (rspDefData.getRspDef().getStatus() == 0) {
                                ToastUtil.showTips(R.string.all_ctrl_success);
                            } else {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        } else if (s64Type == 0x82020004L) {
                            RspDevLstInfo smartGatewayDevList = JsonUtil.stringToClass(strJsonData, RspDevLstInfo.class);
                            m_listSwitchDevs.clear();

                            List<RspDevLstInfo.DataBean> listData = smartGatewayDevList.getData();
                            RspDevLstInfo.DataBean dataItem = listData.get(0);
                            RspDevLstInfo.DataBean.RspDevLstBean rspDevLst = dataItem.getRspDevLst();
                            RspDevLstInfo.DataBean.RspDevLstBean.DevBean dev = rspDevLst.getDevs().get(0);
                            List<RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean> eps = dev.getEps();
                            LogUtil.d("size=" + eps.size());
                            for (int s32Index = 0; s32Index < eps.size(); s32Index++) {
                                RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean epBean = eps.get(s32Index);
                                LogUtil.d("id=" + epBean.getId());
                                // Endpoints are sorted by App value: 512 goes to the switch list,
                                // 2560 becomes the remote endpoint, 2561 the metering endpoint,
                                // and any other value is skipped.
                                switch (epBean.getApp()) {
                                    case 512:
                                        m_listSwitchDevs.add(epBean);
                                        LogUtil.d("512 id=" + epBean.getId());
                                        break;
                                    case 2560:
                                        m_epRemoteDev = epBean;
                                        LogUtil.d("2560 id=" + m_epRemoteDev.getId());
                                        break;
                                    case 2561:
                                        m_epCalculateDev = epBean;
                                        LogUtil.d("2561 id=" + m_epCalculateDev.getId());
                                        break;
                                }
                            }
                        }  else {
                            LogUtil.d("s64Type=" + s64Type);
                        }
                    } else {
                        LogUtil.d("Id=" + rsp.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == NetManage.MSG_XML) {
                StructDocument stDocument = (StructDocument) msg.obj;
                HashMap<String, String> mapLabel;
                HashMap<String, Object> hmData;
                String[] arrayLabels = stDocument.getArrayLabels();
                // The last label of the parsed document names the request that the reply answers.
                String lastLabel = arrayLabels[arrayLabels.length-1];
                if (lastLabel.equals("GetDevList")) {
                    hmData = XmlDevice.parseLnListNoType(stDocument.getDocument(), stDocument.getArrayLabels());
                    int s32Total = XmlDevice.changeStrToS32((String) hmData.get("Total"));
                    List<HashMap<String, Object>> listMap = (List<HashMap<String, Object>>) hmData.get("Ln");

                    // The list is only saved when it is complete: with Total 5 and five Ln entries
                    // it is stored in MaApplication and the database and the tree is rebuilt,
                    // while a shorter list is dropped.
                    if (listMap.size() == s32Total) {
                        // 所有设备数据
                        MaApplication.setMainDevList(listMap);
                        MaDataBase dataBase = new MaDataBase(MaSmartRemoteActivity.this);
                        dataBase.insertDeviceInfo(listMap);

                        updateData();
                    }

                    // The refresh spinner is stopped whether or not the list was saved.
                    if (m_bIsPullDownRefresh) {
                        m_bIsPullDownRefresh = false;
                        m_swipeRefreshLayout.setRefreshing(false);
                    }
                } else if (lastLabel.equals("DelDev")) {
                    mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                    // An Err value of "00" counts as success; on success the device list is
                    // reloaded so the deleted device leaves the tree.
                    if (XmlDevice.getStrValue(mapLabel.get("Err")).equals("00")) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        reqUpdateDeviceList();
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                } else if (lastLabel.equals("GetAccountInfo")) {
                    mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                    if (XmlDevice.getStrValue(mapLabel.get("Err")).equals("00")) {
                        hmData = XmlDevice.parseLnListNoLabel(stDocument.getDocument(), stDocument.getArrayLabels());
                        // Only the first Ln entry is kept, and it becomes the base of the later
                        // ModifyAccountInfo request.
                        m_hmCurrentDevInfo = (HashMap) ((List) hmData.get("Ln")).get(0);
                        if (m_isEditDev) {
                            editNameDialog(m_hmCurrentDevInfo);
                            m_isEditDev = false;
                        }
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                } else if (lastLabel.equals("ModifyAccountInfo")) {
                    mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                    if (XmlDevice.getStrValue(mapLabel.get("Err")).equals("00")) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        // AccountId is still in its wrapped form from the reply, so getStrResult
                        // unwraps it before the new alias is stored in MaApplication.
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

    /**
     * Runs 5 seconds after a swipe and ends the refresh only if the list reply has not already
     * done so.
     */
    private Handler m_handlerUi =new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (m_bIsPullDownRefresh) {
                m_bIsPullDownRefresh = false;
                m_swipeRefreshLayout.setRefreshing(false);
            }
            return false;
        }
    });

    /**
     * Inflates the rename dialog; its confirm and cancel buttons go to m_onClickListener, and the
     * edit field is kept in a field so the confirm branch can read the text.
     */
    protected void editNameDialog(HashMap<String, String>  hmData) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_device_edit_name, null);
        ViewUtil.setViewListener(view, R.id.tv_sure, m_onClickListener);
        m_etEditName = (EditText) view.findViewById(R.id.et_edit_name);
        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
        m_dialog = builder.create();
        m_dialog.setView(view, 0, 0, 0, 0);
        m_dialog.show();
    }

	public void gotoClass(Class<?> cs) {
		Intent intent = new Intent(this, cs);
		startActivity(intent);
	}

    /**
     * Sends ModifyAccountInfo using the info that GetAccountInfo fetched; if none was fetched, it
     * closes the dialog and reports failure without sending anything.
     */
    public void editDeviceInfo(String strAlias) {
        if (null == m_hmCurrentDevInfo) {
            m_dialog.dismiss();
            ToastUtil.showTips(R.string.all_ctrl_fail);
        } else {
            m_hmCurrentDevInfo.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
            m_hmCurrentDevInfo.put("Alias", XmlDevice.setStrValue(strAlias));
            byte[] bytesXml = XmlDevice.setSimplePara("Pat", "ModifyAccountInfo", m_hmCurrentDevInfo, null);
            NetManage.getSingleton().reqTap(m_handler, bytesXml, 243);
        }
    }

    /**
     * Builds the JSON request {"Id": devId, "Data": [{"Type": 0x02020004, "CmdDevLst": devId}]}
     * for the current device and sends it through reqJson; the reply reaches m_handler as
     * MSG_JSON. The loading dialog is shown first and the next reply closes it.
     */
    private void getDevList () {
        LogUtil.d("getDevList");
        m_loadingDialog.show();
        try{
            JSONObject obj = new JSONObject();

            obj.put("Id", m_strDevId);

            JSONArray jsonArray=new JSONArray();
            JSONObject jsonItem = new JSONObject();

            jsonItem.put("Type", 0x02020004);
            jsonItem.put("CmdDevLst", m_strDevId);
            jsonArray.put(jsonItem);

            obj.put("Data", jsonArray);

            byte[] bytesXml=(obj.toString()).getBytes();
            NetManage.getSingleton().reqJson(m_handler, bytesXml);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared click handler for the screen buttons and the rename dialog. The intent always carries
     * the current device id as IT_DEV_ID, and each sub-screen opens only if the matching endpoint
     * data has arrived.
     */
    private View.OnClickListener m_onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.putExtra("IT_DEV_ID", m_strDevId);
            switch(view.getId()) {
                case R.id.btn_right:
                    startActivity(new Intent(MaSmartRemoteActivity.this, MaApConfigActivity.class));
                    break;
                case R.id.ibtn_remote:
                    if (m_epRemoteDev != null) {
                        if (!TextUtils.isEmpty(m_epRemoteDev.getId())) {
                            intent.putExtra("SUB_DEV_ID", m_epRemoteDev.getId());
                            intent.setClass(MaSmartRemoteActivity.this, MaSmartRemoteSubRemoteActivity.class);
                            startActivity(intent);
                        }
                    }
                    break;
                case R.id.ibtn_switch:
                    // The switch screen needs at least one App 512 endpoint; the whole list is
                    // passed as the serializable "SUB_DEVS".
                    if ((m_listSwitchDevs != null) && (m_listSwitchDevs.size() != 0)) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("SUB_DEVS", m_listSwitchDevs);
                        intent.putExtras(bundle);
                        intent.setClass(MaSmartRemoteActivity.this, MaSmartRemoteSubSwitchActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.ibtn_calculate:
                    if (m_epCalculateDev != null) {
                        if (!TextUtils.isEmpty(m_epCalculateDev.getId())) {
                            intent.putExtra("SUB_DEV_ID", m_epCalculateDev.getId());
                            intent.setClass(MaSmartRemoteActivity.this, MaSmartRemoteMeteringActivity.class);
                            startActivity(intent);
                        }
                    }
                    break;
                case R.id.iv_more:
                    m_llDevList.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_dev_list_finish:
                    m_llDevList.setVisibility(View.GONE);
                    break;
                case R.id.tv_add_new_device:
                    gotoClass(MaAddDevActivity.class);
                    break;
                // Confirm shows the loading dialog before sending, so it stays up until the
                // ModifyAccountInfo reply arrives.
                case R.id.tv_sure:
                    m_loadingDialog.show();
                    m_dialog.dismiss();
                    m_strAlias = m_etEditName.getText().toString();
                    LogUtil.d("strAlias=" + m_strAlias);
                    editDeviceInfo(m_strAlias);
                    break;
                case R.id.tv_cancel:
                    m_dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

}
