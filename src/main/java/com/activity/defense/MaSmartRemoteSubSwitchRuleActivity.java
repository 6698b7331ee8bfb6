package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendevel.R;
import com.bean.RspDefInfo;
import com.bean.RspInfo;
import com.bean.RspOnfRuleAddInfo;
import com.bean.RspOnfRuleDelInfo;
import com.bean.RspOnfRuleLstInfo;
import com.seldeto.manage.NetManage;
import com.util.JsonUtil;
import com.util.LogUtil;
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开关联动规则: lists, adds and deletes the linkage rules of a remote switch. A rule turns the
 * switch on or off a number of seconds after it fires. It is the switch-side counterpart of the
 * IR remote's key rule screen and shares its layouts.
 */
public class MaSmartRemoteSubSwitchRuleActivity extends MaBaseFragmentActivity {

	/** 开关规则列表, followed by one trailing null that stands for the "add rule" row */
	private List<RspOnfRuleLstInfo.DataBean.RspOnfRuleLstBean.Rule> m_listSwitchRule;
	/** 加载进度对话框 */
	private LoadingDialog m_loadingDialog;
	/** 规则列表适配器 */
	private SwitchRuleAdapter m_ruleAdapter;
	/** 编辑开关规则对话框 */
	private AlertDialog m_editSwitchRuleDialog;
	/** 添加开关规则对话框 */
	private AlertDialog m_addSwitchRuleDialog;
	/** 选择的开关 (1 for the first switch), -1 when none is chosen */
	private int m_s32AddRuleSelectDev;
	/** 选择的动作 (1 on, 0 off), -1 when none is chosen */
	private int m_s32AddRuleSelectAction;
	/** 主机ID */
	private String m_strDevId;
	/** 子设备ID */
	private String m_strSubDevId;
	/** 最大规则数 */
	private int m_s32MaxRule;

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("handleMessage");
			// Any reply of this kind closes the loading dialog, even one for another host, which
			// is then ignored below.
			if (msg.what == NetManage.MSG_JSON) {
				if (m_loadingDialog.isShowing()) {
					m_loadingDialog.cancel();
				}
				String strJsonData = (String) msg.obj;
				try {
					RspInfo rsp = JsonUtil.stringToClass(strJsonData, RspInfo.class);
					LogUtil.d("rsp=" + rsp.getId());
					if (m_strDevId.equals(rsp.getId())) {
						long s64Type = rsp.getData().get(0).getType();
						// Each reply type is its request type with the top bit set, e.g.
						// 0x0212_0004 | 0x8000_0000 = 0x8212_0004 = 2182217732.
						if (s64Type == 2147483648L) { // 控制返回
							RspDefInfo rspDef = JsonUtil.stringToClass(strJsonData, RspDefInfo.class);
							if (rspDef.getData().get(0).getRspDef().getStatus() == 0) {
								ToastUtil.showTips(R.string.all_ctrl_success);
							} else {
								ToastUtil.showTips(R.string.all_ctrl_fail);
							}
						} else if (s64Type == 2182217732L) { // 获取开关规则列表
							// Rebuilt from scratch, then the null "add" row goes last, so the real
							// rule count is always size() - 1.
							m_listSwitchRule.clear();
							RspOnfRuleLstInfo rspOnfRuleLstInfo = JsonUtil.stringToClass(strJsonData, RspOnfRuleLstInfo.class);
							RspOnfRuleLstInfo.DataBean dataBean = rspOnfRuleLstInfo.getData().get(0);
							// A switch without rules may leave the list out.
							if (dataBean.getRspOnfRuleLst() != null && dataBean.getRspOnfRuleLst().getRules() != null) {
								m_listSwitchRule.addAll(dataBean.getRspOnfRuleLst().getRules()); // 添加规则列表
							}
							m_listSwitchRule.add(null); // 添加一个占位
							m_s32MaxRule = dataBean.getOnOffRuleMax();
							m_ruleAdapter.notifyDataSetChanged();
						} else if (s64Type == 2182217730L) { // 添加开关规则返回
							RspOnfRuleAddInfo rspOnfRuleAddInfo = JsonUtil.stringToClass(strJsonData, RspOnfRuleAddInfo.class);
							if (rspOnfRuleAddInfo.getData().get(0).getRspOnfRuleAdd().isStatus()) {
								// The add dialog closes only on success, so the input can be
								// changed after a failure.
								m_addSwitchRuleDialog.dismiss();
								ToastUtil.showTips(R.string.all_ctrl_success);
								getSubDevSwitchRuleList(); // 刷新规则列表
							} else {
								ToastUtil.showTips(R.string.all_ctrl_fail);
							}
						} else if (s64Type == 2182217734L) { // 删除开关规则返回
							RspOnfRuleDelInfo rspOnfRuleDelInfo = JsonUtil.stringToClass(strJsonData, RspOnfRuleDelInfo.class);
							if (rspOnfRuleDelInfo.getData().get(0).getRspOnfRuleDel().isStatus()) {
								ToastUtil.showTips(R.string.all_ctrl_success);
								getSubDevSwitchRuleList(); // 刷新规则列表
							} else {
								ToastUtil.showTips(R.string.all_ctrl_fail);
							}
						} else {
							LogUtil.d("s64Type=" + s64Type);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	});
	private View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel: // 取消
				m_editSwitchRuleDialog.dismiss();
				break;
			case R.id.tv_delete_rule: // 删除
				m_editSwitchRuleDialog.dismiss();
				// The tag was set to the long-pressed rule in editSwitchRuleDialog.
				RspOnfRuleLstInfo.DataBean.RspOnfRuleLstBean.Rule rule = (RspOnfRuleLstInfo.DataBean.RspOnfRuleLstBean.Rule) v.getTag();
				showSureDeleteDialog(rule);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_smart_remote_sub_remote_key_rule);
		setBackButton();
		setTitle(R.string.title_rule);
		ListView lvRules = (ListView) findViewById(R.id.lv_rules);
		m_loadingDialog = new LoadingDialog(this);
		m_listSwitchRule = new ArrayList<>();
		m_ruleAdapter = new SwitchRuleAdapter();
		lvRules.setAdapter(m_ruleAdapter);
		// 获取传递参数
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_strSubDevId = intent.getStringExtra("SUB_DEV_ID");
		lvRules.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the last row, the null placeholder, opens the add dialog.
				if (m_listSwitchRule.size() == position + 1) {
					if (m_listSwitchRule.size() - 1 >= m_s32MaxRule) { // 由于有占位项,所以列表长度要减去占位长度
						ToastUtil.showTips(getString(R.string.my_home_add_mission_go_online));
					} else {
						showAddSwitchRuleDialog();
					}
				}
			}
		});
		lvRules.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The placeholder row has no rule. Returning true keeps the long press from also
				// firing the click.
				if (m_listSwitchRule.size() != position + 1) {
					editSwitchRuleDialog(m_listSwitchRule.get(position));
				}
				return true;
			}
		});
		// Runs after the extras are read, because the request carries both ids.
		getSubDevSwitchRuleList(); // 获取规则列表
	}

	/**
	 * Each call builds a new dialog and replaces the field. The delete button carries the rule as
	 * its tag.
	 */
	protected void editSwitchRuleDialog(RspOnfRuleLstInfo.DataBean.RspOnfRuleLstBean.Rule rule) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_remote_key_rule_edit, null);
		TextView tvDeleteRule = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete_rule, m_onClickListener);
		tvDeleteRule.setTag(rule);
		ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
		m_editSwitchRuleDialog = builder.create();
		m_editSwitchRuleDialog.setView(view, 0, 0, 0, 0);
		m_editSwitchRuleDialog.setCanceledOnTouchOutside(false);
		m_editSwitchRuleDialog.show();
	}

	/**
	 * The key rule's add dialog serves here too: its first spinner picks the switch, its second
	 * spinner the action (on or off), and its text field takes the delay in seconds.
	 */
	private void showAddSwitchRuleDialog() {
		// Reset on every open so a choice from an earlier dialog doesn't carry over.
		m_s32AddRuleSelectDev = -1;
		m_s32AddRuleSelectAction = -1;
		View view = View.inflate(this, R.layout.dialog_remote_key_rule_add, null);
		Spinner spinnerSwitch = (Spinner) view.findViewById(R.id.spinner_remote);
		Spinner spinnerAction = (Spinner) view.findViewById(R.id.spinner_remote_key);
		final EditText etDelay = (EditText) view.findViewById(R.id.et_delay);

		// Position 0 is "not selected"; position p is switch p.
		String[] arrayDevs = new String[]{getString(R.string.all_not_selected), getString(R.string.my_home_switch_1)};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayDevs);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSwitch.setAdapter(adapter);
		spinnerSwitch.setSelection(0, false);
		spinnerSwitch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position > 0) { // 0位置都是"未选择"
					m_s32AddRuleSelectDev = position;
				} else {
					m_s32AddRuleSelectDev = -1;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Position 1 turns the switch on (Action 1), position 2 turns it off (Action 0).
		String[] arrayActions = new String[]{getString(R.string.all_not_selected), getString(R.string.remote_switch_on), getString(R.string.remote_switch_off)};
		ArrayAdapter<String> adapterAction = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayActions);
		adapterAction.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAction.setAdapter(adapterAction);
		spinnerAction.setSelection(0, false);
		spinnerAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == 1) {
					m_s32AddRuleSelectAction = 1;
				} else if (position == 2) {
					m_s32AddRuleSelectAction = 0;
				} else {
					m_s32AddRuleSelectAction = -1;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setPositiveButton(R.string.all_sure, null);
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		m_addSwitchRuleDialog = builder.create();
		m_addSwitchRuleDialog.setCanceledOnTouchOutside(false);
		m_addSwitchRuleDialog.show();
		// The listener is set after show() because getButton returns null before that. It also
		// keeps the dialog open while the input is incomplete.
		m_addSwitchRuleDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_s32AddRuleSelectDev == -1) {
					ToastUtil.showTips(getString(R.string.my_home_please_select_switch));
				} else if (m_s32AddRuleSelectAction == -1) {
					ToastUtil.showTips(getString(R.string.remote_please_select_switch_action));
				} else {
					String strDelay = etDelay.getText().toString().trim();
					if (TextUtils.isEmpty(strDelay)) {
						ToastUtil.showTips(getString(R.string.my_home_please_input_control_delay_time));
					} else {
						int s32Delay;
						try {
							s32Delay = Integer.parseInt(strDelay);
						} catch (NumberFormatException e) {
							ToastUtil.showTips(getString(R.string.all_set_format_err));
							return;
						}
						addSwitchRule(m_s32AddRuleSelectDev, m_s32AddRuleSelectAction, s32Delay);
					}
				}
			}
		});
	}

	/**
	 * 添加开关规则
	 * @param s32Number 开关编号
	 * @param s32Action 1 开, 0 关
	 * @param s32Delay 延时秒数
	 */
	private void addSwitchRule(int s32Number, int s32Action, int s32Delay) {
		m_loadingDialog.show();
		try {
			JSONObject obj = new JSONObject();
			obj.put("Id", m_strDevId);
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonItem = new JSONObject();
			jsonItem.put("Type", 0x0212_0002);

			JSONObject jsonLst = new JSONObject();
			jsonLst.put("Id", m_strSubDevId);
			jsonLst.put("Number", s32Number);
			jsonLst.put("Action", s32Action);
			// New rules are always sent as valid, under the name of the single switch entry.
			jsonLst.put("Valid", 1);
			jsonLst.put("Sec", s32Delay);
			jsonLst.put("Name", getString(R.string.my_home_switch_1));
			jsonItem.put("CmdOnfRuleAdd", jsonLst);
			jsonArray.put(jsonItem);
			obj.put("Data", jsonArray);
			byte[] bytesJson = obj.toString().getBytes();
			NetManage.getSingleton().reqJson(m_handler, bytesJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取开关规则列表
	 */
	private void getSubDevSwitchRuleList() {
		m_loadingDialog.show();
		try {
			JSONObject obj = new JSONObject();
			obj.put("Id", m_strDevId);
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonItem = new JSONObject();
			jsonItem.put("Type", 0x0212_0004);

			JSONObject jsonLst = new JSONObject();
			jsonLst.put("Id", m_strSubDevId);
			jsonLst.put("Index", 0xFF);
			jsonItem.put("CmdOnfRuleLst", jsonLst);
			jsonArray.put(jsonItem);
			obj.put("Data", jsonArray);
			byte[] bytesJson = obj.toString().getBytes();
			NetManage.getSingleton().reqJson(m_handler, bytesJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除开关规则确认提示框
	 */
	private void showSureDeleteDialog(final RspOnfRuleLstInfo.DataBean.RspOnfRuleLstBean.Rule rule) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.my_home_whether_to_delete) + rule.getName());
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deleted by its host-side index, not by its position in the list.
				deleteSwitchRule(rule.getIndex());
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog create = builder.create();
		create.setCanceledOnTouchOutside(false);
		create.show();
	}

	/**
	 * 删除开关规则
	 * @param s32Index 规则索引
	 */
	private void deleteSwitchRule(int s32Index) {
		m_loadingDialog.show();
		try {
			JSONObject obj = new JSONObject();
			obj.put("Id", m_strDevId);
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonItem = new JSONObject();
			jsonItem.put("Type", 0x0212_0006);

			JSONObject jsonLst = new JSONObject();
			jsonLst.put("Id", m_strSubDevId);
			jsonLst.put("Index", s32Index);
			jsonItem.put("CmdOnfRuleDel", jsonLst);
			jsonArray.put(jsonItem);
			obj.put("Data", jsonArray);
			byte[] bytesJson = obj.toString().getBytes();
			NetManage.getSingleton().reqJson(m_handler, bytesJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开关规则适配器
	 */
	class SwitchRuleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count includes the trailing null placeholder.
			return m_listSwitchRule.size();
		}

		@Override
		public RspOnfRuleLstInfo.DataBean.RspOnfRuleLstBean.Rule getItem(int position) {
			return m_listSwitchRule.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(MaSmartRemoteSubSwitchRuleActivity.this, R.layout.item_ma_remotel_key_rule, null);
			if (m_listSwitchRule.size() == position + 1) {
				// 添加规则
				LinearLayout llRule = (LinearLayout) view.findViewById(R.id.ll_rule);
				ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
				llRule.setVisibility(View.GONE);
				ivIcon.setImageResource(R.drawable.all_add_smart_remote);
			} else {
				TextView tvIndex = (TextView) view.findViewById(R.id.tv_index); // 索引
				TextView tvType = (TextView) view.findViewById(R.id.tv_type); // 动作
				TextView tvNum = (TextView) view.findViewById(R.id.tv_num); // 开关
				TextView tvKey = (TextView) view.findViewById(R.id.tv_key); // 规则名
				TextView tvTime = (TextView) view.findViewById(R.id.tv_time); // 延时

				RspOnfRuleLstInfo.DataBean.RspOnfRuleLstBean.Rule rule = getItem(position);
				tvIndex.setText("" + rule.getIndex());
				if (rule.getAction() == 1) {
					tvType.setText(getString(R.string.remote_switch_on));
				} else {
					tvType.setText(getString(R.string.remote_switch_off));
				}
				// Only switch 1 has a name of its own; other numbers are shown as they are.
				if (rule.getNumber() == 1) {
					tvNum.setText(getString(R.string.my_home_switch_1));
				} else {
					tvNum.setText("" + rule.getNumber());
				}
				tvKey.setText(rule.getName());
				tvTime.setText("" + rule.getSec());
			}
			return view;
		}
	}
}
