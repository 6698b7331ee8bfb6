package com.activity.panel;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructMutilHashMapList;
import com.struct.StructMutilList;
import com.struct.StructXmlParam;
import com.util.ToastUtil;
import com.util.WheelUtil;
import com.util.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists defense/undefense time pairs fetched page by page from the device. Editing a row opens two
 * hour-minute dialogs in turn, and after the second one only that row's pair is sent.
 */
public class SettingTimeDefenseActivity extends MaBaseActivity {
	private String m_strDevId;																		// The currently connected device ID.	
	private ListView m_lvList;																		// LisView to display settings.
	private ImageView m_ivLoading;																	// Loading ImageView.
	private WheelUtil m_wheelUtil;																	// WheelUtil to pick hour & minute.
	private boolean m_bIsSaving = false;															// Whether a save request is in progress.
	private String[] m_arraySendLabel;																// Labels sent when saving.
	private List<StructXmlParam> m_listXmlParam;													// Need to display function menu key value.
	private AdapterXmlParam m_adapterSimpleXml;												// Adapter.
	private Dialog m_dialogWin;																		// Dialog.
	private AnimationDrawable m_loadAnim;															// Loading animation.
	private int m_s32SelectPosition;																// Position of the selected item.
	private StructMutilHashMapList m_stMutilHashMapList;											// Accumulated list data.
	private static String m_strSecondLabel = "Host";											// Second to label parsing.
	private static String m_strThirdLabelSet = "SetDefense";									// Send a three-level label.
	private static String m_strThirdLabelGet = "GetDefense";									// Send a three-level label.
	private Handler m_handler = new Handler(new Handler.Callback() {								// Handler.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case NetManage.MSG_XML:															// If the request succeeded.
				StructDocument stDocument = (StructDocument) msg.obj;								// Parsed xml structure.
				String[] arrayLabels = stDocument.getArrayLabels();									// Mark label for the parsing.
				// Get and set replies both arrive here, and the last label of the parsed document
				// tells which request this reply answers.
				String lastLabel = arrayLabels[arrayLabels.length - 1];								// Three-level tag tags.
				// Loading is hidden on every reply; processGetDefenseTime shows it again when it
				// requests another page.
				changeState(0);																		// Set to hide the loading.
				if (lastLabel.equals(m_strThirdLabelGet)) {											// Acquisition Three-level label.
					processGetDefenseTime(stDocument);												// Parsing DefenseTime List.	
				} else if (lastLabel.equals(m_strThirdLabelSet)) {									// The Set/save level label.
					// Cleared whether the set succeeded or failed, so the next edit can be sent
					// again.
					m_bIsSaving = false;															// Set the saving flag false.
					if (XmlDevice.parseReqIsSuccess(stDocument)) {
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);

		setBackButton();
		setTitle(R.string.time_defensing);

		// Init loading animicon.
		m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		// Get current device ID.
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_lvList = (ListView) findViewById(R.id.lv_setting_system);
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_arraySendLabel = getResources().getStringArray(R.array.SetDefenseLabel);
		m_stMutilHashMapList = new StructMutilHashMapList();
		m_adapterSimpleXml = new AdapterXmlParam(this, m_listXmlParam);
		m_lvList.setAdapter(m_adapterSimpleXml);

		// When clicked, display the hour & minute dialog.
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				m_s32SelectPosition = position;
				showUserDialog(m_listXmlParam.get(position).getTitle(), 1);
			}
		});

