/*
 * Checks the connected watch for newer firmware and runs the upgrade through the shared BLE
 * connection. Each onResume asks the SDK for a version check. A newer version opens a dialog;
 * otherwise a toast says the firmware is current. Confirming in the dialog swaps its version panel
 * for a progress panel and starts the upgrade. SDK progress reaches the views through a Handler,
 * while completion, abort and error are posted with runOnUiThread, and each of them closes the
 * dialog. Cancelling, or the activity stopping, asks the connection to abort the upgrade.
 */
package com.activity.defense;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.crrepa.ble.conn.CRPBleConnection;
import com.crrepa.ble.conn.callback.CRPDeviceNewFirmwareVersionCallback;
import com.crrepa.ble.conn.listener.CRPBleFirmwareUpgradeListener;
import com.util.LogUtil;
import com.util.ToastUtil;
import com.util.ViewUtil;

/**
 * <p>
 * Project：ZendeVel
 * <p>class：MaFirmwareUpdateActivity
 * <p>description：固件升级
 */
public class MaFirmwareUpdateActivity extends MaBaseActivity {

    private TextView m_tvVersion;
    private TextView m_tvLatestVersion;
    private TextView m_tvProgressThan;
    private ProgressBar m_progressBar;
    private LinearLayout m_llDetectVersion;
    private LinearLayout m_llFirmwareUpgradeProgressBar;

    /**
     * Holds the most recently built upgrade dialog; it is replaced on every call to
     * firmwareUpgradeDialog and dismissed by cancel and by every upgrade outcome callback.
     */
    private AlertDialog m_dialog;
    /**
     * Connection obtained from the application in initView; onResume, onStop and the click
     * listener all use it, so initView must run first.
     */
    private CRPBleConnection m_BleConnection;

    /**
     * Message code used for progress updates sent to m_Handler.
     */
    private static final int MSG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_firmware_update);
        setTitle(R.string.live_health_firmware_upgrade);
        setBackButton();
        initView();
    }

    @Override
    protected void onStop() {
        // Asks the SDK to stop any running upgrade whenever the screen leaves the foreground,
        // before the base class handles the stop.
        m_BleConnection.abortFirmwareUpgrade();
        super.onStop();
    }

    private void initView() {
        m_tvVersion = findViewById(R.id.tv_version);
        m_BleConnection = MaApplication.getCRPBleConnection();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the watch's SDK for a newer firmware; the prompt offers it.
        m_BleConnection.checkFirmwareVersion(new CRPDeviceNewFirmwareVersionCallback() {
            @Override
            public void onNewFirmwareVersion(final String version) {
                firmwareUpgradeDialog(version);
            }

            @Override
            public void onLatestVersion() {
                ToastUtil.showTips(getString(R.string.setting_dev_already_latest_version));
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void firmwareUpgradeDialog(String strLatestVersion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_firmware_upgrade, null);

        m_llDetectVersion = view.findViewById(R.id.ll_detect_version);
        m_llDetectVersion.setVisibility(View.VISIBLE);
        m_llFirmwareUpgradeProgressBar = view.findViewById(R.id.ll_firmware_upgrade_progressBar);
        m_tvLatestVersion = view.findViewById(R.id.tv_latest_version);
        m_tvLatestVersion.setText(strLatestVersion);

        m_tvProgressThan = view.findViewById(R.id.tv_progress_than);
        m_progressBar = view.findViewById(R.id.progressBar);

        ViewUtil.setViewListener(view, R.id.btn_sure, m_onClickListener);
        ViewUtil.setViewListener(view, R.id.btn_cancel, m_onClickListener);

        m_dialog = builder.create();
        m_dialog.setView(view, 0, 0, 0, 0);
        m_dialog.show();

        // Any dismissal, whether by button, callback or otherwise, hides both panels.
        m_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                m_llDetectVersion.setVisibility(View.GONE);
                m_llFirmwareUpgradeProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG:
                    // The percentage arrives in arg1; for example, 42 sets the bar to 42 and the
                    // label to "42%".
                    int progress = msg.arg1;
                    m_progressBar.setProgress(progress);
                    m_tvProgressThan.setText(Integer.toString(progress) + "%");
                    break;
            }
        }
    };
    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    // Closes the dialog, then also asks the connection to abort, which covers an
                    // upgrade that has already started.
                    m_dialog.dismiss();
                    m_BleConnection.abortFirmwareUpgrade();
                    break;
                case R.id.btn_sure:
                    // Switches the dialog from the version prompt to the progress display before
                    // the upgrade begins.
                    m_llDetectVersion.setVisibility(View.GONE);
                    m_llFirmwareUpgradeProgressBar.setVisibility(View.VISIBLE);
                    m_BleConnection.startFirmwareUpgrade(new CRPBleFirmwareUpgradeListener() {
                        @Override
                        public void onUpgradeProgressStarting() {
                            LogUtil.e("onUpgradeProgressStarting():");
                        }

                        @Override
                        public void onUpgradeProgressChanged(int progress, float speed) {
                            LogUtil.e(" onUpgradeProgressChanged()-1:" + progress);
                            LogUtil.e(" onUpgradeProgressChanged()-2:" + speed);
                            // Progress is sent as a message rather than set on the views here,
                            // because this callback may arrive off the UI thread; the speed value
                            // is only logged.
                            Message msg = new Message();
                            msg.what = MSG;
                            msg.arg1 = progress;
                            m_Handler.sendMessage(msg);
                        }

                        @Override
                        public void onUpgradeCompleted() {
                            LogUtil.e("onUpgradeCompleted():");
                            // Toast and dismiss are posted to the UI thread for the same reason
                            // the progress goes through m_Handler.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showTips(getString(R.string.all_upgrade_complete));
                                    m_dialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onUpgradeAborted() {
                            LogUtil.e("onUpgradeAborted():");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showTips(getString(R.string.all_upgrade_failure));
                                    m_dialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onFirmwareDownloadStarting() {
                            LogUtil.e("onFirmwareDownloadStarting():");
                        }

                        @Override
                        public void onFirmwareDownloadComplete() {
                            LogUtil.e("onFirmwareDownloadComplete():");
                        }

                        @Override
                        public void onError(int code, String message) {
                            LogUtil.e("onError():" + code);
                            LogUtil.e("onError():" + message);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The failure toast appends the SDK's error text after a
                                    // colon.
                                    ToastUtil.showTips(getString(R.string.all_upgrade_failure) + ":" + message);
                                    m_dialog.dismiss();
                                }
                            });
                        }
                    });
                    break;
            }
        }
    };
}
