/*
 * Shows one device's alarm log for a single day and fetches it page by page as XML over the
 * network. A request starts in one of two places: the OK button of the date dialog, or a load-more
 * pull on the list that calls onLoad. Either way a GetLog request is built with start time, end
 * time, type and offset, and sent through NetManage. Replies come back to m_handler, which parses
 * them with processXmlForLogs and appends the rows to m_stLogEvent. The handler then either asks
 * for one more page or refreshes the adapter. The size of m_stLogEvent is the next offset, and
 * m_bIsLoading and m_bIsFirstLoad decide whether a pull sends a request.
 */
package com.activity.defense;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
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
import com.util.StringUtil;
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.util.WheelUtil;
import com.util.XmlDevice;

import java.util.Calendar;
import java.util.HashMap;

public class MaLogAlarmActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener
{
	/**
	 * Dialog holding the date wheel. Tapping the header icon shows it, and the OK and cancel
	 * buttons dismiss it.
	 */
	private Dialog m_dialogWin;
	private WheelUtil m_wheelUtil;

	private AnimationDrawable m_loadAnim;
	private ImageView m_ivLoading;

	private AdapterLogXml m_logAdapter;
	private PullableLoadMoreListView m_lvSettingLog;
	
	/**
	 * Follow-up requests the handler has sent since the last onLoad or date change. It limits the
	 * automatic follow-up to one.
	 */
	private int m_s32ReqCnt;
	/**
	 * Rows gathered so far plus the total the device reported. The list size is sent as the Offset
	 * of the next page.
	 */
	private StructLogEvent m_stLogEvent;
	/**
	 * Start and end of the queried day as year.month.day.hour.minute.second, with month and day
	 * zero-padded. Together they cover 00.00.00 to 23.59.59.
	 */
	private String m_strTimeS;
	private String m_strTimeE;
	/**
	 * Stays false until onLoad has sent a request. While it is false, onLoad always sends one.
	 */
	private boolean m_bIsFirstLoad;
	private boolean m_bIsLoading;
	
	private String m_strDevId;
	/**
	 * Label order handed to setSimpleParaOrderly, read from resources once in onCreate.
	 */
	private String[] m_arrayLabel;
	/**
	 * One parameter map reused by every request. It is cleared before each request so no earlier
	 * key carries over.
	 */
	private HashMap<String, String> m_hmEditLabel;
	
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	int s32Id;
        	
