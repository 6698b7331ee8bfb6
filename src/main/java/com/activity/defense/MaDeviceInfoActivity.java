/*
 * Shows a read-only list of information about the device whose id comes in the intent, fetched
 * with one network request. onCreate builds the list and adapter, starts the loading animation and
 * sends a "P2pDevInfo" request through NetManage with m_handler as the callback. When an XML reply
 * arrives, the handler stops the animation. If the reply's last label matches the request and its
 * Err result is "00", it refills the shared list and refreshes the adapter. The two string arrays
 * are parallel: labels select values from the reply, and options give their display names.
 */
package com.activity.defense;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructXmlParam;
import com.util.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 关于-版本信息
 */

public class MaDeviceInfoActivity extends MaBaseActivity {
    private ListView m_lvAboutVersion;        //版本信息ListView

    /**
     * Label used for the outgoing request; the handler also compares each reply's last label
     * against it.
     */
    private String m_thirdLabelGet = "P2pDevInfo";

    private String m_strDevId;

    private HashMap<String, String> m_hmLabel;
    /**
     * Stays empty and is passed as the edit map to the request builder together with the label
     * array.
     */
    private HashMap<String, String> m_hmEditLabel;

    private List<StructXmlParam> m_listStructXmlParam;
    private AdapterXmlParam m_adapterXmlParam;

    /**
     * Read by the same index as m_arrayLabel in the handler, so it must be at least as long as the
     * label array or building a row throws.
     */
    private String[] m_arrayOption;
    private String[] m_arrayLabel;

    //加载动画
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.setting_version_info);
        setBackButton();

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

        //设置加载动画view
        m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
        // The image is made transparent so the animation set as background is what shows.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        // The cast holds only while loading_anim is an animation drawable.
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_arrayOption = getResources().getStringArray(R.array.GetP2PDevInfoOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetP2PDevInfoLabel);

        m_hmEditLabel = new HashMap<String, String>();

        m_listStructXmlParam = new ArrayList<StructXmlParam>();

        m_lvAboutVersion = (ListView) findViewById(R.id.lv_setting_system);
        // The adapter keeps this list instance; the handler clears and refills it in place, so
        // assigning a new list to the field would leave the adapter showing the old one.
        m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
        m_adapterXmlParam.setContentEditMode(false);
        m_adapterXmlParam.setTextDisplayFull(true);
        m_lvAboutVersion.setAdapter(m_adapterXmlParam);

        //获取信息界面进入加载中状态
        changeState(1);
        byte[] bytesXml =
                XmlDevice.setSimplePara(m_strDevId, "Client", m_thirdLabelGet, m_hmEditLabel, m_arrayLabel);
        // The reply comes back to m_handler as a NetManage.MSG_XML message carrying a
        // StructDocument.
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
    }

    //切换加载中状态
    private void changeState(int s32State) {
        // 0 stops and hides the animation, 1 shows and starts it, and any other value does
        // nothing.
        switch (s32State) {
            case 0:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                break;
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
            default:
                break;
        }
    }

    //handler处理回调消息
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case NetManage.MSG_XML:
                    StructDocument stDocument = (StructDocument) message.obj;
                    String[] arrayLabels = stDocument.getArrayLabels();
                    // Assumes the reply has at least one label; an empty array would throw here.
                    String lastLabel = arrayLabels[arrayLabels.length - 1];    //最后一个标签

                    // Runs for every XML reply, before the label check, so even an unrelated reply
                    // ends the loading state.
                    changeState(0);      //加载中状态OFF

                    if (lastLabel.equals(m_thirdLabelGet)) {
                        m_hmLabel = XmlDevice.parseThird(stDocument.getDocument());
                        // Only an Err result of exactly "00" refills the list; on any other result
                        // the rows shown before stay as they are.
                        if (XmlDevice.getLabelResult(m_hmLabel.get("Err")) != null
                                && XmlDevice.getLabelResult(m_hmLabel.get("Err")).equals("00")) {
                            m_listStructXmlParam.clear();
                            for (int i = 0; i < m_arrayLabel.length; i++) {
                                // Labels that are missing or mapped to null are skipped, so rows
                                // close up. For example, if only the second of three labels is
                                // absent, the list shows the first and third options as two rows.
                                if (m_hmLabel.containsKey(m_arrayLabel[i])) {
                                    if (m_hmLabel.get(m_arrayLabel[i]) != null) {
                                        StructXmlParam structEditItem = new StructXmlParam();
                                        structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
                                        structEditItem.setOptionName(m_arrayOption[i]);
                                        m_listStructXmlParam.add(structEditItem);
                                    }
                                }
                            }
                            m_adapterXmlParam.notifyDataSetChanged();
                        }
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

}
