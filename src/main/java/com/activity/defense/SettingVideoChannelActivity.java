/*
 * Shows a device's video channels, fetched page by page from the device. onCreate sets up the list
 * and sends the first Client/GetChInfo request. Each XML reply goes through m_handler to
 * processGetChannel, which appends the rows and keeps asking for the next Offset until Total is
 * reached. m_stMuxList keeps every raw row, while m_listStructXmlParam keeps only rows that have a
 * channel, so the click handler has to map a shown position back to a raw row. When the IP channel
 * editor returns RESULT_OK, the whole list is fetched again from the start.
 */
package com.activity.defense;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructMuxList;
import com.struct.StructXmlParam;
import com.util.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *  功能描述：设备通道
 *
 */
public class SettingVideoChannelActivity extends MaBaseActivity {
	private Context m_context;
	private ListView m_lvSettingSystem;// 列表
	
	/**
	 * Backs the adapter and holds one type-22 item for each received row whose Ch value is
	 * non-null.
	 */
	private List<StructXmlParam> m_listStructXmlParam;// 列表数据
	private AdapterXmlParam m_adapterXmlParam;
	private ImageView  m_ivLoading;//加载框
	private AnimationDrawable m_loadAnim ;

	private String m_strDevId;// 设备ID
	/**
	 * Request parameters, reused for every request: empty for a first-page fetch, and cleared then
	 * given only Offset for each later page.
	 */
	private HashMap<String, String> m_hmEditLabel;// 编辑HashMap
	/**
	 * Accumulates every row received across pages, including rows without Ch, together with the
	 * latest Total and Offset.
	 */
	private StructMuxList m_stMuxList;// 设备列表HashMap
	private String m_strSecondLabel = "Client";

