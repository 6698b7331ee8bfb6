/*
 * Runs a search-and-add flow for peripheral devices on the device named by the IT_DEV_ID extra. A
 * click on the config layout switches a DevSearch request between START and STOP through NetManage
 * while a radiating animation runs. Every reply comes back to one Handler, which picks the reply
 * kind from the last label of the returned document. NewDev entries are appended to the list only
 * if their address is new, DevSearch replies show a tip or reset the search, and AddDev replies
 * mark the matching row as added. The adapter's column-1 callback opens a naming dialog that sends
 * AddDev, and finish sends STOP while m_bIsAdding is still set.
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
import com.util.LogUtil;
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;
import com.view.CustomDialog;
import com.view.LoadingDialog;
import com.view.RadiationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaPeripheralDevAddActivity extends MaBaseActivity {
    /**
     * Device id from the IT_DEV_ID extra, passed as the first argument of every setSimplePara
     * request built here.
     */
    private String m_strDevId;
    private boolean m_bIsAdding;	//判断是否添加设备中
    private List<StructAddDevice> m_listData;
    private ListView m_listView;
    private AdapterAddSmartDeviceEx m_adapter;
    private RadiationView m_radiationView;
    /**
     * Area number from the AREA_NUM extra, 1 when absent, written as AreaNo into both the search
     * parameters and each AddDev request.
     */
    private int m_s32AreaNum;
    private TextView m_tvStart;
    private LoadingDialog m_dialogWait;
    /**
     * Label list passed to setSimplePara only for AddDev; DevSearch requests pass null in that
     * slot.
     */
    private String[] m_arrayAddDeviceLabel;
    /**
     * Parameters for every DevSearch request: AreaNo and WlType are set once in onCreate, and
     * Status is overwritten before each send.
     */
    private HashMap<String, String> m_hmEditLabel;

    /**
     * Names indexed by the DevType value, used to prefill the name field in the add dialog.
     */
    private String[] m_arrayDeviceName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_peripheral_dev_add);
        setBackButton();
        setTitle(R.string.peripheral_dev_add_device_code);

        this.m_listView = findViewById(R.id.lv_setting_system);
        this.m_listData = new ArrayList<>();
        // Rows are read from m_listData, so every later change to that list is followed by
        // notifyDataSetChanged.
        this.m_adapter = new AdapterAddSmartDeviceEx(this, this.m_listData, m_dapterCallBackListener,
                R.array.DeviceIcon, R.array.SmartDeviceText);
        this.m_listView.setAdapter(this.m_adapter);

        Intent intent = getIntent();
        this.m_strDevId = intent.getStringExtra("IT_DEV_ID");
        this.m_s32AreaNum = intent.getIntExtra("AREA_NUM", 1);

        ViewUtil.setViewListener(this, R.id.layout_config, m_clickListener);

        // Must run before any click, because the click handler starts and stops m_radiationView.
        this.loadAnim();
        this.m_tvStart = findViewById(R.id.tv_start);
        this.m_hmEditLabel = new HashMap<>();
        this.m_hmEditLabel.put("AreaNo", XmlDevice.setS32Value(this.m_s32AreaNum));
        this.m_hmEditLabel.put("WlType", "TYP,ASK|0");

        this.m_arrayAddDeviceLabel = getResources().getStringArray(R.array.AddDevLabel);
        this.m_arrayDeviceName = 	getResources().getStringArray(R.array.SmartDeviceText);

        this.m_dialogWait = new LoadingDialog(this);
        this.m_dialogWait.setText(getString(R.string.all_please_wait));
    }

    View.OnClickListener m_clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layout_config :
                    // A running search is stopped: the animation halts, the found rows are cleared
                    // and a STOP request is sent.
                    if (m_bIsAdding) {
                        m_radiationView.stopRadiate();
                        m_listData.clear();
                        m_adapter.notifyDataSetChanged();

                        if (m_bIsAdding && m_hmEditLabel != null) {
                            LogUtil.d("Config stop");
                            m_hmEditLabel.put("Status", "TYP,STOP|1");
                            byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId,
                                    "Home", "DevSearch",
                                    m_hmEditLabel, null);
                            NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
                            m_tvStart.setText(getString(R.string.all_start));
                        }
                    } else {
                        // Idle state: the animation starts and a START request is sent; the button
                        // text becomes the stop label.
                        m_radiationView.startRadiate();
                        if (m_hmEditLabel != null) {
                            m_hmEditLabel.put("Status", "TYP,START|0");
                            byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId,
                                    "Home", "DevSearch",
                                    m_hmEditLabel, null);
                            NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
                            m_tvStart.setText(getString(R.string.all_stop));
                        }
                    }
                    // The flag flips right after sending, without waiting for the reply; a failed
                    // DevSearch reply sets it back to false in the handler.
                    m_bIsAdding = !m_bIsAdding;
                    break;
                default:
                    break;
            }
        }
    };

    private  Handler m_handler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case NetManage.MSG_XML :{
                    StructDocument stDocument = (StructDocument) msg.obj;
                    String []arrayLabels = stDocument.getArrayLabels();
                    // The last element of the label path names the reply kind: NewDev, DevSearch
                    // or AddDev; any other label is ignored.
                    String lastLabel = arrayLabels[arrayLabels.length-1];

                    if (lastLabel.equals("NewDev")) {
                        addListViewDev(stDocument);
                    } else if (lastLabel.equals("DevSearch")) {
                        if (XmlDevice.parseReqIsSuccess(stDocument)) {
                            HashMap<String, String> hmTemp = XmlDevice.parseThird(stDocument.getDocument());
                            // Only a Status of 0 in a successful reply shows the config tip; other
                            // values show nothing.
                            if (XmlDevice.getS32Value(hmTemp.get("Status")) == 0) {
                                ToastUtil.showTips(R.string.peripheral_dev_add_dev_config);
                            }
                        } else {
                            // On failure the screen returns to idle, so the next click sends START
                            // again.
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                            m_radiationView.stopRadiate();
                            m_tvStart.setText(getString(R.string.all_start));
                            m_bIsAdding = false;
                        }
                    } else if (lastLabel.equals("AddDev")) {
                        if (XmlDevice.parseReqIsSuccess(stDocument)) {
                            HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                            markDeviceAdded(mapLabel);
                            m_dialogWait.dismiss();
                        } else {
                            m_dialogWait.dismiss();
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback, as
            // Android defines for Handler.Callback.
            return false;
        }
    });

    /**
     * Matches by WlId only when the reply's WlType is 0; for any other type strAddr keeps its
     * initial value. Only the first matching row is updated, since the loop breaks after it.
     */
    private void markDeviceAdded (HashMap<String, String> hmData) {
        String strAddr = "";
        if (XmlDevice.getS32Value(hmData.get("WlType")) == 0) {
            strAddr = XmlDevice.getStrValue(hmData.get("WlId"));
        }

        String strAddrTemp;
        for (int i = 0; i < this.m_listData.size(); i++) {
            strAddrTemp = XmlDevice.getStrValue(this.m_listData.get(i).getMapData().get("WlId"));
            if (strAddr.equals(strAddrTemp)) {
                this.m_listData.get(i).setAdd(true);
                // The Name value is stored as it came in the reply map.
                this.m_listData.get(i).getMapData().put("Name", hmData.get("Name"));
                this.m_adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void addListViewDev(StructDocument stDocument) {
        //解析
        HashMap<String, String> hmData = XmlDevice.parseThird(stDocument.getDocument());

        //判断标识字段
        String strLabel = "";
        // WlType 0 keys rows by WlId and 6 by Mac; any other type leaves strLabel empty, so both
        // the lookup and the duplicate check use that empty key.
        int s32WlType = XmlDevice.getS32Value(hmData.get("WlType"));
        if (s32WlType == 0)		//外设无线
            strLabel = "WlId";		//地址
        else if (s32WlType == 6)	//蓝牙
            strLabel = "Mac";

        //判断旧数据是否存在
        String strAddr = XmlDevice.getStrResult(hmData.get(strLabel));
        String strAddrTemp;
        for (int i = 0; i < this.m_listData.size(); i++) {
            HashMap<String, String> mapData = this.m_listData.get(i).getMapData();
            // Rows without the key, or with a null value under it, are skipped. For example, a
            // second NewDev with the same WlId as a listed row returns before anything is added.
            if (mapData.containsKey(strLabel) && mapData.get(strLabel) != null) {
                strAddrTemp = XmlDevice.getStrResult(mapData.get(strLabel));
                if (strAddr.equals(strAddrTemp))
                    return;		//已有旧数据
            }
        }
        //加入新数据
        StructAddDevice stAddDevice = new StructAddDevice();
        // The whole parsed reply map becomes the row's data; dialogAddDevice and markDeviceAdded
        // later read DevType and WlId from it.
        stAddDevice.setMapData(hmData);
        this.m_listData.add(stAddDevice);
        this.m_adapter.notifyDataSetChanged();
    }

    /**
     * Sends STOP without touching the animation or the list, and does not wait for the reply; it
     * is called only from finish.
     */
    private void exitMode() {
        m_hmEditLabel.put("Status", "TYP,STOP|1");
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId,
                "Home", "DevSearch",
                m_hmEditLabel, null);
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
        this.m_bIsAdding = false;
    }

    private void loadAnim() {
        this.m_radiationView = findViewById(R.id.rv_view);
        this.m_radiationView.setMinRadius(80);
        this.m_radiationView.setSpeed(5);
    }

    AdapterCallBackListener m_dapterCallBackListener = new AdapterCallBackListener() {

        // Column 1 opens the add dialog for row s32Index; every other column only logs the value.
        public void onListenerCallBack(int s32Column, int s32Index, int s32IndexFirst, int strCmd) {
            switch (s32Column) {
                case 1 :
                    dialogAddDevice(s32Index);
                    break;
                default :
                    LogUtil.e("m_dapterCallBackListener callback cmd = " +  strCmd);
                    break;
            }
        }
    };

    private void dialogAddDevice(final int index) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        LayoutInflater factory = LayoutInflater.from(this);
        View dialogDevice = factory.inflate(R.layout.dialog_device, (ViewGroup) null);
        final EditText etDevice = dialogDevice.findViewById(R.id.edt_deviceName);
        final EditText etAddr = dialogDevice.findViewById(R.id.edt_deviceAddr);
        TextView tvAddr = dialogDevice.findViewById(R.id.tv_deviceAddr);
        // The address field and its label are hidden, so only the name can be edited.
        etAddr.setVisibility(View.GONE);
        tvAddr.setVisibility(View.GONE);
        String strName;
        int s32DevType = XmlDevice.getS32Value(this.m_listData.get(index).getMapData().get("DevType"));
        // DevType indexes SmartDeviceText; with five names, DevType 2 gives the third name, while
        // DevType 9 falls back to the generic sensor string.
        if (s32DevType < this.m_arrayDeviceName.length) {
            strName = this.m_arrayDeviceName[s32DevType];
        } else {
            strName = getString(R.string.all_sensor);
        }
        etDevice.setText(strName);

        builder.setTitle(R.string.all_input);
        builder.setView(dialogDevice);
        builder.setPositiveButton(R.string.all_sure,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.cancel();
                        String strName = etDevice.getText().toString().trim();
                        // A name that is empty after trimming sends nothing, though the dialog has
                        // already closed.
                        if (!TextUtils.isEmpty(strName)) {
                            // Name and AreaNo are written into the row's map, and the map is sent
                            // with the AddDev labels; the wait dialog stays up until the handler
                            // sees the AddDev reply.
                            HashMap<String, String> editMapLabel = m_listData.get(index).getMapData();
                            editMapLabel.put("Name", XmlDevice.setStrValue(strName));
                            editMapLabel.put("AreaNo", XmlDevice.setS32Value(m_s32AreaNum));
                            byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId,
                                    "Home", "AddDev",
                                    editMapLabel, m_arrayAddDeviceLabel);
                            NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
                            m_dialogWait.show();
                        }
                    }
                });
        builder.setNegativeButton(R.string.all_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    public void finish() {
        if (m_bIsAdding)
            exitMode();
        // Always returns RESULT_OK with an empty Intent, whether or not a device was added.
        setResult(RESULT_OK, new Intent());
        super.finish();
    }
}
