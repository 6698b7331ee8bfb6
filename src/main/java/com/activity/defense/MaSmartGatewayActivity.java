/*
 * Runs the control screen for one gateway: its arm, stay and disarm state, a grid of its
 * endpoints, a slide-in tree of all stored gateways that can switch which one is shown, and a
 * popup to delete or rename a gateway. Mode changes, endpoint control and the endpoint list go out
 * as JSON commands addressed to m_strDevId, while the gateway list, deletion and renaming go out
 * as XML requests. Every reply comes back through m_handler, which branches first on JSON versus
 * XML and then on the reply type or last label. m_hmData, m_strDevId, m_s32Chs and m_s32AlarmState
 * describe the current gateway and are replaced together when a tree node is tapped. The start
 * intent must carry IT_HMDATA, or onCreate finishes the activity before any request is sent.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.bean.RspDefInfo;
import com.bean.RspDevLstInfo;
import com.bean.RspInfo;
import com.database.MaDataBase;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.tech.custom.PopupListView;
import com.tech.custom.TreeBean;
import com.tech.custom.TreeListViewAdapter;
import com.tech.custom.TreeNode;
import com.util.DeviceUtil;
import com.util.JsonUtil;
import com.util.LogUtil;
import com.util.NetworkManager;
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaSmartGatewayActivity extends MaBaseActivity
{
    private TextView m_tvStatus;
    private ImageView m_ivArm;
    private ImageView m_ivDisarm;
    private ImageView m_ivStay;

    /**
     * These values are sent unchanged as CmdGwMode by reqSetAlarmState and are the cases matched
     * in setAlarmState, which also handles 9 as offline.
     */
    private final int STATUS_DISARM=1;
    private final int STATUS_STAY=2;
    private final int STATUS_ARM=3;
    /**
     * Last known mode of the current gateway. The stay button reads it to refuse stay while armed.
     * It is written in onCreate, by a tree-node switch and by an ACTION_UPDATE broadcast, but not
     * by a successful mode reply, which only shows a toast.
     */
    private int m_s32AlarmState;


    /**
     * Spinner shown between a mode-button press and the next message reaching m_handler, whatever
     * that message answers.
     */
    private ImageView m_ivWaiting;
    private AnimationDrawable m_animWaiting;
    private final int ANIM_STATE_START_WAITING=1;
    private final int ANIM_STATE_STOP_WAITING=2;


    /**
     * Gateway id placed in the "Id" of every JSON command; JSON replies and broadcasts carrying a
     * different id are ignored.
     */
    private String m_strDevId;
    private LoadingDialog m_loadingDialog;
    /**
     * Read once from MaApplication in onCreate and sent as ReqMark in every GetDevList request.
     */
    private int m_s32ReqMarkMain;

    /**
     * Account record from the first Ln entry of a GetAccountInfo reply. editDeviceInfo adds
     * ReqAccount and Alias to this same map and sends it as the ModifyAccountInfo body, and the
     * success branch reads its AccountId.
     */
    private HashMap<String, String> m_hmCurrentDevInfo;

    private TextView m_tvTitle;
    private LinearLayout m_llDevList;
    private ListView m_lvList;
    /**
     * Description map of the current gateway: DevId, Channels, AlarmState and DevAlias are read
     * from it, and it is passed on to the video screen as IT_HMDATA.
     */
    private HashMap<String, Object> m_hmData;
    private String m_strTitle;
    private LayoutInflater m_inflater;
    /**
     * Tree rows rebuilt by initDatas from the database; holds only rows that pass the
     * smart-gateway type check.
     */
    private List<TreeBean> m_listDatas;
    private TreeListViewAdapter<TreeBean> m_adapterTree;
    private MaDataBase m_dataBase;

    private GridView m_gvDev;
    /**
     * Backing list for DevAdapter and the grid click: endpoints with a nonzero app code from the
     * last list reply, plus one added camera entry when m_s32Chs is above 0.
     */
    private List<RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean> m_listMapDev;
    private DevAdapter m_devAdapter;
    /**
     * Channel count parsed from "Channels"; any value above 0 adds the camera tile on each list
     * reply.
     */
    private int m_s32Chs;


    //智慧网关
    private final int APP_CODE_GATEWAY_000 = 0x000;

    //摄像头
    private final int APP_CODE_CAMERA_001   = 0x001;
    /*照明设备*/
    //开关灯
    private final int APP_CODE_ONOFF_LIGHT_100  			= 0x100;
    //可调白光
    private final int APP_CODE_LEVEL_LIGHT_101  			= 0x101;
    //可调彩色灯
    private final int APP_CODE_COLOR_LIGHT_102  			= 0x102;
    //色温可调彩色灯
    private final int APP_CODE_COLOR_TEMP_LIGHT_103  		= 0x103;
    //色温可调白光
    private final int APP_CODE_LEVEL_TEMP_LIGHT_104   		= 0x104;

    /*电器类*/
    //无线开关控制类
    private final int APP_CODE_ONOFF_CTRL_SWITCH_200  				= 0x200;
    //本地开关控制
    private final int APP_CODE_ONOFF_OUTPUT_SWITCH_201  				= 0x201;
    //遥控开关控制器
    private final int APP_CODE_LEVEL_CTRL_SWITCH_202  				= 0x202;
    //本地普通开关控制器
    private final int APP_CODE_LEVEL_OUTPUT_SWITCH_203  				= 0x203;

    private final int APP_CODE_POWER_OUTLET_300    			= 0x300;   //普通电源插座
    private final int APP_CODE_POWER_METER_OUTLET_301    	= 0x301;    //功率测量插座

    /*防护类*/
    //门磁
    private final int APP_CODE_CONTACT_SENSOR_400 					= 0x400;
    //烟雾
    private final int APP_CODE_FIRE_SENSOR_401  					= 0x401;
    //水浸
    private final int APP_CODE_WATER_SENSOR_402  					= 0x402;
    //一氧化碳
    private final int APP_CODE_CO_SENSOR_403  						= 0x403;
    //气感
    private final int APP_CODE_GAS_SENSOR_404 					= 0x404;
    //紧急按钮
    private final int APP_CODE_EMERGENCY_405  						= 0x405;
    //警号
    private final int APP_CODE_ALERTOR_406  						= 0x406;
    //红外入侵检测器
    private final int APP_CODE_INFRARED_INTRUSION_407  			= 0x407;
    //玻璃破碎检测器
    private final int APP_CODE_GLASS_BREAK_SENSOR_408  							= 0x408;
    //移动侦测器
    private final int APP_CODE_MOTION_SENSOR_409  					= 0x409;
    //遥控
    private final int APP_CODE_REMOTE_CONTROL_40A  					= 0x40A;
    //键盘
    private final int APP_CODE_KEYPAD_40B  							= 0x40B;
    //钥匙链
    private final int APP_CODE_KEYFOB_40C                 			= 0x40C;
    //按钮
    private final int APP_CODE_BUTTON_40D  							= 0x40D;

    /*环境感知类*/
    //温度
    private final int APP_CODE_TEMPERATURE_SENSOR_500 				= 0x500;
    //湿度
    private final int APP_CODE_HUMIDITY_SENSOR_501 					= 0x501;
    //照度
    private final int APP_CODE_ILLUMINANCE_SENSOR_502 				= 0x502;
    //压力
    private final int APP_CODE_PRESSURE_SENSOR_503 					= 0x503;
    //水流量
    private final int APP_CODE_FLOW_SENSOR_504  					= 0x504;
    //温湿度
    private final int APP_CODE_TEMPERATURE_HUMIDITY_SENSOR_505  	= 0x505;


    /*传感器*/
    //人体红外
    private final int APP_CODE_PIR_SENSOR_600 						= 0x600;
    //微波测距
    private final int APP_CODE_ULTRASONIC_SENSOR_601  				= 0x601;
    //温控
    private final int APP_CODE_THERMOSTAT_700 						= 0x700;

    /*视频类*/
    //摄像机
    private final int APP_CODE_VIDEO_CAMERA_800  					= 0x800;
    //视频采集口
    private final int APP_CODE_VIDEO_CAPTURE_CHANNEL_801			= 0x801;
    //录像机
    private final int APP_CODE_VIDEO_RECORDER_802 					= 0x802;
    //视频通道
    private final int APP_CODE_VIDEO_RECORD_CHANNEL_803				= 0x803;

    //下拉刷新超时后停止刷新动画
    private Handler m_handlerUi=new Handler(new Handler.Callback()
    {
        // Fallback run 5000 ms after a pull: whichever refresh flag is still set is cleared and
        // its spinner stopped. If a reply already cleared the flag, this message does nothing.
        @Override
        public boolean handleMessage(Message msg)
        {
            if(m_bIsPullDownRefresh)
            {
                m_bIsPullDownRefresh=false;
                m_swipeRefreshLayout.setRefreshing(false);
            }
            if(m_bIsPullDownSwipeRefresh)
            {
                m_bIsPullDownSwipeRefresh=false;
                m_swipeRefresh.setRefreshing(false);
            }
            // Returning false lets the Handler's own handleMessage run as well; for a plain
            // Handler that does nothing.
            return false;
        }
    });

    /**
     * The two flag and layout pairs are separate: m_bIsPullDownRefresh with m_swipeRefreshLayout
     * for the gateway tree, m_bIsPullDownSwipeRefresh with m_swipeRefresh for the endpoint grid.
     */
    private boolean m_bIsPullDownRefresh;
    private SwipeRefreshLayout m_swipeRefreshLayout;
    private SwipeRefreshLayout m_swipeRefresh;
    private boolean m_bIsPullDownSwipeRefresh;


    /**
     * Maps the three mode buttons to a mode value. Any other registered id, such as ll_clear,
     * leaves -1, so no request is sent and the spinner is not started.
     */
    View.OnClickListener m_onClickListener=new View.OnClickListener()
    {

        @Override
        public void onClick(View view)
        {
            int s32SendAlarmState=-1;
            switch(view.getId())
            {
                case R.id.ll_arm:
                    s32SendAlarmState=STATUS_ARM;
                    break;
                case R.id.ll_disarm:
                    s32SendAlarmState=STATUS_DISARM;
                    break;
                case R.id.ll_stay:
                    // Stay is refused while the last known mode is armed. The toast appears at
                    // once and nothing is sent.
                    if(m_s32AlarmState==STATUS_ARM)
                    {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                        return;
                    }
                    s32SendAlarmState=STATUS_STAY;
                    break;
            }

            // The spinner is started before the request, and the next message reaching m_handler
            // stops it.
            if(s32SendAlarmState!=-1)
            {
                setAnimState(ANIM_STATE_START_WAITING);
                reqSetAlarmState(s32SendAlarmState);
            }
        }
    };

    /**
     * Single receiver for every request this screen sends. On each message it first closes the
     * loading dialog and stops the spinner, whichever request the reply belongs to, and only then
     * inspects the content.
     */
    private Handler m_handler=new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if(m_loadingDialog.isShowing())
            {
                m_loadingDialog.cancel();
            }
            setAnimState(ANIM_STATE_STOP_WAITING);

            // The JSON string is parsed twice: once as the generic RspInfo to read the id and
            // type, then again as the bean that matches that type.
            if(msg.what==NetManage.MSG_JSON)
            {
                String strJsonData=(String) msg.obj;
                try
                {
                    RspInfo rspInfo=JsonUtil.stringToClass(strJsonData,RspInfo.class);
                    // After a gateway switch, late replies for the previous gateway fail this
                    // check and are only logged.
                    if(m_strDevId.equals(rspInfo.getId()))
                    {
                        List<RspInfo.Data> data=rspInfo.getData();
                        // Only the first Data element is examined. An empty list throws here, and
                        // the catch below absorbs it, leaving the grid unchanged.
                        RspInfo.Data dataItem=data.get(0);
                        long s64Type=dataItem.getType();
                        // For this type the RspDef status decides the toast: 0 shows success, any
                        // other value shows failure.
                        if(s64Type==0x80000000L)
                        {
                            RspDefInfo rspDefInfo=JsonUtil.stringToClass(strJsonData,RspDefInfo.class);
                            List<RspDefInfo.DataBean> rspDefData=rspDefInfo.getData();
                            RspDefInfo.DataBean rspDefItem=rspDefData.get(0);
                            RspDefInfo.DataBean.RspDefBean rspDef=rspDefItem.getRspDef();
                            int s32Status=rspDef.getStatus();
                            if(s32Status == 0)
                            {
                                ToastUtil.showTips(R.string.all_ctrl_success);
                            }
                            else
                            {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        }
                        else if(s64Type == 0x82020004L)
                        {
                            // Stops the grid spinner as soon as the list arrives instead of
                            // waiting for the 5000 ms fallback.
                            if(m_bIsPullDownSwipeRefresh)
                            {
                                m_bIsPullDownSwipeRefresh=false;
                                m_swipeRefresh.setRefreshing(false);
                            }
                            RspDevLstInfo rspDevLstInfo=JsonUtil.stringToClass(strJsonData,RspDevLstInfo.class);
                            // Cleared before refilling, so a repeated refresh replaces the tiles
                            // rather than appending duplicates.
                            m_listMapDev.clear();
                            List<RspDevLstInfo.DataBean> dataBeans=rspDevLstInfo.getData();
                            RspDevLstInfo.DataBean dataBean=dataBeans.get(0);
                            RspDevLstInfo.DataBean.RspDevLstBean rspDevLstBean=dataBean.getRspDevLst();
                            List<RspDevLstInfo.DataBean.RspDevLstBean.DevBean> listDev = rspDevLstBean.getDevs();
                            for (int i =0; i<listDev.size();i++)
                            {
                                RspDevLstInfo.DataBean.RspDevLstBean.DevBean devBean = listDev.get(i);
                                List<RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean> listEp = devBean.getEps();
                                for (int j =0;j<listEp.size();j++)
                                {
                                    RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean epBean = listEp.get(j);
                                    // Endpoints with app code 0 are skipped. For example, a device
                                    // with endpoints of app 0x000 and 0x400 adds only the 0x400
                                    // tile.
                                    if(epBean.getApp()!=0)
                                    {
                                        m_listMapDev.add(epBean);

                                    }

                                }

                            }

                            //通道数大于0时手动添加一个监控项
                            if(m_s32Chs>0)
                            {
                                // EpBean and its enclosing types are inner classes, so each level
                                // needs an enclosing instance. Only the app code is set; the id
                                // stays unset, and the camera click path never reads it.
                                RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean epBean=(new RspDevLstInfo()).new DataBean().new RspDevLstBean().new DevBean().new EpBean();
                                epBean.setApp(APP_CODE_CAMERA_001);
                                m_listMapDev.add(epBean);
                            }
                            m_devAdapter.notifyDataSetChanged();

                        }
                        else
                        {
                            LogUtil.d("s64Type="+s64Type);
                        }
                    }
                    else
                    {
                        LogUtil.d("Id="+rspInfo.getId());
                    }

                }
                catch (Exception e)
                {
                    // Any parse error or missing element ends here; the loading dialog was already
                    // closed at the top.
                    e.printStackTrace();
                }
            }
            else if(msg.what==NetManage.MSG_XML)
            {
                // For XML replies, the last label of the document's label path selects the branch.
                StructDocument stDocument=(StructDocument) msg.obj;

                String strFullLabel[]=stDocument.getArrayLabels();
                String strLastLabel=strFullLabel[strFullLabel.length-1];
                if(strLastLabel.equals("GetDevList"))
                {
                    HashMap<String, Object> hmData=XmlDevice.parseLnListNoType(stDocument.getDocument(),stDocument.getArrayLabels());
                    int s32Total=XmlDevice.changeStrToS32((String) hmData.get("Total"));
                    List<HashMap<String, Object>> listMap=(List<HashMap<String, Object>>) hmData.get("Ln");

                    // The list is accepted only when its length equals the reported Total. For
                    // example, Total "5" with 3 Ln entries stores nothing, but the pull spinner
                    // below is still stopped.
                    if(listMap.size()==s32Total)
                    {
                        // Stored app-wide and in the database first, because updateData rebuilds
                        // the tree by reading back from the database.
                        MaApplication.setMainDevList(listMap);
                        MaDataBase dataBase=new MaDataBase(MaSmartGatewayActivity.this);
                        dataBase.insertDeviceInfo(listMap);
                        updateData();
                    }
                    if(m_bIsPullDownRefresh)
                    {
                        m_bIsPullDownRefresh=false;
                        m_swipeRefreshLayout.setRefreshing(false);
                    }

                }
                else if(strLastLabel.equals("DelDev"))
                {
                    HashMap<String, String> hmLabel=XmlDevice.parseThird(stDocument.getDocument());
                    // Err "00" means success; the gateway list is then requested again so the tree
                    // drops the deleted entry.
                    if(XmlDevice.getStrValue(hmLabel.get("Err")).equals("00"))
                    {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        reqUpdateDeviceList();
                    }
                    else
                    {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }

                }
                else if(strLastLabel.equals("GetAccountInfo"))
                {
                    HashMap<String, String> hmLabel=XmlDevice.parseThird(stDocument.getDocument());
                    if(XmlDevice.getStrValue(hmLabel.get("Err")).equals("00"))
                    {
                        HashMap<String, Object> hmData=XmlDevice.parseLnListNoLabel(stDocument.getDocument(),stDocument.getArrayLabels());
                        // The first Ln entry becomes the record that a later rename will modify
                        // and send.
                        m_hmCurrentDevInfo=(HashMap<String, String>) ((List<?>) hmData.get("Ln")).get(0);
                        // The rename dialog opens only when the request came from the popup's edit
                        // item, which set m_isEditDev. Clearing the flag stops later
                        // GetAccountInfo replies from reopening it.
                        if(m_isEditDev)
                        {
                            editNameDialog(m_hmCurrentDevInfo);
                            m_isEditDev=false;
                        }

                    }
                    else
                    {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }
                else if(strLastLabel.equals("ModifyAccountInfo"))
                {
                    HashMap<String, String> hmLabel=XmlDevice.parseThird(stDocument.getDocument());
                    if(XmlDevice.getStrValue(hmLabel.get("Err")).equals("00"))
                    {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        // The id comes from the stored account record, and the alias is the text
                        // the sure button saved in m_strAlias, so the cached alias is updated
                        // before the list is fetched again.
                        String strDevId = m_hmCurrentDevInfo.get("AccountId");
                        MaApplication.upDevAlias(XmlDevice.getStrResult(strDevId),m_strAlias);
                        reqUpdateDeviceList();
                    }
                    else
                    {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }

            }

            return false;
        }
    });

    private BroadcastReceiver m_broadcastReceiverNotice=new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String strAction=intent.getAction();
            // The two actions match those added in registerBoradcastReceiver.
            if(strAction.equals("ACTION_GATEWAY_ALARM_JSON"))
            {
                LogUtil.d("BroadcastReceiver:ACTION_GATEWAY_ALARM_JSON");
                String strAlarmInfo = intent.getStringExtra("IT_ALARM_INFO");
                try
                {
                    RspInfo rspInfo=JsonUtil.stringToClass(strAlarmInfo,RspInfo.class);
                    if(m_strDevId.equals(rspInfo.getId()))
                    {
                        List<RspInfo.Data> data=rspInfo.getData();
                        RspInfo.Data dataItem=data.get(0);
                        long s64Type=dataItem.getType();
                        // The type is compared with int literals, which Java widens to long; any
                        // other type is ignored silently.
                        if(s64Type==0x03030002)
                        {
                            ToastUtil.showTips(getString(R.string.gateway_human_infrared_surrounding_area_alarm));

                        }
                        else if(s64Type==0x03040002)
                        {
                            ToastUtil.showTips(getString(R.string.gateway_colour_light_off));
                        }
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if(strAction.equals("ACTION_UPDATE"))
            {
                String strDevId = intent.getStringExtra("IT_DEV_ID");
                int s32AlarmStatus = intent.getIntExtra("AlarmStatus",-1);
                // Only updates for the gateway shown now are applied. A missing AlarmStatus extra
                // yields -1 and is skipped.
                if (m_strDevId.equals(strDevId))
                {
                    if(s32AlarmStatus != -1)
                    {
                        // The field, the map handed to the video screen and the view are
                        // updated, so the stay button's armed check and the video's Arm tab use
                        // the state pushed by the broadcast.
                        m_s32AlarmState=s32AlarmStatus;
                        m_hmData.put("AlarmState", XmlDevice.changeS32ToStr(s32AlarmStatus));
                        setAlarmState(s32AlarmStatus);
                    }
                }
            }
        }
    };

    /**
     * Sets up views and listeners, reads the current gateway from IT_HMDATA, then starts the first
     * requests. The grid and swipe listeners are attached before the null check, but no request
     * goes out before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_smart_gateway);
        setBackButton();
        setTitle(R.string.all_can_the_gateway);
        m_s32ReqMarkMain=MaApplication.getMarkMain();
        m_loadingDialog = new LoadingDialog(this);
        m_loadingDialog.setText(getString(R.string.all_please_wait));
        m_inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // A missing extra gives null, which the check further down turns into finish().
        m_hmData=(HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        m_listDatas = new ArrayList<TreeBean>();

        m_dataBase=new MaDataBase(MaSmartGatewayActivity.this);
        // The settings icon is hidden and the more icon shown; both use m_clickListener, where
        // more opens the gateway list panel.
        ViewUtil.setViewListener(this,R.id.iv_settings, m_clickListener).setVisibility(View.GONE);
        ViewUtil.setViewListener(this,R.id.iv_more, m_clickListener).setVisibility(View.VISIBLE);

        m_llDevList = (LinearLayout) findViewById(R.id.ll_dev_list);
        ViewUtil.setViewListener(this, R.id.tv_add_new_device, m_clickListener);
        ViewUtil.setViewListener(this, R.id.tv_dev_list_finish, m_clickListener);

        m_lvList = (ListView) findViewById(R.id.lv_tree);
        m_swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        m_swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Pulling the tree list re-requests the XML gateway list; the delayed message
                // stops the spinner if no reply arrives within 5000 ms.
                m_bIsPullDownRefresh = true;
                reqUpdateDeviceList();
                m_handlerUi.sendEmptyMessageDelayed(0, 5000);
            }
        });


        m_swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container_gv_dev);
        m_swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        m_swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Pulling the grid re-requests the JSON endpoint list with the same 5000 ms
                // fallback.
                m_bIsPullDownSwipeRefresh = true;
                getDevList();
                m_handlerUi.sendEmptyMessageDelayed(0, 5000);
            }
        });


        m_tvTitle=(TextView) findViewById(R.id.tv_title);

        m_gvDev=(GridView) findViewById(R.id.gv_dev);
        m_listMapDev=new ArrayList<>();
        m_devAdapter=new DevAdapter();
        m_gvDev.setAdapter(m_devAdapter);
        m_gvDev.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes m_listMapDev directly, so the list must not change between
                // drawing and the click.
                int s32App=m_listMapDev.get(position).getApp();
                switch (s32App)
                {
                    case APP_CODE_CAMERA_001:
                        // Camera tile: the current gateway map is passed to the video screen.
                        Intent intent=new Intent(MaSmartGatewayActivity.this, MaSmartGatewayVideoActivity.class);
                        intent.putExtra("IT_HMDATA",m_hmData);
                        startActivity(intent);
                        break;
                    case APP_CODE_ONOFF_CTRL_SWITCH_200:
                        // Wireless switch tile: its endpoint id is sent with an on command.
                        String strEp=m_listMapDev.get(position).getId();
                        ctrlSubDev(strEp);
                        break;

                    default:
                        break;
                }
            }
        });

        // Without a gateway map nothing below can run, so the screen closes before any request is
        // sent or the receiver is registered; onDestroy relies on this.
        if(m_hmData == null)
        {
            finish();
            return;
        }

        m_strDevId=(String) m_hmData.get("DevId");
        m_s32Chs=XmlDevice.changeStrToS32((String) m_hmData.get("Channels"));
        m_s32AlarmState=XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));
        m_strTitle=(String) m_hmData.get("DevAlias");
        m_tvTitle.setText(m_strTitle);

        m_layoutPopup= (PopupListView) findViewById(R.id.layout_popup);
        InitPopupView();

        // Order: the XML gateway list is requested; the mode views are bound and painted; the
        // receiver is registered only after those views exist; the endpoint list is requested; the
        // tree is drawn from the current database contents before the XML reply arrives.
        reqUpdateDeviceList();
        initAlarmState();
        registerBoradcastReceiver();
        getDevList();
        updateData();
    }

    /**
     * Requests the gateway list with the mark taken in onCreate; its reply refreshes the database
     * and the tree.
     */
    public void reqUpdateDeviceList()
    {
        regGetDevList(m_s32ReqMarkMain);
    }

    /**
     * Builds a GetDevList XML request from the account and request mark, with label order given by
     * R.array.GetDevList, and hands it to NetManage with m_handler as the reply target.
     */
    public void regGetDevList(int s32ReqMark)
    {
        HashMap<String, String> editMapLabel=new HashMap<String, String>();
        editMapLabel.put("Account",XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("ReqMark",XmlDevice.setS32Value(s32ReqMark));

        byte byData[]=XmlDevice.setSimplePara("Pat","GetDevList",editMapLabel, R.array.GetDevList);
        NetManage.getSingleton().reqTap(m_handler,byData,8);

    }

    /**
     * Binds the mode views and spinner and registers the mode buttons. It must run before any
     * setAlarmState call, since that method dereferences these views.
     */
    private void initAlarmState()
    {
        m_tvStatus=(TextView) findViewById(R.id.tv_status);
        m_ivArm=(ImageView) findViewById(R.id.iv_arm);
        m_ivDisarm=(ImageView) findViewById(R.id.iv_disarm);
        m_ivStay=(ImageView) findViewById(R.id.iv_stay);

        m_ivWaiting=(ImageView)findViewById(R.id.iv_waiting);
        // The background is set first so that getBackground returns the AnimationDrawable for the
        // loading_anim resource.
        m_ivWaiting.setBackgroundResource(R.drawable.loading_anim);
        m_animWaiting=(AnimationDrawable) m_ivWaiting.getBackground();


        ViewUtil.setViewListener(this, R.id.ll_arm, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ll_stay, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ll_disarm, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ll_clear, m_onClickListener);

        setAlarmState(m_s32AlarmState);
    }




    /**
     * Updates only the status text and the three icons; m_s32AlarmState is left to the caller. The
     * active mode gets the enlarged icon; 9 shows offline, and any other value, such as 0, shows
     * unknown with all icons small.
     */
    private void setAlarmState(int s32AlarmState)
    {
        switch (s32AlarmState)
        {

            case STATUS_DISARM:
                m_tvStatus.setText(R.string.all_system_disarm);
                m_ivArm.setImageResource(R.drawable.index_safety_defense);
                m_ivDisarm.setImageResource(R.drawable.index_safety_cancel_big);
                m_ivStay.setImageResource(R.drawable.index_safety_stay);
                break;
            case STATUS_STAY:
                m_tvStatus.setText(R.string.all_system_stay);
                m_ivArm.setImageResource(R.drawable.index_safety_defense);
                m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
                m_ivStay.setImageResource(R.drawable.index_safety_stay_big);
                break;
            case STATUS_ARM:
                m_tvStatus.setText(R.string.all_system_arm);
                m_ivArm.setImageResource(R.drawable.index_safety_defense_big);
                m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
                m_ivStay.setImageResource(R.drawable.index_safety_stay);
                break;
            case 9:
                m_tvStatus.setText(R.string.all_dev_offline);
                m_ivArm.setImageResource(R.drawable.index_safety_defense);
                m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
                m_ivStay.setImageResource(R.drawable.index_safety_stay);
                break;

            default:
                m_tvStatus.setText(R.string.all_state_unknow);
                m_ivArm.setImageResource(R.drawable.index_safety_defense);
                m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
                m_ivStay.setImageResource(R.drawable.index_safety_stay);
                break;
        }
    }

    /**
     * Sends the rename using the record from the last GetAccountInfo reply. When no record has
     * arrived, it only closes the dialog and shows a failure toast.
     */
    public void editDeviceInfo(String strAlias)
    {
        if(m_hmCurrentDevInfo==null)
        {
            m_dialog.dismiss();
            ToastUtil.showTips(R.string.all_ctrl_fail);
        }
        else
        {
            // The stored record itself becomes the request body, so the added ReqAccount and Alias
            // stay in m_hmCurrentDevInfo afterwards.
            m_hmCurrentDevInfo.put("ReqAccount",XmlDevice.setStrValue(MaApplication.getAccount()));
            m_hmCurrentDevInfo.put("Alias",XmlDevice.setStrValue(strAlias));

            byte byData[]=XmlDevice.setSimplePara("Pat","ModifyAccountInfo",m_hmCurrentDevInfo,null);
            NetManage.getSingleton().reqTap(m_handler,byData,243);
        }

    }

    /**
     * Shows and runs the spinner, or stops and hides it. Any other value is ignored.
     */
    private void setAnimState(int s32State)
    {
        switch (s32State)
        {
            case ANIM_STATE_START_WAITING:
                m_ivWaiting.setVisibility(View.VISIBLE);
                m_animWaiting.start();
                break;
            case ANIM_STATE_STOP_WAITING:
                m_animWaiting.stop();
                m_ivWaiting.setVisibility(View.INVISIBLE);
                break;

        }


    }

    /**
     * Sends {"Id":id,"Data":[{"Type":33685508,"CmdDevLst":id}]}, because JSONObject writes
     * 0x2020004 as the decimal 33685508. Unlike the other JSON commands it goes through
     * reqServerJson. The loading dialog stays up until m_handler receives a message.
     */
    private void getDevList()
    {
        m_loadingDialog.show();
        try
        {
            JSONObject obj = new JSONObject();
            obj.put("Id",m_strDevId);

            JSONArray jsonArray=new JSONArray();

            JSONObject jsonItem=new JSONObject();
            jsonItem.put("Type",0x2020004);
            jsonItem.put("CmdDevLst",m_strDevId);

            jsonArray.put(jsonItem);

            obj.put("Data",jsonArray);

            // String.getBytes() uses the platform default charset, UTF-8 on Android.
            byte[] byData=obj.toString().getBytes();
            NetManage.getSingleton().reqServerJson(m_handler,byData,223);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same envelope as getDevList with type 0x2020001 and CmdDevAdd holding the sub-device id. Any
     * reply with the current id is handled by type in m_handler.
     */
    private void addSubDev(String subDevId)
    {
        LogUtil.d("addSubDev");
        m_loadingDialog.show();

        try
        {
            JSONObject obj = new JSONObject();
            obj.put("Id",m_strDevId);

            JSONArray jsonArray=new JSONArray();

            JSONObject jsonItem=new JSONObject();
            jsonItem.put("Type",0x2020001);
            jsonItem.put("CmdDevAdd",subDevId);

            jsonArray.put(jsonItem);

            obj.put("Data",jsonArray);

            byte[] byData=obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler,byData);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same envelope with type 0x2020002 and CmdDevRm holding the sub-device id.
     */
    private void removeSubDev(String subDevId)
    {
        LogUtil.d("removeSubDev");
        m_loadingDialog.show();
        try
        {
            JSONObject obj=new JSONObject();
            obj.put("Id",m_strDevId);

            JSONArray jsonArray=new JSONArray();

            JSONObject jsonItem=new JSONObject();
            jsonItem.put("Type",0x2020002);
            jsonItem.put("CmdDevRm",subDevId);

            jsonArray.put(jsonItem);

            obj.put("Data",jsonArray);

            byte[] byData=obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler,byData);


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Sends type 0x2030002 with CmdEpCtOnf {"Ep":endpoint,"Arg":true}. The argument is always
     * true, so each call sends the same on command for that endpoint.
     */
    private void ctrlSubDev(String strEp)
    {
        m_loadingDialog.show();
        try
        {
            JSONObject obj=new JSONObject();
            obj.put("Id",m_strDevId);

            JSONArray jsonArray=new JSONArray();

            JSONObject jsonItem=new JSONObject();
            jsonItem.put("Type",0x2030002);

            JSONObject jsonItemEp=new JSONObject();
            jsonItemEp.put("Ep",strEp);
            // JSONObject writes the boolean as a JSON true literal, not a string.
            jsonItemEp.put("Arg",true);
            jsonItem.put("CmdEpCtOnf",jsonItemEp);

            jsonArray.put(jsonItem);

            obj.put("Data",jsonArray);

            byte[] byData=obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler,byData);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Sends CmdGwMode with one of the STATUS values chosen by m_onClickListener; the reply's
     * status only drives a toast.
     */
    private void reqSetAlarmState(int alarmState)
    {
        m_loadingDialog.show();
        try
        {
            JSONObject obj = new JSONObject();
            obj.put("Id",m_strDevId);

            JSONArray jsonArray=new JSONArray();

            JSONObject jsonItem=new JSONObject();
            jsonItem.put("Type",0x2000002);
            jsonItem.put("CmdGwMode",alarmState);


            jsonArray.put(jsonItem);

            obj.put("Data",jsonArray);

            byte[] byData=obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler,byData);


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the tree rows from the database, then replaces the tree adapter with a new one.
     */
    public void updateData()
    {
        initDatas();
        updateList();
    }

    /**
     * Each database row that passes checkIsSmartGateway becomes a TreeBean with node id -1 and its
     * ParentId as parent; other rows are skipped. A null result leaves the tree empty.
     */
    private void initDatas()
    {
        m_listDatas.clear();
        List<HashMap<String,Object>> listMapDev=m_dataBase.fetchDeviceAllData();
        HashMap<String,Object> hmData;
        if(listMapDev!=null)
        {
            for(int i=0;i<listMapDev.size();i++)
            {
                hmData=listMapDev.get(i);
                int s32NodeId=-1;
                int s32ParentId=XmlDevice.changeStrToS32((String) hmData.get("ParentId"));
                String strDevAlias=(String) hmData.get("DevAlias");
                long s64DevType=XmlDevice.changeStrToS64((String) hmData.get("DevType"));
                if(DeviceUtil.checkIsSmartGateway(s64DevType))
                {
                    m_listDatas.add(new TreeBean(s32NodeId,s32ParentId,strDevAlias,hmData));
                }

            }
        }

    }

    /**
     * A new adapter and both listeners are created on every call. The listener fields, including
     * lastClickTime, therefore reset whenever the list is rebuilt.
     */
    private void updateList()
    {
        try
        {
            m_adapterTree = new TreeListViewAdapter<TreeBean>(m_lvList, this, m_listDatas, 10);
            m_lvList.setAdapter(m_adapterTree);
            m_adapterTree.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener()
            {
                // Taps within 1000 ms of the last accepted tap are ignored.
                private final int MIN_CLICK_DELAY_TIME=1000;
                private long lastClickTime=0;
                @Override
                public void onClick(TreeNode treeNode, int s32Position)
                {


                    // Example: taps at 0 ms and 600 ms leave only the first handled; a tap at 1200
                    // ms is accepted. Only accepted taps move lastClickTime.
                    long currentTime=Calendar.getInstance().getTimeInMillis();
                    if (currentTime - lastClickTime>MIN_CLICK_DELAY_TIME)
                    {
                        lastClickTime=currentTime;

                        if(!NetworkManager.isNetworkConnected(MaSmartGatewayActivity.this))
                        {
                            ToastUtil.showTips(R.string.alert_network_connect_fail);
                        }
                        else
                        {
                            HashMap<String,Object> hmData = treeNode.getHmData();
                            if(hmData !=null)
                            {
                                int s32DevState=XmlDevice.changeStrToS32((String) hmData.get("DevState"));
                                long s64DevType=XmlDevice.changeStrToS64((String) hmData.get("DevType"));
                                // DevState 0 is treated as offline, and the current gateway is not
                                // changed.
                                if(s32DevState == 0)
                                {
                                    ToastUtil.showTips(R.string.all_dev_offline);
                                }
                                else
                                {


                                    // Every per-gateway field is replaced before getDevList, so
                                    // the new request carries the new id and late replies for the
                                    // old gateway fail the id check. The new Channels value
                                    // decides the camera tile on the next list reply.
                                    m_hmData =  hmData;
                                    m_s32Chs =  XmlDevice.changeStrToS32((String) hmData.get("Channels"));
                                    m_strDevId = (String) hmData.get("DevId");
                                    m_strTitle = (String) hmData.get("DevAlias");
                                    m_tvTitle.setText(m_strTitle);
                                    m_s32AlarmState=XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));
                                    setAlarmState(m_s32AlarmState);
                                    m_llDevList.setVisibility(View.GONE);
                                    // The selected gateway's map is also stored app-wide through
                                    // MaApplication.
                                    MaApplication.setSmartGatewayData(hmData);
                                    getDevList();

                                }

                            }
                        }

                    }




                }
            });

            // A long press toggles the popup; showing it also hides the gateway list panel.
            m_adapterTree.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener()
            {
                @Override
                public void onLongClick(TreeNode treeNode, int s32Position)
                {

                    HashMap<String,Object> hmData = treeNode.getHmData();
                    // The long-pressed row is kept for the popup's delete and edit items, which
                    // act on it. The gateway shown on this screen stays as it is.
                    m_hmPopupData = hmData;
                    if (m_layoutPopup.isShow())
                    {
                        m_layoutPopup.dismiss();
                    }
                    else
                    {
                        m_layoutPopup.show();
                        m_llDevList.setVisibility(View.GONE);
                    }

                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * On Android 13 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
     * from other apps do not reach it; older versions use the two-argument form.
     */
    private void registerBoradcastReceiver()
    {
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("ACTION_GATEWAY_ALARM_JSON");
        intentFilter.addAction("ACTION_UPDATE");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(m_broadcastReceiverNotice, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(m_broadcastReceiverNotice, intentFilter);
        }
    }

    /**
     * The dialog is cancelled so it is not left attached to a destroyed window.
     */
    @Override
    public void onDestroy()
    {

        if(m_loadingDialog.isShowing())
        {
            m_loadingDialog.cancel();
        }
        // Pairs with registerBoradcastReceiver() in onCreate, which a start without IT_HMDATA
        // never reaches.
        if(m_hmData != null)
        {
            unregisterReceiver(m_broadcastReceiverNotice);
        }
        super.onDestroy();
    }

    /**
     * Grid adapter over m_listMapDev. getView inflates a fresh item view on every call without
     * reusing convertView, and sets its label and icon from the endpoint's app code.
     */
    class  DevAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            return m_listMapDev.size();
        }

        @Override
        public RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean getItem(int position) {
            return m_listMapDev.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view=m_inflater.inflate(R.layout.item_gateway_sub_device,null);
            ImageView ivIcon=(ImageView) view.findViewById(R.id.iv_icon);
            TextView tvCode=(TextView)view.findViewById(R.id.tv_code);
            tvCode.setText(getEpType(getItem(position).getApp()));
            ivIcon.setImageResource(getEpIcon(getItem(position).getApp()));

            return view;
        }
    }


    /**
     * Maps an app code to its display string; an unlisted code yields the unknown-device string.
     * For example, 0x40A gives the remote-control string and 0x999 gives unknown.
     */
    private String getEpType(int  u8App)
    {
        String strEpYype="";
        switch (u8App)
        {
            case APP_CODE_GATEWAY_000:
                strEpYype=getString(R.string.gateway_intelligent_gateway);
                break;
            case APP_CODE_CAMERA_001:
                strEpYype=getString(R.string.gateway_camera);
                break;
            case APP_CODE_ONOFF_LIGHT_100:
                strEpYype=getString(R.string.gateway_ordinary_white_light);
                break;
            case APP_CODE_LEVEL_LIGHT_101:
                strEpYype=getString(R.string.gateway_adjustable_white_light);
                break;
            case APP_CODE_COLOR_LIGHT_102:
                strEpYype=getString(R.string.gateway_adjustable_colored_lights);
                break;
            case APP_CODE_COLOR_TEMP_LIGHT_103:
                strEpYype=getString(R.string.gateway_color_temperature_adjustable_colored_lights);
                break;
            case APP_CODE_LEVEL_TEMP_LIGHT_104:
                strEpYype=getString(R.string.gateway_color_temperature_adjustable_white_light);
                break;
            case APP_CODE_ONOFF_CTRL_SWITCH_200:
                strEpYype=getString(R.string.gateway_wireless_switch);
                break;
            case APP_CODE_ONOFF_OUTPUT_SWITCH_201:
                strEpYype=getString(R.string.gateway_local_switch_controller);
                break;
            case APP_CODE_LEVEL_CTRL_SWITCH_202:
                strEpYype=getString(R.string.gateway_remote_control_switch_controller);
                break;
            case APP_CODE_LEVEL_OUTPUT_SWITCH_203:
                strEpYype=getString(R.string.gateway_local_level_switch_controller);
                break;
            case APP_CODE_POWER_OUTLET_300:
                strEpYype=getString(R.string.gateway_ordinary_power_socket);
                break;
            case APP_CODE_POWER_METER_OUTLET_301:
                strEpYype=getString(R.string.gateway_power_outlet_with_power_measurement);
                break;
            case APP_CODE_CONTACT_SENSOR_400:
                strEpYype=getString(R.string.gateway_magnetic_door);
                break;
            case APP_CODE_FIRE_SENSOR_401:
                strEpYype=getString(R.string.gateway_smoke);
                break;
            case APP_CODE_WATER_SENSOR_402:
                strEpYype=getString(R.string.gateway_water_immersion_detector);
                break;
            case APP_CODE_CO_SENSOR_403:
                strEpYype=getString(R.string.gateway_carbon_monoxide_detector);
                break;
            case APP_CODE_GAS_SENSOR_404:
                strEpYype=getString(R.string.gateway_qi_gan);
                break;
            case APP_CODE_EMERGENCY_405:
                strEpYype=getString(R.string.gateway_emergency_button);
                break;
            case APP_CODE_ALERTOR_406:
                strEpYype=getString(R.string.gateway_alarm_device);
                break;
            case APP_CODE_INFRARED_INTRUSION_407:
                strEpYype=getString(R.string.gateway_infrared_intrusion_detector);
                break;
            case APP_CODE_GLASS_BREAK_SENSOR_408:
                strEpYype=getString(R.string.gateway_glass_broken_detector);
                break;
            case APP_CODE_MOTION_SENSOR_409:
                strEpYype=getString(R.string.gateway_object_moving_detector);
                break;
            case APP_CODE_REMOTE_CONTROL_40A:
                strEpYype=getString(R.string.gateway_remote_control);
                break;
            case APP_CODE_KEYPAD_40B:
                strEpYype=getString(R.string.gateway_keyboard);
                break;
            case APP_CODE_KEYFOB_40C:
                strEpYype=getString(R.string.gateway_key_chain);
                break;
            case APP_CODE_BUTTON_40D:
                strEpYype=getString(R.string.gateway_the_keys);
                break;
            case APP_CODE_TEMPERATURE_SENSOR_500:
                strEpYype=getString(R.string.gateway_temperature_sensor);
                break;
            case APP_CODE_HUMIDITY_SENSOR_501:
                strEpYype=getString(R.string.gateway_humidity_sensor);
                break;
            case APP_CODE_ILLUMINANCE_SENSOR_502:
                strEpYype=getString(R.string.gateway_light_sensor);
                break;
            case APP_CODE_PRESSURE_SENSOR_503:
                strEpYype=getString(R.string.gateway_pressure_sensor);
                break;
            case APP_CODE_FLOW_SENSOR_504:
                strEpYype=getString(R.string.gateway_flow_sensor);
                break;
            case APP_CODE_TEMPERATURE_HUMIDITY_SENSOR_505:
                strEpYype=getString(R.string.gateway_temperature_and_humidity_sensors);
                break;
            case APP_CODE_PIR_SENSOR_600:
                strEpYype=getString(R.string.gateway_the_human_body_infrared);
                break;
            case APP_CODE_ULTRASONIC_SENSOR_601:
                strEpYype=getString(R.string.gateway_radar_sensor);
                break;
            case APP_CODE_THERMOSTAT_700:
                strEpYype=getString(R.string.gateway_thermostat);
                break;
            case APP_CODE_VIDEO_CAMERA_800:
                strEpYype=getString(R.string.gateway_video_camera);
                break;
            case APP_CODE_VIDEO_CAPTURE_CHANNEL_801:
                strEpYype=getString(R.string.gateway_video_capture_channel);
                break;
            case APP_CODE_VIDEO_RECORDER_802:
                strEpYype=getString(R.string.gateway_video_recorder);
                break;
            case APP_CODE_VIDEO_RECORD_CHANNEL_803:
                strEpYype=getString(R.string.gateway_video_video_channel);
                break;
            default:
                strEpYype=getString(R.string.gateway_unknown_device);
                break;
        }
        return  strEpYype;
    }

    /**
     * Maps an app code to a drawable. Several codes share one icon; for example, 0x500 through
     * 0x503 all use device_temp_on. The default branch assigns the unknown icon, so the initial -1
     * is never returned.
     */
    private int getEpIcon(int  u8App)
    {
        int s32EpIconRes = -1;
        switch (u8App)
        {
            case APP_CODE_GATEWAY_000:
                s32EpIconRes = R.drawable.device_airconditioning_on;
                break;
            case APP_CODE_CAMERA_001:
                s32EpIconRes = R.drawable.device_ipc;
                break;

            case APP_CODE_ONOFF_LIGHT_100:
                s32EpIconRes = R.drawable.device_lamp_on;
                break;
            case APP_CODE_LEVEL_LIGHT_101:
                s32EpIconRes = R.drawable.device_temp_led_on;
                break;
            case APP_CODE_COLOR_LIGHT_102:
                s32EpIconRes = R.drawable.device_color_led_on;
                break;
            case APP_CODE_COLOR_TEMP_LIGHT_103:
                s32EpIconRes = R.drawable.device_color_led_on;
                break;

            case APP_CODE_LEVEL_TEMP_LIGHT_104:
                s32EpIconRes = R.drawable.device_temp_led_on;
                break;

            case APP_CODE_ONOFF_CTRL_SWITCH_200:
                s32EpIconRes = R.drawable.device_remote_on;
                break;
            case APP_CODE_ONOFF_OUTPUT_SWITCH_201:
                s32EpIconRes = R.drawable.device_default_on;
                break;
            case APP_CODE_LEVEL_CTRL_SWITCH_202:
                s32EpIconRes = R.drawable.device_remote_on;
                break;
            case APP_CODE_LEVEL_OUTPUT_SWITCH_203:
                s32EpIconRes = R.drawable.device_default_on;
                break;
            case APP_CODE_POWER_OUTLET_300:
                s32EpIconRes = R.drawable.device_switch_on;
                break;

            case APP_CODE_POWER_METER_OUTLET_301:
                s32EpIconRes = R.drawable.device_switch_on;
                break;

            case APP_CODE_CONTACT_SENSOR_400:
                s32EpIconRes = R.drawable.device_magnet_on;
                break;
            case APP_CODE_FIRE_SENSOR_401:
                s32EpIconRes = R.drawable.device_smoke_on;
                break;
            case APP_CODE_WATER_SENSOR_402:
                s32EpIconRes = R.drawable.device_water_on;
                break;

            case APP_CODE_CO_SENSOR_403:
                s32EpIconRes = R.drawable.device_co_on;
                break;

            case APP_CODE_GAS_SENSOR_404:
                s32EpIconRes = R.drawable.device_gas_on;
                break;

            case APP_CODE_EMERGENCY_405:
                s32EpIconRes = R.drawable.device_sos;
                break;

            case APP_CODE_ALERTOR_406:
                s32EpIconRes = R.drawable.device_wlalarm_on;
                break;

            case APP_CODE_INFRARED_INTRUSION_407:
                s32EpIconRes = R.drawable.device_infrared_on;
                break;
            case APP_CODE_GLASS_BREAK_SENSOR_408:
                s32EpIconRes = R.drawable.device_probe_on;
                break;
            case APP_CODE_MOTION_SENSOR_409:
                s32EpIconRes = R.drawable.device_probe_on;
                break;
            case APP_CODE_REMOTE_CONTROL_40A:
                s32EpIconRes = R.drawable.device_remote_on;
                break;
            case APP_CODE_KEYPAD_40B:
                s32EpIconRes = R.drawable.device_default_on;
                break;
            case APP_CODE_KEYFOB_40C:
                s32EpIconRes = R.drawable.device_door_on;
                break;
            case APP_CODE_BUTTON_40D:
                s32EpIconRes = R.drawable.device_default_on;
                break;
            case APP_CODE_TEMPERATURE_SENSOR_500:
                s32EpIconRes = R.drawable.device_temp_on;
                break;
            case APP_CODE_HUMIDITY_SENSOR_501:
                s32EpIconRes = R.drawable.device_temp_on;
                break;
            case APP_CODE_ILLUMINANCE_SENSOR_502:
                s32EpIconRes = R.drawable.device_temp_on;
                break;
            case APP_CODE_PRESSURE_SENSOR_503:
                s32EpIconRes = R.drawable.device_temp_on;
                break;
            case APP_CODE_FLOW_SENSOR_504:
                s32EpIconRes = R.drawable.device_intrusion_on;
                break;
            case APP_CODE_TEMPERATURE_HUMIDITY_SENSOR_505:
                s32EpIconRes = R.drawable.device_temp_on;
                break;

            //传感器
            case APP_CODE_PIR_SENSOR_600:
                s32EpIconRes = R.drawable.device_infrared_on;
                break;

            case APP_CODE_ULTRASONIC_SENSOR_601:
                s32EpIconRes = R.drawable.device_intrusion_on;
                break;
            case APP_CODE_THERMOSTAT_700:
                s32EpIconRes = R.drawable.device_temp_on;
                break;

            case APP_CODE_VIDEO_CAMERA_800:
                s32EpIconRes = R.drawable.device_airconditioning_on;
                break;
            case APP_CODE_VIDEO_CAPTURE_CHANNEL_801:
                s32EpIconRes = R.drawable.device_airconditioning_on;
                break;

            case APP_CODE_VIDEO_RECORDER_802:
                s32EpIconRes = R.drawable.device_airconditioning_on;
                break;
            case APP_CODE_VIDEO_RECORD_CHANNEL_803:
                s32EpIconRes = R.drawable.device_airconditioning_on;
                break;
            default:
                s32EpIconRes = R.drawable.device_colorlight_unknown;
                break;

        }
        return  s32EpIconRes;
    }

    /**
     * Starts the given activity with no extras; used by the add-device button.
     */
    public void gotoClass(Class<?>  c)
    {
        Intent intent=new Intent(this,c);
        startActivity(intent);
    }



    private PopupListView m_layoutPopup;
    private  ListView mPopupListView;
    /**
     * Fills the popup with three rows: delete, edit and cancel. m_itemListener matches them by
     * position 0, 1 and 2, so any reordering here must be mirrored there.
     */
    private void InitPopupView()
    {
        mPopupListView =  m_layoutPopup.getListView();

        List<Map<String, Object>> itemList=new ArrayList<Map<String, Object>>();
        Map<String, Object> map0=new HashMap<String, Object>();
        map0.put("name",getString(R.string.setting_delete_device));
        itemList.add(map0);

        Map<String, Object> map1=new HashMap<String, Object>();
        map1.put("name",getString(R.string.area_dev_edit_dev));
        itemList.add(map1);

        Map<String, Object> map2=new HashMap<String, Object>();
        map2.put("name",getString(R.string.all_cancel));
        itemList.add(map2);


        SimpleAdapter adapter=new SimpleAdapter(this,itemList,R.layout.item_simple_text,
                new String[]{"name"},new int[]{R.id.tv_name});
        mPopupListView.setAdapter(adapter);
        mPopupListView.setOnItemClickListener(m_itemListener);

        m_layoutPopup.setOnStatusListener(new PopupListView.onStatusListener()
        {
            @Override
            public void onShow()
            {
            }
            @Override
            public void onDismiss()
            {

            }
        });
    }
    /**
     * The popup is closed on any row click. The actions run only when the clicked list has the id
     * lv_list, and they act on the row kept in m_hmPopupData by the last long press.
     */
    AdapterView.OnItemClickListener m_itemListener  =new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
        {
            m_layoutPopup.dismiss();
            switch (parent.getId())
            {
                case R.id.lv_list:{


                    switch (s32Position) {
                        case 0:
                            //删除设备
                            m_loadingDialog.show();

                            // Deletion uses the long-pressed row's DevId and NodeId; the reply is
                            // handled in the DelDev branch of m_handler.
                            String strDev = (String) m_hmPopupData.get("DevId");
                            int s32NodeId = XmlDevice.changeStrToS32((String) m_hmPopupData.get("NodeId"));
                            deleteDevice(strDev, s32NodeId);
                            break;
                        case 1:
                            //修改名称
                            String strDevId = (String) m_hmPopupData.get("DevId");
                            // The flag is set before the request so that the GetAccountInfo reply
                            // opens the rename dialog.
                            m_isEditDev = true;
                            regGetDevInfo(strDevId);
                            break;

                        case 2:
                            m_layoutPopup.dismiss();
                            break;
                    }
                }

                break;

            }

        }
    };
    /**
     * Set by the edit item and cleared by the GetAccountInfo branch once the dialog opens.
     */
    private boolean m_isEditDev=false;
    private HashMap<String, Object> m_hmPopupData;
    private String m_strAlias;
    /**
     * Builds a DelDev XML request with the account, device id and node id as AreaId, and sends it
     * with m_handler as the reply target.
     */
    public  void deleteDevice(String strDev, int s32NodeId) {

        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("DevId", XmlDevice.setStrValue(strDev));
        editMapLabel.put("AreaId", XmlDevice.setS32Value(s32NodeId));

        byte byData[] = XmlDevice.setSimplePara("Pat", "DelDev", editMapLabel,null);
        NetManage.getSingleton().reqTap(m_handler, byData, 245);

    }
    /**
     * Requests the account record for one device id; the GetAccountInfo branch of m_handler stores
     * the first entry of the reply.
     */
    public void regGetDevInfo(String strDev)
    {
        HashMap<String, String> editMapLabel=new HashMap<String, String>();
        editMapLabel.put("ReqAccount",XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("IsOnlyTotal","BOL|F");
        editMapLabel.put("ReqType",XmlDevice.setS32Value(6));
        editMapLabel.put("AccountId",XmlDevice.setStrValue(strDev));
        byte byData[]=XmlDevice.setSimplePara("Pat","GetAccountInfo",editMapLabel, null);
        NetManage.getSingleton().reqTap(m_handler,byData,14);
    }

    private EditText m_etEditName;
    private AlertDialog m_dialog;
    /**
     * Builds and shows the rename dialog. The sure and cancel buttons route through
     * m_clickListener, and m_etEditName is kept so the sure branch can read the typed name.
     */
    protected void editNameDialog(HashMap<String,String> hmData)
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        View view=View.inflate(this, R.layout.dialog_device_edit_name,null);
        ViewUtil.setViewListener(view,R.id.tv_sure, m_clickListener);
        m_etEditName=(EditText)view.findViewById(R.id.et_edit_name);
        ViewUtil.setViewListener(view,R.id.tv_cancel, m_clickListener);
        m_dialog=builder.create();
        m_dialog.setView(view, 0,0, 0,0);
        m_dialog.show();
    }


    /**
     * Shared by the toolbar more icon, the list panel buttons, the add-device button and the
     * rename dialog buttons.
     */
    private View.OnClickListener m_clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.tv_cancel:
                    m_dialog.dismiss();
                    break;
                case R.id.tv_sure:
                    // The loading dialog is shown before the rename request and closed by
                    // m_handler when a message arrives.
                    m_loadingDialog.show();
                    m_dialog.dismiss();
                    // The typed name is kept in m_strAlias because the ModifyAccountInfo success
                    // branch uses it to update the cached alias.
                    m_strAlias = m_etEditName.getText().toString();
                    LogUtil.d("strAlias="+m_strAlias);
                    editDeviceInfo(m_strAlias);

                    break;

                case R.id.iv_more:
                    m_llDevList.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_dev_list_finish:
                    m_llDevList.setVisibility(View.GONE);
                    break;

                case R.id.tv_add_new_device:
                    gotoClass(MaAddDevActivity.class);
                    break;


            }
        }

    };



}
