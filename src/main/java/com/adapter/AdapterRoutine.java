/*
 * Supplies the rows of a list of alarm clocks, reading from a list of CRPAlarmClockInfo objects
 * that the caller passes in and the adapter never changes. getView inflates a row or reuses a
 * recycled one, keeps its widgets in a ViewHolder, and hands it to setData. setData fills in the
 * hour, the minute, an on/off switch image and a day text built from the repeat-mode bit mask.
 * Every row's switch image shares one click listener and carries its list index as a tag, so a tap
 * can be reported to the registered AdapterCallBackListener with ALARM_CLOCK_SWITCH and that
 * index. Taps made before setAdapterCallBackListener is called are ignored.
 */
package com.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendevel.R;
import com.crrepa.ble.conn.bean.CRPAlarmClockInfo;

import java.util.List;

/****************
 *
 * 功能说明: 闹铃列表
 *
 ****************/
public class AdapterRoutine extends BaseAdapter{
	
	/**
	 * The Activity passed to the constructor, used for the layout inflater, for resources and for
	 * the two switch drawables.
	 */
	private Activity m_context;
	
	/**
	 * The list is held by reference and read on every getCount, getItem and setData call, so any
	 * change to the caller's list shows in the rows the next time they are bound. A null list
	 * makes getCount throw.
	 */
	private List<CRPAlarmClockInfo> m_alarmClockInfo;
	
	/**
	 * Stays null until setAdapterCallBackListener is called; while it is null, the click listener
	 * returns at once and reports nothing.
	 */
	private AdapterCallBackListener m_adapterCallBackListener;
	
	/**
	 * The event code passed as the first argument of onListenerCallBack when a row's switch image
	 * is tapped.
	 */
	public static final int ALARM_CLOCK_SWITCH = 1;
	
	/**
	 * Written in two places. setData stores each row index it binds, so between taps the field
	 * holds the last row drawn. onClick then overwrites it with the tapped view's tag and reports
	 * that value.
	 */
	private int m_s32SelectPosition;
	
	/**
	 * Day labels indexed by bit number in the repeat mask; setData reads indices 0 through 6, so
	 * the Week array must hold at least seven entries or masks with bit 6 set throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private String []m_arrayWeek;
	
	/**
	 * The context must be non-null here, because the day labels are read from its resources right
	 * away.
	 */
	public AdapterRoutine(Activity context ,List<CRPAlarmClockInfo> alarmClockInfo ) {
		m_context = context;
		m_alarmClockInfo = alarmClockInfo;
		// The labels are read once here and reused by every later bind, rather than looked up
		// again for each row.
		m_arrayWeek = context.getResources().getStringArray(R.array.Week);
	}
	
	/**
	 * Can be called at any time, including after rows are shown, because onClick reads the field
	 * on each tap instead of keeping its own copy.
	 */
	public void setAdapterCallBackListener(AdapterCallBackListener adapterCallBackListener ){
		this.m_adapterCallBackListener = adapterCallBackListener;
	}
	
	/**
	 * The row count always equals the current size of the backing list.
	 */
	@Override
	public int getCount() {
		return m_alarmClockInfo.size();
	}

	/**
	 * Returns the element itself as an Object; callers must cast it back to CRPAlarmClockInfo. A
	 * position outside 0 to getCount()-1 throws from List.get.
	 */
	@Override
	public Object getItem(int position) {
		return m_alarmClockInfo.get(position);
	}

