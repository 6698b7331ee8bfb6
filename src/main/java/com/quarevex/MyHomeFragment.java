/*
 * Shows a home screen of shortcut tiles plus a weather strip. On each resume it reloads the stored
 * device list into TreeBean entries and starts a background thread that fetches weather JSON from
 * a URL held by MaApplication, then hands the parsed values to the UI thread. A tile click first
 * requires MaApplication.isAutoLogin(), else it opens the login screen. A checkout method then
 * scans the loaded devices for a matching type and leaves the last match in m_hmData. The click
 * opens the matching screen with the device map from MaApplication, or with that stored match when
 * MaApplication gives null, and otherwise opens the add-device screen.
 */
package com.quarevex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activity.defense.MaAddDevActivity;
import com.activity.defense.MaFishEyeActivity;
import com.activity.defense.MaLoginActivity;
import com.activity.defense.MaSmartAccessActivity;
import com.activity.defense.MaSmartGatewayActivity;
import com.activity.defense.MaSmartRemoteActivity;
import com.activity.defense.MaSmsMessageActivity;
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

public class MyHomeFragment extends MaBaseFragment implements View.OnClickListener {

    /**
     * Taken from getActivity() in onCreateView and used only to build the database helper.
     */
    private Context m_context;
    /**
     * Device rows wrapped as TreeBean, rebuilt by initDatas on every resume and scanned by each
     * checkout method when a tile is clicked.
     */
    private List<TreeBean> m_listDatas;
    /**
     * Device map of the last entry matched by whichever checkout method ran most recently; every
     * checkout call that finds a match overwrites it, and onClick uses it as the fallback when
     * MaApplication has no stored device of that kind.
     */
    private HashMap<String, Object> m_hmData;

