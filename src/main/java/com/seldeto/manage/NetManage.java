package com.seldeto.manage;

import android.os.Handler;
import android.os.Message;

import com.seldeto.api.NetCore;
import com.struct.StructAccessControl;
import com.struct.StructCameraPara;
import com.struct.StructCameraVdaPara;
import com.struct.StructCmsUserInfo;
import com.struct.StructDeviceInfo;
import com.struct.StructDocument;
import com.struct.StructEavsBlockDevInfo;
import com.struct.StructHeader;
import com.struct.StructNetInfo;
import com.struct.StructNetworkPara;
import com.struct.StructWifiNetworkPara;
import com.util.LogUtil;
import com.util.ReverseDataInput;
import com.util.StreamUtil;
import com.util.XmlDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * The connection to the platform (register server). Requests go out through the network core
 * (NetCore NM* calls) with a serial number; the core answers through NMCallBack, and the answer
 * goes to the Handler that made the request:
 * XML as msg.what 4660 with a StructDocument, JSON as 4661 with the text, the door controller's
 * answer as 41223 with a StructAccessControl, and the binary camera blocks as 37121 (read, with
 * the struct) and 41217 (written, arg1 the result, 0 success).
 */
public class NetManage {
	
	public static final int MSG_XML = 4660; // XML answer, obj StructDocument.
	public static final int MSG_JSON = 4661; // JSON answer, obj String.
	public static final int MSG_GET_PARA = 37121; // 0x9101 parameter block read, obj the struct.
	public static final int MSG_SET_PARA = 41217; // 0xA101 parameter block written, arg1 result.
	public static final int MSG_DEV_INFO = 38912; // 0x9800 storage information, obj StructDeviceInfo.
	public static final int MSG_SMOKE_GROUP = 36913; // smoke switch group: the callers read it as 36913, arg1 result, obj byte[].
	public static final int MSG_SMOKE_CTRL = 36913; // 0x9031 smoke switch control, arg1 result.
	public static final int MSG_ACCESS = 41223; // 0xA107 door controller answer, obj StructAccessControl.
	
	// Binary commands to the device chosen by setDeviceInfo. A read command (0x9xxx) is answered
	// with the device's block, and the write command of a block is its read command + 0x1000.
	public static final int CMD_GET_CAMERA_PARA = 0x9101;
	public static final int CMD_SET_CAMERA_PARA = 0xA101;
	public static final int CMD_GET_CAMERA_VDA_PARA = 0x9102;
	public static final int CMD_SET_CAMERA_VDA_PARA = 0xA102;
	public static final int CMD_GET_NETWORK_PARA = 0x9103;
	public static final int CMD_SET_NETWORK_PARA = 0xA103;
	public static final int CMD_GET_WIFI_NETWORK_PARA = 0x9104;
	public static final int CMD_SET_WIFI_NETWORK_PARA = 0xA104;
	public static final int CMD_GET_DEV_INFO = 0x9800;
	public static final int CMD_FORMAT_HDD = 0xA801;
	public static final int CMD_GET_SMOKE_GROUP = 0x9030;
	public static final int CMD_CTRL_SMOKE = 0xA031;
	public static final int CMD_ACCESS_CONTROL = 0xA107;
	
	public static final int CMD_JSON = 0xA108; // JSON to a gateway, by the "Id" it names.
	// A report: XML under the serial of the request it belongs to (e.g. a camera a search found),
	// before that request's answer, which ends the request.
	public static final int CMD_XML_REPORT = 0xA109;
	
	// How an answer reaches its handler.
	private static final int REQ_XML = 0;
	private static final int REQ_JSON = 1;
	private static final int REQ_ACCESS = 2;
	private static final int REQ_GET_CAMERA = 3;
	private static final int REQ_GET_CAMERA_VDA = 4;
	private static final int REQ_GET_NETWORK = 5;
	private static final int REQ_GET_WIFI_NETWORK = 6;
	private static final int REQ_SET_PARA = 7;
	private static final int REQ_DEV_INFO = 8;
	private static final int REQ_SMOKE_GROUP = 9;
	private static final int REQ_SMOKE_CTRL = 10;
	private static final int REQ_NO_ANSWER = 11;
	
