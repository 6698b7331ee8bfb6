/*
 * Owns the single native network handle used for P2P device links, and turns what comes back on it
 * into per-device state and XML messages. The expected order is openHandle, which creates the
 * handle and registers this object with NetCore as the callback target, then setServer and
 * startRun, then addDevice for each device. addDevice marks the device as not logged in and on
 * relay, then sends a login request on a worker thread. Native replies arrive in NACallBack. It
 * updates the login and mode maps and forwards most parsed XML documents to the Handler given to
 * registerHandler as NetManage.MSG_XML. finalClose or unInit releases the handle.
 */
package com.seldeto.manage;

import android.os.Handler;
import android.os.Message;

import com.zendevel.R;
import com.seldeto.api.NetCore;
import com.struct.StructDocument;
import com.struct.StructHeader;
import com.struct.StructNetInfo;
import com.util.LogUtil;
import com.util.ReverseDataInput;
import com.util.StreamUtil;
import com.util.XmlDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class NetManageAll {
	
	public static final int LOGIN_FAILURE = 0; // Login failure.
	public static final int LOGIN_SUCCESS = 1; // Login success.
	
	public static final int MODE_RELAY = 0; // Relay mode.
	public static final int MODE_P2P = 1; // P2P mode.
	
	/**
	 * Zero means no handle is open. openHandle, setNetInfo, startRun, stopRun and the login thread
	 * check for it. The other calls pass it to NetCore as is.
	 */
	private long m_s64NetManageBase = 0; // Networks Handle.
	private static NetManageAll m_singleton = null;
	/**
	 * Both maps are keyed by device id. addDevice and NACallBack write them.
	 */
	private HashMap<String, Integer> m_hmP2pLogin = new HashMap<String, Integer>(); // Device login state.
	private HashMap<String, Integer> m_hmP2pMode = new HashMap<String, Integer>(); // Device connection method.
	private Handler m_handler;
	
	
	private NetManageAll() {}
	
	public static NetManageAll getSingleton() {
		if (m_singleton == null) {
			synchronized (NetManageAll.class) {
				if (m_singleton == null) {
					m_singleton  = new NetManageAll();
				}
			}
		}
		return m_singleton;
	}
	
	/**
	 * For an id not in the map, get returns null and unboxing it throws. The catch turns that into
	 * LOGIN_FAILURE.
	 */
	public int getP2pLogin(String strDid) {
		int s32LoginResult = LOGIN_FAILURE;
		try {
			s32LoginResult = m_hmP2pLogin.get(strDid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s32LoginResult;
	}
	
	/**
	 * This has no such catch, so call it only for ids already added with addDevice.
	 */
	public int getP2pMode(String strDid) {
		return m_hmP2pMode.get(strDid);
	}
	
	
	public void registerHandler(Handler handler) {
		m_handler = handler;
	}
	
	void sendMessage(Handler handler, Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Opens the handle only once. A second call logs an error and keeps the existing handle.
	 */
	public void openHandle(int s32Number) {
		if (m_s64NetManageBase == 0) {
			m_s64NetManageBase = NetCore.NAOpenHandle(s32Number);
			NetCore.NASetCallBack(m_s64NetManageBase, NetManageAll.this);
		} else {
			LogUtil.e("openHandle() wrong");
		}
	}
	
	public void setServer(String strServer) {
		NetCore.NASetServer(m_s64NetManageBase, strServer);
	}
	
	public void setNetInfo(StructNetInfo stNetInfo) {
		if (m_s64NetManageBase != 0) {
			try {
				ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
				NetCore.NASetNetInfo(m_s64NetManageBase, baos.toByteArray(), baos.size());
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			LogUtil.e("setNetInfo() wrong");
		}
	}
	
	public void startRun() {
		if (m_s64NetManageBase != 0) {
			NetCore.NAStartRun(m_s64NetManageBase);
		}
	}
	
	public void stopRun() {
		if (m_s64NetManageBase != 0) {
			NetCore.NAStopRun(m_s64NetManageBase);
		}
	}
	
	/**
	 * Stops and tears down the handle without checking or clearing the field.
	 */
	public void unInit() {
		NetCore.NAStopRun(m_s64NetManageBase);
		NetCore.NAUnInit(m_s64NetManageBase);
	}
	
	public long getManageAll() {
		return m_s64NetManageBase;
	}
	
	/**
	 * Only forgets the handle, without closing it. NetProcess.destroy reads it first and closes it
	 * on a separate thread.
	 */
	public void resetManageAll() {
		m_s64NetManageBase = 0;
	}
	
	public boolean isConnected(String strXmlP2PId) {
		return NetCore.NAIsConnected(m_s64NetManageBase, strXmlP2PId);
	}
	
	/**
	 * Always logs in with the user id "admin". The state is set to failure and relay before the
	 * login reply arrives, and NACallBack later overwrites it.
	 */
	public void addDevice(String strXmlP2pId, String strXmlP2pPwd) {
		LogUtil.d("addDevice strXmlP2pId = " + strXmlP2pId);
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDid(strXmlP2pId);
		stNetInfo.setId("admin");
		stNetInfo.setPsw(strXmlP2pPwd);
		try {
			ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
			LogUtil.d("addDevice baos = " + baos.size());
			NetCore.NAAddDev(m_s64NetManageBase, baos.toByteArray(), baos.size());
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_hmP2pLogin.put(stNetInfo.getDid(), NetManageAll.LOGIN_FAILURE);
		m_hmP2pMode.put(stNetInfo.getDid(), NetManageAll.MODE_RELAY);
		reqLogin(stNetInfo.getDid(), stNetInfo.getId(), stNetInfo.getPsw());
	}
	
	public void delDevice(String strDid) {
		NetCore.NADelDev(m_s64NetManageBase, strDid);
	}
	
	public void finalClose() {
		// Close the network management module.
		NetCore.NACloseHandle(m_s64NetManageBase);
		m_s64NetManageBase = 0;
	}
	
	/**
	 * Buffers of 8 bytes or fewer are ignored. A buffer starting 0x55 0xAA is read as a binary
	 * header, and a length of 0xFFFF is logged as a command timeout. Any other buffer carries a
	 * device id in its first 32 bytes, followed by an XML document.
	 */
	public void NACallBack(byte[] data) {
		LogUtil.d("data = " + data.length);
		if (data.length > 8) {
			InputStream inStream = new ByteArrayInputStream(data);
			DataInput in = new ReverseDataInput(new DataInputStream(inStream));
			if (data[0] == (byte)0x55 && data[1] == (byte)0xAA) {
				StructHeader stHeader = new StructHeader();
				try {
					stHeader.readObject(in);
					if (stHeader.getLength() == 0xFFFF) {
						LogUtil.i("CMD 0x" + Integer.toHexString(stHeader.getCommand()) + "timeout");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				try {
					// Reading through the wrapper advances inStream itself, so the XML parse below
					// starts right after the id field.
					String strDid = StreamUtil.readStringGbk(in, 32);
					Message msg = new Message();
					// Messages with this exact id are dropped without parsing.
					if (!strDid.equals("0000-000000-00000")) {
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						// Do not expand entities in XML received from the network.
						factory.setExpandEntityReferences(false);
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder.parse(inStream);
						// The labels are element names taken from the document, starting at the
						// root. The branches below test the first three.
						String[] arrayLabel = XmlDevice.getXmlLabel(document);
						if (arrayLabel != null && document != null) {
							if ((arrayLabel[0] != null && arrayLabel[0].equals("Alive")) ||
									(arrayLabel[0] != null && arrayLabel[0].equals("NmxOnline"))) {
								// Keep-alive and online notices need no handling.
							} else if (arrayLabel[0] != null && arrayLabel[0].equals("NmxOffline")) {
								// The device went offline.
								// Set up the device client login state.
								m_hmP2pLogin.put(strDid, LOGIN_FAILURE);
								// Set the device connections method.
								m_hmP2pMode.put(strDid, MODE_RELAY);
							} else if ((arrayLabel[0] != null && arrayLabel[0].equals("Root") && arrayLabel[1] == null) ||
									(arrayLabel[1] != null && arrayLabel[1].equals("Alarm") && arrayLabel[2] != null && arrayLabel[2].equals("Info")) ||
									arrayLabel.length < 3) {
								// Alarm info and short label paths are not forwarded.
							} else {
								// Broadcast command.
								StructDocument stDocument = new StructDocument();
								stDocument.setDocument(document);
								// Labels are attached only when a third label exists. The message
								// is sent either way.
								if (arrayLabel[2] != null) {
									stDocument.setArrayLabels(arrayLabel);
									String strLabel = arrayLabel[arrayLabel.length - 1];
									LogUtil.i("strLabel = " + arrayLabel[2]);
									// A Login reply turns on keep-alive for the device. An "Err"
									// value of "00" counts as success, and the mode then depends
									// on whether NetCore reports a direct P2P link.
									if (arrayLabel[2] != null && arrayLabel[2].equals("Login")) {
										// Client to send "keep alive" messages to the devices.
										if (m_s64NetManageBase != 0) {
											NetCore.NAKeepAlive(m_s64NetManageBase, strDid, true);
										}
										// Parse dev client to the login information.
										if (XmlDevice.getLabelResult(XmlDevice.parseThird(stDocument.getDocument()).get("Err")).equals("00")) {
											// Set up the device client login state.
											m_hmP2pLogin.put(strDid, LOGIN_SUCCESS);
											// Set the device connections method.
											if (NetCore.NAIsP2pMode(m_s64NetManageBase, strDid)) {
												m_hmP2pMode.put(strDid, MODE_P2P);
											} else {
												m_hmP2pMode.put(strDid, MODE_RELAY);
											}
										} else {
											// Set up the device client login state.
											m_hmP2pLogin.put(strDid, LOGIN_FAILURE);
											// Set the device connections method.
											m_hmP2pMode.put(strDid, MODE_RELAY);
										}
									} else if ((arrayLabel[2] != null && arrayLabel[2].equals("CurrentStatus")) ||
											(arrayLabel[2] != null && arrayLabel[2].equals("SetAlarmStatus")) ||
											(arrayLabel[2] != null && arrayLabel[2].equals("AreaList")) ||
											(strLabel.equals("AddArea")) ||
											(strLabel.equals("DevList")) ||
											(strLabel.equals("AddDev")) ||
											(strLabel.equals("UpdateDevStatus"))) {
									} else if (strLabel.equals("GetDoorBell")) {
									}
								}
								// The message is dropped when no Handler has been registered.
								msg.what = NetManage.MSG_XML;
								msg.obj = stDocument;
								if (m_handler != null) {
									m_handler.sendMessage(msg);
								}
							}
						} else {
							LogUtil.e("Wrong null document arrayLabels");
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Builds a Client/Login XML request on a new thread, leaving out UserId when it is null. The
	 * request is skipped if the handle is zero by the time the thread runs.
	 */
	public void reqLogin(final String strDid, final String strUserId, final String strPsw) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> mapLabel = new HashMap<String, String>();
				if (strUserId != null) {
					mapLabel.put("UserId", XmlDevice.setStrValue(strUserId));
				}
				mapLabel.put("UserPsw", XmlDevice.setPwdValue(strPsw));
				byte[] bytesXml = XmlDevice.setSimplePara("Client", "Login", mapLabel, R.array.ClientLogin);
				if (m_s64NetManageBase != 0) {
					NetCore.NAReqDeviceXmlLogin(m_s64NetManageBase, strDid, bytesXml, bytesXml.length);
				}
			}
		}).start();
	}
	
}
