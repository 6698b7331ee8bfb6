/*
 * Shows the zones of one panel as a paged list of names and opens SettingSingleZoneAreaActivity to
 * edit one of them. Loading runs as a chain: onCreate asks for zone types, the zone-type reply
 * asks for voice types, and the voice-type reply asks for the first page of zones. Each type reply
 * is turned into a local selector array that is passed to the editor. Zone maps are stored in the
 * order received, but rows are built only for maps that have a Name, so m_listRowIndex links each
 * row to its map. Later pages are requested by onLoad once the previous page has been handled.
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

import org.w3c.dom.Document;

/**
 * 子区域设置Activity
 */
public class SettingZoneAreaActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {

    /**
     * 组件：ListView
     */
    private PullableLoadMoreListView m_lvList;
    /**
     * Display rows, one for each zone map with a non-null Name; this list can be shorter than the
     * stored maps.
     */
    private List<StructXmlParam> m_listXmlParam;
    /**
     * Index into the stored maps for each row
     */
    private List<Integer> m_listRowIndex;
    private AdapterXmlParam m_simpleTextAdapter;
    /**
     * 数据
     */
    private StructMutilHashMapList m_stMutilHashMapList;

    /**
     * Type names as sent by the device, gathered across replies.
     */
    private StructSettingListString m_stZoneTypes;
    private StructSettingListString m_stVoiceTypes;
    /**
     * Localised selectors passed to the editor; they stay null if the device sends no types.
     */
    private String[] m_arrayZoneTypeSelectors;
    private String[] m_arrayAlarmTypeSelectors;

    private String m_strDevId;
    /**
     * Device type taken from the launching intent, 0 when absent, and only passed on to the
     * editor.
     */
    private long m_s64DevType;
    /**
     * Set while a request is pending; cleared only after a zone page that leaves more maps to
     * load.
     */
    private boolean m_bIsLoading;

    private final String GET_NAME = "GetZone";