	/**
	 * The id is simply the position, so ids shift when items are added or removed and do not
	 * follow an alarm from one position to another.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Either a new row is inflated and given a fresh holder, or a recycled row is reused with
		// the holder stored in its tag. Either way, setData then rewrites every widget.
		ViewHolder holder = null;
		if(convertView == null){
			// With a null root the inflated row is not attached here; the ListView attaches the
			// returned view itself.
			convertView = LayoutInflater.from(m_context).inflate(R.layout.itme_list_routine, null);
			holder  = new ViewHolder(convertView);
			// The holder goes into the row's own tag. The switch image's tag holds the position
			// instead, and the two never collide because they are different views.
			convertView.setTag(holder);
		}else{
			// This cast relies on every recycled convertView having come from this method, which
			// holds because only one view type is used, so every such view got a holder tag here.
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs for new and recycled rows alike, so no widget keeps the contents of the alarm it
		// showed before.
		setData(holder,position);
		return convertView;
	}
	
	/***
	 * 设置数据
	 */
	private void setData(ViewHolder holder , int position ){
		// The position comes straight from getView and is assumed to lie within the list.
		CRPAlarmClockInfo alarmClockInfo = m_alarmClockInfo.get(position);
		// Plain string concatenation does no zero padding, so an hour of 7 and a minute of 5 show
		// as "7" and "5", not "07" and "05".
		String strHour = alarmClockInfo.getHour() + "";
		String strMinute = alarmClockInfo.getMinute() + "";
		// Decoded below by the if-else chain on this exact value.
		int s32RepeatMode = alarmClockInfo.getRepeatMode();
		boolean isEnable = alarmClockInfo.isEnable();
		
		// Both branches set a background, so a recycled row never keeps the other alarm's switch
		// state.
		if(isEnable){
			holder.ivAlarmClockSwitch.setBackground(m_context.getResources().getDrawable(R.drawable.switch_on));
		}else{
			holder.ivAlarmClockSwitch.setBackground(m_context.getResources().getDrawable(R.drawable.switch_off));
		}
		
		holder.tvHour.setText(strHour);
		holder.tvMinute.setText(strMinute);
		// repeatMode is a 7-bit day mask. Bit n (value 1<<n) selects m_arrayWeek[n], and this
		// chain covers every non-zero combination of bits 0 to 6. The selected labels are joined
		// with "," in ascending bit order. For example, 0x15 is binary 0010101, which is bits 0, 2
		// and 4, so the text is m_arrayWeek[0]+","+m_arrayWeek[2]+","+m_arrayWeek[4]. A mode of 0,
		// or one with any bit from 0x80 upward, matches no branch, and the cycle text is left
		// empty.
		holder.tvAlarmClockCycle.setText("");
		// Single-day masks, 7 branches: 0x01, 0x02, 0x04, 0x08, 0x10, 0x20 and 0x40. For example,
		// 0x40 is 64, which is bit 6, so the text is m_arrayWeek[6] alone.
		if(s32RepeatMode == 0x01) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]);
			
		}else if(s32RepeatMode == 0x02) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]);
			
		}else if(s32RepeatMode == 0x04) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[2]);
			
		}else if(s32RepeatMode == 0x08) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[3]);
			
		}else if(s32RepeatMode == 0x10) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[4]);
			
		}else if(s32RepeatMode == 0x20) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x40) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x03) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]);
			
		}else if(s32RepeatMode == 0x05) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[2]);
			
		}else if(s32RepeatMode == 0x09) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[3]);
			
		}else if(s32RepeatMode == 0x11) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[4]);
			
		}else if(s32RepeatMode == 0x21) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x41) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x06) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[2]);
			
		}else if(s32RepeatMode == 0x0a) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[3]);
			
		}else if(s32RepeatMode == 0x12) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[4]);
			
		}else if(s32RepeatMode == 0x22) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x42) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0xc) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[2]+","+m_arrayWeek[3]);
			
		}else if(s32RepeatMode == 0x14) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[2]+","+m_arrayWeek[4]);
			
		}else if(s32RepeatMode == 0x24) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[2]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x44) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[2]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x18) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[3]+","+m_arrayWeek[4]);
			
		}else if(s32RepeatMode == 0x28) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[3]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x48) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[3]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x30) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[4]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x50) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[4]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x60) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x07) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[2]);
			
		}else if(s32RepeatMode == 0x0b) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[3]);
			
		}else if(s32RepeatMode == 0x13) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[4]);
			
		}else if(s32RepeatMode == 0x23) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x43) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x0d) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[2]+","+m_arrayWeek[3]);
			
		}else if(s32RepeatMode == 0x15) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[2]+","+m_arrayWeek[4]);
			
		}else if(s32RepeatMode == 0x25) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[2]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x45) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[2]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x19) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[3]+","+m_arrayWeek[4]);
			
		}else if(s32RepeatMode == 0x29) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[3]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x49) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[3]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x31) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[4]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x51) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[4]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x61) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x0e) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[3]);
			
		}else if(s32RepeatMode == 0x16) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[4]);
			
		}else if(s32RepeatMode == 0x26) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x46) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x1a) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[3]+","+m_arrayWeek[4]);
			
		}else if(s32RepeatMode == 0x2a) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[3]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x4a) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[3]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x32) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[4]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x52) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[4]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x62) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x1c) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[2]+","+m_arrayWeek[3]+","+m_arrayWeek[4]);
			
		}else if(s32RepeatMode == 0x2c) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[2]+","+m_arrayWeek[3]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x4c) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[2]+","+m_arrayWeek[3]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x34) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[2]+","+m_arrayWeek[4]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x54) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[2]+","+m_arrayWeek[4]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x64) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[2]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x38) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[3]+","+m_arrayWeek[4]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x58) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[3]+","+m_arrayWeek[4]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x68) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[3]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x70) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[4]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x0f) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[3]);
			
		}else if(s32RepeatMode == 0x17) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[4]);
			
		}else if(s32RepeatMode == 0x27) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x47) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x1b) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[3]+","+m_arrayWeek[4]);
			
		}else if(s32RepeatMode == 0x2b) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[3]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x4b) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[3]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x33) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[4]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x53) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[4]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x63) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x1d) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[2]+","+m_arrayWeek[3]+","+m_arrayWeek[4]);
			
		}else if(s32RepeatMode == 0x2d) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[2]+","+m_arrayWeek[3]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x4d) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[2]+","+m_arrayWeek[3]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x35) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[2]+","+m_arrayWeek[4]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x55) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[2]+","+m_arrayWeek[4]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x65) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[2]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x39) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[3]+","+m_arrayWeek[4]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x59) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[3]+","+m_arrayWeek[4]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x69) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[3]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x71) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[4]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x1e) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[3]+","+m_arrayWeek[4]);
			
		}else if(s32RepeatMode == 0x2e) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[3]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x4e) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[3]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x36) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[4]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x56) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[4]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x66) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x3a) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[3]+","+m_arrayWeek[4]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x5a) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[3]+","+m_arrayWeek[4]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x6a) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[3]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x72) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[4]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x3c) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[2]+","+m_arrayWeek[3]+","+m_arrayWeek[4]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x5c) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[2]+","+m_arrayWeek[3]+","+m_arrayWeek[4]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x6c) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[2]+","+m_arrayWeek[3]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x74) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[2]+","+m_arrayWeek[4]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x78) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[3]+","+m_arrayWeek[4]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x1f) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[3]+","+m_arrayWeek[4]);
			
		}else if(s32RepeatMode == 0x2f) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[3]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x4f) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[3]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x37) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[4]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x57) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[4]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x67) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x3b) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[3]+","+m_arrayWeek[4]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x5b) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[3]+","+m_arrayWeek[4]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x6b) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[3]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x73) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[4]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x3d) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[2]+","+m_arrayWeek[3]+","+m_arrayWeek[4]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x5d) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[2]+","+m_arrayWeek[3]+","+m_arrayWeek[4]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x6d) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[2]+","+m_arrayWeek[3]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x75) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[2]+","+m_arrayWeek[4]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x79) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[3]+","+m_arrayWeek[4]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x3e) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[3]+","+m_arrayWeek[4]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x5e) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[3]+","+m_arrayWeek[4]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x6e) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[3]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x76) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[4]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x7a) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[3]+","+m_arrayWeek[4]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x7c) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[2]+","+m_arrayWeek[3]+","+m_arrayWeek[4]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x3f) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[3]+","+m_arrayWeek[4]+","+m_arrayWeek[5]);
			
		}else if(s32RepeatMode == 0x5f) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[3]+","+m_arrayWeek[4]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x6f) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[3]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x77) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[4]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x7b) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[3]+","+m_arrayWeek[4]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x7d) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[2]+","+m_arrayWeek[3]+","+m_arrayWeek[4]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x7e) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[3]+","+m_arrayWeek[4]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
			
		}else if(s32RepeatMode == 0x7f) {
			holder.tvAlarmClockCycle.setText(m_arrayWeek[0]+","+m_arrayWeek[1]+","+m_arrayWeek[2]+","+m_arrayWeek[3]+","+m_arrayWeek[4]+","+m_arrayWeek[5]+","+m_arrayWeek[6]);
		}
		
		// Records the row just bound; onClick reports this value when the tapped view carries no
		// Integer tag.
		m_s32SelectPosition = position;
		// each switch remembers the row it belongs to, since views are recycled
		holder.ivAlarmClockSwitch.setTag(position);
		// The one shared listener instance is attached to every row's switch; the position tag set
		// just above is the only thing that tells rows apart.
		holder.ivAlarmClockSwitch.setOnClickListener(m_OnClickListener);
	}
	

	/**
	 * Built once per inflated row, so each findViewById lookup runs only when a row is created,
	 * not on every bind. If the row layout lacks one of these ids, that field is null and the next
	 * setData call fails.
	 */
	class ViewHolder{
		TextView tvHour;
		TextView tvMinute;
		TextView tvAlarmClockCycle;
		ImageView ivAlarmClockSwitch;
		public ViewHolder(View convertView) {
			tvHour = (TextView) convertView.findViewById(R.id.tv_hour);
			tvMinute = (TextView) convertView.findViewById(R.id.tv_minute);
			tvAlarmClockCycle = (TextView) convertView.findViewById(R.id.tv_alarm_clock_cycle);
			ivAlarmClockSwitch = (ImageView) convertView.findViewById(R.id.iv_alarm_clock_switch);
		}
	}
	
	/**
	 * A single instance created with the adapter and shared by every row. It stays attached to
	 * views across recycling, since setData attaches it again on each bind.
	 */
	private View.OnClickListener m_OnClickListener = new View.OnClickListener() {
		
		// A tap passes the switch view itself, whose id and tag decide what gets reported.
		@Override
		public void onClick(View v) {
			// Without a registered listener the tap is dropped, and m_s32SelectPosition is left
			// unchanged.
			if(m_adapterCallBackListener == null){return;}
			// Only the switch image id is handled; any other view that uses this listener falls to
			// the default case and does nothing.
			switch (v.getId()) {
				case R.id.iv_alarm_clock_switch:
					// The instanceof test is false for a null tag as well as for a non-Integer
					// one; in either case the previous value of m_s32SelectPosition is kept.
					if(v.getTag() instanceof Integer){
						m_s32SelectPosition = (Integer) v.getTag();
					}
					// Reports the event code and the list index of the tapped row; the last two
					// arguments are always 0 from this call.
					m_adapterCallBackListener.onListenerCallBack(ALARM_CLOCK_SWITCH, m_s32SelectPosition, 0, 0);
					break;
					
				default:
					break;
			}
		}
	};

}
