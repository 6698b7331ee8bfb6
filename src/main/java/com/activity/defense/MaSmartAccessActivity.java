/*
 * Screen that sends door-open commands to one access-control device and manages a side list of
 * such devices. The list is rebuilt from the local database, keeping only rows whose business type
 * matches the intent's grouping and whose device type passes DeviceUtil.checkIsSmartAccess.
 * Tapping an online row makes it the door target, and long pressing opens a popup to delete,
 * rename or regroup that device. Requests are XML built by XmlDevice and sent through NetManage:
 * XML replies return on m_DoorHandler, which dispatches on the reply's last label, and binary door
 * replies return on m_handler. Rename and regroup each need GetAccountInfo to fill
 * m_hmCurrentDevInfo before ModifyAccountInfo sends that map back with changed fields.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.database.MaDataBase;
import com.seldeto.manage.NetManage;
import com.struct.StructAccessControl;
import com.struct.StructDocument;
import com.tech.custom.PopupListView;
import com.tech.custom.TreeBean;
import com.tech.custom.TreeListViewAdapter;
import com.tech.custom.TreeNode;
import com.util.DeviceUtil;
import com.util.LogUtil;
import com.util.NetworkManager;
import com.util.StringUtil;
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;
import com.view.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 智能门禁Activity
 * 
 */
public class MaSmartAccessActivity extends MaBaseActivity {
	/** 视图 **/
	private TextView m_tvTitle;
	/**
	 * Switched to the open drawable on press, then back to the closed one by the delayed
	 * COMMAND_CLOSE_DOOR message.
	 */
	private ImageButton m_ivbtnOpenDoor1;// 开门按钮
	private ImageButton m_ivbtnOpenDoor2;// 开门按钮
	private RelativeLayout m_rlRight;
	private LinearLayout m_llDevList;// 设备列表
	private ListView m_lvList;
	private SwipeRefreshLayout m_swipeRefreshLayout;
	/**
	 * Shown on long press; its four rows map to positions 0 to 3 in m_itemListener.
	 */
	private PopupListView m_layoutPopup;// 长按弹出按钮
	private LinearLayout m_llAreaGrouping;
	private TextView m_tvMyHome;
	private TextView m_tvMyShop;
	private TextView m_tvMyCar;
	private TextView m_tvLoveHealth;
	private TextView m_btnCancel;
	private TextView m_btnSure;
	/** 值 **/
	private TreeListViewAdapter<TreeBean> m_adapterTree;
	/**
	 * Filtered device rows; initDatas clears and refills it, and the tree adapter is built over
	 * it.
	 */
	private List<TreeBean> m_listDatas;
	/**
	 * Set by a swipe; cleared by the next GetDevList reply or by m_handlerUi after 5000 ms,
	 * whichever comes first.
	 */
	private boolean m_bIsPullDownRefresh;// 刷新标志
	// 其他
	private AlertDialog m_dialog;// 弹出框
	private EditText m_etEditName;
	private MaDataBase m_dataBase;// 数据库对象
	/**
	 * Row of the device last selected or long pressed; the popup actions read DevId and NodeId
	 * from it.
	 */
	private HashMap<String, Object> m_hmData;// 数据map
	/**
	 * First Ln entry of the latest GetAccountInfo reply; fields are put into it and the whole map
	 * is sent as the ModifyAccountInfo labels; null means nothing was fetched.
	 */
	private HashMap<String, String> m_hmCurrentDevInfo;
	private LoadingDialog m_loadingDialog;
	private LayoutInflater m_inflater;
	private String m_strDevId;// 当前门禁的设备ID
	/**
	 * Cid2 of the last binary command; m_handler chooses how to read the RTN code by this value.
	 */
	private int m_s32CurrentCid2;
	private String m_strTitle;// 门禁名称
	/**
	 * Alias typed in the rename dialog; set to null for a regroup so the ModifyAccountInfo reply
	 * leaves the cached alias alone.
	 */
	private String m_strAlias;// 编辑后的门禁名称
	/**
	 * Read once from MaApplication in onCreate and sent as ReqMark on every GetDevList request.
	 */
	private int m_s32ReqMarkMain;// 请求区域
	/**
	 * Grouping from the intent, -1 when absent; initDatas lists only rows whose BusinessType
	 * equals it.
	 */
	private int m_s32GroupingTag;// 分组标记
	// popList
	private ListView m_PopupListView;
	private Dialog m_loginDialog;// 登录对话框
	private EditText m_etPassword;// 登录密码
	/** 常量 **/
	private final int COMMAND_CLOSE_DOOR;// 关门
	private final int CONTROL_TIMEOUT_TIME;// 控制超时时间
	/**
	 * True only between choosing Edit and the GetAccountInfo reply, so that reply opens the rename
	 * dialog only for Edit and not for regroup.
	 */
	private boolean m_isEditDev;
	/**
	 * Group index 0 to 3 picked in the grouping panel and sent when the confirm button is pressed.
	 */
	private int m_s32BusinessType;// 业务类型
	private Handler m_DoorHandler;
	private Handler m_handler;// 收发器
	private Handler m_handlerUi;
	
