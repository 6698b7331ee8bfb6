/*
 * Starts and stops the app's networking from stored settings. setup loads areas and devices from
 * MaDataBase into MaApplication and points NetManage at the saved registration address. When P2P
 * is enabled it opens the NetManageAll handle and adds each eligible device. It then asks the
 * login server for server info on a thread, and the static handler saves the reply and points
 * NetManage at the new registration address. destroy clears both singletons' handles at once and
 * closes the saved handles on a background thread.
 */
package com.seldeto.manage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.database.MaDataBase;
import com.seldeto.api.NetCore;
import com.struct.StructDocument;
import com.struct.StructNetInfo;
import com.util.LogUtil;
import com.util.SharedPreferencesUtil;
import com.util.XmlDevice;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class NetProcess {
	
	
	public static void setup(Context context) {
		LogUtil.d("setup()");
		
		MaDataBase db = new MaDataBase(context);
		List<HashMap<String, Object>> listMapMainArea = db.fetchAreaAllData();
		List<HashMap<String, Object>> listMapMainDevice = db.fetchDeviceAllData();
		
		MaApplication.setMainAreaList(listMapMainArea);
		MaApplication.setMainDevList(listMapMainDevice);
		
		
		
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
		stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
		
		NetManage.getSingleton().init();
		NetManage.getSingleton().setNetInfo(stNetInfo);
		
		// Open handle.
		if (SharedPreferencesUtil.isHaveP2p()) {
			// The handle must be open and running before the loop below, because addDevice sends
			// through it.
			NetManageAll.getSingleton().openHandle(4);
			NetManageAll.getSingleton().setServer(SharedPreferencesUtil.getP2pAddress());
			NetManageAll.getSingleton().startRun();
		}
		String strFlag = SharedPreferencesUtil.getP2pFlag();
		
		for (int i = 0; i < listMapMainDevice.size(); ++i) {
			HashMap<String, Object> map = listMapMainDevice.get(i);
			
			String strP2pId = (String)map.get("P2pId");
			if (TextUtils.isEmpty(strP2pId)) {
				continue;
			}
			String strP2pPwd = (String)map.get("P2pUserPwd");
			if (TextUtils.isEmpty(strP2pPwd)) {
				continue;
			}
			
			// It start the P2P login devices.
			if (strP2pId.length() > 8 && SharedPreferencesUtil.isHaveP2p() && strP2pId.startsWith(strFlag)) {
				NetManageAll.getSingleton().addDevice(strP2pId, strP2pPwd);
			}
		} //for
		
		new ThreadGetServerInfo().start();
		
		LogUtil.d("setup() finish");
	}
	
	public static void destroy(Context context) {
		LogUtil.d("destroy()");
		
		// Both handles are read before the reset calls clear them, so ThreadDestroy can still
		// close them.
		long s64NetManageBase = NetManage.getSingleton().getManageEx();
		
		// Close the network management.
		if (SharedPreferencesUtil.isHaveP2p()) {
			
			long s64NetManageAllBase = NetManageAll.getSingleton().getManageAll();
			NetManageAll.getSingleton().resetManageAll();
			
			NetManage.getSingleton().resetManage();
			new ThreadDestroy(s64NetManageBase, s64NetManageAllBase).start();
		} else {
			NetManage.getSingleton().resetManage();
			// Zero tells ThreadDestroy to skip the P2P handle.
			new ThreadDestroy(s64NetManageBase, 0).start();
		}
		
		LogUtil.d("destroy() finish");
	}
	
	
	static class ThreadGetServerInfo extends Thread {
		@Override
		public void run() {
			HashMap<String, String> editMapLabel = new HashMap<String, String>();
			editMapLabel.put("CustomId", XmlDevice.setS32Value(SharedPreferencesUtil.getLoginCustomId()));
			byte[] bytesXml = XmlDevice.setSimplePara("Pat", "ServerInfo", editMapLabel, R.array.ServerInfo);
			// The reply is delivered to m_handler below as NetManage.MSG_XML.
			NetManage.getSingleton().reqOnceTap(m_handler,
					SharedPreferencesUtil.getLoginAddress(), SharedPreferencesUtil.getLoginPort(),
					bytesXml, 18);
		}
	}
	
	/**
	 * Handler(Callback) binds to the Looper of the thread that first initializes NetProcess, so
	 * that thread must have one.
	 */
	private static Handler m_handler;
	static {
		m_handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case NetManage.MSG_XML: {
						StructDocument stDocument = (StructDocument) msg.obj;
						Document document = stDocument.getDocument();
						String[] arrayLabel = stDocument.getArrayLabels();
						String strEndLabel = arrayLabel[arrayLabel.length - 1];
						// Only ServerInfo replies are handled, and nothing happens unless the
						// request reports success.
						if ("ServerInfo".equals(strEndLabel)) {
							if (XmlDevice.parseReqIsSuccess(document)) {
								HashMap<String, String> map = XmlDevice.parseThird(document);
								String strRegIp = XmlDevice.getStrValue(map.get("RegIp"));
								int s32RegPort = XmlDevice.getS32Value(map.get("RegPort"));
								String strPushIp = XmlDevice.getStrValue(map.get("PushIp"));
								int s32PushPort = XmlDevice.getS32Value(map.get("PushPort"));
								
								SharedPreferencesUtil.saveRegAddress(strRegIp);
		                		SharedPreferencesUtil.saveRegPort(s32RegPort);
		                		SharedPreferencesUtil.savePushIp(strPushIp);
		                		SharedPreferencesUtil.savePushPort(s32PushPort);
		                		
		                		StructNetInfo stNetInfo = new StructNetInfo();
	        					stNetInfo.setDomain(strRegIp);
	        					stNetInfo.setPort(s32RegPort);
	        					// Reapplies the network info so NetManage uses the registration
	        					// address just received.
	        					NetManage.getSingleton().setNetInfo(stNetInfo);
							}
						}
						break;
					}
				}
				// Returning false lets the Handler's own handleMessage run as well.
				return false;
			}
		});
	}
	
	/**
	 * Works on handle values copied at destroy time, so the singletons can be reset without
	 * waiting for the native close.
	 */
	static class ThreadDestroy extends Thread {
		long m_s64NetManageBase = 0;
		long m_s64NetManageAllBase = 0;
		
		public ThreadDestroy(long s64NetManage, long s64NetManageAll) {
			m_s64NetManageBase = s64NetManage;
			m_s64NetManageAllBase = s64NetManageAll;
		}
		
		@Override
		public void run() {
			if (m_s64NetManageBase != 0) {
				NetCore.NMStopRun(m_s64NetManageBase);
				NetCore.NMCloseHandle(m_s64NetManageBase);
			}
			// Close the network management.
			if (SharedPreferencesUtil.isHaveP2p()) {
				if (m_s64NetManageAllBase != 0) {
					NetCore.NAStopRun(m_s64NetManageAllBase);
					NetCore.NACloseHandle(m_s64NetManageAllBase);
				}
			}
		}
	}
	
}
