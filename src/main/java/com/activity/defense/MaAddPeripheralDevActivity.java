/*
 * Runs a search for peripheral devices on the device named by IT_DEV_ID, for the area number given
 * by AREA_NUM. The start/stop button sends a DevSearch request whose Status label says start or
 * stop, and it toggles m_bIsAdding, the radar animation and the button text. Replies and reported
 * devices arrive on m_handler, which routes them by the last label of the parsed document: NewDev
 * adds a found device to the list, DevSearch reports whether the search started, and AddDev marks
 * a device as added. An adapter callback with command 1 opens a naming dialog, which sends AddDev
 * for that row. finish stops a running search and returns RESULT_OK if any device was added.
 */
package com.activity.defense;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterAddSmartDeviceEx;
import com.adapter.AdapterCallBackListener;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructAddDevice;
import com.struct.StructDocument;
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;
import com.view.CustomDialog;
import com.view.RadiationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 添加外围设备
 */
public class MaAddPeripheralDevActivity extends MaBaseActivity {
    private ListView m_listView;

    /** 适配器 */
    private AdapterAddSmartDeviceEx m_adapter;
    /** 数据 */
    private List<StructAddDevice> m_listData;

    /**
     * Device id from the intent; every request built in this activity targets it.
     */
    private String m_strDevId;
    /** 防区号 */
    private int m_s32AreaNum;
    /** 雷达动画 */
    private RadiationView m_radiationView;
    /**
     * Label of the start/stop control. It switches between start and stop text as the search state
     * changes.
     */
    private TextView m_tvStart;

    /**
     * True while a search is taken to be running. It flips after each start or stop request is
     * sent, resets on a failed DevSearch reply or in exitMode, and is checked by finish.
     */
    private boolean m_bIsAdding = false;

    /**
     * Labels sent with every DevSearch request. AreaNo and WlType are set once in onCreate, and
     * Status is rewritten before each send.
     */
    private HashMap<String, String> m_hmEditLabel;

    /**
     * Label names from the AddDevLabel array, passed along with the row data when building the
     * AddDev request.
     */
    private String[] m_arrayAddDeviceLabel;

