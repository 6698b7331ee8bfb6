/*
 * Runs the login screen. It checks the entered account, then drives a chain of network requests
 * whose replies all arrive in one Handler, each reply triggering the next request. The chain is:
 * server-info lookup, login on the returned registration server, an optional WeChat security-code
 * check, P2P address lookup, then paged area and device lists. These lists are fetched for the
 * main group and, for some user types, a sub group, after which the results are stored and the
 * main screen opens. Remembered accounts are kept as "name/password/customId" strings in a
 * persisted set, mirrored by an indexable list for the drop-down. A dialog opened by long-pressing
 * the logo edits the login address and custom id used by the first request.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.database.MaDataBase;
import com.seldeto.api.NetCore;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.NetProcess;
import com.service.SmsService;
import com.struct.StructDocument;
import com.struct.StructNetInfo;
import com.util.ButtonUtil;
import com.util.DeviceUtil;
import com.util.DeviceUuidFactory;
import com.util.LogUtil;
import com.util.NetworkManager;
import com.util.SharedPreferencesUtil;
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;
import com.view.LoadingDialog;
import com.view.LongTouchImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class MaLoginActivity extends FragmentActivity
{
	private EditText m_etName;
	private EditText m_etPwd;

	/**
	 * Persisted set of remembered accounts, each "name/password/customId". m_listAccountInfos is
	 * an indexable copy for the drop-down; both are changed together on delete so positions keep
	 * matching.
	 */
	private Set<String> m_setAccountInfos;
	private List<String> m_listAccountInfos;
	private AccountsAdapter m_accountsAdapter;

	private MaDataBase m_dataBase;
	private String m_strName;
	private String m_strPwd;
	/**
	 * Sent in the ServerInfo request and appended to saved account entries. It is reloaded from
	 * storage in onResume and overwritten by Save in the address dialog.
	 */
	private int m_s32CustomId;
	/**
	 * ReqMark values for the main and sub area/device list requests, chosen from the user type by
	 * setUserType.
	 */
	private int m_s32MarkMain;
	private int m_s32MarkSub;
	private int m_s32UserType;
	private int m_s32UserDbId;
	private int m_s32AreaId;
	/**
	 * True only for user types that need a second round of area and device lists; set by
	 * setUserType.
	 */
	private boolean m_bIsHaveSubList;

	/**
	 * Accumulators for paged list replies: each reply appends its Ln entries until the size equals
	 * that reply's Total. All four are cleared at the start of every login attempt.
	 */
	private List<HashMap<String, Object>> m_listMapMainArea;
	private List<HashMap<String, Object>> m_listMapMainDev;
	private List<HashMap<String, Object>> m_listMapSubArea;
	private List<HashMap<String, Object>> m_listMapSubDev;
	/**
	 * Selects which pair of accumulators the list replies fill. True for the main round, switched
	 * to false once the main device list is complete.
	 */
	private boolean m_bIsMainList;
	private boolean m_bIsHiddenPwd = true;

	private LoadingDialog m_waitDialog;
	private PopupWindow m_popupAccount;
	private RelativeLayout m_rlName;
	private AlertDialog m_delAccountDialog;

	private Dialog m_editIpDialog;
	private LayoutInflater m_inflater;

	private EditText m_etWeChatCode;
	private Dialog m_codeDialog;

	/**
	 * Shared click handler for the login form, the drop-down arrow, the password eye and the two
	 * buttons of the delete-account dialog.
	 */
	private View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_login:
			{
				// Inputs are kept in fields because the Login request and the account-saving steps
				// read them later, after asynchronous replies.
				m_strName = m_etName.getText().toString();
				m_strPwd = m_etPwd.getText().toString();

				// An empty account, an empty password or no network stops here with a toast,
				// before any list or network state is reset.
				if (m_strName.isEmpty())
				{
					ToastUtil.showTips(getResources().getString(R.string.login_account_cannot_be_empty));
					break;
				}
				if (m_strPwd.isEmpty())
				{
					ToastUtil.showTips(getResources().getString(R.string.login_pwd_cannot_be_empty));
					break;
				}

				if (!NetworkManager.isNetworkConnected(MaLoginActivity.this))
				{
					ToastUtil.showTips(R.string.alert_network_connect_fail);
					break;
				}

				// Reset the phase and clear all accumulators so a retried login does not append
				// pages to those left by an earlier attempt.
				m_bIsMainList = true;
				m_listMapMainArea.clear();
				m_listMapMainDev.clear();
				m_listMapSubArea.clear();
				m_listMapSubDev.clear();

				m_waitDialog.show();
				// NetManage is initialised before the first request; regServerInfo then starts the
				// reply chain handled in m_handler.
				NetManage.getSingleton().init();
				regServerInfo();
			}
				break;

			case R.id.tv_regist:
				gotoClass(MaRegisterEmailActivity.class);
				break;

			case R.id.tv_forget:
				gotoClass(MaForgetActivity.class);
				break;

			case R.id.iv_spinner:
				showPopuWindow();
				break;

			case R.id.btn_confirm:
				// The index was set by showTipDralog when the row's delete button was pressed. The
				// string is removed from the set first, while the list still holds it at that
				// position.
				m_setAccountInfos.remove(m_listAccountInfos.get(s32DelAccountPosition));
				m_listAccountInfos.remove(s32DelAccountPosition);
				m_accountsAdapter.notifyDataSetChanged();
				MaApplication.saveAccountSetInfo(m_setAccountInfos);

				// After a delete, the first remaining entry becomes the current account, so the
				// form and stored account never refer to the removed one. With none left, both are
				// cleared.
				if (m_listAccountInfos.size() > 0)
				{
					String strAccount = m_listAccountInfos.get(0).split("/")[0];
					String strPassword = getAccountPassword(m_listAccountInfos.get(0));

					MaApplication.saveAccount(strAccount);
					MaApplication.savePassword(strPassword);

					m_etName.setText(strAccount);
					m_etPwd.setText(strPassword);
					m_etPwd.setSelection(strPassword.length());
				}
				else
				{
					MaApplication.saveAccount("");
					MaApplication.savePassword("");

					m_etName.setText("");
					m_etPwd.setText("");
					m_etPwd.setSelection(0);
				}
				m_delAccountDialog.dismiss();
				break;

			case R.id.btn_cancel:
				m_delAccountDialog.dismiss();
				break;

			case R.id.iv_hidden_pwd:

				if (m_bIsHiddenPwd)
				{
					m_bIsHiddenPwd = false;
					m_etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				else
				{
					m_bIsHiddenPwd = true;
					m_etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Every reply arrives as MSG_XML; the last element of the document's label path names the
	 * command. Each branch either fails, dismissing the wait dialog and stopping the local net, or
	 * sends the next request in the chain.
	 */
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.what == NetManage.MSG_XML)
			{
				StructDocument stDocument = (StructDocument) msg.obj;
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length - 1];

				if (lastLabel.equals("ServerInfo"))
				{
					// On success the registration and push server addresses are stored. An empty
					// registration IP is still treated as a failure and ends the attempt.
					if (XmlDevice.parseReqIsSuccess(stDocument))
					{
						HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						String strRegIp = XmlDevice.getStrValue(mapLabel.get("RegIp"));
						int s32RegPort = XmlDevice.getS32Value(mapLabel.get("RegPort"));

						String strPushIp = XmlDevice.getStrValue(mapLabel.get("PushIp"));
						int s32PushPort = XmlDevice.getS32Value(mapLabel.get("PushPort"));

						MaApplication.saveRegAddress(strRegIp);
						MaApplication.saveRegPort(s32RegPort);
						MaApplication.savePushIp(strPushIp);
						MaApplication.savePushPort(s32PushPort);

						if (strRegIp.length() > 0)
						{
							regLogin(strRegIp, s32RegPort);
						}
						else
						{
							m_waitDialog.dismiss();
							stopLocalNet();
							ToastUtil.showTips(R.string.login_code_fail);
						}
					}
					else
					{
						m_waitDialog.dismiss();
						stopLocalNet();
						ToastUtil.showTips(R.string.login_fail);
					}
				}
				else if (lastLabel.equals("Login"))
				{
					HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
					String strError = XmlDevice.getStrValue(mapLabel.get("Err"));
					// Err "00" goes straight to the P2P step. "98" needs a WeChat code first, so
					// user info is saved and the code dialog shown; regP2p then runs only after
					// the WeChatSecurityCode reply succeeds. Any other code is turned into a
					// message by DeviceUtil.
					if (strError.equals("00"))
					{
						m_s32UserType = XmlDevice.getS32Value(mapLabel.get("UserType"));
						m_s32UserDbId = XmlDevice.getS32Value(mapLabel.get("UserDbId"));
						m_s32AreaId = XmlDevice.getS32Value(mapLabel.get("AreaId"));

						setUserType();
						regP2p();
					}
					else if (strError.equals("98"))
					{
						LogUtil.d("Need check weixin");
						m_s32UserType = XmlDevice.getS32Value(mapLabel.get("UserType"));
						m_s32UserDbId = XmlDevice.getS32Value(mapLabel.get("UserDbId"));
						m_s32AreaId = XmlDevice.getS32Value(mapLabel.get("AreaId"));

						setUserType();

						// saveUserInfo stores m_s32MarkMain, so setUserType must run before it.
						saveUserInfo();
						showCodeDialog();
					}
					else
					{
						m_waitDialog.dismiss();
						stopLocalNet();
						ToastUtil.showTips(DeviceUtil.getCmdResultString(strError));
					}
				}
				else if (lastLabel.equals("P2p"))
				{
					HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
					String strAddr = XmlDevice.getStrResult(mapLabel.get("Addr"));

					// The P2P client is opened and started only when an address comes back; either
					// way the main area list is requested next.
					if (!TextUtils.isEmpty(strAddr))
					{
						MaApplication.saveHaveP2p(true);
						MaApplication.saveP2pAddress(strAddr);
						MaApplication.saveP2pFlag(XmlDevice.getStrResult(mapLabel.get("Flag")));

						NetManageAll.getSingleton().openHandle(4);
						NetManageAll.getSingleton().setServer(strAddr);
						NetManageAll.getSingleton().startRun();
					}

					regGetAreaList(m_s32MarkMain);
				}
				else if (lastLabel.equals("GetAreaList"))
				{
					// Example: with Total 25 arriving in pages of 10, 10 and 5, the size reaches
					// 25 only on the third reply. Only then is the device list for the same round
					// requested.
					HashMap<String, Object> hmData = XmlDevice.parseLnListNoType(stDocument.getDocument(), stDocument.getArrayLabels());

					int s32Total = XmlDevice.changeStrToS32((String) hmData.get("Total"));
					@SuppressWarnings("unchecked")
					List<HashMap<String, Object>> listMap = (List<HashMap<String, Object>>) hmData.get("Ln");

					if (m_bIsMainList)
					{
						m_listMapMainArea.addAll(listMap);
						if (m_listMapMainArea.size() == s32Total)
						{
							MaApplication.setMainAreaList(m_listMapMainArea);
							m_dataBase.insertAreaInfo(m_listMapMainArea);
							regGetDevList(m_s32MarkMain);
						}
					}
					else
					{
						m_listMapSubArea.addAll(listMap);
						if (m_listMapSubArea.size() == s32Total)
						{
							MaApplication.setSubAreaList(m_listMapSubArea);
							regGetDevList(m_s32MarkSub);
						}
					}
				}
				else if (lastLabel.equals("GetDevList"))
				{
					HashMap<String, Object> hmData = XmlDevice.parseLnListNoType(stDocument.getDocument(), stDocument.getArrayLabels());

					int s32Total = XmlDevice.changeStrToS32((String) hmData.get("Total"));
					@SuppressWarnings("unchecked")
					List<HashMap<String, Object>> ListMap = (List<HashMap<String, Object>>) hmData.get("Ln");

					if (m_bIsMainList)
					{
						m_listMapMainDev.addAll(ListMap);
						if (m_listMapMainDev.size() == s32Total)
						{
							m_bIsMainList = false;
							MaApplication.setMainDevList(m_listMapMainDev);
							m_dataBase.insertDeviceInfo(m_listMapMainDev);

							// Example: with flag "AB", P2pId "AB12345678" (10 characters, prefix
							// matches) is added, while "AB1234" (6 characters) is skipped.
							if (MaApplication.isHaveP2p())
							{
								String strFlag = MaApplication.getP2pFlag();
								for (int i = 0; i < m_listMapMainDev.size(); i++)
								{
									HashMap<String, Object> hmSingle = m_listMapMainDev.get(i);
									String strDid = (String) hmSingle.get("P2pId");
									String strPsw = (String) hmSingle.get("P2pUserPwd");

									if (strDid.length() > 8 && strDid.startsWith(strFlag))
									{
										NetManageAll.getSingleton().addDevice(strDid, strPsw);
									}
								}
							}

							// User types 2 and 8 continue with the sub area list; all other types
							// finish the login here.
							if (m_bIsHaveSubList)
							{
								regGetAreaList(m_s32MarkSub);
								m_bIsMainList = false;
							}
							else
							{
								saveInfo();
								reqPushEnable(MaApplication.isPushSwitch());
								gotoClass(MaMainActivity.class);
								finish();
							}
						}
					}
					else
					{
						m_listMapSubDev.addAll(ListMap);
						if (m_listMapSubDev.size() == s32Total)
						{
							MaApplication.setSubDevList(m_listMapSubDev);
							saveInfo();
							reqPushEnable(MaApplication.isPushSwitch());
							gotoClass(MaMainActivity.class);
							finish();
						}
					}

					// This runs on every GetDevList reply, whether or not the list is complete
					// yet.
					startService(new Intent(MaLoginActivity.this, SmsService.class));
				}
				else if (lastLabel.equals("WeChatSecurityCode"))
				{
					// On success the code dialog is closed and the chain resumes at the P2P step.
					// On failure the same dialog, cancelled when the code was sent, is shown
					// again.
					if (XmlDevice.parseReqIsSuccess(stDocument))
					{
						if (m_codeDialog != null)
						{
							m_codeDialog.cancel();
						}
						regP2p();
					}
					else
					{
						m_codeDialog.show();
						ToastUtil.showTips(R.string.register_security_code_error);
					}
				}
			}
			// Returning false lets Handler run its own handleMessage after this callback.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ma_login);

		m_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
		initData();
	}

	/**
	 * Reloads the account list and prefills both fields each time the screen comes to the front,
	 * with the cursor placed at the end of the text.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		initAccountInfos();
		String strAccount = MaApplication.getAccount();

		if (TextUtils.isEmpty(strAccount))
		{
			m_etName.setText("");
			m_etPwd.setText("");
			m_etPwd.setSelection(0);
			m_s32CustomId = MaApplication.getLoginCustomId();
		}
		else
		{
			String strPassword = MaApplication.getPassword();
			m_etName.setText(strAccount);
			m_etName.setSelection(m_etName.getText().toString().length());
			m_etPwd.setText(strPassword);
			m_etPwd.setSelection(strPassword.length());
			m_s32CustomId = MaApplication.getLoginCustomId();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Any dialog still showing is dismissed so it does not outlive the activity's window.
		if (m_waitDialog != null && m_waitDialog.isShowing())
		{
			m_waitDialog.dismiss();
		}

		if (m_editIpDialog != null && m_editIpDialog.isShowing())
		{
			m_editIpDialog.dismiss();
		}

		if (m_codeDialog != null && m_codeDialog.isShowing())
		{
			m_codeDialog.dismiss();
		}
	}

	/**
	 * Binds the form views and listeners. The forget-password link and its divider start hidden,
	 * so the tv_forget click branch cannot fire while they stay hidden.
	 */
	private void initView()
	{
		m_listAccountInfos = new ArrayList<String>();
		m_etName = (EditText) findViewById(R.id.et_name);
		m_etPwd = (EditText) findViewById(R.id.et_pwd);

		LongTouchImageView ivLogo = (LongTouchImageView) findViewById(R.id.iv_logo);
		ivLogo.SetMyLongTouchListener(new LongTouchImageView.OnMyLongTouchListener()
		{
			@Override
			public void onMyLongTouch()
			{
				showEditAddressDialog();
			}
		});

		ButtonUtil.setButtonListenerEx(this, R.id.btn_login, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.tv_regist, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.tv_forget, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.iv_spinner, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.iv_hidden_pwd, m_onClickListener);

		m_rlName = (RelativeLayout) findViewById(R.id.rl_name);

		m_bIsMainList = true;

		View view_line = findViewById(R.id.view_line);
		TextView tv_forget = (TextView) findViewById(R.id.tv_forget);
		view_line.setVisibility(View.GONE);
		tv_forget.setVisibility(View.GONE);
	}

	/**
	 * Creates the database helper, the four accumulators and the wait dialog. This must run before
	 * any login click, since the click handler clears these lists and shows the dialog.
	 */
	private void initData()
	{
		m_dataBase = new MaDataBase(this);
		m_listMapMainArea = new ArrayList<HashMap<String, Object>>();
		m_listMapMainDev = new ArrayList<HashMap<String, Object>>();
		m_listMapSubArea = new ArrayList<HashMap<String, Object>>();
		m_listMapSubDev = new ArrayList<HashMap<String, Object>>();

		m_waitDialog = new LoadingDialog(this);
		m_waitDialog.setCanceledOnTouchOutside(false);
		m_waitDialog.setText(getString(R.string.all_please_wait));

		initAccountInfos();
	}

	/**
	 * Rebuilds the list from the stored set. A missing set becomes an empty TreeSet, so later add
	 * and remove calls always have a target.
	 */
	private void initAccountInfos()
	{
		m_listAccountInfos.clear();

		m_setAccountInfos = MaApplication.getAccountSetInfo();
		if (m_setAccountInfos == null)
		{
			m_setAccountInfos = new TreeSet<String>();
		}

		m_listAccountInfos.addAll(m_setAccountInfos);
	}

	/**
	 * Returns the text between the first and last '/'. Example: "bob/pw/3" gives start 4, end 6,
	 * so "pw". "bob/pw" gives end 3 < start 4, so the tail "pw". "a/b/c/3" gives "b/c". "bob" with
	 * no slash returns "bob".
	 */
	private String getAccountPassword(String strInfo)
	{
		int s32Start = strInfo.indexOf('/') + 1;
		int s32End = strInfo.lastIndexOf('/');
		return s32End >= s32Start ? strInfo.substring(s32Start, s32End) : strInfo.substring(s32Start);
	}

	/**
	 * Opened by long-pressing the logo. Save parses the custom id first; a non-numeric id returns
	 * without storing anything and leaves the dialog open. Init only fills the fields with fixed
	 * defaults (custom id 3), which are stored only if Save is then pressed.
	 */
	private void showEditAddressDialog()
	{
		View view = m_inflater.inflate(R.layout.dialog_edit_address, null);
		final EditText etIp = (EditText) view.findViewById(R.id.et_ip);
		final EditText etCode = (EditText) view.findViewById(R.id.et_code);
		etIp.setText(SharedPreferencesUtil.getLoginAddress());
		etCode.setText("" + SharedPreferencesUtil.getLoginCustomId());

		Button btnSave = (Button) view.findViewById(R.id.btn_save);
		Button btnInit = (Button) view.findViewById(R.id.btn_init);

		btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String s32Code = etCode.getText().toString().trim();
				int s32CustomId;
				try
				{
					s32CustomId = Integer.parseInt(s32Code);
				}
				catch (NumberFormatException e)
				{
					return;
				}

				SharedPreferencesUtil.saveLoginAddress(etIp.getText().toString().trim());

				LogUtil.e("s32Code=" + s32CustomId);
				SharedPreferencesUtil.saveLoginCustomId(s32CustomId);
				m_s32CustomId = s32CustomId;

				m_editIpDialog.cancel();
				ToastUtil.showTips(R.string.all_save_success);
			}
		});

		btnInit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				etIp.setText("203.0.113.10");
				etCode.setText("3");
			}
		});

		m_editIpDialog = new Dialog(this, R.style.BaseDialogStyle);
		m_editIpDialog.setContentView(view);
		m_editIpDialog.show();
	}

	/**
	 * Builds the drop-down under the name row, matching its width. With no remembered accounts the
	 * list gets no adapter, so the popup shows an empty layout. Picking a row fills both fields
	 * from that entry.
	 */
	private void showPopuWindow()
	{
		View view = m_inflater.inflate(R.layout.layout_popup_account, null);

		if (m_listAccountInfos.size() > 0)
		{
			m_accountsAdapter = new AccountsAdapter();

			ListView lvAccoutInfos = (ListView) view.findViewById(R.id.lv_account);
			lvAccoutInfos.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
				{
					m_popupAccount.dismiss();

					String strAccount = m_listAccountInfos.get(position).split("/")[0];
					String strPass = getAccountPassword(m_listAccountInfos.get(position));

					m_etName.setText(strAccount);
					m_etPwd.setText(strPass);
					m_etPwd.setSelection(strPass.length());
				}
			});

			lvAccoutInfos.setAdapter(m_accountsAdapter);
		}

		m_popupAccount = new PopupWindow(view, m_rlName.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		m_popupAccount.setOutsideTouchable(true);
		m_popupAccount.setBackgroundDrawable(new ColorDrawable(0));
		m_popupAccount.showAsDropDown(m_rlName, 0, 0);
	}

	/**
	 * Index of the entry awaiting delete confirmation; written by showTipDralog and read by the
	 * btn_confirm branch.
	 */
	private int s32DelAccountPosition;

	/**
	 * Shows each remembered account by the text before its first '/'. Each row's delete button
	 * opens the confirm dialog for its own position. A new row view is inflated on every getView
	 * call.
	 */
	class AccountsAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return m_listAccountInfos.size();
		}

		@Override
		public Object getItem(int s32Position)
		{
			return m_listAccountInfos.get(s32Position);
		}

		@Override
		public long getItemId(int s32Position)
		{
			return s32Position;
		}

		@Override
		public View getView(final int s32Position, View convertView, ViewGroup parent)
		{
			View view = m_inflater.inflate(R.layout.item_account, null);
			TextView tvAccount = (TextView) view.findViewById(R.id.tv_account);
			tvAccount.setText(m_listAccountInfos.get(s32Position).split("/")[0]);

			ImageButton ibtnDelete = (ImageButton) view.findViewById(R.id.ibtn_delete);
			ibtnDelete.setVisibility(View.VISIBLE);
			ibtnDelete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showTipDralog(s32Position);
				}
			});

			return view;
		}
	}
	
	/**
	 * The dialog's buttons go to m_onClickListener, whose btn_confirm branch removes the entry at
	 * s32DelAccountPosition.
	 */
	private void showTipDralog(int s32Position)
	{
		s32DelAccountPosition = s32Position;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_prompt, null);
		TextView tvPromptContent = (TextView) view.findViewById(R.id.tv_prompt_content);
		tvPromptContent.setText(getResources().getString(R.string.account_del_determine));
		ButtonUtil.setButtonListener(view, R.id.btn_cancel, m_onClickListener);
		ButtonUtil.setButtonListener(view, R.id.btn_confirm, m_onClickListener);
		m_delAccountDialog = builder.create();
		m_delAccountDialog.setView(view, 0, 0, 0, 0);
		m_delAccountDialog.show();
	}

	/**
	 * 获取注册服务器的地址
	 */
	private void regServerInfo()
	{
		// Sent once to the stored login address and port with the custom id. The reply supplies
		// the registration server used by every later request.
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("CustomId", XmlDevice.setS32Value(m_s32CustomId));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "ServerInfo", editMapLabel, R.array.ServerInfo);
		NetManage.getSingleton().reqOnceTap(m_handler, MaApplication.getLoginAddress(), MaApplication.getLoginPort(), bytesXml, 18);
	}

	/**
	 * 登陆
	 */
	private void regLogin(String strRegIp, int s32RegPort)
	{
		// The account and password are stored before the request is sent, so they remain stored
		// even if the login fails.
		MaApplication.saveAccount(m_strName);
		MaApplication.savePassword(m_strPwd);

		String strIdentityId = XmlDevice.setStrValue(new DeviceUuidFactory(this).getDeviceUuid());
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Account", XmlDevice.setStrValue(m_strName));
		editMapLabel.put("Psw", XmlDevice.setPwdValue(m_strPwd));
		editMapLabel.put("RegType", XmlDevice.setStrValue("android"));
		editMapLabel.put("IdentityId", strIdentityId);
		editMapLabel.put("Pem", XmlDevice.setS32Value(36));
		editMapLabel.put("Uuid", MaApplication.getPushToken());
		editMapLabel.put("PushEn", XmlDevice.setBolValue(MaApplication.isPushSwitch()));
		editMapLabel.put("LangCode", XmlDevice.setS32Value(getLangCode()));

		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "Login", editMapLabel, R.array.Login);

		// Points the NetManage singleton at the registration server. This reqTap call and the
		// later ones take no address of their own.
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain(strRegIp);
		stNetInfo.setPort(s32RegPort);

		NetManage.getSingleton().setNetInfo(stNetInfo);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 4096);
	}

	/**
	 * Maps the device language to the value sent as LangCode. Example: "tr" gives 1055, while "fr"
	 * matches no branch, leaves 0 and falls back below.
	 */
	private int getLangCode()
	{
		int s32Code = 0;
		String strLanguage = Locale.getDefault().getLanguage();
		if ("zh".equals(strLanguage))
		{
			s32Code = 2052;
		}
		else if ("en".equals(strLanguage))
		{
			s32Code = 2057;
		}
		else if ("tr".equals(strLanguage))
		{
			s32Code = 1055;
		}
		else if ("th".equals(strLanguage))
		{
			s32Code = 1054;
		}

		// Defaults to English
		if (s32Code == 0)
		{
			s32Code = 2057;
		}

		return s32Code;
	}

	/**
	 * P2P
	 */
	private void regP2p()
	{
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Token", XmlDevice.setStrValue("APP"));
		editMapLabel.put("ReqAccount", XmlDevice.setStrValue(m_etName.getText().toString()));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "P2p", editMapLabel, R.array.P2p);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 2561);
	}

	/**
	 * 微信发送验证码
	 */
	private void regWeChatSecurityCode(String strCode)
	{
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("ReqAccount", XmlDevice.setStrValue(m_etName.getText().toString()));
		editMapLabel.put("SecurityCode", XmlDevice.setStrValue(strCode));
		editMapLabel.put("IdentityId", XmlDevice.setStrValue(new DeviceUuidFactory(this).getDeviceUuid()));

		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "WeChatSecurityCode", editMapLabel, null);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 3345);
	}

	/**
	 * 获取Area列表
	 */
	private void regGetAreaList(int s32ReqMark)
	{
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Account", XmlDevice.setStrValue(m_etName.getText().toString()));
		editMapLabel.put("ReqMark", XmlDevice.setS32Value(s32ReqMark));

		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetAreaList", editMapLabel, R.array.GetAreaList);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 7);
	}

	/**
	 * 获取Dev列表
	 */
	private void regGetDevList(int s32ReqMark)
	{
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Account", XmlDevice.setStrValue(m_etName.getText().toString()));
		editMapLabel.put("ReqMark", XmlDevice.setS32Value(s32ReqMark));

		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetDevList", editMapLabel, R.array.GetDevList);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 8);
	}

	/**
	 * 设置推送开关
	 */
	private void reqPushEnable(boolean bIsEnable)
	{
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("PushEn", XmlDevice.setBolValue(bIsEnable));
		String strIdentityId = XmlDevice.setStrValue(new DeviceUuidFactory(this).getDeviceUuid());
		editMapLabel.put("IdentityId", strIdentityId);
		editMapLabel.put("Uuid", SharedPreferencesUtil.getPushToken());
		editMapLabel.put("RegType", XmlDevice.setStrValue("android"));
		editMapLabel.put("Account", XmlDevice.setStrValue(m_etName.getText().toString()));

		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "PushEnable", editMapLabel, R.array.P2p);
		NetManage.getSingleton().reqTap(bytesXml, 4097);
	}

	public void gotoClass(Class<?> pClass)
	{
		Intent loginIntent = new Intent(this, pClass);
		startActivity(loginIntent);
	}

	/**
	 * Called once the last list is complete, just before the main screen opens. It also turns on
	 * auto-login and sets up the push service.
	 */
	private void saveInfo()
	{
		saveUserInfo();
		MaApplication.saveAreaId(m_s32AreaId);
		MaApplication.saveAutoLogin(true);
		MaApplication.setupPushService();
	}

	/**
	 * Non-cancelable code dialog. Sure sends the code and closes the dialog while the wait dialog
	 * stays up. Cancel closes both and sends nothing, so the login chain stops at this step.
	 */
	private void showCodeDialog()
	{
		View view = m_inflater.inflate(R.layout.dialog_code, null);
		m_etWeChatCode = (EditText) view.findViewById(R.id.et_code);
		view.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String code = m_etWeChatCode.getText().toString();
				regWeChatSecurityCode(code);
				m_codeDialog.cancel();
			}
		});

		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_codeDialog.cancel();
				m_waitDialog.dismiss();
			}
		});

		m_codeDialog = new Dialog(this, R.style.BaseDialogStyle);
		m_codeDialog.setContentView(view);
		m_codeDialog.setCanceledOnTouchOutside(false);
		m_codeDialog.setCancelable(false);
		m_codeDialog.show();
	}

	private void saveUserInfo()
	{
		saveAccount();
		MaApplication.saveUserType(m_s32UserType);
		MaApplication.saveMarkMain(m_s32MarkMain);
		MaApplication.saveUserDbId(m_s32UserDbId);
	}

	/**
	 * Adds "name/password/customId" to the remembered set. Example: adding "bob/pw/3" twice leaves
	 * one entry, but the same name with a new password or custom id becomes a second entry.
	 */
	private void saveAccount()
	{
		String strAccountInfo = m_strName + "/" + m_strPwd + "/" + m_s32CustomId;
		Set<String> setAccountInfos = MaApplication.getAccountSetInfo();
		if (setAccountInfos == null)
		{
			setAccountInfos = new TreeSet<String>();
		}

		setAccountInfos.add(strAccountInfo);
		MaApplication.saveAccountSetInfo(setAccountInfos);
		MaApplication.saveAccount(m_strName);
		MaApplication.savePassword(m_strPwd);

		MaApplication.saveLoginCustomId(m_s32CustomId);
	}

	/**
	 * Shuts down the native net handle off the UI thread. A zero handle means nothing is open.
	 * Otherwise the singleton is reset first, then the captured handle is stopped and closed.
	 */
	private void stopLocalNet()
	{
		new AsyncTask<Object, Object, Object>()
		{
			@Override
			protected Object doInBackground(Object... arg0)
			{
				long s64NetManageBase = NetManage.getSingleton().getManage();
				if (s64NetManageBase != 0)
				{
					NetManage.getSingleton().resetManage();
					NetCore.NMStopRun(s64NetManageBase);
					NetCore.NMCloseHandle(s64NetManageBase);
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Maps UserType to list marks. Types 1, 3 and 5 use main mark 2; 4, 6 and 7 use 0; 9 and any
	 * unlisted type use 1. Only 2 (main 0, sub 3) and 8 (main 1, sub 4) set a sub mark and the
	 * sub-list flag.
	 */
	private void setUserType()
	{
		switch (m_s32UserType)
		{
		case 1:
			m_s32MarkMain = 2;
			break;
		case 2:
			m_s32MarkMain = 0;
			m_s32MarkSub = 3;
			m_bIsHaveSubList = true;
			break;
		case 3:
			m_s32MarkMain = 2;
			break;
		case 4:
			m_s32MarkMain = 0;
			break;
		case 5:
			m_s32MarkMain = 2;
			break;
		case 6:
			m_s32MarkMain = 0;
			break;
		case 7:
			m_s32MarkMain = 0;
			break;
		case 8:
			m_s32MarkMain = 1;
			m_s32MarkSub = 4;
			m_bIsHaveSubList = true;
			break;
		case 9:
			m_s32MarkMain = 1;
			break;
		default:
			m_s32MarkMain = 1;
			break;
		}
	}

	/**
	 * Only a first, non-repeated back press is consumed. While the wait dialog shows, it cancels
	 * the login by tearing down the network layer instead of leaving; otherwise it closes the
	 * screen. Other keys return false.
	 */
	@Override
	public boolean onKeyDown(int s32KeyCode, KeyEvent event)
	{
		boolean bActiveFlag = false;

		if ((s32KeyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			if (m_waitDialog.isShowing())
			{
				m_waitDialog.dismiss();
				NetProcess.destroy(this);
				NetManage.getSingleton().finalClose();
			}
			else
			{
				finish();
			}
			bActiveFlag = true;
		}

		return bActiveFlag;
	}
}
