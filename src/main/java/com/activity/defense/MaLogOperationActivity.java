/*
 * Shows one day's control-operation log for a device, loaded from the device in pages over the
 * network. A date picked in a dialog becomes a start and end time string, which goes into a GetLog
 * request built by XmlDevice and sent through NetManage with m_handler as the reply target. Each
 * reply is parsed into log entries and appended to m_stLogEvent. A load cycle chains at most one
 * extra request before the list is refreshed. Scrolling to the list footer calls onLoad, which
 * asks for the next page at an offset equal to the number of entries already held.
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
 * The loading icon in the title bar doubles as the date button, and changeState swaps it between a
 * spinner and a clickable calendar image.
 */
public class MaLogOperationActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {
    private AdapterLogXml m_logAdapter; 
    private String [] m_arrayLabel;
    private PullableLoadMoreListView m_lvSettingLog; 
    private HashMap<String, String> m_hmEditLabel;
    /**
     * The device id comes from the intent, and the two times are "yyyy.MM.dd.HH.mm.ss"-style
     * strings covering one whole day.
     */
    private String m_strDevId, m_strTimeS, m_strTimeE; 
    private Dialog m_dialogWin;
    private WheelUtil m_wheelUtil;
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;
    private StructLogEvent m_stLogEvent;
    /**
     * m_bIsLoading is true while a reply is awaited; m_bIsFirstLoad is false until onLoad has sent
     * its first request, or again after a parse failure.
     */
    private boolean m_bIsLoading, m_bIsFirstLoad;
    /**
     * Counts requests chained automatically inside the current load cycle; the reply handler only
     * chains while it is below 1.
     */
    private int m_reqCnt;
	/**
	 * 点击事件：选择日期对话框的显示、确认和取消。
     */
    View.OnClickListener m_onClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int s32Id=v.getId();
            switch (s32Id){
            case R.id.iv_loading:
            	m_dialogWin.show();
                break;
            case R.id.btn_ok:
            	m_dialogWin.dismiss();
            	
            	// For month 3 and day 5, "%02d" pads these to "03" and "05", and the end time is
            	// 23.59.59 of the same day.
            	m_strTimeS = String.format("%d.%02d.%02d.00.00.00", m_wheelUtil.getYear(), m_wheelUtil.getMonth(), m_wheelUtil.getDay());
            	m_strTimeE = String.format("%d.%02d.%02d.23.59.59", m_wheelUtil.getYear(), m_wheelUtil.getMonth(), m_wheelUtil.getDay());
            	
            	// The map is shared by every request builder, so it is cleared and refilled here;
            	// the offset is 0 because a new date restarts the log.
            	m_hmEditLabel.clear();
        		m_hmEditLabel.put("TimeS", "DTA,19|" + m_strTimeS);  
        		m_hmEditLabel.put("TimeE", "DTA,19|" + m_strTimeE);  
        		m_hmEditLabel.put("Type" , "TYP,CTRL|1");            
        		m_hmEditLabel.put("Offset" , "S32,0,65535|0");
        		
        		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", "GetLog",  
        				m_hmEditLabel, m_arrayLabel);
        		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
        		// The spinner replaces the date icon and the icon stops accepting clicks until the
        		// reply arrives.
        		changeState(1);
            	
            	// Old entries are dropped before the reply comes so the new day's entries are not
            	// appended to them; m_reqCnt reset allows one chained request again.
            	m_stLogEvent.getList().clear();
            	m_logAdapter.notifyDataSetChanged();
            	m_bIsLoading = true;
            	m_reqCnt = 0;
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

