package com.tech.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.zendevel.R;

/**
 * A PopupView declared in a layout that holds layout_popup_listview, whose list has the id
 * lv_list. The screen fills the list and decides when to show or dismiss it.
 */
public class PopupListView extends PopupView {
	private ListView m_lvList;

	public PopupListView(Context context) {
		this(context, null);
	}

	public PopupListView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.layout_popup_listview);
		m_lvList = (ListView) getView().findViewById(R.id.lv_list);
	}

	public ListView getListView() {
		return m_lvList;
	}
}
