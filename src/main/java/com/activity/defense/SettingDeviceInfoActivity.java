/*
 * Shows a three-row settings menu for the device whose id arrives in the "IT_DEV_ID" extra. The
 * first two rows open other screens and pass that id on. The third row starts a two-step exchange
 * through NetManage: a CheckUpdate request, then, if the user confirms, an Update request. Both
 * requests use code 41222 and the same m_handler, so each reply is routed by the last label of its
 * document's label path. changeState drives the loading animation and the m_bIsLoading flag, which
 * keeps a second check from starting while one is pending.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class SettingDeviceInfoActivity extends MaBaseActivity {
	
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	
	private Context m_context;
	private ListView m_lvSetting;
	private AdapterSimpleEdit m_simpleTextAdapter;
	
	/**
	 * Row order fixes the positions handled in mItemClickListener, so adding or reordering rows in
	 * onCreate must be matched there.
	 */
	private List<StructEditItem> m_listStructXmlParam;
	
	/** 是否正在加载  */
	private boolean m_bIsLoading;
	/** 设备ID  */
	private String m_strDevId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_dev_info);
		
		setBackButton();
		
		m_context = this;
		
		m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		
		Intent it = getIntent();
		m_strDevId = it.getStringExtra("IT_DEV_ID");
		
		m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);
		
		m_listStructXmlParam = new ArrayList<StructEditItem>();
		
		// All three rows are built the same way, with a null value and type 7. Their positions are
		// 0 for SettingHddActivity, 1 for MaDeviceInfoActivity and 2 for the update check.
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_save_info), null, 7));
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_version_info), null, 7));
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_dev_update), null, 7));
		
		m_simpleTextAdapter = new AdapterSimpleEdit(this, m_listStructXmlParam);
		m_lvSetting.setAdapter(m_simpleTextAdapter);
		m_lvSetting.setOnItemClickListener(mItemClickListener);
		
	}
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
			Intent intent = new Intent();
			intent.putExtra("IT_DEV_ID", m_strDevId);
			// Every branch that opens a screen forwards the device id through the intent filled
			// above; a position outside 0 to 2 does nothing.
			switch (s32Position) {
			case 0:
				intent.setClass(m_context, SettingHddActivity.class);
				startActivity(intent);
				break;
				
			case 1:
				intent.setClass(m_context, MaDeviceInfoActivity.class);
				startActivity(intent);
				break;

			case 2:
				// While a check or update is pending, a tap only shows a tip, so overlapping
				// requests are not sent.
				if (m_bIsLoading) {
					ToastUtil.showTips(R.string.all_loading);
				}
				else {
					reqDetectDevUpdate(m_strDevId);	
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Sends CheckUpdate with an empty input map and asks for the "Update" output label, which
	 * m_handler reads from the reply. The spinner is started before sending.
	 */
	private void reqDetectDevUpdate(String strDevId) {
		changeState(1);
		
		String[] outputLabels = {"Update"};
		byte[] byDetctInfo = XmlDevice.setSimplePara(strDevId, "Client",
				"CheckUpdate", new HashMap<String, String>(), outputLabels);
		NetManage.getSingleton().reqTap(m_handler, byDetctInfo, 41222);
	}

	/**
	 * Asks for no output labels, since its reply is judged only by success or failure. It is
	 * reached only from the positive button of showDialog.
	 */
	private void reqDevUpdate(String strDevId) {
		changeState(1);
		
		byte[] byDetctInfo = XmlDevice.setSimplePara(strDevId, "Client",
				"Update", new HashMap<String, String>(), null);
		NetManage.getSingleton().reqTap(m_handler, byDetctInfo, 41222);
	}
	
	/**
	 * changeState(0) runs before any branching, so every XML reply clears the spinner and the
	 * loading flag, including failures and unknown labels. Example: a reply ending in
	 * "CheckUpdate" with Update "T" opens the confirm dialog. "F" shows the already-latest tip,
	 * and any other value shows the failure tip.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == NetManage.MSG_XML) {
				StructDocument struDoc = (StructDocument) msg.obj;
				String[] labelPath = struDoc.getArrayLabels();
				String lastLabel = labelPath[labelPath.length - 1];
				changeState(0);
				
				if (lastLabel.equals("CheckUpdate")) {
					if (XmlDevice.parseReqIsSuccess(struDoc)) {
						HashMap<String, String> retInfo = XmlDevice.parseThird(struDoc.getDocument());
						String strUpdate = XmlDevice.getStrValue(retInfo.get("Update"));
						if (strUpdate.equals("T")) {
							showDialog();
						}
						else if (strUpdate.equals("F")) {
							ToastUtil.showTips(R.string.setting_dev_already_latest_version);
						}
						else {
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
					}
					else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				else if (lastLabel.equals("Update")) {
					if (XmlDevice.parseReqIsSuccess(struDoc)) {
						showPromptDevUpdateDialog();
					}
					else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				else if (lastLabel.equals("IpcOneKeyConfig")) {
					XmlDevice.showXmlResultToastTips(struDoc);
				}
			}
			// Returning false lets the message also reach Handler.handleMessage, which a plain
			// Handler leaves empty.
			return false;
		}
	});
	
	// 是否进行更新对话框
	private void showDialog() {
		// Only the positive button sends the Update request. "Later" and a touch outside the
		// dialog just close it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.setting_dev_detected_latest_version)
	       	   .setCancelable(false)
	           .setPositiveButton(R.string.setting_dev_update_now, new DialogInterface.OnClickListener() {
	               @Override
				public void onClick(DialogInterface dialog, int id) {
	            	   reqDevUpdate(m_strDevId);
	               }
	           })
	           .setNegativeButton(R.string.setting_dev_update_later, new DialogInterface.OnClickListener() {
	               @Override
				public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	               }
	           });
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}
	
	// 提示设备正在更新对话框
	private void showPromptDevUpdateDialog() {
		// Only confirms that the update was accepted. Touching outside does not close it, so the
		// user must press the button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.setting_prompt_dev_update)
	       	   .setCancelable(false)
	           .setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                	   dialog.cancel();
                   }
	           });
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}
	
	/**
	 * 0 stops and hides the animation, 1 shows and starts it, and any other value is ignored.
	 * INVISIBLE keeps the icon's layout space.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
		case 0:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			this.m_bIsLoading = false;
			break;

		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			this.m_bIsLoading = true;
			break;

		default:
			break;
		}
	}
	
}
