/*
 * Lists, adds and deletes the key linkage rules of one smart-remote sub-device by sending JSON
 * requests through NetManage and handling every reply in one Handler. Start-up requests the remote
 * list, and its reply requests the rule list, so device names are known before rules are drawn.
 * The rule list keeps a trailing null entry that the adapter draws as an "add" row. Tapping it
 * opens a dialog whose device spinner requests that device's keys, and the key reply rebuilds the
 * key spinner held in a field. Add and delete replies re-request the rule list.
 */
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
import com.bean.RspIrRuleAddInfo;
import com.bean.RspIrRuleDelInfo;
import com.bean.RspIrRuleLstInfo;
import com.bean.RspIrStyKeyLstInfo;
import com.bean.RspIrStyLstInfo;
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

public class MaSmartRemoteSubRemoteKeyRuleActivity extends MaBaseFragmentActivity {

    /**
     * Sent as the top-level Id of every request; replies whose Id differs are ignored by the
     * handler.
     */
    private String m_strDevId;
    /**
     * Sent as the inner Id of every request payload.
     */
    private String m_strSubDevId;
    /**
     * Rule limit taken from the rule list reply; it stays 0 until that reply arrives.
     */
    private int m_s32MaxRule;
    private KeyAdapter m_ruleAdapter;
    /**
     * Points at the key spinner of the most recently opened add dialog; key list replies rebuild
     * it only when it is non-null.
     */
    private Spinner m_spinnerRemoteKey;
    /**
     * Dismissed by the handler when an add reply reports success, so the dialog stays open after a
     * failed add.
     */
    private AlertDialog m_addKeyRuleDialog;
    private AlertDialog m_editKeyRuleDialog;
    /**
     * Index of the device chosen in the add dialog, or -1 for none; sent as Index when asking for
     * keys and as Number when adding a rule.
     */
    private int m_s32AddRuleSelectDev;
    /**
     * Key number chosen in the add dialog, or -1 for none; reset to -1 whenever a new key list
     * arrives.
     */
    private int m_s32AddRuleSelectKey;
    /**
     * Real rules followed by one null element that the adapter draws as the add row, so size()-1
     * is the rule count.
     */
    private List<RspIrRuleLstInfo.DataBean.RspIrRuleLstBean.Rule> m_listKeyRule;
    private List<RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean> m_listDev;
    /**
     * Keys of the currently chosen device, in the order the key spinner lists them after its
     * placeholder entry.
     */
    private List<RspIrStyKeyLstInfo.DataBean.RspIrStyKeyLstBean.KeyBean> m_listSelectDevKey;
    private LoadingDialog m_loadingDialog;
    /**
     * Read from the intent with a default of 0 and sent as Type in the add request.
     */
    private int m_s32DevType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_smart_remote_sub_remote_key_rule);
        setBackButton();
        setTitle(R.string.title_rule);
        ListView lvRules = (ListView) findViewById(R.id.lv_rules);
        m_loadingDialog = new LoadingDialog(this);
        m_listKeyRule = new ArrayList<>();
        m_listDev = new ArrayList<>();
        m_listSelectDevKey = new ArrayList<>();
        m_ruleAdapter = new KeyAdapter();
        lvRules.setAdapter(m_ruleAdapter);
        //获取智能遥控子设备编号
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_strSubDevId = intent.getStringExtra("SUB_DEV_ID");
        m_s32DevType = intent.getIntExtra("SUB_DEV_TYPE", 0);
        // Starts the chain: the remote list reply triggers the rule list request, which fills the
        // list view.
        getSubDevList();

        lvRules.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // Only the last row, the null add entry, reacts to a plain tap. Until the first
                // rule list reply the list is empty, so no row can be tapped.
                if (m_listKeyRule.size() == position+1) {
                    // With a limit of 4 and four rules the list has size 5; tapping position 4
                    // gives 4 >= 4, so the tip is shown instead of the dialog.
                    if (m_listKeyRule.size()-1 >= m_s32MaxRule) {
                        ToastUtil.showTips(getString(R.string.my_home_add_mission_go_online));
                    } else {
                        //添加规则对话框
                        showAddKeyRuleDialog();
                    }
                }
            }
        });
        lvRules.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
                // Long press edits only real rules, never the add row; returning true consumes the
                // long press so a plain click is not also delivered.
                if (m_listKeyRule.size() != position+1) {
                    editKeyRuleDialog(m_listKeyRule.get(position));
                }
                return true;
            }
        });
    }

    //获取子设备列表
    private void getSubDevList(){
        // The loading dialog is cancelled by the handler on the next JSON message, whatever its
        // Id.
        m_loadingDialog.show();
        try {

            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            // Numeric command type and the 255 below are sent exactly as the device protocol
            // expects; their meaning is not shown here.
            jsonItem.put("Type", 34603024);
            JSONObject jsonLst= new JSONObject();
            jsonLst.put("Id", m_strSubDevId);
            jsonLst.put("Type", 255);
            jsonItem.put("CmdIrStyLst", jsonLst);
            jsonArray.put(jsonItem);
            obj.put("Data", jsonArray);

            // getBytes() without an argument encodes with the platform default charset.
            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler, bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All request replies arrive here on the main thread; returning false lets the Handler's own
     * handleMessage run afterwards, which for a plain Handler does nothing.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg){
            LogUtil.d("handleMessage");
            if (msg.what == NetManage.MSG_JSON){
                // Cancelled before the Id check, so any JSON reply, even one for another device,
                // closes the loading dialog.
                if (m_loadingDialog.isShowing()) {
                    m_loadingDialog.cancel();
                }
                RspInfo rsp;
                String strJsonData = (String)msg.obj;
                try {
                    // Parsed first as the common RspInfo to read Id and the first data Type, then
                    // reparsed as the concrete reply class chosen by that Type.
                    rsp = JsonUtil.stringToClass(strJsonData, RspInfo.class);
                    LogUtil.d("rsp=" + rsp.getId());
                    if (m_strDevId.equals(rsp.getId())) {
                        long s64Type = rsp.getData().get(0).getType();
                        // A reply of this type carries a plain status, where 0 counts as success
                        // and any other value as failure.
                        if (s64Type == 2147483648L) {
                            RspDefInfo rspDef = JsonUtil.stringToClass(strJsonData, RspDefInfo.class);
                            if (rspDef.getData().get(0).getRspDef().getStatus() == 0) {
                                ToastUtil.showTips(R.string.all_ctrl_success);
                            } else {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        } else if (s64Type == 2182086697L) {
                            //获取智能遥控子设备联动规则列表
                            m_listKeyRule.clear();
                            // Any exception after the clear above leaves the list empty, so not
                            // even the add row is shown.
                            RspIrRuleLstInfo rspIrRuleLstInfo = JsonUtil.stringToClass(strJsonData, RspIrRuleLstInfo.class);
                            RspIrRuleLstInfo.DataBean dataBean = rspIrRuleLstInfo.getData().get(0);
                            m_listKeyRule.addAll(dataBean.getRspIrRuleLst().getRules());
                            // Trailing null is the add-row marker that getView, the click
                            // listeners and the limit check all rely on.
                            m_listKeyRule.add(null);
                            m_s32MaxRule = dataBean.getIrRuleMax();
                            m_ruleAdapter.notifyDataSetChanged();
                        } else if (s64Type == 2182086672L) {
                            //智能遥控子设备列表
                            m_listDev.clear();
                            RspIrStyLstInfo rspIrStyLstInfo = JsonUtil.stringToClass(strJsonData, RspIrStyLstInfo.class);
                            RspIrStyLstInfo.DataBean dataBean = rspIrStyLstInfo.getData().get(0);
                            m_listDev.addAll(dataBean.getRspIrStyLst().getDevs());
                            //获取子设备的联动规则列表
                            getSubDevKeyRuleList();
                        } else if (s64Type == 2182086675L) {
                            //获取该智能遥控按键列表
                            m_s32AddRuleSelectKey = -1;
                            m_listSelectDevKey.clear();
                            RspIrStyKeyLstInfo rspIrStyKeyLst = JsonUtil.stringToClass(strJsonData, RspIrStyKeyLstInfo.class);
                            RspIrStyKeyLstInfo.DataBean dataBean = rspIrStyKeyLst.getData().get(0);
                            m_listSelectDevKey.addAll(dataBean.getRspIrStyKeyLst().getKeys());
                            // Null until the add dialog has been opened once; the keys are still
                            // stored for the add request's name lookup.
                            if (m_spinnerRemoteKey != null) {
                                // One extra slot for the "not selected" placeholder; keys A and B
                                // give {placeholder, A, B}.
                                String[] arrayKeys = new String[m_listSelectDevKey.size() + 1];
                                arrayKeys[0] = getString(R.string.all_not_selected);
                                for (int i = 0; i < m_listSelectDevKey.size(); i++) {
                                    arrayKeys[i+1] = m_listSelectDevKey.get(i).getName();
                                }
                                ArrayAdapter<String> adapter = new ArrayAdapter<>(MaSmartRemoteSubRemoteKeyRuleActivity.this, android.R.layout.simple_spinner_item, arrayKeys);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                m_spinnerRemoteKey.setAdapter(adapter);
                                m_spinnerRemoteKey.setSelection(0, false);
                                m_spinnerRemoteKey.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Spinner position p maps to key index p-1; with keys
                                        // numbered 5 and 9, picking position 2 selects key 9,
                                        // while position 0 selects none.
                                        if (position > 0) {
                                            //查找到key
                                            m_s32AddRuleSelectKey = m_listSelectDevKey.get(position-1).getKey();
                                        } else {
                                            m_s32AddRuleSelectKey = -1;
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                            }
                        } else if (s64Type == 2182086695L){
                            RspIrRuleAddInfo enterInfo = JsonUtil.stringToClass(strJsonData, RspIrRuleAddInfo.class);
                            // On failure the add dialog is left open so the user can retry with
                            // other values.
                            if (enterInfo.getData().get(0).getRspIrRuleAdd().isStatus()) {
                                m_addKeyRuleDialog.dismiss();
                                ToastUtil.showTips(R.string.all_ctrl_success);
                                //刷新联动规则列表
                                getSubDevKeyRuleList();
                            } else {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        } else if (s64Type == 2182086699L) {
                            //删除规则
                            RspIrRuleDelInfo rspIrRuleDelInfo = JsonUtil.stringToClass(strJsonData, RspIrRuleDelInfo.class);
                            // Deletion is confirmed by re-requesting the whole rule list rather
                            // than removing the row locally.
                            if (rspIrRuleDelInfo.getData().get(0).getRspIrRuleDel().isStatus()) {
                                ToastUtil.showTips(R.string.all_ctrl_success);
                                getSubDevKeyRuleList();
                            } else {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        } else {
                            LogUtil.d("s64Type" + s64Type);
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
     * Draws m_listKeyRule directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    class KeyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_listKeyRule.size();
        }

        @Override
        public RspIrRuleLstInfo.DataBean.RspIrRuleLstBean.Rule getItem(int position) {
            return m_listKeyRule.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //获取View
            View view = View.inflate(MaSmartRemoteSubRemoteKeyRuleActivity.this, R.layout.item_ma_remotel_key_rule, null);
            // Every row but the last is a real rule; getItem on the last position returns the null
            // marker and is never dereferenced here.
            if (m_listKeyRule.size() != position+1) {
                TextView tvIndex = (TextView) view.findViewById(R.id.tv_index);
                TextView tvType = (TextView) view.findViewById(R.id.tv_type);
                TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
                TextView tvKey = (TextView) view.findViewById(R.id.tv_key);
                TextView tvTime = (TextView) view.findViewById(R.id.tv_time);

                tvIndex.setText(""+getItem(position).getIndex());
                // Type 0 is shown with the study label; every other value gets the cloud label.
                if (getItem(position).getType() == 0) {
                    tvType.setText(getString(R.string.my_home_study_type));
                } else {
                    tvType.setText(getString(R.string.my_home_cloud_type));
                }
                // A rule's Number is matched against device Index; with no match, tvNum keeps the
                // text from the layout.
                for (RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean dev : m_listDev){
                    if (dev.getIndex() == getItem(position).getNumber()){
                        tvNum.setText(dev.getName());
                        break;
                    }
                }
                tvKey.setText(getItem(position).getName());
                tvTime.setText(""+getItem(position).getSec());

            } else {
                //添加规则
                LinearLayout llRule = (LinearLayout) view.findViewById(R.id.ll_rule);
                ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);

                // The add row hides the rule fields and only shows the add icon.
                llRule.setVisibility(View.GONE);
                ivIcon.setImageResource(R.drawable.all_add_smart_remote);
            }
            return view;
        }
    }

    /**
     * Carries the rule to the shared click listener through the delete view's tag; each call
     * replaces m_editKeyRuleDialog, which that listener dismisses.
     */
    protected void editKeyRuleDialog(RspIrRuleLstInfo.DataBean.RspIrRuleLstBean.Rule rule) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_remote_key_rule_edit, null);
        TextView tvDeleteRule = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete_rule, m_onClickListener);
        tvDeleteRule.setTag(rule);
        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
        m_editKeyRuleDialog = builder.create();
        // Zero spacing on all four sides so the custom layout fills the dialog.
        m_editKeyRuleDialog.setView(view, 0, 0, 0, 0);
        m_editKeyRuleDialog.setCanceledOnTouchOutside(false);
        m_editKeyRuleDialog.show();
    }

    /**
     * Shared by the edit dialog's buttons and told apart by view id; the delete path reads the
     * rule back from the tag set in editKeyRuleDialog.
     */
    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_cancel:
                    m_editKeyRuleDialog.dismiss();
                    break;
                case R.id.tv_delete_rule:
                    // The edit dialog is closed before the confirm dialog opens, so only one
                    // dialog is on screen.
                    m_editKeyRuleDialog.dismiss();
                    RspIrRuleLstInfo.DataBean.RspIrRuleLstBean.Rule key = (RspIrRuleLstInfo.DataBean.RspIrRuleLstBean.Rule)view.getTag();
                    showSureDeleteDialog(key);
                    break;
            }
        }
    };

    /**
     * Resets only the device choice; the key choice is reset when a key list reply arrives.
     */
    private void showAddKeyRuleDialog(){
        m_s32AddRuleSelectDev = -1;
        View view = View.inflate(this, R.layout.dialog_remote_key_rule_add, null);
        Spinner spinnerRemote = (Spinner) view.findViewById(R.id.spinner_remote);
        m_spinnerRemoteKey = (Spinner) view.findViewById(R.id.spinner_remote_key);
        final EditText etDelay = (EditText)view.findViewById(R.id.et_delay);

        // Position 0 is a placeholder, so device i appears at spinner position i+1.
        String arrayDevs[] = new String[m_listDev.size()+1];
        arrayDevs[0] = getString(R.string.all_not_selected);
        for (int i=0; i < m_listDev.size(); i++){
            arrayDevs[i+1] = m_listDev.get(i).getName();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrayDevs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRemote.setAdapter(adapter);
        spinnerRemote.setSelection(0, false);
        spinnerRemote.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    // Choosing the device that is already selected does nothing; another device
                    // clears the key spinner to its placeholder and requests that device's keys.
                    if (m_s32AddRuleSelectDev != m_listDev.get(position-1).getIndex()) {
                        //查找到Index
                        m_s32AddRuleSelectDev = m_listDev.get(position-1).getIndex();

                        //先清空上一个选择的值
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(MaSmartRemoteSubRemoteKeyRuleActivity.this,
                                android.R.layout.simple_spinner_item,
                                new String[]{getString(R.string.all_not_selected)});
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // The old device's key names are removed at once so they are not offered
                        // while the new key list is loading.
                        m_spinnerRemoteKey.setAdapter(adapter);
                        //根据子设备编号获取该智能遥控支持的按键
                        getSubDevKeyList();
                    }
                } else {
                    // Going back to the placeholder clears the device and empties the key spinner,
                    // and no request is sent.
                    m_s32AddRuleSelectDev = -1;
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(MaSmartRemoteSubRemoteKeyRuleActivity.this,
                            android.R.layout.simple_spinner_item,
                            new String[]{getString(R.string.all_not_selected)});
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    m_spinnerRemoteKey.setAdapter(adapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Key spinner starts with only the placeholder until a device is chosen and its keys
        // arrive.
        ArrayAdapter<String> adapterKey = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,
                new String[]{getString(R.string.all_not_selected)});
        adapterKey.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spinnerRemoteKey.setAdapter(adapterKey);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        // A null listener here plus the click listener set after show() keeps the dialog open when
        // validation fails.
        builder.setPositiveButton(R.string.all_sure, null);
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        m_addKeyRuleDialog = builder.create();
        m_addKeyRuleDialog.setCanceledOnTouchOutside(false);
        m_addKeyRuleDialog.show();
        // getButton only returns the button after show(); the dialog is dismissed only by a
        // successful add reply.
        m_addKeyRuleDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked in order: device, key, then delay text, and each failure shows its own
                // tip.
                if (m_s32AddRuleSelectDev == -1) {
                    ToastUtil.showTips(getString(R.string.my_home_please_select_the_remote_control));
                } else if (m_s32AddRuleSelectKey == -1) {
                    ToastUtil.showTips(getString(R.string.my_home_please_select_the_remote_control_key));
                } else {
                    String strDelay = etDelay.getText().toString().trim();
                    if (TextUtils.isEmpty(strDelay)) {
                        ToastUtil.showTips(getString(R.string.my_home_please_input_control_delay_time));
                    } else {
                        // Only empty text is rejected before this point. Integer.parseInt throws
                        // NumberFormatException on non-digit or out-of-range text, which is
                        // caught here and answered with the same input prompt.
                        int s32Delay;
                        try {
                            s32Delay = Integer.parseInt(strDelay);
                        } catch (NumberFormatException e) {
                            ToastUtil.showTips(getString(R.string.my_home_please_input_control_delay_time));
                            return;
                        }
                        addKeyRule(s32Delay);
                    }
                }
            }
        });
    }

    //获取子设备支持的按键列表
    private void getSubDevKeyList(){
        // Uses m_s32AddRuleSelectDev as the Index, so it must be set before this call.
        m_loadingDialog.show();
        try {
            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("Type", 34603027);
            JSONObject jsonLst= new JSONObject();
            jsonLst.put("Id", m_strSubDevId);
            // Device Index, not its spinner position.
            jsonLst.put("Index", m_s32AddRuleSelectDev);
            jsonItem.put("CmdIrStyKeyLst", jsonLst);
            jsonArray.put(jsonItem);
            obj.put("Data", jsonArray);

            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler, bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addKeyRule(int s32Delay){
        m_loadingDialog.show();
        try {

            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("Type", 34603047);
            JSONObject jsonLst= new JSONObject();
            jsonLst.put("Id", m_strSubDevId);
            // Number and Key below come from the dialog choices and have already been checked to
            // be other than -1.
            jsonLst.put("Type", m_s32DevType);
            jsonLst.put("Number", m_s32AddRuleSelectDev);
            jsonLst.put("Key", m_s32AddRuleSelectKey);
            jsonLst.put("Valid", 1);
            jsonLst.put("Sec", s32Delay);
            // The chosen key is found by its number, which is not its place in the list.
            for (RspIrStyKeyLstInfo.DataBean.RspIrStyKeyLstBean.KeyBean key : m_listSelectDevKey) {
                // JSONObject.put replaces an earlier value, so if several keys share the number
                // the last name is sent; with no match, Name is left out.
                if (key.getKey() == m_s32AddRuleSelectKey) {
                    jsonLst.put("Name", key.getName());
                }
            }
            jsonItem.put("CmdIrRuleAdd", jsonLst);
            jsonArray.put(jsonItem);
            obj.put("Data", jsonArray);

            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler, bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called at start-up after the device list reply and after each successful add or delete; its
     * reply replaces the whole rule list.
     */
    private void getSubDevKeyRuleList(){
        m_loadingDialog.show();
        try {

            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("Type", 34603049);
            JSONObject jsonLst= new JSONObject();
            jsonLst.put("Id", m_strSubDevId);
            // Sent as a constant Index in every rule list request.
            jsonLst.put("Index", 255);
            jsonItem.put("CmdIrRuleLst", jsonLst);
            jsonArray.put(jsonItem);
            obj.put("Data", jsonArray);

            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler, bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirmation deletes by the rule's own Index, not by its row position.
     */
    private void showSureDeleteDialog(final RspIrRuleLstInfo.DataBean.RspIrRuleLstBean.Rule rule) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);

        // Prompt text and rule name are joined without a separator.
        builder.setMessage(getString(R.string.my_home_whether_to_delete)+rule.getName());
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteKeyRule(rule.getIndex());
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
     * Result comes back through m_handler, which refreshes the rule list on success and shows a
     * failure tip otherwise.
     */
    private void deleteKeyRule(int s32Index){
        m_loadingDialog.show();
        try {

            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("Type", 34603051);
            JSONObject jsonLst= new JSONObject();
            jsonLst.put("Id", m_strSubDevId);
            // s32Index is the rule's Index field as received in the rule list reply.
            jsonLst.put("Index", s32Index);
            jsonItem.put("CmdIrRuleDel", jsonLst);
            jsonArray.put(jsonItem);
            obj.put("Data", jsonArray);

            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler, bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
