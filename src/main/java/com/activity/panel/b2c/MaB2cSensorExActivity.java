/*
 * Lists a device's sensors page by page from GetSensorEx replies and opens an editor for a tapped
 * sensor. onCreate requests offset 0, and onLoad asks for later pages at the current stored count,
 * with m_bIsLoading allowing one request at a time. processSensorType appends every map of a reply
 * to m_stMutlHashMapList, but only maps with a non-null Name become rows. m_listRowIndex maps each
 * row back to its stored map, and onActivityResult writes edits back to both.
 */
package com.activity.panel.b2c;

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
import com.struct.StructXmlParam;
import com.tech.custom.PullableLoadMoreListView;
import com.util.XmlDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaB2cSensorExActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {
	/** 简单Xml适配器 **/
	private AdapterXmlParam m_adapterSimpleXml;

	/** 参数列表 **/
	private List<StructXmlParam> m_listXmlParam;
	/** 多维hashmap列表 **/
	private StructMutilHashMapList m_stMutlHashMapList;
	/** Index in m_stMutlHashMapList of each row shown (rows without a name are skipped) **/
	private List<Integer> m_listRowIndex = new ArrayList<Integer>();

	/** 设备ID **/
	private String m_strDevId;

	/** 上拉加载列表 **/
	private PullableLoadMoreListView m_lvList;

	/** 是不是正在加载 **/
	private boolean m_bIsLoading;

	/** 获取传感器列表节点 **/
	private final String GET_NAME = "GetSensorEx";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bypass);

		// 返回键
		setBackButton();
		setTitle(R.string.wireless_title_sensor);

		// 获取设备ID
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		// 列表
		m_lvList = (PullableLoadMoreListView) findViewById(R.id.lv_list);

		// 初始化多维数据列表
		m_stMutlHashMapList = new StructMutilHashMapList();
		// 初始化参数列表
		m_listXmlParam = new ArrayList<StructXmlParam>();
		// 初始化适配器
		m_adapterSimpleXml = new AdapterXmlParam(this, m_listXmlParam);

		m_lvList.setAdapter(m_adapterSimpleXml);
		m_lvList.setOnLoadListener(this);

		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MaB2cSensorExActivity.this, SettingSingleB2cSensorExActivity.class);
				intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
				// POSITION is the stored-map index, not the row, because nameless maps have no
				// row. The cast to int picks putExtra(String, int); an Integer would otherwise
				// bind to the Serializable overload.
				intent.putExtra("POSITION", (int) m_listRowIndex.get(position));
				intent.putExtra("HM_DATA", (Serializable) m_stMutlHashMapList.getList().get(m_listRowIndex.get(position)));
				intent.putExtra("IT_DEV_ID", m_strDevId);
				// The request code is the row position; POSITION is the sensor's place in the
				// panel's list, which onActivityResult falls back to the row when none comes back.
				startActivityForResult(intent, position);
			}
		});

		// m_bIsLoading is set after sending, so onLoad sends nothing more until this reply is
		// processed.
		byte[] bytesXml = XmlDevice.getList(m_strDevId, 0, GET_NAME);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);

		m_bIsLoading = true;
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == NetManage.MSG_XML) {
				StructDocument stDocument = (StructDocument) msg.obj;
				String[] arrayLabels = stDocument.getArrayLabels();
				// Only GetSensorEx replies are processed here.
				if (arrayLabels[arrayLabels.length - 1].equals(GET_NAME)) {
					processSensorType(stDocument);
				}
			}
			return false;
		}
	});

	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) {
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);

		if (s32ResultCode == RESULT_OK) {
			int s32Pos = intent.getIntExtra("POSITION", s32RequestCode);
			@SuppressWarnings("unchecked")
			HashMap<String, String> mapLable = (HashMap<String, String>) intent.getSerializableExtra("HM_DATA");
			if (mapLable != null) {
				// The returned map replaces the stored one at its position, and its Name
				// refreshes the text of the row clicked.
				m_stMutlHashMapList.getList().set(s32Pos, mapLable);
				// The row is found by request code rather than s32Pos, because rows and stored
				// maps are indexed differently once any map lacks a Name.
				m_listXmlParam.get(s32RequestCode).setXmlVal(mapLable.get("Name"));
				m_adapterSimpleXml.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 解析传感器列表并追加到列表中
	 * 
	 * @param stDocument
	 */
	private void processSensorType(StructDocument stDocument) {
		StructMutilList stMutilList = XmlDevice.parseMultilList(stDocument.getDocument(), GET_NAME);
		if (stMutilList == null) {
			// An unparsable reply sets state 3, the same state used below when all entries are
			// loaded. It leaves m_bIsLoading true, so later onLoad calls only set state 1.
			m_lvList.changeState(3);
		} else {
			StructXmlParam structEditItem;
			// 遍历传感器列表
			for (int i = 0; i < stMutilList.getList().size(); i++) {
				HashMap<String, String> mapLabel = stMutilList.getList().get(i);

				if (mapLabel.containsKey("Name")) {
					if (mapLabel.get("Name") != null) {
						structEditItem = new StructXmlParam();
						structEditItem.setXmlVal(mapLabel.get("Name"));
						// The number is the stored index plus one, computed before this page is
						// appended. For example, with 10 maps stored and i = 2, the label ends in
						// 13 and m_listRowIndex gets 12. Nameless maps still use up a number.
						structEditItem.setOptionName(getString(R.string.wireless_sensor) + String.valueOf(m_stMutlHashMapList.getList().size() + 1 + i) + ":");
						structEditItem.setLabel("Name");
						m_listXmlParam.add(structEditItem);
						m_listRowIndex.add(m_stMutlHashMapList.getList().size() + i);
					}
				}
			}
			// Appended after the loop so that size() inside the loop still gave the count before
			// this page.
			m_stMutlHashMapList.getList().addAll(stMutilList.getList());
			m_stMutlHashMapList.setTotal(stMutilList.getTotal());
			m_stMutlHashMapList.setOffset(stMutilList.getOffset());
			m_adapterSimpleXml.notifyDataSetChanged();
			m_lvList.changeState(2);
			m_bIsLoading = false;

			// State 3 is set once the stored count reaches the reported total; onLoad's offset
			// check stops requesting at the same point.
			if (m_stMutlHashMapList.getTotal() == m_stMutlHashMapList.getList().size()) {
				m_lvList.changeState(3);
			}
		}
	}

	@Override
	public void onLoad(PullableLoadMoreListView pullableListView) {
		// The next offset is the stored count, nameless maps included, so each page continues
		// where the last ended. For example, 20 stored of 35 requests offset 20.
		int nextOffset = m_stMutlHashMapList.getList().size();
		if (!m_bIsLoading && nextOffset < m_stMutlHashMapList.getTotal()) {
			byte[] bytesXml = XmlDevice.getList(m_strDevId, nextOffset, GET_NAME);
			NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
			m_bIsLoading = true;
		} else if (m_bIsLoading) {
			m_lvList.changeState(1);
		} else {
			m_lvList.changeState(2);
			m_bIsLoading = false;
		}
	}
}
