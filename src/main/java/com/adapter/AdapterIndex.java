package com.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Rows of the stored SMS panels (MaMsmDataBase device table): each column in strFrom is shown in
 * the view of the same index in s32To. The cursor must hold the _id column; getItem gives the
 * cursor moved to that row.
 */
public class AdapterIndex extends SimpleCursorAdapter {

	public AdapterIndex(Context context, int s32Layout, Cursor cursor, String[] strFrom, int[] s32To) {
		// No content observer: the screen fetches a new cursor and calls changeCursor itself.
		super(context, s32Layout, cursor, strFrom, s32To, 0);
	}
}
