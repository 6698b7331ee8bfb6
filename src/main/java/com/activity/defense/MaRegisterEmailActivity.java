/*
 * Registers an account by e-mail through two chained requests that both reply to m_handler. The
 * register button asks the login server for ServerInfo. A successful reply stores the registration
 * server's address and port and at once sends GetSecurityCode with the e-mail, password and Mode
 * 2, so no code entry or separate register request happens here. The GetSecurityCode reply decides
 * the outcome: "00" saves the account and shows a verification dialog that closes the screen, "34"
 * saves it without the dialog, and "32" only shows a tip. The waiting dialog stays up across both
 * requests.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.util.ButtonUtil;
import com.util.DeviceUtil;
import com.util.ToastUtil;
import com.util.XmlDevice;
import com.view.LoadingDialog;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

public class MaRegisterEmailActivity extends MaBaseActivity
{
    /**
     * Shown when the register button passes validation and kept up until the final reply or a
     * failure.
     */
    private LoadingDialog m_dialogWait;
    private EditText m_etEmail;
    private EditText m_etPassword;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_register_email);
        setBackButton();
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.register_register);
        
        initView();
        
        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText(getString(R.string.all_please_wait));
    }

    /**
     * initialize UI
     */
    private void initView ()
    {
        m_etEmail = (EditText) findViewById(R.id.et_email);
        m_etPassword = (EditText) findViewById(R.id.et_password);
        
        // Only the register button gets a listener; it starts the whole request chain.
        ButtonUtil.setButtonListenerEx(this, R.id.btn_register, m_onClickListener);
    }

    /****************************** Event Listen ******************************/
    View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick (View view)
        {
            switch (view.getId())
            {
                case R.id.btn_register:
                {
                    String strEmail = m_etEmail.getText().toString().trim();
                    String strPassword = m_etPassword.getText().toString().trim();
                    
                    // Empty e-mail or password stops here with a toast and no request.
                    if (TextUtils.isEmpty(strEmail) || TextUtils.isEmpty(strPassword))
                    {
                        ToastUtil.showTips(R.string.register_null_hint);
                        return;
                    }
                    
                    m_dialogWait.show();
                    regServerInfo();
                    break;
                }
            }
        }
    };

    /**
     * Register the server information request package
     */
    private void regServerInfo ()
    {
        // Same ServerInfo request as the phone flow; its reply tells where to send the code
        // request.
        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        editMapLabel.put("CustomId", XmlDevice.setS32Value(MaApplication.getLoginCustomId()));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "ServerInfo", editMapLabel, R.array.ServerInfo);
        // Sent to the login server; the reply reaches m_handler with "ServerInfo" as its last
        // label.
        NetManage.getSingleton().reqOnceTap(m_handler, MaApplication.getLoginAddress(), MaApplication.getLoginPort(), bytesXml, 18);
    }

    /**
     * Request security code
     */
    private void regSecurityCode ()
    {
        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        // Both fields are read at send time, when the ServerInfo reply arrives, not when the
        // button was tapped.
        editMapLabel.put("Account", XmlDevice.setStrValue(m_etEmail.getText().toString().trim()));
        editMapLabel.put("Psw", XmlDevice.setPwdValue(m_etPassword.getText().toString().trim()));
        editMapLabel.put("Mode", XmlDevice.setS32Value(2));
        editMapLabel.put("AreaId", XmlDevice.setS32Value(1));
        
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetSecurityCode", editMapLabel, R.array.GetSecurityCode);
        
        // Sent to the registration address and port just saved from the ServerInfo reply.
        NetManage.getSingleton().reqOnceTap(m_handler, MaApplication.getRegAddress(), MaApplication.getRegPort(),
                bytesXml, 192);
    }

    /**
     * Receive packet processing
     */
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage (Message msg)
        {
            if (msg.what == NetManage.MSG_XML)
            {
                StructDocument stDocument = (StructDocument) msg.obj;
                String[] arrayLabels = stDocument.getArrayLabels();
                String strCmdHead = arrayLabels[arrayLabels.length - 1];
                String strErrCode;

                // On the success path the dialog is left showing, because the code request is
                // still pending.
                if (strCmdHead.equals("ServerInfo"))
                {
                    HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                    
                    strErrCode = XmlDevice.getStrValue(mapLabel.get("Err"));
                    
                    if (strErrCode.equals("00"))
                    {
                        String strRegIp = XmlDevice.getStrValue(mapLabel.get("RegIp"));
                        int s32RegPort = XmlDevice.getS32Value(mapLabel.get("RegPort"));
                        
                        if (strRegIp.length() > 0)
                        {
                            MaApplication.saveRegAddress(strRegIp);
                            MaApplication.saveRegPort(s32RegPort);
                            
                            // The follow-up request is sent directly; its reply dismisses the
                            // dialog.
                            regSecurityCode();
                        }
                        else
                        {
                            m_dialogWait.dismiss();
                            ToastUtil.showTips(R.string.register_custom_id_error);
                        }
                    }
                    else
                    {
                        // Every failure path dismisses the dialog so the user can retry.
                        m_dialogWait.dismiss();
                        ToastUtil.showTips(DeviceUtil.getCmdResultString(strErrCode));
                    }
                }
                else if (strCmdHead.equals("GetSecurityCode"))
                {
                    // This is the last reply of the chain, so the dialog is dismissed before any
                    // branch runs.
                    m_dialogWait.dismiss();
                    
                    HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                    strErrCode = XmlDevice.getStrValue(mapLabel.get("Err"));
                    
                    if (strErrCode.equals("00"))
                    {
                        ToastUtil.showTips(R.string.register_succeed);

                        // Store account information
                        Set<String> accountInfos = MaApplication.getAccountSetInfo();
                        // The fields are read again here, so the saved entry holds what is typed
                        // when the reply arrives.
                        String strEmail = m_etEmail.getText().toString().trim();
                        String strPassword = m_etPassword.getText().toString().trim();

                        if (accountInfos == null)
                        {
                            accountInfos = new TreeSet<String>();
                        }
                        
                        // The entry uses the application's login custom ID in the slash-joined
                        // account/password/ID form.
                        String strAccountInfo = strEmail + "/" + strPassword + "/" + MaApplication.getLoginCustomId();
                        accountInfos.add(strAccountInfo); // Add to local data
                        
                        MaApplication.saveAccountSetInfo(accountInfos);
                        MaApplication.saveAccount(strEmail);
                        // Unlike the phone flow, the custom ID is not saved as the login custom ID
                        // here.
                        MaApplication.savePassword(strPassword);

                        // Remind E-mail Authentication
                        showTipDralog();
                    }
                    else if (strErrCode.equals("34"))
                    {
                        // Code "34" stores the account in the same way as "00" but shows no dialog
                        // and leaves the screen open.
                        ToastUtil.showTips(R.string.register_succeed);

                        // Store account information
                        Set<String> accountInfos = MaApplication.getAccountSetInfo();
                        String strEmail = m_etEmail.getText().toString().trim();
                        String strPassword = m_etPassword.getText().toString().trim();
                        
                        if (accountInfos == null)
                        {
                            accountInfos = new TreeSet<String>();
                        }
                        
                        String strAccountInfo = strEmail + "/" + strPassword + "/" + MaApplication.getLoginCustomId();
                        accountInfos.add(strAccountInfo); // Add to local data
                        
                        MaApplication.saveAccountSetInfo(accountInfos);
                        MaApplication.saveAccount(strEmail);
                        MaApplication.savePassword(strPassword);
                    }
                    else if (strErrCode.equals("32"))
                    {
                        // Code "32" only shows a tip and saves nothing.
                        ToastUtil.showTips(R.string.register_email_verification_finish);
                    }
                    else
                    {
                        ToastUtil.showTips(DeviceUtil.getCmdResultString(strErrCode));
                    }
                }
            }
            
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
    
    /**
     * E-mail Authentication Tips
     */
    private void showTipDralog ()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(R.string.register_email_verification);
        // The screen closes only when the user confirms this dialog.
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick (DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();
                finish();
            }
        });
        
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    @Override
    protected void onDestroy ()
    {
        // Dismissed here so that the dialog is not left attached to a destroyed activity.
        m_dialogWait.dismiss();
        
        super.onDestroy();
    }
}