    /**设备名字*/
    private String[] m_arrayDeviceName;
    /** 是否已添加设备，添加后结束时返回 RESULT_OK */
    private boolean m_bIsAdded;
    /**
     * One branch handles both start and stop. With m_bIsAdding false it starts the radar, writes
     * the start Status and clears earlier results; with it true it stops the radar and writes the
     * stop Status. The request goes out before the flag flips.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_config:
                    if (m_bIsAdding) {
                        m_radiationView.stopRadiate();
                        m_hmEditLabel.put("Status", "TYP,STOP|1");
                        m_tvStart.setText(getString(R.string.all_start));
                    } else {
                        m_radiationView.startRadiate();
                        m_hmEditLabel.put("Status", "TYP,START|0");
                        m_tvStart.setText(getString(R.string.all_stop));
                        m_listData.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                    // Built from the current m_hmEditLabel, so it carries the Status just written
                    // together with the fixed AreaNo and WlType.
                    byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId,
                            "Home", "DevSearch", m_hmEditLabel);
                    // The reply is delivered to m_handler. The number 41222 is passed to reqTap
                    // unchanged.
                    NetManage.getSingleton().reqTap(m_handler, bytesXml,
                            41222);
                    m_bIsAdding = !m_bIsAdding;
                    break;
            }
        }
    };
    /**
     * Only MSG_XML is handled. Every path returns false, so the Handler's own handleMessage also
     * runs.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case NetManage.MSG_XML:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document document = stDocument.getDocument();
                    String[] arrayLabels = stDocument.getArrayLabels();
                    // The last label names the kind of message, and the three branches below
                    // compare against it.
                    String lastLabel = arrayLabels[arrayLabels.length - 1];
                    if ("NewDev".equals(lastLabel)) {
                        addListViewDev(document);
                    } else if ("DevSearch".equals(lastLabel)) {
                        boolean bIsSuccess = XmlDevice
                                .parseReqIsSuccess(document);
                        if (bIsSuccess) {
                            HashMap<String, String> hmEditLabel = XmlDevice
                                    .parseThird(document);
                            int s32Status = XmlDevice
                                    .getS32Value(hmEditLabel.get("Status"));
                            // A Status of 0 shows the search-started tip; any other value shows
                            // nothing.
                            if (s32Status == 0) {
                                ToastUtil.showTips("开始搜索外围设备");
                            }
                        } else {
                            // A failed DevSearch resets the radar, the button text and the flag to
                            // idle, whether the request was a start or a stop.
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                            m_radiationView.stopRadiate();
                            m_tvStart.setText(getString(R.string.all_start));
                            m_bIsAdding = false;
                        }
                    } else if ("AddDev".equals(lastLabel)) {
                        boolean bIsSuccess = XmlDevice.parseReqIsSuccess(document);
                        if (bIsSuccess) {
                            HashMap<String, String> hmEditLabel = XmlDevice
                                    .parseThird(document);
                            // Set before the list update, so finish returns RESULT_OK even when no
                            // row matches the reply.
                            m_bIsAdded = true;
                            markDeviceAdded(hmEditLabel);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Command 1 is the only one handled. Its first argument is the list index used by the naming
     * dialog.
     */
    AdapterCallBackListener m_dapterCallBackListener = new AdapterCallBackListener() {

        @Override
        public void onListenerCallBack(int s32Cmd, int s32Arg1, int s32Arg2, int s32Arg3) {
            switch (s32Cmd) {
                case 1:
                    dialogAddDevice(s32Arg1);
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_peripheral_dev_add);
        setBackButton();
        setTitle("添加外围设备");

        m_listView = (ListView) findViewById(R.id.lv_setting_system);
        m_listData = new ArrayList<StructAddDevice>();
        m_adapter = new AdapterAddSmartDeviceEx(this, m_listData,
                m_dapterCallBackListener, R.array.DeviceIcon, R.array.SmartDeviceText);
        m_listView.setAdapter(m_adapter);

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        // Falls back to area 1 when the intent carries no AREA_NUM.
        m_s32AreaNum = intent.getIntExtra("AREA_NUM", 1);

        /** 添加外围设备按钮 */
        ViewUtil.setViewListener(this, R.id.layout_config, m_onClickListener);

        loadAnim();

        m_tvStart = (TextView) findViewById(R.id.tv_start);
        m_hmEditLabel = new HashMap<String, String>();
        /** 添加外防区号 */
        m_hmEditLabel.put("AreaNo", XmlDevice.setS32Value(m_s32AreaNum));
        m_hmEditLabel.put("WlType", "TYP,ASK|0");
        m_arrayAddDeviceLabel = getResources().getStringArray(R.array.AddDevLabel);

        // Names indexed by DevType, used to prefill the naming dialog.
        m_arrayDeviceName = getResources().getStringArray(R.array.SmartDeviceText);
    }

    /**
     * 更新列表，把该设备标记成已添加并更新名称。
     * @param hmData 添加后返回的设备信息
     */
    private void markDeviceAdded(HashMap<String, String> hmData) {
        // Picks the key by WlType: types 1 and 6 match on ZgbAddr, all others on WlId. The first
        // row whose value equals the reply's is flagged as added and takes the reply's Name
        // unchanged. An empty key in the reply leaves the list as it is. For example, a reply with
        // WlType 6 and ZgbAddr A1 updates the first row whose ZgbAddr reads A1.
        int s32WlType = XmlDevice.getS32Value(hmData.get("WlType"));
        switch (s32WlType) {
            case 1:
            case 6:
                String strZgbAddr = XmlDevice.getStrValue(hmData.get("ZgbAddr"));
                if (!TextUtils.isEmpty(strZgbAddr)) {
                    for (int i = 0; i < m_listData.size(); i++) {
                        String strZgbAddrTemp = XmlDevice.getStrValue(m_listData.get(i).getMapData().get("ZgbAddr"));
                        if (strZgbAddr.equals(strZgbAddrTemp)) {
                            m_listData.get(i).setAdd(true);
                            m_listData.get(i).getMapData().put("Name", hmData.get("Name"));
                            m_adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
            default:
                String strWlId = XmlDevice.getStrValue(hmData.get("WlId"));
                if (!TextUtils.isEmpty(strWlId)) {
                    for (int i = 0; i < m_listData.size(); i++) {
                        String strAddrTemp = XmlDevice.getStrValue(m_listData.get(i).getMapData().get("WlId"));
                        if (strWlId.equals(strAddrTemp)) {
                            m_listData.get(i).setAdd(true);
                            m_listData.get(i).getMapData().put("Name", hmData.get("Name"));
                            m_adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
        }

    }

    /**
     * Adds a NewDev report as a new row unless a row with the same address is already listed.
     * Types 1 and 6 compare on Mac and all others on WlId; rows that lack the key or hold null for
     * it are passed over. The parsed map itself becomes the row's data, so dialogAddDevice later
     * writes into it.
     */
    public void addListViewDev(Document document) {
        HashMap<String, String> hmData = XmlDevice.parseThird(document);
        int s32WlType = XmlDevice.getS32Value(hmData.get("WlType"));
        String strLabel = "WlId";
        if (s32WlType == 1 || s32WlType == 6) {
            strLabel = "Mac";
        }
        String strAddr = XmlDevice.getStrResult(hmData.get(strLabel));

        for (int i = 0; i < m_listData.size(); i++) {
            HashMap<String, String> mapData = m_listData.get(i).getMapData();
            if (mapData.containsKey(strLabel)) {
                if (mapData.get(strLabel) != null) {
                    String strAddrTemp = XmlDevice.getStrResult(mapData.get(strLabel));
                    if (strAddr.equals(strAddrTemp)) {
                        // A duplicate returns before anything is added, so the list and adapter
                        // stay unchanged.
                        return;
                    }
                }
            }
        }

        StructAddDevice stAddDevice = new StructAddDevice();
        stAddDevice.setMapData( hmData);
        m_listData.add(stAddDevice);
        m_adapter.notifyDataSetChanged();
    }

    private void exitMode() {
        // Sends the stop request and clears the flag without touching the radar or the button
        // text; its only caller is finish.
        m_hmEditLabel.put("Status", "TYP,STOP|1");
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home",
                "DevSearch", m_hmEditLabel);
        NetManage.getSingleton().reqTap(m_handler, bytesXml,
                41222);
        m_bIsAdding = false;
    }

    private void loadAnim() {
        // Only sets up the radar here. It starts radiating when the search control is pressed.
        m_radiationView = (RadiationView) findViewById(R.id.rv_view);
        m_radiationView.setMinRadius(80);
        m_radiationView.setSpeed(5);
    }

    /**
     * 添加设备对话框
     * @param index 列表位置
     */
    private void dialogAddDevice(final int index) {
        // The address widgets are hidden, so the dialog only asks for a name. The name is
        // prefilled from SmartDeviceText by the row's DevType; for example, DevType 3 with a
        // five-entry array picks entry 3.
        final CustomDialog.Builder builder;

        builder = new CustomDialog.Builder(this);
        LayoutInflater factory = LayoutInflater.from(this);
        View dialogDevice = factory.inflate(R.layout.dialog_device, (ViewGroup) null);
        final EditText etDevice = (EditText) dialogDevice.findViewById(R.id.edt_deviceName);
        final EditText etAddr = (EditText) dialogDevice.findViewById(R.id.edt_deviceAddr);
        final TextView tvAddr = (TextView) dialogDevice.findViewById(R.id.tv_deviceAddr);
        etAddr.setVisibility(View.GONE);
        tvAddr.setVisibility(View.GONE);

        int s32DevType = XmlDevice.getS32Value(m_listData.get(index).getMapData().get("DevType"));
        String strName =getString(R.string.all_sensor);
        // Only a DevType below the array length picks a name; a larger one keeps the generic
        // sensor text.
        if (s32DevType < m_arrayDeviceName.length) {
            strName = m_arrayDeviceName[s32DevType];
        }
        etDevice.setText(strName);

        builder.setTitle(R.string.all_input);
        builder.setView(dialogDevice);
        builder.setPositiveButton(R.string.all_sure,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                        // The dialog closes first. If the trimmed name is empty, nothing is sent.
                        dialog.cancel();
                        String strName = etDevice.getText().toString().trim();
                        if (!TextUtils.isEmpty(strName)) {
                            // Name and AreaNo are written into the row's own map, so they stay in
                            // the list data even if the add fails. The AddDev reply is handled in
                            // m_handler, which marks the row when it succeeds.
                            HashMap<String, String> editMapLabel = m_listData.get(index).getMapData();
                            editMapLabel.put("Name", XmlDevice.setStrValue(strName));
                            editMapLabel.put("AreaNo", XmlDevice.setS32Value(m_s32AreaNum));
                            byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", 
                                    "AddDev", editMapLabel, m_arrayAddDeviceLabel);
                            NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
                        }
                    }
                });
        builder.setNegativeButton(R.string.all_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }

    @Override
    public void finish() {
        // If a search is running, a stop request is sent before the activity closes.
        if (m_bIsAdding) {
            exitMode();
        }
        if (m_bIsAdded) {
            // RESULT_OK is set only after an AddDev reply reported success; otherwise no result is
            // set here.
            setResult(RESULT_OK, new Intent());
        }
        super.finish();
    }

}
