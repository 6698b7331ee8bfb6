/*
 * Lists the remote controls, detectors or relays of one panel, chosen by the TYPE extra, and lets
 * the user edit each one's code. onCreate picks the get and set label names for that type and
 * requests the first page. The handler turns each reply into rows and keeps requesting further
 * pages at the current row count until the reported total is reached. A tapped row opens
 * SettingEditParaActivity with its position as request code. onActivityResult validates the
 * returned code, updates that row and sends a set request that carries the position. For relays,
 * codes are shifted on the way in by disposeParaGet and on the way out by disposeParaSet.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructMuxList;
import com.struct.StructXmlParam;
import com.tech.custom.PullableLoadMoreListView;
import com.util.StringUtil;
import com.util.ToastUtil;
import com.util.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 面板设置-无线类型-遥控器/探测器列表设置界面
 */
public class SettingWirelessDeviceActivity extends MaBaseActivity implements
        PullableLoadMoreListView.OnLoadListener {
    /** 当前设备ID */
    private String m_strDevId;
    /**
     * Raw "index|code" entries from every page received so far; its size is the offset for the
     * next page, and its total comes from the latest reply.
     */
    private StructMuxList m_stMuxList;
    /**
     * One display row per received entry, in the same order, so a row position is also the entry's
     * position in the device list.
     */
    private List<StructXmlParam> m_listXmlParam;
    private AdapterXmlParam m_adapterSimpleXml;
    private PullableLoadMoreListView m_lvList;
    private int m_s32DevType;// 遥控器-0；报警器-1;继电器-2
    /** 设置界面第三节点的XML对应节点的名称 */
    private String m_strThirdLabelSet = "SetRemote";
    /** 获取无线设备第二节点的XML对应节点的名称 */
    private String m_strGetName = "GetRemote", m_strSecondLabel = "Host";
    /** 设置时需要的标签 */
    private String[] m_arraySendLabel;
    /** 是否正在加载 */
    private boolean m_bIsLoading;
    /** 界面标题前缀 */
    private String m_strPreTtitle;
    /**
     * Values of the TYPE extra; any other value keeps the remote-control label defaults and leaves
     * the title prefix null.
     */
    private final int DEV_TPYE_REMOTE = 0, DEV_TPYE_SENSOR = 1,
            DEV_TPYE_SWITCH = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_bypass);
        setBackButton();
        setTitle(R.string.wireless_remote);
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_lvList = (PullableLoadMoreListView) findViewById(R.id.lv_list);
        // A missing TYPE extra falls back to remote controls.
        m_s32DevType = getIntent().getIntExtra("TYPE", DEV_TPYE_REMOTE);
        if (m_s32DevType == DEV_TPYE_REMOTE) {
            m_strGetName = "GetRemote";
            m_strThirdLabelSet = "SetRemote";
            setTitle(R.string.wireless_title_remote);
            m_strPreTtitle = getString(R.string.wireless_remote);
        } else if (m_s32DevType == DEV_TPYE_SENSOR) {
            m_strGetName = "GetSensor";
            m_strThirdLabelSet = "SetSensor";
            setTitle(R.string.wireless_title_sensor);
            m_strPreTtitle = getString(R.string.wireless_sensor);
        } else if (m_s32DevType == DEV_TPYE_SWITCH) {
            m_strGetName = "GetSwitch";
            m_strThirdLabelSet = "SetSwitch";
            setTitle(R.string.wireless_title_switch);
            m_strPreTtitle = getString(R.string.wireless_switch);
        }
        // Ordered label names used when the set request is built.
        m_arraySendLabel = getResources()
                .getStringArray(R.array.SetWirelessLabel);
        m_lvList.setOnLoadListener(this);

        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_stMuxList = new StructMuxList();
        m_adapterSimpleXml = new AdapterXmlParam(SettingWirelessDeviceActivity.this,
                m_listXmlParam);
        m_lvList.setAdapter(m_adapterSimpleXml);
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Only rows whose type is 1 open the editor; taps on other rows do nothing.
                if (m_listXmlParam.get(position).getType() == 1) {
                    Intent itIntent = new Intent();
                    itIntent.putExtra("TITLE",
                            m_listXmlParam.get(position).getOptionName());
                    itIntent.putExtra("PARA",
                            m_listXmlParam.get(position).getXmlVal());
                    itIntent.putExtra("TYPE", m_s32DevType);
                    itIntent.setClass(SettingWirelessDeviceActivity.this,
                            SettingEditParaActivity.class);
                    // The row position doubles as the request code, so onActivityResult can find
                    // the row and the Pos value to send.
                    startActivityForResult(itIntent, position);
                }
            }
        });

        // The first page starts at offset 0; the handler fetches the remaining pages.
        byte[] pByte = XmlDevice.getList(m_strDevId, 0,
                m_strGetName);
        NetManage.getSingleton().reqTap(m_handler, pByte,
                41222);
        // Marks a request as pending so onLoad does not send an overlapping one.
        m_bIsLoading = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor leaves the row unchanged; on success the extras must carry PARA.
        if (resultCode == RESULT_OK) {
            String str = data.getExtras().getString("PARA");
            // An invalid code only shows a tip; the row keeps its old value and nothing is sent.
            if (!StringUtil.isWirelessCodeCorrect(XmlDevice.getLabelResult(str))) {
                ToastUtil.showTips(R.string.all_set_format_err);
                return;
            }
            // The row keeps the code as entered, before any relay conversion, which matches the
            // form that disposeParaGet produced while loading.
            m_listXmlParam.get(requestCode).setXmlVal(str);
            m_adapterSimpleXml.notifyDataSetChanged();

            HashMap<String, String> sendMapLabel = new HashMap<String, String>();
            // Relay codes are converted back to device form; disposeParaSet returns an empty
            // string for input that is not 9 characters long.
            if (m_s32DevType == DEV_TPYE_SWITCH) {
                str = XmlDevice
                        .setStrValue(disposeParaSet(XmlDevice.getLabelResult(str)));
            }
            // A request is sent only when there is a value to send.
            if (!TextUtils.isEmpty(str)) {
                // Pos identifies the entry by its row position, which matches its place in the
                // device list because rows are appended in the order they are received.
                sendMapLabel.put("Pos", "S32,0,255|" + requestCode);
                sendMapLabel.put("Code", str);
                byte[] byte2 = XmlDevice.setSimpleParaOrderly(m_strDevId,
                        m_strSecondLabel, m_strThirdLabelSet, sendMapLabel,
                        m_arraySendLabel);
                NetManage.getSingleton().reqTap(m_handler, byte2,
                        41222);
            }
        }
    }

    /**
     * 处理设置后的继电器参数<br>
     * 9位编码中间三位减112后取低8位，并补足为三位
     *
     * @param strPara 要处理的参数
     * @return 处理后的继电器参数，格式不符时返回空串
     */
    private String disposeParaSet(String strPara) {
        String strLeft = "", strRight = "";
        int  s32Mid = 0;
        if (null != strPara && strPara.length() == 9) {
            strLeft = strPara.substring(0, 3);
            strRight = strPara.substring(6, 9);
            String strMid = strPara.substring(3, 6);
            // Example: "123045678" gives 45 - 112 = -67, which is masked to 189, so the result is
            // "123189678". A non-numeric middle makes Integer.parseInt throw
            // NumberFormatException.
            s32Mid = Integer.parseInt(strMid) - 112;
            s32Mid = getUnsignedChar(s32Mid);
            // Pads to three digits: 189 stays as it is, 45 becomes "045" and 5 becomes "005", so a
            // converted code is always 9 characters long.
            if (s32Mid > 99) {
                strPara = strLeft + s32Mid + strRight;
            } else if (s32Mid > 9) {
                strPara = strLeft + "0" + s32Mid + strRight;
            } else {
                strPara = strLeft + "00" + s32Mid + strRight;
            }
        } else {
            strPara = "";
        }
        return strPara;
    }

    /**
     * 处理获取到的继电器参数<br>
     * 9位编码中间三位加112后取低8位，并补足为三位
     *
     * @param strPara 要处理的参数
     * @return 处理后的继电器参数，格式不符时返回空串
     */
    private String disposeParaGet(String strPara) {
        String strLeft = "", strRight = "";
        int s32Mid = 0;
        if (null != strPara && strPara.length() == 9) {
            strLeft = strPara.substring(0, 3);
            strRight = strPara.substring(6, 9);
            String strMid = strPara.substring(3, 6);
            // Adds back the offset that disposeParaSet subtracts, so "123189678" returns to
            // "123045678" because 189 + 112 = 301 and 301 & 0xff = 45.
            s32Mid = Integer.parseInt(strMid) + 112;
            s32Mid = getUnsignedChar(s32Mid);
            if (s32Mid > 99) {
                strPara = strLeft + s32Mid + strRight;
            } else if (s32Mid > 9) {
                strPara = strLeft + "0" + s32Mid + strRight;
            } else {
                strPara = strLeft + "00" + s32Mid + strRight;
            }
        } else {
            strPara = "";
        }
        return strPara;
    }

    private int getUnsignedChar(int i) {
        // Keeps the low 8 bits, mapping any int into 0..255 (-67 becomes 189, 301 becomes 45).
        return i & 0xff;
    }

    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Only MSG_XML is handled; the last label of the reply tells get replies apart from
            // set replies.
            switch (msg.what) {
                case NetManage.MSG_XML:
                    StructDocument stDocument = (StructDocument) msg.obj;

                    Document pDoc = stDocument.getDocument();
                    String[] array = stDocument.getArrayLabels();
                    String strLabel = array[array.length - 1];
                    if (strLabel.equals(m_strGetName)) {
                        StructMuxList muxList = XmlDevice.parseListDataThirdLabel(
                                stDocument.getDocument(), m_strSecondLabel,
                                m_strGetName);
                        // An unparsable page stops loading and adds no rows.
                        if (null == muxList) {
                            m_lvList.changeState(3);
                            break;
                        }
                        if (null != muxList.getListStringData()) {
                            String str = "";
                            StructXmlParam simpleXml;
                            List<String> listTmp = muxList.getListStringData();
                            for (int i = 0; i < listTmp.size(); i++) {
                                str = listTmp.get(i);
                                // Entries are "index|code"; anything other than exactly two parts
                                // gives an empty code, while the first part is still kept.
                                String[] subStr = str.split("\\|");
                                if (subStr.length == 2) {
                                    str = subStr[1];
                                } else {
                                    str = "";
                                }
                                simpleXml = new StructXmlParam();
                                // 如果是继电器则需要处理返回的编码值
                                if (m_s32DevType == DEV_TPYE_SWITCH) {
                                    // Relay codes are shifted for display; a code that is not 9
                                    // characters long becomes empty.
                                    str = disposeParaGet(str);
                                }
                                simpleXml.setXmlVal(subStr[0]
                                        + "|" + str);
                                // Numbering is 1-based and counts entries from earlier pages,
                                // because m_stMuxList is only extended after this loop: with 10
                                // entries stored, i = 0 is labelled 11.
                                simpleXml
                                        .setOptionName(m_strPreTtitle
                                                + "\t\t"
                                                + (m_stMuxList.getListStringData()
                                                .size() + 1 + i));
                                simpleXml.setLabel("Code");
                                m_listXmlParam.add(simpleXml);
                            }
                        }
                        // Appending only after the rows are built keeps the numbering above
                        // correct.
                        m_stMuxList.getListStringData().addAll(
                                muxList.getListStringData());
                        m_stMuxList.setTotal(muxList.getTotal());
                        m_stMuxList.setOffset(muxList.getOffset());
                        m_adapterSimpleXml.notifyDataSetChanged();
                        // Rows and stored entries grow together, so the row count also serves as
                        // the next offset.
                        if (m_listXmlParam.size() >= m_stMuxList.getTotal()) {
                            m_lvList.finishAllLoading();
                        } else {
                            HashMap<String, String> sendMapLabel = new HashMap<String, String>();
                            // The next page is requested straight away here, without waiting for
                            // the user to pull, and the loading flag stays set through the chain.
                            sendMapLabel.put("Offset",
                                    XmlDevice.setS32Value(m_listXmlParam.size()));
                            byte[] byte2 = XmlDevice.setSimpleParaOrderly(m_strDevId,
                                    m_strSecondLabel, m_strGetName, sendMapLabel,
                                    new String[]{"Total", "Offset", "Ln"});
                            NetManage.getSingleton().reqTap(m_handler, byte2,
                                    41222);
                            m_bIsLoading = true;
                        }
                    } else if (strLabel.equals(m_strThirdLabelSet)) {
                        // A set reply clears the loading flag and shows the device's result.
                        m_bIsLoading = false;
                        XmlDevice.showXmlResultToastTips(pDoc);
                    }
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run.
            return false;
        }
    });

    @Override
    public void onLoad(PullableLoadMoreListView pullableListView) {
        // The stored entry count is the offset of the next page.
        int currentOffset = m_stMuxList.getListStringData().size();
        if (!m_bIsLoading && currentOffset < m_stMuxList.getTotal()) {
            byte[] pByte = XmlDevice.getList(m_strDevId, currentOffset,
                    m_strGetName);
            NetManage.getSingleton().reqTap(m_handler, pByte,
                    41222);
            m_bIsLoading = true;
        } else if (m_bIsLoading) {
            m_lvList.changeState(1);
        } else {
            // Every entry has been loaded.
            m_lvList.changeState(2);
            m_bIsLoading = false;
        }
    }
}
