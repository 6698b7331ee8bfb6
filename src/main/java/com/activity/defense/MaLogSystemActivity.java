/*
 * Shows a device's system log for one chosen day and fetches it from the network page by page. On
 * create, the query window is set to the whole current day. Tapping the loading icon opens a
 * date-wheel dialog, and OK restarts the query at offset 0 for the picked day. onLoad asks for the
 * next page, starting at the number of entries already held. m_handler parses each GetLog reply
 * through processXmlForLogs and appends the entries to m_stLogEvent. It may chain one extra
 * request before handing the list to the adapter, and changeState switches the icon between its
 * idle and animated forms around each request.
 */
package com.activity.defense;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.adapter.AdapterLogXml;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructLogEvent;
import com.struct.StructMuxData;
import com.struct.StructMuxList;
import com.tech.custom.PullableLoadMoreListView;
import com.util.ButtonUtil;
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.util.WheelUtil;
import com.util.XmlDevice;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 系统日志
 *
 */
public class MaLogSystemActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener
{
	/**
	 * Created with no data; it sees entries only when m_handler calls updateData after a reply
	 * chain finishes.
	 */
	private AdapterLogXml		m_adapterLogXml;		//日志adapter
	
	/**
	 * The label order from the GetLog resource array is passed to every setSimpleParaOrderly call,
	 * so request fields always follow that order.
	 */
	private String[]         	m_arrayLabel      = null;
	/**
	 * This one map is cleared and refilled with TimeS, TimeE, Type and Offset before each request.
	 */
	private HashMap<String, String>	m_hmEditLabel	  = null;                           	//编辑好的xml格式

	private	ImageView	  m_ivLoading    = null;
	private	AnimationDrawable m_loadAnim     = null;
	
	private Dialog            m_dialogWin    = null;                              	//弹出窗口
	private WheelUtil         m_wheelUtil    = null;

	private	PullableLoadMoreListView   m_lvSettingLog        = null;
	