	private static final int NET_STR_LEN = 16; // ip text fields of the network block.
	private static final int MAC_STR_LEN = 20;
	private static final int SSID_STR_LEN = 36;
	private static final int KEY_STR_LEN = 68;
	
	private static volatile NetManage m_singleton = null;
	private long m_s64NetManageBase = 0; // Platform handle.
	private StructNetInfo m_stNetInfo = null; // Platform address, kept for the next handle.
	private String m_strDevId = null; // Device of the binary requests.
	private StructCmsUserInfo m_stCmsUserInfo = null; // Account of the binary requests.
	private int m_s32Serial = 0;
	private HashMap<Integer, ReqInfo> m_hmReq = new HashMap<Integer, ReqInfo>(); // Requests waiting for their answer.
	
	private NetManage() {}
	
	public static NetManage getSingleton() {
		if (m_singleton == null) {
			synchronized (NetManage.class) {
				if (m_singleton == null) {
					m_singleton = new NetManage();
				}
			}
		}
		return m_singleton;
	}
	
	/**
	 * Opens the platform handle, if none is open, with the address set last.
	 */
	public synchronized void init() {
		if (m_s64NetManageBase == 0) {
			m_s64NetManageBase = openHandle(m_stNetInfo);
		} else {
			LogUtil.d("init() handle is open");
		}
	}
	
	/**
	 * The address is kept, so a handle opened later connects there too.
	 */
	public synchronized void setNetInfo(StructNetInfo stNetInfo) {
		m_stNetInfo = stNetInfo;
		if (m_s64NetManageBase != 0) {
			applyNetInfo(m_s64NetManageBase, stNetInfo);
		} else {
			LogUtil.d("setNetInfo() no handle yet");
		}
	}
	
	/**
	 * The platform handle; one is opened when none is.
	 */
	public synchronized long getManage() {
		if (m_s64NetManageBase == 0) {
			init();
		}
		return m_s64NetManageBase;
	}
	
	/**
	 * The platform handle as it is, 0 when none is open.
	 */
	public synchronized long getManageEx() {
		return m_s64NetManageBase;
	}
	
	/**
	 * Forgets the handle without closing it; the caller closes it.
	 */
	public synchronized void resetManage() {
		m_s64NetManageBase = 0;
		dropReqs();
	}
	
	public synchronized void finalClose() {
		// Close the network management module.
		if (m_s64NetManageBase != 0) {
			NetCore.NMStopRun(m_s64NetManageBase);
			NetCore.NMCloseHandle(m_s64NetManageBase);
			m_s64NetManageBase = 0;
		}
		dropReqs();
	}
	
	/**
	 * Forgets the requests of the platform handle; those of reqOnceTap wait on their own handles.
	 */
	private void dropReqs() {
		synchronized (m_hmReq) {
			Iterator<Map.Entry<Integer, ReqInfo>> iter = m_hmReq.entrySet().iterator();
			while (iter.hasNext()) {
				if (iter.next().getValue().m_s64OnceHandle == 0) {
					iter.remove();
				}
			}
		}
	}
	
	public void setDeviceInfo(String strDevId) {
		m_strDevId = strDevId;
		long s64Handle = getManage();
		if (s64Handle != 0) {
			NetCore.NMSetDeviceInfo(s64Handle, strDevId);
		}
	}
	
	public void setCmsUserInfo(StructCmsUserInfo stCmsUserInfo) {
		m_stCmsUserInfo = stCmsUserInfo;
		long s64Handle = getManage();
		if (s64Handle != 0 && stCmsUserInfo != null) {
			NetCore.NMSetCmsUserInfo(s64Handle, stCmsUserInfo.getUserId());
		}
	}
	
	/**
	 * XML request to the platform, or through it to the device named by /Root/DevId. s32Cmd is the
	 * command code of the request.
	 */
	public void reqTap(Handler handler, byte[] bytesXml, int s32Cmd) {
		long s64Handle = getManage();
		if (s64Handle == 0 || bytesXml == null) {
			LogUtil.e("reqTap() wrong");
			return;
		}
		int s32Serial = addReq(handler, REQ_XML, 0);
		NetCore.NMReqTap(s64Handle, s32Cmd, s32Serial, bytesXml, bytesXml.length);
	}
	
