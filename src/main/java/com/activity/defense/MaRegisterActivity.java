/*
 * Drives phone-account registration as a chain of network requests whose replies all arrive
 * through m_handler. Tapping the captcha button first asks the login server for ServerInfo. A
 * successful reply stores the registration server's address and port, then requests a security
 * code from that server and starts a once-per-second resend countdown. Tapping register sends the
 * account, password and code to the registration server. A success reply records the account in
 * the application's saved account set and closes the screen. The request steps fill fields such as
 * m_strAccount and m_s32CustomId, and the Register reply reads them back.
 */
package com.activity.defense;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.util.ButtonUtil;
import com.util.DeviceUtil;
import com.util.NetworkManager;
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;
import com.view.LoadingDialog;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

public class MaRegisterActivity extends MaBaseActivity
{
    /**
     * View Field
     */
    private EditText m_etAccount;
    private EditText m_etCode;
    private EditText m_etPassword;
    /**
     * Shows the resend countdown; it gets a null click listener in initView, so it only displays
     * text.
     */
    private TextView m_tvGetCaptcha;
    /**
     * Disabled by ResendHandler while the countdown runs and enabled again when it reaches its
     * end.
     */
    private Button m_btnGetCaptcha;
    /**
     * Hidden in initView together with its divider line, so its text normally stays empty.
     */
    private EditText m_etCustomId;
    /**
     * Shown before each request and dismissed when the matching reply arrives in m_handler.
     */
    private LoadingDialog m_dialogWait;

