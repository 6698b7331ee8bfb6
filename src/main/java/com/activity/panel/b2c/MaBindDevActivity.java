/*
 * Lets the user choose which non-panel device, and which channel of it, is tied to one area of the
 * device named by IT_DEV_ID, then sends a SetRelateIpc request and returns the bound value to the
 * caller. Devices come from the local database into m_listMapDev, a list of string maps shared
 * with the adapter, with a trailing empty row that stands for unbinding. The chosen channel
 * travels inside the DevId text as an id-CHn suffix: the click listener and the channel dialog
 * write it, reqSetRelateIpc parses it back, and m_s32BindDevCh holds the latest channel between
 * these steps. changeState swaps the Save button for a loading animation while a request is
 * pending, and m_handler restores it when the reply arrives.
 */
package com.activity.panel.b2c;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.database.MaDataBase;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.util.DeviceUtil;
import com.util.LogUtil;
import com.util.ToastUtil;
import com.util.XmlDevice;
import com.view.CheckableLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaBindDevActivity extends MaBaseActivity {
    /**
     * The bound device id, area and channel come from the intent. The area is required, so -1
     * (extra missing) makes onCreate call finish.
     */
    private String m_strBindDevId;
    private int m_s32BindDevArea;
    private int m_s32BindDevCh;

    private AnimationDrawable m_loadAnim;
    private ImageView m_ivLoading;

    private AdapterBindDev m_adapter;
    private ListView m_lvBindDev;
    /**
     * Each map holds DevId, DevType, DevState and Channels as strings. The adapter keeps this same
     * instance, so changes made here show after notifyDataSetChanged.
     */
    private List<HashMap<String, Object>> m_listMapDev;
    /**
     * Row index of the device already bound, or -1 when no row matches.
     */
    private int m_s32BindPosition;
    private Button m_btnSave;
    private String m_strDevId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_bind_dev);
        setBackButton();
        setTitle(R.string.setting_bind_dev);
        m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
        // The image is cleared so only the background animation shows. The cast below needs
        // loading_anim to be an animation-list drawable.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_lvBindDev = (ListView) findViewById(R.id.lv_bind_dev);

        Intent intent = getIntent();
        m_strBindDevId = intent.getStringExtra("BIND_DEV_ID");
        m_s32BindDevArea = intent.getIntExtra("BIND_DEV_AREA", -1);
        m_s32BindDevCh = intent.getIntExtra("BIND_DEV_CH", -1);
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        if (-1 == m_s32BindDevArea) {
            finish();
        }

        m_s32BindPosition = -1;

        m_listMapDev = new ArrayList<HashMap<String, Object>>();
        // initDevData must fill the list before initSelectData searches it for the bound device.
        initDevData();
        initSelectData();

        m_adapter = new AdapterBindDev(this, m_listMapDev);
        m_lvBindDev.setAdapter(m_adapter);
        // Checking the bound row in advance lets Save send the current binding even if the user
        // taps nothing.
        if (m_s32BindPosition != -1) {
            m_lvBindDev.setItemChecked(m_s32BindPosition, true);
        }

        m_lvBindDev.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int s32Position, long id) {
                String strDevId = (String) m_listMapDev.get(s32Position).get(
                        "DevId");
                // An empty DevId marks the unbind row that initDevData adds last.
                if (!TextUtils.isEmpty(strDevId)) {
                    long s64DevType = XmlDevice
                            .changeStrToS64((String) m_listMapDev.get(
                                    s32Position).get(
                                            "DevType"));

                    int s32Chs = XmlDevice
                            .changeStrToS32((String) m_listMapDev.get(
                                    s32Position).get(
                                            "Channels"));

                    // Devices that are not IPCs prompt for a channel. An IPC is fixed to channel
                    // 1, and its suffix replaces any suffix an earlier click gave it.
                    if (!DeviceUtil.checkIsIpc(s64DevType)) {
                        showSelectChDialog(s32Position, s32Chs);
                    } else {
                        m_s32BindDevCh = 1;
                        // For example, an IPC row showing ABC-CH2 becomes ABC-CH1.
                        strDevId = strDevId.split("-")[0] + "-CH" + m_s32BindDevCh;
                        m_listMapDev.get(s32Position).put(
                                "DevId", strDevId);
                    }
                } else {
                    // reqSetRelateIpc works the channel out again from the checked row's text, so
                    // this value is not what gets sent.
                    m_s32BindDevCh = -1;
                }
            }
        });

        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqSetRelateIpc();
            }
        });

        // The screen starts idle. This call must come after m_btnSave is assigned because
        // changeState touches it.
        changeState(0);
    }

    /**
     * Offers CH1 to CHn for a device with s32Chs channels and writes the chosen one onto that
     * row's DevId. Only rows with a non-empty DevId reach here, so the unbind row's Channels value
     * of -1 never becomes an array size. Example: with s32Chs 4, picking the third item gives
     * which 2 and m_s32BindDevCh 3, and DevId X becomes X-CH3.
     */
    protected void showSelectChDialog(final int s32Position, int s32Chs) {
        // This matches the preselected item at index 0, so confirming without a tap means channel
        // 1.
        m_s32BindDevCh = 1; // 默认1通道
        final String[] arrayChs = new String[s32Chs];
        for (int i = 0; i < arrayChs.length; i++) {
            arrayChs[i] = "CH" + (i + 1);
        }
        Dialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.setting_bind_device_ch)
                .setSingleChoiceItems(arrayChs, 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // which is zero-based, while channels are numbered from 1.
                                m_s32BindDevCh = which + 1;
                            }
                        })
                .setPositiveButton(R.string.all_sure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Rebuilding from the database drops every suffix added before,
                                // including the one initSelectData gave the bound row, so only
                                // this row ends up with a channel. s32Position still names the
                                // same device only if the database order has not changed.
                                m_listMapDev.clear();
                                initDevData();

                                String strDevId = (String) m_listMapDev.get(
                                        s32Position).get(
                                                "DevId");
                                // m_s32BindDevCh - 1 turns the channel back into an index of
                                // arrayChs.
                                strDevId = strDevId + "-"
                                        + arrayChs[m_s32BindDevCh - 1];
                                m_listMapDev.get(s32Position).put(
                                        "DevId", strDevId);

                                m_adapter.notifyDataSetChanged();
                                dialog.cancel();
                            }
                        }).create();
        // Only the positive button applies the choice, and neither taps outside nor back dismiss
        // the dialog.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    // 初始化设备信息(排除面板设备)
    private void initDevData() {
        // Adds to m_listMapDev without clearing it, so callers that refill the list clear it
        // first.
        MaDataBase dataBase = new MaDataBase(this);
        List<HashMap<String, Object>> listMapDev = dataBase.fetchDeviceAllData();
        for (HashMap<String, Object> hashMap : listMapDev) {
            long s32DevType = XmlDevice
                    .changeStrToS64((String) hashMap
                            .get("DevType"));
            if (!DeviceUtil.checkIsPanel(s32DevType)) {
                m_listMapDev.add(hashMap);
            }
        }

        // The trailing empty row is the unbind choice. The adapter labels it with
        // setting_unbind_dev, and its empty DevId keeps the click listener from reading its
        // Channels.
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("DevState", "");
        hashMap.put("DevId", "");
        hashMap.put("DevType", "");
        hashMap.put("Channels", "-1");
        m_listMapDev.add(hashMap);
    }

    /**
     * Finds the row whose DevId equals the bound id, records its index and adds the bound channel,
     * so IPC01 bound on channel 2 shows as IPC01-CH2. With no bound id, no row is marked, not even
     * the unbind row.
     */
    private void initSelectData() {
        for (int i = 0; i < m_listMapDev.size(); i++) {
            String strDevId = (String) m_listMapDev.get(i).get(
                    "DevId");
            if (!TextUtils.isEmpty(m_strBindDevId)) {
                if (m_strBindDevId.equals(strDevId)) {
                    m_s32BindPosition = i;
                    strDevId = strDevId + "-CH" + m_s32BindDevCh;
                    m_listMapDev.get(m_s32BindPosition).put(
                            "DevId", strDevId);
                    break;
                }
            }
        }
    }

    private void reqGetRelateIpcList() {
        changeState(1);
        // 请求获取设备接口
        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        editMapLabel.put("Token", XmlDevice.setStrValue("APP"));
        editMapLabel.put("ReqAccount",
                XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
        editMapLabel.put("IsOnlyTotal", XmlDevice.setS32Value(0));
        editMapLabel.put("Index0", XmlDevice.setS32Value(-1));
        editMapLabel.put("Index1", XmlDevice.setS32Value(-1));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetRelateIpcList",
                editMapLabel, null);

        NetManage.getSingleton().reqTap(m_handler, bytesXml, 0xCC);
    }

    /**
     * Sends the checked row as the area's new binding. With no row checked it returns before
     * showing the loader.
     */
    private void reqSetRelateIpc() {
        int s32Position = m_lvBindDev.getCheckedItemPosition();
        if (-1 == s32Position) {
            return;
        }
        changeState(1);
        String strResult = (String) m_listMapDev.get(
                s32Position).get(
                        "DevId");
        LogUtil.d("strResult=" + strResult);
        // IPC01-CH2 splits into IPC01 and channel 2. The unbind row's empty DevId splits into one
        // element, so both values are cleared.
        String[] strings = strResult.split("-");
        if (2 == strings.length) {
            m_strBindDevId = strings[0];
            m_s32BindDevCh = Integer.parseInt(strings[1].replace("CH", ""));
        } else {
            m_strBindDevId = "";
            m_s32BindDevCh = -1;
        }

        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        editMapLabel.put("Token", XmlDevice.setStrValue("APP"));
        editMapLabel.put("ReqAccount",
                XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
        editMapLabel.put("Zone", XmlDevice.setS32Value(m_s32BindDevArea));
        editMapLabel.put("IpcId", XmlDevice.setStrValue(m_strBindDevId));
        // The request carries the channel zero-based, so CH2 goes out as 1.
        editMapLabel.put("Channel", XmlDevice.setS32Value(m_s32BindDevCh - 1));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "SetRelateIpc",
                editMapLabel, null);

        NetManage.getSingleton().reqTap(m_handler, bytesXml, 0xCD);
    }

    /**
     * Builds a new CheckableLinearLayout for each row and shows the DevId text, an icon chosen by
     * device type and a background chosen by online state.
     */
    public class AdapterBindDev extends BaseAdapter {
        private Context m_context;
        private List<HashMap<String, Object>> m_listMapDev;
        /**
         * Only this parsed DevState counts as online; any other value gets the offline background.
         */
        private final int DEV_STATE_ONLINE = 1;

        public AdapterBindDev(Context context,
                List<HashMap<String, Object>> listMapDev) {
            m_context = context;
            m_listMapDev = listMapDev;
        }

        @Override
        public int getCount() {
            return m_listMapDev.size();
        }

        @Override
        public HashMap<String, Object> getItem(int s32Position) {
            return m_listMapDev.get(s32Position);
        }

        @Override
        public long getItemId(int s32Position) {
            return s32Position;
        }

        @Override
        public View getView(int s32Position, View view, ViewGroup parent) {
            CheckableLinearLayout convertView = new CheckableLinearLayout(
                    m_context);
            HashMap<String, Object> hmData = getItem(s32Position);
            String strDevId = (String) hmData
                    .get("DevId");
            if (TextUtils.isEmpty(strDevId)) {
                convertView.setBindDevId(getResources().getString(
                        R.string.setting_unbind_dev));
                convertView.setImageResource(R.drawable.ic_ipc);
                convertView.setBackgroundResource(R.drawable.bg_dev_arm_off_line);
            } else {
                convertView.setBindDevId(strDevId);
                int s32DevState = XmlDevice
                        .changeStrToS32((String) hmData
                                .get("DevState"));
                long s64DevType = XmlDevice.changeStrToS64((String) hmData
                        .get("DevType"));

                // Fisheye and IPC types share the camera icon, and every other type gets ic_evas.
                if (DeviceUtil.checkIsFishEye(s64DevType)
                        || DeviceUtil.checkIsIpc(s64DevType)) {
                    convertView.setImageResource(R.drawable.ic_ipc);
                } else {
                    convertView.setImageResource(R.drawable.ic_evas);
                }

                if (DEV_STATE_ONLINE == s32DevState) {
                    convertView
                            .setBackgroundResource(R.drawable.bg_dev_arm_disarmed);
                } else {
                    convertView
                            .setBackgroundResource(R.drawable.bg_dev_arm_off_line);
                }
            }
            return convertView;
        }
    }

    /**
     * Acts only on XML replies whose last label is SetRelateIpc, and any XML reply hides the
     * loader first. Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (NetManage.MSG_XML == msg.what) {
                StructDocument stDocument = (StructDocument) msg.obj;
                String[] arrayLabels = stDocument.getArrayLabels();
                final String strLastLabel = arrayLabels[arrayLabels.length - 1];

                changeState(0);
                if (strLastLabel.equals("SetRelateIpc")) {
                    if (XmlDevice.parseReqIsSuccess(stDocument)) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        HashMap<String, String> hmIpcLabel = XmlDevice
                                .parseThird(stDocument.getDocument());
                        // The result is built from the reply's own IpcId and Channel, not from the
                        // values sent, with Channel turned back to one-based: IpcId IPC01 and
                        // Channel 1 give IPC01-CH2.
                        String strBindDevId = XmlDevice
                                .getStrResult(hmIpcLabel.get("IpcId"));
                        int s32Ch = XmlDevice.getS32Value(hmIpcLabel
                                .get("Channel")) + 1;
                        Intent intent = new Intent();
                        // An empty IpcId means the area is now unbound, and it is returned as an
                        // empty value.
                        if (TextUtils.isEmpty(strBindDevId)) {
                            intent.putExtra("PARA",
                                    XmlDevice.setStrValue(""));
                        } else {
                            intent.putExtra("PARA",
                                    XmlDevice.setStrValue(strBindDevId + "-CH"
                                            + s32Ch));
                            }
                        // -1 is Activity.RESULT_OK, and the caller reads the binding from the PARA
                        // extra.
                        setResult(-1, intent);
                        finish();
                    } else {
                        // On failure the screen stays open with the Save button back, so the user
                        // can try again.
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }
            }
            return false;
        }
    });

    /**
     * State 0 is idle: the animation stops, the loader is hidden and Save is shown. State 1 is
     * busy and does the reverse, so Save can't be tapped while a request is pending. Other values
     * do nothing, and INVISIBLE keeps the layout from shifting.
     */
    private void changeState(int s32State) {
        switch (s32State) {
        case 0:
            m_loadAnim.stop();
            m_ivLoading.setVisibility(View.INVISIBLE);
            m_btnSave.setVisibility(View.VISIBLE);
            break;
        case 1:
            m_ivLoading.setVisibility(View.VISIBLE);
            m_btnSave.setVisibility(View.INVISIBLE);
            m_loadAnim.start();
            break;
        default:
            break;
        }
    }
}