        	s32Id = v.getId();
            switch(s32Id) {
            // Only reachable when the icon is clickable, which changeState allows only in the idle
            // state.
            case R.id.iv_loading:
            	m_dialogWin.show();

	            break;
            case R.id.btn_no:
	            m_dialogWin.dismiss();
	            
	            break;
            case R.id.btn_ok:
            	m_dialogWin.dismiss();
            	
            	// A new date replaces the range, and the request below asks from offset 0 because
            	// the held rows are cleared afterwards.
            	m_strTimeS = String.format("%d.%02d.%02d.00.00.00", 
            			m_wheelUtil.getYear(), m_wheelUtil.getMonth(), m_wheelUtil.getDay());
            	m_strTimeE = String.format("%d.%02d.%02d.23.59.59", 
            			m_wheelUtil.getYear(), m_wheelUtil.getMonth(), m_wheelUtil.getDay());

            	if(m_hmEditLabel != null)
            	{
            		m_hmEditLabel.clear();
            		// Each value is a type descriptor, a bar and the value. For the times, 19
            		// matches the length of the formatted string with a four-digit year. The
            		// Offset descriptor carries the range 0 to 65535.
            		m_hmEditLabel.put("TimeS", "DTA,19|" + m_strTimeS);
            		m_hmEditLabel.put("TimeE", "DTA,19|" + m_strTimeE);
            		m_hmEditLabel.put("Type", "TYP,ALARM|0");
            		m_hmEditLabel.put("Offset", "S32,0,65535|" + 0);

            		byte[] bXml = XmlDevice.setSimpleParaOrderly(
            				m_strDevId, "Client", "GetLog", m_hmEditLabel, m_arrayLabel);
            		// The reply arrives on m_handler as MSG_XML. The same third argument is passed
            		// by every request in this class.
            		NetManage.getSingleton().reqTap(m_handler, bXml, 41222);
            		changeState(1);
            	}

            	// Reset so the new day starts empty: rows, total and follow-up count go back to
            	// zero and the list footer returns to INIT.
            	m_bIsLoading = true;
            	m_stLogEvent.getList().clear();
                m_logAdapter.notifyDataSetChanged();
            	m_stLogEvent.setTotal(0);
            	m_s32ReqCnt = 0;
            	m_lvSettingLog.changeState(PullableLoadMoreListView.INIT);

	            break;
            }
        }
    };
	
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
        	StructLogEvent stTmpEvent;
        	StructDocument stDocument;
            
        	switch(msg.what) {
	        case NetManage.MSG_XML:
        		stDocument = (StructDocument)msg.obj;
        		// The last label names the command that was answered, and only GetLog is handled.
        		// The icon returns to idle for any XML reply, whatever the command.
        		String[] arrayLabels = stDocument.getArrayLabels();
    			String lastLabel = arrayLabels[arrayLabels.length-1];
    			changeState(0);
    			
    			if(lastLabel.equals("GetLog"))
    			{
		    		stTmpEvent = processXmlForLogs(stDocument);
		    		// A null result means the reply held no Client/GetLog data. A null result or a
		    		// nonzero error number goes to the failure branch, which keeps the rows
		    		// already shown and sets the footer to state 3.
		    		if(stTmpEvent != null && stTmpEvent.getErrNum() == 0)
		    		{
		    			m_stLogEvent.getList().addAll(stTmpEvent.getList());
		    			m_stLogEvent.setTotal(stTmpEvent.getTotal());
		    			m_stLogEvent.setOffset(stTmpEvent.getOffset());

		    			// Fetch one more page right away if the first reply did not cover the total
		    			if(m_s32ReqCnt < 1 && m_stLogEvent.getList().size() < m_stLogEvent.getTotal())
		    			{
		    				// Example: the total is 50, the first reply brings 20 rows and the
		    				// count is 0, so a request with Offset 20 goes out and the count
		    				// becomes 1. The next reply falls to the else branch even if rows are
		    				// still missing, leaving the rest to a pull.
		    				if(m_hmEditLabel != null)
		    	            {
	    	            		m_hmEditLabel.clear();
	    	            		m_hmEditLabel.put("TimeS", "DTA,19|" + m_strTimeS);
	    	            		m_hmEditLabel.put("TimeE", "DTA,19|" + m_strTimeE);
	    	            		m_hmEditLabel.put("Type", "TYP,ALARM|0");
	    	            		m_hmEditLabel.put("Offset", "S32,0,65535|" + m_stLogEvent.getList().size());

	    	            		byte[] bXml = XmlDevice.setSimpleParaOrderly(
	    	            				m_strDevId, "Client", "GetLog", m_hmEditLabel, m_arrayLabel);
	    	            		NetManage.getSingleton().reqTap(m_handler, bXml, 41222);
	    	            		changeState(1);
	    	            	}
		    	            
		    	            m_s32ReqCnt++;
		    	            m_bIsLoading = true;
		    			}
		    			else
		    			{
		    				// The adapter is refreshed only here, not while a follow-up is
		    				// pending. The footer moves to state 2, and then to 3 once every
		    				// reported row is held.
		    				m_logAdapter.updateData(m_stLogEvent.getList());
		    				m_logAdapter.notifyDataSetChanged();
		    				m_lvSettingLog.changeState(2);
		    				m_bIsLoading = false;
		    				
		    				if(m_stLogEvent.getTotal() <= m_stLogEvent.getList().size()) {
		    					m_lvSettingLog.changeState(3);
		    				}
		    			}
		    		}
		    		else
	    			{
		    			ToastUtil.showTips(R.string.all_refresh_fail);
		    			m_logAdapter.updateData(m_stLogEvent.getList());
		    			m_logAdapter.notifyDataSetChanged();
		    			m_bIsLoading = false;
		    			m_lvSettingLog.changeState(3);
	    			}
    			}
		        break;
        	}
        	return false;
        }
    });
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_bypass);
        setBackButton();
        setTitle(R.string.setting_dev_log_alarm);
        
        m_ivLoading = (ImageView)ViewUtil.setViewListener(this, R.id.iv_loading, m_onClickListener);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setVisibility(View.VISIBLE);
        
        // The device id is sent in every request and passed on as both DevId and AlarmId when a
        // row is opened.
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        
        m_lvSettingLog = (PullableLoadMoreListView)findViewById(R.id.lv_list);
        
        m_arrayLabel = getResources().getStringArray(R.array.GetLogLabel);
        m_hmEditLabel = new HashMap<String, String>();
        
        // The adapter starts without data and receives the list through updateData after each
        // finished fetch.
        m_logAdapter = new AdapterLogXml(this, null, 0);
        m_lvSettingLog.setAdapter(m_logAdapter);
        m_lvSettingLog.setOnLoadListener(this);
        // A row opens that alarm's record with the device, name, alarm code and time of the row.
        m_lvSettingLog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
        		// The click position indexes m_stLogEvent directly, so the adapter must show that
        		// same list in the same order.
        		StructLogEvent.StructSingleLog stLog = m_stLogEvent.getList().get(s32Position);
        		HashMap<String, Object> hmData = new HashMap<String, Object>();
        		hmData.put("DevId", XmlDevice.setStrValue(m_strDevId));
        		hmData.put("DevAlias", XmlDevice.setStrValue(stLog.getDevName()));
        		hmData.put("AlarmCodeId", XmlDevice.setStrValue(stLog.getLogCid()));
        		hmData.put("AlarmTime", XmlDevice.setStrValue(StringUtil.formatDateTime(stLog.getLogTime())));
        		hmData.put("AlarmId", XmlDevice.setStrValue(m_strDevId));
        		Intent intent = new Intent(MaLogAlarmActivity.this, MaSingleAlarmInfoActivity.class);
        		intent.putExtra("IT_HMDATA", hmData);
        		startActivity(intent);
        	}
        });

        // The dialog view is inflated once. The wheel and the OK and cancel buttons are bound to
        // it.
        View view = getLayoutInflater().inflate(R.layout.dialog_time, null);
		m_wheelUtil = new WheelUtil(view);
		m_wheelUtil.initDateTimePicker();
		
        m_dialogWin = new Dialog(this, R.style.myDialogTheme);
        m_dialogWin.setContentView(view);
        
        ButtonUtil.setButtonListener(view, R.id.btn_ok, m_onClickListener);
        ButtonUtil.setButtonListener(view, R.id.btn_no, m_onClickListener);

        // Calendar.MONTH is zero-based, hence the plus one. The range defaults to today until a
        // date is picked.
        Calendar calendar = Calendar.getInstance();
        int s32Year = calendar.get(Calendar.YEAR);
        int s32Month = calendar.get(Calendar.MONTH) + 1;
        int s32Day = calendar.get(Calendar.DAY_OF_MONTH);
    	m_strTimeS = String.format("%d.%02d.%02d.00.00.00", s32Year, s32Month, s32Day);
    	m_strTimeE = String.format("%d.%02d.%02d.23.59.59", s32Year, s32Month, s32Day);
    	
        m_stLogEvent = new StructLogEvent();
    	// With m_bIsFirstLoad false, the first onLoad skips its guard and requests page one for
    	// today.
    	m_bIsLoading = true;
    	m_s32ReqCnt = 0;
    	m_bIsFirstLoad = false;
    }
	
	@Override
	public void onLoad(PullableLoadMoreListView pullableListView)
	{
    	// Once a load has happened, a pull sends nothing while a reply is pending or all rows are
    	// held. For example, with a total of 30 and 30 rows held, it only resets the footer to
    	// state 2 and clears m_bIsLoading.
    	if(m_bIsFirstLoad == true && (m_bIsLoading == true || 
				m_stLogEvent.getList().size() >= m_stLogEvent.getTotal()))
    	{
    		m_lvSettingLog.changeState(2);
    		m_bIsLoading = false;
    	}
    	else
    	{
    		m_hmEditLabel.clear();
    		m_hmEditLabel.put("TimeS", "DTA,19|" + m_strTimeS);
    		m_hmEditLabel.put("TimeE", "DTA,19|" + m_strTimeE);
    		m_hmEditLabel.put("Type", "TYP,ALARM|0");
    		// The current row count is the Offset, so the next page continues where the held rows
    		// end.
    		m_hmEditLabel.put("Offset", "S32,0,65535|" + m_stLogEvent.getList().size());

    		byte[] bXml = XmlDevice.setSimpleParaOrderly(
    				m_strDevId, "Client", "GetLog", m_hmEditLabel, m_arrayLabel);
    		NetManage.getSingleton().reqTap(m_handler, bXml, 41222);

    		m_lvSettingLog.changeState(1);
    		changeState(1);
    		// Resetting the count lets the handler send one automatic follow-up again after this
    		// reply.
    		m_s32ReqCnt = 0;
    		m_bIsLoading = true;
    		m_bIsFirstLoad = true;
    	}
	}
	
	/**
	 * Turns a reply document into a new StructLogEvent, or returns null when parseMuxDataFour
	 * finds no Client/GetLog data. Total, Offset and Type are set only when present. Each row map
	 * becomes one addLog call, and absent fields are passed as null or 0.
	 */
	private StructLogEvent processXmlForLogs(StructDocument stDocument)
	{
		StructLogEvent stLogEvent = null;
		StructMuxList pStMuxList;
        StructMuxData pStMuxData;
        HashMap<String, String> m_hmLabel;
        
		pStMuxData = XmlDevice.parseMuxDataFour(stDocument.getDocument(), "Client", "GetLog");
		if(pStMuxData == null)
		{
			return null;
		}
		stLogEvent = new StructLogEvent();

        if(pStMuxData.getMapLabel() != null)
        {
        	int s32Total;
        	int s32Offset;
        	int type;
        	
            HashMap<String, String> hmData = pStMuxData.getMapLabel();
            if(hmData.containsKey("Total") && hmData.get("Total") != null)
            {
            	s32Total = XmlDevice.getS32Value(hmData.get("Total"));
            	stLogEvent.setTotal(s32Total);
            }
            if(hmData.containsKey("Offset") && hmData.get("Offset") != null)
            {
            	s32Offset = XmlDevice.getS32Value(hmData.get("Offset"));
            	stLogEvent.setOffset(s32Offset);
            }
            if(hmData.containsKey("Type") && hmData.get("Type") != null)
            {
            	type= XmlDevice.getS32Value(hmData.get("Type"));
            	stLogEvent.setLogType(type);
            }
        }
        
        if(pStMuxData.getListData() != null)
        {
            String time = null;
            String cid = null;
            int num = 0;
            String DevName = null;
            String AreaName = null;
            int optCode = 0;
            int optType = 0;
            String operator = null;
            int event = 0;

            pStMuxList = pStMuxData.getListData();
            for(int i = 0; i < pStMuxList.getListMapLabelData().size(); i++)
            {
            	// The fields are reset for every row so that values from the previous row never
            	// fill gaps in this one.
            	time = null;
                cid = null;
                num = 0;
                DevName = null;
                AreaName = null;
                optCode = 0;
                optType = 0;
                operator = null;
                event = 0;
                
            	m_hmLabel = pStMuxList.getListMapLabelData().get(i);
            	// A null row map is skipped, so the number of rows added can be smaller than the
            	// list size.
            	if(m_hmLabel == null)
            	{
            		continue;
            	}
            	if(m_hmLabel.containsKey("Time") && m_hmLabel.get("Time") != null)
            	{
            		time = XmlDevice.getStrResult(m_hmLabel.get("Time"));
            	}
                if(m_hmLabel.containsKey("Cid") && m_hmLabel.get("Cid") != null)
                {
                	cid = XmlDevice.getStrResult(m_hmLabel.get("Cid"));
                }
                if(m_hmLabel.containsKey("Num") && m_hmLabel.get("Num") != null)
                {
                	num = XmlDevice.getS32Value(m_hmLabel.get("Num"));
                }
                if(m_hmLabel.containsKey("DevName") && m_hmLabel.get("DevName") != null)
                {
                	DevName = XmlDevice.getStrResult(m_hmLabel.get("DevName"));
                }
                if(m_hmLabel.containsKey("AreaName") && m_hmLabel.get("AreaName") != null)
                {
                	AreaName = XmlDevice.getStrResult(m_hmLabel.get("AreaName"));
                }
                if(m_hmLabel.containsKey("OptCode") && m_hmLabel.get("OptCode") != null)
                {
                	optCode = XmlDevice.getS32Value(m_hmLabel.get("OptCode"));
                }
                if(m_hmLabel.containsKey("OptType") && m_hmLabel.get("OptType") != null)
                {
                	optType = XmlDevice.getS32Value(m_hmLabel.get("OptType"));
                }
                if(m_hmLabel.containsKey("Operator") && m_hmLabel.get("Operator") != null)
                {
                	operator = XmlDevice.getStrResult(m_hmLabel.get("Operator"));
                }
                if(m_hmLabel.containsKey("Event") && m_hmLabel.get("Event") != null)
                {
                	event = XmlDevice.getS32Value(m_hmLabel.get("Event"));
                }
                // addLog takes the fields in its own order, with the operation fields before
                // AreaName and DevName, which differs from the order they are read above.
                stLogEvent.addLog(time, cid, num, optCode, optType, operator, event, AreaName, DevName);
            }
        }
        
        return stLogEvent;
	}
	
	// 0: idle, shows the date picker icon; 1: loading, shows the spinning animation
	private void changeState(int s32State)
	{
		// Case 1 takes the animation from the background it has just set. Case 0 stops the
		// animation stored by the last case 1 call, so a 1 must come before a 0.
		switch(s32State)
		{
		case 0:
            m_loadAnim.stop();
        	m_ivLoading.setClickable(true);
            m_ivLoading.setBackgroundResource(android.R.color.transparent);
            m_ivLoading.setImageResource(R.drawable.select_time);
            
            break;
		case 1:
            m_ivLoading.setClickable(false);
            m_ivLoading.setImageResource(android.R.color.transparent);
            m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
            m_loadAnim = (AnimationDrawable)m_ivLoading.getBackground();
            m_loadAnim.start();
            
            break;
		}
	}
}
