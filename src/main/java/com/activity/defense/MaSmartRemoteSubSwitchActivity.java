/*
 * Shows a grid of the switch endpoints passed in the SUB_DEVS extra, with buttons that open the
 * task and rule screens. Both buttons forward the main device id and the id of the first endpoint
 * in the list, so the list must not be empty when either button is pressed.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendevel.R;
import com.bean.RspDevLstInfo;
import com.util.ButtonUtil;

import java.util.List;

/**
 * 智能生活遥控设备(智能主机+远程开关)
 */
public class MaSmartRemoteSubSwitchActivity extends MaBaseActivity {
    /**
     * Main device id from IT_DEV_ID, forwarded unchanged to the task and rule screens.
     */
    private String m_strDevId;
    /**
     * Endpoints from the SUB_DEVS extra. The buttons use only the first one's id.
     */
    private List<RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean> m_listSwitchDevs;
    private DevAdapter m_devAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_smart_remote_sub_switch);
        setBackButton();
        setTitle(R.string.title_switch);
        GridView gvDev = (GridView) findViewById(R.id.gv_dev);
        ButtonUtil.setButtonListener(this, R.id.btn_task, m_onClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_rule, m_onClickListener);
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_listSwitchDevs = (List<RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean>) intent.getSerializableExtra("SUB_DEVS");
        m_devAdapter = new DevAdapter();
        gvDev.setAdapter(m_devAdapter);
    }

    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_rule:
                    Intent intentRule = new Intent(MaSmartRemoteSubSwitchActivity.this, MaSmartRemoteSubSwitchRuleActivity.class);
                    intentRule.putExtra("IT_DEV_ID", m_strDevId);
                    // The first endpoint is used no matter which grid cell is shown. get(0) throws
                    // on an empty list.
                    intentRule.putExtra("SUB_DEV_ID", m_listSwitchDevs.get(0).getId());
                    startActivity(intentRule);
                    break;
                case R.id.btn_task:
                    Intent intent = new Intent(MaSmartRemoteSubSwitchActivity.this, MaSmartRemoteSubSwitchTaskActivity.class);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("SUB_DEV_ID", m_listSwitchDevs.get(0).getId());
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * One grid cell per endpoint. Every cell shows the same switch label and icon because no
     * endpoint fields are read.
     */
    class DevAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_listSwitchDevs.size();
        }

        @Override
        public RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean getItem(int position) {
            return m_listSwitchDevs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on each call instead of reusing convertView.
            View view = View.inflate(MaSmartRemoteSubSwitchActivity.this, R.layout.item_ma_remotel_sub_switch, null);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            tvName.setText(getString(R.string.title_switch));
            iv_icon.setImageResource(R.drawable.device_default_on);
            return view;
        }
    }
}
