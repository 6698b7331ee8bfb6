/*
 * Shows the keys of one infrared remote sub-device under a main device and lets the user send, add
 * and delete them. Each of the four request methods builds a JSON request with the main device id
 * at the top and the sub-device id and index inside one Data item, shows the loading dialog, and
 * passes the bytes to NetManage with m_handler as the reply target. m_handler hides the loading
 * dialog, routes each reply by the Type of its first Data item, and requests the key list again
 * after a successful add or delete. After each key-list reply the list ends with a null
 * placeholder, which the adapter and click handlers treat as the add row.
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendevel.R;
import com.bean.RspDefInfo;
import com.bean.RspInfo;
import com.bean.RspIrStyKeyDelInfo;
import com.bean.RspIrStyKeyInfo;
import com.bean.RspIrStyKeyLstInfo;
import com.bean.RspIrStyKeySendInfo;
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

/**
 * 分控界面
 */
public class MaSmartRemoteSubRemoteInfoActivity extends MaBaseFragmentActivity {
    /**
     * Main device id from the IT_DEV_ID extra. Every request sends it as the top-level Id, and
     * replies whose Id differs are ignored.
     */
    private String m_strDevId;
    /**
     * Sub-device id from the SUB_DEV_ID extra, sent as the inner Id of every request.
     */
    private String m_strSubDevId;
    /**
     * Sub-device record from the SUB_DEV_INFO extra. It supplies the title and the Index sent with
     * each request, so onCreate needs this extra to be present.
     */
    private RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean m_SubDev;
    /**
     * Keys shown in the list. Once a key-list reply has arrived, a null placeholder for the add
     * row follows them. The list is rebuilt from scratch on each such reply.
     */
    private List<RspIrStyKeyLstInfo.DataBean.RspIrStyKeyLstBean.KeyBean> m_listKey;
    private KeyAdapter m_keyAdapter;

