/*
 * Shows the status of one wireless zone device and the IP camera bound to it, then lets the user
 * change that binding. onCreate sends a status request whose reply, handled in m_handler, rebuilds
 * the list rows and then starts a second request for the bound camera. That reply appends one bind
 * row tagged "IPC". Tapping it opens MaBindDevActivity with the row position as request code, and
 * onActivityResult rewrites that row. Zone numbers here are one-based while the device uses
 * zero-based zone and channel values, so each request subtracts one and each reply adds one.
 */
package com.activity.panel;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.activity.panel.b2c.MaBindDevActivity;
import com.adapter.AdapterSimpleEdit;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructEditItem;
import com.util.StringUtil;
import com.util.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingFskSingleStatusActivity extends MaBaseActivity
{
    private String[]        m_arrayOption;                      // 状态项名称
    private String[]        m_arrayDevStatusType;               // 设备状态类型
    private ImageView       m_ivLoading;                        // 状态图标
    private AnimationDrawable m_loadAnim;                       // 旋转动画
    private ListView        m_lvSetting;
    private AdapterSimpleEdit m_simpleTextAdapter;
    /**
     * Rows behind the adapter, rebuilt from replies; a row's index doubles as the request code for
     * the bind screen, so rows must not be reordered while that screen is open.
     */
    private List<StructEditItem> m_listXmlParam;

    /**
     * m_s32BindDevCh holds the channel already shifted up by one from the device value, and is set
     * to -1 after an unbind.
     */
    private int             m_s32ZoneNum, m_s32BindDevCh;       // 防区号
    /**
     * m_strBindDevId is empty when no camera is bound.
     */
    private String          m_strZoneId, m_strDevId, m_strBindDevId; // 防区ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_system);

        // 返回按钮
        setBackButton();

        m_ivLoading = (ImageView)findViewById(R.id.iv_loading);
        // The image is cleared so only the animated background shows; the cast below works only if
        // loading_anim is an animation-list drawable.
        m_ivLoading.setImageResource(android.R.color.transparent); // 设置背景透明
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);// 设置背景动画
        m_loadAnim = (AnimationDrawable)m_ivLoading .getBackground();

        Intent intent = getIntent();
        // Defaults to -1 when the extra is missing; the zone sent to the device is then clamped to
        // 0.
        m_s32ZoneNum = intent.getIntExtra("ZONE_NUM", -1);
        m_strZoneId = intent.getStringExtra("ZONE_ID");
        m_strDevId = intent.getStringExtra("IT_DEV_ID");

        // 标题
        setTitle(m_strZoneId);

        m_arrayOption = getResources().getStringArray(R.array.GetFskDevStatus);
        m_arrayDevStatusType = getResources().getStringArray(R.array.FskDevStatusType);

        m_listXmlParam = new ArrayList<StructEditItem>();

        m_lvSetting = (ListView)findViewById(R.id.lv_setting_system);
        m_simpleTextAdapter = new AdapterSimpleEdit(this, m_listXmlParam);
        m_lvSetting.setAdapter(m_simpleTextAdapter);

        m_lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the bind row carries the "IPC" tag, so taps on the status rows do nothing.
                if("IPC".equals(m_listXmlParam.get(position).getTitleSub()))
                {
                    // Converts the one-based zone to the device's zero-based area, e.g. zone 3
                    // gives area 2, and zone 0 or -1 is clamped to 0 below.
                    int s32Channel = m_s32ZoneNum - 1; // 映射
                    Intent intent = new Intent(SettingFskSingleStatusActivity.this, MaBindDevActivity.class);
                    intent.putExtra("BIND_DEV_ID", m_strBindDevId);
                    intent.putExtra("BIND_DEV_CH", m_s32BindDevCh);
                    intent.putExtra("BIND_DEV_AREA", (s32Channel < 0 ? 0 : s32Channel));
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    // Passing the position as request code lets onActivityResult find the same row
                    // to update.
                    startActivityForResult(intent,position);
                }
            }
        });

        // First request of the chain; its reply ends with the label "GetWlsStatus" and triggers
        // reqGetRelateIpc.
        byte[] bytesXml = XmlDevice.getFskSingleDevStatus(m_strDevId, m_s32ZoneNum);
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
    }

    /**
     * Asks for the camera bound to this zone, showing the loading animation until any XML reply
     * arrives; called only after the status reply.
     */
    private void reqGetRelateIpc()
    {
        changeState(1); // 开始动画

        int s32Channel = m_s32ZoneNum - 1; // 映射

        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        editMapLabel.put("Token", XmlDevice.setStrValue("APP"));
        editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
        // Same zero-based mapping as in the click listener, clamped at 0.
        editMapLabel.put("Zone", XmlDevice.setS32Value(s32Channel < 0 ? 0 : s32Channel)); // 映射
        byte[] bytesXml = XmlDevice.setSimplePara(
            "Pat", "GetRelateIpc", editMapLabel, null);

        NetManage.getSingleton().reqTap(m_handler, bytesXml, 2562);
    }

    /**
     * 处理设备状态和关联IPC的响应
     */
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == NetManage.MSG_XML)
            {
                StructDocument stDocument = (StructDocument)msg.obj;
                String[] arrayLabels = stDocument.getArrayLabels();
                // The last label of the reply names the command, which selects the branch below.
                String lastLabel = arrayLabels[arrayLabels.length - 1];

                // Any XML reply hides the loading animation, whichever request it answers.
                changeState(0);
                if (lastLabel.equals("GetWlsStatus"))
                {
                    HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());

                    // Rows are rebuilt only when Err is "00"; on any other result the old rows
                    // stay, yet the camera request still follows.
                    if(XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))
                    {
                        // Clearing also drops an earlier bind row, so a repeated status reply does
                        // not leave duplicates.
                        m_listXmlParam.clear();
                        if(mapLabel.containsKey("Num"))
                        {
                            String strNum = XmlDevice.getLabelResult(mapLabel.get("Num"));
                            StructEditItem structEditItem
                            = new StructEditItem(m_arrayOption[0], strNum, 1);
                            structEditItem.setEdit(false);
                            m_listXmlParam.add(structEditItem);
                        }
                        if(mapLabel.containsKey("Bat"))
                        {
                            String strBat = XmlDevice.getLabelResult(mapLabel.get("Bat"));
                            if(!TextUtils.isEmpty(strBat))
                            {
                                String strVal;
                                // Non-numeric battery text is shown as unknown rather than
                                // formatted.
                                if(TextUtils.isEmpty(strBat) || !StringUtil.isNumeric(strBat))
                                {
                                    strVal = getResources().getString(R.string.all_unknown);
                                }
                                else{
                                    // The value is read as tenths: "36" becomes "3.6", "123"
                                    // becomes "12.3", and a single digit "5" becomes "0.5".
                                    int s32Len = strBat.length();
                                    if(s32Len >= 2)
                                    {
                                        String strHead = strBat.substring(0,s32Len - 1);
                                        String strTail = strBat.substring(s32Len - 1);
                                        strVal = strHead + "." + strTail;
                                    }
                                    else{
                                        strVal = "0." + strBat;
                                    }
                                }
                                StructEditItem structEditItem
                                    = new StructEditItem(m_arrayOption[1], strVal, 1);
                                structEditItem.setEdit(false);
                                m_listXmlParam.add(structEditItem);
                            }
                        }
                        if(mapLabel.containsKey("Tamp"))
                        {
                            String strTamp = XmlDevice.getLabelResult(mapLabel.get("Tamp"));
                            StructEditItem structEditItem;

                            // Only "T" means the tamper switch is on; any other value, including
                            // null, shows it as off.
                            if(strTamp != null && strTamp.equals("T"))
                            {
                                structEditItem = new StructEditItem(m_arrayOption[2], getString(R.string.setting_tamper_on), 1);
                            }
                            else{
                                structEditItem = new StructEditItem(m_arrayOption[2], getString(R.string.setting_tamper_off), 1);
                            }
                            structEditItem.setEdit(false);
                            m_listXmlParam.add(structEditItem);
                        }

                        if(mapLabel.containsKey("Status"))
                        {
                            StructEditItem structEditItem;

                            String strTamp = XmlDevice.getLabelResult(mapLabel.get("Status"));
                            // Status is an index into m_arrayDevStatusType; text that fails to
                            // parse leaves it at 0, e.g. "2" selects entry 2 when the array has
                            // more than two entries.
                            int s32Tamp = 0;
                            try {
                                s32Tamp = Integer.parseInt(strTamp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Indices past the end of the array fall back to entry 0.
                            if(s32Tamp < m_arrayDevStatusType.length)
                            {
                                structEditItem = new StructEditItem(m_arrayOption[3], m_arrayDevStatusType[s32Tamp], 1);
                            }
                            else{
                                structEditItem = new StructEditItem(m_arrayOption[3], m_arrayDevStatusType[0], 1);
                            }
                            structEditItem.setEdit(false);
                            m_listXmlParam.add(structEditItem);
                        }
                    }
                    // The list is refreshed even when Err was not "00".
                    m_simpleTextAdapter.notifyDataSetChanged();

                    // 继续请求IPCID
                    reqGetRelateIpc();
                }
                else if(lastLabel.equals("GetRelateIpc"))
                {
                    // On a failed reply no bind row is added, so the user cannot open the bind
                    // screen.
                    if(XmlDevice.parseReqIsSuccess(stDocument))
                    {
                        HashMap<String, String> hmIpcLabel = XmlDevice.parseThird(stDocument.getDocument());
                        m_strBindDevId = XmlDevice.getStrResult(hmIpcLabel.get("IpcId"));
                        // Device channels are zero-based, so channel 0 is shown as CH1.
                        m_s32BindDevCh = XmlDevice.getS32Value(hmIpcLabel.get("Channel")) + 1; // 映射

                        StructEditItem structEditItem;
                        // An empty camera ID shows the unbound text instead of an ID-CH label.
                        if(TextUtils.isEmpty(m_strBindDevId))
                        {
                            structEditItem
                            = new StructEditItem(getResources().getString(R.string.setting_bind_device),
                                getResources().getString(R.string.setting_unbounded), 1);
                        }
                        else{
                            structEditItem
                            = new StructEditItem(getResources().getString(R.string.setting_bind_device),
                                m_strBindDevId + "-CH" + m_s32BindDevCh, 1);
                        }
                        // This tag is what the click listener checks before opening the bind
                        // screen.
                        structEditItem.setTitleSub("IPC");
                        // Appended after the status rows, so it is the last row and its index is
                        // the request code used later.
                        m_listXmlParam.add(structEditItem);

                        m_simpleTextAdapter.notifyDataSetChanged();
                    }
                }
            }
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled bind screen leaves the row and the stored binding unchanged.
        if(resultCode == RESULT_OK)
        {
            Bundle extras = data.getExtras();
            // PARA is passed through getStrResult to get the text, expected as "ID-CHn".
            String strPara = extras.getString("PARA");
            // 获取IPCID
            String strResult = XmlDevice.getStrResult(strPara);
            if(TextUtils.isEmpty(strResult))
            {
                // An empty result means unbind: the ID is cleared and the channel set to -1.
                m_strBindDevId = "";
                m_s32BindDevCh = -1;
                m_listXmlParam.get(requestCode).setContent(getResources().getString(R.string.setting_unbounded));
            }
            else{
                // 设置绑定结果
                m_listXmlParam.get(requestCode).setContent(strResult);
                // "CAM1-CH2" splits into ID "CAM1" and channel 2; if the text does not split into
                // exactly two parts, the earlier ID and channel are kept.
                String[] strings = strResult.split("-");
                if(strings.length == 2)
                {
                    m_strBindDevId = strings[0];
                    m_s32BindDevCh = Integer.parseInt(strings[1].replace("CH", ""));
                }
                // Overwrites the raw result text just set with the stored ID and channel, so the
                // row always shows ID-CHn.
                m_listXmlParam.get(requestCode).setContent(m_strBindDevId + "-CH" + m_s32BindDevCh);
            }
            m_simpleTextAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 全屏Loading样式
     * @param s32State 0:隐藏并停止，1:显示并启动
     */
    private void changeState(int s32State)
    {
        // Values other than 0 and 1 leave the loading view unchanged.
        switch(s32State)
        {
            case 0:
                // The animation is stopped before the view is hidden so it does not keep running
                // while invisible.
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                break;
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
        }
    }
}
