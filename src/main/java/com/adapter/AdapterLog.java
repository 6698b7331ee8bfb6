package com.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zendevel.R;

/**
 * Rows of the SMS log (MaMsmDataBase log table). The views in s32To get the columns in strFrom
 * by index; a view listed in s32To beyond the columns (tv_num) gets the 1-based row number
 * instead. The zone line of item_log is not used here and is hidden.
 */
public class AdapterLog extends SimpleCursorAdapter {
	private String[] m_strFrom;
	private int[] m_s32To;

	public AdapterLog(Context context, int s32Layout, Cursor cursor, String[] strFrom, int[] s32To) {
		super(context, s32Layout, cursor, strFrom, s32To, 0);
		m_strFrom = strFrom;
		m_s32To = s32To;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		for (int i = 0; i < m_s32To.length; i++) {
			View v = view.findViewById(m_s32To[i]);
			if (!(v instanceof TextView)) {
				continue;
			}
			String strText;
			if (i < m_strFrom.length) {
				int s32Column = cursor.getColumnIndex(m_strFrom[i]);
				strText = s32Column < 0 ? null : cursor.getString(s32Column);
			} else {
				strText = String.valueOf(cursor.getPosition() + 1);
			}
			((TextView) v).setText(strText == null ? "" : strText);
		}
		View viewZone = view.findViewById(R.id.tv_zone);
		if (viewZone != null) {
			viewZone.setVisibility(View.GONE);
		}
	}
}
