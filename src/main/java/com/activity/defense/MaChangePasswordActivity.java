/*
 * Loads the logged-in account's record from the server on open, then lets the user change its
 * password. verifyInput checks the three fields against the password in that record, and
 * regChangePass sends a modify request that copies the record's other fields back unchanged with
 * only Psw replaced. Both replies arrive in m_handler, which tells them apart by the document's
 * last label. hmUserInfo and m_strReqOldPass are set only by the GetAccountInfo reply, so a commit
 * cannot succeed until that reply has been parsed; on a successful modify, the locally saved
 * account list and password are updated and the screen closes.
 */
package com.activity.defense;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.util.ButtonUtil;
import com.util.ToastUtil;
import com.util.XmlDevice;
import com.view.LoadingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Document;

public class MaChangePasswordActivity extends MaBaseActivity {
	private EditText m_etOldPassword, m_etNewPassword, m_etAgainNewPassword;// 旧、新密码、确认密码输入框
	/**
	 * Stays null until a GetAccountInfo reply with Err "00" and a non-empty list is parsed; while
	 * it is null, any non-empty old password fails the equals check in verifyInput.
	 */
	private String m_strReqOldPass;// 从服务器获取的原密码
	private LoadingDialog m_dialogWait;// 加载条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_change_password);

		setBackButton();
		setTitle(R.string.forget_change_password);
		initView();
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		// The account query is sent at creation and its reply arrives later in m_handler, which
		// fills hmUserInfo.
		getUserInfo();
	}

	private void initView() {
		m_etOldPassword = (EditText) findViewById(R.id.et_old_password);
		m_etNewPassword = (EditText) findViewById(R.id.et_new_password);
		m_etAgainNewPassword = (EditText) findViewById(R.id.et_again_password);

		ButtonUtil.setButtonListenerEx(this, R.id.btn_commit, m_onClickListener);
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_commit:
				verifyInput();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取账户信息
	 */
	private void getUserInfo() {
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		// ReqAccount and AccountId both take the current login account, so the query asks for the
		// user's own record.
		editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
		editMapLabel.put("IsOnlyTotal", XmlDevice.setS32Value(0));
		editMapLabel.put("ReqType", XmlDevice.setS32Value(5));
		editMapLabel.put("AccountId", XmlDevice.setStrValue(MaApplication.getAccount()));

		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetAccountInfo", editMapLabel, R.array.GetAccountInfo);
		// The reply is routed to m_handler, where the GetAccountInfo label selects the parsing
		// branch.
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 14);
	}

	/**
	 * 请求修改密码
	 */
	private void regChangePass() {
		// The wait dialog is dismissed when the ModifyAccountInfo reply arrives, or in onDestroy.
		m_dialogWait.show();
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		// Record fields are passed as they were parsed, not wrapped with XmlDevice.setStrValue
		// like ReqAccount and Psw; a key missing from the record puts null into the map.
		editMapLabel.put("AccountType", (String) hmUserInfo.get("AccountType"));
		editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
		editMapLabel.put("AccountId", (String) hmUserInfo.get("AccountId"));
		editMapLabel.put("Alias", (String) hmUserInfo.get("Alias"));
		// Psw is the only field that takes a value typed by the user; every other field is copied
		// back from hmUserInfo.
		editMapLabel.put("Psw", XmlDevice.setStrValue(m_etNewPassword.getText().toString()));
		editMapLabel.put("AreaId", (String) hmUserInfo.get("AreaId"));
		editMapLabel.put("Email", (String) hmUserInfo.get("Email"));
		editMapLabel.put("StartTime", (String) hmUserInfo.get("StartTime"));
		editMapLabel.put("EndTime", (String) hmUserInfo.get("EndTime"));
		editMapLabel.put("LinkMan1", (String) hmUserInfo.get("LinkMan1"));
		editMapLabel.put("LinkMan2", (String) hmUserInfo.get("LinkMan2"));
		editMapLabel.put("LinkMan1Tel", (String) hmUserInfo.get("LinkMan1Tel"));
		editMapLabel.put("LinkMan2Tel", (String) hmUserInfo.get("LinkMan2Tel"));
		editMapLabel.put("LinkMan1Mobile", (String) hmUserInfo.get("LinkMan1Mobile"));
		editMapLabel.put("LinkMan2Mobile", (String) hmUserInfo.get("LinkMan2Mobile"));
		editMapLabel.put("LinkMan1Addr", (String) hmUserInfo.get("LinkMan1Addr"));
		editMapLabel.put("LinkMan2Addr", (String) hmUserInfo.get("LinkMan2Addr"));
		editMapLabel.put("Remarks", (String) hmUserInfo.get("Remarks"));

		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "ModifyAccountInfo", editMapLabel, R.array.ModifyAccountInfo);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 243);// 0x00F3
	}

	/**
	 * The checks run in a fixed order and stop at the first failure: empty fields, old password
	 * mismatch, new equal to old, confirmation mismatch. For example, with old "abc" matching the
	 * fetched password and new "abc", the "same" tip is shown and no request is sent.
	 */
	protected void verifyInput() {
		String oldPass = m_etOldPassword.getText().toString();
		String newPass = m_etNewPassword.getText().toString();
		String confirmNewPass = m_etAgainNewPassword.getText().toString();
		if (TextUtils.isEmpty(oldPass) || TextUtils.isEmpty(newPass) || TextUtils.isEmpty(confirmNewPass)) {
			ToastUtil.showTips(R.string.register_null_hint);
		} else if (!oldPass.equals(m_strReqOldPass)) {
			ToastUtil.showTips(R.string.setting_title_gesture_err);
		} else if (oldPass.equals(newPass)) {
			ToastUtil.showTips(R.string.change_password_password_same);
		} else if (!newPass.equals(confirmNewPass)) {
			ToastUtil.showTips(R.string.register_not_equal_hint);
		} else {
			// hmUserInfo is still null if the account reply has not arrived, returned an Err other
			// than "00", or held an empty list.
			if (hmUserInfo != null) {
				regChangePass();
			} else {
				ToastUtil.showTips(R.string.all_ctrl_fail);
			}
		}
	}

	/**
	 * 保存账户
	 */
	private void saveAccount() {
		// Each stored entry is "account/password/customId". With account "u1", old password "a",
		// new password "b" and custom id 7, "u1/a/7" is removed and "u1/b/7" is added.
		String strAccount = MaApplication.getAccount();
		String strOldPass = m_etOldPassword.getText().toString();
		String strNewPass = m_etNewPassword.getText().toString();
		int s32CustomId = MaApplication.getLoginCustomId();

		String strOldAccountInfo = strAccount + "/" + strOldPass + "/" + s32CustomId;
		String strNewAccountInfo = strAccount + "/" + strNewPass + "/" + s32CustomId;
		Set<String> setAccountInfos = MaApplication.getAccountSetInfo();
		// When nothing is stored yet, a new TreeSet lets the new entry still be saved.
		if (setAccountInfos == null) {
			setAccountInfos = new TreeSet<String>();
		}
		// 先移除旧的，再添加新的
		setAccountInfos.remove(strOldAccountInfo);
		// If no entry matched the old string, remove does nothing and the new entry is still
		// added.
		setAccountInfos.add(strNewAccountInfo);
		MaApplication.saveAccountSetInfo(setAccountInfos);
		MaApplication.savePassword(strNewPass);
	}

	@Override
	protected void onDestroy() {
		// The loading dialog is dismissed here so it does not outlive the activity.
		m_dialogWait.dismiss();
		super.onDestroy();
	}

	/**
	 * Holds the first row of the GetAccountInfo "Ln" list. Its raw field values are reused
	 * unchanged in the ModifyAccountInfo request.
	 */
	private HashMap<String, Object> hmUserInfo;
	/** 处理消息 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == NetManage.MSG_XML) {
				StructDocument stDocument = (StructDocument) msg.obj;
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label shows which request the document answers.
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				if (lastLabel.equals("GetAccountInfo")) {
					Document document = stDocument.getDocument();
					String strDevErrCode = XmlDevice.parseThird(document).get("Err");
					// Only Err "00" fills the account fields; any other code leaves them null, so
					// a later commit shows the failure tip.
					if (XmlDevice.getStrValue(strDevErrCode).equals("00")) {
						List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) XmlDevice.parseLnList(document, stDocument
								.getArrayLabels()).get("Ln");
						// An empty list leaves hmUserInfo and m_strReqOldPass unset.
						if (list.size() != 0) {
							hmUserInfo = list.get(0);
							m_strReqOldPass = XmlDevice.getStrValue((String) hmUserInfo.get("Psw"));
						}
					}
				} else if (lastLabel.equals("ModifyAccountInfo")) {
					// The dialog is dismissed before the result is checked, so it closes on both
					// success and failure.
					m_dialogWait.dismiss();
					if (XmlDevice.parseReqIsSuccess(stDocument)) {
						// saveAccount reads the old and new password fields, so it runs before
						// finish.
						saveAccount();
						finish();
						ToastUtil.showTips(R.string.all_ctrl_success);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
			}
			// Returning false lets the Handler's own handleMessage run after this callback as
			// well.
			return false;
		}

	});
}
