/*
 * Loads the alarm host's system parameters from a device, shows them in a list, and lets the user
 * edit and save them. onCreate sends a GetSysPara request through NetManage, and m_handler
 * receives the reply. A successful reply fills m_hmLabel and the list, then turns on editing.
 * Tapping an item opens an editor chosen by the item's type, using the list position as the
 * request code; onActivityResult writes the returned value back. The save button sends m_hmLabel
 * as a SetSysPara request, and changeState switches the loading animation and the save button
 * around each request.
 */
package com.activity.defense;

import android.content.Context;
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

import com.activity.panel.SettingSimpleListActivity;
import com.adapter.AdapterXmlParam;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructXmlParam;
import com.tech.custom.CallBackListener;
import com.util.ButtonUtil;
import com.util.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主机-系统参数设置
 */
public class SettingSysActivity extends MaBaseActivity {

    private Context m_context;
    private String m_strDevId;                                           /** 安装的设备ID */
    /**
     * The Get and Set labels below build the request XML; the handler also matches them against
     * the last label of each reply to tell the two replies apart.
     */
    private String m_strSecondLabel = "Client";                          /** Xml的第二个Label */
    private String m_strThirdLabelSet = "SetSysPara";                    /** Xml的第三个LabelSet */
    private String m_strThirdLabelGet = "GetSysPara";                    /** Xml的第三个LabelGet */
    /**
     * m_arrayLabel and m_arrayOption are parallel: the handler reads both at the same index i, so
     * the option array must be at least as long as the label array.
     */
    private String[] m_arrayLabel;                                       /** 本页面包含的LabelArray */
    private String[] m_arrayOption;                                      /** 本页面包含的LabelOption */
    /**
     * Stays null until the first successful GetSysPara reply, then maps each label to its current
     * value; this whole map is what save sends.
     */
    private HashMap<String, String> m_hmLabel;                           /** 显示用数组 */
    /**
     * Created empty and never filled here; only the Get request uses it.
     */
    private HashMap<String, String> m_hmEditLabel;                       /** 编辑用数组 */
    private List<StructXmlParam> m_listStructXmlParam;                   /** StructXmlParam的集合，用于填充ListView */
    private ListView m_lvSettingSystem;                                  /** 系统参数设置主体ListView */
    private AdapterXmlParam m_adapterXmlParam;
    private ImageView m_ivLoading;                                       /** 请求服务器时，显示的加载动画 */
    private AnimationDrawable m_loadAnim;                                /** 加载的逐帧动画 */
    /**
     * Stays false until a successful load, so taps on items before that do nothing.
     */
    private boolean m_bIsEdit;                                           /** 是否可以编辑 */
    private Button m_btnSave;                                            /** 右上角保存按钮 */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        m_context = this;
        setTitle(R.string.setting_system_set);        //可修改标题栏名称
        setBackButton();

        //获取指定控件
        m_ivLoading = (ImageView) this.findViewById(R.id.iv_loading);
        // The image is cleared so only the background animation shows. The cast below fails with
        // ClassCastException unless loading_anim is an animation drawable.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = ((AnimationDrawable) m_ivLoading.getBackground());

        m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        m_btnSave.setVisibility(View.VISIBLE);
        m_btnSave.setText(R.string.all_save);

        //获取传递过来的参数
        m_strDevId = this.getIntent().getStringExtra("IT_DEV_ID");
        m_hmEditLabel = new HashMap<String, String>();

        //获取Xml的Label和Option资源
        m_arrayOption = this.getResources().getStringArray(R.array.GetSysNames);
        m_arrayLabel = this.getResources().getStringArray(R.array.GetAlarmHostSystemSettingLabel);

        //填充适配器的Item实体集合
        m_listStructXmlParam = new ArrayList<StructXmlParam>();

        //初始化ListView集合实体，装载适配器
        m_lvSettingSystem = (ListView) this.findViewById(R.id.lv_setting_system);
        m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
        // Items exist only after a successful load. Each item's list position is passed as the
        // request code, so onActivityResult can find the same item again.
        m_adapterXmlParam.setIsNumberPage(true);
        m_lvSettingSystem.setAdapter(m_adapterXmlParam);

