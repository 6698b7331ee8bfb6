/*
 * Shows log records as rows with a one-based index, a formatted time, event text and, for alarm
 * records, a zone line. The log type given at construction chooses how each StructSingleLog is
 * rendered: alarm records through their CID, operation records through the operator and an
 * operation-code lookup, system records through an event lookup, while TYPE_ALL decides per record
 * from which fields are set. Rows are recycled through a ViewCache kept in the view tag. New data
 * is installed by calling updateData and then notifyDataSetChanged, because the row count is
 * cached.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendevel.R;
import com.melvenia.AlarmDefined;
import com.struct.StructLogEvent;
import com.struct.StructLogEvent.StructSingleLog;
import com.util.AlarmUtil;
import com.util.LogUtil;
import com.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AdapterLogXml extends BaseAdapter {
	/**
	 * Values for the logType argument; getView branches on the one stored at construction.
	 */
	public static final int TYPE_ALARM = 0;
	public static final int TYPE_OP = 1;
	public static final int TYPE_SYS = 2;
	public static final int TYPE_ALL = 3;
	private List<StructSingleLog> m_listStructXmlParam;

	private Context m_context;
	private LayoutInflater m_inflater;
	/**
	 * Cached row count, refreshed only by notifyDataSetChanged.
	 */
	private int m_size;
	private int m_LogType;
	
	public AdapterLogXml(Context ctx, List<StructSingleLog> aList, int logType) {
		m_context = ctx;
		m_inflater = LayoutInflater.from(m_context);
		if (aList != null) {
			m_listStructXmlParam = aList;
		}
		else {
			m_listStructXmlParam = new ArrayList<StructLogEvent.StructSingleLog>();
		}

		m_size = m_listStructXmlParam.size();
		m_LogType = logType;
	}

	@Override
	public int getCount() {
		return m_size;
	}

	@Override
	public Object getItem(int s32Position) {
		return s32Position;
	}

	@Override
	public long getItemId(int s32Position) {
		return s32Position;
	}
	
	/**
	 * Swaps the list without touching the cached count; call notifyDataSetChanged afterwards so
	 * getCount and getView agree.
	 */
	public void updateData(List<StructSingleLog> aList) {
		m_listStructXmlParam = aList;
	}

	public void notifyDataSetChanged() {
		m_size = m_listStructXmlParam.size();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int s32Position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewCache viewCache;

		if (view == null) {
			view = m_inflater.inflate(R.layout.item_log, null);
			viewCache = new ViewCache(view);
			view.setTag(viewCache);
		}
		else {
			viewCache = (ViewCache)view.getTag();
		}

		TextView tvLogId = viewCache.getLogIdView();
		// The shown number is the position plus one, not a field of the record.
		tvLogId.setText(String.valueOf(s32Position + 1));

		TextView tvLogTime = viewCache.getLogTimeView();
		String strTime = StringUtil.formatDateTime(m_listStructXmlParam.get(s32Position).getLogTime());
		tvLogTime.setText(strTime);

		TextView tvLogEvent = viewCache.getLogEventView();
		TextView tvLogZone = viewCache.getLogZoneView();

		// In alarm mode a record without a CID gets blank event and zone text, which also clears
		// text left on a recycled row.
		if (m_LogType == TYPE_ALARM && m_listStructXmlParam.get(s32Position).getLogCid() != null) {
			displayCid(tvLogEvent, tvLogZone, s32Position);
		}
		else if (m_LogType == TYPE_ALARM) {
			tvLogEvent.setText("");
			tvLogZone.setText("");
		}
		else if (m_LogType == TYPE_OP) {
			// Operation and system rows hide the zone line and show only the event text.
			tvLogZone.setVisibility(View.GONE);
			displayOpLog(tvLogEvent, s32Position);
		}
		else if (m_LogType == TYPE_SYS) {
			tvLogZone.setVisibility(View.GONE);
			displaySysLog(tvLogEvent, s32Position);
		}
		else if (m_LogType == TYPE_ALL) {
			// A CID marks an alarm record and an operator marks an operation record; a record with
			// neither is shown as a system event. Zone visibility is set in every branch because a
			// recycled row may come from another kind of record.
			if (m_listStructXmlParam.get(s32Position).getLogCid() != null) {
				tvLogZone.setVisibility(View.VISIBLE);
				displayCid(tvLogEvent, tvLogZone, s32Position);
			}
			else if (m_listStructXmlParam.get(s32Position).getOperator() != null) {
				tvLogZone.setVisibility(View.GONE);
				displayOpLog(tvLogEvent, s32Position);
			}
			else {
				tvLogZone.setVisibility(View.GONE);
				displaySysLog(tvLogEvent, s32Position);
			}
		}

		return view;
	}
	

	private void displayCid(TextView tvLogEvent, TextView tvLogZone, int s32Position) {
		// Event text is the alarm status label followed by AlarmUtil's text for the CID; zone text
		// is the zone label followed by the record's log number.
		tvLogEvent.setText(m_context.getString(R.string.alarm_status) 
				+ AlarmUtil.getAlarmtString(m_listStructXmlParam.get(s32Position).getLogCid()));
		tvLogZone.setText(m_context.getString(R.string.alarm_zone) +String.valueOf(m_listStructXmlParam.get(s32Position).getLogNum()));
	}


	private void displayOpLog(TextView tvLogEvent, int s32Position) {
		// Stays as the fallback string id if the lookup or its intValue call throws, and the
		// operation code is then logged.
		int operCode = R.string.open_event_wrong;
		try {
			operCode = AlarmDefined.OPER_EVENT.get(m_listStructXmlParam.get(s32Position).getOptCode()).intValue();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("OPER_EVENT:"+ m_listStructXmlParam.get(s32Position).getOptCode());
		}

		tvLogEvent.setText(m_listStructXmlParam.get(s32Position).getOperator() + "  " + m_context.getString(operCode));
	}


	private void displaySysLog(TextView tvLogEvent, int s32Position) {
		// all_unknown is kept if the SYS_EVENT lookup throws, and the event value is then logged.
		int systemCode = R.string.all_unknown;
		try {
			systemCode = AlarmDefined.SYS_EVENT.get(m_listStructXmlParam.get(s32Position).getLogEvent()).intValue();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("SYS_EVENT:"+ m_listStructXmlParam.get(s32Position).getLogEvent());
		}
		tvLogEvent.setText(m_context.getString(systemCode));
	}
	

	/**
	 * Resolves each of a log row's four text views on first use and keeps it for later binds of
	 * the same row.
	 */
	public class ViewCache{
		private View baseView;
		private TextView tvLogId;
		private TextView tvLogTime;
		private TextView tvLogEvent;
		private TextView tvLogZone;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getLogZoneView() {
			if (tvLogZone == null) {
				tvLogZone = (TextView)baseView.findViewById(R.id.tv_zone);
			}
			return tvLogZone;
		}

		public TextView getLogIdView() {
			if (tvLogId == null) {
				tvLogId = (TextView)baseView.findViewById(R.id.tv_num);
			}
			return tvLogId;
		}

		public TextView getLogTimeView() {
			if (tvLogTime == null) {
				tvLogTime = (TextView)baseView.findViewById(R.id.tv_time);
			}
			return tvLogTime;
		}

		public TextView getLogEventView() {
			if (tvLogEvent == null) {
				tvLogEvent = (TextView)baseView.findViewById(R.id.tv_content);
			}
			return tvLogEvent;
		}
	}
}
