/*
 * Shows a list of four device setting screens and opens the tapped one, passing on the device id
 * this screen was started with. initListView pairs each entry of a label string array and an icon
 * typed array with an activity class, matching them by index. It stores the rows in one list and
 * gives that same list to the adapter, so a click position picks the row's class directly.
 */
package com.activity.panel.b2c;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.activity.panel.SettingAlarmInfoActivity;
import com.activity.panel.SettingRfidActivity;
import com.activity.panel.SettingSystemActivity;
import com.activity.panel.SettingTimeServerActivity;
import com.zendevel.R;

import java.util.ArrayList;

public class MaB2cSystemSettingActivity extends MaBaseActivity {

    /**
     * One menu row: the icon resource id, the label text and the activity class that a tap opens.
     */
    public class B2cIndexInfo {
        int s32IconId;
        String strMoudle;
        Class<?> clazz;
    }

    public class AdapterB2cIndex extends BaseAdapter {

        private Context m_context;
        private LayoutInflater m_inflater;
        private ArrayList<B2cIndexInfo> m_listB2nIndexInfos;

        public AdapterB2cIndex(Context context,
                ArrayList<B2cIndexInfo> listB2nIndexInfos) {
            m_context = context;
            m_inflater = LayoutInflater.from(m_context);
            m_listB2nIndexInfos = listB2nIndexInfos;
        }

        @Override
        public int getCount() {
            return m_listB2nIndexInfos.size();
        }

        @Override
        public B2cIndexInfo getItem(int s32Position) {
            return m_listB2nIndexInfos.get(s32Position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A row is inflated anew on every call and filled from getItem. The description view
            // is hidden because B2cIndexInfo has no text for it.
            view = m_inflater.inflate(R.layout.item_index_module, null);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tvText = (TextView) view.findViewById(R.id.tv_name);
            TextView tvDescription = (TextView) view
                    .findViewById(R.id.tv_description);
            ivIcon.setBackgroundResource(getItem(position).s32IconId);
            tvText.setText(getItem(position).strMoudle);
            tvDescription.setVisibility(View.GONE);
            return view;
        }
    }

    private ListView m_lvList;
    private String m_strDevId;
    private ArrayList<B2cIndexInfo> m_listB2nIndexInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b2c_system_setting);
        setTitle(R.string.setting_system);
        setBackButton();

        m_lvList = (ListView) findViewById(R.id.lv_list);
        // This is null when the extra is absent. The value is passed unchanged to whichever screen
        // the user opens.
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        initListView();
    }

    private void initListView() {
        m_listB2nIndexInfos = new ArrayList<B2cIndexInfo>();

        // The order here must match the entry order of both resource arrays read below, because
        // the loop joins them by position only.
        ArrayList<Class<?>> listClass = new ArrayList<Class<?>>();
        int s32Index = 0;
        listClass.add(s32Index++, SettingTimeServerActivity.class);
        listClass.add(s32Index++, SettingSystemActivity.class);
        listClass.add(s32Index++, SettingRfidActivity.class);
        listClass.add(s32Index++, SettingAlarmInfoActivity.class);

        String[] arrayMoudle = getResources().getStringArray(
                R.array.B2cSystemOptionWifi);
        TypedArray typedArray = getResources().obtainTypedArray(
                R.array.B2cSystemIconWifi);
        // The icon array sets the count. It may hold at most four entries, one per class, and the
        // label array must have at least as many, or the lookups below throw.
        for (int position = 0; position < typedArray.length(); position++) {
            B2cIndexInfo info = new B2cIndexInfo();
            info.s32IconId = typedArray.getResourceId(position, 0);
            info.strMoudle = arrayMoudle[position];
            info.clazz = listClass.get(position);
            m_listB2nIndexInfos.add(info);
        }
        // The typed array is recycled once every id is copied out, and it must not be read after
        // this.
        typedArray.recycle();

        AdapterB2cIndex adapter = new AdapterB2cIndex(this, m_listB2nIndexInfos);
        m_lvList.setAdapter(adapter);
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                    int s32Position, long id) {
                // s32Position indexes m_listB2nIndexInfos directly because the adapter wraps that
                // very list with no extra rows.
                Intent intent = new Intent(MaB2cSystemSettingActivity.this,
                        m_listB2nIndexInfos.get(s32Position).clazz);
                intent.putExtra("IT_DEV_ID", m_strDevId);
                startActivity(intent);
            }
        });
    }

}
