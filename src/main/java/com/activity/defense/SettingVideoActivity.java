/*
 * Shows a fixed three-row video settings menu for one device. The first two rows open other
 * activities and pass on the device id. The third sends an "IpcOneKeyConfig" XML request and shows
 * a loading animation until a reply arrives. m_handler then hides the animation and shows a result
 * toast only for that label.
 */
package com.activity.defense;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.AdapterSimpleEdit;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructEditItem;
import com.util.ToastUtil;
import com.util.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 视频设置
public class SettingVideoActivity extends MaBaseActivity
{
    /**
     * Device id read from the "IT_DEV_ID" extra and forwarded to child screens and to the one-key
     * request.
     */
    private String m_strDevId;
    private Context m_context;

    private ListView m_lvSetting;
    /**
     * Three fixed rows, and their positions 0 to 2 are the cases in the click switch.
     */
    private List<StructEditItem> m_listStructXmlParam;
    private AdapterSimpleEdit m_simpleTextAdapter; // listView显示适配器

    // 进度条动画相关
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;

    private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int s32Position, long id)
        {
            Intent intent = new Intent();
            // The extra is set before the switch, so both child activities receive the same device
            // id.
            intent.putExtra("IT_DEV_ID", m_strDevId); // 设备ID
            
            switch (s32Position)
            {
            // 通道配置
            case 0:
                intent.setClass(m_context, SettingVideoChannelActivity.class);
                startActivity(intent);
                break;

            // 通道模式
            case 1:
                intent.setClass(m_context, SettingChModeActivity.class);
                startActivity(intent);
                break;

            // 一键配置
            case 2:
                // The start toast is shown before the request is sent, and the spinner runs until
                // the reply.
                ToastUtil.showTips(R.string.setting_start_key_settings);
                reqOneKeySetting(m_strDevId);
                changeState(1);
                break;

            default:
                break;
            }
        }
    };
    
    
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        public boolean handleMessage(Message msg)
        {
            if (msg.what == NetManage.MSG_XML)
            {
                StructDocument stDocument = (StructDocument) msg.obj;
                String[] arrayLabels = stDocument.getArrayLabels();
                String lastLabel = arrayLabels[arrayLabels.length - 1];

                // Any XML reply stops the loading animation, even one with another label.
                changeState(0);
                // A result toast is shown only for the one-key reply.
                if (lastLabel != null && lastLabel.equals("IpcOneKeyConfig"))
                {
                    XmlDevice.showXmlResultToastTips(stDocument);
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
    

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);

        m_context = this;
        setTitle(R.string.setting_dev_video);
        setBackButton();

		// 设置进度条
		m_ivLoading = (ImageView)findViewById(R.id.iv_loading);
		m_ivLoading.setImageResource(android.R.color.transparent); //设置透明色
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
	    m_loadAnim = (AnimationDrawable)m_ivLoading.getBackground();
        m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

        m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);
        m_listStructXmlParam = new ArrayList<StructEditItem>();
        m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_video_channel), null, 7));
        m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_channel_mode), null, 7));
        m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_dev_one_key_set), null, 7));
        m_simpleTextAdapter = new AdapterSimpleEdit(this, m_listStructXmlParam);

        m_lvSetting.setAdapter(m_simpleTextAdapter);
        m_lvSetting.setOnItemClickListener(m_onItemClickListener);
    }

    /**
     * Sends the request with an empty label map and no label order, and the reply comes back
     * through m_handler.
     */
    private void reqOneKeySetting(String strDevId)
    {
        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        byte[] bytesXml = XmlDevice.setSimplePara(strDevId, "Client", "IpcOneKeyConfig", editMapLabel, null);
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
    }
    
    /**
     * 0 stops and hides the loading animation, 1 shows and starts it, and other values are
     * ignored.
     */
    private void changeState(int s32State)
	{
		switch (s32State)
		{
		case 0:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			break;

		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_loadAnim.start();  //开始动画
			break;

		default:
			break;
		}
	}
}