    /**
     * Local Variable
     */
    private int m_s32Time = 120;
    /**
     * Written by verifyInput and regSecurityCode, then read by register and again when the
     * Register reply is stored.
     */
    private String m_strAccount;
    /**
     * Security code captured by verifyInput, sent by register.
     */
    private String m_strCode;
    /**
     * Password captured by verifyInput; it is both sent and saved locally on success.
     */
    private String m_strPsw;
    /**
     * Created anew on each successful GetSecurityCode reply and stays null until then, which is
     * why onDestroy checks it.
     */
    private ResendHandler m_resendHandler;
    /**
     * Copied from the application's login custom ID in regServerInfo. If register succeeds without
     * the captcha step having run in this activity, it still holds the default 0, and that 0 goes
     * into the saved account entry.
     */
    private int m_s32CustomId;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ma_register);

        setBackButton();
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.register_register);

        // Views must be looked up before the dialog exists only in the sense that listeners are
        // attached here; the dialog itself is first used on a click, after onCreate has finished.
        initView();

        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText(getString(R.string.all_please_wait));
    }

    /**
     * Initialize controls
     */
    private void initView ()
    {
        m_etAccount = (EditText) findViewById(R.id.et_phone);
        m_etCustomId = (EditText) findViewById(R.id.et_custom_id);
        m_etCode = (EditText) findViewById(R.id.et_captcha);
        m_etPassword = (EditText) findViewById(R.id.et_password);

        m_btnGetCaptcha = (Button) findViewById(R.id.btn_getCaptcha);
        m_btnGetCaptcha.setOnClickListener(m_onClickListener);

        ButtonUtil.setButtonListenerEx(this, R.id.btn_register, m_onClickListener);

        // The null listener leaves this text view display-only; its underline makes it look like a
        // link.
        m_tvGetCaptcha = (TextView) ViewUtil.setViewListener(this, R.id.tv_getCaptcha, null);
        m_tvGetCaptcha.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The custom ID input and its separator are hidden for this registration mode.
        m_etCustomId.setVisibility(View.GONE);
        findViewById(R.id.view_custom_id_line).setVisibility(View.GONE);
    }

    /****************************** Event Listen ******************************/
    View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick (View view)
        {
            int s32Id = view.getId();
            
            switch (s32Id)
            {
                case R.id.btn_register:
                {
                    // Both buttons refuse to start a request without a connection: they show a
                    // toast and return without touching the dialog.
                    if (!NetworkManager.isNetworkConnected(MaRegisterActivity.this))
                    {
                        ToastUtil.showTips(R.string.alert_network_connect_fail);
                        return;
                    }
                    
                    // verifyInput validates the three fields and only then shows the dialog and
                    // sends the register request.
                    verifyInput();
                    break;
                }
                case R.id.btn_getCaptcha:
                {
                    if (!NetworkManager.isNetworkConnected(MaRegisterActivity.this))
                    {
                        ToastUtil.showTips(R.string.alert_network_connect_fail);
                        return;
                    }
                    
                    String strAccount = m_etAccount.getText().toString().trim();
                    String strPassword = m_etPassword.getText().toString().trim();
                    String strCustomId = m_etCustomId.getText().toString().trim();

                    // The captcha step requires both account and password, even though the code
                    // request itself sends only the account.
                    if (TextUtils.isEmpty(strAccount) || TextUtils.isEmpty(strPassword))
                    {
                        ToastUtil.showTips(R.string.register_null_hint);
                        return;
                    }
                    
                    if (TextUtils.isEmpty(strCustomId))
                    {
                    }
                    
                    // Dismissed by the ServerInfo reply and shown again when the follow-up code
                    // request goes out.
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
        // Parameter format
        m_s32CustomId = MaApplication.getLoginCustomId();
        // The request body carries only the CustomId label, formatted by XmlDevice as a signed
        // integer value.
        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        editMapLabel.put("CustomId", XmlDevice.setS32Value(m_s32CustomId));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "ServerInfo", editMapLabel, R.array.ServerInfo);
        
        // Sent to the login server; the reply is routed back to m_handler, where its last label is
        // "ServerInfo".
        NetManage.getSingleton().reqOnceTap(m_handler, MaApplication.getLoginAddress(), MaApplication.getLoginPort(),
                bytesXml, 18);
    }

    /**
     * Verify input
     */
    protected void verifyInput ()
    {
        m_strAccount = m_etAccount.getText().toString().trim();
        m_strCode = m_etCode.getText().toString().trim();
        m_strPsw = m_etPassword.getText().toString().trim();

        // Any empty field stops registration before the dialog is shown, so no request is left
        // pending.
        if (TextUtils.isEmpty(m_strAccount) || TextUtils.isEmpty(m_strCode) || TextUtils.isEmpty(m_strPsw))
        {
            ToastUtil.showTips(R.string.register_null_hint);
            return;
        }
        
        m_dialogWait.show();
        register();
    }

    /**
     * Request security code
     */
    private void regSecurityCode ()
    {
        // Re-reads the field at send time, so the code is requested for whatever account is typed
        // when the ServerInfo reply arrives.
        m_strAccount = m_etAccount.getText().toString().trim();
        
        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        editMapLabel.put("Account", XmlDevice.setStrValue(m_strAccount));
        editMapLabel.put("Mode", XmlDevice.setS32Value(1));
        editMapLabel.put("AreaId", XmlDevice.setS32Value(1));
        
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetSecurityCode", editMapLabel, R.array.GetSecurityCode);
        
        // Uses the registration address and port that the ServerInfo reply has just saved.
        NetManage.getSingleton().reqOnceTap(m_handler, MaApplication.getRegAddress(), MaApplication.getRegPort(),
                bytesXml, 192);
    }

    /**
     * Send registration parameters
     */
    private void register ()
    {
        // Uses the values cached by verifyInput rather than reading the fields again.
        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        editMapLabel.put("Account", XmlDevice.setStrValue(m_strAccount));
        // The password goes through setPwdValue, unlike the plain string fields.
        editMapLabel.put("Psw", XmlDevice.setPwdValue(m_strPsw));
        editMapLabel.put("Mode", XmlDevice.setS32Value(0));
        editMapLabel.put("SecurityCode", XmlDevice.setStrValue(m_strCode));
        
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "Register", editMapLabel, R.array.Register);
        
        NetManage.getSingleton().reqOnceTap(m_handler, MaApplication.getRegAddress(), MaApplication.getRegPort(),
                bytesXml, 193);
    }

    /**
     * Resend security code Handler
     */
    private class ResendHandler extends Handler
    {
        @Override
        public void handleMessage (Message msg)
        {
            super.handleMessage(msg);
            
            // Message 0 is the only message this handler acts on; each one is one countdown tick.
            if (msg.what == 0)
            {
                // Counts down from 120. The first tick shows 120, and 120 seconds later it shows
                // 0. One second after that the value is -1, so the else branch resets it to 120
                // and re-enables the button.
                if (m_s32Time >= 0)
                {
                    m_tvGetCaptcha.setText(m_s32Time + getString(R.string.register_timer));
                    m_tvGetCaptcha.setTextColor(Color.LTGRAY);
                    m_btnGetCaptcha.setEnabled(false);
                    
                    m_s32Time--;
                    // Schedules the next tick through the m_resendHandler field, so that field
                    // must point at this same handler.
                    m_resendHandler.sendEmptyMessageDelayed(0, 1000);
                }
                else
                {
                    m_s32Time = 120;
                    m_tvGetCaptcha.setText(R.string.register_again_get_security_code);
                    m_tvGetCaptcha.setTextColor(getResources().getColor(R.color.all_blue));
                    m_btnGetCaptcha.setEnabled(true);
                }
            }
        }
    }

    /**
     * Receive packet processing
     */
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage (Message msg)
        {
            // Only XML replies from NetManage are handled; the same method serves all three
            // request kinds.
            if (msg.what == NetManage.MSG_XML)
            {
                StructDocument stDocument = (StructDocument) msg.obj;
                String[] arrayLabels = stDocument.getArrayLabels();
                // The last entry of the label path names the command the reply belongs to.
                String strCmdHead = arrayLabels[arrayLabels.length - 1];
                String strErrCode;
                
                if (strCmdHead.equals("ServerInfo"))
                {
                    m_dialogWait.dismiss();
                    
                    HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                    
                    strErrCode = XmlDevice.getStrValue(mapLabel.get("Err"));
                    
                    // "00" means success; any other code is turned into a message by DeviceUtil.
                    if (strErrCode.equals("00"))
                    {
                        String strRegIp = XmlDevice.getStrValue(mapLabel.get("RegIp"));
                        int s32RegPort = XmlDevice.getS32Value(mapLabel.get("RegPort"));
                        
                        // An empty RegIp leaves no registration server to contact, so the flow
                        // stops with the custom-ID error.
                        if (strRegIp.length() > 0)
                        {
                            MaApplication.saveRegAddress(strRegIp);
                            MaApplication.saveRegPort(s32RegPort);
                            
                            // The dialog was dismissed above and is shown again because a second
                            // request is now pending.
                            regSecurityCode();
                            m_dialogWait.show();
                        }
                        else
                        {
                            m_dialogWait.dismiss();
                            ToastUtil.showTips(R.string.register_custom_id_error);
                        }
                    }
                    else
                    {
                        ToastUtil.showTips(DeviceUtil.getCmdResultString(strErrCode));
                    }
                }
                else if (strCmdHead.equals("GetSecurityCode"))
                {
                    m_dialogWait.dismiss();
                    
                    HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                    
                    strErrCode = XmlDevice.getStrValue(mapLabel.get("Err"));
                    
                    if (strErrCode.equals("00"))
                    {
                        ToastUtil.showTips(R.string.register_get_security_code_success);
                        
                        // The countdown starts at once: the first tick disables the button and
                        // schedules the next.
                        m_resendHandler = new ResendHandler();
                        m_resendHandler.sendEmptyMessage(0);
                    }
                    else
                    {
                        ToastUtil.showTips(DeviceUtil.getCmdResultString(strErrCode));
                    }
                }
                else if (strCmdHead.equals("Register"))
                {
                    m_dialogWait.dismiss();
                    
                    HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());

                    strErrCode = XmlDevice.getStrValue(mapLabel.get("Err"));
                    
                    if (strErrCode.equals("00"))
                    {
                        ToastUtil.showTips(R.string.register_succeed);
                        
                        // Store account information
                        Set<String> accountInfos = MaApplication.getAccountSetInfo();

                        if (accountInfos == null)
                        {
                            accountInfos = new TreeSet<String>();
                        }

                        // Each entry joins account, password and custom ID with slashes, for
                        // example "user/pw/5".
                        String strAccountInfo = m_strAccount + "/" + m_strPsw + "/" + m_s32CustomId;
                        accountInfos.add(strAccountInfo); // Add to local data
                        
                        MaApplication.saveAccountSetInfo(accountInfos);
                        // The new account also becomes the current login account, password and
                        // custom ID before the screen closes.
                        MaApplication.saveAccount(m_strAccount);
                        MaApplication.savePassword(m_strPsw);
                        MaApplication.saveLoginCustomId(m_s32CustomId);
                        finish();
                    }
                    else
                    {
                        // A failed register clears the code field, so the user must type the code
                        // again before retrying.
                        m_etCode.setText("");
                        ToastUtil.showTips(DeviceUtil.getCmdResultString(strErrCode));
                    }
                }
            }
            
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    protected void onDestroy ()
    {
        // Dismissed here so that the dialog is not left attached to a destroyed activity.
        m_dialogWait.dismiss();
        
        if (m_resendHandler != null)
        {
            // Drops pending countdown ticks so they do not update views after the activity is
            // gone.
            m_resendHandler.removeCallbacksAndMessages(null);
        }
        
        super.onDestroy();
    }
}