        //Item点击监听
        m_lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
                if (m_bIsEdit) {
                    // Type 1 opens a text editor, type 3 opens a single-choice list with the
                    // current selection, and type 21 opens a bit editor. Items of any other type
                    // ignore the tap.
                    if (m_listStructXmlParam.get(s32Position).getType() == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
                        intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
                        intent.setClass(m_context, MaEditParaActivity.class);
                        startActivityForResult(intent, s32Position);
                    } else if (m_listStructXmlParam.get(s32Position).getType() == 3) {
                        Intent intent = new Intent();
                        intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
                        intent.putExtra("STRING_LIST", m_listStructXmlParam.get(s32Position).getSelectorNames());
                        intent.putExtra("SEL_ITEM_POS", m_listStructXmlParam.get(s32Position).getSelPosition());
                        intent.setClass(m_context, SettingSimpleListActivity.class);
                        startActivityForResult(intent, s32Position);
                    } else if (m_listStructXmlParam.get(s32Position).getType() == 21) {
                        Intent intent = new Intent();
                        intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
                        // The bit editor gets a fixed length of 8 and a name prefix taken from a
                        // string resource.
                        intent.putExtra("BIT_LENGTH", 8);
                        intent.putExtra("PRE_NAME", getString(R.string.wireless_remote));
                        intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
                        intent.setClass(m_context, SimpleBitSettingActivity.class);
                        startActivityForResult(intent, s32Position);
                    }
                }
            }
        });

        //更新状态回调
        m_adapterXmlParam.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int what, int s32Position, String strEnable) {
                // Only what == 0 is handled: the adapter's new value is stored under the item's
                // label so the next save sends it. This cannot find m_hmLabel null, because list
                // items are created only after the map is set.
                switch (what) {
                    case 0:
                        m_hmLabel.put(m_listStructXmlParam.get(s32Position).getLabel(), strEnable);
                        break;
                }
            }
        });

        //请求“GetSysPara”Xml数据
        byte[] btSendData = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelGet, m_hmEditLabel, m_arrayLabel);
        NetManage.getSingleton().reqTap(this.m_handler, btSendData, 41222);
        changeState(1);//开启加载动画
    }

    //业务点击监听
    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_right:
                    // Save does nothing before the first successful load. After that it sends
                    // every loaded value, edited or not, together with the label array.
                    if (m_hmLabel != null) {
                        byte[] btSendData = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelSet, m_hmLabel, m_arrayLabel);
                        NetManage.getSingleton().reqTap(m_handler, btSendData, 41222);
                        changeState(1);//开启加载动画
                    }
                    break;
            }
        }

    };

    //处理编辑页面返回结果
    @Override
    protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) {
        super.onActivityResult(s32RequestCode, s32ResultCode, intent);
        // A cancelled editor leaves both the item and the map unchanged. On OK, the value goes
        // into both the display list and m_hmLabel so that the screen and the next save agree.
        if (s32ResultCode == RESULT_OK) {//确认
            String strPara = intent.getExtras().getString("PARA");
            m_listStructXmlParam.get(s32RequestCode).setXmlVal(strPara);
            m_hmLabel.put(m_listStructXmlParam.get(s32RequestCode).getLabel(), strPara);//更新到编辑集合
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }

    //统一网络消息处理Handler
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == NetManage.MSG_XML) {
                StructDocument stDocument = (StructDocument) msg.obj;
                String[] arrayLabels = stDocument.getArrayLabels();
                // A reply is classified by its last label. For example, labels ending in
                // "GetSysPara" go to the load branch and labels ending in "SetSysPara" go to the
                // save branch.
                String lastLabel = arrayLabels[arrayLabels.length - 1];

                // The animation stops for every XML reply before the label is checked, including
                // replies that match neither branch.
                changeState(0);
                if (lastLabel.equals(m_strThirdLabelGet)) {//解析“GetSysPara”结果
                    if (XmlDevice.parseReqIsSuccess(stDocument)) {
                        // The whole map is replaced, so a second load would discard unsaved edits.
                        m_hmLabel = XmlDevice.parseThird(stDocument.getDocument());
                        m_listStructXmlParam.clear();
                        // The list follows resource order, not reply order. Labels that are absent
                        // or null are skipped, so list positions can drift from array indices. For
                        // example, if label 1 is missing, position 1 holds label 2; this is why
                        // each item keeps its own label.
                        for (int i = 0; i < m_arrayLabel.length; i++) {
                            if (m_hmLabel.containsKey(m_arrayLabel[i])) {
                                if (m_hmLabel.get(m_arrayLabel[i]) != null) {
                                    StructXmlParam stEditItem = new StructXmlParam();
                                    stEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
                                    stEditItem.setOptionName(m_arrayOption[i]);
                                    stEditItem.setLabel(m_arrayLabel[i]);

                                    // Only the line loss item gets selector names, taken from a
                                    // string array resource.
                                    if (m_arrayLabel[i].equals("LineLoss")) {//线路故障报警
                                        stEditItem.setSelectorNames(getResources().getStringArray(R.array.LineCutAlarmType));

                                    }
                                    m_listStructXmlParam.add(stEditItem);
                                }
                            }
                        }
                        m_adapterXmlParam.notifyDataSetChanged();
                        // A failed reply leaves editing in whatever state it was already in.
                        m_bIsEdit = true;
                    }
                } else if (lastLabel.equals(m_strThirdLabelSet)) {//解析“SetSysPara”结果
                    // A save result is only shown as a toast; the list is not reloaded.
                    XmlDevice.showXmlResultToastTips(stDocument);
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * 改变当前状态
     *
     * @param s32State 当前状态
     */
    private void changeState(int s32State) {
        // State 0 ends loading and shows save, state 1 does the reverse, and any other value
        // changes nothing.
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
        }

    }

}
