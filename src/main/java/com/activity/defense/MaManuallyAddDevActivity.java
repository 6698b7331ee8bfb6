/*
 * Adds a device by ID and password, then refreshes the cached device list. Confirm shows a wait
 * dialog, and verifyInput sends an AddNewDev request through NetManage. The reply comes back to
 * m_netHandler, which tells replies apart by the last label of the document. A success code leads
 * to a GetDevList request on the same handler, and that reply updates the application's list and
 * the database and closes the screen.
 */
package com.activity.defense;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.database.MaDataBase;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.util.ButtonUtil;
import com.util.DeviceUtil;
import com.util.ToastUtil;
import com.util.XmlDevice;
import com.view.LoadingDialog;

import java.util.HashMap;
import java.util.List;

public class MaManuallyAddDevActivity extends MaBaseActivity {

    private EditText m_etDevId, m_etDevPwd;
    /**
     * Both values are copied from MaApplication once in onCreate and used by later requests.
     */
    private int m_s32UserType, m_s32ReqMarkMain;
    private LoadingDialog m_dialogWait;

    private OnClickListener m_OnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_confirm:
                    m_dialogWait.show();
                    String strDevId = m_etDevId.getText().toString();
                    String strDevPwd = m_etDevPwd.getText().toString();
                    verifyInput(strDevId, strDevPwd);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_manually_add);
        setBackButton();
        setTitle(R.string.title_add_device);

        m_s32UserType = MaApplication.getUserType();
        m_s32ReqMarkMain = MaApplication.getMarkMain();
        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText(getString(R.string.all_please_wait));

        initView();
    }

    private void initView() {
        ButtonUtil.setButtonListener(this, R.id.btn_confirm, m_OnClickListener);

        m_etDevId = (EditText) findViewById(R.id.et_dev_id);
        m_etDevPwd = (EditText) findViewById(R.id.et_dev_pwd);
    }

    /**
     * Any MSG_XML reply closes the wait dialog. Returning false lets the Handler's own
     * handleMessage run after this callback.
     */
    private Handler m_netHandler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == NetManage.MSG_XML) {
                m_dialogWait.dismiss();
                StructDocument stDocument = (StructDocument) msg.obj;
                String[] arrayLabels = stDocument.getArrayLabels();
                String lastLabel = arrayLabels[arrayLabels.length - 1];
                HashMap<String, Object> hmData;
                if (lastLabel.equals("AddNewDev")) {
                    hmData = (HashMap) XmlDevice.parseThird(stDocument.getDocument());
                    String strErr = XmlDevice.getStrValue((String) hmData.get("Err"));
                    // Err "00" is the only code that triggers a list refresh. The result text is
                    // shown for every code, success included.
                    if (strErr.equals("00")) {
                        reqUpdateDeviceList();
                    }
                    ToastUtil.showTips(DeviceUtil.getCmdResultString(strErr));
                } else if (lastLabel.equals("GetDevList")) {
                    hmData = XmlDevice.parseLnListNoType(stDocument.getDocument(), stDocument.getArrayLabels());
                    final int s32Total = XmlDevice.changeStrToS32((String) hmData.get("Total"));
                    final List<HashMap<String, Object>> listMap = (List<HashMap<String, Object>>) hmData.get("Ln");
                    // Only a complete list, whose entry count equals the reported Total, replaces
                    // the application's list and is written to the database. The screen closes
                    // either way.
                    if (listMap.size() == s32Total) {
                        MaApplication.setMainDevList(listMap);
                        MaDataBase dataBase = new MaDataBase(MaManuallyAddDevActivity.this);
                        dataBase.insertDeviceInfo(listMap);
                    }
                    MaManuallyAddDevActivity.this.finish();
                }
            }
            return false;
        }
    });

    private void verifyInput(String strDevId, String strDevPwd) {
        HashMap<String, String> editMapLabel = new HashMap<>();
        editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("DevOwnerId", XmlDevice.setStrValue(MaApplication.getAccount()));
        // ReqType is set only for user type 8 (sent as 3) and user type 9 (sent as 2); other user
        // types send no ReqType.
        if (m_s32UserType == 8) {
            editMapLabel.put("ReqType", XmlDevice.setS32Value(3));
        } else if (m_s32UserType == 9) {
            editMapLabel.put("ReqType", XmlDevice.setS32Value(2));
        }
        // The device ID doubles as the alias, and the logged-in account is both requester and
        // owner.
        editMapLabel.put("DevId", XmlDevice.setStrValue(strDevId));
        editMapLabel.put("Psw", XmlDevice.setStrValue(strDevPwd));
        editMapLabel.put("Alias", XmlDevice.setStrValue(strDevId));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "AddNewDev", editMapLabel, R.array.AddNewDev);
        NetManage.getSingleton().reqTap(m_netHandler, bytesXml, 242);
    }

    /**
     * 刷新设备列表
     */
    public void reqUpdateDeviceList() {
        // Uses the mark read in onCreate rather than one read now.
        regGetDevList(m_s32ReqMarkMain);
    }

    /**
     * 获取设备列表
     */
    public void regGetDevList(int s32ReqMark) {
        // Its reply is handled by the GetDevList branch of m_netHandler.
        HashMap<String, String> editMapLabel = new HashMap<>();
        editMapLabel.put("Account", XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("ReqMark", XmlDevice.setS32Value(s32ReqMark));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetDevList", editMapLabel, R.array.GetDevList);
        NetManage.getSingleton().reqTap(m_netHandler, bytesXml, 8);
    }

}