	/**
	 * Handlers are created here but touch views and the loading dialog that exist only after
	 * onCreate; replies arrive after onCreate has sent its requests.
	 */
	public MaSmartAccessActivity() {
		COMMAND_CLOSE_DOOR = 0;
		CONTROL_TIMEOUT_TIME = 60000;
		m_isEditDev = false;
		m_s32BusinessType = 0;
		// 定义
		m_DoorHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				// Every message, including the delayed close-door one, dismisses the wait dialog
				// first.
				if (m_loadingDialog.isShowing()) {
					m_loadingDialog.cancel();
				}
				int s32Cmd = msg.what;
				// Checked before MSG_XML, so a message whose what equals COMMAND_CLOSE_DOOR is
				// always handled as the close-door timer.
				if (s32Cmd == COMMAND_CLOSE_DOOR) {// 关门
					m_ivbtnOpenDoor1.setImageResource(R.drawable.door_control_close);
					m_ivbtnOpenDoor2.setImageResource(R.drawable.door_control_close);
				}else if (msg.what == NetManage.MSG_XML) {
					StructDocument stDocument = (StructDocument) msg.obj;
					String []arrayLabels = stDocument.getArrayLabels();
					// The last label names the reply type, such as GetDevList or DelDev.
					String strTag = arrayLabels[arrayLabels.length - 1];
					if (strTag.equals("GetDevList")) {
						//刷新
						HashMap <String, Object>hmData = XmlDevice.parseLnListNoType(stDocument.getDocument(), stDocument.getArrayLabels());
						int s32Total = XmlDevice.changeStrToS32((String)hmData.get("Total"));
						@SuppressWarnings("unchecked") 
						List <HashMap <String, Object>>listMap = (List <HashMap <String, Object>>)hmData.get("Ln");
						// Stored and redrawn only when the Ln list holds Total entries; for
						// example Total 5 with 3 entries stores nothing and only stops the spinner
						// below.
						if (listMap.size() == s32Total) {// 最后一包
							MaApplication.setMainDevList(listMap);// 存储
							MaDataBase dataBase = new MaDataBase(MaSmartAccessActivity.this);
							dataBase.insertDeviceInfo(listMap);
							updateData();
						}
						// Runs whether or not the list was complete, so a partial reply still ends
						// a pull refresh.
						if (m_bIsPullDownRefresh) {
							m_bIsPullDownRefresh = false; 
							m_swipeRefreshLayout.setRefreshing(false);
						}
					}else if (strTag.equals("DelDev")) {//删除设备
						HashMap <String, Object> hmData = (HashMap) XmlDevice.parseThird(stDocument.getDocument());
						String strErr = XmlDevice.getStrValue((String) hmData.get("Err"));
						// Err "00" is success; any other value shows the failure toast.
						if (strErr.equals("00")) {//操作成功
							ToastUtil.showTips(R.string.all_ctrl_success);
							// The deletion appears only after the next complete GetDevList reply
							// rebuilds the tree.
							reqUpdateDeviceList();
						}else {//操作失败
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
					}else if (strTag.equals("GetAccountInfo")) {
						// 注册获取服务
						HashMap<String, Object> hmData = (HashMap) XmlDevice.parseThird(stDocument.getDocument());
						String strErr = XmlDevice.getStrValue((String) hmData.get("Err"));
						if (strErr.equals("00")) {
							hmData = XmlDevice.parseLnListNoLabel(stDocument.getDocument(), stDocument.getArrayLabels());
							@SuppressWarnings("unchecked")
							List<HashMap<String, String>> listMapInfo = (List<HashMap<String, String>>) hmData.get("Ln");
							// Kept for editDeviceInfo or setBusinessType; on the regroup path it
							// waits here until the confirm button is pressed.
							m_hmCurrentDevInfo = listMapInfo.get(0);
							if (m_isEditDev) {
								editNameDialog(m_hmCurrentDevInfo);
								m_isEditDev = false;								
							}
						}else {
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
					}else if (strTag.equals("ModifyAccountInfo")) {
						// The grouping panel closes on every ModifyAccountInfo reply, success or
						// failure, renames included.
						m_llAreaGrouping.setVisibility(View.GONE);
						HashMap <String, Object> hmData = (HashMap) XmlDevice.parseThird(stDocument.getDocument());
						String strErr = XmlDevice.getStrValue((String) hmData.get("Err"));
						if (strErr.equals("00")) {// 操作成功
							ToastUtil.showTips(R.string.all_ctrl_success);
							String strDevId = m_hmCurrentDevInfo.get("AccountId");
							// Only a rename sets m_strAlias, so only then is the application's
							// alias cache updated under the reply's AccountId.
							if (m_strAlias != null) {
								MaApplication.upDevAlias(XmlDevice.getStrResult(strDevId), m_strAlias);
							}
							reqUpdateDeviceList();
						}else {// 操作失败
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
					}
				}
				return false;
			}
		});
		// Handles binary door-control replies; the RTN code is read according to which Cid2 was
		// last sent.
		m_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int s32Cmd = msg.what;
				switch (s32Cmd) {
				case NetManage.MSG_ACCESS:
					StructAccessControl stAccessControl = (StructAccessControl)msg.obj;
					if (stAccessControl != null) {
						switch (m_s32CurrentCid2) {
							case 72:
								switch (stAccessControl.getRtn()) {
								case 0:
									// Only RTN 0 cancels the wait dialog here; error codes show a
									// toast and leave it to the close-door timer.
									m_loadingDialog.cancel();
									ToastUtil.showTips(R.string.all_ctrl_success);
									break;
								case 225:// 手势错误
									ToastUtil.showTips(R.string.setting_title_gesture_err);
									break;
								default:
									LogUtil.d("Unknow RTN=" + stAccessControl.getRtn());
									break;
								}
								break;
							case 73:
								switch (stAccessControl.getRtn()) {
								case 0:
									m_loadingDialog.cancel();
									ToastUtil.showTips(R.string.all_ctrl_success);
									break;
								default:
									ToastUtil.showTips(R.string.all_ctrl_fail);
									LogUtil.d("Unknow RTN=" + stAccessControl.getRtn());
									break;
								}
								break;

							default:
								break;
							}
					}
					break;
				default:
					LogUtil.d("CMD=" + s32Cmd);
					break;
				}
			}
		};
		// Pull-refresh timeout: any message stops the spinner if the GetDevList reply has not
		// already done so.
		m_handlerUi = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (m_bIsPullDownRefresh) {
					m_bIsPullDownRefresh = false; 
					m_swipeRefreshLayout.setRefreshing(false);
				}
				return false;
			}			
		});
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_smart_access);
		
		setBackButton();
		setTitle(R.string.all_access_control);
		// 创建等待框
		m_loadingDialog = new LoadingDialog(this);
		m_loadingDialog.setText(getString(R.string.all_please_wait));
		// 初始化
		m_inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		m_listDatas = new ArrayList<TreeBean>();
		m_dataBase = new MaDataBase(this);// 数据库对象
		m_s32ReqMarkMain = MaApplication.getMarkMain();
		
		Intent intent = getIntent();
		// The extra must be a HashMap holding DevId and DevAlias; without it the activity finishes
		// at once.
		m_hmData = (HashMap<String, Object>) intent.getSerializableExtra("IT_HMDATA");
		m_s32GroupingTag = intent.getIntExtra("IT_GROUPING", -1);
		if (m_hmData == null) {
			finish();
			return;
		}
		m_strDevId = (String) m_hmData.get("DevId");
		m_strTitle = (String) m_hmData.get("DevAlias");
		m_tvTitle = (TextView) findViewById(R.id.tv_title);
		m_tvTitle.setText(m_strTitle);
		
		//开门按钮
		m_ivbtnOpenDoor1 =  (ImageButton) ViewUtil.setViewListener(this, R.id.btn_open_door_1, m_onClickListener);
		m_ivbtnOpenDoor2 =  (ImageButton) ViewUtil.setViewListener(this, R.id.btn_open_door_2, m_onClickListener);
		
		ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener).setVisibility(View.VISIBLE);
		//右边
		m_rlRight = (RelativeLayout) findViewById(R.id.rl_right);
		m_rlRight.setVisibility(View.GONE);
		//设备列表
		m_llDevList = (LinearLayout) findViewById(R.id.ll_dev_list);
		ViewUtil.setViewListener(this, R.id.tv_dev_list_finish, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.tv_add_new_device, m_onClickListener);
		m_lvList = (ListView) findViewById(R.id.lv_tree);
		//刷新控制
		m_swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		// Set the colors used in the progress animation
		m_swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
		// Set the on refresh listener which will be notified whenever a
		// swipe to refresh is triggered
		m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {// 触发
				// The flag is set before the request so its reply can clear it; the 5000 ms
				// message is the fallback.
				m_bIsPullDownRefresh = true;
				reqUpdateDeviceList();
				m_handlerUi.sendEmptyMessageDelayed(0, 5000);
			}
		});
				
		//分组
		m_llAreaGrouping = (LinearLayout)findViewById(R.id.ll_area_grouping);
		m_tvMyHome = (TextView)findViewById(R.id.tv_my_home);
		m_tvMyShop = (TextView)findViewById(R.id.tv_my_shop);
		m_tvMyCar = (TextView)findViewById(R.id.tv_my_car);
		m_tvLoveHealth = (TextView)findViewById(R.id.tv_love_health);
		m_btnCancel = (TextView)findViewById(R.id.btn_cancel);
		m_btnSure = (TextView)findViewById(R.id.btn_sure);
		
		m_btnCancel.setOnClickListener(m_onClickListener);
		m_btnSure.setOnClickListener(m_onClickListener);
		m_tvMyHome.setOnClickListener(m_onClickListener);
		m_tvMyShop.setOnClickListener(m_onClickListener);
		m_tvMyCar.setOnClickListener(m_onClickListener);
		m_tvLoveHealth.setOnClickListener(m_onClickListener);
		
		// 长按
		m_layoutPopup = (PopupListView) findViewById(R.id.layout_popup);
		InitPopupView();
		
		// Requests a fresh list and draws the database copy at once, so cached rows show until a
		// complete reply redraws them.
		reqUpdateDeviceList();
		updateData();
	}

	/**
	 * 刷新数据
	 */
	public void updateData() {
		initDatas();
		updateList();
	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		// Cleared so repeated rebuilds do not duplicate rows.
		m_listDatas.clear();
		
		List<HashMap<String, Object>> listMapDev = m_dataBase.fetchDeviceAllData();
		if (listMapDev != null) {
			for (int i=0; i<listMapDev.size(); i++) {
				HashMap <String, Object>hmData = listMapDev.get(i);
				//获取设备ID
				int s32NodeId = -1;
				int s32ParentId = XmlDevice.changeStrToS32((String) hmData.get("ParentId"));
				String strDevAlias = (String) hmData.get("DevAlias");
				long s64DevType = XmlDevice.changeStrToS64( (String)hmData.get("DevType"));
				int s32BusinessType = XmlDevice.changeStrToS32((String)hmData.get("BusinessType"));
				// For example a row with BusinessType "2" is listed only when IT_GROUPING was 2
				// and its DevType passes the access-control check.
				if(s32BusinessType == m_s32GroupingTag && DeviceUtil.checkIsSmartAccess(s64DevType)){
					m_listDatas.add(new TreeBean(s32NodeId, s32ParentId, strDevAlias, hmData));
				}
			}
		}
	}
	
	/**
	 * 更新界面
	 */
	private void updateList() {
		// A new adapter and listeners are made on each call; any exception is printed and the list
		// is left as it was.
		try {
			// 在给ListView绑定适配器之前，实例化TreeViewAdapter，并添加节点点击事件
			m_adapterTree = new TreeListViewAdapter<TreeBean>(m_lvList, this, m_listDatas, 10);
			m_lvList.setAdapter(m_adapterTree);
			m_adapterTree.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
				
				// Debounce: a tap within 1000 ms of the last accepted one is ignored; last at 5000
				// ms, a tap at 5800 is dropped and one at 6001 goes ahead. The timer lives in this
				// listener, so it restarts after each updateList.
				private final int MIN_CLICK_DELAY_TIME = 1000;
				private long lastClickTime = 0;
				
				@Override
				public void onClick(TreeNode treeNode, int s32Position) {
					long currentTime = Calendar.getInstance().getTimeInMillis();
					if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
						lastClickTime = currentTime;
						//判断网络连接
						if (!NetworkManager.isNetworkConnected(MaSmartAccessActivity.this)) {// 无网络
							ToastUtil.showTips(R.string.alert_network_connect_fail);
							return;
						}
					}else {// 不及时操作
						return;
					}
					
					HashMap <String,Object> hmData = treeNode.getHmData();
					if (hmData != null) {
						int s32DevState = XmlDevice.changeStrToS32((String)hmData.get("DevState"));
						XmlDevice.changeStrToS64((String) hmData.get("DevType"));
						// DevState 0 counts as offline; any other value is treated as online.
						if (s32DevState == 0) {// 设备不在线
							ToastUtil.showTips(R.string.all_dev_offline);
						}else {// 设备在线
							// From here the door buttons target this DevId and the title shows its
							// alias.
							m_hmData = hmData;// 存储
							m_strDevId = (String)hmData.get("DevId");
							m_strTitle = (String) m_hmData.get("DevAlias");	
							m_tvTitle.setText(m_strTitle);
							//隐藏设备列表
							m_llDevList.setVisibility(View.GONE);
							MaApplication.setSmartAccessData(hmData);
						}
					}
				}
			});
			
			m_adapterTree.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {
				
				@Override
				public void onLongClick(TreeNode treeNode, int s32Position) {
					HashMap<String, Object> hmData = treeNode.getHmData();
					// Only m_hmData changes here; m_strDevId and the title keep the current door
					// target.
					m_hmData = hmData;//存储
					if(m_layoutPopup.isShow()){
						m_layoutPopup.dismiss();
					}else{
						m_layoutPopup.show();
						m_llDevList.setVisibility(View.GONE);
					}
					
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Positions follow the order of the rows built in InitPopupView.
	 */
	AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
			m_layoutPopup.dismiss();
			switch (parent.getId()) {
			case R.id.lv_list:
				switch (s32Position) {
				case 0:// 删除
					m_loadingDialog.show();
					String strDevId = (String)m_hmData.get("DevId");
					// The row's NodeId is sent as the AreaId of the delete request.
					String strNodeId = (String)m_hmData.get("NodeId");
					int s32NodeId = XmlDevice.changeStrToS32(strNodeId);
					deleteDevice(strDevId, s32NodeId);
					break;
				case 1:// 编辑
					strDevId = (String)m_hmData.get("DevId");
					// Set before the request so the GetAccountInfo reply opens the rename dialog.
					m_isEditDev = true;
					regGetDevInfo(strDevId);
					break;
				case 2:// 区域分组
					strDevId = (String)m_hmData.get("DevId");
					m_isEditDev = false;
					// Cleared so a record from an earlier fetch cannot be sent if this one fails;
					// setBusinessType treats null as failure.
					m_hmCurrentDevInfo = null;
					regGetDevInfo(strDevId);
					// The panel opens while the fetch is still in flight; confirming before the
					// reply arrives takes the failure branch.
					m_llAreaGrouping.setVisibility(View.VISIBLE);
					m_llDevList.setVisibility(View.GONE);
					break;
				case 3:// 取消
					m_layoutPopup.dismiss();

					break;
				}
				break;
			}
		}
	};
	
	/**
	 * 初始化PopupListView
	 */
	private void InitPopupView(){
		m_PopupListView = m_layoutPopup.getListView();
		List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
		
		Map <String, Object> map0 = new HashMap<String, Object>();
		map0.put("name", getString(R.string.setting_delete_device));
		itemList.add(map0);
		
		Map <String, Object> map1 = new HashMap<String, Object>();
		map1.put("name", getString(R.string.area_dev_edit_dev));
		itemList.add(map1);
		
		Map <String, Object> map2 = new HashMap<String, Object>();
		map2.put("name", getString(R.string.all_area_grouping));
		itemList.add(map2);
		
		Map <String, Object> map3 = new HashMap<String, Object>();
		map3.put("name", getString(R.string.all_cancel));
		itemList.add(map3);
		
		SimpleAdapter adapter = new SimpleAdapter(this, itemList,
				R.layout.item_simple_text,new String[] { "name" }, 
					  new int[] { R.id.tv_name });
		
		m_PopupListView.setAdapter(adapter);
		m_PopupListView.setOnItemClickListener(m_itemListener);
		m_layoutPopup.setOnStatusListener(new PopupListView.onStatusListener() {
			
			@Override
			public void onShow() {
					
			}
			
			@Override
			public void onDismiss() {
			
			}
		});
	}
	
	/**
	 * Sends a GetAccountInfo request for one account id with ReqType 6 and IsOnlyTotal false; the
	 * reply is handled on m_DoorHandler.
	 */
	public void regGetDevInfo(String strDev){
		HashMap <String, String>editMapLabel = new HashMap<String, String>();
		editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
		editMapLabel.put("IsOnlyTotal", "BOL|F");
		editMapLabel.put("ReqType", XmlDevice.setS32Value(6));
		editMapLabel.put("AccountId", XmlDevice.setStrValue(strDev));
		byte[] bytesXml  = XmlDevice.setSimplePara("Pat", "GetAccountInfo", editMapLabel, null);
		
		NetManage.getSingleton().reqTap(m_DoorHandler, bytesXml, 14);
		
	}
	
	/**
	 * 删除设备
	 * @param strDevId
	 * @param s32NodeId
	 */
	public void deleteDevice(String strDevId, int s32NodeId){
		HashMap <String, String>editMapLabel = new HashMap<String, String>();
		editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
		editMapLabel.put("DevId", XmlDevice.setStrValue(strDevId));
		editMapLabel.put("AreaId", XmlDevice.setS32Value(s32NodeId));
		byte[] bytesXml  = XmlDevice.setSimplePara("Pat", "DelDev", editMapLabel, null);
		
		NetManage.getSingleton().reqTap(m_DoorHandler, bytesXml, 245);
		
	}
	
	/**
	 * 请求更新设备列表
	 */
	public void reqUpdateDeviceList() {
		regGetDevList(m_s32ReqMarkMain);
	}
	
	/**
	 * 注册获取设备列表
	 * @param s32ReqMark 请求区域
	 */
	public void regGetDevList(int s32ReqMark) {
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Account", XmlDevice.setStrValue(MaApplication.getAccount()));
		editMapLabel.put("ReqMark", XmlDevice.setS32Value(s32ReqMark));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetDevList", editMapLabel, R.array.GetDevList);

		NetManage.getSingleton().reqTap(m_DoorHandler, bytesXml, 8);
	}
	
	/**
	 * 显示登录对话框
	 */
	private void showLoginDialog(){
		View contentView = m_inflater.inflate(R.layout.dialog_access_control_login, null);
		m_etPassword = (EditText) contentView.findViewById(R.id.et_password);
		ViewUtil.setViewListener(contentView, R.id.btn_login, m_onClickListener);
		ViewUtil.setViewListener(contentView, R.id.btn_cancel, m_onClickListener);
		m_loginDialog = new Dialog(this, R.style.BaseDialogStyle);
		m_loginDialog.setContentView(contentView);
		m_loginDialog.show();
		
	}
	
	/**
	 * 设置业务类型
	 * @param s32BusinessType 业务类型
	 */
	public void setBusinessType(int s32BusinessType){
		if(m_hmCurrentDevInfo == null){
			m_loadingDialog.dismiss();
			m_llAreaGrouping.setVisibility(View.GONE);
			ToastUtil.showTips(R.string.all_ctrl_fail);
		}else{
			m_hmCurrentDevInfo.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
			// Nulled so the reply handler does not apply an old rename alias to the cache.
			m_strAlias = null;
			m_hmCurrentDevInfo.put("BusinessType", XmlDevice.setS32Value(s32BusinessType));
			byte[] bytesXml = XmlDevice.setSimplePara("Pat", "ModifyAccountInfo", m_hmCurrentDevInfo, null);
			NetManage.getSingleton().reqTap(m_DoorHandler, bytesXml, 243);
		}
	}
	
	/**
	 * 点击事件
	 */
	private View.OnClickListener m_onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_open_door_1://开门按钮1
				// NetManage is given the current DevId before the binary request is sent.
				NetManage.getSingleton().setDeviceInfo(m_strDevId);
				
				StructAccessControl structAccessControl = new StructAccessControl();
				
				//CID2
				m_s32CurrentCid2 = 73;
				structAccessControl.setCid2(m_s32CurrentCid2);
				
				//INFO
				String strInfo = "F101EE";
				// The payload is the default-charset bytes of the literal string.
				structAccessControl.setInfo(strInfo.getBytes());
				
				try {
					ByteArrayOutputStream out = structAccessControl.getByteArrayOutputStream();
					LogUtil.d("ByteArray=" + StringUtil.bytesToHexString(out.toByteArray()));
					NetManage.getSingleton().reqBin(m_handler, out.toByteArray());
					m_ivbtnOpenDoor1.setImageResource(R.drawable.door_control_open);
					// After 1000 ms both buttons show closed again and the wait dialog is
					// dismissed, whatever the device replied.
					m_DoorHandler.sendEmptyMessageDelayed(COMMAND_CLOSE_DOOR, 1000);// 1秒提示
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
				
			case R.id.btn_open_door_2://开门按钮2
				NetManage.getSingleton().setDeviceInfo(m_strDevId);
				
				StructAccessControl structAccessControl2 = new StructAccessControl();
				
				//CID2
				m_s32CurrentCid2 = 73;
				structAccessControl2.setCid2(m_s32CurrentCid2);
				
				//INFO
				String strInfo2 = "F102EE";
				structAccessControl2.setInfo(strInfo2.getBytes());
				
				try {
					ByteArrayOutputStream out = structAccessControl2.getByteArrayOutputStream();
					LogUtil.d("ByteArray=" + StringUtil.bytesToHexString(out.toByteArray()));
					NetManage.getSingleton().reqBin(m_handler, out.toByteArray());
					m_ivbtnOpenDoor2.setImageResource(R.drawable.door_control_open);
					m_DoorHandler.sendEmptyMessageDelayed(COMMAND_CLOSE_DOOR, 1000);// 1秒提示
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
				
			case R.id.iv_more:
				m_llDevList.setVisibility(View.VISIBLE);
				break;
				
			case R.id.tv_dev_list_finish:
				m_llDevList.setVisibility(View.GONE);
				break;
				
			case R.id.tv_add_new_device://添加设备
				
				gotoClass(MaAddDevActivity.class);
				break;
				
			case R.id.tv_my_home:
				// Group buttons set index 0 to 3 and highlight only the chosen one.
				m_s32BusinessType = 0;
				setgroupingBackground(R.color.blue_press, R.color.white, R.color.white, R.color.white);
				break;
				
			case R.id.tv_my_shop:
				m_s32BusinessType = 1;
				setgroupingBackground(R.color.white, R.color.blue_press, R.color.white, R.color.white);
				break;
				
			case R.id.tv_my_car:
				m_s32BusinessType = 2;
				setgroupingBackground(R.color.white, R.color.white, R.color.blue_press, R.color.white);
				break;
				
			case R.id.tv_love_health:
				m_s32BusinessType = 3;
				setgroupingBackground(R.color.white, R.color.white, R.color.white, R.color.blue_press);
				break;

			case R.id.btn_cancel:
				// Cancel resets the choice to 0 with the first button highlighted and hides the
				// panel.
				m_s32BusinessType = 0;
				setgroupingBackground(R.color.blue_press, R.color.white, R.color.white, R.color.white);
				m_llAreaGrouping.setVisibility(View.GONE);
				break;
				
			case R.id.btn_sure://确认
				// The wait dialog is closed by setBusinessType on failure or by the
				// ModifyAccountInfo reply.
				m_loadingDialog.show();
				setBusinessType(m_s32BusinessType);
				break;

			case R.id.tv_cancel://取消
				m_dialog.dismiss();
				break;
			
			case R.id.tv_sure:
				m_loadingDialog.show();
				m_dialog.dismiss();
				// Kept in the field so the reply can update the cached alias.
				m_strAlias = m_etEditName.getText().toString();
				LogUtil.d("strAlias=" + m_strAlias);
				//重命名操作
				editDeviceInfo(m_strAlias);
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * 设置分组背景
	 * @param nColorMyHome
	 * @param nColorMyShop
	 * @param nColorMyCar
	 * @param nColorLoveHealth
	 */
	private void setgroupingBackground(int nColorMyHome, int nColorMyShop, int nColorMyCar, int nColorLoveHealth){
		m_tvMyHome.setBackgroundResource(nColorMyHome);
		m_tvMyShop.setBackgroundResource(nColorMyShop);
		m_tvMyCar.setBackgroundResource(nColorMyCar);
		m_tvLoveHealth.setBackgroundResource(nColorLoveHealth);
	}
	
	/**
	 * 编辑设备信息
	 * @param strAlias 设备别名
	 */
	public void editDeviceInfo(String strAlias){
		if(m_hmCurrentDevInfo == null){
			m_dialog.dismiss();
			ToastUtil.showTips(R.string.all_ctrl_fail);
			
		} else {
			m_hmCurrentDevInfo.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
			m_hmCurrentDevInfo.put("Alias", XmlDevice.setStrValue(strAlias));
			byte[] bytesXml = XmlDevice.setSimplePara("Pat", "ModifyAccountInfo", m_hmCurrentDevInfo, null);
			NetManage.getSingleton().reqTap(m_DoorHandler, bytesXml, 243);
		}
		
	}
	
	/**
	 * 转到指定Activity
	 * @param cls Activity.class
	 */
	public void gotoClass(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		this.startActivity(intent);
	}
	
	/**
	 * 编辑名称对话框
	 */
	protected void editNameDialog(HashMap<String, String> hmData) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View view = View.inflate(this, R.layout.dialog_device_edit_name, null);
		ViewUtil.setViewListener(view, R.id.tv_sure, m_onClickListener);
		m_etEditName = (EditText)view.findViewById(R.id.et_edit_name);
		ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);

		m_dialog = builder.create();
		m_dialog.setView(view, 0, 0, 0 ,0);//此处可以设置dialog显示的位置及间距

		m_dialog.show();
	}
	
	
	
	@Override
	public void onDestroy() {
		if (m_loadingDialog.isShowing()) {
			m_loadingDialog.cancel();
		}
		m_isEditDev = false;
		super.onDestroy();
	}

}
