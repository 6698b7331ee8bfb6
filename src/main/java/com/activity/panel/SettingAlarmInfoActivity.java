/*
 * Lists the alarm event types of one device and opens a detail screen for a tapped type. onCreate
 * sends a first GetEvents request from offset 0 for the IT_DEV_ID device. m_handler receives the
 * XML replies, appends each page to m_stAlarmEventTypes, and keeps requesting the next offset for
 * a bounded number of pages before rebuilding the visible rows from the collected codes. Pulling
 * past the end calls onLoad, which asks for another page only when no load is running, fewer codes
 * are held than the reported total, and the server allows continuing. m_bIsLoading and m_reqCnt
 * are shared between these paths.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterSimpleEdit;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructEditItem;
import com.struct.StructSettingListString;
import com.tech.custom.PullableLoadMoreListView;
import com.util.AlarmUtil;
import com.util.XmlDevice;

import java.util.ArrayList;
import java.util.List;

public class SettingAlarmInfoActivity extends MaBaseActivity implements
		PullableLoadMoreListView.OnLoadListener {

	private List<StructEditItem> m_listEvent;
	private AdapterSimpleEdit m_simpleTextAdapter;

	private String m_strDevId;
	private List<String> m_listEventNames;

	/**
	 * Collects codes across pages, together with the latest offset, total and continue flag from
	 * the server; after a rebuild its list index equals the row index in m_listEvent, which the
	 * click handler uses to pick the CID.
	 */
	private StructSettingListString m_stAlarmEventTypes;
	/**
	 * Counts follow-up requests in the current burst; it is reset to 0 when a burst starts and
	 * capped at 6 in the handler.
	 */
	private int m_reqCnt;
	private PullableLoadMoreListView m_lvAlarmEvents;
	/**
	 * Set while a page request is in flight; onLoad will not send another request while it is
	 * true.
	 */
	private boolean m_bIsLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bypass);

		setBackButton();
		setTitle(R.string.alarm_system);

		Intent it = this.getIntent();
		m_strDevId = it.getStringExtra("IT_DEV_ID");

		m_lvAlarmEvents = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		m_lvAlarmEvents.setOnLoadListener(this);
		m_listEvent = new ArrayList<StructEditItem>();
		m_simpleTextAdapter = new AdapterSimpleEdit(this, m_listEvent);
		m_lvAlarmEvents.setAdapter(m_simpleTextAdapter);

		m_lvAlarmEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemClicked,
					int position, long id) {

				// Only rows of type 9, which are the rows the handler builds, open the detail
				// screen with the row title, the raw code at the same index and the device id,
				// under request code 1.
				if (m_listEvent.get(position).getType() == 9) {
					Intent itSettingSingalWlInfo = new Intent(
							SettingAlarmInfoActivity.this,
							SettingSingleAlarmInfoActivity.class);
					itSettingSingalWlInfo.putExtra("TITLE", m_listEvent.get(
							position).getTitle());
					itSettingSingalWlInfo.putExtra("CID",
							m_stAlarmEventTypes.getList().get(position));
					itSettingSingalWlInfo.putExtra("IT_DEV_ID",
							m_strDevId);
					startActivityForResult(itSettingSingalWlInfo, 1);
				}
			}
		});
		// Replies come back as messages on the main-thread handler, so they are processed only
		// after onCreate returns, when the holders created below already exist.
		byte[] request = XmlDevice.getList(m_strDevId, 0, "GetEvents");
		
		NetManage
				.getSingleton()
				.reqTap(m_handler, request,
						41222);

		m_stAlarmEventTypes = new StructSettingListString();
		m_listEventNames = new ArrayList<String>();

		m_bIsLoading = true;
		m_reqCnt = 0;
	}

	@Override
	public void onLoad(PullableLoadMoreListView pullableListView) {
		// Posted so the load-more state is evaluated after the pull gesture returns
		new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// For example, with 20 codes held, a total of 35, the continue flag set and no
				// load running, the next page is requested from the stored offset. Otherwise the
				// list shows state 1 while a load is running and state 2 when none is.
				if (!m_bIsLoading
						&& m_stAlarmEventTypes.getList().size() < m_stAlarmEventTypes
								.getTotal()
						&& m_stAlarmEventTypes.isM_bReqContinue()) {

					byte[] request = XmlDevice.getList(m_strDevId,
							m_stAlarmEventTypes.getOffset(), "GetEvents");
					
					NetManage
							.getSingleton()
							.reqTap(m_handler,request,
									41222);
					m_bIsLoading = true;
					m_reqCnt = 0;
				} else if (m_bIsLoading) {
					m_lvAlarmEvents.changeState(1);
				} else {
					m_lvAlarmEvents.changeState(2);
					m_bIsLoading = false;
				}
			}
		}.sendEmptyMessageDelayed(0, 1);
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NetManage.MSG_XML: {
				StructDocument stDocument = (StructDocument) msg.obj;
				String arrayAllLabels[] = stDocument.getArrayLabels();
				// Only replies whose last label is GetEvents are handled; any other XML message
				// falls through unchanged.
				String strLastLabel = arrayAllLabels[arrayAllLabels.length - 1];
				if (strLastLabel.equals("GetEvents")) {
					StructSettingListString stTmp = XmlDevice.parseGetListType(
							stDocument.getDocument(), "GetEvents");
					if (null == stTmp) {
						m_lvAlarmEvents.changeState(3);
						break;
					}
					// A reply whose offset is below the number of codes already held, e.g. offset
					// 20 with 40 held, is not merged; a new request starts from that reply's
					// offset instead.
					if (stTmp.isM_bReqContinue()
							&& m_stAlarmEventTypes.getList().size() > stTmp
									.getOffset()) {
						byte[] request = XmlDevice.getList(m_strDevId,
								stTmp.getOffset(), "GetEvents");
						NetManage
								.getSingleton()
								.reqTap(m_handler,request,
										41222);
						break;
					}
					m_simpleTextAdapter.notifyDataSetChanged();

					// Appending the page and copying the server's offset, total and continue flag
					// lets onLoad and later requests start from the latest offset.
					m_stAlarmEventTypes.getList().addAll(stTmp.getList());
					m_stAlarmEventTypes.setM_bReqContinue(stTmp
							.isM_bReqContinue());
					m_stAlarmEventTypes.setOffset(stTmp.getOffset());
					m_stAlarmEventTypes.setTotal(stTmp.getTotal());

					// At most 6 follow-up requests are chained per burst, so with the opening
					// request up to 7 pages can arrive before any rows are rebuilt.
					if (m_reqCnt < 6 && stTmp.isM_bReqContinue()) {
						byte[] request = XmlDevice.getList(m_strDevId,
								stTmp.getOffset(), "GetEvents");
						
						NetManage
								.getSingleton()
								.reqTap(m_handler, request,
										41222);
						m_reqCnt++;
						m_bIsLoading = true;
					} else if (m_stAlarmEventTypes.getList().size() > 0) {
						m_listEventNames.clear();
						for (int i = 0; i < m_stAlarmEventTypes.getList()
								.size(); i++) {
							String cid = m_stAlarmEventTypes.getList().get(i);
							try {
								if (cid != null
										&& AlarmUtil.getAlarmtString(cid) != null)
									m_listEventNames.add(AlarmUtil
											.getAlarmtString(cid));
								else
									m_listEventNames.add(cid);
							} catch (Exception e) {
								e.printStackTrace();
								m_listEventNames.add(cid);
							}
						}
						// Rows are rebuilt from scratch with type 9 so that row i always matches
						// code i in m_stAlarmEventTypes.
						m_listEvent.clear();
						for (int i = 0; i < m_listEventNames.size(); i++) {
							StructEditItem stItem = new StructEditItem(
									m_listEventNames.get(i), "",
									9);
							m_listEvent.add(stItem);
						}
						m_simpleTextAdapter.notifyDataSetChanged();
						m_lvAlarmEvents.changeState(2);
						m_bIsLoading = false;
						// When every reported code is held, state 3 replaces the state 2 set just
						// above.
						if (m_stAlarmEventTypes.getTotal() == m_stAlarmEventTypes
								.getList().size()) {
							m_lvAlarmEvents.changeState(3);
						}
					}

				}
			}
				break;

			}
			// Returning false lets the Handler's own handleMessage run as well, which this
			// instance does not override.
			return false;
		}
	});
}
