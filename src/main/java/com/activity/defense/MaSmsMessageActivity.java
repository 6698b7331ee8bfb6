/*
 * Lists the rows of the message database's device table in a ListView, showing each row's alarm
 * name through a cursor adapter. The adapter is built once in onCreate, and its cursor is replaced
 * on every resume and after each delete, so changes made on other screens show up when the list
 * returns. A tap opens the send screen with the row's id. A long press asks to confirm deleting
 * that row. The add button opens the add screen.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.AdapterIndex;
import com.zendevel.R;
import com.database.MaMsmDataBase;
import com.util.ButtonUtil;

public class MaSmsMessageActivity extends MaBaseActivity
{
	private MaMsmDataBase m_DataBase;
	private ListView m_lvIndex;
	private AdapterIndex m_adapterIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_sms_message);
		setBackButton();
        setTitle(R.string.sms_index_title);
        initView();
		// Must run after initView, because it sets the adapter on the ListView that initView looks
		// up.
		InitAdapter();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-queries on every return to this screen so rows added on the add screen appear;
		// changeCursor swaps in the new cursor for the adapter.
		Cursor cur = m_DataBase.fetchDeviceAllData();
		m_adapterIndex.changeCursor(cur);
		m_adapterIndex.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy()
	{
		// Closes the adapter's current cursor.
		m_adapterIndex.changeCursor(null);
		super.onDestroy();
	}
	
	private void InitAdapter()
	{
		m_DataBase = new MaMsmDataBase(this);
		m_DataBase.initDeviceTable();
		m_DataBase.initLogTable();
		Cursor cur = m_DataBase.fetchDeviceAllData();// 通过数据库适配器获得Cursor对象
		// Any non-null cursor passes, because a count is never negative, so an empty table still
		// gets an adapter and an empty list.
		if (cur != null && cur.getCount() >= 0)
		{
			final int layout = R.layout.item_index;// 布局id
			String[] from = new String[] {MaMsmDataBase.KEY_ALARM_NAME};// 定义Cursor中显示的列字段
			int[] to = new int[] {R.id.tv_name};// 对应的每个列字段要显示的界面组件id
			// Maps the KEY_ALARM_NAME column of each row to the tv_name view in item_index.
			m_adapterIndex = new AdapterIndex(this, layout, cur, from, to);
			m_lvIndex.setAdapter(m_adapterIndex);
		}
	}
	
	/**初始化组件*/
	private void initView()
	{
		m_lvIndex = (ListView) findViewById(R.id.lv_index);
		m_lvIndex.setOnItemClickListener(m_itemListener);
		m_lvIndex.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// With a cursor adapter the item is the shared cursor moved to the pressed row, so
				// CreatDialog must read its columns straight away.
				Cursor cursor = (Cursor) m_lvIndex.getItemAtPosition(position);
				CreatDialog(cursor);
				// Returning true consumes the long press, so the item click listener does not also
				// open the send screen.
				return true;
			}
		});
		
		/**添加*/
		ButtonUtil.setButtonListener(this, R.id.btn_add, m_OnClickListener);
	}
	
	private AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent intent = new Intent(MaSmsMessageActivity.this, MaSendActivity.class);
			Cursor cursor = (Cursor) m_lvIndex.getItemAtPosition(position);
			// The send screen receives the tapped row's KEY_ID under "SEND_ID".
			intent.putExtra("SEND_ID", cursor.getInt(cursor.getColumnIndex(MaMsmDataBase.KEY_ID)));
			startActivity(intent);
		}
	};
	
	 public void CreatDialog(final Cursor cursor) 
	 {  
		 android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 LayoutInflater inflater = LayoutInflater.from(this);
		 builder.setTitle(R.string.all_tips);  
		 // The id is copied out now, while the cursor still points at the pressed row, because the
		 // confirm listener may run after the cursor has moved or been replaced.
		 final int id = cursor.getInt(cursor.getColumnIndex(MaMsmDataBase.KEY_ID));
		 builder.setMessage(getString(R.string.all_del) + cursor.getString(cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_NAME)));
		 builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
		 {  
			 public void onClick(DialogInterface dialog, int whichButton)
			 {  
				 // After the delete, a fresh cursor is fetched so the removed row leaves the list
				 // at once.
				 m_DataBase.deleteDeviceData(id);
				 Cursor cur = m_DataBase.fetchDeviceAllData();
				 m_adapterIndex.changeCursor(cur);
				 m_adapterIndex.notifyDataSetChanged();
				 dialog.cancel();
			 }  
		 });  
		 builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
		 {  
			 public void onClick(DialogInterface dialog, int whichButton)
			 {  
				 dialog.cancel();
			 }  
		 });  
		 builder.create().show();
	 }
	
	/**添加按钮事件*/
	private View.OnClickListener m_OnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_add:
					/**转到添加界面*/
					Intent intent = new Intent(MaSmsMessageActivity.this, MaAddActivity.class);
					startActivity(intent);
					break;
					
				default:
					break;
			}
		}
	};
}