	/**
	 * Used both as the request name and as the label that replies are matched against in
	 * m_handler.
	 */
	private String m_strThirdLabelGet = "GetChInfo";//获取

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);

		this.m_context = SettingVideoChannelActivity.this;

		// 标题设置
		setTitle(R.string.setting_video_channel);

		// 返回按钮
		setBackButton();
		
		m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		// The AnimationDrawable is taken from the background set just above; changeState starts
		// and stops it.
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		

		// 获取数据
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		m_listStructXmlParam = new ArrayList<StructXmlParam>();

		// 列表界面
		m_lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);

		// 编辑HashMap
		m_hmEditLabel = new HashMap<String, String>();

		// 设备列表HashMap
		m_stMuxList = new StructMuxList();

		// 列表适配器
		m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
		m_adapterXmlParam.setIsNumberPage(true);
		m_lvSettingSystem.setAdapter(m_adapterXmlParam);

		m_lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int s32Position, long id) {

				// 获取列表ITEM
				HashMap<String, String> hmData = null;
				// Counts only rows with a Ch value, starting at -1 so the first such row gets
				// index 0. For raw rows [no Ch, Ch 1, Ch 2], position 1 selects the Ch 2 row.
				int s32Shown = -1;
				for (HashMap<String, String> hmRow : m_stMuxList.getListMapLabelData()) {
					if (hmRow.get("Ch") != null && ++s32Shown == s32Position) {
						hmData = hmRow;
						break;
					}
				}
				// A position with no matching shown row is ignored.
				if (hmData == null) {
					return;
				}

				// 是否ip模式
				if (hmData.containsKey("Mode") && hmData.get("Mode")!=null) {
					// The click position counts only the shown rows of m_stMuxList, those with a
					// channel value. Only rows whose Mode parses to 1 open the IP channel editor;
					// other rows ignore the click.
					if (XmlDevice.getS32Value(hmData.get("Mode")) == 1) {
						Intent intent = new Intent();
						intent.putExtra("CH", hmData.get("Ch"));//通道
						intent.putExtra("IP", hmData.get("Ip"));// IP地址
						intent.putExtra("IT_DEV_ID", m_strDevId);// 设备Id
						intent.setClass(
								m_context,
								SettingVideoChannelIpcActivity.class);
						// The click position is passed as the request code, but onActivityResult
						// looks only at the result code.
						startActivityForResult(intent, s32Position);
					}
				}
			}
		});

		// 获取页面参数
		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId,
				m_strSecondLabel, m_strThirdLabelGet, m_hmEditLabel,
				new String[] { "Total", "Offset", "Ln" });

		// 获取列表数据
		NetManage.getSingleton()
				.reqTap(m_handler, bytesXml, 41222);
		
		// The loading animation stays visible until the first XML reply; changeState(0) runs on
		// every reply, so later pages load with no indicator.
		changeState(1);

	}

	/**
	 * Created during activity construction, so callbacks run on the main thread; only MSG_XML is
	 * handled.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 事件回调
			case NetManage.MSG_XML:

				StructDocument stDocument = (StructDocument) msg.obj;
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label of the reply path identifies which request the reply answers.
				String lastLabel = arrayLabels[arrayLabels.length - 1];

				changeState(0);

				// 获取通道
				if (lastLabel.equals(m_strThirdLabelGet)) {
					processGetChannel(stDocument);
				}


				break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});


	/***
	 * 功能描述：获取页面参数
	 * 
	 * @param stDocument
	 */
	private void processGetChannel(StructDocument stDocument) {

		// Turns the Client/GetChInfo reply into rows plus Total and Offset; a null result leaves
		// all state unchanged.
		StructMuxList stMutilList = XmlDevice.parseListDataFourLabel(
				stDocument.getDocument(), "Client",
				m_strThirdLabelGet);
		if (stMutilList!=null) {
			//如果 m_stMuxList获取Total相等，则注销当前的m_listStructXmlParam的数据和之前的m_stMuxList数据
			if (m_listStructXmlParam!= null && m_stMuxList.getListMapLabelData().size() == stMutilList.getTotal()) {
				m_listStructXmlParam.clear();
				m_stMuxList.getListMapLabelData().clear();
			}
			
			String[] arrayGroups = getResources().getStringArray(
					R.array.ChannelType);
			for (int i = 0; i < stMutilList.getListMapLabelData().size(); i++) {
				HashMap<String, String> m_hmLabel = stMutilList
						.getListMapLabelData().get(i);
				StructXmlParam structEditItem = new StructXmlParam();

				// 如果有通道参数
				if (m_hmLabel.containsKey("Ch")) {
					// Rows with a null Ch are not displayed but are still added to m_stMuxList
					// below, which is why the click handler counts them out.
					if (m_hmLabel.get("Ch") != null) {
						structEditItem
								.setType(22);
						structEditItem.setMapLabel(m_hmLabel);

						m_listStructXmlParam.add(structEditItem);
					}
				}

			}
			// Every parsed row is appended here, not just the displayed ones.
			m_stMuxList.getListMapLabelData().addAll(
					stMutilList.getListMapLabelData());
			m_stMuxList.setTotal(stMutilList.getTotal());
			m_stMuxList.setOffset(stMutilList.getOffset());

	

			// 计算下一页
			int nextOffset = stMutilList.getListMapLabelData().size()
					+ stMutilList.getOffset();
			
			// 有余数就继续访问
			if (nextOffset < stMutilList.getTotal()) {
				// 请求下一页
			
				m_hmEditLabel.clear();
				// The offset uses the typed "S32,0,65535|n" form. With Offset 0, 10 rows per reply
				// and Total 25, requests go out for 10 and then 20; after that, 25 is not below 25
				// and paging stops.
				m_hmEditLabel.put("Offset", "S32,0,65535|" + nextOffset);
				byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId,
						m_strSecondLabel, m_strThirdLabelGet, m_hmEditLabel,
						new String[] { "Offset" });
				// 获取页面参数
				NetManage.getSingleton().reqTap(m_handler, bytesXml,
						41222);
			} else {
				// The adapter is refreshed only after the last page, so intermediate pages are
				// added to the list without being shown yet.
				m_adapterXmlParam.notifyDataSetChanged();
			}
		}
	}


	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode,
			Intent intent) {
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);

		// On success the list is refetched from the first page with an empty map; because the held
		// count equals Total, processGetChannel clears the old data first. Any other result does
		// nothing.
		if (s32ResultCode == RESULT_OK) {
			// 获取页面参数
			m_hmEditLabel.clear();
			byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId,
					m_strSecondLabel, m_strThirdLabelGet, m_hmEditLabel,
					new String[] { "Total", "Offset", "Ln" });

			// 获取列表数据
			NetManage.getSingleton().reqTap(m_handler, bytesXml,
					41222);
			
			changeState(1);
		}
	}
	
	/**
	 * 0 hides the loading animation and 1 shows it; any other value is ignored.
	 */
	private void changeState(int s32State){
		switch(s32State){
		case 0://关闭加载框
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			break;
			
		case 1://打开加载框
			m_ivLoading.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		}
	}

}
