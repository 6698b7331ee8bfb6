/*
 * Lets the user toggle a ConfigWlWaring request to one device. A tap on the config layout either
 * sends the request and starts the radiating animation, or only stops the animation. m_bIsAdding
 * decides which of the two the next tap does. The handler clears it when a ConfigWlWaring reply
 * arrives, stops the animation, restores the label and shows a success or failure toast.
 */
package com.activity.panel.b2c;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;
import com.view.RadiationView;

import java.util.HashMap;

public class MaAlarmSettingActivity extends MaBaseActivity {

	/** 设备列编号 **/
	private String m_strDevId;

	/** 是否正在添加 **/
	private boolean m_bIsAdding = false;

	private RadiationView m_radiationView;
	private TextView m_tvStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_alarm_setting);

		setBackButton();
		setTitle(R.string.setting_alarm_setting);

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		ViewUtil.setViewListener(this, R.id.layout_config, m_onClickListener);

		loadAnim();

		m_tvStart = (TextView) findViewById(R.id.tv_start);
		m_bIsAdding = false;
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			byte[] bytesXml;
			switch (v.getId()) {
			case R.id.layout_config:
				// While a request is pending, a tap only stops the animation and relabels the
				// view; a reply arriving later is still handled by m_handler.
				if (m_bIsAdding) {
					m_radiationView.stopRadiate();
					m_tvStart.setText(getString(R.string.all_start));
				} else {
					m_radiationView.startRadiate();
					bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "ConfigWlWaring",
							new HashMap<String, String>(), null);
					// The reply returns to m_handler as a MSG_XML message carrying a
					// StructDocument.
					NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
					m_tvStart.setText(getString(R.string.all_stop));
				}
				m_bIsAdding = !m_bIsAdding;
				break;
			default:
				break;
			}
		}
	};

	/** 接收消息 **/
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == NetManage.MSG_XML) {
				StructDocument stDocument = (StructDocument) msg.obj;
				String[] arrayLabels = stDocument.getArrayLabels();
				// Replies are matched by the document's last label, so replies for other commands
				// sharing this handler are ignored.
				if (arrayLabels[arrayLabels.length - 1].equals("ConfigWlWaring")) {
					m_bIsAdding = false;
					if (XmlDevice.parseReqIsSuccess(stDocument)) {
						m_radiationView.stopRadiate();
						m_tvStart.setText(getString(R.string.all_start));
						ToastUtil.showTips(R.string.setting_add_alarm);
					} else {
						m_radiationView.stopRadiate();
						m_tvStart.setText(getString(R.string.all_start));
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
			}
			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// for a plain Handler.
			return false;
		}
	});

	@Override
	public boolean onKeyDown(int s32KeyCode, KeyEvent keyEvent) {
		// Back with no repeat closes the screen; the method then reports the key as unhandled by
		// returning false.
		super.onKeyDown(s32KeyCode, keyEvent);
		if (s32KeyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	private void loadAnim() {
		m_radiationView = (RadiationView) findViewById(R.id.rv_view);
		m_radiationView.setMinRadius(80);
		m_radiationView.setSpeed(15);
	}
}