	/**
	 * Accumulates every entry received for the current window. Its list size becomes the next
	 * Offset, and comparing that size with its total tells whether more data remains.
	 */
	private	StructLogEvent	m_stLogEvent = null;
	/**
	 * Counts follow-up requests chained inside m_handler. It is reset to 0 on each new request, so
	 * at most one extra page is fetched per load.
	 */
	private	int  m_s32ReqCnt	= 0;	//请求的次数
	private	boolean		m_bIsLoading	= false;	//是否正在加载
	/**
	 * While this is false, onLoad always sends a request, even though m_bIsLoading starts out
	 * true.
	 */
	private	boolean		m_bIsFirstLoad	= false;	//是否第一次下拉刷新
	private String     	m_strDevId    	= null;            		//设备Id
	/**
	 * The format is year, two-digit month and day, then hour, minute and second, all
	 * dot-separated; end is 23.59.59 of the same day.
	 */
	private String   	m_strTimeS      = null;		//开始时间
	private String   	m_strTimeE      = null;		//结束时间

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bypass);
		setBackButton();
		setTitle(R.string.setting_dev_log_sys);

		// The loading icon also acts as the date-picker button. It shows a transparent image until
		// changeState(0) sets the select_time image.
		m_ivLoading = (ImageView)ViewUtil.setViewListener(this, R.id.iv_loading, m_onClickListener);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setVisibility(View.VISIBLE);

		// Sent as the device id in every GetLog request.
		m_strDevId = this.getIntent().getStringExtra("IT_DEV_ID");

		m_lvSettingLog        = (PullableLoadMoreListView)this.findViewById(R.id.lv_list);
		m_arrayLabel      = this.getResources().getStringArray(R.array.GetLogLabel);
		m_hmEditLabel = new HashMap<String, String>();
		
		m_adapterLogXml = new AdapterLogXml(this, null, 2);
        m_lvSettingLog.setAdapter(m_adapterLogXml);
        m_lvSettingLog.setOnLoadListener(this);
        
		//初始化弹出窗口，创建选择时间布局
		View vDateTime = this.getLayoutInflater().inflate(R.layout.dialog_time, null);
		m_wheelUtil = new WheelUtil(vDateTime);
		m_wheelUtil.initDateTimePicker();
		
		ButtonUtil.setButtonListener(vDateTime, R.id.btn_ok, m_onClickListener);
		ButtonUtil.setButtonListener(vDateTime, R.id.btn_no, m_onClickListener);
		m_dialogWin = new Dialog(this, R.style.myDialogTheme);
		m_dialogWin.setContentView(vDateTime);
		
		Calendar calendar = Calendar.getInstance();
		int s32Year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
		int s32Month = calendar.get(Calendar.MONTH) + 1;
		int s32Day = calendar.get(Calendar.DAY_OF_MONTH);
		m_strTimeS = String.format("%d.%02d.%02d.00.00.00", s32Year, s32Month, s32Day);
		m_strTimeE = String.format("%d.%02d.%02d.23.59.59", s32Year, s32Month, s32Day);
		
		m_stLogEvent = new StructLogEvent();
		m_bIsLoading = true;
		m_s32ReqCnt = 0;
		m_bIsFirstLoad = false;
	}
	
	/**
	 * Shared by the loading icon and the dialog's OK and No buttons, which are told apart by view
	 * id.
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int s32Id = v.getId();
			switch (s32Id) {
			case R.id.iv_loading:
				//显示弹出窗口
				m_dialogWin.show();
				break;
			case R.id.btn_ok:
				m_dialogWin.dismiss();

				// The picked day replaces the window and keeps the same whole-day span as the one
				// set in onCreate.
				m_strTimeS = String.format("%d.%02d.%02d.00.00.00", m_wheelUtil.getYear(), m_wheelUtil.getMonth(), m_wheelUtil.getDay());
				m_strTimeE = String.format("%d.%02d.%02d.23.59.59", m_wheelUtil.getYear(), m_wheelUtil.getMonth(), m_wheelUtil.getDay());
				if (null != m_hmEditLabel)
				{
					m_hmEditLabel.clear();
					m_hmEditLabel.put("TimeS", "DTA,19|" + m_strTimeS);
					m_hmEditLabel.put("TimeE", "DTA,19|" + m_strTimeE);
					m_hmEditLabel.put("Type", "TYP,SYSTEM|2");
					// Offset 0 restarts the query from the first entry of the new day.
					m_hmEditLabel.put("Offset", "S32,0,65535|0");
		        	byte[] bReq = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", "GetLog", m_hmEditLabel, m_arrayLabel);
					NetManage.getSingleton().reqTap(m_handler, bReq, 41222);
					changeState(1);
				}
				
		        //清理接收List
		        m_stLogEvent.getList().clear();
		        m_adapterLogXml.notifyDataSetChanged();
		        m_bIsLoading = true;
		        m_s32ReqCnt = 0;
		        m_lvSettingLog.changeState(PullableLoadMoreListView.INIT);
				break;
			case R.id.btn_no:
				m_dialogWin.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onLoad(PullableLoadMoreListView pullableLoadMoreListView)
	{
		// The delayed message defers the work to a later pass of the current thread's message loop
		// instead of running it inside the list callback.
		new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Once a first load has happened, nothing is requested while a request is in
				// flight or when list size is at least total. The list footer goes to state 1 in
				// the first case and state 2 in the second.
				if(m_bIsFirstLoad && (m_bIsLoading || m_stLogEvent.getList().size() >= m_stLogEvent.getTotal()))
				{
					if (m_bIsLoading)
					{
						m_lvSettingLog.changeState(1);
					}
					else
					{
						//没有更多数据了
				        m_lvSettingLog.changeState(2);
				        m_bIsLoading = false;
					}
				}
				else
				{
			        //请求
    				if (null != m_hmEditLabel)
    				{
    					m_hmEditLabel.clear();
    					m_hmEditLabel.put("TimeS", "DTA,19|" + m_strTimeS);
    					m_hmEditLabel.put("TimeE", "DTA,19|" + m_strTimeE);
    					m_hmEditLabel.put("Type", "TYP,SYSTEM|2");
    					// The offset equals the entries already held. For example, with 20 held,
    					// the next page starts at 20.
    					m_hmEditLabel.put("Offset", "S32,0,65535|" + m_stLogEvent.getList().size());
                    	byte[] bReq = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", "GetLog", m_hmEditLabel, m_arrayLabel);
    					NetManage.getSingleton().reqTap(m_handler, bReq, 41222);
    					changeState(1);
    				}
    				m_bIsLoading = true;
    				m_s32ReqCnt = 0;
    				m_bIsFirstLoad = true;
				}
			}
		}.sendEmptyMessageDelayed(0, 1);
	}
	
	/**
	 * Returning false lets the message also reach Handler.handleMessage, which this handler does
	 * not override.
	 */
	private	Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what)
			{
			case NetManage.MSG_XML:
				//获取请求XML类型
				StructDocument stDocument = (StructDocument) msg.obj;
				String strLabels[] = stDocument.getArrayLabels();
				// The last label of the reply names its command, and only GetLog replies are
				// processed.
				String strLabelLast = strLabels[strLabels.length-1];
				// The animation stops for every XML reply, before its type is checked.
				changeState(0);
				if (strLabelLast.equals("GetLog"))
				{
					StructLogEvent stLogEvent = processXmlForLogs(stDocument);
					// A null result means the reply could not be parsed. The user gets a failure
					// toast and the list goes to state 3.
					if (null == stLogEvent)
					{
						ToastUtil.showTips(R.string.all_refresh_fail);
						m_lvSettingLog.changeState(3);
					}
					else
					{
				        m_stLogEvent.getList().addAll(stLogEvent.getList());
				        // Total and offset are overwritten by each reply, while entries are
				        // appended.
				        m_stLogEvent.setTotal(stLogEvent.getTotal());
				        m_stLogEvent.setOffset(stLogEvent.getOffset());
				        // Trace with total 50 and 20 entries per reply: after the first reply, 20
				        // < 50 and the count is 0, so a request at offset 20 is sent and the count
				        // becomes 1. After the second reply, 40 are held but the count is no
				        // longer below 1, so 40 are shown and the rest wait for onLoad.
				        if(m_s32ReqCnt < 1 && m_stLogEvent.getList().size() < m_stLogEvent.getTotal())		//请求次数小于1且没有取完数据
				        {
				        	//请求
        					if (null != m_hmEditLabel)
        					{
        						m_hmEditLabel.clear();
        						m_hmEditLabel.put("TimeS", "DTA,19|" + m_strTimeS);
        						m_hmEditLabel.put("TimeE", "DTA,19|" + m_strTimeE);
        						m_hmEditLabel.put("Type", "TYP,SYSTEM|2");
        						m_hmEditLabel.put("Offset", "S32,0,65535|" + m_stLogEvent.getList().size());
        	                	byte[] bReq = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", "GetLog", m_hmEditLabel, m_arrayLabel);
        						NetManage.getSingleton().reqTap(m_handler, bReq, 41222);
        						changeState(1);
        					}
        					m_s32ReqCnt++;
        					m_bIsLoading = true;
				        }
				        else
				        {
							m_adapterLogXml.updateData(m_stLogEvent.getList());
							m_adapterLogXml.notifyDataSetChanged();
							m_lvSettingLog.changeState(2);
							m_bIsLoading = false;
							// When everything has been fetched, state 3 replaces the state 2 set
							// just above.
							if (m_stLogEvent.getTotal() <= m_stLogEvent.getList().size())
							{
						        m_lvSettingLog.changeState(3);
							}
				        }
					}
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**查询日志报文
	 * @param stDocument		报文体
	 * @return	StructLogEvent	报文解析
	 */
	private StructLogEvent processXmlForLogs(StructDocument stDocument)
	{
		StructMuxData  mMuxData = XmlDevice.parseMuxDataFour(stDocument.getDocument(), "Client", "GetLog");
		if (null == mMuxData)
		{
			return null;
		}

		StructLogEvent  stLogEvent = new StructLogEvent();
		if (null != mMuxData.getMapLabel())
		{
			HashMap<String, String> hmData = mMuxData.getMapLabel();
			// Any missing summary field leaves the StructLogEvent default in place.
			if (hmData.containsKey("Total") && null != hmData.get("Total"))
			{
				int  total = XmlDevice.getS32Value(hmData.get("Total"));
				stLogEvent.setTotal(total);
			}
			if (hmData.containsKey("Offset") && null != hmData.get("Offset"))
			{
				int  offset = XmlDevice.getS32Value(hmData.get("Offset"));
				stLogEvent.setOffset(offset);
			}
			if (hmData.containsKey("Type") && null != hmData.get("Type"))
			{
				int  type = XmlDevice.getS32Value(hmData.get("Type"));
				stLogEvent.setLogType(type);
			}
		}
		
		if (null != mMuxData.getListData())
		{	
			StructMuxList stTmpList = mMuxData.getListData();
			//赋值
			for (int i = 0; i < stTmpList.getListMapLabelData().size(); ++i)
			{    
				String	time = null;	//时间
				String	cid	= null;	//通道号
				int		num	= 0;	//编号
				int		optCode	= 0;	//错误代码
				int		optType	= 0;	//错误类型
				String	operator	= null;	//操作者
				int		event	= 0;	//事件，操作类型
				
				HashMap<String, String> hmLabel = stTmpList.getListMapLabelData().get(i);
				if (null != hmLabel)
				{
					if (hmLabel.containsKey("Time") && null != hmLabel.get("Time"))
					{
						time = XmlDevice.getStrResult(hmLabel.get("Time"));
					}
					if (hmLabel.containsKey("Cid") && null != hmLabel.get("Cid"))
					{
						cid = XmlDevice.getStrResult(hmLabel.get("Cid"));
					}
					if (hmLabel.containsKey("Num") && null != hmLabel.get("Num"))
					{
						num = XmlDevice.getS32Value(hmLabel.get("Num"));
					}
					if (hmLabel.containsKey("OptCode") && null != hmLabel.get("OptCode"))
					{
						optCode = XmlDevice.getS32Value(hmLabel.get("OptCode"));
					}
					if (hmLabel.containsKey("OptType") && null != hmLabel.get("OptType"))
					{
						optType = XmlDevice.getS32Value(hmLabel.get("OptType"));
					}
					if (hmLabel.containsKey("Operator") && null != hmLabel.get("Operator"))
					{
						operator = XmlDevice.getStrResult(hmLabel.get("Operator"));
					}
					if (hmLabel.containsKey("Event") && null != hmLabel.get("Event"))
					{
						event = XmlDevice.getS32Value(hmLabel.get("Event"));
					}
					stLogEvent.addLog(time, cid, num, optCode, optType, operator, event, null, null);
				}
			}
		}
		return stLogEvent;
	}

	/**
	 * 加载动画
	 */
	private void changeState(int s32State)
	{
		switch (s32State)
		{
			case 0://停止掉动画
				// This relies on m_loadAnim having been set by an earlier call with state 1.
				m_loadAnim.stop();
				m_ivLoading.setClickable(true);
				m_ivLoading.setBackgroundResource(android.R.color.transparent);
				m_ivLoading.setImageResource(R.drawable.select_time);
				break;
			case 1://开始动画
				m_ivLoading.setClickable(false);
				m_ivLoading.setImageResource(android.R.color.transparent);
				m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
				m_loadAnim = (AnimationDrawable)(m_ivLoading.getBackground());
				m_loadAnim.start();
				break;
			default:
				break;
		}
	}
}
