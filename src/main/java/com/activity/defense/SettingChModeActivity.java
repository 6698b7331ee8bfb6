/*
 * Shows the device's channel mode choices as a single-select list and changes the mode once the
 * user confirms. onCreate sends a GetChMode request. processGetChMode turns the Mode enum in the
 * reply into one row per choice and marks the current one. A tap on another row opens a reboot
 * warning, and confirming calls reqChangeChMode. That method moves the mark at once and sends
 * SetChMode, whose reply only produces a result toast.
 */
package com.activity.defense;

import android.content.DialogInterface;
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
import com.util.XmlDevice;
import com.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：通道模式。
 */
public class SettingChModeActivity extends MaBaseActivity {
	private ListView m_lvSimpleList;
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	private AdapterSimpleEdit m_simpleTextAdapter;
	private List<StructEditItem> m_listStructXmlParam;
	private HashMap<String, String> m_hmEditLabel;
	/**
	 * Null until a GetChMode reply with a Mode value arrives.
	 */
	private String[] m_arraySelectors;
	/**
	 * The type prefix of the Mode value, reused so a Set sends the same prefix with the new
	 * choice.
	 */
	private String mEnumXmlPre;
	/**
	 * m_s32SelectedPos is the marked row. mClickPos holds the tapped row until the dialog is
	 * confirmed, because the dialog callback runs later.
	 */
	private int m_s32SelectedPos, mClickPos;
	private String m_strDevId;
	private final String GET_NAME = "GetChMode";
	private final String SET_NAME = "SetChMode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_channel_mode);
		setBackButton();

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_lvSimpleList = (ListView) findViewById(R.id.lv_setting_system);
		m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		m_hmEditLabel = new HashMap<String, String>();
		m_listStructXmlParam = new ArrayList<StructEditItem>();
		m_simpleTextAdapter = new AdapterSimpleEdit(this, m_listStructXmlParam);
		m_lvSimpleList.setAdapter(m_simpleTextAdapter);
		m_lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int s32Position, long id) {
				// A tap on the row already selected, or on a position beyond the choices, does
				// nothing.
				if (s32Position < m_arraySelectors.length
						&& s32Position != m_s32SelectedPos) {
					mClickPos = s32Position;
					showUserDialog();
				}
			}
		});

		// m_hmEditLabel is still empty at this point, and only the Mode label name is passed in
		// the order array.
		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId,
				"Client", GET_NAME, m_hmEditLabel,
				new String[] { "Mode" });
		NetManage.getSingleton().reqTap(m_handler, bytesXml,
				41222);
		changeState(1);
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == NetManage.MSG_XML) {
				// The animation stops for every XML reply, including replies that match neither
				// name.
				changeState(0);
				StructDocument stDocument = (StructDocument) msg.obj;
				String labels[] = stDocument.getArrayLabels();
				// A Get or Set reply is found by the last label of its path.
				if (labels[labels.length - 1].equals(GET_NAME)) {
					processGetChMode(stDocument);
				}
				else if (labels[labels.length - 1].equals(SET_NAME)) {
					XmlDevice.showXmlResultToastTips(stDocument);
				}
			}
			return false;
		}
	});

	private void processGetChMode(StructDocument stDocument) {
		// Nothing changes unless the reply holds a Mode value; otherwise the old rows stay.
		HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
		if (mapLabel.containsKey("Mode") && mapLabel.get("Mode") != null) {
			String strXmlVal = mapLabel.get("Mode");
			m_arraySelectors = XmlDevice.getEnumResultArray(strXmlVal);
			m_s32SelectedPos = XmlDevice.getEnumSelectPos(strXmlVal);
			mEnumXmlPre = XmlDevice.getXmlStrPrefix(strXmlVal);
			m_listStructXmlParam.clear();
			if (m_arraySelectors != null) {
				for (int i = 0; i < m_arraySelectors.length; i++) {
					// Each choice becomes a row of type 8 with an empty value.
					StructEditItem structEditItem = new StructEditItem(
							m_arraySelectors[i], "", 8);
					m_listStructXmlParam.add(structEditItem);
				}
			}
			// The selected index from the enum is range-checked before marking, because it can
			// fall outside the choices.
			if (m_arraySelectors != null && m_s32SelectedPos >= 0 && m_s32SelectedPos < m_arraySelectors.length) {
				m_listStructXmlParam.get(m_s32SelectedPos).setSelected(true);
			}
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}

	public void showUserDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.setting_tips_reboot_after_set));
		builder.setPositiveButton(R.string.all_sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int s32WhichButton) {
						dialog.cancel();
						reqChangeChMode();
					}
				});
		builder.setNegativeButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int s32WhichButton) {
						dialog.cancel();
					}
				});
		CustomDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * The list is updated before the device answers. If the SetChMode reply reports a failure,
	 * only the toast shows it, and the mark stays on the new row.
	 */
	private void reqChangeChMode() {
		if (m_s32SelectedPos >= 0) {
			m_listStructXmlParam.get(m_s32SelectedPos).setSelected(false);
		}
		m_s32SelectedPos = mClickPos;
		m_listStructXmlParam.get(m_s32SelectedPos).setSelected(true);
		m_simpleTextAdapter.notifyDataSetChanged();
		m_hmEditLabel.clear();
		// Joins the prefix and the chosen text with "|". For example, with prefix P and choices A
		// and B, confirming row 1 sends "P|B".
		m_hmEditLabel.put("Mode", mEnumXmlPre + "|" + m_arraySelectors[mClickPos]);
		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId,
				"Client", SET_NAME, m_hmEditLabel,
				new String[] { "Mode" });
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
		changeState(1);
	}

	/**
	 * 0 stops and hides the loading animation, and 1 shows and starts it.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
		// 停止动画
		case 0: {
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			break;
		}
		case 1: {
			// 播放动画
			m_ivLoading.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		}
		default:
			break;
		}
	}

}
