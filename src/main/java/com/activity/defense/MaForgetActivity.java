/*
 * Password-reset screen that gets a security code and then sets a new password through two
 * servers. "Get code" sends a ServerInfo request to the login server. A reply with Err "00" and a
 * non-empty RegIp saves the registration address and port, then sends GetSecurityCode to that
 * address. Success there starts a once-a-second resend countdown. "Commit" sends a Register
 * request with Mode 1 and the new password; success rewrites the saved account entry and closes
 * the screen. All replies come back to one handler, which picks the branch from the document's
 * last label.
 */
package com.activity.defense;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.util.ButtonUtil;
import com.util.DeviceUtil;
import com.util.LogUtil;
import com.util.NetworkManager;
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class MaForgetActivity extends MaBaseActivity {
	private EditText m_etAccount;
	private EditText m_etCustomId;
	private EditText m_etCode;
	private EditText m_etPassword;
	private Button m_btnGetCaptcha;
	private Button m_btnCommit;
	private TextView m_tvGetCaptcha;

	/**
	 * Countdown seconds. ResendHandler shows 120 down to 0, which is 121 ticks, then restores the
	 * value to 120 for the next request.
	 */
	private int m_s32Time = 120;
	private ResendHandler m_resendHandler;
	private String m_strCode;
	private String m_strPsw;
	private String m_strAccount;
	/**
	 * Taken from MaApplication.getLoginCustomId in regServerInfo, not from the hidden custom-id
	 * field, and written into the saved account entry.
	 */
	private int m_s32CustomId;
	private LoadingDialog m_dialogWait;
	/**
	 * List copy of m_accountInfos, so an entry can be found and removed by index.
	 */
	private List<String> m_listAccountInfos;
	/**
	 * Saved set of "account/password/customId" strings; a TreeSet is used when nothing has been
	 * saved yet.
	 */
	private Set<String> m_accountInfos;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_forget_password);
		setBackButton();
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.forget_change_password);
		initView();
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));

		m_listAccountInfos = new ArrayList<String>();
		m_accountInfos = MaApplication.getAccountSetInfo();
		if (m_accountInfos == null) {
			m_accountInfos = new TreeSet<String>();
		}

		// The list starts as a snapshot of the set and is kept in step with it only in the
		// Register success branch.
		m_listAccountInfos.addAll(m_accountInfos);
	};

	// 点击事件
	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int s32Id = v.getId();
			switch (s32Id) {
			case R.id.btn_commit:
				// Both buttons check connectivity first, so no request is sent or wait dialog
				// shown while offline.
				if (!NetworkManager.isNetworkConnected(MaForgetActivity.this)) {
					ToastUtil.showTips(R.string.alert_network_connect_fail);
					break;
				}
				verifyInput();
				break;
			case R.id.btn_getCaptcha:
				if (!NetworkManager.isNetworkConnected(MaForgetActivity.this)) {
					ToastUtil.showTips(R.string.alert_network_connect_fail);
					break;
				}
				// 获取验证码
				String strAccount = m_etAccount.getText().toString().trim();
				String strCustomId = m_etCustomId.getText().toString().trim();
				// Only an empty account blocks the request; regSecurityCode later reads the
				// account field again itself.
				if (TextUtils.isEmpty(strAccount)) {
					ToastUtil.showTips(R.string.register_number_is_null);
					break;
				}
				if (TextUtils.isEmpty(strCustomId)) {
				}
				// Dismissed when the ServerInfo reply arrives, and shown again if the chain goes
				// on to GetSecurityCode.
				m_dialogWait.show();
				regServerInfo();
				break;

			default:
				break;
			}
		}
	};

	private void initView() {
		m_etAccount = (EditText) findViewById(R.id.et_phone);
		m_etCustomId = (EditText) findViewById(R.id.et_custom_id);
		m_etCode = (EditText) findViewById(R.id.et_captcha);
		m_etPassword = (EditText) findViewById(R.id.et_password);
		m_btnGetCaptcha = (Button) findViewById(R.id.btn_getCaptcha);
		m_btnGetCaptcha.setOnClickListener(m_onClickListener);
		m_btnCommit = ButtonUtil.setButtonListenerEx(this, R.id.btn_commit,
				m_onClickListener);
		m_tvGetCaptcha = (TextView) ViewUtil.setViewListener(this,
				R.id.tv_getCaptcha, null);
		// Underlines the countdown/resend label text.
		m_tvGetCaptcha.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// Custom-id input and its divider are hidden, so the custom id comes from stored app
		// state.
		m_etCustomId.setVisibility(View.GONE);
		this.findViewById(R.id.view_custom_id_line).setVisibility(View.GONE);
	}

	/**
	 * Receives NetManage.MSG_XML replies for all three requests, on the thread this activity was
	 * created on.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == NetManage.MSG_XML) {
				StructDocument stDocument = (StructDocument) msg.obj;
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label names the request that produced the reply, e.g. "ServerInfo",
				// "GetSecurityCode" or "Register".
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				if (lastLabel.equals("ServerInfo")) {
					m_dialogWait.dismiss();
					HashMap<String, String> mapLabel = XmlDevice
							.parseThird(stDocument.getDocument());
					String strErrCode = XmlDevice.getStrValue(mapLabel
							.get("Err"));
					// "00" is success; any other code is turned into a message by
					// DeviceUtil.getCmdResultString.
					if (strErrCode.equals("00")) {
						String strRegIp = XmlDevice.getStrValue(mapLabel
								.get("RegIp"));
						int s32RegPort = XmlDevice.getS32Value(mapLabel
								.get("RegPort"));
						// An empty RegIp means no registration server was returned, so no code
						// request is sent.
						if (strRegIp.length() > 0) {
							MaApplication.saveRegAddress(strRegIp);
							MaApplication.saveRegPort(s32RegPort);
							// Must follow the saves above, because regSecurityCode reads the
							// registration address and port back from MaApplication.
							regSecurityCode();
							m_dialogWait.show();
						} else {
							ToastUtil.showTips(R.string.register_custom_id_error);
						}
					} else {
						ToastUtil.showTips(DeviceUtil
								.getCmdResultString(strErrCode));
					}
				} else if (lastLabel.equals("GetSecurityCode")) {
					// 获取验证码
					m_dialogWait.dismiss();
					HashMap<String, String> mapLabel = XmlDevice
							.parseThird(stDocument.getDocument());
					String strErrCode = XmlDevice.getStrValue(mapLabel
							.get("Err"));
					if (strErrCode.equals("00")) {
						ToastUtil.showTips(R.string.register_get_security_code_success);
						// A new ResendHandler on each success; message 0 starts the countdown at
						// once.
						m_resendHandler = new ResendHandler();
						m_resendHandler.sendEmptyMessage(0);
					} else {
						ToastUtil.showTips(DeviceUtil
								.getCmdResultString(strErrCode));
					}

				} else if (lastLabel.equals("Register")) {
					// 注册
					m_dialogWait.dismiss();
					HashMap<String, String> mapLabel = XmlDevice
							.parseThird(stDocument.getDocument());
					String strErrCode = XmlDevice.getStrValue(mapLabel
							.get("Err"));
					LogUtil.d("strErrCode=" + strErrCode);
					if (strErrCode.equals("00")) {
						// 重置密码成功
						ToastUtil.showTips(R.string.forget_relogin_tips);
						m_btnCommit.setText(R.string.register_back_login);

						// Finds the last entry whose part before the first "/" equals the account,
						// e.g. "138/old/5" matches account "138".
						int s32Position = -1;
						for (int i = 0; i < m_listAccountInfos.size(); i++) {
							String strTempAccount = m_listAccountInfos.get(i)
									.split("/")[0];
							if (m_strAccount.equals(strTempAccount)) {
								s32Position = i;
							}
						}
						// The set is rebuilt from the list so the old entry, with its old
						// password, is gone before the new one is added.
						if (s32Position != -1) {
							m_listAccountInfos.remove(s32Position);
							m_accountInfos.clear();
							m_accountInfos.addAll(m_listAccountInfos);
						}

						// E.g. account "138", password "new1", custom id 5 gives "138/new1/5".
						String strAccountInfo = m_strAccount + "/" + m_strPsw
								+ "/" + m_s32CustomId;
						m_accountInfos.add(strAccountInfo);
						MaApplication.saveAccountSetInfo(m_accountInfos);

						MaApplication.saveAccount(m_strAccount);
						MaApplication.savePassword(m_strPsw);
						MaApplication.saveLoginCustomId(m_s32CustomId);

						// Closes the screen after the new credentials are stored as the current
						// login.
						finish();
					} else {
						// Clears the code field on failure so a fresh code must be typed.
						m_etCode.setText("");
						ToastUtil.showTips(DeviceUtil
								.getCmdResultString(strErrCode));
					}
				}
			}
			return false;
		}
	});

	// 开始获取服务器信息
	private void regServerInfo() {
		m_s32CustomId = MaApplication.getLoginCustomId();
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("CustomId", XmlDevice.setS32Value(m_s32CustomId));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "ServerInfo",
				editMapLabel, R.array.ServerInfo);
		// Goes to the login server, not the registration server, because the registration address
		// is not known until this reply.
		NetManage.getSingleton().reqOnceTap(m_handler,
				MaApplication.getLoginAddress(), MaApplication.getLoginPort(),
				bytesXml, 0x12);
	}

	protected void verifyInput() {
		m_strAccount = m_etAccount.getText().toString();
		m_strCode = m_etCode.getText().toString();
		m_strPsw = m_etPassword.getText().toString();
		// Account, code and new password are all required before the wait dialog is shown.
		if (TextUtils.isEmpty(m_strAccount) || TextUtils.isEmpty(m_strCode)
				|| TextUtils.isEmpty(m_strPsw)) {
			ToastUtil.showTips(R.string.register_null_hint);
			return;
		}

		m_dialogWait.show();
		register();
	}

	private void regSecurityCode() {
		// Overwrites m_strAccount with the trimmed field; verifyInput later sets it again from the
		// untrimmed field.
		m_strAccount = m_etAccount.getText().toString().trim();
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Account", XmlDevice.setStrValue(m_strAccount));
		// Mode 0 here, while register sends Mode 1.
		editMapLabel.put("Mode", XmlDevice.setS32Value(0));
		editMapLabel.put("AreaId", XmlDevice.setS32Value(1));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetSecurityCode",
				editMapLabel, R.array.GetSecurityCode);
		NetManage.getSingleton().reqOnceTap(m_handler,
				MaApplication.getRegAddress(), MaApplication.getRegPort(),
				bytesXml, 0xc0);
	}

	/**
	 * Sent to the registration address stored in MaApplication; the password is encoded with
	 * setPwdValue.
	 */
	private void register() {
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Account", XmlDevice.setStrValue(m_strAccount));
		editMapLabel.put("Psw", XmlDevice.setPwdValue(m_strPsw));
		editMapLabel.put("Mode", XmlDevice.setS32Value(1));
		editMapLabel.put("SecurityCode", XmlDevice.setStrValue(m_strCode));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "Register",
				editMapLabel, R.array.Register);
		NetManage.getSingleton().reqOnceTap(m_handler,
				MaApplication.getRegAddress(), MaApplication.getRegPort(),
				bytesXml, 0xc1);
	}

	@Override
	protected void onDestroy() {
		m_dialogWait.dismiss();
		// Removes pending countdown messages so the handler no longer touches this screen's views
		// after it is destroyed.
		if (m_resendHandler != null) {
			m_resendHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/**
	 * Resend countdown. Each message 0 updates the label, disables the button and schedules the
	 * next tick 1000 ms later. It stops scheduling once the count drops below zero.
	 */
	private class ResendHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// At 0 the label still shows "0" and the count goes to -1; the next tick
				// re-enables the button.
				if (m_s32Time >= 0) {
					m_tvGetCaptcha.setText(m_s32Time
							+ getString(R.string.register_timer));
					m_tvGetCaptcha.setTextColor(Color.LTGRAY);
					m_btnGetCaptcha.setEnabled(false);
					--m_s32Time;
					m_resendHandler.sendEmptyMessageDelayed(0, 1000);
				} else {
					m_s32Time = 120;
					m_tvGetCaptcha.setText(R.string.register_again_get_security_code);
					m_tvGetCaptcha.setTextColor(getResources().getColor(
							R.color.all_blue));
					m_btnGetCaptcha.setEnabled(true);
				}
			}
		}
	}
}
