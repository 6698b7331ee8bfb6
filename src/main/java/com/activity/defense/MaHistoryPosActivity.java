/*
 * Shows the track of one on-board device over a time window on a Baidu map, next to a slide-in
 * list of such devices that can be switched, deleted or renamed. onCreate takes the device from
 * the intent, sets the window to the last 24 hours, fills the list from the local database, then
 * sends a JSON history request and an XML device-list request. Every reply arrives on m_handler: a
 * history reply rebuilds the point lists and redraws a marker and a polyline, and XML replies are
 * routed by the last label of their document. m_hmData, m_strDevId and the two time strings are
 * shared state read by each later request. A rename only works after a GetAccountInfo reply has
 * filled m_hmCurrentDevInfo.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SimpleAdapter;
import android.widget.TimePicker;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.database.MaDataBase;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.tech.custom.PopupListView;
import com.tech.custom.TreeBean;
import com.tech.custom.TreeListViewAdapter;
import com.tech.custom.TreeNode;
import com.util.ButtonUtil;
import com.util.DeviceUtil;
import com.util.LogUtil;
import com.util.NetworkManager;
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;
import com.view.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaHistoryPosActivity extends MaBaseActivity {
	/**
	 * Starts as the device map from the intent; a tap or a long press on a list row replaces it,
	 * and the popup actions read DevId and NodeId from it.
	 */
	private HashMap<String, Object> m_hmData;
	private String m_strDevId;
	private String m_strTitle;
	private List<TreeBean> m_listDatas;
	private ListView m_lvList;
	private TreeListViewAdapter<TreeBean> m_adapterTree;
	private MaDataBase m_dataBase;
	private LoadingDialog m_loadingDialog;
	private LinearLayout m_llDevList;
	/**
	 * Read once in onCreate and sent as ReqMark in every device-list request made through
	 * reqUpdateDeviceList.
	 */
	private int m_s32ReqMarkMain;
	private ImageView m_ivMore;
	/**
	 * First Ln entry of the latest successful GetAccountInfo reply; editDeviceInfo adds keys to
	 * this same map and sends it back, so while it is null a rename only shows a failure toast.
	 */
	private HashMap<String, String> m_hmCurrentDevInfo;
	private String m_strAlias;
	private SwipeRefreshLayout m_swipeRefreshLayout;
	/**
	 * Set by a pull-down; cleared by the device-list reply or by the 5-second m_handlerUi message,
	 * whichever comes first, so the spinner stops even without a reply.
	 */
	private boolean m_bIsPullDownRefresh;
	private PopupListView m_layoutPopup;
	private ListView mPopupListView;

	private Dialog m_dialogSelectTime;
	private EditText m_etStartTime;
	private EditText m_etEndTime;
	/**
	 * Both times are "yyyy-MM-dd HH:mm:ss" strings sent as beginDt and endDt; they apply to the
	 * device picked next as well.
	 */
	private String m_strStartTime;
	private String m_strEndTime;
	private List<HistoryPosBean> m_listHistoryPos;
	private ImageView m_ivSetting;
	private MapView m_mapView;
	private BaiduMap m_baiduMap;
	private final double MAP_OFFSET = 0.0002;
	/**
	 * Holds one LatLng per reply item, in reply order; it feeds the marker and the polyline.
	 */
	private List<LatLng> m_lsitMapPoints;
	/**
	 * Points at the start or end field; set by the matching button before the picker opens, so the
	 * picker's confirm knows which field to fill.
	 */
	private EditText m_etSetTime;
	private Dialog m_dialogSetTime;
	private DatePicker m_datePicker;
	private TimePicker m_timePicker;
	private AlertDialog m_dialog;
	/**
	 * Marks that the next GetAccountInfo reply comes from the popup's edit row; only then is the
	 * name dialog opened, and the flag is reset.
	 */
	private boolean m_isEditDev = false;
	private EditText m_etEditName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout holding the map view is inflated.
		MaApplication.initLbs();
		setContentView(R.layout.activity_ma_history_pos);
		m_s32ReqMarkMain = MaApplication.getMarkMain();
		setBackButton();
		// With no extra the activity finishes and returns, so nothing below runs with a null
		// device map.
		m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra(
				"IT_HMDATA");
		if (m_hmData == null) {
			finish();
			return;
		}
		m_strDevId = (String) m_hmData.get("DevId");
		m_strTitle = (String) m_hmData.get("DevAlias");
		initView();
		m_listDatas = new ArrayList<TreeBean>();
		m_dataBase = new MaDataBase(this);
		
		m_listHistoryPos = new ArrayList<MaHistoryPosActivity.HistoryPosBean>();
		m_lsitMapPoints = new ArrayList<LatLng>();
		// Looked up before initMap, which reads the map from it.
		m_mapView = (MapView) findViewById(R.id.mapView);
		// The default window is now minus 24 hours up to now; e.g. at 10:30:00 the start is
		// 10:30:00 on the day before.
		m_strStartTime = getYesterdayTime();
		m_strEndTime = getCurrentTime();
		initMap();
		// loadData asks for the intent device's history, updateData shows the cached list from the
		// database, and reqUpdateDeviceList asks the server for a fresh list whose reply rebuilds
		// it again.
		loadData();
		updateData();
		reqUpdateDeviceList();
	}
	private void initView() {
		m_loadingDialog = new LoadingDialog(this);
		m_loadingDialog.setText(getString(R.string.all_please_wait));
		setTitle(m_strTitle);
		m_ivMore = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more,
				m_onClickListener);
		m_ivMore.setVisibility(View.VISIBLE);
		// The view with id iv_loading serves as the time-range button here, with the select_time
		// icon.
		m_ivSetting = (ImageView) ViewUtil.setViewListener(this,
				R.id.iv_loading, m_onClickListener);
		m_ivSetting.setVisibility(View.VISIBLE);
		m_ivSetting.setImageResource(R.drawable.select_time);
		
		m_llDevList = (LinearLayout) findViewById(R.id.ll_dev_list);
		ViewUtil.setViewListener(this, R.id.tv_dev_list_finish,
				m_onClickListener);
		ViewUtil.setViewListener(this, R.id.tv_add_new_device,
				m_onClickListener);
		m_lvList = (ListView) findViewById(R.id.lv_tree);
		m_swipeRefreshLayout = ((SwipeRefreshLayout) findViewById(R.id.swipe_container));
		m_swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		m_swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Besides requesting the list, a delayed message is posted so the spinner
						// stops after 5000 ms even if no reply arrives.
						m_bIsPullDownRefresh = true;
						reqUpdateDeviceList();
						m_handlerUi.sendEmptyMessageDelayed(0, 5000);
					}
				});
		m_layoutPopup = (PopupListView) findViewById(R.id.layout_popup);
		InitPopupView();
	}

	
	/**
	 * The three rows are delete, edit and cancel in that order; m_itemListener switches on
	 * positions 0, 1 and 2, so reordering the rows needs the switch changed too.
	 */
	private void InitPopupView() {
		mPopupListView = m_layoutPopup.getListView();
		List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();

		Map<String, Object> map0 = new HashMap<String, Object>();
		map0.put("name", getString(R.string.setting_delete_device));
		itemList.add(map0);
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("name", getString(R.string.area_dev_edit_dev));
		itemList.add(map1);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("name", getString(R.string.all_cancel));
		itemList.add(map2);

		SimpleAdapter adapter = new SimpleAdapter(this, itemList,
				R.layout.item_simple_text, new String[] { "name" },
				new int[] { R.id.tv_name });

		mPopupListView.setAdapter(adapter);
		mPopupListView.setOnItemClickListener(m_itemListener);

		m_layoutPopup
				.setOnStatusListener(new PopupListView.onStatusListener() {
					@Override
					public void onShow() {

					}

					@Override
					public void onDismiss() {
					}
				});
	}
	/**
	 * Builds a DelDev request with the account, the device id and the node id as AreaId; the reply
	 * comes back on m_handler under the DelDev label.
	 */
	public void deleteDevice(String strDev, int s32NodeId) {
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("ReqAccount",
				XmlDevice.setStrValue(MaApplication.getAccount()));
		editMapLabel.put("DevId", XmlDevice.setStrValue(strDev));
		editMapLabel.put("AreaId", XmlDevice.setS32Value(s32NodeId));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "DelDev",
				editMapLabel, null);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 245);
	}

	/**
	 * Asks for the device's account info with the device id as AccountId; a successful reply fills
	 * m_hmCurrentDevInfo.
	 */
	public void regGetDevInfo(String strDev) {
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("ReqAccount",
				XmlDevice.setStrValue(MaApplication.getAccount()));
		editMapLabel.put("IsOnlyTotal", "BOL|F");
		editMapLabel.put("ReqType", XmlDevice.setS32Value(0x06));
		editMapLabel.put("AccountId", XmlDevice.setStrValue(strDev));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetAccountInfo",
				editMapLabel, null);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 14);
	}

	public void reqUpdateDeviceList() {
		regGetDevList(m_s32ReqMarkMain);
	}

	/**
	 * The reply is handled under the GetDevList label and, when complete, rewrites the database
	 * and the list.
	 */
	public void regGetDevList(int s32ReqMark) {
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Account",
				XmlDevice.setStrValue(MaApplication.getAccount()));
		editMapLabel.put("ReqMark", XmlDevice.setS32Value(s32ReqMark));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetDevList",
				editMapLabel, R.array.GetDevList);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 8);
	}

	/**
	 * Both buttons go to m_onClickListener (tv_sure and tv_cancel), which reach the dialog through
	 * m_dialog to dismiss it.
	 */
	protected void editNameDialog(HashMap<String, String> hmData) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_device_edit_name, null);
		ViewUtil.setViewListener(view, R.id.tv_sure, m_onClickListener);
		m_etEditName = (EditText) view.findViewById(R.id.et_edit_name);
		ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
		m_dialog = builder.create();
		m_dialog.setView(view, 0, 0, 0, 0);
		m_dialog.show();
	}

	/**
	 * initDatas must run first, because updateList builds its new adapter from m_listDatas.
	 */
	public void updateData() {
		initDatas();
		updateList();
	}

	/**
	 * Rebuilds m_listDatas from every cached device, keeping only those whose DevType passes
	 * checkIsSmartOnBoard; each gets node id -1 and its ParentId. A null result from the database
	 * leaves the list empty.
	 */
	private void initDatas() {
		m_listDatas.clear();
		List<HashMap<String, Object>> listMapDev = m_dataBase
				.fetchDeviceAllData();
		if (listMapDev != null) {
			for (int i = 0; i < listMapDev.size(); i++) {
				HashMap<String, Object> hmData = listMapDev.get(i);
				int s32NodeId = -1;
				int s32ParentId = XmlDevice.changeStrToS32((String) hmData
						.get("ParentId"));
				String strDevAlias = (String) hmData.get("DevAlias");
				long s64DevType = XmlDevice.changeStrToS64((String) hmData
						.get("DevType"));
				if (DeviceUtil.checkIsSmartOnBoard(s64DevType)) {
					m_listDatas.add(new TreeBean(s32NodeId, s32ParentId,
							strDevAlias, hmData));
				}
			}
		}
	}

	/**
	 * A new adapter and new listeners are set on each call; any exception is printed and the list
	 * view keeps its previous adapter.
	 */
	private void updateList() {
		try {
			m_adapterTree = new TreeListViewAdapter<TreeBean>(m_lvList, this,
					m_listDatas, 10);
			m_lvList.setAdapter(m_adapterTree);

			m_adapterTree
					.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
						private final int MIN_CLICK_DELAY_TIME = 1000;
						private long lastClickTime = 0;
						@Override
						public void onClick(TreeNode treeNode, int s32Position) {
							long currentTime = Calendar.getInstance()
									.getTimeInMillis();
							// Debounce: a tap counts only when more than 1000 ms passed since the
							// last counted tap; e.g. taps at 0, 600 and 1200 ms count the first
							// and third. The time is stored before the network and state checks,
							// so a tap refused for those still starts a new window.
							if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
								lastClickTime = currentTime;

								if (!NetworkManager
										.isNetworkConnected(MaHistoryPosActivity.this)) {
									ToastUtil
											.showTips(R.string.alert_network_connect_fail);
									return;
								}
								HashMap<String, Object> hmData = treeNode
										.getHmData();
								if (hmData != null) {
									int s32DevState = XmlDevice
											.changeStrToS32((String) hmData
													.get("DevState"));
									long s64DevType = XmlDevice
											.changeStrToS64((String) hmData
													.get("DevType"));
									// A DevState of 0 means offline here, and the current device
									// is not changed.
									if (s32DevState == 0) {
										ToastUtil
												.showTips(R.string.all_dev_offline);
										return;
									}
									// The selected device becomes the current one and the title
									// changes. Its history for the current range is requested
									// here.
									m_hmData = hmData;
									m_strDevId = (String) hmData.get("DevId");
									m_strTitle = (String) hmData
											.get("DevAlias");
									setTitle(m_strTitle);
									// The new device's history is requested with the time window
									// left as it was.
									loadData();
									m_llDevList.setVisibility(View.GONE);
									MaApplication.setSmartOnBoardData(hmData);
								}
							}
						}
					});

			m_adapterTree
					.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {

						@Override
						public void onLongClick(TreeNode treeNode,
								int s32Position) {
							HashMap<String, Object> hmData = treeNode
									.getHmData();
							// The long-pressed device is stored before the toggle, so the popup
							// actions act on it even if the popup was already open.
							m_hmData = hmData;
							if (m_layoutPopup.isShow()) {
								m_layoutPopup.dismiss();
							} else {
								m_layoutPopup.show();
								m_llDevList.setVisibility(View.GONE);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int s32Position, long id) {
			m_layoutPopup.dismiss();
			// Acts only on clicks from a list whose id is lv_list, after closing the popup.
			switch (parent.getId()) {
			case R.id.lv_list:
				switch (s32Position) {
				case 0:
					// The loading dialog is dismissed by m_handler when any reply arrives.
					m_loadingDialog.show();
					String strDevId = (String) m_hmData.get("DevId");
					int s32NodeId = XmlDevice.changeStrToS32((String) m_hmData
							.get("NodeId"));
					deleteDevice(strDevId, s32NodeId);
					break;
				case 1:
					strDevId = (String) m_hmData.get("DevId");
					// The flag is set before the request so the reply opens the name dialog.
					m_isEditDev = true;
					regGetDevInfo(strDevId);
					break;
				case 2:
					m_layoutPopup.dismiss();
					break;
				}
				break;
			}
		}
	};
	@Override
	protected void onStop() {
		// Location updates stop in onStop and restart in onResume; the map view gets its pause and
		// resume calls to match.
		MaApplication.stopLbs();
		super.onStop();
	}
	@Override
	protected void onPause() {
		m_mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		m_mapView.onResume();
		MaApplication.startLbs();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// When onCreate finished early the map view was never assigned, hence the null check.
		if (m_mapView != null) {
			m_mapView.onDestroy();
			m_mapView = null;
		}
		super.onDestroy();
	}
	/**
	 * A new dialog with empty fields is built on each open, so confirm needs both times set
	 * through the picker.
	 */
	private void showSelectTimeDialog() {
		View viewSelectTime = LayoutInflater.from(this).inflate(
				R.layout.dialog_select_time, null);
		m_etStartTime = (EditText) viewSelectTime
				.findViewById(R.id.et_start_time);
		m_etEndTime = (EditText) viewSelectTime.findViewById(R.id.et_end_time);
		ButtonUtil.setButtonListener(viewSelectTime, R.id.btn_set_start_time,
				m_onClickListener);
		ButtonUtil.setButtonListener(viewSelectTime, R.id.btn_set_end_time,
				m_onClickListener);
		ButtonUtil.setButtonListener(viewSelectTime, R.id.btn_confirm,
				m_onClickListener);
		m_dialogSelectTime = new Dialog(this, R.style.BaseDialogStyle);
		m_dialogSelectTime.setContentView(viewSelectTime);
		m_dialogSelectTime.show();
	}
	private void showSetTimeDialog() {
		View viewSetTime = LayoutInflater.from(this).inflate(
				R.layout.dialog_set_time, null);
		m_datePicker = (DatePicker) viewSetTime.findViewById(R.id.datepicker);
		m_timePicker = (TimePicker) viewSetTime.findViewById(R.id.timepicker);
		// Adjust the margins of the pickers' inner NumberPicker spinners
		LinearLayout dpContainer = (LinearLayout) m_datePicker.getChildAt(0);
		LinearLayout dpSpinner = (LinearLayout) dpContainer.getChildAt(0);
		for(int i=0;i<dpSpinner.getChildCount();i++){
            if(dpSpinner.getChildAt(i) instanceof NumberPicker){
                NumberPicker numPicker = (NumberPicker) dpSpinner.getChildAt(i);
                ViewGroup.LayoutParams params=numPicker.getLayoutParams();
                ViewGroup.MarginLayoutParams marginParams = null;
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    marginParams = (ViewGroup.MarginLayoutParams) params;
                } else {
                    // When the spinner's params carry no margins, new MarginLayoutParams copy its
                    // width and height.
                    marginParams = new ViewGroup.MarginLayoutParams(params);
                }
                // Date spinners get 5 px on each side; the time picker's first child and its
                // spinners get zero margins.
                marginParams.setMargins(5, 0, 5, 0);
                numPicker.setLayoutParams(marginParams);
            }
		}
		LinearLayout tpContainer = (LinearLayout) m_timePicker.getChildAt(0);
        if(tpContainer.getChildAt(0) instanceof NumberPicker){
            NumberPicker numPicker = (NumberPicker) tpContainer.getChildAt(0);
            ViewGroup.LayoutParams params=numPicker.getLayoutParams();
            ViewGroup.MarginLayoutParams marginParams = null;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                marginParams = (ViewGroup.MarginLayoutParams) params;
            } else {
                marginParams = new ViewGroup.MarginLayoutParams(params);
            }
            marginParams.setMargins(0, 0, 0, 0);
            numPicker.setLayoutParams(marginParams);
        }
		LinearLayout tpSpinner = (LinearLayout) tpContainer.getChildAt(1);
		for(int i=0;i<tpSpinner.getChildCount();i++){
            if(tpSpinner.getChildAt(i) instanceof NumberPicker){
                NumberPicker numPicker = (NumberPicker) tpSpinner.getChildAt(i);
                ViewGroup.LayoutParams params=numPicker.getLayoutParams();
                ViewGroup.MarginLayoutParams marginParams = null;
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    marginParams = (ViewGroup.MarginLayoutParams) params;
                } else {
                    marginParams = new ViewGroup.MarginLayoutParams(params);
                }
                marginParams.setMargins(0, 0, 0, 0);
                numPicker.setLayoutParams(marginParams);
            }
		}
		ButtonUtil.setButtonListener(viewSetTime, R.id.btn_confirm_time,
				m_onClickListener);
		m_dialogSetTime = new Dialog(this, R.style.BaseDialogStyle);
		m_dialogSetTime.setContentView(viewSetTime);
		m_dialogSetTime.show();
	}
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			switch (view.getId()) {
			case R.id.tv_sure:
				m_loadingDialog.show();
				m_dialog.dismiss();
				// The alias is read as typed, so an empty field is sent as an empty alias.
				m_strAlias = m_etEditName.getText().toString();
				LogUtil.d("strAlias=" + m_strAlias);
				editDeviceInfo(m_strAlias);
				break;

			case R.id.tv_cancel:
				m_dialog.dismiss();
				break;
			case R.id.iv_more:
				m_llDevList.setVisibility(View.VISIBLE);
				break;
			case R.id.iv_loading:
				showSelectTimeDialog();
				break;
			case R.id.tv_dev_list_finish:
				m_llDevList.setVisibility(View.GONE);
				break;

			case R.id.tv_add_new_device:
				gotoClass(MaAddDevActivity.class);
				m_llDevList.setVisibility(View.GONE);
				break;
			case R.id.btn_set_start_time:
				m_etSetTime = m_etStartTime;
				showSetTimeDialog();
				break;
			case R.id.btn_set_end_time:
				m_etSetTime = m_etEndTime;
				showSetTimeDialog();
				break;
			case R.id.btn_confirm:
				m_dialogSelectTime.dismiss();
				// The dialog is already dismissed, so a failed check means opening it again and
				// setting both times anew.
				if (TextUtils.isEmpty(m_etStartTime.getText().toString())
						|| TextUtils.isEmpty(m_etEndTime.getText().toString())) {
					ToastUtil.showTips(R.string.alarm_info_time_isempty);
					return;
				}
				try {
					// Both strings are stored before the order check, so a range refused with the
					// toast still becomes the window used by the next device tap; e.g. start
					// 10:00:00 and end 09:00:00 are kept but not loaded. Equal times are refused
					// too.
					m_strStartTime = m_etStartTime.getText().toString();
					m_strEndTime = m_etEndTime.getText().toString();
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					long s64StartTime = sdf.parse(m_strStartTime).getTime();
					long s64EndTime = sdf.parse(m_strEndTime).getTime();
					if (s64StartTime < s64EndTime) {
						loadData();
					} else {
						ToastUtil.showTips(R.string.alarm_info_time_error);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.btn_confirm_time:
				m_dialogSetTime.dismiss();
				// Calendar.set with five fields leaves the seconds from the current time, so
				// picking 08:15 while the clock shows 42 seconds gives 08:15:42; month is
				// zero-based in both DatePicker and Calendar.
				Calendar calendar = Calendar.getInstance();
				calendar.set(m_datePicker.getYear(), m_datePicker.getMonth(),
						m_datePicker.getDayOfMonth(),
						m_timePicker.getCurrentHour(),
						m_timePicker.getCurrentMinute());
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String dateTime = sdf.format(calendar.getTime());
				m_etSetTime.setText(dateTime);
				break;

			default:
				break;
			}

		}
	};
	/**
	 * Any message stops the pull-down spinner if the flag is still set; after a device-list reply
	 * has cleared it, the delayed message does nothing.
	 */
	private Handler m_handlerUi = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (m_bIsPullDownRefresh) {
				m_bIsPullDownRefresh = false;
				m_swipeRefreshLayout.setRefreshing(false);
			}
			return false;
		}
	});
	private String getCurrentTime(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
        Date curDate    =   new    Date(System.currentTimeMillis());
        return formatter.format(curDate);
	}
	
	private String getYesterdayTime(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
        // 86400000 ms is exactly 24 hours, so this is a fixed span back from now, not a calendar
        // day.
        Date curDate    =   new    Date(System.currentTimeMillis()-86400000);
        return formatter.format(curDate);
	}
	/**
	 * Sends the whole map from the last GetAccountInfo reply with ReqAccount and Alias added, so
	 * its other fields go back as received.
	 */
	public void editDeviceInfo(String strAlias) {
		if (m_hmCurrentDevInfo == null) {
			m_dialog.dismiss();
			ToastUtil.showTips(R.string.all_ctrl_fail);
		} else {
			m_hmCurrentDevInfo.put("ReqAccount",
					XmlDevice.setStrValue(MaApplication.getAccount()));
			m_hmCurrentDevInfo.put("Alias", XmlDevice.setStrValue(strAlias));
			byte[] bytesXml = XmlDevice.setSimplePara("Pat",
					"ModifyAccountInfo", m_hmCurrentDevInfo, null);
			NetManage.getSingleton().reqTap(m_handler, bytesXml, 243);
		}
	}

	public void gotoClass(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}
	
	/**
	 * Replies are matched in m_handler by the userData value getHistoryPos and a ret of 0; any
	 * exception while building is printed and nothing is sent.
	 */
	private void loadData() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("action", "getHistoryPos");
			obj.put("type", 1);
			obj.put("onlyReturnSum", 0);
			obj.put("devId", m_strDevId);
			obj.put("beginDt", m_strStartTime);
			obj.put("endDt", m_strEndTime);
			obj.put("offset", 0);
			obj.put("expectNum", 400);
			obj.put("userData", "getHistoryPos");
			byte[] bytesXml = obj.toString().getBytes();
			NetManage.getSingleton().reqServerJson(m_handler, bytesXml, 3895);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initMap() {
		m_baiduMap = m_mapView.getMap();
		// Enables the map's custom style once, at the class level of MapView.
		MapView.setMapCustomEnable(true);
	}
	/**
	 * Bounds from a single point only center the map; the zoom to level 18 is then set right away
	 * on top of the animation.
	 */
	private void showMap(double lat, double lng) {
		BitmapDescriptor bd = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_gcoding);
		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		LatLng ll = new LatLng(lat, lng);
		OverlayOptions oo = new MarkerOptions().icon(bd).position(ll);
		m_baiduMap.addOverlay(oo);
		builder.include(ll);

		LatLngBounds bounds = builder.build();
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(bounds);
		m_baiduMap.animateMapStatus(u);
		MapStatusUpdate mapstatusUpdate = MapStatusUpdateFactory.zoomTo(18.0f);
		m_baiduMap.setMapStatus(mapstatusUpdate);
	}
	private void showLine(List<LatLng> list){
		// The line joins the points in reply order, 10 wide.
		OverlayOptions ooPolyline = new PolylineOptions().width(10)
				.color(0xAAFF0000).points(list);
		m_baiduMap.addOverlay(ooPolyline);
	}
	/**
	 * Coordinates and time stay strings as received; lat and lng are parsed to doubles only when
	 * the map points are built.
	 */
	public class HistoryPosBean{
		String lng;
		String lat;
		String dt;
	}
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			// Every reply closes the loading dialog first, whatever request it answers.
			if (m_loadingDialog.isShowing()) {
				m_loadingDialog.dismiss();
			}
			switch (message.what) {
			case NetManage.MSG_JSON:
				String strJsonData = (String)message.obj;
				try {
					JSONObject jsonData = new JSONObject(strJsonData);
					String strUserData = jsonData.getString("userData");
					// A reply with another userData or a nonzero ret is ignored, and the map keeps
					// its last drawing.
					if("getHistoryPos".equals(strUserData) && jsonData.getInt("ret")==0){
						m_listHistoryPos.clear();
						m_lsitMapPoints.clear();
						// All overlays are cleared, so only the new marker and line remain.
						m_baiduMap.clear();
						JSONArray jsonArray = jsonData.getJSONArray("items");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject itemHistoryPosJson = jsonArray.getJSONObject(i);
							HistoryPosBean itemHistoryPosBean = new HistoryPosBean();
							itemHistoryPosBean.lng = itemHistoryPosJson.getString("lng");
							itemHistoryPosBean.lat = itemHistoryPosJson.getString("lat");
							itemHistoryPosBean.dt =  itemHistoryPosJson.getString("dt");
							// The points of this reply replace those of any earlier reply.
							m_listHistoryPos.add(itemHistoryPosBean);
							// LatLng takes latitude first, so lat and lng swap order here compared
							// with the bean fields.
							LatLng latLng = new LatLng(Double.parseDouble(itemHistoryPosBean.lat),
							Double.parseDouble(itemHistoryPosBean.lng));
							m_lsitMapPoints.add(latLng);
						}
						// The marker goes on the first point of the reply.
						LatLng latLngFirst = m_lsitMapPoints.get(0);
						showMap(latLngFirst.latitude,latLngFirst.longitude);
						showLine(m_lsitMapPoints);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case NetManage.MSG_XML:
				StructDocument stDocument = (StructDocument) message.obj;
				String arrayLabels[] = stDocument.getArrayLabels();
				// The last label names the request the reply answers and picks the branch below.
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				if (lastLabel.equals("GetDevList")) {
					HashMap<String, Object> hmData = XmlDevice.parseLnListNoType(
							stDocument.getDocument(),
							stDocument.getArrayLabels());
					int s32Total = XmlDevice.changeStrToS32((String) hmData
							.get("Total"));
					List<HashMap<String, Object>> listMap = (List<HashMap<String, Object>>) hmData
							.get("Ln");
					// The list is stored and shown only when the Ln rows match Total; e.g. Total 5
					// with 3 rows leaves the database and list as they were, though the spinner
					// still stops.
					if (listMap.size() == s32Total) {
						MaApplication.setMainDevList(listMap);
						MaDataBase dataBase = new MaDataBase(
								MaHistoryPosActivity.this);
						dataBase.insertDeviceInfo(listMap);
						updateData();
					}
					if (m_bIsPullDownRefresh) {
						m_bIsPullDownRefresh = false;
						m_swipeRefreshLayout.setRefreshing(false);
					}
				}
				else if (lastLabel.equals("DelDev")) {
					HashMap<String, String> mapLabel = XmlDevice
							.parseThird(stDocument.getDocument());
					String result = XmlDevice.getStrValue(mapLabel.get("Err"));
					// An Err of "00" counts as success; the list is then requested again so the
					// deleted device drops out.
					if (result.equals("00")) {
						ToastUtil.showTips(R.string.all_ctrl_success);
						reqUpdateDeviceList();
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				else if (lastLabel.equals("GetAccountInfo")) {
					HashMap<String, String> mapLabel = XmlDevice
							.parseThird(stDocument.getDocument());
					String result = XmlDevice.getStrValue(mapLabel.get("Err"));
					if (result.equals("00")) {
						HashMap<String, Object> hmData = XmlDevice
								.parseLnListNoLabel(stDocument.getDocument(),
										stDocument.getArrayLabels());
						// Only the first Ln entry is kept.
						m_hmCurrentDevInfo = ((List<HashMap<String, String>>) hmData
								.get("Ln")).get(0);
						if (m_isEditDev) {
							editNameDialog(m_hmCurrentDevInfo);
							m_isEditDev = false;
						}
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				else if (lastLabel.equals("ModifyAccountInfo")) {
					HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
					String result = XmlDevice.getStrValue(mapLabel.get("Err"));
					if (result.equals("00")) {
						ToastUtil.showTips(R.string.all_ctrl_success);
						String strDevId = m_hmCurrentDevInfo.get("AccountId");
						// The cached alias is updated with the AccountId value passed through
						// getStrResult, then the list is requested again.
						MaApplication.upDevAlias(XmlDevice.getStrResult(strDevId), m_strAlias);
						reqUpdateDeviceList();
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				break;
			default:
				break;
			}
			return false;
		}
	});
}