    /**
     * Shown when any request is sent and cancelled when any JSON reply arrives.
     */
    private LoadingDialog m_loadingDialog;
    /**
     * Key limit from the last key-list reply. It stays 0 until one arrives.
     */
    private int m_s32MaxKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_smart_remote_sub_remote_info);
        setBackButton();
        ListView lvKeys = (ListView) findViewById(R.id.lv_keys);
        m_loadingDialog = new LoadingDialog(this);
        m_listKey = new ArrayList<>();
        // The adapter reads m_listKey directly, so the list must exist before the adapter is
        // attached.
        m_keyAdapter = new KeyAdapter();
        lvKeys.setAdapter(m_keyAdapter);
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID"); //主设备id
        m_strSubDevId = intent.getStringExtra("SUB_DEV_ID"); //遥控设备索引
        m_SubDev = (RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean) intent.getSerializableExtra("SUB_DEV_INFO");
        setTitle(m_SubDev.getName());
        // Requests the key list at once. The reply fills m_listKey and appends the add row.
        getSubDevKeyList();
        lvKeys.setOnItemClickListener(new AdapterView.OnItemClickListener() { //发送按键
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last row is the null add placeholder. Example: 4 keys plus the placeholder
                // give size 5, so position 4 is the add row.
                if (m_listKey.size() == position + 1) {
                    // size - 1 counts only real keys. With 4 keys and a limit of 4, 3 >= 4 fails
                    // for 3 keys but 4 >= 4 holds here, so the add dialog is refused.
                    if (m_listKey.size() - 1 >= m_s32MaxKey) {
                        ToastUtil.showTips(getString(R.string.gateway_add_button_upper_limit));
                    } else {
                        showAddKeyDialog();
                    }
                } else {
                    // Any other row sends that entry's key code to the sub-device.
                    keySend(m_listKey.get(position).getKey());
                }
            }
        });
        lvKeys.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on the add row is ignored because its entry is null. Returning true
                // consumes the event so no click follows.
                if (m_listKey.size() != position + 1) {
                    editKeyDialog(m_listKey.get(position));
                }
                return true;
            }
        });
    }

    /**
     * Edit dialog for the key last long-pressed. It is replaced on each editKeyDialog call, and
     * the shared click listener dismisses whichever one is current.
     */
    private AlertDialog m_editKeyDialog;

    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel: //取消修改按键
                    m_editKeyDialog.dismiss();
                    break;
                case R.id.tv_delete_dev: //删除按键
                    m_editKeyDialog.dismiss();
                    // The key bean was stored as the delete view's tag when the edit dialog was
                    // built.
                    RspIrStyKeyLstInfo.DataBean.RspIrStyKeyLstBean.KeyBean key = (RspIrStyKeyLstInfo.DataBean.RspIrStyKeyLstBean.KeyBean) v.getTag();
                    showSureDeleteDialog(key);
                    break;
            }
        }
    };

    /**
     * 编辑按键对话框
     */
    protected void editKeyDialog(RspIrStyKeyLstInfo.DataBean.RspIrStyKeyLstBean.KeyBean dev) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_remote_key_edit, null);
        TextView tvDeleteDev = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete_dev, m_onClickListener);
        // The key is stored as a tag so the shared listener can tell which key the delete applies
        // to.
        tvDeleteDev.setTag(dev);
        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
        m_editKeyDialog = builder.create();
        // Zero spacing lets the inflated layout fill the dialog body.
        m_editKeyDialog.setView(view, 0, 0, 0, 0);
        m_editKeyDialog.setCanceledOnTouchOutside(false);
        m_editKeyDialog.show();
    }

    //按键对话框
    private AlertDialog m_addKeyDialog;

    /**
     * Asks for a key name, and confirming calls addKey with the trimmed text. The dialog is kept
     * in m_addKeyDialog so the add-reply branch of m_handler can dismiss it.
     */
    private void showAddKeyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText editText = new EditText(this);
        builder.setTitle(getString(R.string.gateway_enter_nickname_remote_control_key)).setView(editText);
        builder.setPositiveButton(getString(R.string.gateway_start_learning_code), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addKey(editText.getText().toString().trim());
            }
        });
        builder.setNegativeButton(R.string.all_cancel,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        m_addKeyDialog = builder.create();
        m_addKeyDialog.setCanceledOnTouchOutside(false);
        m_addKeyDialog.show();
    }

    /**
     * 添加按键
     */
    private void addKey(String name) {
        m_loadingDialog.show();
        try {
            // Request shape shared by all four senders is {Id: main device, Data: [{Type,
            // <command>: {Id, Index, ...}}]}. Here the command is CmdIrStyKey and it carries the
            // new Name.
            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("Type", 34603028);
            JSONObject jsonLst = new JSONObject();
            jsonLst.put("Id", m_strSubDevId);
            jsonLst.put("Index", m_SubDev.getIndex());
            jsonLst.put("Name", name);
            jsonItem.put("CmdIrStyKey", jsonLst);
            jsonArray.put(jsonItem);
            obj.put("Data", jsonArray);
            byte[] myByte = obj.toString().getBytes();
            // Nothing comes back from this call. The result arrives later in m_handler.
            NetManage.getSingleton().reqJson(m_handler, myByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按键发送
     */
    private void keySend(int key) {
        m_loadingDialog.show();
        try {
            // Same envelope as addKey, but the inner object carries the Key code under
            // CmdIrStyKeySend. The reply only produces a success or failure tip.
            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("Type", 34603032);
            JSONObject jsonLst = new JSONObject();
            jsonLst.put("Id", m_strSubDevId);
            jsonLst.put("Index", m_SubDev.getIndex());
            jsonLst.put("Key", key);
            jsonItem.put("CmdIrStyKeySend", jsonLst);
            jsonArray.put(jsonItem);
            obj.put("Data", jsonArray);
            byte[] myByte = obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler, myByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取根据子设备获取按键列表
     */
    private void getSubDevKeyList() {
        m_loadingDialog.show();
        try {
            // The inner object holds only Id and Index under CmdIrStyKeyLst. The reply replaces
            // both m_listKey and m_s32MaxKey.
            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("Type", 34603027);
            JSONObject jsonLst = new JSONObject();
            jsonLst.put("Id", m_strSubDevId);
            jsonLst.put("Index", m_SubDev.getIndex());
            jsonItem.put("CmdIrStyKeyLst", jsonLst);
            jsonArray.put(jsonItem);
            obj.put("Data", jsonArray);
            byte[] myByte = obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler, myByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //确定删除对话框
    private void showSureDeleteDialog(final RspIrStyKeyLstInfo.DataBean.RspIrStyKeyLstBean.KeyBean key) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        // The key name is appended directly after the prompt text.
        builder.setMessage(getString(R.string.my_home_whether_to_delete) + key.getName());
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletion is identified by key code, not by list position.
                deleteKey(key.getKey());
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
     * 删除按键
     */
    private void deleteKey(int key) {
        m_loadingDialog.show();
        try {
            // Sends the key code under CmdIrStyKeyDel. On a successful reply the list is fetched
            // again rather than edited locally.
            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("Type", 34603030);
            JSONObject jsonLst = new JSONObject();
            jsonLst.put("Id", m_strSubDevId);
            jsonLst.put("Index", m_SubDev.getIndex());
            jsonLst.put("Key", key);
            jsonItem.put("CmdIrStyKeyDel", jsonLst);
            jsonArray.put(jsonItem);
            obj.put("Data", jsonArray);
            byte[] myByte = obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler, myByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives every reply for this screen and routes it by the Type of the first Data item.
     * Returning false leaves the message to the Handler's own handleMessage as well.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.d("handleMessage");
            if (msg.what == NetManage.MSG_JSON) {
                // Any JSON reply ends the wait, whether or not it belongs to this device.
                if (m_loadingDialog.isShowing()) {
                    m_loadingDialog.cancel();
                }
                String strJsonData = (String) msg.obj;
                try {
                    RspInfo rsp = JsonUtil.stringToClass(strJsonData, RspInfo.class);
                    LogUtil.d("rsp=" + rsp.getId());
                    // Replies for other main devices are dropped, but only after the loading
                    // dialog is hidden.
                    if (m_strDevId.equals(rsp.getId())) {
                        long s64Type = rsp.getData().get(0).getType(); //获取类型
                        // Generic reply, parsed as RspDefInfo, where Status 0 counts as success.
                        if (s64Type == 2147483648L) {
                            RspDefInfo rspDef = JsonUtil.stringToClass(strJsonData, RspDefInfo.class);
                            if (rspDef.getData().get(0).getRspDef().getStatus() == 0) {
                                ToastUtil.showTips(R.string.all_ctrl_success);
                            } else {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        } else if (s64Type == 2182086675L) {
                            // Key-list reply. The list is cleared first so the old keys and the
                            // old placeholder do not remain.
                            m_listKey.clear();
                            RspIrStyKeyLstInfo rspIrStyKeyLst = JsonUtil.stringToClass(strJsonData, RspIrStyKeyLstInfo.class);
                            RspIrStyKeyLstInfo.DataBean dataBean = rspIrStyKeyLst.getData().get(0);

                            m_listKey.addAll(dataBean.getRspIrStyKeyLst().getKeys());
                            // Null placeholder for the add row. The adapter and click handlers
                            // detect it by last position, not by testing for null.
                            m_listKey.add(null);
                            m_s32MaxKey = dataBean.getRspIrStyKeyLst().getMaxStyKeys();
                            m_keyAdapter.notifyDataSetChanged();
                        } else if (s64Type == 2182086676L) {
                            // Add reply. The name dialog is closed, and on success the list is
                            // reloaded so the new key appears.
                            m_addKeyDialog.dismiss();
                            RspIrStyKeyInfo rspIrStyKeyInfo = JsonUtil.stringToClass(strJsonData, RspIrStyKeyInfo.class);
                            RspIrStyKeyInfo.DataBean.RspIrStyKeyBean rspIrStyKey = rspIrStyKeyInfo.getData().get(0).getRspIrStyKey();
                            if (rspIrStyKey.isStatus()) {
                                ToastUtil.showTips(R.string.all_ctrl_success);
                                getSubDevKeyList();
                            }else{
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        } else if (s64Type == 2182086680L) {
                            // Send reply. It only produces a tip; the list is left unchanged.
                            RspIrStyKeySendInfo rspIrStyKeySendInfo = JsonUtil.stringToClass(strJsonData, RspIrStyKeySendInfo.class);
                            RspIrStyKeySendInfo.DataBean.RspIrStyKeySendBean rspIrStyKeySend = rspIrStyKeySendInfo.getData().get(0).getRspIrStyKeySend();
                            if (rspIrStyKeySend.isStatus()) {
                                ToastUtil.showTips(R.string.all_ctrl_success);
                            }else{
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        } else if (s64Type == 2182086678L) {
                            // Delete reply. On success the list is reloaded from the device.
                            RspIrStyKeyDelInfo rspIrStyKeyDelInfo = JsonUtil.stringToClass(strJsonData, RspIrStyKeyDelInfo.class);
                            RspIrStyKeyDelInfo.DataBean.RspIrStyKeyDelBean rspIrStyKeyDel = rspIrStyKeyDelInfo.getData().get(0).getRspIrStyKeyDel();
                            if (rspIrStyKeyDel.isStatus()) {
                                ToastUtil.showTips(R.string.all_ctrl_success);
                                getSubDevKeyList();
                            }else{
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        } else {
                            // Unrecognised types are only logged.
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
     * Binds m_listKey to list rows, inflating a new row on each call. The last row is drawn as the
     * add entry.
     */
    class KeyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count includes the add placeholder, so it is one more than the number of real
            // keys.
            return m_listKey.size();
        }

        @Override
        public RspIrStyKeyLstInfo.DataBean.RspIrStyKeyLstBean.KeyBean getItem(int position) {
            return m_listKey.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(MaSmartRemoteSubRemoteInfoActivity.this, R.layout.item_ma_remotel_key, null);
            // The last position holds the null placeholder, so it gets the add label and icon
            // instead of data from getItem.
            if (m_listKey.size() == position + 1) {
                TextView tvName = (TextView) view.findViewById(R.id.tv_name);
                ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                tvName.setText(getString(R.string.sms_index_add));
                iv_icon.setImageResource(R.drawable.all_add_smart_remote);
            } else {
                TextView tvName = (TextView) view.findViewById(R.id.tv_name);
                ImageView view1 = (ImageView) view.findViewById(R.id.iv_icon);
                // Regular rows show only the key name and keep the layout's own icon.
                tvName.setText(getItem(position).getName());
            }
            return view;
        }
    }
}