    /**
     * 刷新界面显示。 <br/>
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what== NetManage.MSG_XML){
                 
            	StructDocument stDocument=(StructDocument)msg.obj;
                String []arrayLabels=stDocument.getArrayLabels();
                // The last label of the reply document names the command it answers.
                String strEvent=arrayLabels[arrayLabels.length-1];
                // The spinner is stopped on every XML reply, before the command name is checked.
                changeState(0);
                if(strEvent.equals("GetLog")){
                	StructLogEvent stLogEvent = processXmlForLogs(stDocument);
                	if(stLogEvent==null){
                		ToastUtil.showTips(R.string.all_refresh_fail);
                		// A parse failure puts the footer back into state 2 and lets the next
                		// load-more call send a new request.
                		m_lvSettingLog.changeState(2);
                		m_bIsLoading = false;
                		m_bIsFirstLoad = false;
                	}else {
						// Pages accumulate: the total and offset are overwritten by each reply,
						// while the entries are appended.
						m_stLogEvent.getList().addAll(stLogEvent.getList());
						m_stLogEvent.setTotal(stLogEvent.getTotal());
						m_stLogEvent.setOffset(stLogEvent.getOffset());
						
						// For example, with a total of 50 and a first page of 20, the first reply
						// sends a second request at offset 20 and sets m_reqCnt to 1, so the next
						// reply falls to the else branch whatever its size.
						if (m_reqCnt < 1 && m_stLogEvent.getList().size()< m_stLogEvent.getTotal()) {
							//start more request
							if(m_hmEditLabel!=null){
								m_hmEditLabel.clear();
				        		m_hmEditLabel.put("TimeS", "DTA,19|" + m_strTimeS);  
				        		m_hmEditLabel.put("TimeE", "DTA,19|" + m_strTimeE);  
				        		m_hmEditLabel.put("Type" , "TYP,CTRL|1");            
				        		m_hmEditLabel.put("Offset" , "S32,0,65535|" + m_stLogEvent.getList().size());
				        		
				        		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", "GetLog",  
				        				m_hmEditLabel, m_arrayLabel);
				        		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
				        		changeState(1);
							}
							//continues to get other data
							m_reqCnt ++;
							m_bIsLoading = true;
						} else {
							// The adapter is only refreshed once a cycle ends, so both pages of a
							// cycle show up together.
							m_logAdapter.updateData(m_stLogEvent.getList());
							m_logAdapter.notifyDataSetChanged();
							m_lvSettingLog.changeState(2);
							m_bIsLoading = false;
							// When every entry is held, the footer moves on to state 3 instead of
							// staying at 2.
							if(m_stLogEvent.getTotal() == m_stLogEvent.getList().size()){
			                	m_lvSettingLog.changeState(3);
			                }
						}
					}
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bypass settings layout is reused; it supplies iv_loading and lv_list.
		setContentView(R.layout.activity_setting_bypass);
		
		setBackButton();
		setTitle(R.string.setting_dev_log_ctrl);
		
		m_ivLoading = (ImageView) ViewUtil.setViewListener(this, R.id.iv_loading, m_onClickListener);
		// The icon starts blank; the calendar image only appears after the first reply calls
		// changeState(0).
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setVisibility(View.VISIBLE);
		
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID"); 
        
        m_arrayLabel= getResources().getStringArray(R.array.GetLogLabel); 
        m_hmEditLabel= new HashMap<String, String>();
		
        m_lvSettingLog = (PullableLoadMoreListView)findViewById(R.id.lv_list); 
        // The adapter starts with no data; updateData fills it after each completed load cycle.
        m_logAdapter = new AdapterLogXml(MaLogOperationActivity.this,null,1);
        m_lvSettingLog.setAdapter(m_logAdapter);
        m_lvSettingLog.setOnLoadListener(this);
		
		// wheelTimeShow
		View viewTimeSelect=getLayoutInflater().inflate(R.layout.dialog_time, null);
        m_wheelUtil=new WheelUtil(viewTimeSelect);
        m_wheelUtil.initDateTimePicker();
        // Both dialog buttons share the activity's click listener, which tells them apart by view
        // id.
        ButtonUtil.setButtonListener(viewTimeSelect, R.id.btn_ok, m_onClickListener);
        ButtonUtil.setButtonListener(viewTimeSelect, R.id.btn_no, m_onClickListener);
        m_dialogWin = new Dialog(this, R.style.myDialogTheme);
        m_dialogWin.setContentView(viewTimeSelect);
        
        Calendar calendar = Calendar.getInstance(); // 今日	
        int s32Year = calendar.get(Calendar.YEAR);     
        // Calendar months count from 0, so 1 is added before formatting.
        int s32Month = calendar.get(Calendar.MONTH) + 1;     
        int s32Day = calendar.get(Calendar.DAY_OF_MONTH);     
      
        m_strTimeS = String.format("%d.%02d.%02d.00.00.00", s32Year, s32Month, s32Day);
        m_strTimeE = String.format("%d.%02d.%02d.23.59.59", s32Year, s32Month, s32Day);
		
		m_stLogEvent = new StructLogEvent();
		
		// The default range is today, so the first onLoad can request logs without the dialog
		// being used.
		m_bIsLoading = true;
		m_reqCnt = 0;
		m_bIsFirstLoad = false;
	}

	@Override
	public void onLoad(PullableLoadMoreListView listView) {
		// The work is posted with a 1 ms delay, so it runs on a later turn of this thread's
		// message loop rather than inside the list's callback.
		new Handler(){
            @Override
            public void handleMessage(android.os.Message msg) {
            	// After the first request, a new page is only asked for when no reply is pending
            	// and fewer entries are held than the total.
            	if(m_bIsFirstLoad 
            		&& ( m_bIsLoading || m_stLogEvent.getList().size() >= m_stLogEvent.getTotal())
            		){
            		// While a reply is pending, the footer stays in its loading state 1.
            		if(m_bIsLoading){  
            			m_lvSettingLog.changeState(1);
            		}else{
            			m_lvSettingLog.changeState(2);
                		m_bIsLoading = false;
            		}
            	}else {
            		// Asks for the page that starts right after the held entries; the first call
            		// sends offset 0.
            		if(m_hmEditLabel!=null){
						m_hmEditLabel.clear();
		        		m_hmEditLabel.put("TimeS", "DTA,19|" + m_strTimeS);  
		        		m_hmEditLabel.put("TimeE", "DTA,19|" + m_strTimeE);  
		        		m_hmEditLabel.put("Type" , "TYP,CTRL|1");            
		        		m_hmEditLabel.put("Offset" , "S32,0,65535|" + m_stLogEvent.getList().size());
		        		
		        		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", "GetLog",  
		        				m_hmEditLabel, m_arrayLabel);
		        		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
		        		changeState(1);
					}
            		m_bIsLoading = true;
            		// m_reqCnt reset lets this load-more cycle chain one extra request too, so
            		// each scroll can bring up to two pages.
            		m_reqCnt = 0;
            		m_bIsFirstLoad = true;
            	}
            };
        }.sendEmptyMessageDelayed(0, 1);
	}
	
	/**
	 * Returns null only when the reply cannot be parsed as GetLog data; a reply with no entries
	 * still gives an empty, non-null event.
	 */
	private StructLogEvent processXmlForLogs(StructDocument stDocument) {
		StructLogEvent stLogEvent = null;
		StructMuxData stMuxData = XmlDevice.parseMuxDataFour(stDocument.getDocument(),	"Client", "GetLog");
		if (null == stMuxData) {
		} else {
			stLogEvent = new StructLogEvent();
	    	if (stMuxData.getMapLabel() != null) {
				HashMap<String, String> hmData = stMuxData.getMapLabel();
				// Each field is read only if present and non-null; a missing Total leaves the
				// event's default total.
				if (hmData.containsKey("Total") && hmData.get("Total") != null) {
					int total = XmlDevice.getS32Value(hmData.get("Total"));
					stLogEvent.setTotal(total);
				}
				
				if (hmData.containsKey("Offset") && hmData.get("Offset") != null) {
					int offset = XmlDevice.getS32Value(hmData.get("Offset"));
					stLogEvent.setOffset(offset);
				}
				if (hmData.containsKey("Type") && hmData.get("Type") != null) {
					int type = XmlDevice.getS32Value(hmData.get("Type"));
					stLogEvent.setLogType(type);
				}
			}
	    	
			if (stMuxData.getListData() != null) {
				StructMuxList stTmpList = stMuxData.getListData();
				for (int i = 0; i < stTmpList.getListMapLabelData().size(); i++) {
					String time = null, cid = null, operator = null;
					// Fields missing from an entry stay null for text and 0 for numbers, and the
					// entry is still added.
					int num = 0, optCode = 0, optType = 0, event = 0;
					HashMap<String, String> hmLabel = stTmpList.getListMapLabelData().get(i);
					if (hmLabel != null) {
						
						if (hmLabel.containsKey("Time") && hmLabel.get("Time") != null)
							time = XmlDevice.getStrResult(hmLabel.get("Time"));
						if (hmLabel.containsKey("Cid") && hmLabel.get("Cid") != null)
							cid = XmlDevice.getStrResult(hmLabel.get("Cid"));
						if (hmLabel.containsKey("Num") && hmLabel.get("Num") != null)
							num = XmlDevice.getS32Value(hmLabel.get("Num"));
						if (hmLabel.containsKey("OptCode") && hmLabel.get("OptCode") != null)
							optCode = XmlDevice.getS32Value(hmLabel.get("OptCode"));
						if (hmLabel.containsKey("OptType") && hmLabel.get("OptType") != null)
							optType = XmlDevice.getS32Value(hmLabel.get("OptType"));
						if (hmLabel.containsKey("Operator") && hmLabel.get("Operator") != null)
							operator = XmlDevice.getStrResult(hmLabel.get("Operator"));
						if (hmLabel.containsKey("Event") && hmLabel.get("Event") != null)
							event = XmlDevice.getS32Value(hmLabel.get("Event"));
						
						// The last two arguments are always null for this log type.
						stLogEvent.addLog(time, cid, num, optCode, optType, operator, event, null, null);
					}
				}
			}
	    }
	    return stLogEvent;
    }
	 /**
     * 设置加载时的窗口的状态 <br/>
     * 
     * @param s32State =0,设置为停止
     *            =1,设置为加载
     */
    private void changeState(int s32State) {
        // Only states 0 and 1 change the icon; any other value does nothing.
        switch (s32State) {
        case 0:
            // Stops the AnimationDrawable kept from the last call with state 1.
            m_loadAnim.stop();
            m_ivLoading.setClickable(true);
            m_ivLoading.setBackgroundResource(android.R.color.transparent);
            m_ivLoading.setImageResource(R.drawable.select_time);
            break;
        case 1:
            m_ivLoading.setClickable(false);
            m_ivLoading.setImageResource(android.R.color.transparent);
            m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
            // The animation is read back from the background just set, because the view inflates
            // its own drawable instance.
            m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
            m_loadAnim.start();
            break;
        default:
            break;
        }
    }
	
}
