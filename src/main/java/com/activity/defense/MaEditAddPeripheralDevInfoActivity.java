/*
 * Edits one peripheral device's settings and submits them. onCreate reads the current values from
 * the intent. initView pulls out-of-range alarm type and record channel values back to defaults,
 * then fills the name field, the alarm-type radio group, two on/off switches and a channel
 * spinner. Listeners keep the fields current: radio changes update the alarm-type string, switch
 * taps flip the booleans and icons, and spinner picks set the channel. The submit button builds an
 * "EditDev" request from these fields and sends it through NetManage. The handler closes the
 * screen with RESULT_OK on success, or shows a failure toast.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.util.ButtonUtil;
import com.util.ToastUtil;
import com.util.XmlDevice;

import java.util.HashMap;
import java.util.LinkedHashMap;

//编辑添加外围设备信息

public class MaEditAddPeripheralDevInfoActivity extends MaBaseActivity {
    private Spinner m_spinner;
    private EditText m_etDevName;
    private RadioGroup m_rgAlarmType;
    private ImageView m_ivAlarmTone;    //按钮，警铃
    private ImageView m_ivUploadRd;     //按钮，上传录像

    private boolean m_bIsAlarmToneIsOn = false;
    private boolean m_bIsUploadRdIsOn = false;

    /**
     * One entry per channel, "CH1" upward; the spinner position equals the record channel index
     * that is sent.
     */
    private String[] m_arrayChs;			//通道索引
    /**
     * Indexed by radio-button position; the chosen entry is sent unchanged as the AlarmType value.
     */
    private String[] m_strSendAlarmType;	//类型索引
    private String m_strAlarmType;

    private String m_strDevName;

    private int m_s32DevNo;
    /**
     * Index into both m_strSendAlarmType and the radio group; defaults to 2 when the extra is
     * missing.
     */
    private int m_s32AlarmType;
    private int m_s32AlarmTone;
    private int m_s32UploadRd;
    private int m_s32RecordCh;
    /**
     * Defaults to 1 and sets how many entries the spinner gets.
     */
    private int m_s32DevChs;			//通道总数

    private String m_strDevId;

    /**
     * The LinkedHashMap keeps the labels in the order reqAddDevInfo puts them. The same keys are
     * overwritten on every submit.
     */
    private HashMap<String, String> m_hmAddLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_add_peripheral_dev_info);
        setTitle(R.string.edit_dev_info);
        setBackButton();

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_strDevName = intent.getStringExtra("Name");

        m_s32DevNo = intent.getIntExtra("DevNo", 0);
        m_s32AlarmType = intent.getIntExtra("AlarmType", 2);
        m_s32AlarmTone = intent.getIntExtra("AlarmTone", 0);
        m_s32UploadRd = intent.getIntExtra("UploadRd", 0);
        m_s32RecordCh = intent.getIntExtra("RecordCh", 0);
        m_s32DevChs = intent.getIntExtra("IT_DEV_CH", 1);

        m_hmAddLabel = new LinkedHashMap<String, String>();
        initView();
    }

    private void initView() {
        m_rgAlarmType = (RadioGroup) findViewById(R.id.rg_alarm_type);
        m_rgAlarmType.setOnCheckedChangeListener(m_onCheckedChangeListener);

        m_etDevName = (EditText) findViewById(R.id.et_dev_name);

        m_ivAlarmTone = (ImageView) findViewById(R.id.iv_alarmtone);
        m_ivAlarmTone.setOnClickListener(m_clickListener);

        m_ivUploadRd = (ImageView) findViewById(R.id.iv_upload_rd);
        m_ivUploadRd.setOnClickListener(m_clickListener);

        m_spinner = (Spinner) findViewById(R.id.spinner);

        m_strSendAlarmType = getResources().getStringArray(R.array.SendAlarmType);

        Button btnSubmit = ButtonUtil.setButtonListener(this, R.id.btn_right, m_clickListener);
        btnSubmit.setVisibility(View.VISIBLE);
        btnSubmit.setText(R.string.all_commit);

        m_etDevName.setText(m_strDevName);

        /*
         * 设置默认值
         */
        if (m_s32AlarmType > m_strSendAlarmType.length - 1) {
            // Only the upper bound is checked. For example, with four alarm types a stored value
            // of 5 becomes 2.
            m_s32AlarmType = 2;
        }

        // Checks the child whose index equals the type, which assumes the group's children are
        // RadioButtons in the same order as the array. The change listener is already attached, so
        // checking a button can also run it, and the next statement sets the same string directly
        // either way.
        for (int i = 0; i < m_rgAlarmType.getChildCount(); i++) {
            if (m_s32AlarmType == i) {
                RadioButton childAt = (RadioButton) m_rgAlarmType.getChildAt(i);
                childAt.setChecked(true);
            }
        }

        m_strAlarmType = m_strSendAlarmType[m_s32AlarmType];

        // Only a value of 1 counts as on; any other value shows the switch off.
        m_bIsAlarmToneIsOn = (m_s32AlarmTone == 1) ? true : false;
        if (m_bIsAlarmToneIsOn) {
            m_ivAlarmTone.setImageResource(R.drawable.switch_on);
        } else {
            m_ivAlarmTone.setImageResource(R.drawable.switch_off);
        }

        m_bIsUploadRdIsOn = (m_s32UploadRd == 1) ? true : false;
        if (m_bIsUploadRdIsOn) {
            m_ivUploadRd.setImageResource(R.drawable.switch_on);
        } else {
            m_ivUploadRd.setImageResource(R.drawable.switch_off);
        }
        // For example, four channels give "CH1" to "CH4".
        m_arrayChs = new String[m_s32DevChs];
        for (int i = 0; i < m_s32DevChs; i++) {
            m_arrayChs[i] = "CH" + (i + 1);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                m_arrayChs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spinner.setAdapter(adapter);

        if (m_s32RecordCh > m_s32DevChs - 1) {
            // For example, with four channels a stored channel of 6 falls back to index 0, which
            // is "CH1".
            m_s32RecordCh = 0;
        }

        m_spinner.setSelection(m_s32RecordCh);
        m_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen position becomes the channel sent as RecordCh on submit.
                m_s32RecordCh = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    //开关的点击事件
    private View.OnClickListener m_clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_alarmtone:
                    // Each tap flips both the flag and the icon; only the flag is read when the
                    // request is built.
                    if (!m_bIsAlarmToneIsOn) {
                        m_ivAlarmTone.setImageResource(R.drawable.switch_on);
                        m_bIsAlarmToneIsOn = true;
                    } else {
                        m_ivAlarmTone.setImageResource(R.drawable.switch_off);
                        m_bIsAlarmToneIsOn = false;
                    }
                    break;

                case R.id.iv_upload_rd:
                    if (!m_bIsUploadRdIsOn) {
                        m_ivUploadRd.setImageResource(R.drawable.switch_on);
                        m_bIsUploadRdIsOn = true;
                    } else {
                        m_ivUploadRd.setImageResource(R.drawable.switch_off);
                        m_bIsUploadRdIsOn = false;
                    }
                    break;

                case R.id.btn_right:
                    reqAddDevInfo();
                    break;

                default:
                    break;
            }
        }
    };

    //radioGroup(类型)的点击事件
    private RadioGroup.OnCheckedChangeListener m_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (group.getId()) {
                case R.id.rg_alarm_type:        //选择的类型的改变
                    // Turns the checked view id into its child position so it can index the
                    // alarm-type strings.
                    int s32AlarmTypeIndex = group.indexOfChild(group.findViewById(checkedId));
                    m_strAlarmType = m_strSendAlarmType[s32AlarmTypeIndex];
                    break;

                default:
                    break;
            }
        }
    };

    private void reqAddDevInfo() {
        m_hmAddLabel.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
        m_hmAddLabel.put("Name", XmlDevice.setStrValue(m_etDevName.getText().toString()));
        // AreaNo is always sent as 1, and AlarmType goes in as the raw string from the array
        // rather than through setS32Value.
        m_hmAddLabel.put("AreaNo", XmlDevice.setS32Value(1));
        m_hmAddLabel.put("AlarmType", m_strAlarmType);
        m_hmAddLabel.put("RecordCh", XmlDevice.setS32Value(m_s32RecordCh));

        // Switch states are sent as fixed strings that end in |1 for on and |0 for off.
        if (m_bIsAlarmToneIsOn) {
            m_hmAddLabel.put("AlarmTone", "TYP,TONE|1");
        } else {
            m_hmAddLabel.put("AlarmTone", "TYP,MUTE|0");
        }

        if (m_bIsUploadRdIsOn) {
            m_hmAddLabel.put("UploadRd", "TYP,ON|1");
        } else {
            m_hmAddLabel.put("UploadRd", "TYP,OFF|0");
        }

        // The "EditDev" label given here is the one the handler waits for; no label array is
        // passed, unlike the info request.
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "EditDev", m_hmAddLabel, null);
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
    }

    //handler处理回调消息
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case NetManage.MSG_XML:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    String[] arrayLabels = stDocument.getArrayLabels();
                    // Replies whose last label is anything other than "EditDev" are ignored.
                    String string = arrayLabels[arrayLabels.length - 1];		//最后一个标签
                    if (string.equals("EditDev")) {							//编辑设备
                        boolean reqIsSuccess = XmlDevice.parseReqIsSuccess(stDocument);
                        if (reqIsSuccess) {
                            // The caller gets RESULT_OK with an empty intent before the screen
                            // closes; on failure the screen stays open so the user can submit
                            // again.
                            setResult(RESULT_OK, new Intent());
                            finish();
                            ToastUtil.showTips(R.string.all_ctrl_success);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });
}
