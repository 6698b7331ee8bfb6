/*
 * Shows a shop home screen with weather and shortcut tiles that open device screens. On each
 * resume it reloads every stored device into m_listDatas and starts a background thread that
 * fetches weather JSON and posts the parsed values to four text views on the UI thread. The arm,
 * camera and control tiles require login, then scan m_listDatas for a device of the matching
 * category with business type 1, and that scan stores the match in m_hmData. A device held by
 * MaApplication for that category is preferred over m_hmData; business type 1 opens the device
 * screen, and any other value opens the add-device screen.
 */
package com.quarevex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activity.defense.MaAddDevActivity;
import com.activity.defense.MaFishEyeActivity;
import com.activity.defense.MaLoginActivity;
import com.activity.defense.MaPassengerFlowStatisticsActivity;
import com.activity.defense.MaSmartAccessActivity;
import com.activity.defense.MaVideoActivity;
import com.activity.panel.b2c.MaB2cIndexNewActivity;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.database.MaDataBase;
import com.melvenia.WeatherDefine;
import com.tech.custom.TreeBean;
import com.util.DeviceUtil;
import com.util.JsonUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyShopFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Set from getActivity() in onCreateView and passed to the database helper; it is not
	 * refreshed when the fragment is attached again.
	 */
	private Context m_context;
	
	// 列表数据
	private List<TreeBean> m_listDatas;
	// 当前Data
	private HashMap<String, Object> m_hmData;
	/**
	 * Created in onCreateView and read in initDatas, so onCreateView must run before onResume,
	 * which the fragment lifecycle ensures.
	 */
	private MaDataBase m_dataBase;
	private TextView m_tvWeather;
	private TextView m_tvArea;
	private TextView m_tvTime;
	private TextView m_tvTemperature;

	@Override	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState)
	{
	    super.onCreateView(inflater, container, savedInstanceState);
	    // attachToRoot is false because the fragment manager adds the returned view to the
	    // container itself.
	    View friendView = inflater.inflate(R.layout.fragment_my_shop, container, false);
	    m_context = getActivity();
	    initView(friendView);
	    // The list must exist before onResume, because initDatas calls clear() on it without a
	    // null check.
	    m_listDatas = new ArrayList<TreeBean>();
        m_dataBase = new MaDataBase(m_context);
	    return friendView;
	}
	
	/**
	 * 设置主界面View
	 */
	private void initView(View view) {
		// All six views send clicks to this fragment's onClick; only tv_arm, tv_camera, tv_control
		// and tv_statistics have a case in its switch.
		ViewUtil.setViewListener(view, R.id.tv_arm, this);
		ViewUtil.setViewListener(view, R.id.tv_camera, this);
		ViewUtil.setViewListener(view, R.id.tv_statistics, this);
		ViewUtil.setViewListener(view, R.id.tv_control, this);
		ViewUtil.setViewListener(view, R.id.iv_smart_security_more, this);
		ViewUtil.setViewListener(view, R.id.iv_shop_steward_more, this);
		m_tvWeather = (TextView) view.findViewById(R.id.tv_weather);
		m_tvArea = (TextView) view.findViewById(R.id.tv_area);
		m_tvTime = (TextView) view.findViewById(R.id.tv_time);
		m_tvTemperature = (TextView) view.findViewById(R.id.tv_temperature);
	}
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
    }
	
	/**
	 * Runs on every return to the screen, so devices added or removed elsewhere show up in the
	 * next tile click, and the weather is fetched again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initDatas();
		DownWeatherXml();
	}

	/**
	 * Network access and JSON parsing run on a new thread so they do not block the UI thread; only
	 * the view updates are posted back through runOnUiThread.
	 */
	private void DownWeatherXml() {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String strJdWeatherUrl = MaApplication.m_strJdWeatherUrl;
					String strUrlJSON = JsonUtil.readParse(strJdWeatherUrl);
					// Reads result, then the first element of the HeWeather5 array, and takes
					// three values from it: basic.update.loc, now.tmp and now.cond.code. A missing
					// key or an empty array throws, and the catch below skips every view update.
					JSONObject m_jsonObject = new JSONObject(strUrlJSON);
					JSONObject JSONObject1 = m_jsonObject.getJSONObject("result");
					JSONArray JSONArray1 = JSONObject1.getJSONArray("HeWeather5");
					m_jsonObject= JSONArray1.getJSONObject(0);
					JSONObject basicObject = m_jsonObject.getJSONObject("basic");
					// The city value is read but not kept; the area label comes from
					// MaApplication.m_strAreaName instead.
					basicObject.getString("city");
					JSONObject updateObject = basicObject.getJSONObject("update");
					String loc = updateObject.getString("loc");
					// Keeps the text from index 11 to the end as the displayed time; a loc string
					// shorter than 11 characters throws and is caught below.
					final String strLocTime = loc.substring(11);
					JSONObject nowObject = m_jsonObject.getJSONObject("now");
					final String strTemp = nowObject.getString("tmp");
					JSONObject condObject = nowObject.getJSONObject("cond");
					final String strWeatherCode = condObject.getString("code");
					
					// The three final locals are captured by this Runnable, which sets the text
					// views; views may only be changed on the UI thread.
					getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 设置 天气显示数据
                        	String strWeather = WeatherDefine.Weather(strWeatherCode, getContext());
                            m_tvWeather.setText(strWeather);
                            m_tvArea.setText(MaApplication.m_strAreaName);
                            m_tvTime.setText(strLocTime);
                            // The raw tmp string is shown as is, with a degree Celsius sign added,
                            // for example "23" becomes "23℃".
                            m_tvTemperature.setText(strTemp + "℃");
                        }
                    });
				} catch (Exception e) {
					// Any network or parse failure is only printed, so the weather views keep
					// their previous text.
					e.printStackTrace();
				}
			}
		}).start();
	}

	
	/**
	 * Rebuilds m_listDatas from scratch on each resume, so the checkout methods always scan a
	 * fresh copy of the database.
	 */
	private void initDatas() {
	    m_listDatas.clear();
        List<HashMap<String, Object>> listMapDev = m_dataBase.fetchDeviceAllData();
        if (listMapDev != null) {
            for (int i = 0; i < listMapDev.size(); i++) {
                HashMap<String, Object> hmData = listMapDev.get(i);
                // Each node gets -1 as its id, and its parent id is parsed from the ParentId
                // string; the full device map is kept in the node for later lookups.
                int s32NodeId = -1;
                int s32ParentId = XmlDevice.changeStrToS32((String) hmData.get("ParentId"));
                String strDevAlias = (String) hmData.get("DevAlias");

                m_listDatas.add(new TreeBean(s32NodeId, s32ParentId, strDevAlias, hmData));
            }
        }
    }
	
	
    /**
     * Each device tile follows the same pattern: without login it opens the login screen; if no
     * device of the category exists it opens the add-device screen; otherwise it opens the device
     * screen with IT_HMDATA and IT_GROUPING set to 1.
     */
    public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.tv_arm:
			// Checking isAutoLogin first means the device scan and its m_hmData side effect happen
			// only for a logged-in user.
			if (MaApplication.isAutoLogin()) {
			    // 转入 面板判断
                boolean IsPanel = checkoutPanel();
                if (IsPanel) {
                    // MaApplication's stored panel is tried first; m_hmData, set by checkoutPanel
                    // just above, is only used when that is null.
                    HashMap<String, Object> hmData = MaApplication.getMyShopPanelData();
                    if (hmData != null) {
                        int s32BusinessType = XmlDevice.changeStrToS32((String) hmData.get("BusinessType"));
                        // Business type is checked again because the map from MaApplication did
                        // not pass through the filter in checkoutPanel.
                        if (s32BusinessType == 1) {
                            Intent intent = new Intent(getActivity(), MaB2cIndexNewActivity.class);
                            intent.putExtra("IT_GROUPING", 1);
                            intent.putExtra("IT_HMDATA", hmData);
                            startActivity(intent);
                        } else {
                            gotoClass(MaAddDevActivity.class);
                        }
                    } else {
                        // This branch relies on checkoutPanel having returned true, which always
                        // sets m_hmData to a panel with business type 1.
                        int s32BusinessType = XmlDevice.changeStrToS32((String) m_hmData.get("BusinessType"));
                        if (s32BusinessType == 1) {
                            Intent intent = new Intent(getActivity(), MaB2cIndexNewActivity.class);
                            intent.putExtra("IT_GROUPING", 1);
                            intent.putExtra("IT_HMDATA", m_hmData);
                            startActivity(intent);
                        } else {
                            gotoClass(MaAddDevActivity.class);
                        }
                    }
                } else {
                    gotoClass(MaAddDevActivity.class);
                }
			} else {
				gotoClass(MaLoginActivity.class);
			}
			
			break;
		case R.id.tv_camera:
			if (MaApplication.isAutoLogin()) {
                // 转入 监控判断
                boolean IsVideo = checkoutVideo();
                if (IsVideo) {
                    // Same preference as the arm tile: MaApplication's stored video device first,
                    // otherwise the device checkoutVideo left in m_hmData.
                    HashMap<String, Object> hmData = MaApplication.getMyShopVideoData();
                    if (hmData != null) {
                        long s64DevType = XmlDevice.changeStrToS64((String) hmData.get("DevType"));
                        int s32BusinessType = XmlDevice.changeStrToS32((String) hmData.get("BusinessType"));
                        if (s32BusinessType == 1) {
                            Intent intent;
                            // Fisheye cameras get their own screen; every other video device type
                            // opens the generic video screen.
                            if (DeviceUtil.checkIsFishEye(s64DevType)) {
                                intent = new Intent(getActivity(), MaFishEyeActivity.class);
                            } else {
                                intent = new Intent(getActivity(), MaVideoActivity.class);
                            }
                            intent.putExtra("IT_HMDATA", hmData);
                            intent.putExtra("IT_GROUPING", 1);
                            startActivity(intent);
                        } else {
                            gotoClass(MaAddDevActivity.class);
                        }
                    } else {
                        // m_hmData was set by checkoutVideo, so its business type is 1 here and
                        // the branch below is taken.
                        long s64DevType = XmlDevice.changeStrToS64((String) m_hmData.get("DevType"));
                        int s32BusinessType = XmlDevice.changeStrToS32((String) m_hmData.get("BusinessType"));
                        if (s32BusinessType == 1) {
                            Intent intent;
                            if (DeviceUtil.checkIsFishEye(s64DevType)) {
                                intent = new Intent(getActivity(), MaFishEyeActivity.class);
                            } else {
                                intent = new Intent(getActivity(), MaVideoActivity.class);
                            }
                            intent.putExtra("IT_HMDATA", m_hmData);
                            intent.putExtra("IT_GROUPING", 1);
                            startActivity(intent);
                        } else {
                            gotoClass(MaAddDevActivity.class);
                        }
                    }
                } else {
                    gotoClass(MaAddDevActivity.class);
                }
            } else {
                gotoClass(MaLoginActivity.class);
            }
			break;
		case R.id.tv_control:
            if (MaApplication.isAutoLogin()) {
                // 转入 门禁判断
                boolean IsPanel = checkoutAccess();
                if (IsPanel) {
                    // Same fallback order for access control: MaApplication's stored device, then
                    // the match checkoutAccess put in m_hmData.
                    HashMap<String, Object> hmData = MaApplication.getSmartAccessData();
                    if (hmData != null) {
                        int s32BusinessType = XmlDevice.changeStrToS32((String) hmData.get("BusinessType"));
                        if (s32BusinessType == 1) {
                            Intent intent = new Intent(getActivity(), MaSmartAccessActivity.class);
                            intent.putExtra("IT_HMDATA", hmData);
                            intent.putExtra("IT_GROUPING", 1);
                            startActivity(intent);
                        } else {
                            gotoClass(MaAddDevActivity.class);
                        }
                        
                    } else {
                        int s32BusinessType = XmlDevice.changeStrToS32((String) m_hmData.get("BusinessType"));
                        if (s32BusinessType == 1) {
                            Intent intent = new Intent(getActivity(), MaSmartAccessActivity.class);
                            intent.putExtra("IT_HMDATA", m_hmData);
                            intent.putExtra("IT_GROUPING", 1);
                            startActivity(intent);
                        } else {
                            gotoClass(MaAddDevActivity.class);
                        }
                    }
                } else {
                    gotoClass(MaAddDevActivity.class);
                }
            } else {
                gotoClass(MaLoginActivity.class);
            }
            
			break;
		// Statistics needs only a login; no device scan is done and no device map is passed to the
		// screen.
		case R.id.tv_statistics:
            if (MaApplication.isAutoLogin()) {
                gotoClass(MaPassengerFlowStatisticsActivity.class);
            } else {
                gotoClass(MaLoginActivity.class);
            }
			break;
		}
	}
	
	/**
	 * Starts the activity with no extras; used for the login and add-device screens and for
	 * statistics.
	 */
	public void gotoClass(Class<?> cls) {
		
		Intent intent = new Intent(getActivity(),cls);
		startActivity(intent);
	}
	
	
	/**
	 * 面板判断
	 * */
	private boolean checkoutPanel() {
	    boolean IsPanel = false;
        if (m_listDatas != null) {
            // The loop does not break, so when several devices match, m_hmData ends up holding the
            // last one in list order.
            for (int i = 0; i < m_listDatas.size(); i++) {
                TreeBean TbData = m_listDatas.get(i);
                HashMap<String, Object> hmData = TbData.getMapData();
                long s64DevType = XmlDevice.changeStrToS64((String) hmData.get("DevType"));
                int s32BusinessType = XmlDevice.changeStrToS32((String) hmData.get("BusinessType"));
                // A device counts only when its type is a panel and its business type string
                // parses to 1.
                if (DeviceUtil.checkIsPanel(s64DevType)
                        && s32BusinessType == 1) {
                    IsPanel = true;
                    // Writes m_hmData as a side effect; onClick reads it when MaApplication has no
                    // stored panel.
                    m_hmData = hmData;
                }
            }
        }
        return IsPanel;
    }
	
	
	/**
     * 监控判断
     * */
    private boolean checkoutVideo() {
        // A device qualifies as video when it is not a panel, access, remote or gateway type, has
        // business type 1, and is an IPC, a fisheye, or has type 0.
        boolean IsVideo = false;
        if (m_listDatas != null) {
            for (int i = 0; i < m_listDatas.size(); i++) {
                TreeBean TbData = m_listDatas.get(i);
                HashMap<String, Object> hmData = TbData.getMapData();
                long s64DevType = XmlDevice.changeStrToS64((String) hmData.get("DevType"));
                int s32BusinessType = XmlDevice.changeStrToS32((String) hmData.get("BusinessType"));
                // Excluding the four non-video categories first keeps those device types out of
                // the video list, whatever the IPC checks below return for them.
                if (!DeviceUtil.checkIsPanel(s64DevType)
                        && !DeviceUtil.checkIsSmartAccess(s64DevType)
                        && !DeviceUtil.checkIsSmartRemote(s64DevType)
                        && !DeviceUtil.checkIsSmartGateway(s64DevType)
                        && s32BusinessType == 1) {
                    // 监控类型
                    if (DeviceUtil.checkIsIpc(s64DevType) 
                            || DeviceUtil.checkIsFishEye(s64DevType)
                            || DeviceUtil.checkIPC(s64DevType)
                            || s64DevType == 0) {
                        // As in checkoutPanel, a later match overwrites an earlier one, so the
                        // last qualifying device is the one that gets opened.
                        IsVideo = true;
                        m_hmData = hmData;
                    }
                }
            }
        }
        return IsVideo;
    }
    
    /**
    * 门禁判断
    * */
   private boolean checkoutAccess() {
       // The flag is named IsPanel but records whether an access-control device was found.
       boolean IsPanel = false;
       if (m_listDatas != null) {
           for (int i = 0; i < m_listDatas.size(); i++) {
               TreeBean TbData = m_listDatas.get(i);
               HashMap<String, Object> hmData = TbData.getMapData();
               long s64DevType = XmlDevice.changeStrToS64((String) hmData.get("DevType"));
               int s32BusinessType = XmlDevice.changeStrToS32((String) hmData.get("BusinessType"));
               // Only the smart-access type with business type 1 qualifies; a later match in the
               // list overwrites m_hmData.
               if (DeviceUtil.checkIsSmartAccess(s64DevType)
                       && s32BusinessType == 1) {
                   IsPanel = true;
                   m_hmData = hmData;
               }
           }
       }
       return IsPanel;
   }
	
}
