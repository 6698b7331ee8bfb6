/*
 * Shows the infrared sub-remotes stored under one device as a grid, and lets the user add, rename
 * and delete them by sending JSON commands through NetManage. Each of getSubDevList, addSubDev,
 * deleteSubDev and editSubDevName shows the shared loading dialog and sends one command. That
 * command carries m_strDevId as the top-level Id and m_strSubDevId inside the command body.
 * Replies arrive on m_handler, which cancels the dialog and branches on the reply's Type. A
 * successful add, rename or delete triggers a fresh list request. The list reply rebuilds
 * m_listDev with a trailing null that DevAdapter draws as the add tile. setDevId and setSubDevId
 * must be called before the view is created, because onCreateView sends the list request at once.
 */
package com.quarevex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaSmartRemoteSubRemoteInfoActivity;
import com.zendevel.R;
import com.bean.RspDefInfo;
import com.bean.RspInfo;
import com.bean.RspIrStyDelInfo;
import com.bean.RspIrStyLstInfo;
import com.bean.RspIrStyNameInfo;
import com.bean.RspIrStyNewInfo;
import com.seldeto.manage.NetManage;
import com.util.JsonUtil;
import com.util.LogUtil;
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.view.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaSmartRemoteLearnFragment extends MaBaseFragment {

    /**
     * Sub-devices from the last list reply followed by one null entry that stands for the add
     * tile, so the real device count is size()-1; an empty server list still leaves one tile.
     */
    private List<RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean> m_listDev;
    private DevAdapter m_devAdapter;
    /**
     * Type names offered in the add dialog; entry i pairs with arrayDevIcom[i] and is sent to the
     * device as Type i+1, so both arrays must keep the same length and order.
     */
    private String[] arrayDevType;
    private int[] arrayDevIcom;
    private String m_strDevId;
    private String m_strSubDevId;
    /**
     * Tells showEditNameDialog whether confirming sends a create command or a rename command.
     */
    private final int MODE_ADD_SUB_DEV = 1;
    private final int MODE_EDIT_SUB_DEV_NAME = 2;
    /**
     * One dialog shared by all requests: each request shows it, and any JSON message reaching
     * m_handler cancels it.
     */
    private LoadingDialog m_loadingDialog ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ma_smart_remote_learn, container, false);
        GridView gvDev = (GridView) view.findViewById(R.id.gv_dev);
        m_listDev = new ArrayList<>();
        m_devAdapter = new DevAdapter();
        m_loadingDialog = new LoadingDialog(getContext());
        gvDev.setAdapter(m_devAdapter);
        gvDev.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With 3 devices the list holds 4 entries and position 3 is the sentinel tile, so
                // position + 1 == size() picks out the add tile.
                if (m_listDev.size() == position + 1) {//表示点击了添加设备的item
                    // size()-1 counts real devices; e.g. with a limit of 8 and 8 devices the list
                    // size is 9, 8 >= 8 holds and adding is refused.
                    if (m_listDev.size()-1 >= m_s32MaxDev) {
                        ToastUtil.showTips("添加设备已到达上限,请删除后再添加");
                    } else {
                        showSelectTypeDialog();
                    }
                }else {
                    //跳转到子设备的控制页面
                    Intent intent = new Intent (getContext(),MaSmartRemoteSubRemoteInfoActivity.class);
                    intent.putExtra("IT_DEV_ID",m_strDevId);
                    intent.putExtra("SUB_DEV_ID",m_strSubDevId);
                    Bundle bundle = new Bundle();
                    // The detail activity gets both ids plus the tapped DevBean; the sentinel
                    // position never reaches this branch, so a null is never passed.
                    bundle.putSerializable("SUB_DEV_INFO", (Serializable) m_listDev.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });
        gvDev.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The add tile has no menu; returning true consumes the long press so the plain
                // click handler does not also fire.
                if (m_listDev.size() != position + 1) {
                    editDeviceDialog(m_listDev.get(position));
                }
                return true;
            }
        });

        arrayDevType = new String[]{"空调", "电视", "机顶盒", "IPTV", "DVD", "音响", "风扇", "灯具"};
        arrayDevIcom = new int[]{R.drawable.remote_device_air, R.drawable.remote_device_tv, R.drawable.remote_device_stb
                , R.drawable.remote_device_iptv, R.drawable.remote_device_dvd, R.drawable.remote_device_sound, R.drawable.remote_device_fans, R.drawable.remote_device_light};
        // Sends the list request straight away, so m_strDevId and m_strSubDevId must already be
        // set by this point.
        getSubDevList();
        return view;
    }

    public void setDevId(String devId) {
        this.m_strDevId = devId;
    }

    public void setSubDevId(String devId) {
        this.m_strSubDevId = devId;
    }

    /**
     * Sub-device limit copied from the latest list reply; it stays 0 until that reply arrives.
     */
    private int m_s32MaxDev ;

    /**
     * Asks for the sub-device list; the reply is handled in m_handler, which replaces m_listDev
     * and m_s32MaxDev.
     */
    private void getSubDevList() {
        m_loadingDialog.show();
        try {
            // 组装命令ID
                JSONObject obj = new JSONObject();
                obj.put("Id", m_strDevId);
                JSONArray jsonArray = new JSONArray();

                JSONObject jsonItem = new JSONObject();
                jsonItem.put("Type",0x2100010);

                JSONObject jsonLst = new JSONObject();
                jsonLst.put("Id",m_strSubDevId);
                jsonLst.put("Type",255);
                jsonItem.put("CmdIrStyLst", jsonLst);

                jsonArray.put(jsonItem);
                obj.put("Data", jsonArray);
                // Android's default charset is UTF-8, so names containing Chinese text are sent as
                // UTF-8 bytes.
                byte[] bytesXml = obj.toString().getBytes();
                NetManage.getSingleton().reqJson(m_handler, bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * select is the position picked in the type dialog, not a device index; name is the trimmed
     * text from the name dialog.
     */
    private void addSubDev(int select, String name) {
        m_loadingDialog.show();
        try{
            // 组装命令ID
            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();

            JSONObject jsonItem = new JSONObject();
            jsonItem.put("Type",0x2100011);

            JSONObject jsonItemEp = new JSONObject();
            jsonItemEp.put("Id",m_strSubDevId);
            // Types are one-based: picking the first entry (position 0) sends Type 1, which
            // DevAdapter later draws with arrayDevIcom[0].
            jsonItemEp.put("Type",select+1);
            jsonItemEp.put("Name",name);
            jsonItem.put("CmdIrStyNew", jsonItemEp);

            jsonArray.put(jsonItem);

            obj.put("Data", jsonArray);
            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler, bytesXml);

        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * select is the device's own Index taken from its DevBean, not its position in the grid.
     */
    private void deleteSubDev(int select) {
        m_loadingDialog.show();
        try{
            // 组装命令ID
            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();

            JSONObject jsonItem = new JSONObject();
            jsonItem.put("Type",0x2100012);

            JSONObject jsonItemEp = new JSONObject();
            jsonItemEp.put("Id",m_strSubDevId);
            jsonItemEp.put("Index",select);
            jsonItem.put("CmdIrStyDel", jsonItemEp);

            jsonArray.put(jsonItem);

            obj.put("Data", jsonArray);
            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler, bytesXml);

        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Renames the sub-device whose server-side Index is select; a successful reply reloads the
     * whole list.
     */
    private void editSubDevName(int select,String name) {
        m_loadingDialog.show();
        try{
            // 组装命令ID
            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();

            JSONObject jsonItem = new JSONObject();
            jsonItem.put("Type",0x210001A);

            JSONObject jsonItemEp = new JSONObject();
            jsonItemEp.put("Id",m_strSubDevId);
            jsonItemEp.put("Index",select);
            jsonItemEp.put("Name",name);
            jsonItem.put("CmdIrStyName", jsonItemEp);

            jsonArray.put(jsonItem);

            obj.put("Data", jsonArray);
            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqJson(m_handler, bytesXml);

        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Built in a field initializer, so it is bound to the Looper of the thread that creates the
     * fragment; the list and adapter are only touched from here and from UI callbacks.
     */
    Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            LogUtil.d("handleMessage");
            //设备返回的JSON数据
            if (message.what == NetManage.MSG_JSON) {
                if( m_loadingDialog.isShowing()){
                    m_loadingDialog.cancel();
                }
                String strJsonData = (String)message.obj;
                try {
                    RspInfo rsp = JsonUtil.stringToClass(strJsonData, RspInfo.class) ;
                    LogUtil.d("rsp=" + rsp.getId());
                    // Replies for other devices are skipped; if m_strDevId is null, equals throws
                    // and the catch below swallows it.
                    if(m_strDevId.equals(rsp.getId())) {
                        // Only the first element of Data decides which branch runs.
                        long s64Type = rsp.getData().get(0).getType();
                        // Each specific reply Type below is its request Type plus 0x80000000, e.g.
                        // 0x2100010 becomes 0x82100010; the bare 0x80000000 is a generic reply
                        // whose Status 0 means success.
                        if(s64Type == 0x80000000L) {
                            RspDefInfo rspDef = JsonUtil.stringToClass(strJsonData, RspDefInfo.class);
                            if (rspDef.getData().get(0).getRspDef().getStatus() == 0) {
                                ToastUtil.showTips(R.string.all_ctrl_success);
                            } else {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        }else if(s64Type == 0x82100010L) {
                            //子设备列表
                            m_listDev.clear();
                            RspIrStyLstInfo  rspIrStyLstInfo = JsonUtil.stringToClass(strJsonData, RspIrStyLstInfo.class);
                            RspIrStyLstInfo.DataBean data = rspIrStyLstInfo.getData().get(0);
                            m_listDev.addAll(data.getRspIrStyLst().getDevs());
                            // Appended last so the add tile is always the final grid cell.
                            m_listDev.add(null);
                            m_s32MaxDev = data.getRspIrStyLst().getMaxStyDevs();
                            m_devAdapter.notifyDataSetChanged();
                        }else if(s64Type == 0x82100011L) {
                            RspIrStyNewInfo rspIrStyNewInfo = JsonUtil.stringToClass(strJsonData, RspIrStyNewInfo.class);
                            RspIrStyNewInfo.DataBean.RspIrStyNewBean rspIrStyNew  = rspIrStyNewInfo.getData().get(0).getRspIrStyNew();
                            // On success, reload the list so the grid shows the new sub-device,
                            // since the reply alone does not update m_listDev.
                            if(rspIrStyNew.isStatus()){
                                ToastUtil.showTips(R.string.all_ctrl_success);
                                getSubDevList();
                            }else{
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        }else if(s64Type == 0x8210001AL) {
                            RspIrStyNameInfo rspIrStyNameInfo = JsonUtil.stringToClass(strJsonData, RspIrStyNameInfo.class);
                            RspIrStyNameInfo.DataBean.RspIrStyNameBean rspIrStyName  = rspIrStyNameInfo.getData().get(0).getRspIrStyName();
                            if(rspIrStyName.isStatus()){
                                ToastUtil.showTips(R.string.all_ctrl_success);
                                getSubDevList();
                            }else{
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                    }else if(s64Type == 0x82100012L) {
                            RspIrStyDelInfo rspIrStyDelInfo = JsonUtil.stringToClass(strJsonData, RspIrStyDelInfo.class);
                            RspIrStyDelInfo.DataBean.RspIrStyDelBean rspIrStyDel  = rspIrStyDelInfo.getData().get(0).getRspIrStyDel();
                            if(rspIrStyDel.isStatus()){
                                ToastUtil.showTips(R.string.all_ctrl_success);
                                getSubDevList();
                            }else{
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        }else {
                        // Unknown reply types are only logged; the dialog has already been
                        // cancelled above.
                        LogUtil.d("s64Type" + s64Type);}

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Returning false also lets the Handler's own handleMessage run, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    @Override
    public void onDestroy() {
        // Closes a pending loading dialog so it is not left attached to a host that is going away.
        if(m_loadingDialog.isShowing()){
            m_loadingDialog.cancel();
        }
        super.onDestroy();
    }

    /**
     * Draws m_listDev; the last entry is the null sentinel and gets the fixed add icon and label
     * instead of DevBean data.
     */
    class DevAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_listDev.size();
        }

        @Override
        public RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean getItem(int position) {
            return m_listDev.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(getActivity(), R.layout.item_ma_remotel, null);
            // The sentinel check must come first, because getItem returns null at this position.
            if (m_listDev.size() == position + 1) {
                TextView tvName = (TextView) view.findViewById(R.id.tv_name);
                ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
                tvName.setText("添加设备");
                ivIcon.setImageResource(R.drawable.all_add_smart_remote);
            } else {
                TextView tvName = (TextView) view.findViewById(R.id.tv_name);
                ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
                tvName.setText(getItem(position).getName());
                int s32Type = getItem(position).getType();

                // Type 3 maps to arrayDevIcom[2]; a Type of 0 or above 8 falls back to the generic
                // remote_learn icon.
                if (s32Type <= arrayDevIcom.length && s32Type >= 1) {
                    ivIcon.setImageResource(arrayDevIcom[s32Type - 1]);
                } else {
                    ivIcon.setImageResource(R.drawable.remote_learn);
                }

            }
            return view;
        }
    }

    /**
     * Lists every entry of arrayDevType with the icon at the same index; the clicked position
     * becomes select in addSubDev.
     */
    class AddDevAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return arrayDevType.length;
        }

        @Override
        public String getItem(int position) {
            return arrayDevType[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(getActivity(), R.layout.item_ma_remotel_select_type, null);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            tvName.setText(arrayDevType[position]);
            ivIcon.setImageResource(arrayDevIcom[position]);
            return view;
        }
    }

    /**
     * Kept in a field so the list click listener, created before the dialog exists, can close it
     * later.
     */
    private AlertDialog m_selectTypeDialog;

    private void showSelectTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("请选择遥控器类型:");
        View view = View.inflate(getActivity(), R.layout.dialog_list, null);
        ListView listView = view.findViewById(R.id.listview);
        listView.setAdapter(new AddDevAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The type dialog closes first, then the name dialog opens in add mode with an
                // empty name.
                m_selectTypeDialog.dismiss();
                showEditNameDialog(MODE_ADD_SUB_DEV,position,"");
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setView(view);
        m_selectTypeDialog = builder.create();
        m_selectTypeDialog.setCanceledOnTouchOutside(false);
        m_selectTypeDialog.show();
    }

    /**
     * select is a type position in add mode and a server Index in rename mode; mode picks which
     * command the confirm button sends.
     */
    private void showEditNameDialog(int mode,int select,String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        EditText editText = new EditText(getContext());
        // Only rename mode passes a non-empty name, so only renaming pre-fills the field.
        if(!TextUtils.isEmpty(name)) {
            editText.setText(name);
        }
        builder.setTitle("请输入遥控器的名称:").setView(editText);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(mode==MODE_ADD_SUB_DEV) {
                    // Leading and trailing spaces are removed before sending.
                    addSubDev(select,editText.getText().toString().trim());
                }else{
                    editSubDevName(select,editText.getText().toString().trim());
                }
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
     * Stores the same DevBean as the tag of both the delete and rename views, so the shared
     * m_onClickListener can recover which device was pressed.
     */
    protected void editDeviceDialog(RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean dev) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.dialog_remote_edit, null);
        TextView tvDeleteDev = ViewUtil.setViewListener(view, R.id.tv_delete_dev,m_onClickListener);
        TextView tvEditDev = ViewUtil.setViewListener(view, R.id.tv_edit_dev,m_onClickListener);

        tvDeleteDev.setTag(dev);
        tvEditDev.setTag(dev);
        ViewUtil.setViewListener(view, R.id.tv_cancel,m_onClickListener);
        m_editDeviceDialog = builder.create();
        // Zero spacing lets the custom layout fill the dialog edge to edge.
        m_editDeviceDialog.setView(view, 0, 0, 0, 0);
        m_editDeviceDialog.setCanceledOnTouchOutside(false);
        m_editDeviceDialog.show();
    }

    private AlertDialog m_editDeviceDialog;

    /**
     * Serves the three views of the edit dialog and dispatches on view id; only the delete and
     * rename views carry a DevBean tag.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_cancel://取消
                    m_editDeviceDialog.dismiss();
                    break;
                case R.id.tv_delete_dev://删除
                {
                    m_editDeviceDialog.dismiss();
                    // Reads the tag set in editDeviceDialog; deletion still waits for the
                    // confirmation dialog.
                    RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean dev = (RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean)view.getTag();
                    showSureDeleteDialog(dev);
                }
                    break;
                case R.id.tv_edit_dev:
                {//修改名称
                    RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean dev = (RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean)view.getTag();
                    m_editDeviceDialog.dismiss();
                    // Opens the name dialog in rename mode with the device's current name and its
                    // server-side Index.
                    showEditNameDialog(MODE_EDIT_SUB_DEV_NAME,dev.getIndex(),dev.getName());
                }
                    break;

            }
        }
    };
    /**
     * Asks for confirmation by name; only the positive button sends the delete command, using the
     * device's Index.
     */
    private void showSureDeleteDialog(RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean dev) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.all_tips);
        builder.setMessage("是否要删除:"+dev.getName());
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSubDev(dev.getIndex());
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
}
