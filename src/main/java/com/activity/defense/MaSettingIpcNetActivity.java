/*
 * Shows and edits the camera's wired network settings. onCreate asks the NetManage singleton for
 * the current parameters and starts a loading animation. The handler's get reply fills m_hmLabel,
 * keyed by the GetIpcNetOption names, and builds one list row per name: a boolean switch for the
 * first and text rows for the rest. Edits come back through the adapter's switch callback or from
 * MaEditParaActivity via onActivityResult, and both write into m_hmLabel. Saving copies m_hmLabel
 * back into the stored StructNetworkPara in the same name order and sends it; the set reply is
 * shown as a toast.
 */
package com.activity.defense;

import android.app.Dialog;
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
import com.struct.StructNetworkPara;
import com.struct.StructXmlParam;
import com.tech.custom.CallBackListener;
import com.util.ButtonUtil;
import com.util.ToastUtil;
import com.util.XmlDevice;
import com.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能说明：ipc 网络参数设置
 */
public class MaSettingIpcNetActivity extends MaBaseActivity {
    private ImageView m_ivLoading;
    private ListView m_lvSetting;
    private AnimationDrawable m_loadAnim;
    private List<StructXmlParam> m_listStructXmlParam;
    private AdapterXmlParam m_adapterXmlParam;
    /**
     * Maps each option name to its current value as a string; savePara reads only this map, so
     * every edit path must update it and not just the list row.
     */
    private HashMap<String, String> m_hmLabel;
    /**
     * The struct from the last get reply; savePara changes it in place and sends it back, so
     * fields this screen does not show keep the values the device sent.
     */
    private StructNetworkPara m_stNetworkPara;
    /**
     * Stays false until the first get reply has built the rows, so item clicks before then do
     * nothing.
     */
    private boolean m_bIsEdit;
    private Button m_btnSave;
    /**
     * Its order is the field order: index 0 is DHCP, then IP, mask, gateway, MAC, main DNS and sub
     * DNS, matching both the handler and savePara.
     */
    private String[] m_arrayName;
    
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int Id = v.getId();
            switch (Id) {
                case R.id.btn_right:
                    if (m_hmLabel != null) {
                        // A DHCP value of "0" saves at once; any other value, including a missing
                        // entry, first shows a confirmation dialog whose confirm button also calls
                        // savePara.
                        if (m_hmLabel.get(m_arrayName[0]) != null
                                && m_hmLabel.get(m_arrayName[0]).equals("0")) {
                            savePara();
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
    
    Handler m_handler = new Handler() {
        
        public void handleMessage(Message msg) {
            // Every reply, of any kind, stops the loading animation and shows the save button
            // again.
            changeState(0);
            
            switch (msg.what) {
            
                case NetManage.MSG_GET_PARA: {// 获取网络参数应答
                    // Both collections are cleared so a repeated reply replaces the rows instead
                    // of adding to them.
                    m_hmLabel.clear();
                    
                    m_listStructXmlParam.clear();
                    m_stNetworkPara = (StructNetworkPara) msg.obj;
                    StructNetworkPara.TypeNetworkDevice stDNetworkEth0Config = m_stNetworkPara
                            .getEth0Config();
                    StructNetworkPara.TypeNetworkDns stNetworkDns = m_stNetworkPara
                            .getDns();
                    // i moves through the names in the same order savePara reads them, so the two
                    // sequences must be changed together.
                    int i = 0;
                    m_hmLabel.put(m_arrayName[i++], ""
                            + stDNetworkEth0Config.getDhcp());
                    m_hmLabel.put(m_arrayName[i++],
                            stDNetworkEth0Config.getLocalIp());
                    m_hmLabel.put(m_arrayName[i++],
                            stDNetworkEth0Config.getMask());
                    m_hmLabel.put(m_arrayName[i++],
                            stDNetworkEth0Config.getGateWay());
                    m_hmLabel.put(m_arrayName[i++],
                            stDNetworkEth0Config.getMac());
                    
                    m_hmLabel.put(m_arrayName[i++],
                            stNetworkDns.getMainDnsIp());
                    m_hmLabel.put(m_arrayName[i++],
                            stNetworkDns.getSubDnsIp());
                    
                    for (int j = 0; j < m_arrayName.length; j++) {
                        StructXmlParam structEditItem = new StructXmlParam();
                        
                        if (j == 0) {// 开关
                            structEditItem.setOptionName(m_arrayName[j]);
                            
                            boolean bService = false;
                            // Only a stored "1" turns the switch on ("BOL|T"); "0" or any other
                            // number gives "BOL|F".
                            if (Integer.parseInt(m_hmLabel.
                                    get(m_arrayName[j]).toString()) == 1) {
                                bService = true;
                            } else {
                                bService = false;
                            }
                            if (bService) {
                                structEditItem.setXmlVal("BOL|T");
                            } else {
                                structEditItem.setXmlVal("BOL|F");
                            }
                            
                            m_listStructXmlParam.add(structEditItem);
                        } else {// 输入
                            structEditItem.setOptionName(m_arrayName[j]);
                            structEditItem.setXmlVal("STR,17|"
                                    + m_hmLabel.get(m_arrayName[j]));
                            m_listStructXmlParam.add(structEditItem);
                        }
                    }
                    m_adapterXmlParam.notifyDataSetChanged();
                    // Clicks are allowed only now that the rows exist.
                    m_bIsEdit = true;
                    break;
                    
                }
                case NetManage.MSG_SET_PARA: {// 设置网络参数应答
                    // arg1 of 0 means the device accepted the settings; any other value shows the
                    // failure tip.
                    if (msg.arg1 == 0) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                    break;
                }
                
                default:
                    break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.setting_dev_net_basic);
        setBackButton();
        
        m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
        // The foreground is made transparent so the animated background drawable is what shows.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        
        // The cast holds because loading_anim is set as the background just above.
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
        
        m_btnSave = ButtonUtil
                .setButtonListener(this, R.id.btn_right, m_onClickListener);
        m_btnSave.setText(R.string.all_save);
        
        m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);
        m_hmLabel = new HashMap<String, String>();
        // This array fixes both the row order and the keys used in m_hmLabel.
        m_arrayName = getResources().getStringArray(R.array.GetIpcNetOption);
        
        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
        m_lvSetting.setAdapter(m_adapterXmlParam);
        
        m_lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Only rows whose type is 1 open the editor; the row position is used as the
                // request code so onActivityResult can find the row again.
                if (m_bIsEdit
                        && m_listStructXmlParam.get(position).getType() == 1) {
                    Intent intent = new Intent(MaSettingIpcNetActivity.this,
                            MaEditParaActivity.class);
                    intent.putExtra("TITLE", m_listStructXmlParam
                            .get(position).getOptionName());
                    intent.putExtra("PARA", m_listStructXmlParam.get(position)
                            .getXmlVal());
                    // 跳转界面
                    startActivityForResult(intent, position);
                }
            }
        });
        
        m_adapterXmlParam.setCallBackListener(new CallBackListener() {
            
            public void onVideoCallBack(int state, int poi, String content) {
                
                // State 0 is the switch toggle; it becomes "1" or "0" so savePara can parse it,
                // while the list row itself is left to the adapter.
                switch (state) {
                    case 0:
                        if (content.equals("BOL|T")) {
                            m_hmLabel.put(m_arrayName[0], "1");
                        } else {
                            m_hmLabel.put(m_arrayName[0], "0");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // The reply arrives through m_handler, which ends the loading state set on the next line.
        NetManage.getSingleton().reqGetNetworkPara(m_handler);
        
        changeState(1);
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // A cancelled edit leaves both the row and the map unchanged.
        if (resultCode == RESULT_OK) {
            Bundle bunde = data.getExtras();
            String strPara = bunde.getString("PARA");
            // requestCode is the row position passed to startActivityForResult.
            m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
            // The map gets the value XmlDevice.getStrResult takes from the returned string,
            // keeping what savePara sends in step with what the row shows.
            m_hmLabel.put(m_listStructXmlParam.get(requestCode)
                    .getOptionName(), XmlDevice.getStrResult(strPara));
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }
    
    private void dialogDhcpTips() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(getString(R.string.setting_tips_reboot_after_set));
        builder.setPositiveButton(R.string.all_sure,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        savePara();
                    }
                });
        builder.setNegativeButton(R.string.all_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        Dialog b = builder.create();
        b.show();
    }
    
    /**
     * State 0 hides the loader and shows the save button; state 1 does the reverse, so save cannot
     * be pressed again while a request is pending.
     */
    private void changeState(int state) {
        switch (state) {
            case 0:// 正常
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.GONE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
            case 1:// 加载
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.GONE);
                m_loadAnim.start();
                break;
            default:
                break;
        }
    }
    
    /**
     * Needs m_stNetworkPara from a get reply; it reads names 0 to 6 in the same order the handler
     * wrote them.
     */
    private void savePara() {
        int i = 0;
        StructNetworkPara.TypeNetworkDevice stDNetworkEth0Config = m_stNetworkPara
                .getEth0Config();
        StructNetworkPara.TypeNetworkDns stNetworkDns = m_stNetworkPara
                .getDns();
        
        // The DHCP text is parsed back to an integer, "0" or "1" from the switch callback.
        stDNetworkEth0Config.setDhcp(Integer.parseInt(m_hmLabel
                .get(m_arrayName[i++])));
        
        stDNetworkEth0Config.setLocalIp(m_hmLabel.get(m_arrayName[i++]));
        stDNetworkEth0Config.setMask(m_hmLabel.get(m_arrayName[i++]));
        stDNetworkEth0Config.setGateWay(m_hmLabel.get(m_arrayName[i++]));
        stDNetworkEth0Config.setMac(m_hmLabel.get(m_arrayName[i++]));
        
        stNetworkDns.setMainDnsIp(m_hmLabel.get(m_arrayName[i++]));
        stNetworkDns.setSubDnsIp(m_hmLabel.get(m_arrayName[i++]));
        
        m_stNetworkPara.setEth0Config(stDNetworkEth0Config);
        m_stNetworkPara.setDns(stNetworkDns);
        
        // The existing flags are kept and 0x22 is ORed in, e.g. 0x01 becomes 0x23.
        int nIChangeInfo = m_stNetworkPara.getChangeInfo();
        // 标记 eth0 与 DNS 参数已修改
        m_stNetworkPara.setChangeInfo(nIChangeInfo | 0x22);
        
        NetManage.getSingleton().reqSetNetworkPara(m_handler, m_stNetworkPara);
        // Loading stays on until the set reply reaches m_handler.
        changeState(1);
    }
}
