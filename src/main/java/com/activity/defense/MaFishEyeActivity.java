/*
 * Shows live video from one fish-eye camera, with tabs for arming, talkback and device functions,
 * a side list of the user's cameras, and a long-press menu to delete, rename or regroup a device.
 * Device data comes in through the launching intent's map, the local database and replies to XML
 * requests that the net singleton posts back to m_handler. The handler's reply routing shares
 * state with the menus: the long-pressed row in m_hmData, the fetched account record in
 * m_hmCurrentDevInfo, and the flags m_isEditDev and m_strAlias. The video view and talkback are
 * always created and destroyed together, with m_bIsDestroyVideo recording which state they are in.
 * Lifecycle callbacks, screen on/off broadcasts and the list panels each check that flag before
 * switching.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.activity.panel.MaBaseFragmentActivity;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.database.MaDataBase;
import com.database.MaInfoPushDataBase;
import com.quarevex.MaFishEyeArmFragment;
import com.quarevex.MaFunctionFragment;
import com.quarevex.MaTalkbackFragment;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.struct.StructDocument;
import com.struct.StructNetInfo;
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
import com.view.FishView;
import com.view.LoadingDialog;
import com.view.SquareLinearLayout;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoBaseView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity whose selected device is held in m_hmData, m_strDevId and m_strP2pId, which the side
 * list can swap while the screen stays open.
 */
public class MaFishEyeActivity extends MaBaseFragmentActivity {
	/**
	 * m_bIsDestroyVideo is true once video and talkback are torn down, and it guards every create
	 * or destroy call against running twice. m_bIsResumed lets the screen-on broadcast rebuild
	 * video only while the activity is in the foreground. m_bIsPullDownRefresh marks a swipe
	 * refresh whose spinner must be stopped by the list reply or by the 5 second fallback.
	 */
	private boolean
		m_bIsLandScape,
		m_bIsDestroyVideo,
		m_bIsResumed,
		m_bIsPullDownRefresh;
	/**
	 * Toggled by videoCtrlAudio so it always holds the opposite of the last audio action.
	 */
	public boolean
		m_bIsOpenAudio;
	/**
	 * m_s32BusinessType is the grouping picked in the grouping panel (0 home, 1 shop, 2 car, 3
	 * health), sent when the user confirms. m_s32TapChannel is the channel of the last first tap
	 * in checkDoubleClick.
	 */
	private int
		m_s32BusinessType = 0,
		m_s32ReqMarkMain,
		m_s32TapChannel;
	/**
	 * Time of the first tap in checkDoubleClick, against which the 800 ms window is measured.
	 */
	private long
		m_s64TapPressedTime;
	/**
	 * Touch-down point kept between ACTION_DOWN and ACTION_UP so onTouchEvent can measure a swipe.
	 */
	private float
		m_fStartX,
		m_fStartY;
	/**
	 * m_strAlias holds the name typed in the rename dialog, or null after a grouping request so
	 * the modify reply does not rename anything.
	 */
	private String
		m_strTitle,
		m_strDevId,
                //textEdit
		m_strAlias;
	private FishView
		m_fishView;
	private SquareLinearLayout
		m_layoutVideo;
	private FrameLayout
		m_flVideo,
		m_flBottom;
	private LinearLayout
		m_layoutTitleBar,
		m_layoutFragmentCtrl;
	private RadioGroup
		m_rgFragmentCtrl;
	private Button
		m_btnTalk,
		m_btnClose;
	private TextView
		m_tvTitle;
        private TextView
                m_tvMyHome,
                m_tvMyShop,
                m_tvMyCar,
                m_tvLoveHealth,
                m_btnCancel,
                m_btnSure;
	private TalkBack
		m_talkBack;
	private TalkBackDialog
		m_dialogWait;
	private MaFishEyeArmFragment
		m_armFragment;
	private MaTalkbackFragment
		m_talkbackFragment;
	private MaFunctionFragment
		m_functionFragment;
	private AlertDialog
		m_dialog;
	/**
	 * Account record of the menu's device from the last GetAccountInfo reply. Rename and grouping
	 * add one field to it and send the whole map back as ModifyAccountInfo. It is null until the
	 * reply arrives.
	 */
	private HashMap<String, String>
		m_hmCurrentDevInfo;
	/**
	 * Data map of the device on screen, later replaced by the row last clicked or long-pressed, so
	 * settings and delete act on that row.
	 */
	private HashMap<String, Object>
		m_hmData;
	private ReceiveBroadCast
		m_receiveBroadCast;
	private LinearLayout
		m_llDevList,
                m_llAreaGrouping;
	private ListView
		m_lvList;
        //edit name
	private EditText
		m_etEditName;
	/**
	 * Rows of the side list, rebuilt from the database by initDatas.
	 */
	private List<TreeBean>
		m_listDatas;
	private SwipeRefreshLayout
		m_swipeRefreshLayout;
	private MaDataBase
		m_dataBase;
        /**
         * Grouping (business type) this screen was opened for. Only devices of this type appear in
         * the list, and it is passed on when switching to a plain video screen.
         */
        private int m_s32GroupingTag;
        private TreeListViewAdapter<TreeBean> m_adapterTree;
        private LoadingDialog m_loadingDialog;
        private PopupListView m_layoutPopup;
        /**
         * True only while a rename is waiting on its GetAccountInfo reply, so the reply opens the
         * rename dialog. Grouping requests the same info with this flag false.
         */
        private boolean m_isEditDev = false;
        private ListView mPopupListView;
        private String m_strP2pId;


