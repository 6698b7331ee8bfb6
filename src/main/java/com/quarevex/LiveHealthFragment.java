/*
 * Shows the sports and health-test entries and routes each tap by login state, Bluetooth state and
 * whether the BLE device saved under "macAddress" is connected. A tap opens the feature screen,
 * the device screen, the login screen or a Bluetooth-off dialog. The saved address and the shared
 * BLE client are re-read in onResume. While the fragment is started, a receiver waits for
 * Bluetooth to switch on and starts a scan three seconds later. A result whose address equals the
 * saved one is connected, and the connection goes to the application when its listener reports
 * state 2; onStop undoes all of this.
 */
package com.quarevex;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activity.defense.MaBleDeviceActivity;
import com.activity.defense.MaBloodPressureTestActivity;
import com.activity.defense.MaBodyWeightActivity;
import com.activity.defense.MaCyclingActivity;
import com.activity.defense.MaFitnessActivity;
import com.activity.defense.MaHeartRateTestActivity;
import com.activity.defense.MaLoginActivity;
import com.activity.defense.MaRunningActivity;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.crrepa.ble.CRPBleClient;
import com.crrepa.ble.conn.CRPBleConnection;
import com.crrepa.ble.conn.CRPBleDevice;
import com.crrepa.ble.conn.listener.CRPBleConnectionStateListener;
import com.crrepa.ble.scan.bean.CRPScanDevice;
import com.crrepa.ble.scan.callback.CRPScanCallback;
import com.util.ButtonUtil;
import com.util.LogUtil;
import com.util.ViewUtil;

import java.util.List;

public class LiveHealthFragment  extends Fragment implements View.OnClickListener {
    private Context m_context;
    private SharedPreferences m_sharedPreferences;
    /**
     * Address read from preferences in onResume; an empty string means none is saved, and both
     * onClick and the scan callback compare against it.
     */
    private String m_macAddress;

    /**
     * Shared client taken from the application in onResume; onClick, startScan, cancelScan and
     * connect all rely on it having been set there.
     */
    private CRPBleClient m_BleClient;
    /**
     * Connection opened by connect; it is passed to the application only when its state listener
     * reports 2.
     */
    private CRPBleConnection m_BleConnection;
    /**
     * Last device looked up, either for a tap or for a scan match; each lookup overwrites it.
     */
    private CRPBleDevice m_BleDevice;

    private static final int SCAN_PERIOD = 10000;   //设置扫描时长
    private BluetoothAdapter m_blueadapter;         //蓝牙适配器

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View contactsView = inflater.inflate(
                R.layout.fragment_live_health, container, false);

