/*
 * Reads and edits a device's basic network parameters by exchanging XML through NetManage.reqTap.
 * onCreate sends a GetNetPara request for the device id from the intent. m_handler parses the
 * reply into m_hmLabel, keyed by XML label, and shows a row only for each label that has a value.
 * Edits from the editor screen or from the adapter callback are written back into m_hmLabel under
 * the row's label. Save sends SetNetPara built from m_hmLabel in m_arrayLabel order, straight away
 * when Dhcp is "BOL|F" and otherwise only after a confirmation dialog.
 */
package com.activity.defense;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructXmlParam;
import com.tech.custom.CallBackListener;
import com.util.ButtonUtil;
import com.util.XmlDevice;
import com.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 网络配置界面
 */
public class MaSettingNetActivity extends MaBaseActivity {
    /** 设备ID */
    private String m_strDevId;
    /** LIST对象 */
    private ListView m_lvSetting;
    /** 适配器对象 */
    private AdapterXmlParam m_adapterXmlParam;
    /** 集合 */
    private List<StructXmlParam> m_listStructXmlParam;
    /** 保存按钮 */
    private Button m_btnSave;
    /** 存储状态 */
    private boolean m_bIsEdit = false;
    /** 加载 */
    private ImageView m_ivLoading;
    /** 加载动画 */
    private AnimationDrawable m_loadAnim;
    /** hash */
    private HashMap<String ,String> m_hmLabel, m_hmEditLabel;
    /** 标识数组 */
    private String[] m_arrayLabel, m_arrayOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.setting_dev_net_basic);
        setBackButton();

        // 初始化控件
        m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        // Device id placed in both the GetNetPara and SetNetPara requests.
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

        m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        // Shown here, but changeState(1) at the end of onCreate hides it again until the first
        // reply.
        m_btnSave.setVisibility(View.VISIBLE);
        m_btnSave.setText(R.string.all_save);

        m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);

        // 实例化对象
        m_hmEditLabel = new HashMap<String, String>();
        // The two arrays are parallel: m_arrayOption[i] is the display name for the XML label
        // m_arrayLabel[i].
        m_arrayOption = getResources().getStringArray(R.array.GetNetParaOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetNetParaLabel);
        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);

        m_lvSetting.setAdapter(m_adapterXmlParam);
        m_lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int s32Position, long id) {
                // The position doubles as the request code, so onActivityResult updates the same
                // row.
                if (m_bIsEdit && m_listStructXmlParam.get(s32Position).getType() == 1) {
                    Intent intent = new Intent(MaSettingNetActivity.this, MaEditParaActivity.class);
                    intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
                    intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
                    startActivityForResult(intent, s32Position);
                }
            }
        });

        // What code 0 stores the adapter's value under the row's label; rows only exist after
        // m_hmLabel has been set, so the map is non-null whenever a row can call back.
        m_adapterXmlParam.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int nWhat, int s32Position, String bEnable) {
                switch (nWhat) {
                    case 0:
                        m_hmLabel.put(m_listStructXmlParam.get(s32Position).getLabel(), bEnable);
                        break;

                    default:
                        break;
                }
            }
        });

        // Adds one Offset entry with range 0 to 65535 and value 0; the request is then built with
        // fields in m_arrayLabel order.
        m_hmEditLabel.put("Offset", "S32,0,65535|0");
        byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", "GetNetPara", m_hmEditLabel, m_arrayLabel);
        // The same third argument, 41222, is used for every GetNetPara and SetNetPara request in
        // this class.
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
        changeState(1);
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_right:

                    // Saving does nothing until a successful GetNetPara reply has created
                    // m_hmLabel.
                    if (m_hmLabel != null) {
                        // Only an exact "BOL|F" skips the dialog; "BOL|T" or a missing Dhcp key
                        // both go through dialogDhcpTips.
                        if (m_hmLabel.get("Dhcp") != null && m_hmLabel.get("Dhcp").equals("BOL|F")) {
                            byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", "SetNetPara", m_hmLabel, m_arrayLabel);
                            NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
                            changeState(1);
                        } else {
                            dialogDhcpTips();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            String strPara = extras.getString("PARA");
            // The editor's full result string is kept as the row value and also sent as the
            // label's value.
            m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
            m_hmLabel.put(m_listStructXmlParam.get(requestCode).getLabel(), strPara);
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }

    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NetManage.MSG_XML:
                {
                    StructDocument stDocument = (StructDocument) msg.obj;
                    String[] labels = stDocument.getArrayLabels();
                    // The last label of the reply names the command, which decides whether this is
                    // a read or a write result.
                    String strKeyWord = labels[labels.length - 1];
                    changeState(0);
                    if (strKeyWord.equals("GetNetPara")) {
                        if (XmlDevice.parseReqIsSuccess(stDocument)) {
                            // Rows are added only for labels with non-null values, so a row's
                            // position can differ from its index in m_arrayLabel; this is why
                            // edits are keyed by getLabel() and not by position.
                            m_hmLabel = XmlDevice.parseThird(stDocument.getDocument());
                            m_listStructXmlParam.clear();
                            for (int i = 0; i < m_arrayLabel.length; i++) {
                                if (m_hmLabel.containsKey(m_arrayLabel[i]) && m_hmLabel.get(m_arrayLabel[i]) != null) {
                                    StructXmlParam structEditItem = new StructXmlParam();
                                    structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
                                    structEditItem.setOptionName(m_arrayOption[i]);
                                    structEditItem.setLabel(m_arrayLabel[i]);
                                    m_listStructXmlParam.add(structEditItem);
                                }
                            }
                            m_adapterXmlParam.notifyDataSetChanged();
                            m_bIsEdit = true;
                        }
                    } else if (strKeyWord.equals("SetNetPara")) {
                        // A write reply only shows a result toast; the list is not reloaded.
                        XmlDevice.showXmlResultToastTips(stDocument);
                    }
                    break;
                }
            }
        }
    };

    private void dialogDhcpTips() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(getString(R.string.setting_tips_reboot_after_set));
        // The button labelled with all_sure is set as the negative button, and it is the one that
        // sends the request.
        builder.setNegativeButton(R.string.all_sure,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int s32WhichButton) {
                        dialog.cancel();
                        // Sends the same request as the direct path in m_onClickListener.
                        byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", "SetNetPara", m_hmLabel, m_arrayLabel);
                        NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
                        changeState(1);
                    }
                });

        builder.setPositiveButton(R.string.all_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int s32WhichButton) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /** 切换状态 */
    private void changeState(int s32State) {
        // State 0 is idle (animation stopped, save shown); state 1 is busy (animation running,
        // save hidden).
        switch (s32State) {
            case 0:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.GONE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;

            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.GONE);
                m_loadAnim.start();
                break;

            default:
                break;
        }
    }

}
