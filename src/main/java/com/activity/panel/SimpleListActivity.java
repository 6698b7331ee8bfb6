/*
 * Shows a list of string choices from the starting intent, marks one as selected, and returns the
 * tapped choice to the caller as a result before closing. If both PARA and STRING_LIST arrive,
 * PARA supplies a type part and the selected index, and the reply is a rebuilt PARA string.
 * Otherwise the reply carries POSITION, SEL_ITEM_POS, EDIT_TYPE and the tapped title. onResume
 * scrolls to the preselected row.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterSimpleEdit;
import com.zendevel.R;
import com.struct.StructEditItem;

import java.util.ArrayList;
import java.util.List;

public class SimpleListActivity extends MaBaseActivity {
	/** 当前位置 **/
	private int m_s32Position;
	/** 标题 **/
	private String m_strTitle;

	/** ListView **/
	private ListView m_lvList;
	/** SimpleAdapter适配器 **/
	private AdapterSimpleEdit m_adapterSimpleEdit;

	/** 选择器 **/
	private String[] m_arraySelectors;
	/** 选择项 **/
	private int m_s32SelectedPos;

	/** 数组列表 **/
	private List<StructEditItem> m_listEditItem;

	/** 参数字段，格式为 "类型|选择项" **/
	private String m_strPara;
	/**
	 * PARA split on '|'. It is set only when PARA and STRING_LIST both arrive, and the click
	 * handler reuses its first piece.
	 */
	private String[] m_arrayPara;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		// View
		m_lvList = (ListView) findViewById(R.id.lv_setting_system);

		// 获取key值
		Intent intent = getIntent();
		m_strTitle = intent.getStringExtra("TITLE");
		m_s32Position = intent.getIntExtra("POSITION", 0);
		m_s32SelectedPos = intent.getIntExtra("SEL_ITEM_POS", 0);
		m_arraySelectors = intent.getStringArrayExtra("STRING_LIST");
		m_strPara = intent.getStringExtra("PARA");

		// 返回键
		setBackButton();
		setTitle(m_strTitle);

		// Example: PARA "TYP,x|2" splits into "TYP,x" and "2". The first comma field must be TYP
		// or the screen closes, and 2 replaces SEL_ITEM_POS. A PARA that does not split into
		// exactly two pieces keeps the SEL_ITEM_POS that was passed in.
		if (m_strPara != null && m_arraySelectors != null) {
			m_arrayPara = m_strPara.split("\\|");
			if (m_arrayPara.length == 2) {
				String[] arrayType = m_arrayPara[0].split(",");
				if (arrayType != null && arrayType.length > 0) {
					if (!arrayType[0].equals("TYP")) {
						finish();
						return;
					}
					try {
						m_s32SelectedPos = Integer.parseInt(m_arrayPara[1]);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						finish();
						return;
					}
				}
			}
		}

		m_listEditItem = new ArrayList<StructEditItem>();
		if (m_arraySelectors != null) {
			for (int i = 0; i < m_arraySelectors.length; i++) {
				StructEditItem structEditItem = new StructEditItem(m_arraySelectors[i], "", 8);
				m_listEditItem.add(structEditItem);
			}
		}

		// Only an index below the item count is marked, so an index past the end leaves nothing
		// selected.
		if (m_arraySelectors != null && m_s32SelectedPos < m_arraySelectors.length) {
			m_listEditItem.get(m_s32SelectedPos).setSelected(true);
		}

		m_adapterSimpleEdit = new AdapterSimpleEdit(this, m_listEditItem);
		m_lvList.setAdapter(m_adapterSimpleEdit);
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();

				if (m_strPara != null) {
					// Keeps the incoming type part and swaps in the tapped row. For example,
					// "TYP,x|2" with row 4 tapped returns "TYP,x|4".
					String strPara = m_arrayPara[0] + "|" + position;
					intent.putExtra("PARA", strPara);
				} else {
					intent.putExtra("POSITION", m_s32Position);
					intent.putExtra("SEL_ITEM_POS", position);
					intent.putExtra("EDIT_TYPE", 3);
					intent.putExtra("CONTENT", m_listEditItem.get(position).getTitle());
				}

				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		if (m_arraySelectors != null && m_s32SelectedPos < m_arraySelectors.length) {
			m_lvList.requestFocus();
			m_lvList.setSelection(m_s32SelectedPos);
		}
		super.onResume();
	}
}