        m_context = getActivity();
        initView(contactsView);                                     //初始化组件
        m_sharedPreferences = getActivity().getSharedPreferences(
                MaApplication.getPreferencesName(), getActivity().MODE_PRIVATE);    //局部变量
        m_blueadapter = BluetoothAdapter.getDefaultAdapter();                       //获取本地蓝牙适配器
        return contactsView;
    }

    /*
    * 初始化组件
    */
    private void initView(View view)
    {
        // All eight views share this fragment as their listener, so onClick dispatches on the view
        // id.
        ViewUtil.setViewListener(view, R.id.iv_my_sports_more, this);
        ViewUtil.setViewListener(view, R.id.tv_running, this);
        ViewUtil.setViewListener(view, R.id.tv_ride, this);
        ViewUtil.setViewListener(view, R.id.tv_fitness, this);

        ViewUtil.setViewListener(view, R.id.iv_health_detection_more, this);
        ViewUtil.setViewListener(view, R.id.tv_heart_rate, this);
        ViewUtil.setViewListener(view, R.id.tv_blood_pressure, this);
        ViewUtil.setViewListener(view, R.id.tv_body_weight, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume, so an address saved elsewhere while this screen was hidden
        // takes effect on the next tap.
        m_macAddress = m_sharedPreferences.getString("macAddress", "");
        // Fetched here as well, so each tap's getBleDevice call uses the client current at resume.
        m_BleClient = MaApplication.getRxBleClient(getContext());
    }

    @Override
    public void onStart() {
        super.onStart();

        // The receiver stays active from start until stop, so it only reacts while this screen is
        // visible.
        getActivity().registerReceiver(m_Receiver, makeFilter());
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with the registration in onStart; keeping both in matching lifecycle calls matters
        // because unregistering a receiver that is not registered throws.
        getActivity().unregisterReceiver(m_Receiver);
        // Drops a scan still waiting out its three-second delay, so none starts after the screen
        // stops; cancelScan then ends one already running.
        m_Handler.removeCallbacks(m_ScanRunnable);
        cancelScan();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Every feature entry checks in the same order: not logged in opens the login screen;
        // Bluetooth off shows the dialog; no saved address opens the device screen with an
        // activity_tag; otherwise a connected device opens the feature screen and an unconnected
        // one opens the device screen with the same tag. If getBleDevice returns null, the tap
        // does nothing.
        switch (v.getId()) {
            case R.id.tv_running:                            //跑步
                if (MaApplication.isAutoLogin()) {
                    if (m_blueadapter.isEnabled())
                    {
                        // This break leaves the switch early, skipping the device lookup below.
                        if (m_macAddress.equals("")) {
                            // Running passes tag 3 to the device screen; ride, fitness, heart rate
                            // and body weight pass 0, and blood pressure passes 1.
                            gotoClass(MaBleDeviceActivity.class, 3);
                            break;
                        }
                        m_BleDevice = m_BleClient.getBleDevice(m_macAddress);
                        if (m_BleDevice != null) {
                            if (m_BleDevice.isConnected()) {
                                gotoClass(MaRunningActivity.class);
                            } else {
                                gotoClass(MaBleDeviceActivity.class, 3);
                            }
                        }
                    } else {
                        bluetoothOffDialog();
                    }
                } else {
                    gotoClass(MaLoginActivity.class);
                }
                break;
            case R.id.tv_ride:                               //骑行
                if (MaApplication.isAutoLogin()) {
                    if (m_blueadapter.isEnabled())
                    {
                        if (m_macAddress.equals("")) {
                            gotoClass(MaBleDeviceActivity.class, 0);
                            break;
                        }
                        m_BleDevice = m_BleClient.getBleDevice(m_macAddress);
                        if (m_BleDevice != null) {
                            if (m_BleDevice.isConnected()) {
                                gotoClass(MaCyclingActivity.class);
                            } else {
                                gotoClass(MaBleDeviceActivity.class, 0);
                            }
                        }
                    } else {
                        bluetoothOffDialog();
                    }
                } else {
                    gotoClass(MaLoginActivity.class);
                }
                break;
            case R.id.tv_fitness:                            //健身
                if (MaApplication.isAutoLogin()) {
                    if (m_blueadapter.isEnabled())
                    {
                        if (m_macAddress.equals("")) {
                            gotoClass(MaBleDeviceActivity.class, 0);
                            break;
                        }
                        m_BleDevice = m_BleClient.getBleDevice(m_macAddress);
                        if (m_BleDevice != null) {
                            if (m_BleDevice.isConnected())
                                gotoClass(MaFitnessActivity.class);
                            else
                                gotoClass(MaBleDeviceActivity.class, 0);
                        }
                    } else {
                        bluetoothOffDialog();
                    }
                } else {
                    gotoClass(MaLoginActivity.class);
                }
                break;

            case R.id.tv_heart_rate:                         //心率
                if (MaApplication.isAutoLogin()) {
                    if (m_blueadapter.isEnabled())
                    {
                        if (m_macAddress.equals("")) {
                            gotoClass(MaBleDeviceActivity.class, 0);
                            break;
                        }
                        m_BleDevice = m_BleClient.getBleDevice(m_macAddress);
                        if (m_BleDevice != null) {
                            if (m_BleDevice.isConnected()) {
                                gotoClass(MaHeartRateTestActivity.class);
                            } else {
                                gotoClass(MaBleDeviceActivity.class, 0);
                            }
                        }
                    } else {
                        bluetoothOffDialog();
                    }
                } else {
                    gotoClass(MaLoginActivity.class);
                }
                break;
            case R.id.tv_blood_pressure:                     //血压
                if (MaApplication.isAutoLogin()) {
                    if (m_blueadapter.isEnabled())
                    {
                        if (m_macAddress.equals("")) {
                            // Blood pressure is the only entry that passes tag 1.
                            gotoClass(MaBleDeviceActivity.class, 1);
                            break;
                        }
                        m_BleDevice = m_BleClient.getBleDevice(m_macAddress);
                        if (m_BleDevice != null) {
                            if (m_BleDevice.isConnected()) {
                                gotoClass(MaBloodPressureTestActivity.class);
                            } else {
                                gotoClass(MaBleDeviceActivity.class, 1);
                            }
                        }
                    } else {
                        bluetoothOffDialog();
                    }
                } else {
                    gotoClass(MaLoginActivity.class);
                }
                break;
            case R.id.tv_body_weight:                        //体重
                if (MaApplication.isAutoLogin()) {
                    if (m_blueadapter.isEnabled())
                    {
                        if (m_macAddress.equals("")) {
                            gotoClass(MaBleDeviceActivity.class, 0);
                            break;
                        }
                        m_BleDevice = m_BleClient.getBleDevice(m_macAddress);
                        if (m_BleDevice != null) {
                            if (m_BleDevice.isConnected()) {
                                gotoClass(MaBodyWeightActivity.class);
                            } else {
                                gotoClass(MaBleDeviceActivity.class, 0);
                            }
                        }
                    } else {
                        bluetoothOffDialog();
                    }
                } else {
                    gotoClass(MaLoginActivity.class);
                }
                break;
            default:break;
        }
    }

    private AlertDialog m_dialog;
    /**
     * Handles the dialog's cancel button by dismissing whichever dialog bluetoothOffDialog created
     * last, as held in m_dialog.
     */
    private View.OnClickListener m_OnClickListener  = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_cancel:
                    m_dialog.dismiss();
                    break;
                default:break;
            }
        }
    };

    private void bluetoothOffDialog()                    //蓝牙开关没打开
    {
        // A new dialog is built on every call and replaces the reference in m_dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = View.inflate(getContext(), R.layout.dialog_blue_off_hint, null);
        ButtonUtil.setButtonListener(view, R.id.btn_cancel, m_OnClickListener);
        m_dialog = builder.create();
        m_dialog.setView(view, 0, 0, 0, 0);				// 设置布局
        m_dialog.show();
    }

    /**
     * Starts an activity with no extras; used for the feature screens and the login screen.
     */
    public void gotoClass(Class<?> cls) {
        Intent intent = new Intent(getContext(), cls);
        startActivity(intent);
    }

    /**
     * Same as gotoClass(Class), but puts currentState under the "activity_tag" extra for the
     * started screen.
     */
    public void gotoClass(Class<?> cls, int currentState) {
        Intent intent = new Intent(getContext(), cls);
        intent.putExtra("activity_tag", currentState);
        startActivity(intent);
    }

    /**
     * Shared by the receiver, which posts m_ScanRunnable, and onStop, which removes it; posting
     * one Runnable instance is what lets removeCallbacks find the pending post.
     */
    private final Handler m_Handler = new Handler();
    private final Runnable m_ScanRunnable = new Runnable() {
        @Override
        public void run() {
            startScan();
        }
    };

    private BroadcastReceiver m_Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {//监听蓝牙开关在启动时的状态
                // A missing extra yields 0, which falls to the default branch; only STATE_ON
                // schedules a scan, and every other state is ignored.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);//在广播中取出蓝牙状态码
                switch (blueState) {
                    case BluetoothAdapter.STATE_ON:
                        // The handler is created with the fragment on the main thread, so the
                        // delayed scan is also posted to the main thread.
                        m_Handler.postDelayed(m_ScanRunnable, 3000);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Limits the receiver to adapter state broadcasts, the single action onReceive checks.
     */
    private IntentFilter makeFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }

    //--------------Connect To BLE Device-----------------//
    private void startScan() {
        // Results arrive through m_ScanCallback, and SCAN_PERIOD bounds how long the client scans.
        m_BleClient.scanDevice(m_ScanCallback, SCAN_PERIOD);
    }

    private void connect(String devAddress) {
        // Looks the device up again from the scanned address, which at this point equals
        // m_macAddress.
        m_BleDevice = m_BleClient.getBleDevice(devAddress);
        m_BleConnection = m_BleDevice.connect();
        // The listener receives the connection's state changes after connect returns.
        m_BleConnection.setConnectionStateListener(new CRPBleConnectionStateListener() {
            @Override
            public void onConnectionStateChange(int newState) {
                LogUtil.d("onConnectionStateChange: " + newState);

                switch (newState) {
                    // Only state 2 publishes the connection to the application; every other state
                    // is only logged.
                    case 2:
                        MaApplication.setCRPBleConnection(m_BleConnection);
                        break;
                        default:break;
                }
            }
        });
    }

    private void cancelScan() {
        m_BleClient.cancelScan();
    }

    private CRPScanCallback m_ScanCallback = new CRPScanCallback() {
        @Override
        public void onScanning(final CRPScanDevice device) {
            // Each result is handed to the UI thread, the same thread the click handler uses,
            // before it reads m_macAddress or calls connect.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BluetoothDevice dev = device.getDevice();
                    String devAddress = dev.getAddress();
                    // equals needs an exact string match with the stored address, case included; a
                    // match starts a connection, and other devices are ignored.
                    if (devAddress.equals(m_macAddress))
                    {
                        connect(devAddress);
                    }
                }
            });
        }

        @Override
        public void onScanComplete(List<CRPScanDevice> list) {

        }
    };
}