    private String[] m_arrayZoneTypeLocal;
    private String[] m_arrayAlarmTypeLocal;
    private String[] m_arrayZoneTypeLocalShort;
    private String[] m_arrayAlarmTypeLocalShort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_bypass);
        setBackButton();
        setTitle(R.string.setting_zone);

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

        m_lvList = (PullableLoadMoreListView) findViewById(R.id.lv_list);
        m_arrayZoneTypeLocal = getResources().getStringArray(R.array.ZoneType);
        m_arrayAlarmTypeLocal = getResources().getStringArray(R.array.AlarmType);
        m_arrayZoneTypeLocalShort = getResources().getStringArray(R.array.ZoneTypeShort);
        m_arrayAlarmTypeLocalShort = getResources().getStringArray(R.array.AlarmTypeShort);

        m_stMutilHashMapList = new StructMutilHashMapList();
        m_listXmlParam = new ArrayList<StructXmlParam>();
        // Must stay the same length as m_listXmlParam; entry n holds the map index for row n.
        m_listRowIndex = new ArrayList<Integer>();
        m_simpleTextAdapter = new AdapterXmlParam(SettingZoneAreaActivity.this, m_listXmlParam);
        m_lvList.setAdapter(m_simpleTextAdapter);
        m_lvList.setOnLoadListener(this);
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SettingZoneAreaActivity.this, SettingSingleZoneAreaActivity.class);
                intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
                intent.putExtra("POSITION", m_listRowIndex.get(position).intValue());
                // The row position is mapped to its index in the stored maps passed to the
                // editor.
                intent.putExtra("IT_HMDATA", (Serializable) m_stMutilHashMapList.getList().get(m_listRowIndex.get(position)));
                // These selectors may be null if the device listed no types.
                intent.putExtra("ZONE_TYPES", m_arrayZoneTypeSelectors);
                intent.putExtra("ALARM_TYPES", m_arrayAlarmTypeSelectors);
                intent.putExtra("IT_DEV_ID", m_strDevId);
                intent.putExtra("IT_DEV_TYPE", m_s64DevType);

                // The row position is the request code, which onActivityResult uses to find the
                // row.
                startActivityForResult(intent, position);
            }
        });

        m_stZoneTypes = new StructSettingListString();
        m_stVoiceTypes = new StructSettingListString();

        // 获取防区类型
        byte[] pByte = XmlDevice.getList(m_strDevId, 0, "GetZoneType");
        // Starts the chain; zones are requested only after both type lists have arrived.
        NetManage.getSingleton().reqTap(m_handler, pByte, 41222);
        m_lvList.changeState(2);
        m_bIsLoading = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The editor may return the map index it changed; otherwise the row's own mapped index
            // is used.
            int pos = data.getIntExtra("POSITION", m_listRowIndex.get(requestCode));
            HashMap<String, String> hmData = (HashMap<String, String>) data.getSerializableExtra("IT_HMDATA");
            if (hmData != null) {
                // Replacing the stored map means a later edit of this row starts from the saved
                // values, while the row itself shows only the new Name.
                m_stMutilHashMapList.getList().set(pos, hmData);
                m_listXmlParam.get(requestCode).setXmlVal(hmData.get("Name"));
                m_simpleTextAdapter.notifyDataSetChanged();
            }
        }
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case NetManage.MSG_XML:
                    StructDocument stDocument = (StructDocument) msg.obj;

                    Document pDocument = stDocument.getDocument();
                    String[] array = stDocument.getArrayLabels();
                    String strLabel = array[array.length - 1];
                    // Replies are routed by their last label.
                    if ("GetZoneType".equals(strLabel)) {
                        processZoneType(pDocument);
                    } else if ("GetVoiceType".equals(strLabel)) {
                        processVoiceType(pDocument);
                    } else if (GET_NAME.equals(strLabel)) {
                        processZone(pDocument);
                    }
                    break;

            }
            return false;
        }
    });

    private void processZone(Document pDocument) {
        StructMutilList stMutilList = XmlDevice.parseMultilList(pDocument, GET_NAME);
        // An unparsable zone page stops loading without adding rows.
        if (null == stMutilList) {
            m_lvList.finishAllLoading();
        } else {
            for (int i = 0; i < stMutilList.getList().size(); i++) {
                HashMap<String, String> m_mapLabel = stMutilList.getList().get(i);

                // Maps without a Name get no row but are still stored, so later numbers and
                // indices skip over them.
                if ((!m_mapLabel.containsKey("Name")) || (null == m_mapLabel.get("Name"))) {
                    continue;
                }

                StructXmlParam simpleXml = new StructXmlParam();
                simpleXml.setXmlVal(m_mapLabel.get("Name"));
                // Labels use the map index plus 1 and count skipped maps: with 20 maps stored,
                // entry i = 3 is numbered 24 and mapped to index 23, even if entries 1 and 2 were
                // skipped.
                simpleXml.setOptionName(getString(R.string.all_zone)
                        + String.valueOf(m_stMutilHashMapList.getList().size()
                        + 1 + i) + ":");
                simpleXml.setLabel("Name");
                m_listXmlParam.add(simpleXml);
                m_listRowIndex.add(m_stMutilHashMapList.getList().size() + i);
            }

            // The maps are stored only after the loop, so the sizes used above refer to earlier
            // pages.
            m_stMutilHashMapList.getList().addAll(stMutilList.getList());
            m_stMutilHashMapList.setTotal(stMutilList.getTotal());
            m_stMutilHashMapList.setOffset(stMutilList.getOffset());
            m_simpleTextAdapter.notifyDataSetChanged();
            // If more maps remain, the flag is cleared so the next onLoad can fetch them;
            // otherwise loading ends.
            if (m_stMutilHashMapList.getList().size() < m_stMutilHashMapList.getTotal()) {
                m_lvList.changeState(2);
                m_bIsLoading = false;
            } else {
                m_lvList.finishAllLoading();
            }
        }
    }

    private void processZoneType(Document pDocument) {
        StructSettingListString stSettingListString = XmlDevice.parseGetListType(pDocument, "GetZoneType");
        // A failed zone-type reply ends the chain, so voice types and zones are never requested.
        if (null == stSettingListString) {
            m_lvList.finishAllLoading();
        } else {
            m_stZoneTypes.getList().addAll(stSettingListString.getList());
            if (m_stZoneTypes.getList().size() > 0) {
                // Selectors are rebuilt from every type gathered so far; with no types the array
                // keeps its previous value.
                List<String> listStr = StringUtil.matchLocalStr(m_stZoneTypes.getList(), m_arrayZoneTypeLocalShort, m_arrayZoneTypeLocal);
                m_arrayZoneTypeSelectors = new String[listStr.size()];
                listStr.toArray(m_arrayZoneTypeSelectors);
            }
            // Voice types are requested even when the zone-type list is empty.
            byte[] pByte = XmlDevice.getList(m_strDevId, 0, "GetVoiceType");
            NetManage.getSingleton().reqTap(m_handler, pByte, 41222);
        }
    }

    private void processVoiceType(Document pDocument) {
        StructSettingListString stSettingListString = XmlDevice.parseGetListType(pDocument, "GetVoiceType");
        // A failed voice-type reply ends the chain before any zone is requested.
        if (null == stSettingListString) {
            m_lvList.finishAllLoading();
        } else {
            m_stVoiceTypes.getList().addAll(stSettingListString.getList());
            if (m_stVoiceTypes.getList().size() > 0) {
                List<String> listStr = StringUtil.matchLocalStr(m_stVoiceTypes.getList(), m_arrayAlarmTypeLocalShort, m_arrayAlarmTypeLocal);
                m_arrayAlarmTypeSelectors = new String[listStr.size()];
                listStr.toArray(m_arrayAlarmTypeSelectors);
            }
            // 获取子区域
            byte[] pByte = XmlDevice.getList(m_strDevId, 0, GET_NAME);
            // Only this first zone page comes from the chain; later pages are requested by onLoad.
            NetManage.getSingleton().reqTap(m_handler, pByte, 41222);
        }
    }

    @Override
    public void onLoad(PullableLoadMoreListView pullableListView) {
        // The check runs from a message posted with a 1 ms delay to a new Handler on the calling
        // thread's looper, so it happens after the current callback returns rather than inside it.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 未在加载且还有数据时才请求下一页
                int currentOffset = m_stMutilHashMapList.getList().size();
                if (!m_bIsLoading && currentOffset < m_stMutilHashMapList.getTotal()) {
                    byte[] pByte = XmlDevice.getList(m_strDevId,
                            currentOffset, GET_NAME);
                    NetManage.getSingleton().reqTap(m_handler, pByte,
                            41222);
                    m_lvList.changeState(1);
                    // The flag stays set until processZone finds more maps to load.
                    m_bIsLoading = true;
                }
            }
        }.sendEmptyMessageDelayed(0, 1L);
    }
}
