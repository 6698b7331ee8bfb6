/*
 * Shows the timed key tasks stored for one sub-device of a device and lets the user add or delete
 * them. Every exchange goes out as a JSON request through NetManage and comes back as a message to
 * one shared Handler. Startup asks for the sub-device's remote list, and that reply triggers the
 * task-list request; the task list feeds KeyTaskAdapter, which draws a trailing null entry as the
 * add row. The add dialog requests the key list of whichever remote is picked, and that reply
 * refills the key spinner the dialog stored in a field. Successful add or delete replies request
 * the task list again, so the list is only redrawn from a fresh reply.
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
import com.bean.RspIrStyKeyLstInfo;
import com.bean.RspIrStyLstInfo;
import com.bean.RspIrTaskAddInfo;
import com.bean.RspIrTaskDelInfo;
import com.bean.RspIrTaskLstInfo;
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
 * Keeps the add dialog's selections in fields so the shared Handler can read and reset them when
 * the key list arrives.
 */
public class MaSmartRemoteSubRemoteKeyTaskActivity extends MaBaseFragmentActivity {

    /**
     * Single callback for all replies. It is built during activity construction on the main
     * thread, so it runs there and may touch views directly.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.d("handleMessage");
            // Only JSON replies are handled; any other message falls through to return false.
            if (msg.what == NetManage.MSG_JSON) {
                // Any JSON reply closes the loading dialog, even one for another device id,
                // because every request here shows it before sending.
                if (m_loadingDialog.isShowing()) {
                    m_loadingDialog.cancel();
                }
                String strJsonData = (String) msg.obj;
                // Any parse failure, or an empty Data array reaching get(0), lands in the catch
                // below, which only logs. The screen then keeps its previous state, with the
                // loading dialog already closed.
                try {
                    RspInfo rsp = JsonUtil.stringToClass(strJsonData, RspInfo.class);
                    LogUtil.d("rsp=" + rsp.getId());
                    // Replies are accepted only when their Id equals the device id taken from the
                    // intent.
                    if (m_strDevId.equals(rsp.getId())) {
                        // The type of the first data entry decides which bean class the same JSON
                        // string is parsed into a second time.
                        long s64Type = rsp.getData().get(0).getType();
                        // Generic status reply: a status of 0 counts as success and anything else
                        // as failure.
                        if (s64Type == 2147483648L) {
                            RspDefInfo rspDef = JsonUtil.stringToClass(strJsonData, RspDefInfo.class);
                            if (rspDef.getData().get(0).getRspDef().getStatus() == 0) {
                                ToastUtil.showTips(R.string.all_ctrl_success);
                            } else {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        } else if (s64Type == 2182086696L) {
                            // Task-list reply: the list is rebuilt from scratch, so repeated
                            // refreshes after an add or delete never duplicate rows.
                            m_listKeyTask.clear();
                            RspIrTaskLstInfo rspIrTaskLstInfo = JsonUtil.stringToClass(strJsonData, RspIrTaskLstInfo.class);
                            RspIrTaskLstInfo.DataBean dataBean = rspIrTaskLstInfo.getData().get(0);
                            m_listKeyTask.addAll(dataBean.getRspIrTaskLst().getTasks());
                            // trailing null entry is shown as the "add task" row
                            m_listKeyTask.add(null);
                            // The limit is stored with each list refresh and checked against the
                            // real task count when the add row is tapped.
                            m_s32MaxTask = dataBean.getIrTaskMax();
                            m_taskAdapter.notifyDataSetChanged();
                        } else if (s64Type == 2182086672L) {
                            // Remote-list reply: it is fetched only at startup, and its arrival
                            // chains the task-list request. This order ensures task rows can look
                            // up remote names in m_listDev when they are drawn.
                            m_listDev.clear();
                            RspIrStyLstInfo rspIrStyLstInfo = JsonUtil.stringToClass(strJsonData, RspIrStyLstInfo.class);
                            RspIrStyLstInfo.DataBean dataBean = rspIrStyLstInfo.getData().get(0);
                            m_listDev.addAll(dataBean.getRspIrStyLst().getDevs());
                            getSubDevKeyTaskList();
                        } else if (s64Type == 2182086675L) {
                            // Key-list reply: the selected key is reset to -1 because the previous
                            // key belonged to another remote.
                            m_s32AddTaskSelectKey = -1;
                            m_listSelectDevKey.clear();

                            RspIrStyKeyLstInfo rspIrStyKeyLst = JsonUtil.stringToClass(strJsonData, RspIrStyKeyLstInfo.class);
                            RspIrStyKeyLstInfo.DataBean dataBean = rspIrStyKeyLst.getData().get(0);
                            m_listSelectDevKey.addAll(dataBean.getRspIrStyKeyLst().getKeys());

                            // The key spinner field is set only once the add dialog has been
                            // built; a reply arriving earlier just fills m_listSelectDevKey.
                            if (m_spinnerRemoteKey != null) {
                                // Slot 0 holds the not-selected label, so key i sits at position i
                                // + 1; for example, three keys give an array of four entries.
                                String[] arrayKeys = new String[m_listSelectDevKey.size() + 1];
                                arrayKeys[0] = getString(R.string.all_not_selected);
                                for (int i = 0; i < m_listSelectDevKey.size(); i++) {
                                    arrayKeys[i + 1] = m_listSelectDevKey.get(i).getName();
                                }
                                ArrayAdapter<String> adapter = new ArrayAdapter<>(MaSmartRemoteSubRemoteKeyTaskActivity.this, android.R.layout.simple_spinner_item, arrayKeys);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                m_spinnerRemoteKey.setAdapter(adapter);
                                // The spinner starts on the placeholder, so no key counts as
                                // chosen until the user picks one.
                                m_spinnerRemoteKey.setSelection(0, false);
                                m_spinnerRemoteKey.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Position p maps back to list index p - 1, and the stored
                                        // value is the key's own number rather than its position.
                                        // For example, picking position 2 stores getKey() of
                                        // m_listSelectDevKey.get(1).
                                        if (position > 0) {
                                            m_s32AddTaskSelectKey = m_listSelectDevKey.get(position - 1).getKey();
                                        } else {
                                            m_s32AddTaskSelectKey = -1;
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });

                            }
                        } else if (s64Type == 2182086694L) {
                            // Add reply: only success closes the add dialog and refreshes the
                            // tasks. On failure the dialog stays open with its choices so the user
                            // can retry.
                            RspIrTaskAddInfo rspIrTaskAddInfo = JsonUtil.stringToClass(strJsonData, RspIrTaskAddInfo.class);
                            if (rspIrTaskAddInfo.getData().get(0).getRspIrTaskAdd().isStatus()) {
                                m_addKeyTaskDialog.dismiss();
                                ToastUtil.showTips(R.string.all_ctrl_success);
                                getSubDevKeyTaskList();
                            } else {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }

                        } else if (s64Type == 2182086698L) {
                            // Delete reply: success refreshes the task list from the device
                            // instead of removing the row locally.
                            RspIrTaskDelInfo rspIrTaskDelInfo = JsonUtil.stringToClass(strJsonData, RspIrTaskDelInfo.class);
                            if (rspIrTaskDelInfo.getData().get(0).getRspIrTaskDel().isStatus()) {
                                ToastUtil.showTips(R.string.all_ctrl_success);
                                getSubDevKeyTaskList();
                            } else {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        } else {
                            // Unrecognised types are only logged.
                            LogUtil.d("s64Type=" + s64Type);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
    private KeyTaskAdapter m_taskAdapter;
    /**
     * Holds the tasks in reply order plus one trailing null for the add row once a task list has
     * arrived; it stays empty before that.
     */
    private List<RspIrTaskLstInfo.DataBean.RspIrTaskLstBean.Task> m_listKeyTask;
    private LoadingDialog m_loadingDialog;
    /**
     * Sent as the top-level Id of every request and compared against each reply's Id.
     */
    private String m_strDevId;
    /**
     * Sent as Id inside every command object.
     */
    private String m_strSubDevId;
    /**
     * Key spinner of the most recent add dialog, kept in a field so the key-list reply can refill
     * it.
     */
    private Spinner m_spinnerRemoteKey;
    /**
     * Sub-device type from the intent, defaulting to 0; it is sent only with add requests.
     */
    private int m_s32DevType;
    private AlertDialog m_addKeyTaskDialog;
    /**
     * Index of the remote chosen in the add dialog, or -1 for none. It is sent as Index when
     * fetching keys and as Number when adding.
     */
    private int m_s32AddTaskSelectDev;
    /**
     * Number of the chosen key, or -1 for none. It is reset by each key-list reply and by picking
     * the key placeholder.
     */
    private int m_s32AddTaskSelectKey;
    /**
     * Remotes of the sub-device, filled from the remote-list reply. They populate the add dialog's
     * first spinner and supply each task row's remote name.
     */
    private List<RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean> m_listDev;
    /**
     * Keys of the remote last requested, refilled by each key-list reply.
     */
    private List<RspIrStyKeyLstInfo.DataBean.RspIrStyKeyLstBean.KeyBean> m_listSelectDevKey;
    /**
     * Task limit from the last task-list reply; it stays 0 until one arrives.
     */
    private int m_s32MaxTask;
    /**
     * The edit dialog most recently shown, which the shared click listener dismisses.
     */
    private AlertDialog m_editKeyTaskDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ma_smart_remote_sub_remote_key_task);
        setBackButton();
        setTitle(R.string.title_task);

        ListView lvTasks = findViewById(R.id.lv_tasks);

        // The loading dialog, lists and adapter must exist before getSubDevList shows the dialog
        // and before any reply can touch the lists.
        m_loadingDialog = new LoadingDialog(this);
        m_loadingDialog.setText(getString(R.string.all_please_wait));
        m_listKeyTask = new ArrayList<>();
        m_listDev = new ArrayList<>();
        m_listSelectDevKey = new ArrayList<>();
        m_taskAdapter = new KeyTaskAdapter();
        lvTasks.setAdapter(m_taskAdapter);

        Intent intent = getIntent();
        // The ids and type used by every request come from the launching intent.
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_strSubDevId = intent.getStringExtra("SUB_DEV_ID");
        m_s32DevType = intent.getIntExtra("SUB_DEV_TYPE", 0);
        // Starts the request chain: remote list first, then task list.
        getSubDevList();

        lvTasks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the last row, the add row, reacts to a tap.
                if (m_listKeyTask.size() == position + 1) {
                    // size() - 1 is the real task count. For example, with a limit of 4 and four
                    // tasks the list has five entries; tapping position 4 gives 4 >= 4, so the
                    // limit message appears instead of the dialog.
                    if (m_listKeyTask.size() - 1 >= m_s32MaxTask) {
                        ToastUtil.showTips(getString(R.string.my_home_add_mission_go_online));
                    } else {
                        showAddKeyTaskDialog();
                    }
                }
            }
        });

        lvTasks.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on any row except the add row opens the delete menu for that task.
                // Returning true consumes the event, so no click follows.
                if (m_listKeyTask.size() != position + 1) {
                    editKeyTaskDialog(m_listKeyTask.get(position));
                }
                return true;
            }
        });


    }

    /**
     * Requests the sub-device's remote list; the reply fills m_listDev and then requests the task
     * list. The message uses the envelope shared by every request here: top-level Id plus a Data
     * array holding one typed command object.
     */
    private void getSubDevList() {
        m_loadingDialog.show();
        try {
            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("Type", 34603024);
            JSONObject jsonLst = new JSONObject();
            jsonLst.put("Id", m_strSubDevId);
            jsonLst.put("Type", 255);
            jsonItem.put("CmdIrStyLst", jsonLst);
            jsonArray.put(jsonItem);
            obj.put("Data", jsonArray);
            // The JSON text is sent as bytes in the platform default charset, and the reply is
            // delivered to m_handler.
            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler, bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a small menu for one task. The task is stored in the delete view's tag so the shared
     * click listener can recover it without another field.
     */
    protected void editKeyTaskDialog(RspIrTaskLstInfo.DataBean.RspIrTaskLstBean.Task Task) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = View.inflate(this, R.layout.dialog_remote_key_task_edit, null);
        final TextView tvDeleteTask = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete, m_onClickListener);
        tvDeleteTask.setTag(Task);

        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);

        // Stored in a field because the shared listener dismisses it on either choice.
        m_editKeyTaskDialog = builder.create();
        // Zero spacing lets the custom view fill the dialog.
        m_editKeyTaskDialog.setView(view, 0, 0, 0, 0);
        m_editKeyTaskDialog.setCanceledOnTouchOutside(false);
        m_editKeyTaskDialog.show();
    }

    /**
     * Shared by the edit dialog's two views; it relies on m_editKeyTaskDialog being the dialog
     * that owns them.
     */
    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.tv_delete:
                    // The menu closes before the confirmation opens, so only one dialog is on
                    // screen.
                    m_editKeyTaskDialog.dismiss();
                    RspIrTaskLstInfo.DataBean.RspIrTaskLstBean.Task Task = (RspIrTaskLstInfo.DataBean.RspIrTaskLstBean.Task) v.getTag();
                    showSureDeleteDialog(Task);
                    break;

                case R.id.tv_cancel:
                    m_editKeyTaskDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the add dialog: a remote spinner filled from m_listDev, a key spinner filled later by
     * the key-list reply, a time picker and seven day boxes.
     */
    private void showAddKeyTaskDialog() {
        // Each dialog starts with no remote chosen, so whichever remote is picked differs from -1
        // and triggers a key fetch.
        m_s32AddTaskSelectDev = -1;
        View view = View.inflate(this, R.layout.dialog_remote_key_task_add, null);
        final Spinner spinnerRemote = view.findViewById(R.id.spinner_remote);
        // Stored in the field so the handler's key-list branch can refill this dialog's key
        // spinner.
        m_spinnerRemoteKey = view.findViewById(R.id.spinner_remote_key);

        // Uses the same layout as the key spinner: placeholder at 0 and remote i at i + 1.
        String[] arrayDevs = new String[m_listDev.size() + 1];
        arrayDevs[0] = getString(R.string.all_not_selected);
        for (int i = 0; i < m_listDev.size(); i++) {
            arrayDevs[i + 1] = m_listDev.get(i).getName();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrayDevs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRemote.setAdapter(adapter);
        spinnerRemote.setSelection(0, false);
        spinnerRemote.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    // Re-selecting the remote already chosen sends nothing. A different remote
                    // clears the key spinner to the placeholder at once and then asks for that
                    // remote's keys.
                    if (m_s32AddTaskSelectDev != m_listDev.get(position - 1).getIndex()) {
                        m_s32AddTaskSelectDev = m_listDev.get(position - 1).getIndex();
                        ArrayAdapter<String> adapterKey = new ArrayAdapter<>(MaSmartRemoteSubRemoteKeyTaskActivity.this, android.R.layout.simple_spinner_item, new String[]{getString(R.string.all_not_selected)});
                        adapterKey.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        m_spinnerRemoteKey.setAdapter(adapterKey);
                        getSubDevKeyList();
                    }
                } else {
                    // Back on the placeholder: no remote is chosen, and the key spinner shows only
                    // the placeholder.
                    m_s32AddTaskSelectDev = -1;
                    ArrayAdapter<String> adapterKey = new ArrayAdapter<>(MaSmartRemoteSubRemoteKeyTaskActivity.this, android.R.layout.simple_spinner_item, new String[]{getString(R.string.all_not_selected)});
                    adapterKey.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    m_spinnerRemoteKey.setAdapter(adapterKey);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Until a remote is chosen, the key spinner offers only the placeholder.
        ArrayAdapter<String> adapterKey = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new String[]{getString(R.string.all_not_selected)});
        adapterKey.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spinnerRemoteKey.setAdapter(adapterKey);

        final TimePicker timePicker = view.findViewById(R.id.timepicker);


        final CheckBox cbSun = view.findViewById(R.id.cb_sun);
        final CheckBox cbMon = view.findViewById(R.id.cb_mon);
        final CheckBox cbTues = view.findViewById(R.id.cb_tues);
        final CheckBox cbWed = view.findViewById(R.id.cb_wed);
        final CheckBox cbThur = view.findViewById(R.id.cb_thur);
        final CheckBox cbFri = view.findViewById(R.id.cb_fri);
        final CheckBox cbSat = view.findViewById(R.id.cb_sat);


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        // The null listener here is paired with a real one attached after show(). A builder
        // listener would close the dialog on every press, while the later one keeps it open when
        // validation fails; getButton only returns the button once the dialog is shown.
        builder.setPositiveButton(R.string.all_sure, null);
        // The cancel button's empty listener still lets the dialog close itself.
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        m_addKeyTaskDialog = builder.create();
        m_addKeyTaskDialog.setCanceledOnTouchOutside(false);
        m_addKeyTaskDialog.show();
        m_addKeyTaskDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The remote is checked before the key, so with neither chosen only the remote
                // message appears.
                if (m_s32AddTaskSelectDev == -1) {
                    ToastUtil.showTips(getString(R.string.my_home_please_select_the_remote_control));
                } else if (m_s32AddTaskSelectKey == -1) {
                    ToastUtil.showTips(getString(R.string.my_home_please_select_the_remote_control_key));
                } else {
                    // Days run Sunday first to match the checkbox order. For example, ticking
                    // Monday and Friday gives [0,1,0,0,0,1,0].
                    int[] arrayData = {0, 0, 0, 0, 0, 0, 0};
                    CheckBox[] arrayCheckBox = {cbSun, cbMon, cbTues, cbWed, cbThur, cbFri, cbSat};
                    for (int i = 0; i < arrayData.length; i++) {
                        if (arrayCheckBox[i].isChecked()) {
                            arrayData[i] = 1;
                        }
                    }
                    // Hour and minute are joined without padding, so 9:05 is sent as 9:5.
                    // getCurrentHour reports the 24-hour value.
                    addKeyTask(timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute(), arrayData);
                }
            }
        });


    }

    /**
     * Asks for the keys of the remote in m_s32AddTaskSelectDev; the reply rebuilds the add
     * dialog's key spinner.
     */
    private void getSubDevKeyList() {
        m_loadingDialog.show();
        try {
            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("Type", 34603027);
            JSONObject jsonLst = new JSONObject();
            jsonLst.put("Id", m_strSubDevId);
            jsonLst.put("Index", m_s32AddTaskSelectDev);
            jsonItem.put("CmdIrStyKeyLst", jsonLst);
            jsonArray.put(jsonItem);
            obj.put("Data", jsonArray);
            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler, bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a new task built from the add dialog's remote and key choices plus the given time and
     * seven-entry day mask. On success the reply closes the dialog and refreshes the list.
     */
    private void addKeyTask(String time, int[] data) {
        m_loadingDialog.show();
        try {
            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("Type", 34603046);
            JSONObject jsonLst = new JSONObject();
            jsonLst.put("Id", m_strSubDevId);
            jsonLst.put("Type", m_s32DevType);
            jsonLst.put("Number", m_s32AddTaskSelectDev);
            jsonLst.put("Key", m_s32AddTaskSelectKey);
            // New tasks are always sent with Valid set to 1.
            jsonLst.put("Valid", 1);
            jsonLst.put("Time", time);
            JSONArray jsonArrayDate = new JSONArray();
            for (int i = 0; i < data.length; i++) {
                jsonArrayDate.put(data[i]);
            }
            jsonLst.put("Wday", jsonArrayDate);
            // The chosen key is found by its number, which is not its place in the list.
            for (RspIrStyKeyLstInfo.DataBean.RspIrStyKeyLstBean.KeyBean key : m_listSelectDevKey) {
                // If no key matches, Name is left out of the request; if several match, the last
                // one wins because put replaces the value.
                if (key.getKey() == m_s32AddTaskSelectKey) {
                    jsonLst.put("Name", key.getName());
                }
            }
            jsonItem.put("CmdIrTaskAdd", jsonLst);
            jsonArray.put(jsonItem);
            obj.put("Data", jsonArray);
            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler, bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the full task list of the sub-device. It is called after the remote list and after
     * each successful add or delete, and its reply replaces m_listKeyTask.
     */
    private void getSubDevKeyTaskList() {
        m_loadingDialog.show();
        try {
            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("Type", 34603048);
            JSONObject jsonLst = new JSONObject();
            jsonLst.put("Id", m_strSubDevId);
            jsonLst.put("Index", 255);
            jsonItem.put("CmdIrTaskLst", jsonLst);
            jsonArray.put(jsonItem);
            obj.put("Data", jsonArray);
            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler, bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation with the task name appended to the prompt. Only the positive button
     * sends a delete, keyed by the task's Index.
     */
    private void showSureDeleteDialog(final RspIrTaskLstInfo.DataBean.RspIrTaskLstBean.Task task) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(getString(R.string.my_home_whether_to_delete) + task.getName());
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteKeyTask(task.getIndex());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Deletes the task with the given value, which is the task's own Index rather than its row
     * position.
     */
    private void deleteKeyTask(int task) {
        m_loadingDialog.show();
        try {
            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("Type", 34603050);
            JSONObject jsonLst = new JSONObject();
            jsonLst.put("Id", m_strSubDevId);
            jsonLst.put("Index", task);
            jsonItem.put("CmdIrTaskDel", jsonLst);
            jsonArray.put(jsonItem);
            obj.put("Data", jsonArray);
            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler, bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws m_listKeyTask row by row, treating its last entry as the add row.
     */
    class KeyTaskAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count includes the trailing add row.
            return m_listKeyTask.size();
        }

        @Override
        public RspIrTaskLstInfo.DataBean.RspIrTaskLstBean.Task getItem(int position) {
            return m_listKeyTask.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated for every row and convertView is not reused, so the add
            // row's hidden layout never carries over into a task row.
            View view = View.inflate(MaSmartRemoteSubRemoteKeyTaskActivity.this, R.layout.item_ma_remotel_key_task, null);
            // The last position holds the null entry, so this branch must return before any
            // getItem call would dereference it.
            if (m_listKeyTask.size() == position + 1) {
                LinearLayout llTask = view.findViewById(R.id.ll_rule);
                ImageView ivIcon = view.findViewById(R.id.iv_icon);
                llTask.setVisibility(View.GONE);
                ivIcon.setImageResource(R.drawable.all_add_smart_remote);
                return view;
            }
            TextView tvIndex = view.findViewById(R.id.tv_index);
            TextView tvType = view.findViewById(R.id.tv_type);
            TextView tvNum = view.findViewById(R.id.tv_num);
            TextView tvKey = view.findViewById(R.id.tv_key);
            TextView tvTime = view.findViewById(R.id.tv_time);
            TextView tvDate = view.findViewById(R.id.tv_date);
            tvIndex.setText("" + getItem(position).getIndex());
            // Type 0 shows the study label; any other value shows the cloud label.
            if (getItem(position).getType() == 0) {
                tvType.setText(getString(R.string.my_home_study_type));
            } else {
                tvType.setText(getString(R.string.my_home_cloud_type));
            }
            // The remote name is found by matching the task's Number to a remote's Index; with no
            // match, tvNum keeps its layout text.
            for (RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean dev : m_listDev
            ) {
                if (dev.getIndex() == getItem(position).getNumber()) {
                    tvNum.setText(dev.getName());
                    break;
                }
            }

            tvKey.setText(getItem(position).getName());
            tvTime.setText(getItem(position).getTime());
            int[] wday = getItem(position).getWday();
            // Days are shown only for a seven-entry array, with index 0 as Sunday, matching the
            // add dialog.
            if (wday != null && wday.length == 7) {
                StringBuilder ab = new StringBuilder();
                for (int i = 0; i < wday.length; i++) {
                    if (wday[i] != 0) {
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
                            default:
                                break;
                        }
                    }
                }
                String strDates = ab.toString();
                // A length over 1 means at least one day name was appended, and its final
                // character is then removed. With no day set, tvDate keeps its layout text.
                if (strDates.length() > 1) {
                    strDates = strDates.substring(0, strDates.length() - 1);
                    tvDate.setText(strDates);
                }

            }
            return view;
        }
    }
}
