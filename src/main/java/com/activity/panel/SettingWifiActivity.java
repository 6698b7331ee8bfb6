/*
 * Shows and edits a host device's Wi-Fi access-point settings, identified by the "IT_DEV_ID"
 * extra, through XML requests sent with NetManage and answered on m_handler. onCreate sends
 * GetWifiAp, and the first successful reply fills both m_hmLabel (label to value) and the rows of
 * m_listXmlParam, which also unlocks editing. Tapping a row opens a picker or text editor whose
 * request code is the row position, and onActivityResult writes the result into the row and into
 * m_hmLabel so both stay in step. Save sends m_hmLabel as SetWifiAp; on success the user may
 * reboot the host with Reset, and a wait dialog stays up until that reply arrives. onResume
 * refreshes the phone's scan results, which drive the SSID and encryption pickers.
 */
package com.activity.panel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructXmlParam;
import com.util.LogUtil;
import com.util.ToastUtil;
import com.util.XmlDevice;
import com.view.CustomDialog;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows are addressed by position: 0 is handled as the SSID, 1 as the encryption type and 2 as the
 * password, so this depends on the label array's order and on those labels being present in the
 * reply.
 */
public class SettingWifiActivity extends MaBaseActivity {
    private ListView m_lvSettingWifi;
    /**
     * One row per label in m_arrayLabel that had a non-null value in the GetWifiAp reply, in label
     * order; m_arrayOption at the same index gives the row title.
     */
    private List<StructXmlParam> m_listXmlParam;
    private AdapterXmlParam m_adapterXmlParam;
    private String[] m_arrayLabel, m_arrayOption;
    private String[] m_arrayWifiEncodeType;
    /**
     * Stays false until the first successful GetWifiAp reply; while false, row taps are ignored
     * and later replies rebuild the list.
     */
    private boolean m_bIsEdit;
    private Button m_btnSave;
    private WifiManager m_wifiManager;
    private List<ScanResult> m_localList;
    /**
     * Both arrays are filled together in onResume with one entry per scan result, so the same
     * index gives an SSID and its encryption code (0 open, 1 WEP, 2 WPA).
     */
    private String[] m_arraySsid;
    private int[] m_arrayWifiResultsEncodeTypes;
    private String m_strDevId;
    private LoadingDialog m_dialogWait;
    /**
     * Holds the parsed reply and every later edit; it is what Save sends, so it must be non-null
     * before saving.
     */
    private HashMap<String, String> m_hmLabel;
    /**
     * Null means no password has been entered yet, which makes Save ask for confirmation first.
     */
    private String m_strPassword;
    /**
     * Replies are routed by the last element of the document's label path.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case NetManage.MSG_XML: {
                    changeState(0);
                    StructDocument stDocument = (StructDocument) msg.obj;
                    String[] arrayLabels = stDocument.getArrayLabels();
                    // The final label names the request this reply answers, e.g. "GetWifiAp".
                    String lastLabel = arrayLabels[arrayLabels.length - 1];
                    if (lastLabel.equals("GetWifiAp")) {         // 获取wifi设置
                        m_hmLabel = XmlDevice.parseThird(stDocument.getDocument());
                        // The reply counts as successful only when its "Err" value resolves to
                        // "00"; otherwise nothing is shown.
                        if (XmlDevice.getLabelResult(m_hmLabel.get("Err")) != null && XmlDevice.getLabelResult(m_hmLabel.get("Err")).equals("00")) {
                            // Only the first good reply builds the rows, so a repeated GetWifiAp
                            // reply cannot overwrite edits already made.
                            if (!m_bIsEdit) {
                                m_listXmlParam.clear();
                                for (int i = 0; i < m_arrayLabel.length; i++) {
                                    // Labels missing from the reply get no row, which shifts the
                                    // positions of all rows after them.
                                    if (m_hmLabel.containsKey(m_arrayLabel[i]) && m_hmLabel.get(m_arrayLabel[i]) != null) {
                                        StructXmlParam structEditItem = new StructXmlParam();
                                        structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
                                        structEditItem.setOptionName(m_arrayOption[i]);
                                        structEditItem.setLabel(m_arrayLabel[i]);
                                        // The encryption row also carries the selector names so
                                        // the adapter can show a type name.
                                        if (m_arrayLabel[i].equals("Secure")) {
                                            structEditItem.setSelectorNames(m_arrayWifiEncodeType);
                                        }
                                        m_listXmlParam.add(structEditItem);
                                    }
                                }
                                m_adapterXmlParam.notifyDataSetChanged();
                                m_bIsEdit = true;
                            }
                        }
                    } else if (lastLabel.equals("SetWifiAp")) {   // 设置wifi设置
                        // A successful set only takes effect after a reboot, so the user is asked
                        // whether to reboot now.
                        if (XmlDevice.parseReqIsSuccess(stDocument)) {
                            showCodeDialog(2);      // 提示重启是否设置生效
                            ToastUtil.showTips(R.string.all_ctrl_success);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }else if (lastLabel.equals("Reset")) { // 重启
                        // Closes the wait dialog opened by the reboot confirmation, whatever the
                        // result.
                        if (m_dialogWait != null && m_dialogWait.isShowing()) {
                            m_dialogWait.dismiss();
                        }
                        if(!XmlDevice.parseReqIsSuccess(stDocument)){
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            // Returning false leaves the message unconsumed by this callback.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setBackButton();
        setTitle(R.string.setting_network_wifi);

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

        m_arrayOption = getResources().getStringArray(R.array.GetWifiSettingOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetWifiSettingLabel);
        m_arrayWifiEncodeType = getResources().getStringArray(R.array.WifiEncodeType);
        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_lvSettingWifi = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
        // The adapter gets the encryption names so it can show them for the encryption row.
        m_adapterXmlParam.setSelectors(m_arrayWifiEncodeType);
        m_lvSettingWifi.setAdapter(m_adapterXmlParam);
        m_lvSettingWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() { // listview点击事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
                // No row can be edited before the settings have been loaded.
                if (!m_bIsEdit) {
                    return;
                }
                // 区分列表弹出界面和编辑界面
                if (s32Position == 0 || s32Position == 1) { // 扫描wifi 和密码加密方式
                    if (m_arraySsid != null) {  // 不为空 则采用列表
                        Intent intent = new Intent();
                        intent.putExtra("TITLE", m_listXmlParam.get(s32Position).getOptionName());
                        if (s32Position == 0 && m_arraySsid.length > 0) {
                            intent.putExtra("STRING_LIST", m_arraySsid);
                            // The SSID picker always starts on the first scanned network.
                            intent.putExtra("SEL_ITEM_POS", 0);
                        } else if (s32Position == 1) {
                            intent.putExtra("STRING_LIST", m_arrayWifiEncodeType);
                            // The encryption picker starts on the row's current selection.
                            intent.putExtra("SEL_ITEM_POS", m_listXmlParam.get(s32Position).getSelPosition());
                        }
                        intent.setClass(SettingWifiActivity.this, SettingSimpleListActivity.class);
                        // The request code is the row position, which onActivityResult uses to
                        // find the row to update.
                        startActivityForResult(intent, s32Position);
                        return;
                    }
                }
                // Any other row, or rows 0 and 1 when nothing has been scanned, is edited as raw
                // text with its current value.
                Intent intent = new Intent();
                intent.putExtra("TITLE", m_listXmlParam.get(s32Position).getOptionName());
                intent.putExtra("PARA", m_listXmlParam.get(s32Position).getXmlVal());
                intent.setClass(SettingWifiActivity.this, SettingEditParaActivity.class);
                startActivityForResult(intent, s32Position);
            }
        });
        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until GetWifiAp has filled m_hmLabel.
                if (m_hmLabel == null) {
                    return;
                }
                if (m_strPassword == null) {   // 密码为空则提示用户确认是否保存
                    showCodeDialog(1);
                    return;
                }
                // "Err" came from the GetWifiAp reply and is removed so it is not sent back as a
                // setting.
                if (m_hmLabel.containsKey("Err")) {
                    m_hmLabel.remove("Err");
                }
                // Values are written in m_arrayLabel order and sent on the same channel as the get
                // request.
                byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetWifiAp", m_hmLabel, m_arrayLabel);
                NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
                MaApplication.setIsSetPara(true);
            }
        });
        // The first request; its reply in m_handler fills the list and unlocks editing.
        byte[] bytesXml = XmlDevice.reqSimpleGet(m_strDevId, "Host", "GetWifiAp", R.array.GetWifiSettingLabel);
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);

        // Used in onResume to read the latest Wi-Fi scan results.
        m_wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        m_dialogWait = new LoadingDialog(SettingWifiActivity.this);
    }

    @Override
    protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) {

        super.onActivityResult(s32RequestCode, s32ResultCode, intent);
        LogUtil.d("onActivityResult = " + s32RequestCode);
        // Cancelled editors are ignored, so the row and m_hmLabel keep their old value.
        if (s32ResultCode == RESULT_OK) {
            String strPara = intent.getExtras().getString("PARA");
            LogUtil.d("strPara = " + strPara);
            // Values look like "TYPE,len|value"; splitting on "|" gives the raw value at index 1,
            // e.g. "STR,4|Home" gives "Home".
            String[] arrayPara = strPara.split("\\|");
            // 获取wifi密码
            if (s32RequestCode == 2) {
                // A value with no "|" part, e.g. "STR,0", clears the password, and neither the row
                // nor m_hmLabel is changed.
                if (arrayPara.length == 1) {
                    m_strPassword = null;
                } else if (arrayPara.length == 2) {
                    m_strPassword = arrayPara[1];
                    m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
                    m_hmLabel.put(m_listXmlParam.get(s32RequestCode).getLabel(), strPara);
                }
            } else if ((s32RequestCode == 0 || s32RequestCode == 1) && m_arraySsid != null) {
                // For pickers index 1 holds the chosen position; a missing or non-numeric value
                // leaves -1, so nothing changes.
                int s32Pos = -1;
                // 获取加密方式, 选择项
                if (arrayPara.length == 2) {
                    try {
                        s32Pos = Integer.parseInt(arrayPara[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        s32Pos = -1;
                    }
                }
                // 列表扫描出来的wifi
                if (s32RequestCode == 0 && s32Pos != -1 && s32Pos < m_arraySsid.length) {
                    // The chosen SSID is stored with its length, e.g. "Home" becomes "STR,4|Home".
                    m_listXmlParam.get(s32RequestCode).setXmlVal("STR," + m_arraySsid[s32Pos].length() + "|" + m_arraySsid[s32Pos]);
                    m_hmLabel.put(m_listXmlParam.get(s32RequestCode).getLabel(), "STR," + m_arraySsid[s32Pos].length() + "|" + m_arraySsid[s32Pos]);

                    // Choosing a network also sets row 1 to that network's encryption, e.g. code 2
                    // becomes "TYP,WAP|2"; unknown codes are stored as open.
                    String xmlVal = "";
                    if (m_arrayWifiResultsEncodeTypes[s32Pos] == 0) {   // 开放式
                        xmlVal = "TYP,OPEN|0";
                    } else if (m_arrayWifiResultsEncodeTypes[s32Pos] == 1) {
                        xmlVal = "TYP,WEP|1";
                    } else if (m_arrayWifiResultsEncodeTypes[s32Pos] == 2) {
                        xmlVal = "TYP,WAP|2";
                    } else {
                        xmlVal = "TYP,OPEN|0";
                    }
                    // Row 1 is updated directly, so the SSID and encryption rows stay consistent.
                    m_listXmlParam.get(1).setXmlVal(xmlVal);
                    m_hmLabel.put(m_listXmlParam.get(1).getLabel(), xmlVal);

                } else if (s32RequestCode == 1 && s32Pos != -1 && s32Pos < m_arrayWifiEncodeType.length) { // 加密方式
                    // The picker position maps straight to a type: 0 OPEN, 1 WEP, 2 WAP, anything
                    // else OPEN.
                    String xmlVal = "";
                    if (s32Pos == 0) {   // 开放式
                        xmlVal = "TYP,OPEN|0";
                    } else if (s32Pos == 1) {
                        xmlVal = "TYP,WEP|1";
                    } else if (s32Pos == 2) {
                        xmlVal = "TYP,WAP|2";
                    } else {
                        xmlVal = "TYP,OPEN|0";
                    }
                    m_listXmlParam.get(s32RequestCode).setXmlVal(xmlVal);
                    m_hmLabel.put(m_listXmlParam.get(s32RequestCode).getLabel(), xmlVal);

                }
            } else {
                // 文本编辑界面返回的值直接保存
                m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
                // Text edits are stored unchanged under the row's label so Save sends them.
                m_hmLabel.put(m_listXmlParam.get(s32RequestCode).getLabel(), strPara);
            }
            // Redraws the list so an updated row, or row 1 after an SSID pick, shows its new
            // value.
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }

    /**
     * State 0 shows the save button and state 1 hides it; the handler shows it whenever a reply
     * arrives.
     */
    private void changeState(int s32State) {
        switch (s32State) {
            case 0:
                m_btnSave.setVisibility(View.VISIBLE);
                break;
            case 1: {
                m_btnSave.setVisibility(View.INVISIBLE);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again whenever the screen returns, so the picker lists reflect the latest scan.
        m_localList = m_wifiManager.getScanResults();	// 获取扫描到的wifi列表
        int s32Count = m_localList.size();
        // With no results the arrays keep their previous contents, or stay null before the first
        // scan.
        if (s32Count > 0) {
            m_arraySsid = new String[s32Count];
            m_arrayWifiResultsEncodeTypes = new int[s32Count];
            for (int i = 0; i < s32Count; i++) {
                ScanResult localScanResult = m_localList.get(i);
                m_arraySsid[i] = localScanResult.SSID;
                // WEP is checked before WPA, so a capability string with both is coded 1; no
                // match, including null, is coded 0 (open).
                if (localScanResult.capabilities!=null && (localScanResult.capabilities.contains("wep") || localScanResult.capabilities.contains("WEP"))) {
                    m_arrayWifiResultsEncodeTypes[i] = 1;
                } else if (localScanResult.capabilities!=null && (localScanResult.capabilities.contains("wpa") || localScanResult.capabilities.contains("WPA"))) {
                    m_arrayWifiResultsEncodeTypes[i] = 2;
                } else {
                    m_arrayWifiResultsEncodeTypes[i] = 0;
                }

            }
        }
    }

    /**
     * Type 1 confirms saving without a password; type 2 offers to reboot after a successful save,
     * and any other type shows a dialog with just the title.
     */
    public void showCodeDialog(int s32Type) {
        CustomDialog.Builder m_dialogBuilder = new CustomDialog.Builder(this);
        m_dialogBuilder.setTitle(R.string.all_tips);
        if (s32Type == 1) { // 无密码提示
            m_dialogBuilder.setMessage(getString(R.string.setting_wifi_password_empty));
            m_dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int s32WhichButton) {
                    dialog.cancel();
                    // This repeats the Save button's send path once the user accepts an empty
                    // password.
                    if (m_hmLabel.containsKey("Err")) {
                        m_hmLabel.remove("Err");
                    }
                    byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetWifiAp", m_hmLabel, m_arrayLabel);
                    NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
                    MaApplication.setIsSetPara(true);
                }
            });
            m_dialogBuilder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int s32WhichButton) {
                    dialog.cancel();
                }
            });
        } else if (s32Type == 2) {
            m_dialogBuilder.setMessage(getString(R.string.setting_wifi_reboot_now));
            m_dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int s32WhichButton) {
                    dialog.cancel();
                    // 重启主机并显示等待界面
                    byte[] bytesXml = XmlDevice.reqRebootHost(m_strDevId);
                    // The Reset reply in m_handler dismisses the wait dialog shown next.
                    NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
                    m_dialogWait.setText(getString(R.string.all_please_wait));
                    m_dialogWait.show();
                }
            });
            m_dialogBuilder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int s32WhichButton) {
                    dialog.cancel();
                }
            });
        }
        m_dialogBuilder.create().show();
    }
}
