package com.quarevex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendevel.R;
import com.bean.RspDefInfo;
import com.bean.RspInfo;
import com.bean.RspIrCloudKeyLstInfo;
import com.bean.RspIrCloudKeySendInfo;
import com.bean.RspIrCloudLstInfo;
import com.seldeto.manage.NetManage;
import com.util.JsonUtil;
import com.util.LogUtil;
import com.util.ToastUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Grid of the cloud code remotes under one IR remote: remotes whose codes come from the cloud
 * code library rather than being learned. Tapping one loads its keys into a list dialog, and
 * tapping a key sends it. Nothing is kept locally; every list comes from the device.
 */
public class MaSmartRemoteCloudFragment extends MaBaseFragment {

    // Command types of the cloud code remotes, in the IR remote's 0x21000xx range. Each reply
    // type is its request type with 0x80000000 added.
    private final int CMD_IR_CLOUD_LST = 0x2100020;
    private final int CMD_IR_CLOUD_KEY_LST = 0x2100021;
    private final int CMD_IR_CLOUD_KEY_SEND = 0x2100022;

    private List<RspIrCloudLstInfo.DataBean.RspIrCloudLstBean.DevBean> m_listDev;
    private List<RspIrCloudKeyLstInfo.DataBean.RspIrCloudKeyLstBean.KeyBean> m_listKey;
    private DevAdapter m_devAdapter;
    private KeyAdapter m_keyAdapter;
    private int[] arrayDevIcom;
    private String m_strDevId;
    private String m_strSubDevId;
    /**
     * The cloud remote whose keys are requested or shown; null until one is tapped.
     */
    private RspIrCloudLstInfo.DataBean.RspIrCloudLstBean.DevBean m_selectDev;
    private AlertDialog m_keyDialog;
    private LoadingDialog m_loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cloud grid has the same shape as the learn grid, so it shares its layout.
        View view = inflater.inflate(R.layout.fragment_ma_smart_remote_learn, container, false);
        GridView gvDev = (GridView) view.findViewById(R.id.gv_dev);
        m_listDev = new ArrayList<>();
        m_listKey = new ArrayList<>();
        m_devAdapter = new DevAdapter();
        m_keyAdapter = new KeyAdapter();
        m_loadingDialog = new LoadingDialog(getContext());
        gvDev.setAdapter(m_devAdapter);
        gvDev.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The keys are asked for first; the key dialog opens when they arrive.
                m_selectDev = m_listDev.get(position);
                getCloudKeyList(m_selectDev.getIndex());
            }
        });

        // Same type numbering and icons as the learn tab: type i uses arrayDevIcom[i - 1].
        arrayDevIcom = new int[]{R.drawable.remote_device_air, R.drawable.remote_device_tv, R.drawable.remote_device_stb
                , R.drawable.remote_device_iptv, R.drawable.remote_device_dvd, R.drawable.remote_device_sound, R.drawable.remote_device_fans, R.drawable.remote_device_light};
        getCloudDevList();
        return view;
    }

    /**
     * Must be set before the view is created, because onCreateView requests the list with this id.
     * The handler compares every reply with it, so it cannot be null.
     */
    public void setDevId(String devId) {
        this.m_strDevId = devId;
    }

    /**
     * Must be set before the view is created. Every request sends it as the inner Id.
     */
    public void setSubDevId(String devId) {
        this.m_strSubDevId = devId;
    }

    /**
     * Asks for the cloud code remotes of m_strSubDevId. The reply fills m_listDev.
     */
    private void getCloudDevList() {
        m_loadingDialog.show();
        try {
            // 组装命令ID
            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();

            JSONObject jsonItem = new JSONObject();
            jsonItem.put("Type", CMD_IR_CLOUD_LST);

            JSONObject jsonLst = new JSONObject();
            jsonLst.put("Id", m_strSubDevId);
            // 255 asks for the remotes of every device type, as in the learn tab.
            jsonLst.put("Type", 255);
            jsonItem.put("CmdIrCloudLst", jsonLst);

            jsonArray.put(jsonItem);
            obj.put("Data", jsonArray);
            byte[] bytesJson = obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler, bytesJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * s32Index is the cloud remote's server-side Index, not its grid position.
     */
    private void getCloudKeyList(int s32Index) {
        m_loadingDialog.show();
        try {
            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();

            JSONObject jsonItem = new JSONObject();
            jsonItem.put("Type", CMD_IR_CLOUD_KEY_LST);

            JSONObject jsonLst = new JSONObject();
            jsonLst.put("Id", m_strSubDevId);
            jsonLst.put("Index", s32Index);
            jsonItem.put("CmdIrCloudKeyLst", jsonLst);

            jsonArray.put(jsonItem);
            obj.put("Data", jsonArray);
            byte[] bytesJson = obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler, bytesJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends key s32Key (the key number from the key list, not the row) of cloud remote s32Index.
     */
    private void keySend(int s32Index, int s32Key) {
        m_loadingDialog.show();
        try {
            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();

            JSONObject jsonItem = new JSONObject();
            jsonItem.put("Type", CMD_IR_CLOUD_KEY_SEND);

            JSONObject jsonLst = new JSONObject();
            jsonLst.put("Id", m_strSubDevId);
            jsonLst.put("Index", s32Index);
            jsonLst.put("Key", s32Key);
            jsonItem.put("CmdIrCloudKeySend", jsonLst);

            jsonArray.put(jsonItem);
            obj.put("Data", jsonArray);
            byte[] bytesJson = obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler, bytesJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built with the fragment on the main thread, so replies are handled there and may touch views.
     */
    Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            LogUtil.d("handleMessage");
            //设备返回的JSON数据
            if (message.what == NetManage.MSG_JSON) {
                if (m_loadingDialog.isShowing()) {
                    m_loadingDialog.cancel();
                }
                String strJsonData = (String) message.obj;
                try {
                    RspInfo rsp = JsonUtil.stringToClass(strJsonData, RspInfo.class);
                    LogUtil.d("rsp=" + rsp.getId());
                    // Replies for any other device id are dropped.
                    if (m_strDevId.equals(rsp.getId())) {
                        long s64Type = rsp.getData().get(0).getType();
                        if (s64Type == 0x80000000L) {
                            RspDefInfo rspDef = JsonUtil.stringToClass(strJsonData, RspDefInfo.class);
                            if (rspDef.getData().get(0).getRspDef().getStatus() == 0) {
                                ToastUtil.showTips(R.string.all_ctrl_success);
                            } else {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        } else if (s64Type == 0x82100020L) {
                            //云码遥控列表
                            m_listDev.clear();
                            RspIrCloudLstInfo rspIrCloudLstInfo = JsonUtil.stringToClass(strJsonData, RspIrCloudLstInfo.class);
                            RspIrCloudLstInfo.DataBean.RspIrCloudLstBean rspIrCloudLst = rspIrCloudLstInfo.getData().get(0).getRspIrCloudLst();
                            // A device without cloud remotes may leave Devs out.
                            if (rspIrCloudLst != null && rspIrCloudLst.getDevs() != null) {
                                m_listDev.addAll(rspIrCloudLst.getDevs());
                            }
                            if (m_listDev.isEmpty()) {
                                ToastUtil.showTips(R.string.remote_cloud_no_dev);
                            }
                            m_devAdapter.notifyDataSetChanged();
                        } else if (s64Type == 0x82100021L) {
                            //云码遥控按键列表
                            m_listKey.clear();
                            RspIrCloudKeyLstInfo rspIrCloudKeyLstInfo = JsonUtil.stringToClass(strJsonData, RspIrCloudKeyLstInfo.class);
                            RspIrCloudKeyLstInfo.DataBean.RspIrCloudKeyLstBean rspIrCloudKeyLst = rspIrCloudKeyLstInfo.getData().get(0).getRspIrCloudKeyLst();
                            if (rspIrCloudKeyLst != null && rspIrCloudKeyLst.getKeys() != null) {
                                m_listKey.addAll(rspIrCloudKeyLst.getKeys());
                            }
                            m_keyAdapter.notifyDataSetChanged();
                            if (m_listKey.isEmpty()) {
                                ToastUtil.showTips(R.string.remote_cloud_no_key);
                            } else if (m_selectDev != null) {
                                showKeyDialog(m_selectDev);
                            }
                        } else if (s64Type == 0x82100022L) {
                            RspIrCloudKeySendInfo rspIrCloudKeySendInfo = JsonUtil.stringToClass(strJsonData, RspIrCloudKeySendInfo.class);
                            RspIrCloudKeySendInfo.DataBean.RspIrCloudKeySendBean rspIrCloudKeySend = rspIrCloudKeySendInfo.getData().get(0).getRspIrCloudKeySend();
                            if (rspIrCloudKeySend.isStatus()) {
                                ToastUtil.showTips(R.string.all_ctrl_success);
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

    @Override
    public void onDestroy() {
        if (m_loadingDialog.isShowing()) {
            m_loadingDialog.cancel();
        }
        if (m_keyDialog != null && m_keyDialog.isShowing()) {
            m_keyDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Key list of one cloud remote. It stays open so several keys can be sent in a row; each tap
     * sends one key.
     */
    private void showKeyDialog(final RspIrCloudLstInfo.DataBean.RspIrCloudLstBean.DevBean dev) {
        // Only one key dialog at a time: a new key list replaces the one shown.
        if (m_keyDialog != null && m_keyDialog.isShowing()) {
            m_keyDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(dev.getName());
        View view = View.inflate(getActivity(), R.layout.dialog_list, null);
        ListView listView = view.findViewById(R.id.listview);
        listView.setAdapter(m_keyAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                keySend(dev.getIndex(), m_listKey.get(position).getKey());
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setView(view);
        m_keyDialog = builder.create();
        m_keyDialog.setCanceledOnTouchOutside(false);
        m_keyDialog.show();
    }

    /**
     * Grid adapter over m_listDev: one cell per cloud remote, with its type's icon.
     */
    class DevAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_listDev.size();
        }

        @Override
        public RspIrCloudLstInfo.DataBean.RspIrCloudLstBean.DevBean getItem(int position) {
            return m_listDev.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(getActivity(), R.layout.item_ma_remotel, null);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            tvName.setText(getItem(position).getName());
            int s32Type = getItem(position).getType();
            // Types outside 1..arrayDevIcom.length get the generic remote icon.
            if (s32Type <= arrayDevIcom.length && s32Type >= 1) {
                ivIcon.setImageResource(arrayDevIcom[s32Type - 1]);
            } else {
                ivIcon.setImageResource(R.drawable.remote_learn);
            }
            return view;
        }
    }

    /**
     * List adapter over m_listKey, one row per key name.
     */
    class KeyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_listKey.size();
        }

        @Override
        public RspIrCloudKeyLstInfo.DataBean.RspIrCloudKeyLstBean.KeyBean getItem(int position) {
            return m_listKey.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(getActivity(), R.layout.item_ma_remotel_key, null);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            tvName.setText(getItem(position).getName());
            return view;
        }
    }
}
