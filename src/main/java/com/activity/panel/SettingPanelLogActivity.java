/*
 * Shows a device's log as a paged list. onCreate triggers the first onLoad, which sends a GetLog
 * request starting at the number of entries already held. Each reply is appended both to
 * m_listXmlParam, as one type-19 row per entry for the adapter, and to m_stMutilHashMapList, as
 * raw maps plus the total and offset. Later pages are requested when the list view calls onLoad.
 * m_bIsLoading and m_bIsFirstLoad gate those calls so that nothing is sent while a request is
 * pending or once the total is reached.
 */
package com.activity.panel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingPanelLogActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {

	private LinearLayout m_llPullHeadView;
	private PullableLoadMoreListView m_lvSettingLog;

	private AdapterXmlParam m_simpleTextAdapter;

	/**
	 * False only before the first request; while it is false, onLoad skips its pending and
	 * end-of-list checks.
	 */
	private boolean m_bIsFirstLoad;
	/**
	 * True from sending a GetLog request until a parsed reply arrives.
	 */
	private boolean m_bIsLoading;

	/**
	 * Holds every received log entry along with the total and offset the device reports. Its list
	 * size is the offset for the next request.
	 */
	private StructMutilHashMapList m_stMutilHashMapList;

	private final String GET_NAME = "GetLog";
	private String m_strDevId;
	private List<StructXmlParam> m_listXmlParam;

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			if (msg.what == NetManage.MSG_XML) {

				StructDocument stDocument = (StructDocument) msg.obj;

				String[] arrayLabels = stDocument.getArrayLabels();
				if (arrayLabels[arrayLabels.length - 1].equals(GET_NAME)) {
					processGetLog(stDocument);
				}
			}

			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bypass);

		m_llPullHeadView = (LinearLayout) findViewById(R.id.ll_pull_head);

		View ll_bypassHeadView = LayoutInflater.from(this).inflate(R.layout.item_setting_logs_head, null);
		m_llPullHeadView.addView(ll_bypassHeadView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		m_lvSettingLog = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		setTitle(R.string.setting_log);
		setBackButton();

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		m_stMutilHashMapList = new StructMutilHashMapList();

		m_listXmlParam = new ArrayList<StructXmlParam>();

		m_simpleTextAdapter = new AdapterXmlParam(SettingPanelLogActivity.this, m_listXmlParam);

		m_lvSettingLog.setAdapter(m_simpleTextAdapter);
		m_lvSettingLog.setOnLoadListener(this);

		// Because m_bIsFirstLoad is false, this first onLoad sends a request regardless of
		// m_bIsLoading.
		m_bIsLoading = true;
		m_bIsFirstLoad = false;
		onLoad(m_lvSettingLog);
	}

	private void processGetLog(StructDocument stDocument) {

		StructMutilList stMutilList = XmlDevice.parseMultilList(stDocument.getDocument(), GET_NAME);

		// A reply that does not parse sets list state 3, the same state used once all rows are
		// loaded, and leaves m_bIsLoading set.
		if (stMutilList == null) {
			m_lvSettingLog.changeState(3);
		} else {

			for (int i = 0; i < stMutilList.getList().size(); i++) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> mapLabel = stMutilList.getList().get(i);

				StructXmlParam structEditItem = new StructXmlParam();
				structEditItem.setType(19);
				structEditItem.setMapLabel(mapLabel);
				m_listXmlParam.add(structEditItem);
			}

			m_stMutilHashMapList.getList().addAll(stMutilList.getList());
			m_stMutilHashMapList.setTotal(stMutilList.getTotal());
			m_stMutilHashMapList.setOffset(stMutilList.getOffset());
			m_simpleTextAdapter.notifyDataSetChanged();
			m_lvSettingLog.changeState(2);
			m_bIsLoading = false;

			// State 3 is set once the held entries equal the device total; for example, with a
			// total of 25, a first page of 10 and a second page of 15 reach it after the second
			// reply.
			if (m_stMutilHashMapList.getTotal() == m_stMutilHashMapList.getList().size()) {
				m_lvSettingLog.changeState(3);
			}
		}
	}

	@Override
	public void onLoad(PullableLoadMoreListView pullableListView) {

		// The work runs in a message delayed by 1 ms on this thread's looper, not inside the
		// listener call itself.
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int nextOffset = m_stMutilHashMapList.getList().size();
				if (m_bIsFirstLoad == true) {
					// After the first request, a call while a request is pending sets list state
					// 1. A call once nextOffset has reached the total sets state 2. Neither case
					// sends anything.
					if (m_bIsLoading == true || nextOffset >= m_stMutilHashMapList.getTotal()) {
						if (m_bIsLoading == true) {
							m_lvSettingLog.changeState(1);
						} else {
							m_lvSettingLog.changeState(2);
							m_bIsLoading = false;
						}
						return;
					}
				}

				// The next page starts at the count of entries already held, for example offset 10
				// after a first reply of 10 entries.
				byte[] bytesXml = XmlDevice.getList(m_strDevId, nextOffset, GET_NAME);
				NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);

				m_bIsLoading = true;
				m_bIsFirstLoad = true;
			}
		};

		handler.sendEmptyMessageDelayed(0, 1);
	}
}
