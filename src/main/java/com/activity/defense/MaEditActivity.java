/*
 * Shows the list of edit entries from AdapterEdit and opens a screen for the tapped row. Row 8
 * opens MaLogActivity with no extras. Any other row opens MaEditSubActivity, passing the device id
 * from the intent as SEND_ID and the row position as EDIT_CONTENT.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.AdapterEdit;
import com.zendevel.R;

public class MaEditActivity extends MaBaseActivity {
    private ListView m_lvEdit;

    private AdapterEdit m_adapterEdit;

    /**
     * Falls back to 0 when the SEND_ID extra is absent.
     */
    private int m_nId;			//传递过来的设备ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_edit);
        setTitle(R.string.sms_see_title);
        setBackButton();
        m_nId = getIntent().getIntExtra("SEND_ID", 0);

        m_lvEdit = (ListView) findViewById(R.id.lv_edit);
        m_lvEdit.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The log row is recognised by position only, so reordering the adapter's rows
                // changes which row opens the log.
                if (position != 8) {
                    Intent intent = new Intent(MaEditActivity.this, MaEditSubActivity.class);
                    intent.putExtra("SEND_ID", m_nId);
                    intent.putExtra("EDIT_CONTENT", position);
                    startActivity(intent);
                    // The slide transition is applied right after startActivity so it replaces the
                    // default animation.
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                } else {
                    Intent intent = new Intent(MaEditActivity.this, MaLogActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            }});

        m_adapterEdit = new AdapterEdit(this);

        m_lvEdit.setAdapter(m_adapterEdit);
    }

}
