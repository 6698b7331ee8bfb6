/*
 * Shows the device's phone number settings as an editable list and writes each change back to the
 * device. onCreate sends a GetPhone request through NetManage with m_handler as the reply target
 * and shows the loading animation. The handler turns the parsed reply into one row per phone
 * number, followed by rows for the labels in m_arrayLabel. Tapping an editable row opens
 * SettingEditParaActivity with the row position as request code. onActivityResult uses that
 * position to update the row and send a SetPhone request, and the handler reports that request's
 * outcome as a toast.
 */
package com.activity.panel;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructMuxData;
import com.struct.StructMuxList;
import com.struct.StructXmlParam;
import com.util.LogUtil;
import com.util.ToastUtil;
import com.util.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingPhoneActivity extends MaBaseActivity
{

    private ListView m_lvList;

    /**
     * Parsed GetPhone reply; replaced on each GetPhone reply and read only inside the handler.
     */
    private StructMuxData m_stMuxData;

    /**
     * Rows shown by m_simpleTextAdapter. Phone number rows are added first, at indices 0 to n-1,
     * so a number row's position is also that number's index in SetPhone requests.
     */
    private List<StructXmlParam> m_listXmlParam;

    /**
     * Label-to-value map, replaced by the map parsed from the GetPhone reply and then kept current
     * with values returned from the editor.
     */
    private HashMap<String, String> m_hmLabel;

    private AdapterXmlParam m_simpleTextAdapter;

    /**
     * Set once a GetPhone reply has filled the list, so a later GetPhone reply clears the rows
     * before rebuilding instead of appending duplicates.
     */
    private boolean m_bIsRecvFinshed;

    private String m_strDevId;

    // 加载动画
    private ImageView m_ivLoading;

    // 加载动画
    private AnimationDrawable m_loadAnim;

    /**
     * Labels looked up in the reply map to build the extra rows. It runs parallel to
     * m_arrayOption, which holds each label's display name at the same index, so m_arrayOption
     * must be at least as long.
     */
    private String[] m_arrayLabel;

    private String[] m_arrayOption;

    /**
     * Label order passed to setSimpleParaOrderly when the edited row is RepeatCnt;
     * m_arraySendListLabel is used instead for phone number rows.
     */
    private String[] m_arraySendFormatLabel;

    private String[] m_arraySendListLabel;

    /**
     * Second-level label used both when parsing replies and when building SetPhone requests.
     * m_strThirdLabelGet is matched against the last label of a reply, and m_strThirdLabelSet
     * names the set request.
     */
    private static String m_strSecondLabel = "Host";

    private static String m_strThirdLabelGet = "GetPhone";

    private static String m_strThirdLabelSet = "SetPhone";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        // 设置返回按钮
        setBackButton();
        // 设置界面标题
        setTitle(R.string.setting_phone);

        // 加载控件初始化
        m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
        // The foreground is cleared so only the background AnimationDrawable shows; changeState
        // starts and stops it.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        Intent intent = getIntent();
        // 获得设备ID
        m_strDevId = intent.getStringExtra("IT_DEV_ID");

        m_lvList = (ListView) findViewById(R.id.lv_setting_system);

        // Label arrays are loaded here because the handler and onActivityResult read them.
        m_arraySendFormatLabel = getResources().getStringArray(R.array.SetPhoneFormatLabel);
        m_arraySendListLabel = getResources().getStringArray(R.array.SetPhoneListLabel);
        m_arrayLabel = getResources().getStringArray(R.array.DisplayGetPhoneLabel);

        m_arrayOption = getResources().getStringArray(R.array.GetPhoneOption);

        m_stMuxData = new StructMuxData();

        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_hmLabel = new HashMap<String, String>();

        // The adapter is built over m_listXmlParam; the handler fills that list and then calls
        // notifyDataSetChanged.
        m_simpleTextAdapter = new AdapterXmlParam(this, m_listXmlParam);
        m_simpleTextAdapter.setIsNumberPage(true);
        m_lvList.setAdapter(m_simpleTextAdapter);

        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only rows whose getType() returns 1 open the editor. The row position is the
                // request code, so onActivityResult can find the row again.
                if (m_listXmlParam.get(position).getType() == 1)
                {
                    Intent intent = new Intent();
                    intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
                    intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
                    intent.setClass(SettingPhoneActivity.this, SettingEditParaActivity.class);
                    startActivityForResult(intent, position);
                }

            }

        });
        // 需要发送的XML数据
        byte[] bytesXml = XmlDevice.getPhone(m_strDevId, 0);
        // Initial read from offset 0. The reply comes back to m_handler as NetManage.MSG_XML, and
        // changeState(1) keeps the spinner visible until then.
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
        m_bIsRecvFinshed = false;
        changeState(1);
    }

    @Override
    protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent)
    {
        super.onActivityResult(s32RequestCode, s32ResultCode, intent);

        // Only RESULT_OK is acted on, and a cancelled edit leaves the row and the device
        // unchanged. With RESULT_OK the returned Intent must carry a PARA extra.
        switch (s32ResultCode)
        {
        case RESULT_OK:
            String strPara = intent.getExtras().getString("PARA");
            LogUtil.d("strPara = " + strPara);

            // s32RequestCode is the tapped row's position, so the local row and label map are
            // updated before the device is told.
            m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
            m_hmLabel.put(m_listXmlParam.get(s32RequestCode).getLabel(), strPara);
            m_simpleTextAdapter.notifyDataSetChanged();

            // RepeatCnt is sent as a single field with type TYP,F|0 and m_arraySendFormatLabel.
            // Every other editable row is sent as a phone number list entry.
            if (m_listXmlParam.get(s32RequestCode).getLabel().equals("RepeatCnt"))
            {
                HashMap<String, String> editMapLabel = new HashMap<String, String>();
                editMapLabel.put("Type", "TYP,F|0");
                editMapLabel.put("RepeatCnt", strPara);

                byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelSet,
                        editMapLabel, m_arraySendFormatLabel);
                NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
                changeState(1);
            }
            else
            {
                HashMap<String, String> editMapLabel = new HashMap<String, String>();
                editMapLabel.put("Type", "TYP,L|1");
                // Pos carries the row position, which equals the number's index because number
                // rows come first. For example, editing the third number (position 2) sends
                // S32,0,255|2 together with the new Num.
                editMapLabel.put("Pos", "S32,0,255|" + s32RequestCode);
                editMapLabel.put("Num", strPara);
                byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelSet,
                        editMapLabel, m_arraySendListLabel);
                NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
                changeState(1);
            }
        default:
            break;
        }

    }

    private Handler m_handler = new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg)
        {
            // Replies are told apart by the last entry of their label path: GetPhone fills the
            // list and SetPhone reports the outcome.
            if (msg.what == NetManage.MSG_XML)
            {
                StructDocument stDocument = (StructDocument) msg.obj;
                String[] arrayLabels = stDocument.getArrayLabels();
                String lastLabel = arrayLabels[arrayLabels.length - 1];

                if (lastLabel.equals(m_strThirdLabelGet))
                {
                    // 停止加载，加载当前界面数据
                    changeState(0);

                    m_stMuxData = XmlDevice.parseMuxData(stDocument.getDocument(), m_strSecondLabel,
                            m_strThirdLabelGet);

                    if (m_bIsRecvFinshed)
                    {
                        // 清除数据
                        m_listXmlParam.clear();
                    }
                    // Without list data nothing is added and the adapter is not notified.
                    if (m_stMuxData.getListData() != null)
                    {
                        StructMuxList stTmpList = m_stMuxData.getListData();
                        for (int i = 0; i < stTmpList.getListStringData().size(); i++)
                        {
                            StructXmlParam structEditItem = new StructXmlParam();
                            structEditItem.setXmlVal(stTmpList.getListStringData().get(i));
                            // Titles use a 1-based index, so the first number is shown with 1
                            // while keeping selPosition 0.
                            structEditItem.setOptionName(getString(R.string.setting_phone_telnum) + (i + 1) + ":");
                            structEditItem.setSelPosition(i);
                            structEditItem.setLabel("Num");
                            m_listXmlParam.add(structEditItem);
                        }

                        if (m_stMuxData.getMapLabel() != null)
                        {
                            m_hmLabel = m_stMuxData.getMapLabel();

                            // The labelled rows are added only when the reply reports success. A
                            // label missing from the map, or mapped to null, gets no row.
                            if (XmlDevice.parseReqIsSuccess(stDocument))
                            {
                                for (int i = 0; i < m_arrayLabel.length; i++)
                                {
                                    if (m_hmLabel.containsKey(m_arrayLabel[i]))
                                    {
                                        if (m_hmLabel.get(m_arrayLabel[i]) != null)
                                        {
                                            StructXmlParam structEditItem = new StructXmlParam();
                                            structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
                                            structEditItem.setOptionName(m_arrayOption[i]);
                                            structEditItem.setLabel(m_arrayLabel[i]);
                                            m_listXmlParam.add(structEditItem);
                                        }
                                    }
                                }
                            }
                        }
                        m_simpleTextAdapter.notifyDataSetChanged();
                        // Marks the list as filled so the next GetPhone reply starts from an empty
                        // list.
                        m_bIsRecvFinshed = true;
                    }
                }
                else if (lastLabel.equals("SetPhone"))
                {
                    changeState(0);
                    // The flag is set on every SetPhone reply, whether or not the device accepted
                    // the change.
                    MaApplication.setIsSetPara(true);
                    if (XmlDevice.parseReqIsSuccess(stDocument))
                    {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                    }
                    else
                    {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });

    /**
     * 加载状态设置：0 隐藏加载动画，1 显示加载动画
     */
    private void changeState(int s32State)
    {
        // The view is shown before the animation starts and the animation stops before the view is
        // hidden, so it only plays while visible. Values other than 0 and 1 are ignored.
        switch (s32State)
        {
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

}
