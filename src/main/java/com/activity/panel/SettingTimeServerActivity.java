/*
 * Loads a device's time settings with a GetTime request, shows them as editable list rows, and
 * sends them back with a SetTime request when Save is pressed. m_handler receives both replies,
 * and the first successful GetTime reply builds the rows and sets m_bIsEdit, which turns on row
 * clicks. m_hmLabel is the shared state: onActivityResult, the adapter callback and onTimeSet all
 * write edits into it, and Save sends it in m_arrayLabel order. Editing a time row opens the date
 * picker first, then the time picker, because onTimeSet builds its value on the date that
 * onDateSet stored.
 */
package com.activity.panel;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructXmlParam;
import com.tech.custom.CallBackListener;
import com.tech.custom.DateTimePicker.date.DatePickerDialog;
import com.tech.custom.DateTimePicker.time.RadialPickerLayout;
import com.tech.custom.DateTimePicker.time.TimePickerDialog;
import com.util.XmlDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class SettingTimeServerActivity extends MaBaseFragmentActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
	private String m_strDevId;																		// The currently connected device ID.	
	private ListView m_lvList;																		// LisView to display settings.
	private ImageView m_ivLoading;																	// Loading ImageView.
	private AdapterXmlParam m_adapterXmlParam;												// ListView Adapter.
	/**
	 * Stays false until the first successful GetTime reply builds the list. Row clicks do nothing
	 * before that, and later GetTime replies are ignored.
	 */
	private boolean m_bIsEdit;																		// Whether the data has been loaded.
	/**
	 * Null until a GetTime reply arrives, whether or not it succeeded. The Save handler checks for
	 * this.
	 */
	private HashMap<String, String> m_hmLabel;														// Received labels and values.
	private List<StructXmlParam> m_listXmlParam;													// Data display.
	private String[] m_arraySelectors;																// Time zone options.
	private String m_strSecondLabel = "Host";														// Second to label parsing.
	private String m_strThirdLabelSet = "SetTime";													// Send a three-level label.
	private String m_strThirdLabelGet = "GetTime";													// Send a three-level label.
	private String[] m_arrayOption;																	// Option name.
	private String[] m_arrayLabel;																	// Option label.
	private AnimationDrawable m_loadAnim;															// Loading animation.
	/**
	 * Set on the click that opens the date picker and read in onTimeSet, so the time lands in the
	 * row that was clicked.
	 */
	private int m_s32TimePosition;																	// Position of the selected time item.
	/**
	 * Built by onDateSet with a trailing dot so onTimeSet can append the time directly; month
	 * index 0 becomes "01".
	 */
	private String m_strSelectDate;																	// Selected date.
	private Button m_btnSave;																		// Menu Save.
	private TimePickerDialog m_timePickerDialog;													// Time pick dialog.
	private DatePickerDialog m_datePickerDialog;													// Date pick dialog.
	public static final String DATEPICKER_TAG = "datepicker";										// Date controls label.
	public static final String TIMEPICKER_TAG = "timepicker";										// Time controls label.

	private Handler m_handler = new Handler(new Handler.Callback() {								// Handler.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case NetManage.MSG_XML:							// If the request succeeded.
				StructDocument stDocument = (StructDocument) msg.obj;	// Parsed xml structure.
				String[] arrayLabels = stDocument.getArrayLabels();	// Mark label for the parsing.
				// The last label of the reply tells a GetTime reply apart from a SetTime reply.
				String lastLabel = arrayLabels[arrayLabels.length - 1];	// Three-level tag tag.
				// The loading view is hidden and Save shown again for either reply.
				changeState(0);										// Set to hide the loading.
				if (lastLabel.equals(m_strThirdLabelGet)) {
					m_hmLabel = XmlDevice.parseThird(stDocument.getDocument());
					if (XmlDevice.parseReqIsSuccess(stDocument) && !m_bIsEdit) {
						// When "En" is present, its value decides whether the Name and Type rows
						// are shown.
						if (m_hmLabel.containsKey("En") && m_hmLabel.get("En") != null) {
							if (m_hmLabel.get("En").equals("BOL|T")) {
								displaySpecialItem(true);
								
							} else {
								displaySpecialItem(false);
							}
						} else {
							// Without "En", every label from m_arrayLabel that has a non-null
							// value gets a row, in array order.
							m_listXmlParam.clear();
							for (int i = 0; i < m_arrayLabel.length; i++) {
								if(m_hmLabel.containsKey(m_arrayLabel[i]) && m_hmLabel.get(m_arrayLabel[i]) != null) {
									StructXmlParam structEditItem = new StructXmlParam();
									structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
									structEditItem.setOptionName(m_arrayOption[i]);
									structEditItem.setLabel(m_arrayLabel[i]);
									// Only the Type row gets the selector names taken from
									// R.array.TimeGMT.
									if (m_arrayLabel[i].equals("Type")) {
										structEditItem.setSelectorNames(m_arraySelectors);
									}
									m_listXmlParam.add(structEditItem);
								}
							}
						}
						m_adapterXmlParam.notifyDataSetChanged();
						m_bIsEdit = true;
					}
				} else if (lastLabel.equals(m_strThirdLabelSet)) {
					// A SetTime reply only shows a result toast and leaves the list as it is.
					XmlDevice.showXmlResultToastTips(stDocument);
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
		setTitle(R.string.setting_time);

		// Init loading animicon.
		m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_arrayOption = getResources().getStringArray(R.array.GetTimeOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetTimeSettingLabel);
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_lvList = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
		m_lvList.setAdapter(m_adapterXmlParam);
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks are ignored until the first GetTime reply has filled the list.
				if (m_bIsEdit) {
					if (m_listXmlParam.get(position).getType() == 1) {
						Intent intent = new Intent(SettingTimeServerActivity.this, SettingEditParaActivity.class);
						intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
						intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
						// The row position is used as the request code, so onActivityResult can
						// find the row to update.
						startActivityForResult(intent, position);
					} else if (m_listXmlParam.get(position).getType() == 3) {
						Intent intent = new Intent(SettingTimeServerActivity.this, SettingSimpleListActivity.class);
						intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
						intent.putExtra("STRING_LIST", m_arraySelectors);
						// Passes the row's current selection so the list screen can mark it.
						intent.putExtra("SEL_ITEM_POS", m_listXmlParam.get(position).getSelPosition());
						startActivityForResult(intent, position);
					} else if (m_listXmlParam.get(position).getType() == 15) {
						// Stored before the picker opens because the date and time callbacks carry
						// no row position.
						m_s32TimePosition = position;
						m_datePickerDialog.setVibrate(false);
						m_datePickerDialog.setYearRange(2000, 2099);
						m_datePickerDialog.setCloseOnSingleTapDay(false);
						m_datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
					}
				}
			}
		});
		m_adapterXmlParam.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int m_nWhat, int m_nPosition, String m_strText) {
				switch (m_nWhat) {
				case 0:
					if(m_strText != null) {
						m_hmLabel.put(m_listXmlParam.get(m_nPosition).getLabel(), m_strText);
						if (m_strText.equals("BOL|T")) {
							displaySpecialItem(true);
						} else {
							displaySpecialItem(false);
						}
					}
					break;
				default:
					break;
				}
			}
		});
		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pressing Save before any GetTime reply has arrived sends nothing.
				if (m_hmLabel != null) {
					// "Err" is taken out so it is not sent back in the SetTime request.
					if (m_hmLabel.containsKey("Err")) {
						m_hmLabel.remove("Err");
					}
					// Values are written in m_arrayLabel order, the same array used to request
					// them.
					byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel,
							m_strThirdLabelSet, m_hmLabel, m_arrayLabel);
					NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
					MaApplication.setIsSetPara(true);
					// Hides Save while the request is pending, so it cannot be pressed again until
					// a reply calls changeState(0).
					changeState(1);
				}
			}
		});

		m_arraySelectors = getResources().getStringArray(R.array.TimeGMT);
		// Asks for every label in R.array.GetTimeSettingLabel under the Host and GetTime labels.
		byte[] bytesXml = XmlDevice.reqSimpleGet(m_strDevId, m_strSecondLabel, m_strThirdLabelGet, R.array.GetTimeSettingLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
		changeState(1);

		// Intilaize data.
		m_bIsEdit = false;
		final Calendar calendar = Calendar.getInstance();
		// Both pickers start at the current date and time. The activity is passed as the listener,
		// which routes their results to onDateSet and onTimeSet.
		m_datePickerDialog = DatePickerDialog.newInstance(this, calendar
				.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
				.get(Calendar.DAY_OF_MONTH), false);
		m_timePickerDialog = TimePickerDialog.newInstance(this,
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
				false, false);
	}

	/**
	 * Displays configurable items.
	 * @param bDisplayAuto Display the automatic configuration information.
	 */
	private void displaySpecialItem(boolean bDisplayAuto) {
		// The list is rebuilt from m_hmLabel each time, so edits already stored in the map survive
		// a toggle.
		m_listXmlParam.clear();
		for (int i = 0; i < m_arrayLabel.length; i++) {
			// Labels with no value in the reply get no row.
			if(!m_hmLabel.containsKey(m_arrayLabel[i]) || m_hmLabel.get(m_arrayLabel[i]) == null) {
				continue;
			}
			StructXmlParam structEditItem = new StructXmlParam();
			// For example, with bDisplayAuto false and labels En, Name, Type and Time all present,
			// only En and Time get rows.
			if (!bDisplayAuto && (m_arrayLabel[i].equals("Name") || m_arrayLabel[i].equals("Type"))) {
				continue;
			}
			structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
			structEditItem.setOptionName(m_arrayOption[i]);
			structEditItem.setLabel(m_arrayLabel[i]);
			if (m_arrayLabel[i].equals("Type")) {
				structEditItem.setSelectorNames(m_arraySelectors);
			}
			m_listXmlParam.add(structEditItem);
		}
		m_adapterXmlParam.notifyDataSetChanged();
	}

	/**
	 * After returning the value, the list to refresh.
	 */
	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) {
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);
		// A cancelled sub-screen leaves both the row and the map unchanged.
		if (s32ResultCode == RESULT_OK) {
			String strPara = intent.getExtras().getString("PARA");
			// The request code indexes the list. This assumes the list has not been rebuilt while
			// the sub-screen was open.
			m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
			// Updating the map as well as the row is what makes Save send the edit.
			m_hmLabel.put(m_listXmlParam.get(s32RequestCode).getLabel(), strPara);
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}

	/**
	 * To modify the state, the drawing is loading or hiding loading.
	 * @param s32State 0 : Displays the set buttons.  1: Displays the loading loading interface.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
		case 0:
			m_loadAnim.stop();
			// GONE rather than INVISIBLE, so the spinner takes no space while Save is shown.
			m_ivLoading.setVisibility(View.GONE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.GONE);
			m_loadAnim.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Time selector set callback methods.
	 */
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		// Adds the time to the stored date. Hour 9 and minute 5 give the date text followed by
		// "09.05.00".
		String dateTime = String.format(m_strSelectDate + "%02d.%02d.00", hourOfDay, minute);
		// Keeps the part before the first "|" and replaces the rest. For example, "A|old" becomes
		// "A|" followed by the new date and time.
		String[] strArrayTmp = m_listXmlParam.get(m_s32TimePosition).getXmlVal().split("\\|");
		if (strArrayTmp.length >= 1 && m_hmLabel != null) {
			m_listXmlParam.get(m_s32TimePosition).setXmlVal(strArrayTmp[0] + "|" + dateTime);
			// Always written under the "Time" key, whatever label the clicked row has.
			m_hmLabel.put("Time", strArrayTmp[0] + "|" +dateTime);
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}

	/**
	 * Date selector set callback methods.
	 */
	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month,
			int day) {
		// The picker's month counts from 0, hence the +1. Year, month and day are zero-padded to
		// 4, 2 and 2 digits.
		m_strSelectDate = String.format("%04d.%02d.%02d.", year, month + 1, day);
		m_timePickerDialog.setVibrate(false);
		m_timePickerDialog.setCloseOnSingleTapMinute(false);
		// The time picker opens only after a date is chosen, so m_strSelectDate is set before
		// onTimeSet uses it.
		m_timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
	}
}
