/*
 * Shows the device's Wi-Fi settings as an editable three-row list and writes them back on save.
 * onCreate sends the read request through NetManage and shows the loading state. m_handler fills
 * m_hmLabel from the reply, keyed by the option names in m_arrayName, and builds the rows from it.
 * Row edits come back through onActivityResult into both the row and m_hmLabel. savePara copies
 * m_hmLabel into the received StructWifiNetworkPara and sends it. The save button stays hidden
 * until a reply arrives, so saving cannot start before m_wifiNetworkPara is set.
 */
package com.activity.defense;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.panel.SettingSimpleListActivity;
import com.adapter.AdapterXmlParam;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructWifiNetworkPara;
import com.struct.StructXmlParam;
import com.util.ButtonUtil;
import com.util.ToastUtil;
import com.util.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * IPC_无线网络配置
 */
public class MaSettingIpcWifiNetActivity extends MaBaseActivity {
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
    /**
     * Root layout; the prompt text view is inserted into it at child index 1 once parameters
     * arrive.
     */
    private LinearLayout m_llRoot;
    /** 提示 */
    private TextView m_tvPrompt;
    /** 加载动画 */
    private AnimationDrawable m_loadAnim;
    /** hash */
    private HashMap<String ,String> m_hmLabel;
    /** 标识数组 */
    private String[] m_arrayName;
    /**
     * Entries offered for row 1, used both by the adapter's selector and by the picker screen.
     */
    private String[] m_arrayWifiEncodeType;
    /** IPC_WIFI网络配置对象 */
    private StructWifiNetworkPara m_wifiNetworkPara;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.setting_dev_net_wifi);
        setBackButton();

        // 初始化控件
        m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
        m_llRoot = (LinearLayout)findViewById(R.id.ll_root);
        // Clearing the foreground image lets the animation set as the background show; the cast
        // below assumes loading_anim inflates to an AnimationDrawable.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        m_btnSave.setText(R.string.all_save);

        m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);

        // 实例化对象
        m_hmLabel = new HashMap<String, String>();
        // The order of these names is the field order: index 0 for getSsid2G, 1 for getWfecmd and
        // 2 for getKey2G, both when loading and in savePara.
        m_arrayName = getResources().getStringArray(R.array.GetIpcWifiNetOption);
        m_arrayWifiEncodeType = getResources().getStringArray(R.array.IpcWifiEncodeType);
        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
        m_adapterXmlParam.setSelectors(m_arrayWifiEncodeType); // 编码格式列表条目

        m_lvSetting.setAdapter(m_adapterXmlParam);
        m_lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int s32Position, long id) {
                // Row 1 opens the picker even before loading finishes; the position is used as the
                // request code so onActivityResult knows which row to update.
                if (s32Position == 1) {
                    Intent intent = new Intent(MaSettingIpcWifiNetActivity.this, SettingSimpleListActivity.class);
                    intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
                    intent.putExtra("STRING_LIST", m_arrayWifiEncodeType);
                    intent.putExtra("SEL_ITEM_POS", m_listStructXmlParam.get(s32Position).getSelPosition());
                    startActivityForResult(intent, s32Position);
                } else {
                    // Other rows open the text editor only after data has loaded and only when the
                    // row's getType() is 1.
                    if (m_bIsEdit && m_listStructXmlParam.get(s32Position).getType() == 1) {
                        Intent intent = new Intent(MaSettingIpcWifiNetActivity.this, MaEditParaActivity.class);
                        intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
                        intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
                        startActivityForResult(intent, s32Position);
                    }
                }
            }
        });

        // The prompt is built here but only added to the layout in the MSG_GET_PARA branch.
        m_tvPrompt = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20,0,20,0);
        m_tvPrompt.setLayoutParams(layoutParams);
        m_tvPrompt.setText(R.string.setting_dev_net_wifi_prompt);
        m_tvPrompt.setTextSize(14);
        m_tvPrompt.setBackgroundResource(R.color.transparent);

        // The reply arrives on m_handler, which ends the loading state started on the next line.
        NetManage.getSingleton().reqGetWifiNetworkPara(m_handler);
        changeState(1);
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_right:
                    savePara();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int s32RequestCode,
                                    int s32ResultCode, Intent data) {
        if (s32ResultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            String strPara = extras.getString("PARA");
            // The picker's result is reduced with XmlDevice.getStrResult and re-prefixed with
            // "TYP|" so the row keeps its selector format.
            if (s32RequestCode == 1) {
                m_listStructXmlParam.get(s32RequestCode).setXmlVal("TYP|"+XmlDevice.getStrResult(strPara));
            } else {
                m_listStructXmlParam.get(s32RequestCode).setXmlVal(strPara);
            }
            // The map holds the bare value under the option name, which is the key savePara reads
            // back.
            m_hmLabel.put(m_listStructXmlParam.get(s32RequestCode).getOptionName(), XmlDevice.getStrResult(strPara));
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }

    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any reply, read or write, ends the loading state and shows the save button again.
            changeState(0);
            switch (msg.what) {
                case NetManage.MSG_GET_PARA:
                {
                    m_hmLabel.clear();
                    m_listStructXmlParam.clear();
                    m_llRoot.addView(m_tvPrompt, 1);
                    m_wifiNetworkPara = (StructWifiNetworkPara) msg.obj;
                    int i = 0;
                    m_hmLabel.put(m_arrayName[i++], m_wifiNetworkPara.getSsid2G());
                    // The int field is stored as text, for example 3 becomes "3", giving row 1 the
                    // value "TYP|3" below.
                    m_hmLabel.put(m_arrayName[i++], m_wifiNetworkPara.getWfecmd()+"");
                    m_hmLabel.put(m_arrayName[i++], m_wifiNetworkPara.getKey2G());
                    // One row is built per name: row 1 gets the selector list and a "TYP|" value,
                    // all others get a "STR,32|" text value.
                    for (int j = 0; j < m_arrayName.length; j++) {
                        StructXmlParam structEditItem = new StructXmlParam();
                        if (j == 1) {
                            structEditItem.setOptionName(m_arrayName[j]);
                            structEditItem.setSelectorNames(m_arrayWifiEncodeType);
                            structEditItem.setXmlVal("TYP|" + m_hmLabel.get(m_arrayName[j]));
                            m_listStructXmlParam.add(structEditItem);
                        } else {
                            structEditItem.setOptionName(m_arrayName[j]);
                            structEditItem.setXmlVal("STR,32|" + m_hmLabel.get(m_arrayName[j]));
                            m_listStructXmlParam.add(structEditItem);
                        }
                    }
                    m_adapterXmlParam.notifyDataSetChanged();
                    // From here on, text rows can be opened for editing.
                    m_bIsEdit = true;
                    break;
                }
                case NetManage.MSG_SET_PARA:
                {
                    // arg1 of 0 means the device accepted the settings; any other value shows the
                    // failure tip.
                    if (msg.arg1 == 0) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                    break;
                }
            }
        }
    };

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

    /** 保存参数 */
    private void savePara() {
        int i = 0;
        m_wifiNetworkPara.setSsid2G(m_hmLabel.get(m_arrayName[i++]));
        // The value stored for the second name is parsed as an int; a non-numeric string makes
        // Integer.parseInt throw NumberFormatException.
        m_wifiNetworkPara.setWfecmd(Integer.parseInt(m_hmLabel.get(m_arrayName[i++])));
        m_wifiNetworkPara.setKey2G(m_hmLabel.get(m_arrayName[i++]));
        int changeInfo = m_wifiNetworkPara.getChangeInfo();
        // Sets the low eight bits of the change mask and keeps the rest, for example 0x100 becomes
        // 0x1FF.
        changeInfo |= 0xff;
        m_wifiNetworkPara.setChangeInfo(changeInfo);
        // The save button stays hidden until MSG_SET_PARA returns the result.
        NetManage.getSingleton().reqSetWifiNetworkPara(m_handler, m_wifiNetworkPara);
        changeState(1);
    }

}
