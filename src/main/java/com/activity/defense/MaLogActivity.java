/*
 * Lists the stored log entries, each with its time and content, and lets the user clear them all.
 * The cursor from fetchLogAllData feeds AdapterLog, and the clear button deletes every row by its
 * name, then closes the screen.
 */
package com.activity.defense;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.adapter.AdapterLog;
import com.zendevel.R;
import com.database.MaMsmDataBase;

public class MaLogActivity extends MaBaseActivity
{
	private ListView m_lvList;
	/**
	 * One database helper, shared by the list query and the clear button.
	 */
	private MaMsmDataBase m_DataBase;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_log);
		setBackButton();
		setTitle(R.string.sms_log_title);
		m_lvList = (ListView)findViewById(R.id.lv_list);
		m_DataBase = new MaMsmDataBase(this);
		Cursor cur = m_DataBase.fetchLogAllData();
		if (null != cur && cur.getCount() >= 0)
		{
			int layout = R.layout.item_log;
			String[] fromColumns = { MaMsmDataBase.KEY_LOG_TIME, MaMsmDataBase.KEY_LOG_CONTENT };
			int[] toViews = { R.id.tv_time, R.id.tv_content, R.id.tv_num };
			AdapterLog adapterLog = new AdapterLog(this, layout, cur, fromColumns, toViews);
			m_lvList.setAdapter(adapterLog);
		}
		
		Button btnRight = (Button)findViewById(R.id.btn_right);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText(getString(R.string.sms_clear));
		btnRight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A fresh cursor is queried instead of reusing the list's, so the loop walks the
				// rows present at the moment of the press.
				Cursor cursor = m_DataBase.fetchLogAllData();
				// Each row's name is passed to DeleteLog. With no rows nothing is deleted, and the
				// screen closes either way.
				while (cursor.moveToNext())
				{
					String name = cursor.getString(cursor.getColumnIndex(MaMsmDataBase.KEY_LOG_NAME));	
					m_DataBase.DeleteLog(name);
				}
				cursor.close();
				finish();
			}
		});
	}
}
