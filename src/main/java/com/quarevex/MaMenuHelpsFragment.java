/*
 * Builds the settings menu: the app version, rows that open screens, a push switch and an exit
 * button. Each row opens its screen only when MaApplication reports auto-login, and opens the
 * login screen otherwise. The push switch saves the new state and sends a Login request carrying
 * PushEn to the registration server. Exit goes through quitDialog: it either exits at once or
 * first sends a PushEnable(false) request. The request shows m_dialogWait and arms
 * m_timeouHhandler, and m_handler closes both when the reply comes. Either the reply or the 30 s
 * timeout then ends the app.
 */
package com.quarevex;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.defense.MaAboutActivity;
import com.activity.defense.MaChangePasswordActivity;
import com.activity.defense.MaLocalShotScreenActivity;
import com.activity.defense.MaLocalVideoActivity;
import com.activity.defense.MaLoginActivity;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.melvenia.AppDef;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetProcess;
import com.service.SmsService;
import com.struct.StructDocument;
import com.struct.StructNetInfo;
import com.util.ButtonUtil;
import com.util.DeviceUuidFactory;
import com.util.SharedPreferencesUtil;
import com.util.ToastUtil;
import com.util.XmlDevice;
import com.view.LoadingDialog;

import java.util.HashMap;

public class MaMenuHelpsFragment extends Fragment implements View.OnClickListener{
	private TextView m_tvVersion;
	private ImageView m_ivPushSwitch;
	/**
	 * Mirrors the saved push switch; getSwitchState loads it and the switch row flips it.
	 */
	private boolean m_bIsPushOn;
	private LoadingDialog m_dialogWait;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root the layout's root LayoutParams are ignored.
		View v = inflater.inflate(R.layout.fragment_ma_helps, null);
		initView(v);
		return v;
	}

	private void initView(View v) {
		m_tvVersion = (TextView) v.findViewById(R.id.tv_version);
		m_tvVersion.setText(getVersionName());
		ButtonUtil.setRelativeLayoutEx(v, R.id.rl_local_video, this);
		ButtonUtil.setRelativeLayoutEx(v, R.id.rl_local_shot_screen, this);
		ButtonUtil.setRelativeLayoutEx(v, R.id.rl_push_switch, this);
		ButtonUtil.setRelativeLayoutEx(v, R.id.rl_change_pwd, this);
		ButtonUtil.setRelativeLayoutEx(v, R.id.rl_about, this);
		ButtonUtil.setButtonListenerEx(v, R.id.btn_exit, this);
		m_ivPushSwitch = (ImageView) v.findViewById(R.id.iv_push_switch);
		getSwitchState();
		
		m_dialogWait = new LoadingDialog(getContext());
		m_dialogWait.setCanceledOnTouchOutside(false);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		// Cancelling the wait dialog also removes the pending timeout, so the app does not exit
		// later.
		m_dialogWait.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (m_timeouHhandler != null) {
					m_timeouHhandler.removeMessages(HANDLE_WHAT);
				}
			}
		});
	}
	
	public void getSwitchState() {
		
		m_bIsPushOn = MaApplication.isPushSwitch();
		if (m_bIsPushOn) {
			m_ivPushSwitch.setImageDrawable(getResources().getDrawable(
					R.drawable.switch_on));
		} else {
			m_ivPushSwitch.setImageDrawable(getResources().getDrawable(
					R.drawable.switch_off));
		}
	}

	public String getVersionName() {
		PackageManager packageManager = getActivity().getPackageManager();
		PackageInfo packageInfo;
		// Stays empty when the package lookup fails, so the version label shows nothing.
		String versionName = "";
		try {
			packageInfo = packageManager.getPackageInfo(getActivity()
					.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:
			quitDialog();
			break;
		case R.id.rl_about:
			if (MaApplication.isAutoLogin()) {
				gotoClass(MaAboutActivity.class);
			} else {
				gotoClass(MaLoginActivity.class);
			}
			break;
		case R.id.rl_change_pwd:
			if (MaApplication.isAutoLogin()) {
				gotoClass(MaChangePasswordActivity.class);
			} else {
				gotoClass(MaLoginActivity.class);
			}
			break;
		case R.id.rl_local_shot_screen:
			if (MaApplication.isAutoLogin()) {
				gotoClass(MaLocalShotScreenActivity.class);
			} else {
				gotoClass(MaLoginActivity.class);
			}
			break;
		case R.id.rl_local_video:
			if (MaApplication.isAutoLogin()) {
				gotoClass(MaLocalVideoActivity.class);
			} else {
				gotoClass(MaLoginActivity.class);
			}
			break;
		case R.id.rl_push_switch:
			if (MaApplication.isAutoLogin()) {
				// Flips the icon and the flag together, saves the state, then sends it; the
				// server's Login reply only produces a toast.
				if (!m_bIsPushOn) {
					m_ivPushSwitch.setImageDrawable(getResources().getDrawable(
							R.drawable.switch_on));
					m_bIsPushOn = true;
				} else {
					m_ivPushSwitch.setImageDrawable(getResources()
							.getDrawable(R.drawable.switch_off));
					m_bIsPushOn = false;
				}
				MaApplication.savePushSwitch(m_bIsPushOn);
				regCtrlPushEn(m_bIsPushOn);
			} else {
				gotoClass(MaLoginActivity.class);
			}
			break;

		default:
			break;
		}
	}

	public void gotoClass(Class<?> cls) {
		Intent intent = new Intent(getActivity(), cls);
		startActivity(intent);
	}	
	
	private void regCtrlPushEn(boolean bIsPush) {
		// Packs the account, password, device id, push token and PushEn value as XML field
		// strings. The password uses setPwdValue, not setStrValue.
		String strIdentityId = XmlDevice.setStrValue(new DeviceUuidFactory(getContext()).getDeviceUuid());
		HashMap<String , String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Account", XmlDevice.setStrValue(MaApplication.getAccount()));
		editMapLabel.put("Psw", XmlDevice.setPwdValue(MaApplication.getPassword()));
		editMapLabel.put("RegType", XmlDevice.setStrValue("android"));
		editMapLabel.put("IdentityId", strIdentityId);		
		editMapLabel.put("Pem", XmlDevice.setS32Value(36));
		editMapLabel.put("Uuid", MaApplication.getPushToken());       
		editMapLabel.put("PushEn", XmlDevice.setBolValue(bIsPush));

		byte[] bytesXml = XmlDevice.setSimplePara("Pat","Login", editMapLabel, R.array.Login);
       
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain(MaApplication.getRegAddress());
		stNetInfo.setPort(MaApplication.getRegPort());
		// Points the shared NetManage singleton at the registration server's domain and port
		// before this request is sent.
		NetManage.getSingleton().setNetInfo(stNetInfo);       
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 4096);
   }

	
	private Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// The document's last label names the command that was answered. The label array must
			// be non-empty, or the indexing below throws.
			if (msg.what == NetManage.MSG_XML) {
				StructDocument stDocument = (StructDocument) msg.obj;
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				if (lastLabel.equals("PushEnable")) {
					// A PushEnable reply closes the wait dialog and clears the timeout, so exitApp
					// runs only from here.
					m_dialogWait.cancel();
					m_timeouHhandler.removeMessages(HANDLE_WHAT);
					if (XmlDevice.parseReqIsSuccess(stDocument)) {
						exitApp();
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if (lastLabel.equals("Login")) {
					XmlDevice.showXmlResultToastTips(stDocument);
				}       		
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});
	
	/**
	 * Clears auto-login, so the next start needs a login. It then cancels the push notification,
	 * stops the push service, network process and SmsService, and finishes the activity.
	 * System.exit(0) then ends the process.
	 */
	private void exitApp() {
		MaApplication.saveAutoLogin(false);
		NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);		
		nm.cancel(AppDef.NOTIFICATION_PUSH_ID);
		MaApplication.destroyPushService();
		NetProcess.destroy(getContext());
		getActivity().stopService(new Intent(getActivity(), SmsService.class));
		getActivity().finish();
		System.exit(0);
	}
	/**
	 * 30 * 1000 = 30000 ms, the wait before exiting without a reply.
	 */
	private final int TIMEOUT_TIME = 30 * 1000;
	/**
	 * The same what value is used to send the timeout and to remove it from both handlers.
	 */
	private final int HANDLE_WHAT = 100;
	// 关闭推送请求超时未回复时直接退出
	private Handler m_timeouHhandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			exitApp();
			return false;
		}
	});
	private void reqPushEnable(boolean bIsEnable) {
		// The dialog and timeout are armed before the request is sent, so a fast reply can still
		// cancel both.
		m_dialogWait.show();
		m_timeouHhandler.sendEmptyMessageDelayed(HANDLE_WHAT, TIMEOUT_TIME);
		
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("PushEn", XmlDevice.setBolValue(bIsEnable));
		String strIdentityId = XmlDevice
				.setStrValue(new DeviceUuidFactory(getActivity()).getDeviceUuid());
		editMapLabel.put("IdentityId", strIdentityId);
		editMapLabel.put("Uuid", SharedPreferencesUtil.getPushToken());
		editMapLabel.put("RegType", XmlDevice.setStrValue("android"));
		editMapLabel.put("Account",
				XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		// Built with the P2p label array. Unlike regCtrlPushEn, it does not call setNetInfo before
		// reqTap.
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "PushEnable",
				editMapLabel, R.array.P2p);
		NetManage.getSingleton().reqTap(m_handler, bytesXml,
				4097);
	}
	
	private void quitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.all_decided_to_quit);
		builder.setTitle(R.string.all_tips);
		builder.setPositiveButton(R.string.all_sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();		
						// Push mode 0 exits at once. Any other mode first asks the server to
						// disable push, and exitApp then runs on the reply or after the timeout.
						if (MaApplication.getPushMode() == 0) {
    						exitApp();
    					} else {
    						reqPushEnable(false);
    					}
						// Runs as soon as either branch returns, before any PushEnable reply
						// arrives.
						MaApplication.unregisterReceiver();
					}
				});
		builder.setNegativeButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