	/**
	 * Sets up the window and views, reads the launch map, starts video and talkback, shows the arm
	 * tab, then loads the device list from the database and asks the server for a fresh one.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removes the title bar and makes the status bar translucent. The keep-screen-on flag
		// stops the display from sleeping while video plays, and the sensor orientation lets
		// rotation reach onConfigurationChanged.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setContentView(R.layout.activity_ma_fish_eye);

		// Request mark used by every GetDevList request from this screen.
		m_s32ReqMarkMain = MaApplication.getMarkMain();
		m_layoutTitleBar = (LinearLayout)findViewById(R.id.title_bar);
		m_layoutFragmentCtrl = (LinearLayout)findViewById(R.id.layout_fragmentCtrl);
		m_flBottom = (FrameLayout)findViewById(R.id.fl_bottom);
		m_flVideo = (FrameLayout)findViewById(R.id.fl_video);
		m_layoutVideo = (SquareLinearLayout)findViewById(R.id.layout_video);

		ViewUtil.setViewListener(this, R.id.tv_back, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);
		Button btnSetting = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		btnSetting.setVisibility(View.VISIBLE);
		btnSetting.setText(R.string.all_setting);
		m_rgFragmentCtrl = (RadioGroup)findViewById(R.id.rg_fragmentCtrl);
		m_rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);

		m_dialogWait = new TalkBackDialog(this);
		m_dialogWait.setText(R.string.vedio_start_talkback);
		m_btnTalk = ButtonUtil.setButtonListener(this, R.id.btn_talk, m_onClickListener);
		m_btnClose = ButtonUtil.setButtonListener(this, R.id.btn_close, m_onClickListener);
		m_btnTalk.setOnTouchListener(m_onTouchListener);

		// The launching screen passes the selected device's data map under IT_HMDATA and its
		// grouping under IT_GROUPING, default 0.
		m_hmData = (HashMap<String, Object>)getIntent().getSerializableExtra("IT_HMDATA");
        m_s32GroupingTag = getIntent().getIntExtra("IT_GROUPING", 0);
		if (m_hmData == null) {
			finish();
		}

        m_llAreaGrouping = (LinearLayout) findViewById(R.id.ll_area_grouping);
        m_tvMyHome = (TextView) findViewById(R.id.tv_my_home);
        m_tvMyShop = (TextView) findViewById(R.id.tv_my_shop);
        m_tvMyCar = (TextView) findViewById(R.id.tv_my_car);
        m_tvLoveHealth = (TextView) findViewById(R.id.tv_love_health);
        m_btnCancel = (TextView) findViewById(R.id.btn_cancel);
        m_btnSure = (TextView) findViewById(R.id.btn_sure);
        m_btnCancel.setOnClickListener(m_onClickListener);
        m_btnSure.setOnClickListener(m_onClickListener);
        m_tvMyHome.setOnClickListener(m_onClickListener);
        m_tvMyShop.setOnClickListener(m_onClickListener);
        m_tvMyCar.setOnClickListener(m_onClickListener);
        m_tvLoveHealth.setOnClickListener(m_onClickListener);

		// The P2P id chooses the connection path in createVideoView; the alias becomes the title.
		m_strDevId = (String)m_hmData.get("DevId");
		m_strP2pId = (String)m_hmData.get("P2pId");
		String strTitle = (String)m_hmData.get("DevAlias");
		m_tvTitle = (TextView)findViewById(R.id.tv_title);
		m_tvTitle.setText(strTitle);

		// Video and talkback are built before the tabs are set up, because the talkback tab passes
		// m_talkBack to its fragment.
		m_bIsOpenAudio = true;
		createVideoAndTalk();

		// The map can be one kept from before; pushes since then are in the app's database.
		m_dataBase = new MaDataBase(this);
		// An empty value from the database leaves the map's own AlarmState in place.
		String strAlarmState = m_dataBase.getDevAlarmState(m_strDevId);
		if (!TextUtils.isEmpty(strAlarmState)) {
			m_hmData.put("AlarmState", strAlarmState);
		}
		// The arm fragment must exist before the first radio button is checked below, since that
		// check runs the listener that commits m_armFragment.
		int s32AlarmState = XmlDevice.changeStrToS32((String)m_hmData.get("AlarmState"));
		m_armFragment = new MaFishEyeArmFragment(R.layout.fregment_ma_fish_eye_arm, s32AlarmState);
		m_armFragment.setDevId(m_strDevId);
		((RadioButton)m_rgFragmentCtrl.getChildAt(0)).setChecked(true);
		// Registered after m_armFragment and m_strDevId are set, because the receiver reads both.
		registerReceiver();

		View rightView = ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
		rightView.setVisibility(View.VISIBLE);
		m_llDevList = (LinearLayout) findViewById(R.id.ll_dev_list);
		ViewUtil.setViewListener(this, R.id.tv_dev_list_finish, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.tv_add_new_device, m_onClickListener);

        //设置下拉刷新
        m_lvList = (ListView) findViewById(R.id.lv_tree);
        m_swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        m_swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                m_bIsPullDownRefresh = true;
                reqUpdateDeviceList();

                // Fallback that ends the refresh spinner after 5 seconds if no GetDevList reply
                // clears it first.
                m_handlerUi.sendEmptyMessageDelayed(0, 5000);
            }
        });
        m_listDatas = new ArrayList<TreeBean>();

        m_loadingDialog = new LoadingDialog(this);
        m_loadingDialog.setText(getString(R.string.all_please_wait));

        m_layoutPopup = (PopupListView) findViewById(R.id.layout_popup);
        InitPopupView();

        // Shows the cached list at once; the server request that follows refreshes the database
        // and calls updateData again when its reply arrives.
        updateData();
		reqUpdateDeviceList();
	}

	/**
	 * 获取设备列表
	 */
	public void reqUpdateDeviceList() {
		// Asks the server for the account's device list with this screen's request mark; the reply
		// is handled under GetDevList in m_handler.
		regGetDevList(m_s32ReqMarkMain);
	}

