/*
 * Reads a name, a password and a phone number from three fields. When the add button is pressed,
 * it stores them as one row through MaMsmDataBase unless that name is already stored, then closes
 * the screen.
 */
package com.activity.defense;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zendevel.R;
import com.database.MaMsmDataBase;
import com.util.LogUtil;

public class MaAddActivity extends MaBaseActivity {
    private EditText m_edtName;
    private EditText m_edtPsw;
    private EditText m_edtTel;
    private MaMsmDataBase m_DataBase;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_add);
        setTitle(R.string.sms_add_title);
        setBackButton();
        m_edtName = (EditText) findViewById(R.id.edt_name);
        m_edtPsw = (EditText) findViewById(R.id.edt_psw);
        m_edtTel = (EditText) findViewById(R.id.edt_tel);

        // The helper is created before the button listener is set, so it already exists whenever
        // the click handler uses it.
        m_DataBase = new MaMsmDataBase(this);

        Button btnStart = (Button) findViewById(R.id.btn_add);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read at click time and is not trimmed. Input made only of spaces
                // passes the empty checks and is stored as typed.
                String strName = m_edtName.getText().toString();
                String strPsw = m_edtPsw.getText().toString();
                String strTel = m_edtTel.getText().toString();
                // An empty field is only logged and nothing is inserted.
                if (strName.equals("")) {
                    LogUtil.d("strName");
                } else if (strPsw.equals("")) {
                    LogUtil.d("strPsw");
                } else if (strTel.equals("")) {
                    LogUtil.d("strTel");
                }
                // A name that is already stored is not inserted again. The activity finishes in
                // every case.
                else if(!m_DataBase.isExistDeviceName(strName)){
                    m_DataBase.insertDeviceData(strName, strPsw, strTel);
                }	else {
                    LogUtil.d("exist");
                }
                finish();
            }
        });
    }
}
