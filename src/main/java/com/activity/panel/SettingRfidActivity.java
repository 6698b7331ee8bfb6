/*
 * Lists the RFID cards stored on the device, loading them in pages and letting the user open one
 * card for editing. Loading runs in two stages through m_handler. First, GetRfidType pages are
 * collected into m_stSettingListString and mapped to local type names; only then are GetRfid pages
 * requested from offset 0. Each GetRfid reply appends its card maps to m_stMutilHashMapList and
 * adds a row for every card with a non-null Code. Up to eight follow-up pages are fetched
 * automatically, and after that further pages come from the pull-up onLoad callback, which
 * m_bIsLoading blocks while a request is outstanding.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructMutilHashMapList;
import com.struct.StructMutilList;
import com.struct.StructSettingListString;
import com.struct.StructXmlParam;
import com.tech.custom.PullableLoadMoreListView;
import com.util.StringUtil;
import com.util.XmlDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingRfidActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener
{
    private PullableLoadMoreListView m_lvList;

    /**
     * Rows shown by the adapter. A card without a Code gets no row, so row positions can differ
     * from card indices.
     */
    private List<StructXmlParam> m_list;

    // m_list的数据是从m_stMutilHashMapList来的
    private StructMutilHashMapList m_stMutilHashMapList;

    /**
     * Card type names accumulated from all GetRfidType pages, in arrival order.
     */
    private StructSettingListString m_stSettingListString;

    /**
     * True while a GetRfid request is outstanding. It starts true so onLoad sends nothing before
     * the first card page has arrived.
     */
    private boolean m_bIsLoading;

    // 连续自动请求的次数，达到8次后停止自动请求，等待上拉加载
    private int m_s32ReqCnt;

    /**
     * Set once every card has been received. The next completed GetRfidType load then clears the
     * rows and the row-to-card indices before cards are reloaded.
     */
    private boolean m_bIsRecvFinished;

    private String m_strDevId;

    // 代表每一个RFID代表的意义，卡类型
    private String[] m_arrayTypeSelectors;

    // 本地的卡类型名称
    private String[] m_arrayRfidTypeLocal;

    // 本地的卡类型简称
    private String[] m_arrayRfidTypeLocalShort;

    private AdapterXmlParam m_simpleTextAdapter;

    // 每一行对应的卡在m_stMutilHashMapList中的下标
    private List<Integer> m_listCardIndex = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_bypass);
        // 设置返回按钮
        setBackButton();
        // 设置界面标题
        setTitle(R.string.setting_rfid);

        Intent intent = getIntent();
        // 获得设备ID
        m_strDevId = intent.getStringExtra("IT_DEV_ID");

        m_lvList = (PullableLoadMoreListView) findViewById(R.id.lv_list);
        m_lvList.setOnLoadListener(this);

        m_list = new ArrayList<StructXmlParam>();
        m_simpleTextAdapter = new AdapterXmlParam(this, m_list);
        m_simpleTextAdapter.setIsNumberPage(true);
        m_lvList.setAdapter(m_simpleTextAdapter);

        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The child screen gets the tapped card's full label map, found through
                // m_listCardIndex, along with the mapped type names. The row position is passed
                // both as an extra and as the request code, so onActivityResult can write the
                // edited map back.
                Intent intent = new Intent(SettingRfidActivity.this, SettingSingleRfidActivity.class);
                intent.putExtra("TITLE", m_list.get(position).getOptionName());
                intent.putExtra("POSITION", position);
                intent.putExtra("HM_DATA", (Serializable) m_stMutilHashMapList.getList().get(m_listCardIndex.get(position)));
                intent.putExtra("FNC_TYPES", m_arrayTypeSelectors);
                intent.putExtra("IT_DEV_ID", m_strDevId);
                startActivityForResult(intent, position);

            }

        });

        // 首先获取RFID卡类型列表
        byte[] bytesXml = XmlDevice.getList(m_strDevId, 0, "GetRfidType");
        // Card types are fetched first because the card editor needs m_arrayTypeSelectors, which
        // is built only after the last type page arrives.
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);

        // These are set up after the request is sent; the reply cannot be handled before they
        // exist, because m_handler processes it on this thread after onCreate returns.
        m_stSettingListString = new StructSettingListString();
        m_stMutilHashMapList = new StructMutilHashMapList();

        m_arrayRfidTypeLocal = getResources().getStringArray(R.array.RfidCarFunction);

        m_arrayRfidTypeLocalShort = getResources().getStringArray(R.array.RfidCarFunctionShort);

        m_bIsLoading = true;

        m_s32ReqCnt = 0;
        m_bIsRecvFinished = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode)
        {
        case RESULT_OK:
            // POSITION falls back to the request code, which is also the row position.
            int pos = data.getIntExtra("POSITION", requestCode);

            HashMap<String, String> mapLabel = (HashMap<String, String>) data
                    .getSerializableExtra("HM_DATA");
            // The edited map replaces the stored card at its index, so later openings show the new
            // values. The row text is then refreshed from the new Code.
            m_stMutilHashMapList.getList().set(m_listCardIndex.get(pos), mapLabel);
            m_list.get(requestCode).setXmlVal(mapLabel.get("Code"));
            m_simpleTextAdapter.notifyDataSetChanged();
            break;
        default:
            break;
        }

    }

    private Handler m_handler = new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what == NetManage.MSG_XML)
            {
                StructDocument stDocument = (StructDocument) msg.obj;
                String[] arrayLabels = stDocument.getArrayLabels();
                // The last label of the reply path says which request the reply answers.
                String lastLabel = arrayLabels[arrayLabels.length - 1];
                if (lastLabel.equals("GetRfidType"))
                {
                    StructSettingListString stSettingListString = XmlDevice.parseGetListType(
                            stDocument.getDocument(), "GetRfidType");
                    if (stSettingListString != null)
                    {
                        // 如果总数还没达到，继续请求数据,否则根据类型查看Rfid
                        if (stSettingListString.isM_bReqContinue()
                                && (m_stSettingListString.getList().size() > stSettingListString.getOffset()))
                        {
                            // When more type pages are flagged and the list collected so far
                            // already holds more entries than this reply's offset, the reply is
                            // not appended and the same offset is requested again.
                            byte[] bytesXml = XmlDevice.getList(m_strDevId, stSettingListString.getOffset(),
                                    "GetRfidType");
                            NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
                        }
                        else
                        {
                            // A completed earlier load is discarded before new data is shown.
                            if (m_bIsRecvFinished)
                            {
                                m_list.clear();
                                m_listCardIndex.clear();
                                m_bIsRecvFinished = false;
                                m_simpleTextAdapter.notifyDataSetChanged();
                            }
                            m_stSettingListString.getList().addAll(stSettingListString.getList());

                            if (stSettingListString.isM_bReqContinue())
                            {
                                byte[] bytesXml = XmlDevice.getList(m_strDevId, stSettingListString.getOffset(),
                                        "GetRfidType");
                                NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
                            }
                            else
                            {
                                // With no card types at all, no card request is sent.
                                if (m_stSettingListString.getList().size() > 0)
                                {
                                    // Device type names are matched against the short local names
                                    // and replaced by the full local names shown in the editor.
                                    List<String> listStr = StringUtil.matchLocalStr(
                                            m_stSettingListString.getList(), m_arrayRfidTypeLocalShort,
                                            m_arrayRfidTypeLocal);
                                    m_arrayTypeSelectors = new String[listStr.size()];
                                    listStr.toArray(m_arrayTypeSelectors);

                                    // Card listing starts at offset 0 once all types are known.
                                    byte[] bytesXml = XmlDevice.getList(m_strDevId, 0, "GetRfid");
                                    NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
                                    m_bIsLoading = true;
                                }
                            }
                        }
                    }
                }
                else if (lastLabel.equals("GetRfid"))
                {
                    StructMutilList stMutilList = XmlDevice.parseMultilList(stDocument.getDocument(), "GetRfid");
                    if (stMutilList == null)
                    {
                        // A reply that cannot be parsed puts the list view in state 3, the same
                        // state used once all cards are loaded.
                        m_lvList.changeState(3);
                    }
                    else
                    {
                        for (int i = 0; i < stMutilList.getList().size(); i++)
                        {
                            HashMap<String, String> mapLabel = stMutilList.getList().get(i);
                            if (mapLabel.containsKey("Code"))
                            {
                                if (mapLabel.get("Code") != null)
                                {
                                    StructXmlParam structEditItem = new StructXmlParam();
                                    structEditItem.setXmlVal(mapLabel.get("Code"));
                                    // Titles and indices count from the cards stored before this
                                    // page is appended. For example, with 10 stored cards, the
                                    // reply's third entry (i = 2) is titled card 13 and mapped to
                                    // index 12.
                                    structEditItem.setOptionName(getString(R.string.setting_rfid_card)
                                            + String.valueOf(m_stMutilHashMapList.getList().size() + 1 + i) + ":");
                                    structEditItem.setLabel("Code");
                                    m_list.add(structEditItem);
                                    m_listCardIndex.add(m_stMutilHashMapList.getList().size() + i);
                                }
                            }
                        }

                        // Every map is stored, including those without a Code, so the indices
                        // recorded in m_listCardIndex point at the right cards.
                        m_stMutilHashMapList.getList().addAll(stMutilList.getList());
                        m_stMutilHashMapList.setTotal(stMutilList.getTotal());
                        m_stMutilHashMapList.setOffset(stMutilList.getOffset());

                        // For example, a reply at offset 20 carrying 10 cards with total 45 gives
                        // nextOffset 30.
                        int nextOffset = stMutilList.getList().size() + stMutilList.getOffset();
                        // 判断是否通过轮询一次性读取数据完毕
                        if (m_s32ReqCnt < 8 && nextOffset < stMutilList.getTotal())
                        {
                            // m_s32ReqCnt is checked before it is incremented, so counting from 0,
                            // eight automatic follow-ups run before loading waits for onLoad.
                            byte[] bytesXml = XmlDevice.getList(m_strDevId, nextOffset, "GetRfid");
                            NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
                            m_s32ReqCnt++;
                            m_bIsLoading = true;
                            m_simpleTextAdapter.notifyDataSetChanged();
                        }
                        else
                        {
                            m_simpleTextAdapter.notifyDataSetChanged();
                            // State 2 ends the current load-more. State 3 is applied once the
                            // stored count equals the device's total.
                            m_lvList.changeState(2);
                            m_bIsLoading = false;

                            if (m_stMutilHashMapList.getTotal() == m_stMutilHashMapList.getList().size())
                            {
                                m_lvList.changeState(3);
                                m_bIsRecvFinished = true;
                            }
                        }
                    }
                }
            }
            return false;
        }
    });

    @Override
    public void onLoad(PullableLoadMoreListView pullableListView)
    {
        // The work is posted to a new Handler on the calling thread's looper with a 1 ms delay, so
        // it runs after the onLoad callback has returned.
        new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                // The next page starts right after the cards already stored. m_s32ReqCnt is reset
                // so up to eight more automatic pages can follow.
                int nextOffset = m_stMutilHashMapList.getList().size();
                if (!m_bIsLoading && nextOffset < m_stMutilHashMapList.getTotal())
                {
                    byte[] bytesXml = XmlDevice.getList(m_strDevId, nextOffset, "GetRfid");
                    NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
                    m_bIsLoading = true;
                    m_s32ReqCnt = 0;
                }
                else
                {
                    // While a request is still running the list view gets state 1. Otherwise there
                    // is nothing more to fetch and it gets state 2.
                    if (m_bIsLoading)
                    {
                        m_lvList.changeState(1);
                    }
                    else
                    {
                        m_lvList.changeState(2);
                        m_bIsLoading = false;
                    }

                }
            }
        }.sendEmptyMessageDelayed(0, 1);
    }
}