	/**
	 * Same as reqTap, without caring for the answer.
	 */
	public void reqTap(byte[] bytesXml, int s32Cmd) {
		reqTap(null, bytesXml, s32Cmd);
	}
	
	/**
	 * One XML request to the server at strAddress:s32Port on a handle of its own, which is closed
	 * once the answer is in.
	 */
	public void reqOnceTap(Handler handler, String strAddress, int s32Port, byte[] bytesXml, int s32Cmd) {
		if (bytesXml == null) {
			return;
		}
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain(strAddress);
		stNetInfo.setPort(s32Port);
		long s64Handle = openHandle(stNetInfo);
		if (s64Handle == 0) {
			LogUtil.e("reqOnceTap() wrong");
			return;
		}
		int s32Serial = addReq(handler, REQ_XML, s64Handle);
		NetCore.NMReqTap(s64Handle, s32Cmd, s32Serial, bytesXml, bytesXml.length);
	}
	
	/**
	 * JSON request to the gateway named by its "Id"; the answer comes as 4661.
	 */
	public void reqJson(Handler handler, byte[] bytesJson) {
		long s64Handle = getManage();
		if (s64Handle == 0 || bytesJson == null) {
			LogUtil.e("reqJson() wrong");
			return;
		}
		int s32Serial = addReq(handler, REQ_JSON, 0);
		NetCore.NMReqJson(s64Handle, CMD_JSON, s32Serial, bytesJson, bytesJson.length);
	}
	
	/**
	 * JSON request to the platform itself; the answer comes as 4661.
	 */
	public void reqServerJson(Handler handler, byte[] bytesJson, int s32Cmd) {
		long s64Handle = getManage();
		if (s64Handle == 0 || bytesJson == null) {
			LogUtil.e("reqServerJson() wrong");
			return;
		}
		int s32Serial = addReq(handler, REQ_JSON, 0);
		NetCore.NMReqServerJson(s64Handle, s32Cmd, s32Serial, bytesJson, bytesJson.length);
	}
	
	/**
	 * A door controller command frame (StructAccessControl) to the device set by setDeviceInfo;
	 * the answer comes as 41223.
	 */
	public void reqBin(Handler handler, byte[] bytesFrame) {
		reqDevice(handler, REQ_ACCESS, CMD_ACCESS_CONTROL, bytesFrame);
	}
	
	public void reqGetSmokeDevGroup(Handler handler) {
		reqDevice(handler, REQ_SMOKE_GROUP, CMD_GET_SMOKE_GROUP, new byte[0]);
	}
	