		// Send request to obtain a list.
		byte[] bytesXml = XmlDevice.getList(m_strDevId, 0, m_strThirdLabelGet);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
		changeState(1);
	}

	/**
	 * Parsing the structure of mutil-msgTask list and store the defense times.
	 * @param stDocument The data structure of parsed xml.
	 */
	private void processGetDefenseTime(StructDocument stDocument) {
		// A null result leaves the list unchanged and stops paging.
		StructMutilList stMutilList = XmlDevice.parseMultilList(stDocument.getDocument(), m_strThirdLabelGet);
		if (stMutilList != null) {
			for (int i = 0; i < stMutilList.getList().size(); i++) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> mapLabel = stMutilList.getList().get(i);
				StructXmlParam structEditItem = new StructXmlParam();
				structEditItem.setType(20);
				structEditItem.setTitle(getString(R.string.time_defense));
				// setLabel runs for each key present, so a row holding both keys ends with the
				// label "Undef".
				if (mapLabel.containsKey("Def") && mapLabel.get("Def") != null) {
					structEditItem.setContent(mapLabel.get("Def"));
					structEditItem.setLabel("Def");
				}
				structEditItem.setTitle2(getString(R.string.time_undefense));
				if (mapLabel.containsKey("Undef") && mapLabel.get("Undef") != null) {
					structEditItem.setContent2(mapLabel.get("Undef"));
					structEditItem.setLabel("Undef");
				}
				m_listXmlParam.add(structEditItem);
			}

			// Raw maps accumulate across pages alongside the display rows.
			m_stMutilHashMapList.getList().addAll(stMutilList.getList());
			m_stMutilHashMapList.setTotal(stMutilList.getTotal());
			m_stMutilHashMapList.setOffset(stMutilList.getOffset());

			// Offset 0 with 10 items and total 25 gives 10, then 20; a last page of 5 gives 25,
			// which is not below 25, so paging stops. Rows appear only after the last page.
			int nextOffset = stMutilList.getList().size() + stMutilList.getOffset();
			// A reply with zero items and an offset still below the total asks for the same offset
			// again.
			if (nextOffset < stMutilList.getTotal()) {
				byte[] bytesXml = XmlDevice.getList(m_strDevId, nextOffset, m_strThirdLabelGet);
				NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
				changeState(1);
			} else {
				m_adapterSimpleXml.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Shows the pop-up Dialog to choose an hour and minute.
	 */
	private void showUserDialog(String title, final int type) {
		// Type 1 stores the defense time and then opens this dialog again as type 2. Only type 2
		// stores the undefense time and may send the pair.
		View view = getLayoutInflater().inflate(R.layout.dialog_hour_minute, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_channel);
		tvTitle.setText(title);
		m_wheelUtil = new WheelUtil(view);
		// The wheels start at 00:00 each time rather than at the row's current value.
		m_wheelUtil.setCurrentHour(0);
		m_wheelUtil.setCurrentMinute(0);
		m_wheelUtil.initHourMinute();
		Button btnOk = (Button) view.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For type 1, m_dialogWin is replaced by the next dialog, so it must be dismissed
				// first.
				m_dialogWin.dismiss();
				int s32Hour = m_wheelUtil.gethours();
				int s32Minute = m_wheelUtil.getmins();
				// Hour 7 and minute 5 give "HMA,5|07:05".
				String txtContent = String.format("HMA,5|%02d:%02d", s32Hour, s32Minute);
				if (type == 1) {
					m_listXmlParam.get(m_s32SelectPosition).setContent(txtContent);
					showUserDialog(m_listXmlParam.get(m_s32SelectPosition).getTitle2(), 2);
				} else if (type == 2) {
					m_listXmlParam.get(m_s32SelectPosition).setContent2(txtContent);
					m_adapterSimpleXml.notifyDataSetChanged();
					// While a save is pending, a new edit updates the row locally but is not sent.
					if (!m_bIsSaving) {
						HashMap<String, String> mapLabel = new HashMap<String, String>();
						// The device entry is addressed by the row index in the accumulated list.
						mapLabel.put("Pos", "S32,0,255|" + m_s32SelectPosition);
						mapLabel.put("Def", m_listXmlParam.get(m_s32SelectPosition).getContent());
						mapLabel.put("Undef", m_listXmlParam.get(m_s32SelectPosition).getContent2());
						// m_arraySendLabel sets the order of the labels in the request.
						byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelSet, mapLabel, m_arraySendLabel);
						NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
						changeState(1);
						m_bIsSaving = true;
						MaApplication.setIsSetPara(true);
					}
				}
			}
		});
		Button btnNo = (Button) view.findViewById(R.id.btn_no);
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_dialogWin.dismiss();
			}
		});
		m_dialogWin = new Dialog(this, R.style.myDialogTheme);
		m_dialogWin.setContentView(view);
		m_dialogWin.show();
	}

	/**
	 * To modify the state, the drawing is loading or hiding loading.
	 * @param s32State 0 : Hides the loading interface.   1: Displays the loading loading interface.
	 */
	private void changeState(int s32State) {
		// Values other than 0 and 1 do nothing.
		switch (s32State) {
		case 0:											// Hide loading.
			m_loadAnim.stop();
			// INVISIBLE keeps the list from shifting when loading ends.
			m_ivLoading.setVisibility(View.INVISIBLE);
			break;
		case 1:											// Starting.
			m_ivLoading.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		default:
			break;
		}
	}
}
