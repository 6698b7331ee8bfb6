/*
 * Shows one sensor's extended settings as a list, lets the user edit each value, and sends the
 * whole set back to the device. The label map from the caller is turned into rows in display
 * order. Each row opens an editor, a picker list or the camera-binding screen, using the row index
 * as the request code. onActivityResult writes the returned value into the row and, except for the
 * camera row, into the shared map. Save sends that map. A reply sets the result and closes the
 * screen, while a separate query on start appends a bound-camera row.
 */
package com.activity.panel.b2c;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.activity.panel.SettingEditParaActivity;
import com.activity.panel.SimpleListActivity;
import com.adapter.AdapterXmlParam;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructXmlParam;
import com.util.ToastUtil;
import com.util.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingSingleB2cSensorExActivity extends MaBaseActivity {

    private String m_strDevId;
    private String m_strTitle;
    /**
     * Zone position taken from the POSITION extra; it is sent as Zone and Pos, and returned
     * unchanged with the result.
     */
    private int m_s32Position;

    /**
     * Channel as displayed, one more than the device value; set to -1 when the picker returns an
     * empty binding.
     */
    private int m_s32BindDevCh;
    private String m_strBindDevId;


    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;
    private ListView m_lvSetSingleZoneArea;
    private Button m_btnSave;

    private AdapterXmlParam m_adapterSimpleXml;
    private List<StructXmlParam> m_listXmlParam;
    /**
     * Label-to-encoded-value map received from the caller, edited in place by the row editors,
     * sent by Save and returned as HM_DATA on success.
     */
    private HashMap<String, String> m_hmLabel;

    private String[] m_arrayZoneTypeLocal;
    private String[] m_alarmTypeLocal;
    /**
     * m_arrayOption and m_arrayLabel are read by the same index, so they must have matching order
     * and length; m_arraySendLabel is passed separately when the request is built.
     */
    private String[] m_arraySendLabel;
    private String[] m_arrayLabel;
    private String[] m_arrayOption;



    /**
     * Every reply is dispatched by the last element of its label path, which names the command
     * that was answered.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == NetManage.MSG_XML) {
                // 解析数据
                StructDocument stDocument = (StructDocument) msg.obj;
                String strLastLabel[] = stDocument.getArrayLabels();
                String cmd = strLastLabel[strLastLabel.length - 1];
                // The loading state is cleared for any XML reply, even a command not handled
                // below.
                changeState(0);
                if (cmd.equals("SetSensorEx")) {
                    // 是否设置成功
                    if (XmlDevice.parseReqIsSuccess(stDocument)) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        Intent in = new Intent();
                        // The caller gets back the position and the edited map so it can refresh
                        // its own copy of this sensor.
                        in.putExtra("POSITION", m_s32Position);
                        in.putExtra("HM_DATA", m_hmLabel);
                        setResult(RESULT_OK, in);
                        finish();
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }
                else if(cmd.equals("GetRelateIpc")){
                    if (XmlDevice.parseReqIsSuccess(stDocument)) {
                        HashMap<String,String> hmIpcLabel = XmlDevice.parseThird(stDocument.getDocument());
                        m_strBindDevId = XmlDevice.getStrResult(hmIpcLabel.get("IpcId"));
                        // Example: Channel 0 from the reply is held and shown as CH1, and the same
                        // shifted value is passed to the bind screen.
                        m_s32BindDevCh = XmlDevice.getS32Value(hmIpcLabel.get("Channel")) + 1;

                        StructXmlParam structEditItem = new StructXmlParam();
                        structEditItem.setOptionName(getResources().getString(R.string.setting_bind_device));
                        structEditItem.setLabel("IPC");
                        if (TextUtils.isEmpty(m_strBindDevId)) {
                            structEditItem.setXmlVal(XmlDevice.setStrValue(getResources().getString(R.string.setting_unbounded)));
                        } else {
                            // Example: id ABC with channel 1 is shown as ABC-CH1; onActivityResult
                            // splits this form on the dash to recover the id and number.
                            structEditItem.setXmlVal(XmlDevice.setStrValue(m_strBindDevId + "-CH" + m_s32BindDevCh));
                        }
                        // The camera row is appended after the rows built in onCreate, so it is
                        // the last row.
                        m_listXmlParam.add(structEditItem);
                        m_adapterSimpleXml.notifyDataSetChanged();
                    }
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setBackButton();
        Intent it = getIntent();
        m_strDevId = it.getStringExtra("IT_DEV_ID");
        m_strTitle = it.getStringExtra("TITLE");
        m_s32Position = it.getIntExtra("POSITION",0);
        setTitle(m_strTitle);
        m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
        // Without the map there is nothing to show, so the screen closes; the return skips the
        // view setup that would dereference it.
        m_hmLabel = (HashMap<String, String>) it.getSerializableExtra("HM_DATA");
        if(m_hmLabel==null){
            finish();
            return;
        }
        m_lvSetSingleZoneArea = (ListView) findViewById(R.id.lv_setting_system);
        m_arrayZoneTypeLocal = getResources().getStringArray(R.array.SensorType);
        m_alarmTypeLocal = getResources().getStringArray(R.array.SensorAlarmType);
        m_arrayOption = getResources().getStringArray(R.array.SingleB2cSensorExOption);
        m_arraySendLabel = getResources().getStringArray(R.array.SingleB2cSensorExLabel);
        m_arrayLabel = getResources().getStringArray(R.array.DisplaySingleB2cSensorExLabel);

        m_listXmlParam = new ArrayList<StructXmlParam>();
        // 按显示顺序放置数据
        for (int i = 0; i < m_arrayLabel.length; i++) {
            // Only labels present with a non-null value get a row, so list indices can differ from
            // m_arrayLabel indices; every later lookup uses the row's own label.
            if (m_hmLabel.containsKey(m_arrayLabel[i]) && m_hmLabel.get(m_arrayLabel[i]) != null) {
                StructXmlParam structEditItem = new StructXmlParam();
                structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
                structEditItem.setOptionName(m_arrayOption[i]);
                structEditItem.setLabel(m_arrayLabel[i]);
                // 类型在XML文件中的数据，则为选择列表，赋选择文本
                if (m_arrayLabel[i].equals("Type")) {
                    structEditItem.setSelectorNames(m_arrayZoneTypeLocal);
                } else if (m_arrayLabel[i].equals("Voice")) {
                    structEditItem.setSelectorNames(m_alarmTypeLocal);
                }
                m_listXmlParam.add(structEditItem);
            }
        }
        m_adapterSimpleXml = new AdapterXmlParam(this, m_listXmlParam);
        m_lvSetSingleZoneArea.setAdapter(m_adapterSimpleXml);
        m_lvSetSingleZoneArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row index is used as the request code so that onActivityResult can find the
                // row to update.
                if(m_listXmlParam.get(i).getType() == 1){
                    if(m_listXmlParam.get(i).getLabel().equals("IPC")){
                        Intent it = new Intent(SettingSingleB2cSensorExActivity.this,MaBindDevActivity.class);
                        it.putExtra("BIND_DEV_ID",m_strBindDevId);
                        it.putExtra("BIND_DEV_CH",m_s32BindDevCh);
                        it.putExtra("BIND_DEV_AREA",m_s32Position);
                        it.putExtra("IT_DEV_ID", m_strDevId);
                        startActivityForResult(it, i);
                    }
                    else {
                        Intent it = new Intent(SettingSingleB2cSensorExActivity.this, SettingEditParaActivity.class);
                        if (m_listXmlParam.get(i).getLabel().equals("Code")) {
                            // Only the Code row passes TYPE 1 to the editor; other rows leave it
                            // unset.
                            it.putExtra("TYPE", 1);
                        }
                        it.putExtra("TITLE", m_listXmlParam.get(i).getOptionName());
                        it.putExtra("PARA", m_listXmlParam.get(i).getXmlVal());
                        startActivityForResult(it, i);
                    }
                }
                else if (m_listXmlParam.get(i).getType() == 3){ // 选择列表
                    Intent it = new Intent(SettingSingleB2cSensorExActivity.this, SimpleListActivity.class);
                    // 用来鉴别，选择了那一项
                    it.putExtra("POSITION", i);
                    it.putExtra("TITLE", m_listXmlParam.get(i).getOptionName());
                    it.putExtra("STRING_LIST", m_listXmlParam.get(i).getSelectorNames());
                    it.putExtra("PARA", m_listXmlParam.get(i).getXmlVal());
                    startActivityForResult(it, i);
                }
            }
        });


        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Err is dropped from the map before building the request, so it is never sent.
                if(m_hmLabel.containsKey("Err")){
                    m_hmLabel.remove("Err");
                }
                // Pos is added only while the request bytes are built and removed right after, so
                // the map returned on success does not contain it.
                m_hmLabel.put("Pos","S32,0,255|" + m_s32Position);
                byte[] bytes = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetSensorEx",m_hmLabel, m_arraySendLabel);
                NetManage.getSingleton().reqTap(m_handler, bytes, 41222);
                m_hmLabel.remove("Pos");
                MaApplication.setIsSetPara(true);
                // The spinner shows and Save hides until the handler gets a reply and calls
                // changeState(0).
                changeState(1);

            }
        });
        reqGetRelateIpc();

    }

    /**
     * Queries the camera bound to this zone on the device; the handler turns a successful reply
     * into the camera row. Nothing is added on failure.
     */
    private void reqGetRelateIpc(){
        changeState(1);
        HashMap<String,String> editMapLabel = new HashMap<String, String>();
        editMapLabel.put("Token",XmlDevice.setStrValue("APP"));
        editMapLabel.put("ReqAccount",XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("DevId",XmlDevice.setStrValue(m_strDevId));
        editMapLabel.put("Zone",XmlDevice.setS32Value(m_s32Position));
        byte [] bytes = XmlDevice.setSimplePara("Pat", "GetRelateIpc",editMapLabel,null);
        NetManage.getSingleton().reqTap(m_handler,bytes, 2562);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. On RESULT_OK the extras are read without a null check, so
        // every launched screen must return data.
        if (resultCode == RESULT_OK) {
            Bundle bd = data.getExtras();
            String strPara = bd.getString("PARA");
            // The camera row only updates the bind fields and its display text; the binding is not
            // written into m_hmLabel and is not sent by Save.
            if (m_listXmlParam.get(requestCode).getLabel().equals("IPC")) {
                String strResult = XmlDevice.getStrResult(strPara);
                if(TextUtils.isEmpty(strResult)) {
                    m_strBindDevId = "";
                    m_s32BindDevCh = -1;
                    m_listXmlParam.get(requestCode).setXmlVal(XmlDevice.setStrValue(getResources().getString(R.string.setting_unbounded)));
                }
                else {
                    m_listXmlParam.get(requestCode).setXmlVal(strPara);
                    // Example: ABC-CH2 splits into ABC and CH2, giving id ABC and channel 2. Any
                    // other number of dash parts leaves the previous id and channel in place.
                    String strings[] = strResult.split("-");
                    if(strings.length==2) {
                        m_strBindDevId = strings[0];
                        m_s32BindDevCh = Integer.parseInt(strings[1].replace("CH", ""));
                    }
                }
            }
            else{
                m_listXmlParam.get(requestCode).setXmlVal(strPara);
                // Other rows also write into the shared map under their label, so Save sends the
                // edited value.
                m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(), strPara);
            }
            m_adapterSimpleXml.notifyDataSetChanged();
        }
    }

    /**
     * 状态改变，显示或隐藏加载动画
     *
     * @param s32State 0:正常状态，1:加载状态
     */
    private void changeState(int s32State) {
        // Any value other than 0 or 1 changes nothing.
        switch (s32State) {
            case 0:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.GONE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;

            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.GONE);
                m_loadAnim.start();
                break;
        }
    }
}