	/**
	 * Switches smoke switch s32DevNo; s32Ctrl 1 opens it. The result comes as 36913, arg1 0 on
	 * success.
	 */
	public void reqCtrlSmoke(Handler handler, int s32DevNo, int s32Ctrl) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		writeInt(baos, s32DevNo);
		writeInt(baos, s32Ctrl);
		reqDevice(handler, REQ_SMOKE_CTRL, CMD_CTRL_SMOKE, baos.toByteArray());
	}
	
	public void reqGetCameraPara(Handler handler) {
		reqDevice(handler, REQ_GET_CAMERA, CMD_GET_CAMERA_PARA, new byte[0]);
	}
	
	public void reqSetCameraPara(Handler handler, StructCameraPara stCameraPara) {
		reqDevice(handler, REQ_SET_PARA, CMD_SET_CAMERA_PARA, cameraParaToBytes(stCameraPara));
	}
	
	public void reqGetCameraVdaPara(Handler handler) {
		reqDevice(handler, REQ_GET_CAMERA_VDA, CMD_GET_CAMERA_VDA_PARA, new byte[0]);
	}
	
	public void reqSetCameraVdaPara(Handler handler, StructCameraVdaPara stCameraVdaPara) {
		reqDevice(handler, REQ_SET_PARA, CMD_SET_CAMERA_VDA_PARA, cameraVdaParaToBytes(stCameraVdaPara));
	}
	
	public void reqGetNetworkPara(Handler handler) {
		reqDevice(handler, REQ_GET_NETWORK, CMD_GET_NETWORK_PARA, new byte[0]);
	}
	
	public void reqSetNetworkPara(Handler handler, StructNetworkPara stNetworkPara) {
		try {
			reqDevice(handler, REQ_SET_PARA, CMD_SET_NETWORK_PARA, networkParaToBytes(stNetworkPara));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void reqGetWifiNetworkPara(Handler handler) {
		reqDevice(handler, REQ_GET_WIFI_NETWORK, CMD_GET_WIFI_NETWORK_PARA, new byte[0]);
	}
	
	public void reqSetWifiNetworkPara(Handler handler, StructWifiNetworkPara stWifiNetworkPara) {
		try {
			reqDevice(handler, REQ_SET_PARA, CMD_SET_WIFI_NETWORK_PARA, wifiNetworkParaToBytes(stWifiNetworkPara));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Storage information; the answer comes as 38912 with a StructDeviceInfo.
	 */
	public void reqGetDevInfo(Handler handler) {
		reqDevice(handler, REQ_DEV_INFO, CMD_GET_DEV_INFO, new byte[0]);
	}
	
	/**
	 * Formats the storage of the device set by setDeviceInfo. No answer is passed on.
	 */
	public void fromatHdd() {
		reqDevice(null, REQ_NO_ANSWER, CMD_FORMAT_HDD, new byte[0]);
	}
	
	/**
	 * Called by the network core, on its own thread, with a header and the answer body.
	 */
	public void NMCallBack(byte[] data) {
		if (data == null || data.length < StructHeader.SIZE) {
			return;
		}
		DataInput in = new ReverseDataInput(new DataInputStream(new ByteArrayInputStream(data)));
		StructHeader stHeader = new StructHeader();
		try {
			stHeader.readObject(in);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		if (stHeader.getFlag() != StructHeader.FLAG) {
			LogUtil.e("Wrong flag 0x" + Integer.toHexString(stHeader.getFlag()));
			return;
		}
		ReqInfo reqInfo;
		synchronized (m_hmReq) {
			reqInfo = (stHeader.getCommand() == CMD_XML_REPORT) ? m_hmReq.get((int) stHeader.getSerial())
					: m_hmReq.remove((int) stHeader.getSerial());
		}
		if (reqInfo == null) {
			LogUtil.d("CMD 0x" + Integer.toHexString(stHeader.getCommand()) + " no request waits");
			return;
		}
		if (reqInfo.m_s64OnceHandle != 0 && stHeader.getCommand() != CMD_XML_REPORT) {
			closeOnceHandle(reqInfo.m_s64OnceHandle);
		}
		if (stHeader.getLength() == StructHeader.LENGTH_TIMEOUT) {
			LogUtil.i("CMD 0x" + Integer.toHexString(stHeader.getCommand()) + " timeout");
			processTimeout(reqInfo);
			return;
		}
		byte[] bytesBody = new byte[data.length - StructHeader.SIZE];
		System.arraycopy(data, StructHeader.SIZE, bytesBody, 0, bytesBody.length);
		try {
			processAnswer(reqInfo, bytesBody);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void processAnswer(ReqInfo reqInfo, byte[] bytesBody) throws IOException {
		Message msg = new Message();
		switch (reqInfo.m_s32Kind) {
		case REQ_XML: {
			Document document = XmlDevice.parseInStreamToDoc(new ByteArrayInputStream(bytesBody));
			if (document == null || document.getDocumentElement() == null) {
				LogUtil.e("Wrong XML answer");
				return;
			}
			StructDocument stDocument = new StructDocument();
			stDocument.setDocument(document);
			stDocument.setArrayLabels(XmlDevice.getXmlLabel(document));
			msg.what = MSG_XML;
			msg.obj = stDocument;
			break;
		}
		case REQ_JSON:
			msg.what = MSG_JSON;
			msg.obj = new String(bytesBody, "UTF-8");
			break;
			
		default: {
			// Binary answers: s32 result, then the block.
			DataInput in = new ReverseDataInput(new DataInputStream(new ByteArrayInputStream(bytesBody)));
			int s32Result = (bytesBody.length >= 4) ? in.readInt() : -1;
			int s32BlockLen = Math.max(0, bytesBody.length - 4);
			byte[] bytesBlock = new byte[s32BlockLen];
			in.readFully(bytesBlock);
			DataInput inBlock = new ReverseDataInput(new DataInputStream(new ByteArrayInputStream(bytesBlock)));
			msg.arg1 = s32Result;
			switch (reqInfo.m_s32Kind) {
			case REQ_ACCESS: {
				StructAccessControl stAccessControl = StructAccessControl.parseFrame(bytesBlock);
				msg.what = MSG_ACCESS;
				msg.obj = stAccessControl;
				break;
			}
			case REQ_GET_CAMERA:
				msg.what = MSG_GET_PARA;
				msg.obj = readCameraPara(inBlock, s32BlockLen);
				break;
			case REQ_GET_CAMERA_VDA:
				msg.what = MSG_GET_PARA;
				msg.obj = readCameraVdaPara(inBlock, s32BlockLen);
				break;
			case REQ_GET_NETWORK:
				msg.what = MSG_GET_PARA;
				msg.obj = readNetworkPara(inBlock, s32BlockLen);
				break;
			case REQ_GET_WIFI_NETWORK:
				msg.what = MSG_GET_PARA;
				msg.obj = readWifiNetworkPara(inBlock, s32BlockLen);
				break;
			case REQ_SET_PARA:
				msg.what = MSG_SET_PARA;
				break;
			case REQ_DEV_INFO:
				msg.what = MSG_DEV_INFO;
				msg.obj = readDeviceInfo(inBlock, s32BlockLen);
				break;
			case REQ_SMOKE_GROUP:
				msg.what = MSG_SMOKE_GROUP;
				msg.obj = bytesBlock;
				break;
			case REQ_SMOKE_CTRL:
				msg.what = MSG_SMOKE_CTRL;
				break;
			default:
				return;
			}
			break;
		}
		}
		sendMessage(reqInfo.m_handler, msg);
	}
	
	/**
	 * A timed-out write is reported as failed; other requests get no answer.
	 */
	private void processTimeout(ReqInfo reqInfo) {
		Message msg = new Message();
		msg.arg1 = -1;
		if (reqInfo.m_s32Kind == REQ_SET_PARA) {
			msg.what = MSG_SET_PARA;
			sendMessage(reqInfo.m_handler, msg);
		} else if (reqInfo.m_s32Kind == REQ_SMOKE_CTRL) {
			msg.what = MSG_SMOKE_CTRL;
			sendMessage(reqInfo.m_handler, msg);
		}
	}
	
	void sendMessage(Handler handler, Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}
	
	private void reqDevice(Handler handler, int s32Kind, int s32Cmd, byte[] bytesData) {
		long s64Handle = getManage();
		if (s64Handle == 0 || bytesData == null) {
			LogUtil.e("reqDevice() wrong");
			return;
		}
		if (m_strDevId == null) {
			LogUtil.e("reqDevice() no device set");
		}
		int s32Serial = addReq(handler, s32Kind, 0);
		NetCore.NMReqDevice(s64Handle, s32Cmd, s32Serial, bytesData, bytesData.length);
	}
	
	private int addReq(Handler handler, int s32Kind, long s64OnceHandle) {
		ReqInfo reqInfo = new ReqInfo();
		reqInfo.m_handler = handler;
		reqInfo.m_s32Kind = s32Kind;
		reqInfo.m_s64OnceHandle = s64OnceHandle;
		synchronized (m_hmReq) {
			// Serial 0 means none, and the header carries 16 bits.
			m_s32Serial = (m_s32Serial % 0xFFFF) + 1;
			m_hmReq.put(m_s32Serial, reqInfo);
			return m_s32Serial;
		}
	}
	
	private long openHandle(StructNetInfo stNetInfo) {
		long s64Handle = NetCore.NMOpenHandle(1);
		if (s64Handle != 0) {
			NetCore.NMSetCallBack(s64Handle, NetManage.this);
			if (stNetInfo != null) {
				applyNetInfo(s64Handle, stNetInfo);
			}
			if (m_strDevId != null) {
				NetCore.NMSetDeviceInfo(s64Handle, m_strDevId);
			}
			if (m_stCmsUserInfo != null) {
				NetCore.NMSetCmsUserInfo(s64Handle, m_stCmsUserInfo.getUserId());
			}
			NetCore.NMStartRun(s64Handle);
		}
		return s64Handle;
	}
	
	private void applyNetInfo(long s64Handle, StructNetInfo stNetInfo) {
		try {
			ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
			NetCore.NMSetNetInfo(s64Handle, baos.toByteArray(), baos.size());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void closeOnceHandle(final long s64Handle) {
		// Not on the core's own callback thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetCore.NMStopRun(s64Handle);
				NetCore.NMCloseHandle(s64Handle);
			}
		}).start();
	}
	
	// Blocks of the camera: numbers little-endian, text GBK and NUL padded.
	
	private static byte[] cameraParaToBytes(StructCameraPara stCameraPara) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		StructCameraPara.ChannelPara[] arrayChannel = stCameraPara.getChannelPara();
		writeInt(baos, stCameraPara.getChangeInfo1());
		writeInt(baos, arrayChannel.length);
		for (int i = 0; i < arrayChannel.length; i++) {
			writeInt(baos, arrayChannel[i].getMirror());
		}
		return baos.toByteArray();
	}
	
	private static StructCameraPara readCameraPara(DataInput in, int s32Len) throws IOException {
		if (s32Len < 8) {
			return new StructCameraPara(1);
		}
		int s32ChangeInfo = in.readInt();
		int s32ChannelNum = in.readInt();
		StructCameraPara stCameraPara = new StructCameraPara(s32ChannelNum);
		stCameraPara.setChangeInfo1(s32ChangeInfo);
		StructCameraPara.ChannelPara[] arrayChannel = stCameraPara.getChannelPara();
		for (int i = 0; i < s32ChannelNum && i < arrayChannel.length; i++) {
			arrayChannel[i].setMirror(in.readInt());
		}
		return stCameraPara;
	}
	
	private static byte[] cameraVdaParaToBytes(StructCameraVdaPara stCameraVdaPara) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		StructCameraVdaPara.MdSetup[] arrayMd = stCameraVdaPara.getMdChn();
		writeInt(baos, stCameraVdaPara.getChangeinfo1());
		writeInt(baos, arrayMd.length);
		for (int i = 0; i < arrayMd.length; i++) {
			baos.write(arrayMd[i].getMDSwitch());
		}
		return baos.toByteArray();
	}
	
	private static StructCameraVdaPara readCameraVdaPara(DataInput in, int s32Len) throws IOException {
		if (s32Len < 8) {
			return new StructCameraVdaPara(1);
		}
		int s32ChangeInfo = in.readInt();
		int s32ChannelNum = in.readInt();
		StructCameraVdaPara stCameraVdaPara = new StructCameraVdaPara(s32ChannelNum);
		stCameraVdaPara.setChangeinfo1(s32ChangeInfo);
		StructCameraVdaPara.MdSetup[] arrayMd = stCameraVdaPara.getMdChn();
		for (int i = 0; i < s32ChannelNum && i < arrayMd.length; i++) {
			arrayMd[i].setMDSwitch(in.readByte());
		}
		return stCameraVdaPara;
	}
	
	private static byte[] networkParaToBytes(StructNetworkPara stNetworkPara) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		StructNetworkPara.TypeNetworkDevice stEth0 = stNetworkPara.getEth0Config();
		StructNetworkPara.TypeNetworkDns stDns = stNetworkPara.getDns();
		writeInt(baos, stNetworkPara.getChangeInfo());
		writeInt(baos, stEth0.getDhcp());
		writeString(baos, stEth0.getLocalIp(), NET_STR_LEN);
		writeString(baos, stEth0.getMask(), NET_STR_LEN);
		writeString(baos, stEth0.getGateWay(), NET_STR_LEN);
		writeString(baos, stEth0.getMac(), MAC_STR_LEN);
		writeString(baos, stDns.getMainDnsIp(), NET_STR_LEN);
		writeString(baos, stDns.getSubDnsIp(), NET_STR_LEN);
		return baos.toByteArray();
	}
	
	private static StructNetworkPara readNetworkPara(DataInput in, int s32Len) throws IOException {
		StructNetworkPara stNetworkPara = new StructNetworkPara();
		StructNetworkPara.TypeNetworkDevice stEth0 = stNetworkPara.getEth0Config();
		StructNetworkPara.TypeNetworkDns stDns = stNetworkPara.getDns();
		if (s32Len < 8 + NET_STR_LEN * 5 + MAC_STR_LEN) {
			// The device holds none yet: empty texts.
			stEth0.setLocalIp("");
			stEth0.setMask("");
			stEth0.setGateWay("");
			stEth0.setMac("");
			stDns.setMainDnsIp("");
			stDns.setSubDnsIp("");
			return stNetworkPara;
		}
		stNetworkPara.setChangeInfo(in.readInt());
		stEth0.setDhcp(in.readInt());
		stEth0.setLocalIp(StreamUtil.readStringGbk(in, NET_STR_LEN));
		stEth0.setMask(StreamUtil.readStringGbk(in, NET_STR_LEN));
		stEth0.setGateWay(StreamUtil.readStringGbk(in, NET_STR_LEN));
		stEth0.setMac(StreamUtil.readStringGbk(in, MAC_STR_LEN));
		stDns.setMainDnsIp(StreamUtil.readStringGbk(in, NET_STR_LEN));
		stDns.setSubDnsIp(StreamUtil.readStringGbk(in, NET_STR_LEN));
		return stNetworkPara;
	}
	
	private static byte[] wifiNetworkParaToBytes(StructWifiNetworkPara stWifiNetworkPara) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		writeInt(baos, stWifiNetworkPara.getChangeInfo());
		writeString(baos, stWifiNetworkPara.getSsid2G(), SSID_STR_LEN);
		writeInt(baos, stWifiNetworkPara.getWfecmd());
		writeString(baos, stWifiNetworkPara.getKey2G(), KEY_STR_LEN);
		return baos.toByteArray();
	}
	
	private static StructWifiNetworkPara readWifiNetworkPara(DataInput in, int s32Len) throws IOException {
		StructWifiNetworkPara stWifiNetworkPara = new StructWifiNetworkPara();
		if (s32Len < 8 + SSID_STR_LEN + KEY_STR_LEN) {
			stWifiNetworkPara.setSsid2G("");
			stWifiNetworkPara.setKey2G("");
			return stWifiNetworkPara;
		}
		stWifiNetworkPara.setChangeInfo(in.readInt());
		stWifiNetworkPara.setSsid2G(StreamUtil.readStringGbk(in, SSID_STR_LEN));
		stWifiNetworkPara.setWfecmd(in.readInt());
		stWifiNetworkPara.setKey2G(StreamUtil.readStringGbk(in, KEY_STR_LEN));
		return stWifiNetworkPara;
	}
	
	/**
	 * s32 count, then per block device s32 capacity (MB), s32 free space (MB) and s8 state.
	 */
	private static StructDeviceInfo readDeviceInfo(DataInput in, int s32Len) throws IOException {
		StructDeviceInfo stDeviceInfo = new StructDeviceInfo();
		if (s32Len < 4) {
			return stDeviceInfo;
		}
		int s32Count = in.readInt();
		for (int i = 0; i < s32Count && 4 + (i + 1) * 9 <= s32Len; i++) {
			int s32Capacity = in.readInt();
			int s32FreeSpace = in.readInt();
			byte s8Exist = in.readByte();
			stDeviceInfo.getListEavsBlockDevInfo().add(new StructEavsBlockDevInfo(s32Capacity, s32FreeSpace, s8Exist));
		}
		return stDeviceInfo;
	}
	
	private static void writeInt(ByteArrayOutputStream baos, int s32Value) {
		baos.write(s32Value & 0xFF);
		baos.write((s32Value >> 8) & 0xFF);
		baos.write((s32Value >> 16) & 0xFF);
		baos.write((s32Value >> 24) & 0xFF);
	}
	
	private static void writeString(ByteArrayOutputStream baos, String strValue, int s32Len) throws IOException {
		byte[] bytes = (strValue == null) ? new byte[0] : strValue.getBytes("GBK");
		int s32Copy = Math.min(bytes.length, s32Len - 1);
		baos.write(bytes, 0, s32Copy);
		for (int i = s32Copy; i < s32Len; i++) {
			baos.write(0);
		}
	}
	
	/**
	 * A request waiting for its answer.
	 */
	static class ReqInfo {
		Handler m_handler;
		int m_s32Kind;
		long m_s64OnceHandle; // Handle of a reqOnceTap, closed after the answer.
	}
}
