/*
 * Edits an integer bit mask as a list of on/off items. onCreate reads the integer after '|' in
 * PARA and creates BIT_LENGTH items named PRE_NAME plus 1..n, enabling item i when bit i is set.
 * Save rebuilds the mask from the items and returns it as "BIT,0,0|n" with RESULT_OK.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.adapter.AdapterSimpleEdit;
import com.zendevel.R;
import com.struct.StructEditItem;
import com.util.ButtonUtil;

import java.util.ArrayList;
import java.util.List;

public class SimpleBitSettingActivity extends MaBaseActivity {

	private ListView m_lvList;

	private List<StructEditItem> m_listEditItem;
	private AdapterSimpleEdit m_simpleTextAdapter;
	private String m_strTitle;
	private String m_s32XmlVal;

	/**
	 * The number of items shown; a missing BIT_LENGTH extra gives 0 and an empty list.
	 */
	private int m_s32BitLength;
	private int m_s32BitValue;
	private Button m_btnSave;
	private boolean m_bIsSaving;
	private String m_strPreName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setBackButton();

		m_lvList = (ListView) findViewById(R.id.lv_setting_system);

		Intent intent = getIntent();
		m_strTitle = intent.getStringExtra("TITLE");
		m_s32BitLength = intent.getIntExtra("BIT_LENGTH", 0);
		m_s32XmlVal = intent.getStringExtra("PARA");
		m_strPreName = intent.getStringExtra("PRE_NAME");

		setTitle(m_strTitle);

		// A PARA with no '|' or a non-numeric part after it yields a mask of 0.
		String[] arrayTmp = m_s32XmlVal.split("\\|");
		if (arrayTmp.length == 1) {
			m_s32BitValue = 0;
		} else {
			try {
				m_s32BitValue = Integer.parseInt(arrayTmp[1]);
			} catch (Exception e) {
				m_s32BitValue = 0;
			}
		}

		m_listEditItem = new ArrayList<StructEditItem>();
		int s32BitValue = m_s32BitValue;
		for (int i = 0; i < m_s32BitLength; i++) {

			StructEditItem structEditItem = new StructEditItem(m_strPreName
					+ String.valueOf(i + 1), null,
					2);
			// Bit 0 maps to item 1. With value 5 and length 4, items 1 and 3 are on and items 2
			// and 4 are off.
			structEditItem.setEnable((s32BitValue & 0x01) == 1);
			m_listEditItem.add(structEditItem);
			s32BitValue = (s32BitValue >> 1);
		}

		// 列表适配器
		m_simpleTextAdapter = new AdapterSimpleEdit(this, m_listEditItem);
		m_lvList.setAdapter(m_simpleTextAdapter);

		// ********************************右侧按钮*******************************************

		m_btnSave = ButtonUtil.setButtonListener(this,
				R.id.btn_right, m_onClickListener);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setText(R.string.all_save);

		m_bIsSaving = false;
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {

			case R.id.btn_right: {
				if (!m_bIsSaving) {
					// 保存
					int s32Val = 0;
					// Sets bit i for each enabled item i, so items 1 and 3 on give 1 | 4 = 5. Bits
					// of the original value at or above BIT_LENGTH are not carried over.
					for (int i = 0; i < m_s32BitLength; i++) {
						if (m_listEditItem.get(i).isEnable()) {
							s32Val = s32Val | (1 << i);
						}
					}
					Intent intent = new Intent();
					// The result always uses the "BIT,0,0|" prefix, whatever prefix came in with
					// PARA.
					intent.putExtra("PARA",
							"BIT,0,0|" + s32Val);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			}
		}
	};
}