	/**
	 * Builds the GetDevList XML from the account and request mark, using the GetDevList array
	 * resource for the layout, and sends it with m_handler as the reply target.
	 */
	public void regGetDevList(int s32ReqMark) {
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Account", XmlDevice.setStrValue(MaApplication.getAccount()));
		editMapLabel.put("ReqMark", XmlDevice.setS32Value(s32ReqMark));

		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetDevList", editMapLabel, R.array.GetDevList);

		NetManage.getSingleton().reqTap(m_handler, bytesXml, 8);
	}

	/**
	 * Reloads the rows from the database and then replaces the list adapter, so both the cached
	 * list and each server reply go through the same filter.
	 */
	public void updateData(){
		initDatas();
		updateList();
	}

	/**
	 * 加载设备列表
	 */
	private void initDatas() {
		// Cleared first so that repeated calls replace the rows rather than append to them.
		m_listDatas.clear();
		List<HashMap<String, Object>> listMapDev = m_dataBase.fetchDeviceAllData();
		if (listMapDev != null) {
			for (int i = 0; i < listMapDev.size(); i++) {
				int s32NodeId = -1;
				HashMap<String, Object> hmData = listMapDev.get(i);
				int s32ParentId = XmlDevice.changeStrToS32((String) hmData.get("ParentId"));
				String strDevAlias = (String) hmData.get("DevAlias");
				long s64DevType = XmlDevice.changeStrToS64((String) hmData.get("DevType"));
				int s32BusinessType = XmlDevice.changeStrToS32((String) hmData.get("BusinessType"));
				// A row is kept only if its BusinessType matches this screen's grouping, it is not
				// a panel, smart access, smart remote or smart gateway, and it is an IPC or
				// fish-eye camera or has device type 0.
				if (s32BusinessType == m_s32GroupingTag) {
					if (!DeviceUtil.checkIsPanel(s64DevType) &&
							!DeviceUtil.checkIsSmartAccess(s64DevType) &&
							!DeviceUtil.checkIsSmartRemote(s64DevType) &&
							!DeviceUtil.checkIsSmartGateway(s64DevType)) {
						if (DeviceUtil.checkIsIpc(s64DevType) ||
								DeviceUtil.checkIsFishEye(s64DevType) ||
								DeviceUtil.checkIPC(s64DevType) ||
								s64DevType == 0) {
							// Each row gets node id -1 and its database map, which the click
							// handlers read back through getHmData.
							m_listDatas.add(new TreeBean(s32NodeId, s32ParentId, strDevAlias, hmData));
						}
					}
				}
			}
		}
	}

