/*
 * Shows the timed on/off tasks of one sub-device under a host and lets the user add or delete
 * them, with every change made over JSON requests through NetManage. onCreate reads the host and
 * sub-device ids from the Intent and asks for the task list. Each request method shows the loading
 * dialog and sends a body whose top-level Id is the host id. m_handler gets the replies, matches
 * them by Type, and rebuilds m_listSwitchTask or asks for the list again. The list ends with a
 * null entry, which the adapter draws as the add row and the click handlers treat as the add
 * button.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zendevel.R;
import com.bean.RspDefInfo;
import com.bean.RspInfo;
import com.bean.RspOnfTaskAddInfo;
import com.bean.RspOnfTaskDelInfo;
import com.bean.RspOnfTaskLstInfo;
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

public class MaSmartRemoteSubSwitchTaskActivity extends MaBaseFragmentActivity {

	/** 开关任务列表 */
	private List<RspOnfTaskLstInfo.DataBean.RspOnfTaskLstBean.Task> m_listSwitchTask;
	/** 加载进度对话框 */
	private LoadingDialog m_loadingDialog;
	/** 任务列表适配器 */
	private SwitchTaskAdapter m_taskAdapter;
	/** 编辑开关任务对话框 */
	private AlertDialog m_editSwitchTaskDialog;
	/** 添加开关任务对话框 */
	private AlertDialog m_addSwitchTaskDialog;
	/** 选择要添加开关任务的遥控 */
	private int m_s32AddTaskSelectDev;
	/** 主机ID */
	private String m_strDevId;
	/** 子设备ID */
	private String m_strSubDevId;
	/** 最大任务数 */
	private int m_s32MaxTask;

	/**
	 * Every reply sent by the request methods comes back here; messages other than MSG_JSON are
	 * ignored, and returning false lets the Handler's own handleMessage run as well.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("handleMessage");
			if (msg.what == NetManage.MSG_JSON) {
				// Any JSON reply closes the loading dialog, even one for another device or one
				// that fails to parse.
				if (m_loadingDialog.isShowing()) {
					m_loadingDialog.cancel();
				}
				String strJsonData = (String) msg.obj;
				try {
					RspInfo rsp = JsonUtil.stringToClass(strJsonData, RspInfo.class);
					LogUtil.d("rsp=" + rsp.getId());
					// Replies whose Id is not this host are dropped, though the loading dialog is
					// already closed.
					if (m_strDevId.equals(rsp.getId())) {
						long s64Type = rsp.getData().get(0).getType();
						// Each reply Type is the request Type plus 0x80000000, for example
						// 0x0212_0003 + 2147483648 = 2182217731, the list reply below.
						if (s64Type == 2147483648L) { // 控制返回
							RspDefInfo rspDef = JsonUtil.stringToClass(strJsonData, RspDefInfo.class);
							if (rspDef.getData().get(0).getRspDef().getStatus() == 0) {
								ToastUtil.showTips(R.string.all_ctrl_success);
							} else {
								ToastUtil.showTips(R.string.all_ctrl_fail);
							}
						} else if (s64Type == 2182217731L) { // 获取开关任务列表
							RspOnfTaskLstInfo rspOnfTaskLstInfo = JsonUtil.stringToClass(strJsonData, RspOnfTaskLstInfo.class);
							RspOnfTaskLstInfo.DataBean dataBean = rspOnfTaskLstInfo.getData().get(0);
							// The tasks are copied before clearing m_listSwitchTask, so the new
							// list does not depend on the object held by the parsed reply.
							List<RspOnfTaskLstInfo.DataBean.RspOnfTaskLstBean.Task> listTasks = new ArrayList<>(dataBean.getRspOnfTaskLst().getTasks());
							m_listSwitchTask.clear();
							m_listSwitchTask.addAll(listTasks); // 添加任务列表
							// This null must stay last: getView, the click handlers and the
							// task-count check all treat position size-1 as the add row.
							m_listSwitchTask.add(null); // 添加一个占位
							m_s32MaxTask = dataBean.getOnOffTaskMax();
							m_taskAdapter.notifyDataSetChanged();
						} else if (s64Type == 2182217729L){ // 添加开关任务返回
							RspOnfTaskAddInfo rspOnfTaskAddInfo = JsonUtil.stringToClass(strJsonData, RspOnfTaskAddInfo.class);
							if (rspOnfTaskAddInfo.getData().get(0).getRspOnfTaskAdd().isStatus()) {
								// Closes the add dialog only on success, so on failure the user
								// can change the choices and press OK again.
								m_addSwitchTaskDialog.dismiss();
								ToastUtil.showTips(R.string.all_ctrl_success);
								getSubDevSwitchTaskList(); // 获取任务列表
							} else {
								ToastUtil.showTips(R.string.all_ctrl_fail);
							}
						} else if (s64Type == 2182217733L) { // 删除开关任务返回
							RspOnfTaskDelInfo rspOnfTaskDelInfo = JsonUtil.stringToClass(strJsonData, RspOnfTaskDelInfo.class);
							if (rspOnfTaskDelInfo.getData().get(0).getRspOnfTaskDel().isStatus()) {
								ToastUtil.showTips(R.string.all_ctrl_success);
								getSubDevSwitchTaskList(); // 获取任务列表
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
	/**
	 * Shared by the edit dialog's two buttons; the delete button gets its task from the view tag
	 * set in editSwitchTaskDialog.
	 */
	private View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel: // 取消
				m_editSwitchTaskDialog.dismiss();
				break;
			case R.id.tv_delete: // 删除
				m_editSwitchTaskDialog.dismiss();
				RspOnfTaskLstInfo.DataBean.RspOnfTaskLstBean.Task task = (RspOnfTaskLstInfo.DataBean.RspOnfTaskLstBean.Task)v.getTag();
				showSureDeleteDialog(task);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_smart_remote_sub_switch_task);
		setBackButton();
		setTitle(R.string.title_task);
		ListView lvTasks = (ListView) findViewById(R.id.lv_tasks);
		m_loadingDialog = new LoadingDialog(this);
		m_listSwitchTask = new ArrayList<>();
		m_taskAdapter = new SwitchTaskAdapter();
		lvTasks.setAdapter(m_taskAdapter);
		// 获取传递参数
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_strSubDevId = intent.getStringExtra("SUB_DEV_ID");
		// A plain tap does something only on the last row, which is the add placeholder.
		lvTasks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (m_listSwitchTask.size() == position + 1) {
					// Example: with a maximum of 4 and four tasks, the size is 5 and 5-1=4>=4, so
					// a toast is shown instead of the dialog.
					if (m_listSwitchTask.size() - 1 >= m_s32MaxTask) { // 由于有占位项,所以列表长度要减去占位长度
						ToastUtil.showTips(getString(R.string.my_home_add_mission_go_online));
					} else {
						showAddSwitchTaskDialog();
					}
				}
			}
		});
		lvTasks.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Long press on the placeholder does nothing; returning true consumes the event,
				// so no plain click follows it.
				if (m_listSwitchTask.size() != position + 1) {
					editSwitchTaskDialog(m_listSwitchTask.get(position));
				}
				return true;
			}
		});
		getSubDevSwitchTaskList(); // 获取任务列表
	}

	/**
	 * Builds a new edit dialog each time and stores it in m_editSwitchTaskDialog so the shared
	 * click listener can dismiss it.
	 */
	protected void editSwitchTaskDialog(RspOnfTaskLstInfo.DataBean.RspOnfTaskLstBean.Task Task) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_remote_key_task_edit, null);
		TextView tvDeleteTask = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete, m_onClickListener);
		// The task travels on the delete view's tag to m_onClickListener, which casts it back.
		tvDeleteTask.setTag(Task);
		ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
		m_editSwitchTaskDialog = builder.create();
		m_editSwitchTaskDialog.setView(view, 0, 0, 0, 0);
		m_editSwitchTaskDialog.setCanceledOnTouchOutside(false);
		m_editSwitchTaskDialog.show();
	}

	/**
	 * Resets the selection first so a choice from an earlier dialog cannot carry over into the new
	 * one.
	 */
	private void showAddSwitchTaskDialog() {
		m_s32AddTaskSelectDev = -1;
		View view = View.inflate(this, R.layout.dialog_remote_switch_task_add, null);
		Spinner spinnerRemoteSwitch = (Spinner) view.findViewById(R.id.spinner_remote_switch);
		String[] arrayDevs = new String[]{getString(R.string.all_not_selected), getString(R.string.my_home_switch_1)};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayDevs);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerRemoteSwitch.setAdapter(adapter);
		// Starts on the "not selected" entry at position 0, which keeps m_s32AddTaskSelectDev at
		// -1.
		spinnerRemoteSwitch.setSelection(0, false);
		spinnerRemoteSwitch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position > 0) { // 0位置都是"未选择"
					m_s32AddTaskSelectDev = position;
				} else {
					m_s32AddTaskSelectDev = -1;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		final TimePicker timePickerOn = (TimePicker)view.findViewById(R.id.timepicker_on);
		final TimePicker timePickerOff = (TimePicker)view.findViewById(R.id.timepicker_off);
		final CheckBox cbSun = (CheckBox)view.findViewById(R.id.cb_sun);
		final CheckBox cbMon = (CheckBox)view.findViewById(R.id.cb_mon);
		final CheckBox cbTues = (CheckBox)view.findViewById(R.id.cb_tues);
		final CheckBox cbWed = (CheckBox)view.findViewById(R.id.cb_wed);
		final CheckBox cbThur = (CheckBox)view.findViewById(R.id.cb_thur);
		final CheckBox cbFri = (CheckBox)view.findViewById(R.id.cb_fri);
		final CheckBox cbSat = (CheckBox)view.findViewById(R.id.cb_sat);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		// A null listener here, with the real one set after show(), keeps the dialog open when
		// checks fail; getButton returns the button only once the dialog is shown.
		builder.setPositiveButton(R.string.all_sure, null);
		// The empty listener still closes the dialog, because AlertDialog dismisses it after any
		// button listener.
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		m_addSwitchTaskDialog = builder.create();
		m_addSwitchTaskDialog.setCanceledOnTouchOutside(false);
		m_addSwitchTaskDialog.show();
		m_addSwitchTaskDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_s32AddTaskSelectDev == -1) {
					ToastUtil.showTips(getString(R.string.my_home_please_select_switch));
				} else {
					// Seven flags, Sunday first, in the order of arrayCheckBox; for example,
					// Monday and Friday checked gives [0,1,0,0,0,1,0].
					int[] arrayData = new int[]{0, 0, 0, 0, 0, 0, 0};
					CheckBox[] arrayCheckBox = {cbSun, cbMon, cbTues, cbWed, cbThur, cbFri, cbSat};
					for (int i = 0; i < arrayData.length; i++) {
						if (arrayCheckBox[i].isChecked()) {
							arrayData[i] = 1;
						}
					}
					// Hours and minutes are joined without padding, so 08:05 is sent as "8:05"; no
					// day being checked is not rejected.
					addSwitchTask((timePickerOn.getCurrentHour() + ":" + timePickerOn.getCurrentMinute()),
							(timePickerOff.getCurrentHour() + ":" + timePickerOff.getCurrentMinute()), arrayData);
				}
			}
		});
	}

	/**
	 * 添加开关任务
	 * @param timeOn 开启时间
	 * @param timeOff 关闭时间
	 * @param data 星期
	 */
	private void addSwitchTask(String timeOn, String timeOff, int[] data) {
		// The loading dialog stays up until m_handler gets a JSON reply; on a JSON build error it
		// stays shown.
		m_loadingDialog.show();
		try {
			JSONObject obj = new JSONObject();
			obj.put("Id", m_strDevId);
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonItem = new JSONObject();
			// The handler matches the reply to this add request as Type 2182217729.
			jsonItem.put("Type", 0x0212_0001);

			JSONObject jsonLst = new JSONObject();
			jsonLst.put("Id", m_strSubDevId);
			jsonLst.put("Valid", 1);
			jsonLst.put("OnTime", timeOn);
			jsonLst.put("OffTime", timeOff);
			JSONArray jsonArrayDate = new JSONArray();
			for (int i = 0; i < data.length; i++) {
				jsonArrayDate.put(data[i]);
			}
			jsonLst.put("Wday", jsonArrayDate);
			// Every new task gets this fixed name, the same text as the only spinner choice.
			jsonLst.put("Name", getString(R.string.my_home_switch_1));

			jsonItem.put("CmdOnfTaskAdd", jsonLst);
			jsonArray.put(jsonItem);
			obj.put("Data", jsonArray);
			byte[] bytesXml = obj.toString().getBytes();
			NetManage.getSingleton().reqJson(m_handler, bytesXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取开关任务列表
	 */
	private void getSubDevSwitchTaskList() {
		// Called at startup and again after every successful add or delete, so the list always
		// shows what the device reports.
		m_loadingDialog.show();
		try {
			JSONObject obj = new JSONObject();
			obj.put("Id", m_strDevId);
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonItem = new JSONObject();
			jsonItem.put("Type", 0x0212_0003);

			JSONObject jsonLst = new JSONObject();
			jsonLst.put("Id", m_strSubDevId);
			jsonLst.put("Index", 0xFF);
			jsonItem.put("CmdOnfTaskLst", jsonLst);
			jsonArray.put(jsonItem);
			obj.put("Data", jsonArray);
			byte[] bytesXml = obj.toString().getBytes();
			NetManage.getSingleton().reqJson(m_handler, bytesXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除开关任务确认提示框
	 * @param task 任务
	 */
	private void showSureDeleteDialog(final RspOnfTaskLstInfo.DataBean.RspOnfTaskLstBean.Task task) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		// The task name is appended directly after the prompt text.
		builder.setMessage(getString(R.string.my_home_whether_to_delete) + task.getName());
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes by the task's own Index from the device, not by its row position in the
				// list.
				deleteSwitchTask(task.getIndex());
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
	 * 删除开关任务
	 * @param task 要删除的任务
	 */
	private void deleteSwitchTask(int task) {
		// The reply, Type 2182217733, brings a toast and, on success, a list reload.
		m_loadingDialog.show();
		try {
			JSONObject obj = new JSONObject();
			obj.put("Id", m_strDevId);
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonItem = new JSONObject();
			jsonItem.put("Type", 0x0212_0005);

			JSONObject jsonLst = new JSONObject();
			jsonLst.put("Id", m_strSubDevId);
			jsonLst.put("Index", task);
			jsonItem.put("CmdOnfTaskDel", jsonLst);
			jsonArray.put(jsonItem);
			obj.put("Data", jsonArray);
			byte[] bytesXml = obj.toString().getBytes();
			NetManage.getSingleton().reqJson(m_handler, bytesXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开关任务适配器
	 */
	class SwitchTaskAdapter extends BaseAdapter {

		/**
		 * Includes the trailing placeholder, so after any list reply the count is at least 1.
		 */
		@Override
		public int getCount() {
			return m_listSwitchTask.size();
		}

		@Override
		public RspOnfTaskLstInfo.DataBean.RspOnfTaskLstBean.Task getItem(int position) {
			// Returns null for the placeholder position; getView calls it only for real task rows.
			return m_listSwitchTask.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so no state from
			// an earlier row can leak into this one.
			View view = View.inflate(MaSmartRemoteSubSwitchTaskActivity.this, R.layout.item_ma_remotel_switch_task, null);
			// The last position is the add row: the task details are hidden and the add icon is
			// shown.
			if (m_listSwitchTask.size() == position + 1) {
				LinearLayout llTask = (LinearLayout) view.findViewById(R.id.ll_rule); // 列表项布局
				ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon); // icon
				llTask.setVisibility(View.GONE);
				ivIcon.setImageResource(R.drawable.all_add_smart_remote);
			} else {
				TextView tvIndex = (TextView) view.findViewById(R.id.tv_index); // 索引
				TextView tvName = (TextView) view.findViewById(R.id.tv_name); // 任务名
				TextView tvCtrlTimeOn = (TextView) view.findViewById(R.id.tv_ctrl_time_on); // 开启的控制时间
				TextView tvCtrlTimeOff = (TextView) view.findViewById(R.id.tv_ctrl_time_off); // 关闭的控制时间
				TextView tvDate = (TextView) view.findViewById(R.id.tv_date); // 有效日期

				tvIndex.setText(getItem(position).getIndex() + "");
				tvName.setText(getItem(position).getName());
				tvCtrlTimeOn.setText(getItem(position).getOnTime());
				tvCtrlTimeOff.setText(getItem(position).getOffTime());

				int[] wday = getItem(position).getWday();
				// Days are only listed when the device sent exactly seven flags; otherwise tvDate
				// keeps the text from the layout.
				if (wday != null && wday.length == 7) {
					StringBuilder ab = new StringBuilder();
					for (int i = 0; i < wday.length; i++) {
						// Only non-zero flags add a day name, in order Sunday to Saturday, with
						// nothing between the names.
						if (wday[i] == 0) { // 不操作
							continue;
						}
						switch (i) {
						case 0:
							ab.append(getString(R.string.my_home_sunday));
							break;
						case 1:
							ab.append(getString(R.string.my_home_sonday));
							break;
						case 2:
							ab.append(getString(R.string.my_home_tuesday));
							break;
						case 3:
							ab.append(getString(R.string.my_home_wednesday));
							break;
						case 4:
							ab.append(getString(R.string.my_home_thursday));
							break;
						case 5:
							ab.append(getString(R.string.my_home_friday));
							break;
						case 6:
							ab.append(getString(R.string.my_home_saturday));
							break;
						}
					}
					String strDates = ab.toString();
					// Drops the final character of the joined names; if that text has one
					// character or none, tvDate is left unchanged.
					if (strDates.length() > 1) {
						strDates = strDates.substring(0, strDates.length() - 1);
						tvDate.setText(strDates);
					}
				}

			}

			return view;
		}
	}
}
