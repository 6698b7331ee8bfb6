/*
 * Edits one alarm for a BLE-connected device: the hour and minute come from two PickerViews, the
 * repeat days from seven day labels, and the save button writes them into the chosen
 * CRPAlarmClockInfo and sends it through the CRPBleConnection before closing the screen. onCreate
 * must resolve the alarm from the "position" extra before initView runs, because initView loads
 * the pickers and day colours from that object. The day labels and the save button share one click
 * listener, and each day flag is changed together with its bit in m_s32Repeat so the two stay in
 * step.
 */
package com.activity.defense;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.crrepa.ble.conn.CRPBleConnection;
import com.crrepa.ble.conn.bean.CRPAlarmClockInfo;
import com.view.PickerView;

import java.util.ArrayList;
import java.util.List;

public class MaSetAlarmClockActivity extends MaBaseActivity
{
	private PickerView m_pvHour, m_pvMinutes;
	private TextView m_tvSunday, m_tvMonday, m_tvTuesday, m_tvWednesday, m_tvThursday, m_tvFriday, m_tvSaturday;
	/**
	 * Each day flag is true while that day is not selected, meaning its bit is absent from
	 * m_s32Repeat; all start true to match the starting mask of 0.
	 */
	private boolean m_isSunday = true;
	private boolean m_isMonday = true;
	private boolean m_isTuesday = true;
	private boolean m_isWednesday = true;
	private boolean m_isThursday = true;
	private boolean m_isFriday = true;
	private boolean m_isSaturday = true;
	
	private CRPBleConnection m_BleConnection;
	/**
	 * Example: Monday plus Friday gives 2 + 32 = 34. A bit is added only while its flag says it is
	 * clear and subtracted only while it is set, so the sum never counts a day twice.
	 */
	private int m_s32Repeat = 0;	//重复星期的位掩码，周日为1，周六为64
	private int m_s32Hour = 0;
	private int m_s32Minutes = 0;
	
