/*
 * Shows the status of each area of a device and lets the user change it. onCreate sends a GetArea
 * request from offset 0. The handler reads each Status in the reply's Ln list into listAreaStatus,
 * which the inner AdapterAreaStatus renders as one row per area with a Spinner. Picking a Spinner
 * entry stores it and, through MaAdapterListener, sends a SetArea request with the area position
 * and the chosen index. The result of that request is shown in a toast. changeState shows the
 * loading animation while a request is pending.
 */
package com.activity.panel;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.util.LogUtil;
import com.util.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingPartitionStatusActivity extends MaBaseActivity {

	private String m_strDevId;
	private long m_s64DevType;
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
	private ListView m_lvArea;

	/**
	 * Holds one status value per area, indexed by list position. That index is also the row shown
	 * for the area and the Pos sent in SetArea.
	 */
	private ArrayList<Integer> listAreaStatus;
	private AdapterAreaStatus m_adapterAreaStatus;

	private String thirdLabelGet = "GetArea";
	private String thirdLabelSet = "SetArea";

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			StructDocument stDocument = (StructDocument) msg.obj;

			Document document = stDocument.getDocument();

			String[] arrayLabels = stDocument.getArrayLabels();
			// The last label of the reply names its command, which separates GetArea replies from
			// SetArea ones.
			String strlastLabel = arrayLabels[arrayLabels.length - 1];

			if (thirdLabelGet.equals(strlastLabel)) {

				// Loading ends as soon as a GetArea reply arrives, whether or not it succeeded.
				changeState(0);

				if (XmlDevice.parseReqIsSuccess(document)) {

					// The Ln entry holds the per-area records as a list of maps.
					HashMap<String, Object> hmLabel = XmlDevice.parseLnListLabel(document, arrayLabels);

					if (hmLabel.containsKey("Ln") && hmLabel.get("Ln") != null) {

						@SuppressWarnings("unchecked")
						List<HashMap<String, Object>> listData = (List<HashMap<String, Object>>) hmLabel
								.get("Ln");

						for (HashMap<String, Object> hashMap : listData) {
							// Values are appended in reply order, so the nth Ln record becomes
							// area n+1 on screen. Only the request sent in onCreate fills this
							// list.
							listAreaStatus.add(XmlDevice.getS32Value((String) hashMap.get("Status")));
						}
						m_adapterAreaStatus.notifyDataSetChanged();
					} else {
						LogUtil.d("Ln is null !");
					}
				} else {
					LogUtil.d(thirdLabelGet + " is fail !");
				}
			} else if (thirdLabelSet.equals(strlastLabel)) {
				changeState(0);
				MaApplication.setIsSetPara(true);
				XmlDevice.showXmlResultToastTips(document);
			}

			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partition_status);
		setBackButton();
		setTitle(R.string.setting_area_status_set);

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

		m_loadingView = (ImageView) findViewById(R.id.iv_more);

		m_lvArea = (ListView) findViewById(R.id.lv_area);

		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadingView.setImageResource(android.R.color.transparent);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

		listAreaStatus = new ArrayList<Integer>();

		m_adapterAreaStatus = new AdapterAreaStatus(this);
		m_lvArea.setAdapter(m_adapterAreaStatus);

		m_adapterAreaStatus.setOnAdapterListener(new MaAdapterListener() {

			@Override
			public void onAdapterCallBack(final int area, final int status) {

				// area is the zero-based row position and status is the Spinner index; for
				// example, choosing the third entry in the first row sends Pos 0 and Status 2.
				HashMap<String, String> hmLabel = new HashMap<String, String>();
				hmLabel.put("Pos", XmlDevice.setS32Value(area));
				hmLabel.put("Status", XmlDevice.setS32Value(status));

				// The label array fixes the order in the request as Pos, then Status.
				byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host",
						thirdLabelSet, hmLabel, new String[] { "Pos", "Status" });
				NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);

				changeState(1);
			}
		});

		// The request starts at offset 0 and names Total, Offset and Ln as its labels; only Offset
		// is given a value here.
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("Offset", XmlDevice.setS32Value(0));

		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", thirdLabelGet,
				hmLabel, new String[] { "Total", "Offset", "Ln" });
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
		changeState(1);
	}

	/**
	 * Reads listAreaStatus directly from the activity, so any change to that list needs
	 * notifyDataSetChanged to appear.
	 */
	public class AdapterAreaStatus extends BaseAdapter {

		private LayoutInflater m_inflater;
		private MaAdapterListener m_adapterListener;

		public AdapterAreaStatus(Context context) {
			m_inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listAreaStatus.size();
		}

		@Override
		public Object getItem(int s32Position) {
			return listAreaStatus.get(s32Position);
		}

		@Override
		public long getItemId(int s32Position) {
			return s32Position;
		}

		@Override
		public View getView(final int s32Position, View view, ViewGroup parent) {

			// A new row is inflated on every call, so each row's Spinner and listener are bound to
			// this position alone.
			view = m_inflater.inflate(R.layout.item_area_status, null);
			TextView tvArea = (TextView) view.findViewById(R.id.tv_area);
			Spinner spinnerAreaStatus = (Spinner) view.findViewById(R.id.spinner_area_status);

			// Areas are numbered from 1, so position 0 is shown as area 1.
			tvArea.setText(getResources().getString(R.string.setting_area) + " " + (s32Position + 1));

			// The stored status is used directly as the Spinner index, so status values and
			// Spinner entries must line up one to one.
			spinnerAreaStatus.setSelection(listAreaStatus.get(s32Position), false);
			spinnerAreaStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					// The selected spinner index is stored and sent as the new status for this area.
					listAreaStatus.set(s32Position, position);
					// Relies on setOnAdapterListener having been called, which onCreate does
					// before any request is sent.
					m_adapterListener.onAdapterCallBack(s32Position, position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			return view;
		}

		public void setOnAdapterListener(MaAdapterListener adapterListener) {
			this.m_adapterListener = adapterListener;
		}
	}

	/**
	 * Lets the adapter report to the activity that a row's status was picked.
	 */
	public interface MaAdapterListener {

		public void onAdapterCallBack(int area, int status);

	}

	/**
	 * State 0 stops the animation and hides its view but keeps the space it takes. State 1 shows
	 * the view and starts the animation. Other values do nothing.
	 */
	private void changeState(int s32State) {
		switch (s32State) {

		case 0:
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			break;
		case 1:
			m_loadingView.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		}
	}

}
