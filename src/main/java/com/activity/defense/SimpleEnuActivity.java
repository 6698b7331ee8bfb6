/*
 * Shows the options of an enumerated parameter as a single-select list and returns the picked one
 * to the caller. onCreate reads TITLE, POSITION and PARA from the launching intent. When PARA is
 * present, XmlDevice parses an option array, the current selection index and a prefix out of it,
 * and the list is filled with the current choice marked. Tapping a different row moves the mark,
 * puts the result into extras and finishes with RESULT_OK.
 */
package com.activity.defense;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.AdapterSimpleEdit;
import com.zendevel.R;
import com.struct.StructEditItem;
import com.util.XmlDevice;

import java.util.ArrayList;
import java.util.List;

public class SimpleEnuActivity extends MaBaseActivity {
	private String[] m_arrayContent;
	private ListView m_lvList;

	private List<StructEditItem> m_listEditItem;
	private AdapterSimpleEdit m_simpleTextAdapter;

	/**
	 * Index of the marked row, first parsed from PARA; a negative value means no row is marked, so
	 * the click handler skips clearing an old mark.
	 */
	private int m_s32SelectedPos;
	private int m_s32Position;
	private String m_strPara;
	private String m_strEnumXmlPre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);

		setBackButton();

		m_lvList = (ListView) findViewById(R.id.lv_setting_system);

		Intent it = this.getIntent();
		String strTitle = it.getStringExtra("TITLE");
		m_s32Position = it.getIntExtra("POSITION", 0);
		m_strPara = it.getStringExtra("PARA");

		setTitle(strTitle);
		if (m_strPara != null) {
			m_listEditItem = new ArrayList<StructEditItem>();
			m_simpleTextAdapter = new AdapterSimpleEdit(this, m_listEditItem);
			m_lvList.setAdapter(m_simpleTextAdapter);
			m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int s32Position, long id) {
					// The listener is attached before m_arrayContent is filled, so a null array or
					// a row beyond it ends the click with no effect.
					if (null == m_arrayContent)
						return;

					if (s32Position >= m_arrayContent.length)
						return;

					// Tapping the row that is already marked returns without a result and leaves
					// the screen open.
					if (s32Position == m_s32SelectedPos) {
						return;
					}

					if (m_s32SelectedPos >= 0)
						m_listEditItem.get(m_s32SelectedPos).setSelected(false);
					m_s32SelectedPos = s32Position;
					m_listEditItem.get(m_s32SelectedPos).setSelected(true);
					m_simpleTextAdapter.notifyDataSetChanged();

					Intent intent = new Intent();
					if (m_strPara != null) {
						// The result joins the parsed prefix and the chosen option with "|", e.g.
						// prefix "P" and option "On" give "P|On", sent under both PARA and
						// PARA_SAVE.
						String strPara = m_strEnumXmlPre + "|"
								+ m_arrayContent[s32Position];
						intent.putExtra("PARA", strPara);
						intent.putExtra("PARA_SAVE", strPara);
					} else {
						intent.putExtra("POSITION", m_s32Position);
						intent.putExtra("SEL_ITEM_POS", s32Position);
						intent.putExtra("CONTENT", m_listEditItem.get(
								s32Position).getTitle());
					}
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});

			m_arrayContent = XmlDevice.getEnumResultArray(m_strPara);
			m_s32SelectedPos = XmlDevice.getEnumSelectPos(m_strPara);
			m_strEnumXmlPre = XmlDevice.getXmlStrPrefix(m_strPara);
			
			m_listEditItem.clear();
			if (null != m_arrayContent)
				for (int i = 0; i < m_arrayContent.length; i++) {
					StructEditItem structEditItem = new StructEditItem(
							m_arrayContent[i], "", 8);
					m_listEditItem.add(structEditItem);
				}

			// The initial mark is set only when the parsed index lies inside the option array, so
			// an absent or out-of-range selection leaves every row unmarked.
			if (null != m_arrayContent && m_s32SelectedPos >= 0 && m_s32SelectedPos < m_arrayContent.length)
				m_listEditItem.get(m_s32SelectedPos).setSelected(true);
			m_simpleTextAdapter.notifyDataSetChanged();

		}
	}
}
