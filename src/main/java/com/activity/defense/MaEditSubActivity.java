/*
 * Lets the user edit one stored SMS command text for a single device record and save it back. The
 * launching intent supplies the record id ("SEND_ID") and a selector ("EDIT_CONTENT") from 0 to 7,
 * which picks one of eight text columns. onCreate reads that column into the edit box. The save
 * button writes the edited text back to the same column and closes the screen. The two if/else
 * chains share the same selector-to-column mapping, so a new command type must be added to both.
 */
package com.activity.defense;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zendevel.R;
import com.database.MaMsmDataBase;
import com.util.LogUtil;

public class MaEditSubActivity extends MaBaseActivity {

    /**
     * Record id from "SEND_ID"; it falls back to 0 when the extra is missing, and both the read
     * and the update use it.
     */
    private int m_nId;
    /**
     * Column selector from "EDIT_CONTENT", also defaulting to 0 (the arm text) when absent; only
     * values 0–7 match a column.
     */
    private int m_nContent;
    private EditText m_edtContent;
    private MaMsmDataBase m_DataBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_edit_sub);
        setTitle(getString(R.string.sms_edit_title));
        setBackButton();
        m_edtContent = findViewById(R.id.edt_content);
        Intent intent = getIntent();
        m_nId = intent.getIntExtra("SEND_ID", 0);
        m_nContent = intent.getIntExtra("EDIT_CONTENT", 0);
        LogUtil.d("m_nId = " + m_nId);
        m_DataBase = new MaMsmDataBase(this);
        // Row for this id; it is read once below and closed straight after, so the save path
        // reopens nothing and writes through updateDeviceData instead.
        Cursor cursor = m_DataBase.fetchDeviceData(m_nId);
        // Fills the box from the chosen column, e.g. selector 2 loads KEY_ALARM_STAY; any value
        // outside 0–7 matches no branch and leaves the box empty.
        if (m_nContent == 0)
            m_edtContent.setText(cursor.getString(cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_ARM)));
        else if (m_nContent == 1)
            m_edtContent.setText(cursor.getString(cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_DISARM)));
        else if (m_nContent == 2)
            m_edtContent.setText(cursor.getString(cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_STAY)));
        else if (m_nContent == 3)
            m_edtContent.setText(cursor.getString(cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_STATUS)));
        else if (m_nContent == 4)
            m_edtContent.setText(cursor.getString(cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_CLEAR)));
        else if (m_nContent == 5)
            m_edtContent.setText(cursor.getString(cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_CUSTOM)));
        else if (m_nContent == 6)
            m_edtContent.setText(cursor.getString(cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_SWITCH_ON)));
        else if (m_nContent == 7)
            m_edtContent.setText(cursor.getString(cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_SWITCH_OFF)));
        cursor.close();


        Button btnSave = findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the box's current text under the same column chosen at load time; with a
                // selector outside 0–7 nothing is written, yet the screen still closes.
                if (m_nContent == 0)
                    m_DataBase.updateDeviceData(m_nId, MaMsmDataBase.KEY_ALARM_ARM, m_edtContent.getText().toString());
                else if (m_nContent == 1)
                    m_DataBase.updateDeviceData(m_nId, MaMsmDataBase.KEY_ALARM_DISARM, m_edtContent.getText().toString());
                else if (m_nContent == 2)
                    m_DataBase.updateDeviceData(m_nId, MaMsmDataBase.KEY_ALARM_STAY, m_edtContent.getText().toString());
                else if (m_nContent == 3)
                    m_DataBase.updateDeviceData(m_nId, MaMsmDataBase.KEY_ALARM_STATUS, m_edtContent.getText().toString());
                else if (m_nContent == 4)
                    m_DataBase.updateDeviceData(m_nId, MaMsmDataBase.KEY_ALARM_CLEAR, m_edtContent.getText().toString());
                else if (m_nContent == 5)
                    m_DataBase.updateDeviceData(m_nId, MaMsmDataBase.KEY_ALARM_CUSTOM, m_edtContent.getText().toString());
                else if (m_nContent == 6)
                    m_DataBase.updateDeviceData(m_nId, MaMsmDataBase.KEY_ALARM_SWITCH_ON, m_edtContent.getText().toString());
                else if (m_nContent == 7)
                    m_DataBase.updateDeviceData(m_nId, MaMsmDataBase.KEY_ALARM_SWITCH_OFF, m_edtContent.getText().toString());

                finish();
                // Slide animation applied as the activity finishes.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
    }
}
