/*
 * Vehicle home screen whose buttons open map, location, history and add-device activities. Every
 * handled button first checks MaApplication.isAutoLogin and sends the user to login when it is
 * false. onResume rebuilds m_listDatas from the device database. The map button scans that list
 * for a smart on-board device and either opens its position history or, if none is found, the
 * add-device screen.
 */
package com.quarevex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activity.defense.MaAddDevActivity;
import com.activity.defense.MaGoogleHistoryPosActivity;
import com.activity.defense.MaMapNavigationActivity;
import com.activity.defense.MaMyLocationActivity;
import com.activity.defense.MaLoginActivity;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.database.MaDataBase;
import com.tech.custom.TreeBean;
import com.util.DeviceUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 我的车辆
 */
public class MyCarFragment extends Fragment implements View.OnClickListener {

	private Context						m_context;
	private HashMap<String, Object>		m_hmData;
	private MaDataBase					m_dataBase;
	private List<TreeBean>				m_listDatas;

	public MyCarFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View contactsView = inflater.inflate(R.layout.fragment_my_car, container, false);

		m_context = getActivity();
		m_listDatas = new ArrayList<TreeBean>();
		m_dataBase = new MaDataBase(m_context);
		initView(contactsView);
		return contactsView;
	}

	private void initView(View view) {
		ViewUtil.setViewListener(view, R.id.iv_add, this);
		ViewUtil.setViewListener(view, R.id.tv_detect, this);
		ViewUtil.setViewListener(view, R.id.tv_real_time_dynamic, this);
		ViewUtil.setViewListener(view, R.id.tv_car_vehicle_detection, this);
		ViewUtil.setViewListener(view, R.id.tv_my_schedule, this);
		ViewUtil.setViewListener(view, R.id.tv_map_navigation, this);
		ViewUtil.setViewListener(view, R.id.iv_map, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		initDatas();

	}

	/**
	 * The list is cleared first, so each resume holds only the devices currently in the database,
	 * without duplicates from earlier resumes.
	 */
	private void initDatas() {
		m_listDatas.clear();
		List<HashMap<String, Object>> listMapDev = m_dataBase.fetchDeviceAllData();
		if (listMapDev != null) {
			for (int i = 0; i < listMapDev.size(); i++) {
				HashMap<String, Object> hmData = listMapDev.get(i);
				// Every node gets ID -1. The parent comes from ParentId and the label from
				// DevAlias, and the whole row is kept as the bean's map data.
				int s32NodeId = -1;
				int s32ParentId = XmlDevice.changeStrToS32((String) hmData.get("ParentId"));
				String strDevAlias = (String) hmData.get("DevAlias");
				m_listDatas.add(new TreeBean(s32NodeId, s32ParentId, strDevAlias, hmData));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_map_navigation:
			if (MaApplication.isAutoLogin()) {
				gotoClass(MaMapNavigationActivity.class);
			} else {
				gotoClass(MaLoginActivity.class);
			}
			break;
		case R.id.tv_real_time_dynamic:
			if (MaApplication.isAutoLogin()) {
				gotoClass(MaMyLocationActivity.class);
			} else {
				gotoClass(MaLoginActivity.class);
			}
			break;
		case R.id.iv_map:
			if (MaApplication.isAutoLogin()) {
				// An on-board device must be present in the loaded list; otherwise the user is
				// sent to add one.
				if (checkoutOnBoard()) {
					HashMap<String, Object> hmData = MaApplication.getSmartOnBoardData();
					// The application's stored on-board data is preferred. The map found by
					// checkoutOnBoard is used only when that is null.
					if (hmData != null) {
						Intent intent = new Intent(getActivity(), MaGoogleHistoryPosActivity.class);
						intent.putExtra("IT_HMDATA", hmData);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(), MaGoogleHistoryPosActivity.class);
						intent.putExtra("IT_HMDATA", m_hmData);
						startActivity(intent);
					}
				} else {
					gotoClass(MaAddDevActivity.class);
				}
			} else {
				gotoClass(MaLoginActivity.class);
			}
			break;
		case R.id.iv_add:
			if (MaApplication.isAutoLogin()) {
				gotoClass(MaAddDevActivity.class);
			} else {
				gotoClass(MaLoginActivity.class);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true if any device's DevType is a smart on-board type. Because the loop never
	 * breaks, m_hmData ends up holding the last match. Example: if the second and third of three
	 * devices match, it returns true with m_hmData set to the third device's map.
	 */
	private boolean checkoutOnBoard() {
		boolean checkIsPanel = false;

		if (m_listDatas != null) {
			for (int i = 0; i < m_listDatas.size(); i++) {
				TreeBean TbData = m_listDatas.get(i);
				HashMap<String, Object> hmData = TbData.getMapData();
				long s64DevType = XmlDevice.changeStrToS64((String) hmData.get("DevType"));
				if (DeviceUtil.checkIsSmartOnBoard(s64DevType)) {
					checkIsPanel = true;
					m_hmData = hmData;
				}
			}
		}
		return checkIsPanel;

	}

	/**
	 * Starts the given activity with no extras, from this fragment's host.
	 */
	public void gotoClass(Class<?> cls) {
		Intent intent = new Intent(getActivity(), cls);
		startActivity(intent);
	}

}
