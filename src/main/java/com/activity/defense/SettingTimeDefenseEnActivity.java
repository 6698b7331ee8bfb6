/*
 * Shows a device's timed arming entries as a list and lets the user edit one entry, sending the
 * change back to the device as XML. onCreate requests the first page of "GetArmTimer" data, and
 * m_handler receives each reply on the main thread. processGetDefenseTime appends the rows and
 * requests further pages until the total is reached. Whether a reply carries an IsNew node picks
 * the row layout (start time and type, or start and end time) and the edit flow. A row click
 * chains showTimeDialog into either showTypeDialog or a second time dialog, and these dialogs
 * share m_s32SelectPosition, m_bIsNew and m_bIsSaving.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterXmlParam;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructMuxList;
import com.struct.StructXmlParam;
import com.util.WheelUtil;
import com.util.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SettingTimeDefenseEnActivity extends MaBaseActivity
{

    /**
     * Device id taken from the "IT_DEV_ID" intent extra and put into every request built here.
     */
    private String m_strDevId;

    // 控件
    private ListView m_lvSettingTimeDefense;
    /**
     * Adapter bound to m_listStructXmlParam, so rows edited in that list appear after
     * notifyDataSetChanged.
     */
    private AdapterXmlParam m_simpleTextAdapter; // listView显示适配器
    private List<StructXmlParam> m_listStructXmlParam; // 列表数据

    private ImageView m_ivLoading; // 进度条动画控件
    private AnimationDrawable m_loadAnim; // 进度条动画
    private Dialog m_dialogWin; // 滚轮界面
    private WheelUtil m_wheelUtil;

    // 常量
    private int m_s32SelectPosition; // 选中的选项
    /**
     * Index chosen in the type dialog, 0 to 3, in the same order as the CMD_* values below.
     */
    private int m_s32SelectType; // 报警类型

    /**
     * CMD_STOP to CMD_ARM are the numeric Type values that getXmlType turns into display strings,
     * and the same order as the type dialog's choices.
     */
    private final int CMD_STOP = 0;
    private final int CMD_DISARM = 1;
    private final int CMD_STAY = 2;
    private final int CMD_ARM = 3;

    /**
     * The handler compares the reply's last label with GET_NAME and m_strThirdLabelSet to decide
     * between list data and a save result.
     */
    private String GET_NAME = "GetArmTimer";
    private String m_strSecondLabel = "Client";
    private String m_strThirdLabelSet = "SetArmTimer";
    /**
     * Label order for old-style save requests, read from the SetDefenseLabel2 string array.
     */
    private String[] m_arraySendLabel; // 发送的Label数组

    /**
     * Reused for every page request and cleared before later pages, so those carry only Offset.
     */
    private HashMap<String, String> m_hmEditLabel; // 编辑控件的Label集合
    /**
     * Collects the label maps of every page, while total and offset are overwritten by each page.
     */
    private StructMuxList m_stMuxList; // 回复标签集合
    /**
     * Recomputed from each GetArmTimer reply, and it picks the time format and the dialog flow
     * when saving.
     */
    private boolean m_bIsNew; // 是否新接口
    /**
     * True from sending a SetArmTimer request until its reply arrives, and while true the dialogs
     * change rows only locally.
     */
    private boolean m_bIsSaving; // 是否保存

    // 接口回调
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        public boolean handleMessage(Message msg)
        {
            if (msg.what == NetManage.MSG_XML)
            {
                StructDocument stDocument = (StructDocument) msg.obj;
                String[] arrayLabels = stDocument.getArrayLabels();
                // Assumes the reply has at least one label, since an empty array would throw here.
                String lastLabel = arrayLabels[arrayLabels.length - 1];

                // The loading animation is hidden for any XML reply, whatever its label.
                changeState(0);
                if (lastLabel.equals(GET_NAME))
                {
                    processGetDefenseTime(stDocument.getDocument());
                }
                else if (lastLabel.equals(m_strThirdLabelSet))
                {
                    // Clearing the flag allows the next edit to send a save request.
                    m_bIsSaving = false;
                    XmlDevice.showXmlResultToastTips(stDocument);
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);

        setTitle(R.string.time_defensing);
        setBackButton(); // 加载返回按钮

        // 加载进度条
        m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
        // A transparent image keeps the animation drawable set as background visible.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_hmEditLabel = new HashMap<String, String>(); // 对标签进行赋值

        m_lvSettingTimeDefense = (ListView) findViewById(R.id.lv_setting_system);
        // 初始化控件
        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        m_arraySendLabel = getResources().getStringArray(
                R.array.SetDefenseLabel2);
        m_stMuxList = new StructMuxList();

        m_simpleTextAdapter = new AdapterXmlParam(this, m_listStructXmlParam);
        m_lvSettingTimeDefense.setAdapter(m_simpleTextAdapter);
        m_lvSettingTimeDefense
                .setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int s32Position, long id)
                    {
                        // Stored before opening the dialog because the dialog buttons read the row
                        // through this field later.
                        m_s32SelectPosition = s32Position;
                        // Type 1 edits the start time first.
                        showTimeDialog(m_listStructXmlParam.get(s32Position)
                                .getTitle(), 1);
                    }
                });

        // First page starts at offset 0 for all weekdays.
        m_hmEditLabel.put("Offset", "S32,0,65535|0");
        m_hmEditLabel.put("Week", "TYP,ALL|0");
        byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId,
                m_strSecondLabel, GET_NAME, m_hmEditLabel, new String[]
                { "Offset", "Week", "AreaNo", "Ln", "Total" });
        NetManage.getSingleton().reqTap(m_handler, bytesXml,
                41222);
        // The spinner runs until m_handler gets the reply.
        changeState(1);

        // No save is pending when the screen opens.
        m_bIsSaving = false;
    }

    // 判断是否有IsNew标签
    private boolean getIsNewLabel(Document document)
    {
        // Returns true when /Root/Client/GetArmTimer/IsNew exists, whatever its value, and returns
        // false when the node is absent or the XPath fails.
        XPathFactory xpfactory = XPathFactory.newInstance();
        XPath path = xpfactory.newXPath();
        try
        {
            Node node = (Node) path.evaluate("/Root/" + "Client" + "/"
                    + GET_NAME + "/" + "IsNew", document, XPathConstants.NODE);
            if (node != null)
            {
                return true;
            }
        }
        catch (XPathExpressionException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    private void processGetDefenseTime(Document document)
    {
        // Decided again for every page reply, so the last page's answer is the one kept for
        // editing.
        m_bIsNew = getIsNewLabel(document);// 判断是否有新标签

        if (m_bIsNew)
        {// 这里用的是新接口
         // 1.解析数据
            StructMuxList stMutilList = XmlDevice.parseListDataFourLabel(
                    document, "Client", GET_NAME);// 解析一组数据
            // A null parse adds no rows, sends no further request and does not refresh the
            // adapter.
            if (stMutilList != null)
            {
                // 2.对listView控件数据赋值
                for (int i = 0; i < stMutilList.getListMapLabelData().size(); i++)
                {
                    HashMap<String, String> m_hmLabel = stMutilList
                            .getListMapLabelData().get(i);
                    StructXmlParam structEditItem = new StructXmlParam();
                    structEditItem.setType(20);
                    structEditItem.setTitle(getString(R.string.all_set_time));
                    if (m_hmLabel.containsKey("DefStart")
                            && m_hmLabel.get("DefStart") != null) // 设置开始时间
                    {
                        structEditItem.setContent(m_hmLabel.get("DefStart"));
                        structEditItem.setLabel("DefStart");
                    }

                    structEditItem.setTitle2(getString(R.string.all_status_tip)); // 设置联动状态
                    if (m_hmLabel.containsKey("Type")
                            && m_hmLabel.get("Type") != null)
                    {
                        // The Type text is parsed to an int and shown through getXmlType, so a
                        // value outside 0 to 3 shows as stop.
                        int s32Type = XmlDevice.getS32Value(m_hmLabel
                                .get("Type"));
                        structEditItem.setContent2(getXmlType(s32Type));
                        structEditItem.setLabel("Type");
                    }
                    m_listStructXmlParam.add(structEditItem);
                }
                // 设置多标签绑定值
                m_stMuxList.getListMapLabelData().addAll(
                        stMutilList.getListMapLabelData());
                m_stMuxList.setTotal(stMutilList.getTotal());
                m_stMuxList.setOffset(stMutilList.getOffset());
                // Example: a page at offset 0 with 8 entries and total 20 gives 8 and requests
                // offset 8, then 16, and a page at 16 with 4 entries gives 20, which is not below
                // 20, so paging stops.
                int nextOffset = stMutilList.getListMapLabelData().size()
                        + stMutilList.getOffset();

                if (nextOffset < stMutilList.getTotal())
                { // 请求下一组
                    // Cleared so the follow-up request carries only the new Offset.
                    m_hmEditLabel.clear();
                    m_hmEditLabel.put("Offset", "S32,0,65535|" + nextOffset);
                    byte[] bytesXml = XmlDevice.setSimpleParaOrderly(
                            m_strDevId, m_strSecondLabel, GET_NAME,
                            m_hmEditLabel, new String[]
                            { "Offset" });
                    NetManage.getSingleton().reqTap(m_handler, bytesXml,
                            41222);
                    changeState(1);
                }
                else
                {
                    // The adapter is notified only after the last page, so the rows appear all at
                    // once.
                    m_simpleTextAdapter.notifyDataSetChanged();
                }
            }

        }
        else
        {// 这里用的是老接口
            // Parsed the same way as the new branch, but the second column holds DefEnd instead of
            // a type.
            StructMuxList stMutilList = XmlDevice.parseListDataFourLabel(
                    document, "Client", GET_NAME);// 解析一组数据
            if (stMutilList != null)
            {
                // 2.对listView控件数据赋值
                for (int i = 0; i < stMutilList.getListMapLabelData().size(); i++)
                {
                    HashMap<String, String> m_hmLabel = stMutilList
                            .getListMapLabelData().get(i);
                    StructXmlParam structEditItem = new StructXmlParam();
                    structEditItem.setType(20);
                    structEditItem.setTitle(getString(R.string.time_defense));
                    if (m_hmLabel.containsKey("DefStart")
                            && m_hmLabel.get("DefStart") != null) // 设置开始时间
                    {
                        structEditItem.setContent(m_hmLabel.get("DefStart"));
                        structEditItem.setLabel("DefStart");
                    }

                    structEditItem
                            .setTitle2(getString(R.string.time_undefense)); // 设置撤防时间
                    if (m_hmLabel.containsKey("DefEnd")
                            && m_hmLabel.get("DefEnd") != null)
                    {
                        structEditItem.setContent2(m_hmLabel.get("DefEnd"));
                        structEditItem.setLabel("DefEnd");
                    }
                    m_listStructXmlParam.add(structEditItem);
                }
                // 设置多标签绑定值
                m_stMuxList.getListMapLabelData().addAll(
                        stMutilList.getListMapLabelData());
                m_stMuxList.setTotal(stMutilList.getTotal());
                m_stMuxList.setOffset(stMutilList.getOffset());
                int nextOffset = stMutilList.getListMapLabelData().size()
                        + stMutilList.getOffset();

                if (nextOffset < stMutilList.getTotal())
                { // 请求下一组
                    m_hmEditLabel.clear();
                    m_hmEditLabel.put("Offset", "S32,0,65535|" + nextOffset);
                    byte[] bytesXml = XmlDevice.setSimpleParaOrderly(
                            m_strDevId, m_strSecondLabel, GET_NAME,
                            m_hmEditLabel, new String[]
                            { "Offset" });
                    NetManage.getSingleton().reqTap(m_handler, bytesXml,
                            41222);
                    changeState(1);
                }
                else
                {
                    m_simpleTextAdapter.notifyDataSetChanged();
                }
            }

        }

    }

    // 获取报警类型
    private String getXmlType(int type)
    {
        // Maps 0 to 3 to the stop, disarm, stay and arm strings and any other value to stop, then
        // formats the string through XmlDevice.setStrValue before it goes into a row.
        String strType = null;

        switch (type)
        {
        case CMD_STOP:
            strType = getString(R.string.all_stop);
            break;

        case CMD_DISARM:
            strType = getString(R.string.all_system_disarm);
            break;

        case CMD_STAY:
            strType = getString(R.string.all_system_stay);
            break;

        case CMD_ARM:
            strType = getString(R.string.all_system_arm);
            break;

        default:
            strType = getString(R.string.all_stop);
            break;
        }
        return XmlDevice.setStrValue(strType);
    }

      private void showTimeDialog(String title, final int type)
    {
        View v = getLayoutInflater().inflate(R.layout.dialog_hour_minute, null);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_channel);
        tvTitle.setText(title);

        m_wheelUtil = new WheelUtil(v);
        // Content must look like "prefix|HH:MM" or "prefix|HH:MM:SS", and any seconds are ignored.
        // Content without a '|' or with non-numeric fields throws here. Type 2 starts from the end
        // time, and a row whose content was never set starts at 00:00.
        StructXmlParam stItem = m_listStructXmlParam.get(m_s32SelectPosition);
        String strContent = (type == 2) ? stItem.getContent2() : stItem.getContent();
        String[] times = (strContent != null ? strContent : "|0:0")
                .split("\\|")[1].split("\\:");

        int hour = Integer.parseInt(times[0]);
        int minute = Integer.parseInt(times[1]);
        // 初始化两个滚轮
        m_wheelUtil.setCurrentHour(hour);
        m_wheelUtil.setCurrentMinute(minute);
        // The current hour and minute are set before initHourMinute so the wheels open at the
        // stored time.
        m_wheelUtil.initHourMinute();

        Button btnOk = (Button) v.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is dismissed before any follow-up dialog replaces m_dialogWin and
                // m_wheelUtil.
                m_dialogWin.dismiss();
                // 获取要发送的数据
                int hour = m_wheelUtil.gethours();
                int minute = m_wheelUtil.getmins();
                String txtContent;
                // The new interface adds seconds, so 7:05 becomes "HMA,5|07:05:00", while the old
                // format gives "HMA,5|07:05".
                if (m_bIsNew)
                {
                    txtContent = String.format("HMA,5|%02d:%02d:00", hour,
                            minute); // 有秒的情况
                }
                else
                {
                    txtContent = String.format("HMA,5|%02d:%02d", hour, minute);
                }

                // In the new flow, a start time leads to the type dialog, and in the old flow it
                // reopens this method with type 2 for the end time.
                if (type == 1) // 布防
                {
                    m_listStructXmlParam.get(m_s32SelectPosition).setContent(
                            txtContent);
                    if (m_bIsNew)
                    {// 新的模式下，设置完时间呢，设置类型
                        showTypeDialog();
                    }
                    else
                    {// 老的接口下，设置完时间呢，设置第二个时间
                        showTimeDialog(m_listStructXmlParam
                                .get(m_s32SelectPosition).getTitle2(), 2); // 再选择撤防时间,这里递归
                    }
                }
                else if (type == 2) // 撤防
                {
                    // The end time completes an old-style edit, so the row is refreshed and then
                    // saved.
                    m_listStructXmlParam.get(m_s32SelectPosition).setContent2(
                            txtContent);
                    m_simpleTextAdapter.notifyDataSetChanged();
                    
                    // While a save is pending, the edit stays local and is not sent.
                    if(!m_bIsSaving)
                    {
                        setReqSimple("BOL|T");	
                    }
                }
            }
        });

        Button btnNo = (Button) v.findViewById(R.id.btn_no);
        btnNo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancelling sends nothing, and a start time already stored by the first dialog
                // stays in the row unsent.
                m_dialogWin.dismiss();
            }
        });

        // The field is overwritten on each call, so it always refers to the most recent time
        // dialog.
        m_dialogWin = new Dialog(this, R.style.myDialogTheme);
        m_dialogWin.setContentView(v);
        m_dialogWin.show();
    }

    private void showTypeDialog()
    {
        // Reset to 0 because the single-choice listener fires only when the user taps an item, and
        // item 0 is preselected.
        m_s32SelectType = 0; // 与默认选中项保持一致
        new AlertDialog.Builder(this)
                .setTitle(R.string.alarm_info_alarm_type)
                .setSingleChoiceItems(
                        new String[]
                        { getString(R.string.all_stop),
                                getString(R.string.all_system_disarm),
                                getString(R.string.all_system_stay),
                                getString(R.string.all_system_arm) }, 0,
                        new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dialog,
                                    int which)
                            {
                                m_s32SelectType = which;
                            }
                        }).setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // The row shows the chosen type even when a save is pending and nothing is sent.
                m_listStructXmlParam.get(m_s32SelectPosition).setContent2(
                        getXmlType(m_s32SelectType));
                m_simpleTextAdapter.notifyDataSetChanged();
                
                if(!m_bIsSaving)
                {
                    dialog.cancel();
                    setReqNewSimple(m_s32SelectType);
                }
            }

        }).setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }

        }).show();
    }

    /**
     * Sends SetArmTimer for the selected row with its start and end contents, Pos and all
     * weekdays, in the m_arraySendLabel order. En is added only for "BOL|T" or "BOL|F", and any
     * other value leaves it out.
     */
    protected void setReqSimple(String en)
    {
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        // Pos is the row index, and the declared range is 0 to 255.
        hmLabel.put("Pos", "S32,0,255|" + m_s32SelectPosition); // 要设置的组数
        hmLabel.put("DefStart", m_listStructXmlParam.get(m_s32SelectPosition)
                .getContent()); // 开始时间
        hmLabel.put("DefEnd", m_listStructXmlParam.get(m_s32SelectPosition)
                .getContent2()); // 结束时间
        hmLabel.put("Week", "TYP,ALL|0"); // 全部
        if (en.equals("BOL|T"))
        {
            hmLabel.put("En", "BOL|T");
        }
        else if (en.equals("BOL|F"))
        {
            hmLabel.put("En", "BOL|F");
        }


        byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId,
                m_strSecondLabel, m_strThirdLabelSet, hmLabel, m_arraySendLabel);
        NetManage.getSingleton().reqTap(m_handler, bytesXml,
                41222);
        changeState(1);
        // Stays true until the handler sees the SetArmTimer reply.
        m_bIsSaving = true; 
    }

    /**
     * New-interface save: sends the row's start time, a fixed 00:00:00 end time, the chosen type
     * index, IsNew and En set true, and all weekdays, in the order given below.
     */
    protected void setReqNewSimple(int type)
    {
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        hmLabel.put("Pos", XmlDevice.setS32Value(m_s32SelectPosition));// 要设置的组数

        String strValue = m_listStructXmlParam.get(m_s32SelectPosition)
                .getContent();
        hmLabel.put("DefStart", strValue); // 开始时间
        // 这里的结束时间我们没有，直接设定00：00：00
        hmLabel.put("DefEnd", "HMA,8|00:00:00"); // 结束时间
        hmLabel.put("Type", XmlDevice.setS32Value(type)); // 类型
        hmLabel.put("Week", "TYP,ALL|0"); // 全部
        hmLabel.put("IsNew", "BOL|T"); // 新接口
         hmLabel.put("En", "BOL|T"); // 这里设定是开
        
        byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId,
                m_strSecondLabel, m_strThirdLabelSet, hmLabel, new String[]
                { "Pos", "Week", "IsNew", "DefStart", "DefEnd", "Type",
                        "AreaNo", "En" });
        NetManage.getSingleton().reqTap(m_handler, bytesXml,
                41222);
        changeState(1);
        m_bIsSaving = true;
    }

    /**
     * 0 stops and hides the loading animation, 1 shows and starts it, and any other value does
     * nothing.
     */
    private void changeState(int s32State)
    {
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