    /**
     * Raw rows from fetchDeviceAllData; each map is read by the keys DevType, BusinessType,
     * ParentId and DevAlias.
     */
    private List<HashMap<String, Object>> m_listMapDev;
    private MaDataBase m_dataBase;
    /**
     * Weather views found in initView and written only from the UI-thread runnable in onResume.
     */
    private TextView m_tvWeather;
    private TextView m_tvArea;
    private TextView m_tvTime;
    private TextView m_tvTemperature;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_my_home, container, false);
        m_context = getActivity();
        initView(view);
        // The list and database helper are created here because onResume, which calls initDatas,
        // runs after onCreateView; initDatas clears and refills this list, so it must already
        // exist.
        m_listDatas = new ArrayList<TreeBean>();
        m_dataBase = new MaDataBase(m_context);
        return  view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume lets the tiles see devices added while another screen was in
        // front, such as after returning from the add-device screen.
        initDatas();
        // The weather request runs on a new thread because Android does not allow network access
        // on the main thread; a fresh thread is started on each resume.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String strJdWeatherUrl = MaApplication.m_strJdWeatherUrl;
                    // Any failure in fetching or parsing throws into the catch below, which leaves
                    // the weather views with whatever text they held before.
                    String strUrlJSON = JsonUtil.readGet(strJdWeatherUrl);
                    JSONObject object = new JSONObject(strUrlJSON);
                    JSONObject jsonResult = object.getJSONObject("result");
                    // Only the first element of this array is read, and its basic and now objects
                    // supply the time, temperature and condition code.
                    JSONArray jsonArray = jsonResult.getJSONArray("HeWeather5");
                    object = jsonArray.getJSONObject(0);
                    JSONObject basicObject = object.getJSONObject("basic");
                    basicObject.getString("city");
                    JSONObject jsonUpdate = basicObject.getJSONObject("update");
                    String loc = jsonUpdate.getString("loc");
                    // Drops the first 11 characters of the update time, so a value laid out as
                    // "YYYY-MM-DD hh:mm" keeps only "hh:mm" for the time view.
                    final String strLocTime = loc.substring(11);
                    JSONObject nowObject = object.getJSONObject("now");
                    final String strTemp = nowObject.getString("tmp");

                    JSONObject condObject = nowObject.getJSONObject("cond");
                    // The condition code is not shown directly; WeatherDefine.Weather turns it
                    // into display text on the UI thread.
                    final String strWeatherCode = condObject.getString("code");
                        // Views may only be changed on the UI thread, so the results go through
                        // runOnUiThread; they are final so this inner runnable can capture them.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String strWeather = WeatherDefine.Weather(strWeatherCode, getContext());
                                m_tvWeather.setText(strWeather);
                                // The area name comes from MaApplication, not from the weather
                                // response.
                                m_tvArea.setText(MaApplication.m_strAreaName);
                                m_tvTime.setText(strLocTime);
                                // The temperature string gets a Celsius sign appended, so "21"
                                // shows as "21℃".
                                m_tvTemperature.setText(strTemp + "℃");
                            }
                        });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * This fragment is the click listener for six tiles and the two "more" icons; the icons have
     * no case in onClick and reach its default branch.
     */
    private void initView(View view) {
        ViewUtil.setViewListener(view, R.id.tv_burglar_arm, this);
        ViewUtil.setViewListener(view, R.id.tv_video_monitoring, this);
        ViewUtil.setViewListener(view, R.id.tv_door_lock, this);
        ViewUtil.setViewListener(view, R.id.tv_family_control, this);
        ViewUtil.setViewListener(view, R.id.tv_household_cleaning, this);
        ViewUtil.setViewListener(view, R.id.tv_sms, this);
        ViewUtil.setViewListener(view, R.id.iv_smart_security_more, this);
        ViewUtil.setViewListener(view, R.id.iv_smart_home_more, this);
        m_tvWeather = (TextView) view.findViewById(R.id.tv_weather);
        m_tvArea = (TextView) view.findViewById(R.id.tv_area);
        m_tvTime = (TextView) view.findViewById(R.id.tv_time);
        m_tvTemperature = (TextView) view.findViewById(R.id.tv_temperature);
    }

    private void initDatas() {
        // Clearing first keeps repeated resumes from adding the same devices again.
        m_listDatas.clear();
        m_listMapDev = m_dataBase.fetchDeviceAllData();
        // When the database returns null the list stays empty, so every checkout method returns
        // false and each device tile opens the add-device screen.
        if (m_listMapDev != null) {
            for (int i = 0; i < m_listMapDev.size(); i++) {
                HashMap<String, Object> hmData = m_listMapDev.get(i);
                // Every entry gets node id -1; only the parent id is parsed from the ParentId
                // string, and the full row map rides along in the bean for the checkout methods.
                int s32NodeId = -1;
                int s32ParentId = XmlDevice.changeStrToS32((String) hmData.get("ParentId"));
                String strDevAlias = (String) hmData.get("DevAlias");
                m_listDatas.add(new TreeBean(s32NodeId, s32ParentId, strDevAlias, hmData));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_burglar_arm:
                // Every case except default starts with this login check and opens the login
                // screen when it fails.
                if (MaApplication.isAutoLogin()) {
                    boolean IsPanel = checkoutPanel();
                    if (IsPanel) {
                        // A panel map held by MaApplication takes priority; m_hmData, just set by
                        // checkoutPanel, is used only when this returns null.
                        HashMap<String ,Object> hmData = MaApplication.getMyHomePanelData();
                        if (hmData != null) {
                            int s32BusinessType = XmlDevice.changeStrToS32(
                                    (String) hmData.get("BusinessType"));
                            // A map whose BusinessType parses to 0 opens the panel index with
                            // grouping 0 and the map as extras; any other value opens the
                            // add-device screen.
                            if (s32BusinessType == 0) {
                                Intent intent = new Intent(getActivity(), MaB2cIndexNewActivity.class);
                                intent.putExtra("IT_GROUPING", 0);
                                intent.putExtra("IT_HMDATA", hmData);
                                startActivity(intent);
                            } else {
                                gotoClass(MaAddDevActivity.class);
                            }
                        } else {

                            // checkoutPanel stores only maps whose BusinessType parsed to 0, so on
                            // this path the check passes and the index screen opens with the
                            // stored panel.
                            int s32BusinessType = XmlDevice.changeStrToS32(
                                    (String) m_hmData.get("BusinessType"));
                            if (s32BusinessType == 0) {
                                Intent intent = new Intent(getActivity(), MaB2cIndexNewActivity.class);
                                intent.putExtra("IT_GROUPING", 0);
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

            case R.id.tv_door_lock:
                if (MaApplication.isAutoLogin()) {
                    // Same flow as the alarm tile, but matched by smart-access type and opening
                    // the access screen.
                    boolean IsAccess = checkoutAccess();
                    if (IsAccess) {
                        HashMap<String ,Object> hmData = MaApplication.getSmartAccessData();
                        if (hmData != null) {
                            int s32BusinessType = XmlDevice.changeStrToS32(
                                    (String) hmData.get("BusinessType"));
                            if (s32BusinessType == 0) {
                                Intent intent = new Intent(getActivity(), MaSmartAccessActivity.class);
                                intent.putExtra("IT_HMDATA", hmData);
                                intent.putExtra("IT_GROUPING", 0);
                                startActivity(intent);
                            } else {
                                gotoClass(MaAddDevActivity.class);
                            }
                        } else {

                            int s32BusinessType = XmlDevice.changeStrToS32(
                                    (String) m_hmData.get("BusinessType"));
                            if (s32BusinessType == 0) {
                                Intent intent = new Intent(getActivity(), MaSmartAccessActivity.class);
                                intent.putExtra("IT_HMDATA", m_hmData);
                                intent.putExtra("IT_GROUPING", 0);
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

            case R.id.tv_family_control:
                if (MaApplication.isAutoLogin()) {
                    // Unlike the alarm and lock tiles, this case does not check BusinessType
                    // itself, though checkoutRemote only matches entries whose business type is 0.
                    boolean IsRemote = checkoutRemote();
                    if (IsRemote) {
                        HashMap<String ,Object> hmData = MaApplication.getSmartRemoteData();
                        if (hmData != null) {
                            // Only the device map is passed here; no grouping extra is added.
                            Intent intent = new Intent(getActivity(), MaSmartRemoteActivity.class);
                            intent.putExtra("IT_HMDATA", hmData);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), MaSmartRemoteActivity.class);
                            intent.putExtra("IT_HMDATA", m_hmData);
                            startActivity(intent);
                        }
                    } else {
                        gotoClass(MaAddDevActivity.class);
                    }
                } else {
                    gotoClass(MaLoginActivity.class);
                }
                break;

            case R.id.tv_household_cleaning:
                if (MaApplication.isAutoLogin()) {
                    // Neither this case nor checkoutGateway looks at BusinessType, so any
                    // gateway-type device opens the gateway screen.
                    boolean IsGateway = checkoutGateway();
                    if (IsGateway) {
                        HashMap<String ,Object> hmData = MaApplication.getSmartGatewayData();
                        if (hmData != null) {
                            Intent intent = new Intent(getActivity(), MaSmartGatewayActivity.class);
                            intent.putExtra("IT_HMDATA", hmData);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), MaSmartGatewayActivity.class);
                            intent.putExtra("IT_HMDATA", m_hmData);
                            startActivity(intent);
                        }
                    } else {
                        gotoClass(MaAddDevActivity.class);
                    }
                } else {
                    gotoClass(MaLoginActivity.class);
                }
                break;


            case R.id.tv_sms:
                if (MaApplication.isAutoLogin()) {
                    // Messages need only a login, not a matching device.
                    gotoClass(MaSmsMessageActivity.class);
                } else {
                    gotoClass(MaLoginActivity.class);
                }
                break;

            case R.id.tv_video_monitoring:
                if (MaApplication.isAutoLogin()) {
                    // Video devices are matched by the broad rule in checkoutVideo, then the
                    // device type picks the fish-eye or the ordinary video screen.
                    boolean IsVideo = checkoutVideo();
                    if (IsVideo) {
                        HashMap<String ,Object> hmData = MaApplication.getMyHomeVideoData();
                        if (hmData != null) {
                            long s64DevType = XmlDevice.changeStrToS64(
                                    (String) hmData.get("DevType"));
                            int s32BusinessType = XmlDevice.changeStrToS32(
                                    (String) hmData.get("BusinessType"));
                            if (s32BusinessType == 0) {
                                Intent intent;
                                // A fish-eye device type opens MaFishEyeActivity; every other type
                                // opens MaVideoActivity, both with the same extras.
                                if (DeviceUtil.checkIsFishEye(s64DevType)) {
                                    intent = new Intent(getActivity(), MaFishEyeActivity.class);
                                } else {
                                    intent = new Intent(getActivity(), MaVideoActivity.class);
                                }
                                intent.putExtra("IT_GROUPING", 0);
                                intent.putExtra("IT_HMDATA", hmData);
                                startActivity(intent);
                            } else {
                                gotoClass(MaAddDevActivity.class);
                            }
                        } else {

                            // Fallback to the last entry checkoutVideo matched, whose business
                            // type already parsed to 0.
                            long s64DevType = XmlDevice.changeStrToS64(
                                    (String) m_hmData.get("DevType"));
                            int s32BusinessType = XmlDevice.changeStrToS32(
                                    (String) m_hmData.get("BusinessType"));
                            if (s32BusinessType == 0) {
                                Intent intent;
                                if (DeviceUtil.checkIsFishEye(s64DevType)) {
                                    intent = new Intent(getActivity(), MaFishEyeActivity.class);
                                } else {
                                    intent = new Intent(getActivity(), MaVideoActivity.class);
                                }
                                intent.putExtra("IT_HMDATA", m_hmData);
                                intent.putExtra("IT_GROUPING", 0);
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
            default:
                break;
        }
    }

    /**
     * Starts the given screen with no extras, used for login, add-device and message screens.
     */
    public void gotoClass(Class<?> cls) {
        Intent intent = new Intent(getActivity(), cls);
        startActivity(intent);
    }

    /**
     * Scans all devices without stopping early, so when several qualify the last one wins; with
     * two panels of business type 0, m_hmData ends as the second. With no match m_hmData is left
     * as a previous call set it.
     */
    private boolean checkoutPanel() {
        boolean IsPanel = false;
        if (m_listDatas != null) {
            for (int i = 0; i < m_listDatas.size(); i++) {
                TreeBean TbData = m_listDatas.get(i);
                HashMap<String, Object> hmData = TbData.getMapData();
                long s64DevType = XmlDevice.changeStrToS64((String) hmData.get("DevType"));
                int s32BusinessType = XmlDevice.changeStrToS32(
                        (String) hmData.get("BusinessType"));
                boolean checkIsPanel = DeviceUtil.checkIsPanel
                        (s64DevType);
                if (checkIsPanel && s32BusinessType == 0) {
                    IsPanel = true;
                    m_hmData = hmData;
                }
            }
        }
        return IsPanel;
    }

    /**
     * An entry counts as video when it is none of panel, smart access, smart remote or smart
     * gateway, its business type is 0, and it passes either IPC check, is fish-eye, or its DevType
     * parses to 0; as in the other scans, the last qualifying entry is kept.
     */
    private boolean checkoutVideo() {
        boolean IsVideo = false;
        if (m_listDatas != null) {
            for (int i = 0; i < m_listDatas.size(); i++) {
                TreeBean TbData = m_listDatas.get(i);
                HashMap<String, Object> hmData = TbData.getMapData();
                long s64DevType = XmlDevice.changeStrToS64((String) hmData.get("DevType"));
                int s32BusinessType = XmlDevice.changeStrToS32(
                        (String) hmData.get("BusinessType"));
                boolean checkIsIpc = DeviceUtil.checkIsIpc(s64DevType);
                boolean checkIsPanel = DeviceUtil.checkIsPanel
                        (s64DevType);
                boolean checkIsSmartAccess = DeviceUtil.checkIsSmartAccess
                        (s64DevType);
                boolean checkIsSmartRemote = DeviceUtil.checkIsSmartRemote
                        (s64DevType);
                boolean checkIsSmartGateway = DeviceUtil.checkIsSmartGateway
                        (s64DevType);
                boolean checkIsFishEye = DeviceUtil.checkIsFishEye
                        (s64DevType);
                boolean CheckIsipc = DeviceUtil.checkIPC(
                        s64DevType);
                if ((!checkIsPanel && !checkIsSmartAccess && !checkIsSmartRemote
                        && !checkIsSmartGateway && s32BusinessType == 0) &&
                        (checkIsIpc || checkIsFishEye || CheckIsipc || s64DevType == 0)) {
                    IsVideo = true;
                    m_hmData = hmData;
                }
            }
        }
        return IsVideo;
    }


    /**
     * Same scan as checkoutPanel but matching the smart-access type with business type 0.
     */
    private boolean checkoutAccess() {
        boolean IsPanel = false;
        if (m_listDatas != null) {
            for (int i = 0; i < m_listDatas.size(); i++) {
                TreeBean TbData = m_listDatas.get(i);
                HashMap<String, Object> hmData = TbData.getMapData();
                long s64DevType = XmlDevice.changeStrToS64((String) hmData.get("DevType"));
                int s32BusinessType = XmlDevice.changeStrToS32(
                        (String) hmData.get("BusinessType"));
                boolean checkIsPanel = DeviceUtil.checkIsSmartAccess
                        (s64DevType);
                if (checkIsPanel && s32BusinessType == 0) {
                    IsPanel = true;
                    m_hmData = hmData;
                }
            }
        }
        return IsPanel;
    }

    /**
     * Same scan but matching the smart-remote type with business type 0.
     */
    private boolean checkoutRemote() {
        boolean IsPanel = false;
        if (m_listDatas != null) {
            for (int i = 0; i < m_listDatas.size(); i++) {
                TreeBean TbData = m_listDatas.get(i);
                HashMap<String, Object> hmData = TbData.getMapData();
                long s64DevType = XmlDevice.changeStrToS64((String) hmData.get("DevType"));
                int s32BusinessType = XmlDevice.changeStrToS32(
                        (String) hmData.get("BusinessType"));
                boolean checkIsPanel = DeviceUtil.checkIsSmartRemote
                        (s64DevType);
                if (checkIsPanel && s32BusinessType == 0) {
                    IsPanel = true;
                    m_hmData = hmData;
                }
            }
        }
        return IsPanel;
    }

    /**
     * Matches on the smart-gateway type alone; BusinessType is never read here, and the last
     * gateway found is kept in m_hmData.
     */
    private boolean checkoutGateway() {
        boolean IsPanel = false;
        if (m_listDatas != null) {
            for (int i = 0; i < m_listDatas.size(); i++) {
                TreeBean TbData = m_listDatas.get(i);
                HashMap<String, Object> hmData = TbData.getMapData();
                long s64DevType = XmlDevice.changeStrToS64((String) hmData.get("DevType"));
                boolean checkIsPanel = DeviceUtil.checkIsSmartGateway
                        (s64DevType);
                if (checkIsPanel) {
                    IsPanel = true;
                    m_hmData = hmData;
                }
            }
        }
        return IsPanel;
    }


}