	/**
	 * 更新设备数据
	 */
	private void updateList() {
		try {
				// A new adapter is created on every refresh, so the click listener below and its
				// debounce time start over each time.
				m_adapterTree = new TreeListViewAdapter<TreeBean>(m_lvList, this, m_listDatas, 10);
				m_lvList.setAdapter(m_adapterTree);

				m_adapterTree.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                    // Clicks closer together than 1000 ms are ignored. With a click at 5000 ms,
                    // one at 5600 ms is dropped (600 is not above 1000), and one at 6100 ms goes
                    // through.
                    private final int MIN_CLICK_DELAY_TIME = 1000;
                    private long lastClickTime = 0;

					@Override
					public void onClick(TreeNode treeBean, int s32Position) {

                        long currentTime = Calendar.getInstance().getTimeInMillis();
                        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                            lastClickTime = currentTime;

                            if (!NetworkManager.isNetworkConnected(MaFishEyeActivity.this)) {
                                ToastUtil.showTips(R.string.alert_network_connect_fail);
                            } else {
                                HashMap<String, Object> hmData = treeBean.getHmData();
                                if (hmData != null) {
                                    int s32DevState = XmlDevice.changeStrToS32((String) hmData.get("DevState"));
                                    long s64DevType = XmlDevice.changeStrToS64((String) hmData.get("DevType"));

                                    // DevState 0 is treated as offline, so nothing is opened.
                                    if (s32DevState == 0) {
                                        ToastUtil.showTips(R.string.all_dev_offline);
                                    } else {
                                        // Devices other than fish-eye cameras open in the plain
                                        // video screen, and this screen closes. A fish-eye device
                                        // is switched in place below.
                                        if (!DeviceUtil.checkIsFishEye(s64DevType)) {
                                            Intent intent = new Intent(MaFishEyeActivity.this, MaVideoActivity.class);
                                            intent.putExtra("IT_HMDATA", hmData);
                                            intent.putExtra("IT_GROUPING", m_s32GroupingTag);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            // Everything later code reads for the current device
                                            // (map, id, P2P id, title, arm fragment) is replaced
                                            // before the video is rebuilt, so createVideoView
                                            // connects to the new device.
                                            m_hmData = hmData;
                                            m_strDevId = (String) hmData.get("DevId");
                                            m_strP2pId = (String) hmData.get("P2pId");
                                            m_strTitle = (String) hmData.get("DevAlias");
                                            m_tvTitle.setText(m_strTitle);
                                            // The row keeps the state the list was loaded with;
                                            // pushes since then are in the database.
                                            m_hmData.put("AlarmState", m_dataBase.getDevAlarmState(m_strDevId));
                                            int s32AlarmState = XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));
                                            m_armFragment.setDevId(m_strDevId);
                                            m_armFragment.setAlarmState(s32AlarmState);
                                            m_llDevList.setVisibility(View.GONE);
                                            // Any running video is torn down and rebuilt so it
                                            // shows the newly chosen device.
                                            if (!m_bIsDestroyVideo) {
                                                destroyVideoAndTalk();
                                            }
                                            createVideoAndTalk();
                                        }
                                        // The last chosen device is saved for grouping 0 or 1
                                        // only; other groupings store nothing here.
                                        if (m_s32GroupingTag == 0) {
                                            MaApplication.setMyHomeVideoData(hmData);
                                        } else if (m_s32GroupingTag == 1) {
                                            MaApplication.setMyShopVideoData(hmData);
                                        }
                                    }
                                }
                            }
                        }
					}
				});
				// A long press selects the row for the popup menu by storing its map in m_hmData,
				// then toggles the menu. Opening it hides the side list and restores video that
				// was torn down while the list was showing.
				m_adapterTree.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {
					@Override
					public void onLongClick(TreeNode treeBean, int s32Position) {
						HashMap<String, Object> hmData = treeBean.getHmData();
                        m_hmData = hmData;
                        if (m_layoutPopup.isShow()) {
                            m_layoutPopup.dismiss();
                        } else {
                            m_layoutPopup.show();
                            m_llDevList.setVisibility(View.GONE);
                            if (m_bIsDestroyVideo) {
                                createVideoAndTalk();
                            }
                        }
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * onClickListener
	 */
	private View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// One listener serves the activity's views and the dialogs' views, choosing the action
			// by view id.
			switch (view.getId()) {
				case R.id.tv_back:
					finish();
					break;
				case R.id.iv_close:
				// Both close views hide the talkback panel and stop talkback; the talkback object
				// itself stays until destroyVideoAndTalk.
				case R.id.btn_close:
					m_btnClose.setVisibility(View.GONE);
					LinearLayout layoutTalkback = (LinearLayout)findViewById(R.id.ll_talkback);
					layoutTalkback.setVisibility(View.GONE);
					m_talkBack.stop();
					break;
				case R.id.btn_right:
					// Settings open only for a device whose DevState is not 0, with its id,
					// channel count, type and P2P id taken from m_hmData.
					int s32DevState = XmlDevice.changeStrToS32((String)m_hmData.get("DevState"));
					if (s32DevState != 0) {
						Intent intent = new Intent(MaFishEyeActivity.this, MaSettingDevActivity.class);
						intent.putExtra("IT_DEV_ID", m_strDevId);
						intent.putExtra("IT_DEV_CH", XmlDevice.changeStrToS32((String) m_hmData.get("Channels")));
						intent.putExtra("IT_DEV_TYPE", XmlDevice.changeStrToS64((String) m_hmData.get("DevType")));
						intent.putExtra("IT_DEV_DID", (String)m_hmData.get("P2pId"));
						startActivity(intent);
					} else {
						ToastUtil.showTips(R.string.all_dev_offline);
					}
					break;
				// Cancelling the grouping panel resets the choice to home and its highlight, so
				// the next opening starts from home.
				case R.id.btn_cancel://cancel
                    m_s32BusinessType = 0;
                    setgroupingBackground(R.color.blue_press, R.color.white, R.color.white, R.color.white);
                    m_llAreaGrouping.setVisibility(View.GONE);
                    if (m_bIsDestroyVideo) {
                        createVideoAndTalk();
                    }
					break;
                case R.id.iv_more://设备列表
                    m_llDevList.setVisibility(View.VISIBLE);
                    // Video and talkback are torn down while the device list covers the screen.
                    // Hiding the list with the finish view, picking a device or long-pressing one
                    // rebuilds them.
                    if (!m_bIsDestroyVideo) {
                        destroyVideoAndTalk();
                    }
                    break;
                case R.id.tv_dev_list_finish://隐藏
                    m_llDevList.setVisibility(View.GONE);
                    if (m_bIsDestroyVideo) {
                        createVideoAndTalk();
                    }
                    break;
                case R.id.tv_add_new_device://添加新的设备
                    gotoClass(MaAddDevActivity.class);
                    m_llDevList.setVisibility(View.GONE);
                    break;
                // All three options of the Wi-Fi configure dialog only close it.
                case R.id.tv_ap:
                    m_dialog.dismiss();
                    break;
                case R.id.tv_smart:
                    m_dialog.dismiss();
                    break;
                case R.id.tv_no_configure:
                    m_dialog.dismiss();
                    break;
					// Sends the grouping picked with the four views below. The loading dialog
					// closes when m_handler gets any reply.
					case R.id.btn_sure://sure
						m_loadingDialog.show();
						setBusinessType(m_s32BusinessType);
						break;
					// Each grouping view stores its business type and moves the highlight colour
					// to itself.
					case R.id.tv_my_home:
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
                // Confirms the rename dialog: the typed alias is kept in m_strAlias, so the
                // ModifyAccountInfo reply can update the app's copy of the name.
                case R.id.tv_sure://OK textEdit
                    m_loadingDialog.show();
                    m_dialog.dismiss();
                    m_strAlias = m_etEditName.getText().toString();
                    LogUtil.d("strAlias=" + m_strAlias);
                    editDeviceInfo(m_strAlias);
                    break;
                case R.id.tv_cancel:
                    m_dialog.dismiss();
                    break;
				default:
					break;
			}
		}
	};

	/**
	 * checkedChangeListener
	 */
	private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The index comes from the position of the checked child: 0 arm, 2 functions (replay),
			// 3 the layouts, which the fuller fish-eye screen shows, and 1 talkback.
			int s32Index = group.indexOfChild(group.findViewById(checkedId));
			if (s32Index == 0) {
				getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_armFragment).commit();
			} else if (s32Index == 2) {
				// The function fragment is created once and reused, but its device id, channel
				// count and type are set again on every switch, because the device on screen can
				// change.
				if (m_functionFragment == null) {
					m_functionFragment = new MaFunctionFragment();
				}
				m_functionFragment.setDevId(m_strDevId);
				m_functionFragment.setChs(XmlDevice.changeStrToS32((String) m_hmData.get("Channels")));
				m_functionFragment.setDevType(XmlDevice.changeStrToS64((String) m_hmData.get("DevType")));
				getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_functionFragment).commit();
			} else if (s32Index == 3) {
				Intent intent = new Intent(MaFishEyeActivity.this, MaFishEyeExActivity.class);
				intent.putExtra("IT_HMDATA", m_hmData);
				startActivity(intent);
				// Back on this screen the arm tab shows, so the layout tab opens the layouts again.
				((RadioButton)group.getChildAt(0)).setChecked(true);
			} else {
				if (m_talkbackFragment == null) {
					m_talkbackFragment = new MaTalkbackFragment();
				}
				// Given the current talkback object each time, since createTalkBack replaces
				// m_talkBack whenever video is rebuilt.
				m_talkbackFragment.setTalkBack(m_talkBack);
				getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_talkbackFragment).commit();
			}
		}
	};

	/**
	 * onTouchListener
	 */
	private View.OnTouchListener m_onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Press and hold on the talk button: on press talkback is set silent and the wait
			// dialog shows, and on release both are undone.
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					m_talkBack.setSilent(true);
					m_dialogWait.show();
					break;
				case MotionEvent.ACTION_UP:
					m_talkBack.setSilent(false);
					m_dialogWait.dismiss();
					break;
			}
			// Returning false leaves the event unconsumed, so the button still gets its normal
			// press and click handling.
			return false;
		}
	};

	/**
	 * Starts the given activity with no extras, using the slide animation from the startActivity
	 * override.
	 */
	public void gotoClass(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	/**
	 * Builds the Wi-Fi configure dialog with three options wired to m_onClickListener. It is
	 * stored in m_dialog, which the rename dialog also uses, so m_dialog always refers to the last
	 * dialog opened.
	 */
	public void configureWifiDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_configure_wifi, null);
		ViewUtil.setViewListener(view, R.id.tv_ap, m_onClickListener);
		ViewUtil.setViewListener(view, R.id.tv_smart, m_onClickListener);
		ViewUtil.setViewListener(view, R.id.tv_no_configure, m_onClickListener);
		m_dialog = builder.create();
		m_dialog.setView(view,0,0,0,0);
		m_dialog.show();
	}

	/**
	 * Sends a DelDev request for the device and area id, and the reply is handled under DelDev in
	 * m_handler. The loading dialog the caller shows is closed by that reply.
	 */
	public void deleteDevice(String strDev, int s32NodeId) {
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
		editMapLabel.put("DevId", XmlDevice.setStrValue(strDev));
		editMapLabel.put("AreaId", XmlDevice.setS32Value(s32NodeId));

		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "DelDev", editMapLabel, null);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 245);
	}

	/**
	 * Requests the account record for one device id, and the reply is stored in m_hmCurrentDevInfo
	 * by the GetAccountInfo branch of m_handler.
	 */
	public void regGetDevInfo(String strDev){
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
		editMapLabel.put("IsOnlyTotal", "BOL|F");
		editMapLabel.put("ReqType", XmlDevice.setS32Value(6));
		editMapLabel.put("AccountId", XmlDevice.setStrValue(strDev));

		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetAccountInfo", editMapLabel, null);

		NetManage.getSingleton().reqTap(m_handler, bytesXml, 14);

	}

    //Display textEdit
    protected void editNameDialog(HashMap<String, String> hmData) {
        // Opens the rename dialog; its OK and cancel views go to m_onClickListener, which reads
        // the typed name from m_etEditName.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_device_edit_name, null);
        ViewUtil.setViewListener(view, R.id.tv_sure, m_onClickListener);
        m_etEditName = (EditText) view.findViewById(R.id.et_edit_name);
        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
        m_dialog = builder.create();
        m_dialog.setView(view,0,0,0,0);
        m_dialog.show();
    }

    //editName
    public void editDeviceInfo(String strAlias) {
        // When the account record has not arrived yet the change cannot be built, so the dialog
        // closes with a failure toast instead of sending a request.
        if (m_hmCurrentDevInfo == null) {
            m_dialog.dismiss();
            ToastUtil.showTips(R.string.all_ctrl_fail);
        } else {
            // Only the requesting account and the new alias are added, and every other field from
            // GetAccountInfo is sent back unchanged.
            m_hmCurrentDevInfo.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
            m_hmCurrentDevInfo.put("Alias", XmlDevice.setStrValue(strAlias));

            byte[] bytesXml = XmlDevice.setSimplePara("Pat", "ModifyAccountInfo", m_hmCurrentDevInfo, null);
            NetManage.getSingleton().reqTap(m_handler, bytesXml, 243);
        }
    }

	/**
	 * Listens for the app's ACTION_UPDATE alarm broadcast and for screen on/off. It is
	 * unregistered in onDestroy.
	 */
	private void registerReceiver() {
		m_receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_UPDATE");
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(m_receiveBroadCast, filter);
	}

	/**
	 * Rebuilds video and talkback on return to the foreground if onPause or a screen-off broadcast
	 * tore them down.
	 */
	@Override
	protected void onResume() {
		m_bIsResumed = true;
		if (m_bIsDestroyVideo) {
			createVideoAndTalk();
		}
		super.onResume();
	}

	/**
	 * Tears video and talkback down whenever the activity leaves the foreground, so no stream runs
	 * while the screen is not shown.
	 */
	@Override
	protected void onPause() {
		m_bIsResumed = false;
		if(!m_bIsDestroyVideo){
			destroyVideoAndTalk();
		}
		super.onPause();
	}

	/**
	 * Unregisters the receiver and releases video and talkback if they are still up.
	 */
	@Override
	protected void onDestroy() {
		if (m_receiveBroadCast != null) {
			unregisterReceiver(m_receiveBroadCast);
		}
		if(!m_bIsDestroyVideo){
			destroyVideoAndTalk();
		}
		super.onDestroy();
	}

	/**
	 * Always called as a pair with destroyVideoAndTalk, and the flag is set only after both
	 * objects exist.
	 */
	private void createVideoAndTalk(){
		createVideoView();
		createTalkBack();
		m_bIsDestroyVideo = false;
	}

	/**
	 * Releases video first, then talkback, and marks them as destroyed so later create checks
	 * rebuild them.
	 */
	private void destroyVideoAndTalk(){
		removeVideoView();
		destroyTalkBack();
		m_bIsDestroyVideo = true;
	}

	/**
	 * 创建视频对象
	 */
	private void createVideoView() {
		// Builds a new fish-eye view for m_strDevId on channel 0 and adds it to the square video
		// layout.
		m_fishView = new FishView(this);

		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain(MaApplication.getRegAddress());
		stNetInfo.setPort(MaApplication.getRegPort());
		stNetInfo.setName(MaApplication.getAccount());
		String strP2pId = m_strP2pId;
		// P2P is used only when the app supports it and the device has a non-empty P2P id, with
		// the mode looked up per device. Otherwise the connection type is set to 5.
		if(MaApplication.isHaveP2p() && !TextUtils.isEmpty(strP2pId)){
			stNetInfo.setDid(strP2pId);
			stNetInfo.setType(MaApplication.getConnectionMode(m_strDevId));
		}else{
			stNetInfo.setType(5);
		}
		stNetInfo.setId(m_strDevId);
		stNetInfo.setCh(0);

		m_fishView.setNetInfo(stNetInfo);
		m_fishView.setNetManage(NetManage.getSingleton().getManage());
		if(MaApplication.isHaveP2p() && !TextUtils.isEmpty(strP2pId)){
			m_fishView.setNetManageAll(NetManageAll.getSingleton().getManageAll());
		}
		m_fishView.setShowBorder(false);
		// Video event code 3 starts live play when the view is not already playing.
		m_fishView.setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
			@Override
			public void setOnClick(int s32Event, int s32Request) {
				if (s32Event == 3) {
					if(!m_fishView.isPlay()){
						m_fishView.startRealPlay();
					}
				}
			}
		}, 0);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		m_layoutVideo.addView(m_fishView, layoutParams);
	}

	/**
	 * 检测双击
	 */
	public boolean checkDoubleClick(int s32Num) {
		// Returns true for a second tap on the same channel within 800 ms of a first tap. A first
		// tap at 1000 ms on channel 2 is recorded, and a tap at 1500 ms on channel 2 returns true.
		// A tap at 1500 ms on channel 3 returns false and does not replace the record.
		boolean bRetTemp = false;

		if (System.currentTimeMillis() > (m_s64TapPressedTime + 800)) {
			m_s64TapPressedTime = System.currentTimeMillis();
			m_s32TapChannel = s32Num;
		} else if (System.currentTimeMillis() <= (m_s64TapPressedTime + 800)) {
			if (m_s32TapChannel == s32Num) {
				bRetTemp = true;
			}
		}
		return bRetTemp;
	}

	/**
	 * 删除视频对象
	 */
	private void removeVideoView(){
		// Stops play if needed, frees the view and removes it from the layout. The field is set to
		// null so a repeat call does nothing.
		if(m_fishView != null){
			if(m_fishView.isPlay()){
				m_fishView.stopPlayReal();
			}
			// 释放插件
			m_fishView.destroy();
			m_layoutVideo.removeView(m_fishView);
			m_fishView = null;
		}
	}

	/**
	 * 创建对讲对象
	 */
	private void createTalkBack(){
		// Talkback connects by device id only; unlike the video view, it gets no P2P settings.
		m_talkBack = new TalkBack(this);
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain(MaApplication.getRegAddress());
		stNetInfo.setPort(MaApplication.getRegPort());
		stNetInfo.setName(MaApplication.getAccount());
		String strDevId = m_strDevId;
		stNetInfo.setId(strDevId);
		m_talkBack.setNetInfo(stNetInfo);
	}

	/**
	 * 释放对讲对象
	 */
	private void destroyTalkBack(){
		// The talkback object is stopped and destroyed, but the field keeps the reference until
		// createTalkBack replaces it.
		m_talkBack.stop();
		m_talkBack.destroy();
	}

	/**
	 * 视频控制音频
	 */
	public void videoCtrlAudio(boolean bIsOpenAudio) {
		// Opening audio sets the flag to false and closing sets it to true, so passing
		// m_bIsOpenAudio back in toggles audio on each call.
		if (bIsOpenAudio) {
			m_fishView.openAudio();
			m_bIsOpenAudio = false;
		} else {
			m_fishView.closeAudio();
			m_bIsOpenAudio = true;
		}
	}

	/**
	 * A swipe counts when it moves more than 50 px and the main direction outweighs the other one.
	 * Down at (100, 300) and up at (120, 200) gives a vertical move of 100 and a horizontal move
	 * of 20, so it is an upward swipe. Only the upward case does anything.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The start point is kept from ACTION_DOWN; only ACTION_UP ends a swipe.
		float x1 = m_fStartX, y1 = m_fStartY, x2 = x1, y2 = y1;

		// 当手指按下的时候
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			m_fStartX = event.getX();
			m_fStartY = event.getY();
		}
		// 当手指离开的时候
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// For events other than ACTION_UP the end point equals the start point, so none of the
			// swipe tests below pass.
			x2 = event.getX();
			y2 = event.getY();
		}

		// 当向上滑动
		if (((y1 - y2) > 50) && (Math.abs(x2 - x1) <= (y1 - y2))) {
			// An upward swipe opens the popup window screen for this device only when the user
			// type is 4.
			if(MaApplication.getUserType() == 4){
				Intent intent = new Intent(MaFishEyeActivity.this, MaPopupWindowActivity.class);
				intent.putExtra("DevId", m_strDevId);
				startActivity(intent);
			}
		}
		// 当向下滑动
		else if (((y2 - y1) > 50) && (Math.abs(x2 - x1) <= (y2 - y1))) {
		}
		// 当向左滑动
		if (((x1 - x2) > 50) && (Math.abs(y2 - y1) < (x1 - x2))) {
		}
		// 当向右滑动
		else if (((x2 - x1) > 50) && (Math.abs(y2 - y1) < (x2 - x1))) {
		}
		return super.onTouchEvent(event);
	}

    /**
     * Gives each grouping view its background resource; the picked one gets blue_press and the
     * rest white.
     */
    private void setgroupingBackground(int home, int shop, int car, int health) {
        m_tvMyHome.setBackgroundResource(home);
        m_tvMyShop.setBackgroundResource(shop);
        m_tvMyCar.setBackgroundResource(car);
        m_tvLoveHealth.setBackgroundResource(health);
    }

    /**
     * 选择分组
     * 参数：0家庭,1商家,2车,3健康
     */
    public void setBusinessType(int s32BusinessType) {
        // Grouping needs the account record from GetAccountInfo. If it has not arrived yet, the
        // panel closes with a failure toast.
        if (m_hmCurrentDevInfo == null) {
            m_loadingDialog.dismiss();
            m_llAreaGrouping.setVisibility(View.GONE);
            ToastUtil.showTips(R.string.all_ctrl_fail);
        } else {
            m_hmCurrentDevInfo.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
            m_hmCurrentDevInfo.put("BusinessType", XmlDevice.setS32Value(s32BusinessType));
            byte[] bytesXml = XmlDevice.setSimplePara("Pat", "ModifyAccountInfo", m_hmCurrentDevInfo, null);
            NetManage.getSingleton().reqTap(m_handler, bytesXml, 243);
        }
    }

	/**
	 * m_handler
	 */
	private Handler m_handler = new Handler (new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Every reply closes the loading dialog before it is routed. The last element of the
			// reply's label path tells which request the reply belongs to.
			m_loadingDialog.dismiss();
			switch (msg.what) {
				case NetManage.MSG_XML:
					StructDocument stDocument = (StructDocument) msg.obj;
					String[] arrayLabels = stDocument.getArrayLabels();
					String lastLabel = arrayLabels[arrayLabels.length-1];

					if (lastLabel.equals("GetDevList")) {
						HashMap<String, Object> hmData = XmlDevice.parseLnListNoType(stDocument.getDocument(), stDocument.getArrayLabels());
						int s32Total = XmlDevice.changeStrToS32((String) hmData.get("Total")); //设备总数
						List<HashMap<String, Object>> listMap = (List<HashMap<String, Object>>) hmData.get("Ln");
						// The list is stored in the app and written to the database only when the
						// number of entries received equals the reported total. Otherwise the
						// current rows stay.
						if(listMap.size() == s32Total){
							MaApplication.setMainDevList(listMap);
							MaDataBase dataBase = new MaDataBase(MaFishEyeActivity.this);
							dataBase.insertDeviceInfo(listMap);
                            updateData();
						}

						// A pull-down refresh ends here when the reply arrives, and the flag keeps
						// the 5 second fallback from stopping it a second time.
						if(m_bIsPullDownRefresh){
							m_bIsPullDownRefresh = false;
							m_swipeRefreshLayout.setRefreshing(false);
						}
					} else if (lastLabel.equals("DelDev")) {
						HashMap<String, String> hmData = XmlDevice.parseThird(stDocument.getDocument());
						String strErr = XmlDevice.getStrValue(hmData.get("Err"));
						// An Err of "00" counts as success in every reply branch.
						if (strErr.equals("00")) {
							String strDevId = (String) m_hmData.get("DevId");
							MaInfoPushDataBase m_InfoPushdataBase = new MaInfoPushDataBase(MaFishEyeActivity.this);
							m_InfoPushdataBase.deleteDevLocationData(strDevId);
							// Closes this screen when the deleted device is the one being shown.
							// The long-pressed row in m_hmData can be a different device.
							if (m_strDevId.equals(strDevId)) {
								finish();
							}
							ToastUtil.showTips(R.string.all_ctrl_success);
							reqUpdateDeviceList();
						} else {
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
					} else if (lastLabel.equals("GetAccountInfo")) {
						HashMap<String, String> hmData = XmlDevice.parseThird(stDocument.getDocument());
						String strErr = XmlDevice.getStrValue(hmData.get("Err"));
						if(strErr.equals("00")){
							HashMap<String, Object> hmLnData = XmlDevice.parseLnListNoLabel(stDocument.getDocument(), stDocument.getArrayLabels());
							// The first Ln entry becomes the record that rename and grouping later
							// modify and send back.
							m_hmCurrentDevInfo = (HashMap<String, String>) ((List) hmLnData.get("Ln")).get(0);
							// The flag tells a rename apart from a grouping request. It is cleared
							// here, so a later GetAccountInfo reply does not open the dialog
							// again.
							if (m_isEditDev) {
								editNameDialog(m_hmCurrentDevInfo);
							}
							m_isEditDev = false;
						}else{
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
					} else if (lastLabel.equals("ModifyAccountInfo")) {
						// Rename and grouping both send ModifyAccountInfo, so this branch serves
						// both; the grouping panel is hidden either way.
						m_llAreaGrouping.setVisibility(View.GONE);
						HashMap<String, String> hmData = XmlDevice.parseThird(stDocument.getDocument());
						String strErr = XmlDevice.getStrValue(hmData.get("Err"));

						if(strErr.equals("00")){
							ToastUtil.showTips(R.string.all_ctrl_success);
							String strDevId = m_hmCurrentDevInfo.get("AccountId");
							//change devAlias
							if (m_strAlias != null) {
								// m_strAlias is null after a grouping request, so only a rename
								// updates the alias held by the app.
								MaApplication.upDevAlias(XmlDevice.getStrResult(strDevId), m_strAlias);
							}
							//update listView
							reqUpdateDeviceList();
							// Rebuilds video and talkback if they were torn down, for example
							// while the side list was showing.
							if (m_bIsDestroyVideo) {
								createVideoAndTalk();
							}
						}else{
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

	/**
	 * Handles three broadcasts: alarm state updates for the device on screen, and screen off and
	 * on, which release and restore video.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			if (strAction.equals("ACTION_UPDATE")) {
				String strDevId = intent.getStringExtra("IT_DEV_ID");
				int s32AlarmStatus = intent.getIntExtra("AlarmStatus", -1);
				// An AlarmStatus of -1 is the default for a missing extra and is ignored. Updates
				// for other devices are ignored too.
				if (m_strDevId.equals(strDevId) && s32AlarmStatus != -1) {
					m_hmData.put("AlarmState", XmlDevice.changeS32ToStr(s32AlarmStatus));
					m_armFragment.setAlarmState(s32AlarmStatus);
				}
			} else if (strAction.equals(Intent.ACTION_SCREEN_ON)) {
				// Video comes back on screen-on only if the activity is also resumed; otherwise
				// onResume restores it later.
				if (m_bIsDestroyVideo && m_bIsResumed) {
					createVideoAndTalk();
				}
			} else if (strAction.equals(Intent.ACTION_SCREEN_OFF)) {
				if (!m_bIsDestroyVideo) {
					destroyVideoAndTalk();
				}
			}
		}
	}

	/**
	 * Receives the delayed message from the pull-down refresh and stops the spinner if the
	 * GetDevList reply has not done so yet.
	 */
	private Handler m_handlerUi = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(m_bIsPullDownRefresh){
				m_bIsPullDownRefresh = false;
				m_swipeRefreshLayout.setRefreshing(false);
			}
			return false;
		}
	});

    /**
     * Fills the long-press popup with delete, edit, grouping and cancel, in that order.
     * m_itemListener relies on these positions 0 to 3.
     */
    private void InitPopupView() {
        mPopupListView = m_layoutPopup.getListView();

        List<Map<String, Object>> itemList = new ArrayList<>();
        Map<String, Object> mapDel = new HashMap<>();
        mapDel.put("name", getString(R.string.setting_delete_device));
        itemList.add(mapDel);
        Map<String, Object> mapEdit = new HashMap<>();
        mapEdit.put("name", getString(R.string.area_dev_edit_dev));
        itemList.add(mapEdit);
        Map<String, Object> mapBuss = new HashMap<>();
        mapBuss.put("name", getString(R.string.all_area_grouping));
        itemList.add(mapBuss);
        Map<String, Object> mapCancel = new HashMap<>();
        mapCancel.put("name", getString(R.string.all_cancel));
        itemList.add(mapCancel);

        // SimpleAdapter binds each map's "name" value to the tv_name view of item_simple_text.
        SimpleAdapter adapter = new SimpleAdapter(this, itemList, R.layout.item_simple_text, new String[]{"name"}, new int[]{R.id.tv_name});
        mPopupListView.setAdapter(adapter);

        mPopupListView.setOnItemClickListener(m_itemListener);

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
     * Runs a menu action for the device in m_hmData, the row last long-pressed. Only clicks from
     * the list with id lv_list are handled.
     */
    AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View parentView, int s32Position, long id) {
            m_layoutPopup.dismiss();
            switch (parent.getId()) {
                case R.id.lv_list:
                    switch (s32Position) {
                        case 0://delete the device
                            m_loadingDialog.show();
                            // The row's DevId and NodeId become the DelDev request; the reply
                            // refreshes the list and may close this screen.
                            String strDevId = (String) m_hmData.get("DevId");
                            int s32NodeId = XmlDevice.changeStrToS32((String) m_hmData.get("NodeId"));

                            deleteDevice(strDevId, s32NodeId);
                            break;
                        case 1://edit device
                            strDevId = (String) m_hmData.get("DevId");
                            // The rename dialog opens only after the GetAccountInfo reply arrives
                            // with this flag set.
                            m_isEditDev = true;
                            regGetDevInfo(strDevId);
                            break;
                        case 2://grouping
                            strDevId = (String) m_hmData.get("DevId");
                            m_isEditDev = false;
                            // The old record and alias are cleared so confirming before the new
                            // record arrives fails cleanly, and the modify reply then does not
                            // rename the device.
                            m_hmCurrentDevInfo = null;
                            m_strAlias = null;
                            regGetDevInfo(strDevId);
                            // The grouping panel shows at once, while the record it needs is still
                            // being fetched.
                            m_llAreaGrouping.setVisibility(View.VISIBLE);
                            m_llDevList.setVisibility(View.GONE);
                            break;
                        case 3://cancel
                            m_layoutPopup.dismiss();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
	 * 横竖屏切换
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape hides the title bar and bottom controls, lets the video frame fill the screen
		// and sets full-screen mode. Portrait reverses all of this, with the frame sized to its
		// content.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			m_bIsLandScape = true;
			m_layoutTitleBar.setVisibility(View.GONE);
			m_flBottom.setVisibility(View.GONE);
			m_flVideo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			hideBar();
		} else {
			m_bIsLandScape = false;
			m_flVideo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			m_layoutTitleBar.setVisibility(View.VISIBLE);
			m_flBottom.setVisibility(View.VISIBLE);
			showBar();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Clears FLAG_FULLSCREEN through the window attributes so the status bar shows again.
	 */
	private void showBar() {
		android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();attrs.flags &=~ WindowManager.LayoutParams.FLAG_FULLSCREEN;getWindow().setAttributes(attrs);
	}
	/**
	 * Sets FLAG_FULLSCREEN through the window attributes to hide the status bar in landscape.
	 */
	private void hideBar() {
		android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
	}

	/**
	 * Every close of this screen, including those from list clicks and delete replies, uses the
	 * slide-out animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	/**
	 * Every activity started from here, including gotoClass and the list's video screen, uses the
	 * slide-in animation.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
}
