/*
 * Shows the camera's storage card capacity, free space and status as one three-column row, and
 * lets a long press start a format. onCreate adds a column header, builds a prompt text view
 * without attaching it, asks the NetManage singleton for device info and starts the loading
 * animation. The handler's device-info reply stops the animation, inserts the prompt at index 1 of
 * the root layout and fills the row from the first block device entry. A long press on that row
 * opens a confirmation dialog whose confirm button asks NetManage to format the disk.
 */
package com.activity.defense;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterXmlParam;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDeviceInfo;
import com.struct.StructEavsBlockDevInfo;
import com.struct.StructXmlParam;
import com.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明：TF卡信息
 */
public class MaSettingIpcTfCardInfoActivity extends MaBaseActivity {
    private LinearLayout m_llRoot;
    private ListView m_lvSettingSystem;
    private ImageView m_ivLoading;
    private TextView m_tvPrompt;
    private List<StructXmlParam> m_listStructXmlParam;
    private AdapterXmlParam m_adapterXmlParam;
    private AnimationDrawable m_loadAnim;
    /**
     * Keeps the device info from the latest reply.
     */
    private StructDeviceInfo m_stDeviceInfo;
    
    AdapterView.OnItemLongClickListener m_onLongClickListener = new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The header view takes the first positions; returning false lets a long press on
                // it pass without a dialog.
                if (position < m_lvSettingSystem.getHeaderViewsCount()) {
                    return false;
                }
                // With a header added, the ListView wraps the adapter, so the ID comes from the
                // wrapper, which shifts positions past the header.
                showUserDialog(parent.getAdapter().getItemId(position));
                return true;
            }
        };
        private Handler m_handler = new Handler(new Handler.Callback() {
            
            public boolean handleMessage(Message msg) {
                // Any reply stops the loading animation before the message type is checked.
                changeState(0);
                switch (msg.what) {
                    case NetManage.MSG_DEV_INFO: {// 设备信息应答
                        m_listStructXmlParam.clear();
                        // 添加提示
                        m_llRoot.addView(m_tvPrompt, 1);
                        
                        // Only the first block device in the list is shown, so the reply must hold
                        // at least one entry.
                        m_stDeviceInfo = (StructDeviceInfo) msg.obj;
                        List<StructEavsBlockDevInfo> listEavsBlockDevInfo = m_stDeviceInfo
                                .getListEavsBlockDevInfo();
                        
                        StructXmlParam structEditItem = new StructXmlParam();
                        // Capacity and free space are turned into text by joining them with an
                        // empty string.
                        structEditItem.setTitle(listEavsBlockDevInfo.get(0)
                                .getCapacity()
                                + "");
                        structEditItem.setContent(listEavsBlockDevInfo.get(0)
                                .getFreeSpace()
                                + "");
                        String[] hddStatusName = getResources()
                                .getStringArray(R.array.HddStatusName);
                        // The existence value, cast to int, indexes HddStatusName, so it must fall
                        // within that array.
                        structEditItem
                                .setContent2(hddStatusName[((int) listEavsBlockDevInfo
                                        .get(0).getExist())]);
                        // 三列文本类型
                        structEditItem
                                .setType(24);
                        m_listStructXmlParam.add(structEditItem);
                        m_adapterXmlParam.notifyDataSetChanged();
                        
                        break;
                    }
                    
                    default:
                        break;
                }
                // Returning false passes the message on to the Handler's own handleMessage, which
                // is not overridden here.
                return false;
            }
        });
        
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_module_list_para);
            setTitle(R.string.setting_tf_card_info);
            setBackButton();
            
            m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
            m_ivLoading.setImageResource(android.R.color.transparent);
            m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
            
            m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
            
            m_llRoot = (LinearLayout) findViewById(R.id.ll_root);
            m_lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);
            View viewHead = LayoutInflater.from(this).inflate(
                    R.layout.item_head_three_column, null);
            // The header is added before setAdapter so the ListView wraps the adapter with it from
            // the start.
            m_lvSettingSystem.addHeaderView(viewHead);
            
            m_listStructXmlParam = new ArrayList<StructXmlParam>();
            m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
            m_lvSettingSystem.setAdapter(m_adapterXmlParam);
            m_lvSettingSystem.setOnItemLongClickListener(m_onLongClickListener);
            
            // Built here but attached only in the device-info reply, so the prompt appears
            // together with the data.
            m_tvPrompt = new TextView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are plain pixel values, 20 on the left and right.
            layoutParams.setMargins(20, 0, 20, 0);
            m_tvPrompt.setLayoutParams(layoutParams);
            m_tvPrompt.setText(R.string.setting_tf_card_info_prompt);
            m_tvPrompt.setGravity(Gravity.CENTER);
            m_tvPrompt.setTextSize(14);
            m_tvPrompt.setBackgroundResource(R.color.transparent);
            NetManage.getSingleton().reqGetDevInfo(m_handler);
            changeState(1);
        }
        
        private void showUserDialog(long id) {
            
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(R.string.all_tips);
            // The dialog shows the row ID plus one, so an ID of 0 reads as 1.
            builder.setMessage(getString(R.string.setting_tf_tips_format) + " "
                    + (id + 1) + "?");
            builder.setPositiveButton(R.string.all_sure,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // The format request is sent without a handler, so no reply updates
                            // this screen.
                            NetManage.getSingleton().fromatHdd();
                        }
                    });
            builder.setNegativeButton(R.string.all_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            Dialog alertDialog = builder.create();
            alertDialog.show();
        }
        
        /**
         * Unlike the loader in the network settings screen, this one becomes INVISIBLE and keeps
         * its layout space; there is no save button to toggle.
         */
        private void changeState(int state) {
            switch (state) {
                case 0:// 正常
                    m_loadAnim.stop();
                    m_ivLoading.setVisibility(View.INVISIBLE);
                    break;
                case 1:// 加载
                    m_ivLoading.setVisibility(View.VISIBLE);
                    m_loadAnim.start();
                    break;
                default:
                    break;
            }
        }
    }
