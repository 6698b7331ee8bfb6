/*
 * Fetches a device's Wi-Fi list page by page through NetManage, shows each entry that has an
 * "Ssid", and returns the tapped entry as the activity result. reqWifiList sends the first request
 * at offset 0. The handler passes replies whose last label is GetWiFiList to processGetWifiList,
 * which appends the page and requests the next offset until offset plus page size reaches the
 * total. Two lists are filled in the same order: m_listStructXmlParam feeds the adapter, and the
 * label maps in m_stMuxList are looked up by the clicked position. Refresh starts again from
 * offset 0.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructMutilList;
import com.struct.StructMuxList;
import com.struct.StructXmlParam;
import com.util.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 获取WIFI列表
public class MaWifiListActivity extends MaBaseActivity
{
	/**WiFi列表listView**/
	private ListView m_lvSimpleList;
	
	/**设备ID*/
	private String m_strDevId;
	
	/**第二标签名称*/
	private String m_strSecondLabel = "Client";
	
	/**第三标签名称*/
	private String m_strThirdLabelGet = "GetWiFiList";
	
	/**
	 * Holds the single Offset parameter for each request; it is cleared and refilled before every
	 * send.
	 */
	private HashMap<String, String> m_hmEditLabel;
	
	/**设置页面Activity向组件过渡标签结构体*/
	private StructMuxList m_stMuxList;
	
	/**设置具体界面适配器**/
	private AdapterXmlParam m_adapterXmlParam;
	
	/** 参数List集合 */
	private List<StructXmlParam> m_listStructXmlParam;
	
	private LoadingDialog m_dialogWait;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.all_wifi_list);
		setBackButton();
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_lvSimpleList = (ListView) findViewById(R.id.lv_setting_system);
		
		Button btnRefresh = (Button) findViewById(R.id.btn_right);
		btnRefresh.setText(getString(R.string.all_refresh));
		btnRefresh.setVisibility(View.VISIBLE);
		btnRefresh.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				reqWifiList();
			}
		});
		
		m_hmEditLabel = new HashMap<String, String>();
		m_stMuxList = new StructMuxList();
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_adapterXmlParam = new AdapterXmlParam(this,m_listStructXmlParam);
		m_lvSimpleList.setAdapter(m_adapterXmlParam);
		m_lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) 
			{
				Intent intent = new Intent();
				// The position indexes m_stMuxList correctly only because both lists receive the
				// same entries in the same order.
				HashMap<String, String> hmData = m_stMuxList.getListMapLabelData().get(s32Position);
				if (hmData.containsKey("Ssid"))
				{
					intent.putExtra("PARA_SAVE", hmData.get("Ssid"));
					intent.putExtra("PARA", hmData.get("Ssid"));
				}
				if(hmData.containsKey("AuthMode"))
				{
					intent.putExtra("AUTH_MODE", hmData.get("AuthMode"));
				}
				// -1 is the value of Activity.RESULT_OK; PARA_SAVE and PARA both carry the chosen
				// SSID.
				setResult(-1, intent);
				finish();
			}
		});
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		reqWifiList();
	}
	
	/** 请求WiFi列表 */
	private void reqWifiList()
	{
		m_hmEditLabel.clear();
		// The part after the '|' is the start offset; a refresh always asks from 0, so the list is
		// rebuilt from scratch.
		m_hmEditLabel.put("Offset", "S32,0,65535|0");
		byte[] byXml = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelGet, m_hmEditLabel, new String[] {"Offset"});
		// The reply comes back to m_handler as an MSG_XML message.
		NetManage.getSingleton().reqTap(m_handler, byXml, 0xa106);
		m_dialogWait.show();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.what == NetManage.MSG_XML)
			{
				StructDocument stDocument = (StructDocument) msg.obj;
				
				/**获取XML字符串集合*/
				String[] arrayLabels = stDocument.getArrayLabels();
				// Only the last label is compared, so replies to other commands are ignored;
				// returning false leaves the message unconsumed.
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				if (lastLabel.equals(m_strThirdLabelGet))
				{// 第三标签为GetWiFiList
					// Dismissed before processing; processGetWifiList shows it again if another
					// page is requested.
					m_dialogWait.dismiss();
					processGetWifiList(stDocument);
				}
			}
			return false;
		}
	});
	
	/**比较第2、3标签，填充XML内容*/
	private void processGetWifiList(StructDocument stDocument)
	{
		StructMutilList stMutilList = XmlDevice.parseMultilList(stDocument.getDocument(), m_strSecondLabel, m_strThirdLabelGet);
		// A reply that cannot be parsed leaves the current list as it is and ends the paging.
		if (stMutilList == null)
		{
			if (m_dialogWait != null && m_dialogWait.isShowing())
			{
				m_dialogWait.dismiss();
			}
			return;
		}
		
		// Offset 0 marks the first page of a new fetch, so both lists are emptied together and a
		// refresh does not duplicate entries.
		if (stMutilList.getOffset() == 0)
		{// 偏移值为0，清除链表内容
			m_stMuxList.getListMapLabelData().clear();
			m_listStructXmlParam.clear();
			m_adapterXmlParam.notifyDataSetChanged();
		}
		
		for (int i = 0; i < stMutilList.getList().size(); i++)
		{
			HashMap<String, String> m_hmLabel = stMutilList.getList().get(i);
			// Entries without an SSID are left out of both lists, which keeps the click positions
			// aligned.
			if (!m_hmLabel.containsKey("Ssid") || m_hmLabel.get("Ssid") == null)
			{// 不包含Ssid字段或者字段值为空
				continue;
			}
			StructXmlParam structEditItem = new StructXmlParam();
			structEditItem.setType(0x20);
			structEditItem.setMapLabel(m_hmLabel);
			m_listStructXmlParam.add(structEditItem);
			m_stMuxList.getListMapLabelData().add(m_hmLabel);
		}
		m_adapterXmlParam.notifyDataSetChanged();
		
		m_stMuxList.setTotal(stMutilList.getTotal());
		m_stMuxList.setOffset(stMutilList.getOffset());
		// Counts every received entry, skipped ones included. For example, with a total of 45 and
		// pages of 20, this gives 20, then 40, then 45, which is not below 45, so paging stops.
		int s32NextOffset = stMutilList.getList().size() + stMutilList.getOffset();
		if (s32NextOffset < stMutilList.getTotal())
		{// 若下一个offset小于总数,则继续调用
			m_hmEditLabel.clear();
			// Each follow-up page goes through the same handler and comes back into this method.
			m_hmEditLabel.put("Offset", "S32,0,65535|" + s32NextOffset);// 新的偏移值
			byte[] byXml = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelGet, m_hmEditLabel, new String[] {"Offset"});
			NetManage.getSingleton().reqTap(m_handler, byXml, 0xa106);
			m_dialogWait.show();
		}
		else
		{// 获取WiFi列表结束
			// Guarded because the dialog may already have been dismissed in the handler before
			// this method ran.
			if (m_dialogWait != null && m_dialogWait.isShowing())
			{
				m_dialogWait.dismiss();
			}
			// New rows are announced to the adapter after each page, including the last.
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}
}