	/**
	 * Holds -1 when the intent carries no "position" extra, in which case m_Info stays null.
	 */
	private int m_s32Position;	//闹钟下标值
	private List<CRPAlarmClockInfo> m_alarmClockInfo;
	/**
	 * Obtained with List.get, so it is the same object held in m_alarmClockInfo and the setters
	 * called on save change that list element too.
	 */
	private CRPAlarmClockInfo m_Info;	//修改需要的闹钟对象
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_set_alarm_clock);
		setTitle(R.string.live_health_set_alarm_clock);
		setBackButton();
		
		m_s32Position = getIntent().getIntExtra("position", -1);
		m_alarmClockInfo = MaApplication.getAlarmClockInfo();
		// Only a real index is looked up in the application's alarm list; -1 skips the lookup.
		if(m_s32Position != -1)
		{
			m_Info = m_alarmClockInfo.get(m_s32Position);
		}
		
		m_BleConnection = MaApplication.getCRPBleConnection();
		
		initView();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	private void initView()
	{
		Button btnRight = (Button)findViewById(R.id.btn_right);
		btnRight.setText(getResources().getString(R.string.all_save));
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(m_OnClickListener);
		m_tvSunday = (TextView)findViewById(R.id.tv_sunday);
		m_tvSunday.setOnClickListener(m_OnClickListener);
		m_tvMonday = (TextView)findViewById(R.id.tv_monday);
		m_tvMonday.setOnClickListener(m_OnClickListener);
		m_tvTuesday = (TextView)findViewById(R.id.tv_tuesday);
		m_tvTuesday.setOnClickListener(m_OnClickListener);
		m_tvWednesday = (TextView)findViewById(R.id.tv_wednesday);
		m_tvWednesday.setOnClickListener(m_OnClickListener);
		m_tvThursday = (TextView)findViewById(R.id.tv_thursday);
		m_tvThursday.setOnClickListener(m_OnClickListener);
		m_tvFriday = (TextView)findViewById(R.id.tv_friday);
		m_tvFriday.setOnClickListener(m_OnClickListener);
		m_tvSaturday = (TextView)findViewById(R.id.tv_saturday);
		m_tvSaturday.setOnClickListener(m_OnClickListener);
		m_pvHour = (PickerView)findViewById(R.id.pv_hour);
		m_pvMinutes = (PickerView)findViewById(R.id.pv_minutes);
		
		// Both lists hold zero-padded labels whose index equals their value (index 7 is "07"), so
		// setSelected can take an hour or minute number directly and onSelect can parse a label
		// back into that number.
		List<String> hour = new ArrayList<String>();
		List<String> minutes = new ArrayList<String>();
		for (int i = 0; i < 24; i++) 
		{
			String hours = i < 10 ? "0" + i : "" + i;
			hour.add(hours);
		}
		for (int i = 0; i < 60; i++) 
		{
			String minutess = i < 10 ? "0"+i : "" + i;
			minutes.add(minutess);
		}
		
		m_pvHour.setData(hour);
		m_pvHour.setOnSelectListener(new PickerView.onSelectListener() 
		{
			@Override
			public void onSelect(String text) 
			{
				// Integer.parseInt accepts the leading zero, so "07" becomes 7.
				m_s32Hour = Integer.parseInt(text);
			}
		});
		m_pvMinutes.setData(minutes);
		m_pvMinutes.setOnSelectListener(new PickerView.onSelectListener()
		{
			@Override
			public void onSelect(String text) { m_s32Minutes = Integer.parseInt(text);}
		});
		
		// Index 0 is "00", which matches the starting values of m_s32Hour and m_s32Minutes. When an
		// existing alarm is edited, the fields, pickers and days are loaded from m_Info below.
		m_pvHour.setSelected(0);
		m_pvMinutes.setSelected(0);
		// Loading an existing alarm overrides the 00:00 defaults and recomputes every day flag
		// from the stored mask, so later clicks toggle from the alarm's real state.
		if(m_Info != null)
		{
			m_s32Hour = m_Info.getHour();
			m_s32Minutes = m_Info.getMinute();
			m_s32Repeat = m_Info.getRepeatMode();
			m_pvHour.setSelected(m_s32Hour);
			m_pvMinutes.setSelected(m_s32Minutes);
			m_isSunday = showDay(m_tvSunday, 1);
			m_isMonday = showDay(m_tvMonday, 2);
			m_isTuesday = showDay(m_tvTuesday, 4);
			m_isWednesday = showDay(m_tvWednesday, 8);
			m_isThursday = showDay(m_tvThursday, 16);
			m_isFriday = showDay(m_tvFriday, 32);
			m_isSaturday = showDay(m_tvSaturday, 64);
		}
	}
	
	/**
	 * Colours one day label from m_s32Repeat and returns the value for its flag: true with black
	 * text when the bit is clear, false with white text when it is set. Example: for mask 34 and
	 * bit 2, 34 & 2 = 2, so Monday is shown white and m_isMonday becomes false.
	 */
	private boolean showDay(TextView tv, int bit)
	{
		boolean isUnselected = (m_s32Repeat & bit) == 0;
		tv.setTextColor(getResources().getColor(isUnselected ? R.color.black : R.color.white));
		return isUnselected;
	}
	
	
	
	/**
	 * One listener serves the seven day labels and the save button, telling them apart by view ID.
	 */
	private View.OnClickListener m_OnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.tv_sunday:
				{
					// Selecting Sunday adds bit 1 and turns its label white; a second click
					// subtracts it and restores black. The other six cases repeat this with bits
					// 2, 4, 8, 16, 32 and 64.
					if(m_isSunday)
					{
						m_isSunday = false;
						m_s32Repeat += 1;
						m_tvSunday.setTextColor(getResources().getColor(R.color.white));
					}
					else
					{
						m_isSunday = true;
						m_s32Repeat -= 1;
						m_tvSunday.setTextColor(getResources().getColor(R.color.black));
					}
				}break;
				case R.id.tv_monday:
				{
					if(m_isMonday)
					{
						m_isMonday = false;
						m_s32Repeat += 2;
						m_tvMonday.setTextColor(getResources().getColor(R.color.white));
					}
					else
					{
						m_isMonday = true;
						m_s32Repeat -= 2;
						m_tvMonday.setTextColor(getResources().getColor(R.color.black));
					}
				}break;
				case R.id.tv_tuesday:
				{
					if(m_isTuesday)
					{
						m_isTuesday = false;
						m_s32Repeat += 4;
						m_tvTuesday.setTextColor(getResources().getColor(R.color.white));
					}
					else
					{
						m_isTuesday = true;
						m_s32Repeat -= 4;
						m_tvTuesday.setTextColor(getResources().getColor(R.color.black));
					}
				}break;
				case R.id.tv_wednesday:
				{
					if(m_isWednesday)
					{
						m_isWednesday = false;
						m_s32Repeat += 8;
						m_tvWednesday.setTextColor(getResources().getColor(R.color.white));
					}
					else
					{
						m_isWednesday = true;
						m_s32Repeat -= 8;
						m_tvWednesday.setTextColor(getResources().getColor(R.color.black));
					}
				}break;
				case R.id.tv_thursday:
				{
					if(m_isThursday)
					{
						m_isThursday = false;
						m_s32Repeat += 16;
						m_tvThursday.setTextColor(getResources().getColor(R.color.white));
					}
					else
					{
						m_isThursday = true;
						m_s32Repeat -= 16;
						m_tvThursday.setTextColor(getResources().getColor(R.color.black));
					}
				}break;
				case R.id.tv_friday:
				{
					if(m_isFriday)
					{
						m_isFriday = false;
						m_s32Repeat += 32;
						m_tvFriday.setTextColor(getResources().getColor(R.color.white));
					}
					else
					{
						m_isFriday = true;
						m_s32Repeat -= 32;
						m_tvFriday.setTextColor(getResources().getColor(R.color.black));
					}
				}break;
				case R.id.tv_saturday:
				{
					if(m_isSaturday)
					{
						m_isSaturday = false;
						m_s32Repeat += 64;
						m_tvSaturday.setTextColor(getResources().getColor(R.color.white));
					}
					else
					{
						m_isSaturday = true;
						m_s32Repeat -= 64;
						m_tvSaturday.setTextColor(getResources().getColor(R.color.black));
					}
				}break;
				// Save copies m_s32Hour, m_s32Minutes and m_s32Repeat into m_Info, sends that
				// object with sendAlarmClock and closes the screen.
				case R.id.btn_right:
				{
					//保存
					m_Info.setHour(m_s32Hour);
					m_Info.setMinute(m_s32Minutes);
					m_Info.setRepeatMode(m_s32Repeat);
					m_BleConnection.sendAlarmClock(m_Info);
					// finish() is called as soon as the send call returns; no reply from the
					// device is awaited here.
					finish();
				}break;
				default:
				break;
			}
		}
	};
}
