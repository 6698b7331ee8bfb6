/*
 * Stand-in for com.seldeto.api.NetCore, the maker's native (JNI) network, P2P and video core,
 * together with what is behind it: the platform server (accounts, areas, device lists), the alarm
 * panels, cameras and smart gateways. It is plain Java with no network traffic: the platform and
 * its devices live in memory, answer each request on the thread of the handle it came through,
 * and call back the object registered with NMSetCallBack / NASetCallBack / VPSetCallBack /
 * VSSetCallBack / VDSetCallBack (its public method whose name ends in "CallBack").
 *
 * Handles:
 *   NM*  platform connection. Frames handed up to NMCallBack(byte[]): an 8-byte header (see
 *        com.struct.StructHeader: flag 0xAA55, command, body length, request serial, each a
 *        little-endian u16; length 0xFFFF = timeout, no body) and the body. XML and JSON bodies
 *        are UTF-8 text; binary device answers are an s32 result (0 = done) and the block.
 *        NMLogin / NMReqDeviceXml talk straight to a device at the NMSetNetInfo address
 *        (answers 0x9A00 and 0xA106), the other requests go to the platform. Reports (0xA109)
 *        come under the serial of the XML request they belong to, before its answer.
 *   NA*  P2P connections to devices by their P2P id; frames to NACallBack(byte[]) are the id
 *        (32 bytes, GBK, NUL padded) and the device's XML answer.
 *   VP*, VS*, VD*  video players: they keep play, audio, record and playback state and deliver no
 *        frames (a start is reported as callback type 0, "connecting"); a shot writes a small
 *        grey JPEG, a recording or download an empty file, both named by the time into the given
 *        directory. SS* are the fisheye panes, TB* the talk-back link (it takes the audio).
 *
 * The platform answers XML requests /Root/<Second>/<Command>/... by filling in the request
 * document and its Err ("ERR|00" done). Error codes: 01 request not met, 02 no such account,
 * 03 wrong password, 04 account exists, 05 wrong security code, 06 no such device, 07 wrong
 * device password, 08 device already added, 32 account exists and is verified (email sign-up),
 * 98 Login from a device not among the account's Identities (a security code is sent, as for
 * GetSecurityCode; WeChatSecurityCode with it adds the device).
 * Pat commands (ServerInfo, Login, P2p, GetAreaList, GetDevList, PushEnable, GetSecurityCode,
 * Register, WeChatSecurityCode, GetAccountInfo, ModifyAccountInfo, AddNewDev, DelDev,
 * SetAlarmState, Pos) work on the accounts and devices. A panel's state is the one AlarmState
 * of its device (3 armed, 2 at home, 1 disarmed), which GetDevList answers: SetAlarmState (State
 * 0 arm, 1 stay, 2 disarm, 3 clear) and the device's Host SetAlarmStatus (DevStatus ARM|0,
 * DISARM|1, STAY|2, CLEAR|3) set it (a clear leaves it) and report it as GwMode does, and
 * GetAlarmStatus answers it as DevStatus. A request naming a device (/Root/DevId,
 * or DevId inside a Pat command) is answered by that device: Get<X> answers from what Set<X>
 * stored (or the data file), a fill-in default "STR,0|" otherwise; requests carrying Ln, or
 * named ...List, answer the device's list <Second>/<X> (Total, Offset, Ln, L0...), filtered by
 * the values the request gives (TimeS and TimeE bound the rows' Time); Set/Edit/Ctrl/Op/Modify/
 * Config change the list row named by an id field (DevNo, Pos, Zone, Index, No, Num, Ch) or
 * store the values (an Op with En turns the row on or off: Status 1 or 0, answered);
 * Add/Del add and remove list rows; Set<X> and Del<X> work on list X (or XList) when it holds
 * the row (or, for Set, X is a list of plain values), else on the lists under <Second> named
 * for X's stem (X less its last word: DelWlsDev works on WlsList) that hold it, else a Set on
 * the rows with that id in every list under <Second> (a Del fails, 01); a command naming its
 * verb last (OnvifEdit) is that verb; <X>Search with
 * Status 0 reports each row of list <Second>/<X>NewDevice (/Root/<Second>/<X>NewDevice/...),
 * or else of list <Second>/New<X> (DevSearch: Home/NewDev); Format<X> needs a row of list
 * <X>List at the place its id names (01 otherwise) and sets its UnusedVol to its TotalVol. JSON
 * to a gateway
 * ({"Id", "Data":[{"Type", "Cmd<X>"}]}) is answered with "Rsp<X>" (type | 0x80000000): for
 * ...Lst the stored <X> (its row array filtered by the request's fields, 255 = any; with none
 * stored the array is empty: "Keys", "Rules", "Tasks" or else "Devs") beside
 * the stored fields of its Item (the list's limit; one the data file leaves out is 8, see
 * [json]); the Ir* and Onf* commands change
 * the list they name (IrStyNew, IrStyName, IrStyDel -> IrStyLst; IrStyKey, IrStyKeySend,
 * IrStyKeyDel -> IrStyKeyLst; IrRuleAdd -> IrRuleLst ...) and answer
 * {"Status":true} when done: an add takes the request as a new row numbered in the first of
 * Index, Key it leaves out (refused once the rows reach the list's *Max* field), Del, Send and
 * Name need a row with the request's Index and Key; "RspDef" {"Status":0} (type 0x80000000)
 * answers the gateway's own commands: GwMode (1 to 3) sets the gateway's AlarmState and reports
 * it to the push clients of its accounts (InfoPush, InfoType 2), EpCtOnf keeps Arg as the field
 * Onf of the endpoint Ep in DevLst (Status 1 when there is none). The platform's JSON action
 * getHistoryPos answers the device's recorded positions, newest first.
 *
 * A run may load the world from a data file named by -Dnetcore.data=FILE (UTF-8); naming another
 * file (System.setProperty) starts a new world from it at the next request. "#" starts a
 * comment line, "[kind args]" opens a record and "Label = value" lines fill it. Values are typed
 * as the XML carries them ("STR,4|Home", "S32,0,9|3", "BOL|T"); a value without "|" is text
 * and goes out as "STR,<bytes>|value". Records:
 *   [server]                  RegIp, RegPort, PushIp, PushPort (default: the address asked and
 *                             its port), P2pAddr, P2pFlag, SecurityCode (the code every
 *                             GetSecurityCode sends; default a random one, logged),
 *                             CustomIds (comma list; default any), PageSize (most rows
 *                             one list answer carries, as a device pages; default all)
 *   [account NAME]            Psw (plain), Devs (comma list of device ids), Identities
 *                             (comma list of the IdentityIds that log in without a code), any other
 *                             account field (UserType, UserDbId, AreaId, Email, Alias, ...)
 *   [area NAME]               one GetAreaList row of account NAME
 *   [device ID]               Psw (plain, checked by AddNewDev when given), LocalIp and
 *                             LocalPort (the device answers direct NMLogin there), and its
 *                             GetDevList row fields (DevType, DevAlias, P2pId, P2pUserPwd, ...;
 *                             P2pId and P2pUserPwd go out empty when not given)
 *   [param ID SECOND NAME]    values Get<NAME> answers under SECOND for device (or account) ID;
 *                             a fourth word FIELD=VALUE keeps them for that id field only;
 *                             the device a panel hears when it learns is [param ID Host
 *                             FskStudy] (Status 0, Type, Num, Code), which the learn adds to
 *                             Host WlsList (the row with the same Num replaced)
 *   [row ID SECOND NAME]      one row of list NAME under SECOND (e.g. "Host Zone", "Home DevList");
 *                             a field "S0.X" is X of the row's sub-element S0, which a Ctrl/Set
 *                             with Index 0 changes too;
 *                             a row of the one label L is a plain value (e.g. "Host ZoneType"),
 *                             which Set<NAME> replaces by place (the id field's number)
 *   [bin ID CMD]              Hex = the binary block read by command CMD (e.g. 0x9101)
 *   [json ID NAME]            Json = the answer object of gateway ID to Cmd<NAME>; Item = an
 *                             object whose fields go beside it (e.g. {"IrRuleMax":8}); the
 *                             limits the gateway reports (MaxStyDevs in IrStyLst, MaxStyKeys
 *                             in IrStyKeyLst; IrRuleMax, IrTaskMax, OnOffRuleMax, OnOffTaskMax
 *                             in the Item of IrRuleLst, IrTaskLst, OnfRuleLst, OnfTaskLst)
 *                             are 8 when the file names none (or no such record)
 *   [pos ID]                  lng, lat, dt (yyyy-MM-dd HH:mm:ss): one recorded position
 *   [push]                    Xml = one message the push server sends after a push login,
 *                             Account = to that account only (optional)
 */
package com.seldeto.api;

import android.util.Log;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NetCore {

	static final String TAG = "NetCore";

	// Header commands of the direct device session.
	static final int CMD_DEV_LOGIN = 0x9A00;
	static final int CMD_DEV_XML = 0xA106;
	// A report: an XML message under the serial of the request it belongs to, before its answer.
	static final int CMD_XML_REPORT = 0xA109;
	// Binary command whose body is a door controller frame (CID2, LENGTH, INFO).
	static final int CMD_ACCESS_CONTROL = 0xA107;
	// Binary commands of a camera's storage: the 0x9800 block is s32 count, then per block device
	// s32 capacity, s32 free space (MB) and s8 state; formatting frees each device whole.
	static final int CMD_GET_DEV_INFO = 0x9800;
	static final int CMD_FORMAT_HDD = 0xA801;

	static final String ERR_OK = "00";
	static final String ERR_FAIL = "01";
	static final String ERR_NO_ACCOUNT = "02";
	static final String ERR_PSW = "03";
	static final String ERR_ACCOUNT_EXIST = "04";
	static final String ERR_CODE = "05";
	static final String ERR_NO_DEV = "06";
	static final String ERR_DEV_PSW = "07";
	static final String ERR_DEV_EXIST = "08";
	static final String ERR_VERIFIED = "32";
	static final String ERR_CHECK = "98";

	static final int KIND_NM = 1;
	static final int KIND_NA = 2;
	static final int KIND_TP = 3;
	static final int KIND_VIDEO = 4;

	static final Charset UTF8 = Charset.forName("UTF-8");
	static final Charset GBK = Charset.forName("GBK");

	// Fields that name a row of a device list.
	static final String[] ID_FIELDS = {"DevNo", "Pos", "Zone", "Index", "No", "Num", "Ch"};
	// Request fields that are about the request itself, never stored.
	static final String[] META_FIELDS = {"Err", "Token", "ReqAccount", "DevId", "Total", "Offset",
			"Ln", "IsOnlyTotal", "ReqMark", "Index0", "Index1"};
	static final String[] VERBS = {"Get", "Set", "Edit", "Ctrl", "Op", "Modify", "Config", "Add", "Del"};
	// The limits a gateway reports with its lists (Max... inside the list, ...Max beside it) and
	// the default when the data file names none.
	static final String[][] LIST_LIMITS = {{"IrStyLst", "MaxStyDevs"}, {"IrStyKeyLst", "MaxStyKeys"}, {"IrRuleLst", "IrRuleMax"},
			{"IrTaskLst", "IrTaskMax"}, {"OnfRuleLst", "OnOffRuleMax"}, {"OnfTaskLst", "OnOffTaskMax"}};
	static final int DEFAULT_LIMIT = 8;

	private static final Map<Long, Handle> s_hmHandle = new ConcurrentHashMap<Long, Handle>();
	private static final AtomicLong s_s64NextHandle = new AtomicLong(0x10001);
	private static World s_world = null;
	private static String s_strWorldFile = null;

	// ------------------------------------------------------------------ NM: platform handle

	public static long NMOpenHandle(int s32Mode) {
		return newHandle(KIND_NM).m_s64Id;
	}

	public static void NMSetCallBack(long s64Handle, Object callBack) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			handle.m_callBack = callBack;
		}
	}

	public static void NMSetNetInfo(long s64Handle, byte[] bytesInfo, int s32Len) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			handle.setNetInfo(bytesInfo, s32Len);
		}
	}

	public static void NMStartRun(long s64Handle) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			handle.m_bRunning = true;
		}
	}

	public static void NMStopRun(long s64Handle) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			handle.m_bRunning = false;
		}
	}

	public static void NMCloseHandle(long s64Handle) {
		closeHandle(s64Handle);
	}

	public static void NMSetDeviceInfo(long s64Handle, String strDevId) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			handle.m_strDevId = strDevId;
		}
	}

	public static void NMSetCmsUserInfo(long s64Handle, String strUserId) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			handle.m_strUserId = strUserId;
		}
	}

	/**
	 * Logs in to the device at the handle's address (direct session); answered with 0x9A00 and an
	 * s32 result, or a timeout when no device is there.
	 */
	public static void NMLogin(long s64Handle) {
		final Handle handle = handle(s64Handle);
		if (handle == null) {
			return;
		}
		handle.post(new Runnable() {
			@Override
			public void run() {
				Device device;
				synchronized (world()) {
					device = world().deviceAt(handle.m_strDomain, handle.m_s32Port);
				}
				if (device == null || !handle.m_bRunning) {
					handle.callBackBytes(packet(CMD_DEV_LOGIN, 0, null));
					return;
				}
				boolean bOk;
				synchronized (world()) {
					bOk = device.m_strPsw == null || device.m_strPsw.length() == 0
							|| device.m_strPsw.equals(handle.m_strPsw);
				}
				handle.m_strDirectDevId = bOk ? device.m_strId : null;
				handle.callBackBytes(packet(CMD_DEV_LOGIN, 0, intBytes(bOk ? 0 : 1)));
			}
		});
	}

	/**
	 * XML to the device logged in with NMLogin; answered with 0xA106 and the device's XML.
	 */
	public static void NMReqDeviceXml(long s64Handle, byte[] bytesXml, int s32Len) {
		final Handle handle = handle(s64Handle);
		if (handle == null || bytesXml == null) {
			return;
		}
		final byte[] bytesReq = copy(bytesXml, s32Len);
		handle.post(new Runnable() {
			@Override
			public void run() {
				byte[] bytesAnswer = null;
				synchronized (world()) {
					Device device = world().m_hmDevice.get(handle.m_strDirectDevId);
					if (device != null && handle.m_bRunning) {
						bytesAnswer = world().deviceXml(device, bytesReq);
					}
				}
				handle.callBackBytes(packet(CMD_DEV_XML, 0, bytesAnswer));
			}
		});
	}

	/**
	 * XML request to the platform at the handle's address.
	 */
	public static void NMReqTap(long s64Handle, int s32Cmd, int s32Serial, byte[] bytesXml, int s32Len) {
		final Handle handle = handle(s64Handle);
		if (handle == null || bytesXml == null) {
			return;
		}
		final int s32CmdF = s32Cmd;
		final int s32SerialF = s32Serial;
		final byte[] bytesReq = copy(bytesXml, s32Len);
		handle.post(new Runnable() {
			@Override
			public void run() {
				byte[] bytesAnswer = null;
				List<byte[]> listReport = new ArrayList<byte[]>();
				if (handle.reachesPlatform()) {
					synchronized (world()) {
						bytesAnswer = world().platformXml(bytesReq, handle.m_strDomain, handle.m_s32Port);
						listReport.addAll(world().m_listReport);
						world().m_listReport.clear();
					}
				}
				for (byte[] bytesReport : listReport) {
					handle.callBackBytes(packet(CMD_XML_REPORT, s32SerialF, bytesReport));
				}
				handle.callBackBytes(packet(s32CmdF, s32SerialF, bytesAnswer));
			}
		});
	}

	/**
	 * JSON to the gateway named by its "Id", through the platform.
	 */
	public static void NMReqJson(long s64Handle, int s32Cmd, int s32Serial, byte[] bytesJson, int s32Len) {
		reqJson(s64Handle, s32Cmd, s32Serial, copy(bytesJson, s32Len), false);
	}

	/**
	 * JSON to the platform itself (actions such as getHistoryPos, or gateway requests).
	 */
	public static void NMReqServerJson(long s64Handle, int s32Cmd, int s32Serial, byte[] bytesJson, int s32Len) {
		reqJson(s64Handle, s32Cmd, s32Serial, copy(bytesJson, s32Len), true);
	}

	/**
	 * Binary command to the device set with NMSetDeviceInfo. A read command (0x9xxx) is answered
	 * with the block the device holds for it, a write command (0xAxxx) keeps its block as the one
	 * read by command - 0x1000 and echoes it (the storage format command 0xA801 frees the storage
	 * block's devices instead); the door controller command answers a frame with RTN 0 and the
	 * same INFO.
	 */
	public static void NMReqDevice(long s64Handle, int s32Cmd, int s32Serial, byte[] bytesData, int s32Len) {
		final Handle handle = handle(s64Handle);
		if (handle == null) {
			return;
		}
		final int s32CmdF = s32Cmd;
		final int s32SerialF = s32Serial;
		final byte[] bytesReq = copy(bytesData, s32Len);
		handle.post(new Runnable() {
			@Override
			public void run() {
				byte[] bytesAnswer = null;
				if (handle.reachesPlatform()) {
					synchronized (world()) {
						Device device = world().m_hmDevice.get(handle.m_strDevId);
						if (device != null) {
							bytesAnswer = device.binary(s32CmdF, bytesReq);
						}
					}
				}
				handle.callBackBytes(packet(s32CmdF, s32SerialF, bytesAnswer));
			}
		});
	}

	private static void reqJson(long s64Handle, final int s32Cmd, final int s32Serial, final byte[] bytesReq,
			final boolean bServer) {
		final Handle handle = handle(s64Handle);
		if (handle == null || bytesReq == null) {
			return;
		}
		handle.post(new Runnable() {
			@Override
			public void run() {
				byte[] bytesAnswer = null;
				if (handle.reachesPlatform()) {
					synchronized (world()) {
						String strAnswer = world().json(new String(bytesReq, UTF8), bServer);
						bytesAnswer = strAnswer.getBytes(UTF8);
					}
				}
				handle.callBackBytes(packet(s32Cmd, s32Serial, bytesAnswer));
			}
		});
	}

	// ------------------------------------------------------------------ NA: P2P handle

	public static long NAOpenHandle(int s32Number) {
		return newHandle(KIND_NA).m_s64Id;
	}

	public static void NASetCallBack(long s64Handle, Object callBack) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			handle.m_callBack = callBack;
		}
	}

	public static void NASetServer(long s64Handle, String strServer) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			handle.m_strServer = strServer;
		}
	}

	public static void NASetNetInfo(long s64Handle, byte[] bytesInfo, int s32Len) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			handle.setNetInfo(bytesInfo, s32Len);
		}
	}

	public static void NAStartRun(long s64Handle) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			handle.m_bRunning = true;
		}
	}

	public static void NAStopRun(long s64Handle) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			handle.m_bRunning = false;
			handle.m_hmPeerLogin.clear();
		}
	}

	public static void NAUnInit(long s64Handle) {
		closeHandle(s64Handle);
	}

	public static void NACloseHandle(long s64Handle) {
		closeHandle(s64Handle);
	}

	/**
	 * Adds a peer device: its block is a StructNetInfo with the P2P id, user and password.
	 */
	public static void NAAddDev(long s64Handle, byte[] bytesInfo, int s32Len) {
		Handle handle = handle(s64Handle);
		if (handle == null) {
			return;
		}
		NetInfo netInfo = NetInfo.read(bytesInfo, s32Len);
		if (netInfo.m_strDid.length() > 0) {
			handle.m_hmPeer.put(netInfo.m_strDid, netInfo);
		}
	}

	public static void NADelDev(long s64Handle, String strDid) {
		Handle handle = handle(s64Handle);
		if (handle != null && strDid != null) {
			handle.m_hmPeer.remove(strDid);
			handle.m_hmPeerLogin.remove(strDid);
		}
	}

	public static boolean NAIsConnected(long s64Handle, String strDid) {
		Handle handle = handle(s64Handle);
		return handle != null && strDid != null && Boolean.TRUE.equals(handle.m_hmPeerLogin.get(strDid));
	}

	/**
	 * A logged-in peer is reached through the P2P server, so it counts as P2P mode.
	 */
	public static boolean NAIsP2pMode(long s64Handle, String strDid) {
		Handle handle = handle(s64Handle);
		return NAIsConnected(s64Handle, strDid) && handle.m_strServer != null && handle.m_strServer.length() > 0;
	}

	public static void NAKeepAlive(long s64Handle, String strDid, boolean bEnable) {
		Handle handle = handle(s64Handle);
		if (handle != null && strDid != null) {
			handle.m_hmPeerAlive.put(strDid, bEnable);
		}
	}

	/**
	 * Client login to the peer with P2P id strDid; answered with the device's Client/Login XML.
	 * No answer comes when the peer is unknown or the P2P server is not set.
	 */
	public static void NAReqDeviceXmlLogin(long s64Handle, String strDid, byte[] bytesXml, int s32Len) {
		final Handle handle = handle(s64Handle);
		if (handle == null || strDid == null || bytesXml == null) {
			return;
		}
		final String strDidF = strDid;
		final byte[] bytesReq = copy(bytesXml, s32Len);
		handle.post(new Runnable() {
			@Override
			public void run() {
				if (handle.m_strServer == null || handle.m_strServer.length() == 0) {
					return;
				}
				byte[] bytesAnswer = null;
				boolean bOk = false;
				synchronized (world()) {
					Device device = world().deviceByDid(strDidF);
					if (device != null) {
						Document document = parseXml(bytesReq);
						Element third = thirdElement(document);
						if (third != null) {
							String strPsw = bare(fields(third).get("UserPsw"));
							String strDevPsw = bare(device.m_hmField.get("P2pUserPwd"));
							bOk = strDevPsw == null || strDevPsw.equals(strPsw == null ? "" : strPsw);
							setErr(third, bOk ? ERR_OK : ERR_PSW);
							bytesAnswer = xmlBytes(document);
						}
					}
				}
				if (bytesAnswer == null) {
					return;
				}
				handle.m_hmPeerLogin.put(strDidF, bOk);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				writeString(baos, strDidF, 32, GBK);
				baos.write(bytesAnswer, 0, bytesAnswer.length);
				handle.callBackBytes(baos.toByteArray());
			}
		});
	}

	// ------------------------------------------------------------------ VP: video player

	public static long VPOpenHandle(int s32Type) {
		return newHandle(KIND_VIDEO).m_s64Id;
	}

	public static void VPSetCallBack(long s64Handle, Object callBack) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			handle.m_callBack = callBack;
		}
	}

	public static void VPSetNetInfo(long s64Handle, byte[] bytesInfo, int s32Len) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			handle.setNetInfo(bytesInfo, s32Len);
		}
	}

	public static void VPSetNetManage(long s64Handle, long s64NetManage) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			handle.m_s64NetManage = s64NetManage;
		}
	}

	public static void VPSetNetManageAll(long s64Handle, long s64NetManageAll) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			handle.m_s64NetManageAll = s64NetManageAll;
		}
	}

	public static void VPOnNdkDrawFrame(long s64Handle) {
		// No frames arrive, so there is nothing to draw.
	}

	public static void VPOnNdkSurfaceChanged(long s64Handle, int s32Width, int s32Height) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			handle.m_s32Width = s32Width;
			handle.m_s32Height = s32Height;
		}
	}

	public static void VPOnNdkSurfaceCreated(long s64Handle) {
	}

	public static boolean VPIsPlay(long s64Handle) {
		Handle handle = handle(s64Handle);
		return handle != null && handle.m_bPlay;
	}

	public static boolean VPIsAudio(long s64Handle) {
		Handle handle = handle(s64Handle);
		return handle != null && handle.m_bAudio;
	}

	public static boolean VPIsRecord(long s64Handle) {
		Handle handle = handle(s64Handle);
		return handle != null && handle.m_strRecordFile != null;
	}

	public static void VPStartPlayReal(long s64Handle) {
		startPlay(s64Handle, false);
	}

	public static void VPStartPlayRealMain(long s64Handle) {
		startPlay(s64Handle, true);
	}

	public static void VPStopPlayReal(long s64Handle) {
		stopPlay(s64Handle);
	}

	public static void VPStartAudio(long s64Handle) {
		startAudio(s64Handle);
	}

	public static void VPStopAudio(long s64Handle) {
		stopAudio(s64Handle);
	}

	public static int VPShotScreenJpeg(long s64Handle, String strPath) {
		return shotScreen(s64Handle, strPath);
	}

	public static int VPStartRecordVideo(long s64Handle, String strPath) {
		return startRecord(s64Handle, strPath);
	}

	public static void VPStopRecordVideo(long s64Handle) {
		stopRecord(s64Handle);
	}

	public static void VPReqXmlStartPlayback(long s64Handle, byte[] bytesXml, int s32Len) {
		startPlayback(s64Handle, copy(bytesXml, s32Len));
	}

	public static void VPReqXmlPausePlayback(long s64Handle) {
		pausePlayback(s64Handle);
	}

	public static void VPReqXmlStopPlayback(long s64Handle, byte[] bytesXml, int s32Len) {
		stopPlay(s64Handle);
	}

	public static void VPStartPlayLocalFile(long s64Handle, String strFilePath) {
		startPlayLocalFile(s64Handle, strFilePath);
	}

	public static void VPStopPlayLocalFile(long s64Handle) {
		stopPlay(s64Handle);
	}

	public static void VPSetPtz(long s64Handle, int s32Command) {
		setPtz(s64Handle, s32Command, 0);
	}

	public static void VPSetPtzEx(long s64Handle, int s32Action, int s32Step) {
		setPtz(s64Handle, s32Action, s32Step);
	}

	public static void VPCloseHandle(long s64Handle) {
		closeHandle(s64Handle);
	}

	public static void VPPausePlay(long s64Handle) {
		Handle handle = handle(s64Handle);
		if (handle != null && handle.m_bPlay) {
			handle.m_bPause = true;
		}
	}

	public static void VPContinuePlay(long s64Handle) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			handle.m_bPause = false;
		}
	}

	public static void VPSetPlaySpeed(long s64Handle, int s32Speed) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			handle.m_s32Speed = s32Speed;
		}
	}

	/**
	 * Fish-eye de-warping: mode 0 circle, 1 expanded, with pan, tilt and zoom.
	 */
	public static void VPSetFishEyeView(long s64Handle, int s32Mode, float fPan, float fTilt, float fZoom) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			handle.m_s32ViewMode = s32Mode;
			handle.m_arrayView = new float[] {fPan, fTilt, fZoom};
		}
	}

	/**
	 * Saves the device's recording s32Num (cloud or card) into the directory strPath. No frames
	 * come, so the file stays empty; the download reports 100 percent (type 6) and its end (7).
	 */
	public static void VPStartDownLoadFile(long s64Handle, int s32Num, boolean bIsCloud, String strPath) {
		final Handle handle = handle(s64Handle);
		if (handle == null || strPath == null) {
			return;
		}
		final File file = new File(dirPath(strPath) + timeName() + ".mp4");
		handle.m_strDownLoadFile = file.getPath();
		handle.post(new Runnable() {
			@Override
			public void run() {
				try {
					new FileOutputStream(file).close();
				} catch (IOException e) {
					Log.e(TAG, "download " + file + ": " + e);
				}
				if (handle.m_strDownLoadFile != null) {
					handle.m_strDownLoadFile = null;
					handle.callBackInts(6, 100);
					handle.callBackInts(7, 0);
				}
			}
		});
	}

	public static void VPStopDownLoadFile(long s64Handle) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			handle.m_strDownLoadFile = null;
		}
	}

	// ------------------------------------------------------------------ VS: video surface player

	public static long VSOpenHandle() {
		return newHandle(KIND_VIDEO).m_s64Id;
	}

	public static void VSSetCallBack(long s64Handle, Object callBack) {
		VPSetCallBack(s64Handle, callBack);
	}

	public static void VSSetNetInfo(long s64Handle, byte[] bytesInfo, int s32Len) {
		VPSetNetInfo(s64Handle, bytesInfo, s32Len);
	}

	public static void VSSetNetManage(long s64Handle, long s64NetManage) {
		VPSetNetManage(s64Handle, s64NetManage);
	}

	public static void VSSetNetManageAll(long s64Handle, long s64NetManageAll) {
		VPSetNetManageAll(s64Handle, s64NetManageAll);
	}

	public static void VSOnNdkDrawFrame(long s64Handle) {
	}

	public static void VSOnNdkSurfaceChanged(long s64Handle, int s32Width, int s32Height) {
		VPOnNdkSurfaceChanged(s64Handle, s32Width, s32Height);
	}

	public static void VSOnNdkSurfaceCreated(long s64Handle) {
	}

	public static boolean VSIsPlay(long s64Handle) {
		return VPIsPlay(s64Handle);
	}

	public static boolean VSIsAudio(long s64Handle) {
		return VPIsAudio(s64Handle);
	}

	public static boolean VSIsRecord(long s64Handle) {
		return VPIsRecord(s64Handle);
	}

	public static void VSStartPlayReal(long s64Handle) {
		startPlay(s64Handle, false);
	}

	public static void VSStartPlayRealMain(long s64Handle) {
		startPlay(s64Handle, true);
	}

	public static void VSStopPlayReal(long s64Handle) {
		stopPlay(s64Handle);
	}

	public static void VSStartAudio(long s64Handle) {
		startAudio(s64Handle);
	}

	public static void VSStopAudio(long s64Handle) {
		stopAudio(s64Handle);
	}

	public static int VSShotScreenJpeg(long s64Handle, String strPath) {
		return shotScreen(s64Handle, strPath);
	}

	public static int VSStartRecordVideo(long s64Handle, String strPath) {
		return startRecord(s64Handle, strPath);
	}

	public static void VSStopRecordVideo(long s64Handle) {
		stopRecord(s64Handle);
	}

	public static void VSReqXmlStartPlayback(long s64Handle, byte[] bytesXml, int s32Len) {
		startPlayback(s64Handle, copy(bytesXml, s32Len));
	}

	public static void VSReqXmlPausePlayback(long s64Handle) {
		pausePlayback(s64Handle);
	}

	public static void VSReqXmlStopPlayback(long s64Handle, byte[] bytesXml, int s32Len) {
		stopPlay(s64Handle);
	}

	public static void VSStartPlayLocalFile(long s64Handle, String strFilePath) {
		startPlayLocalFile(s64Handle, strFilePath);
	}

	public static void VSStopPlayLocalFile(long s64Handle) {
		stopPlay(s64Handle);
	}

	public static void VSSetPtz(long s64Handle, int s32Command) {
		setPtz(s64Handle, s32Command, 0);
	}

	public static void VSSetPtzEx(long s64Handle, int s32Action, int s32Step) {
		setPtz(s64Handle, s32Action, s32Step);
	}

	public static void VSCloseHandle(long s64Handle) {
		closeHandle(s64Handle);
	}

	// ------------------------------------------------------------------ VD: fisheye player

	public static long VDOpenHandle() {
		return newHandle(KIND_VIDEO).m_s64Id;
	}

	public static void VDSetCallBack(long s64Handle, Object callBack) {
		VPSetCallBack(s64Handle, callBack);
	}

	public static void VDSetNetInfo(long s64Handle, byte[] bytesInfo, int s32Len) {
		VPSetNetInfo(s64Handle, bytesInfo, s32Len);
	}

	public static void VDSetNetManage(long s64Handle, long s64NetManage) {
		VPSetNetManage(s64Handle, s64NetManage);
	}

	public static void VDSetNetManageAll(long s64Handle, long s64NetManageAll) {
		VPSetNetManageAll(s64Handle, s64NetManageAll);
	}

	/**
	 * Adds a display pane (its own handle) that the player would draw into.
	 */
	public static void VDAddScreen(long s64Handle, long s64Screen) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			synchronized (handle.m_listScreen) {
				if (!handle.m_listScreen.contains(s64Screen)) {
					handle.m_listScreen.add(s64Screen);
				}
			}
		}
	}

	public static void VDDelScreen(long s64Handle, long s64Screen) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			synchronized (handle.m_listScreen) {
				handle.m_listScreen.remove(Long.valueOf(s64Screen));
			}
		}
	}

	public static boolean VDIsPlay(long s64Handle) {
		return VPIsPlay(s64Handle);
	}

	public static boolean VDIsRecord(long s64Handle) {
		return VPIsRecord(s64Handle);
	}

	public static void VDStartPlayReal(long s64Handle) {
		startPlay(s64Handle, false);
	}

	public static void VDStartPlayRealMain(long s64Handle) {
		startPlay(s64Handle, true);
	}

	public static void VDStopPlayReal(long s64Handle) {
		stopPlay(s64Handle);
	}

	public static void VDStartAudio(long s64Handle) {
		startAudio(s64Handle);
	}

	public static void VDStopAudio(long s64Handle) {
		stopAudio(s64Handle);
	}

	public static int VDShotScreenJpeg(long s64Handle, String strPath) {
		return shotScreen(s64Handle, strPath);
	}

	public static int VDStartRecordVideo(long s64Handle, String strPath) {
		return startRecord(s64Handle, strPath);
	}

	public static void VDStopRecordVideo(long s64Handle) {
		stopRecord(s64Handle);
	}

	public static void VDCloseHandle(long s64Handle) {
		closeHandle(s64Handle);
	}

	// ------------------------------------------------------------------ SS: fisheye screen pane

	public static long SSOpenHandle() {
		return newHandle(KIND_VIDEO).m_s64Id;
	}

	public static void SSSetCallBack(long s64Handle, Object callBack) {
		VPSetCallBack(s64Handle, callBack);
	}

	public static void SSInitMode(long s64Handle, int s32Mode) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			handle.m_s32ViewMode = s32Mode;
		}
	}

	public static void SSInitPositionAndRotate(long s64Handle, float fStartAngle, float fEndAngle, float fRotate) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			handle.m_arrayView = new float[] {fStartAngle, fEndAngle, fRotate};
		}
	}

	public static void SSOnNdkSurfaceCreated(long s64Handle) {
	}

	public static void SSOnNdkSurfaceChanged(long s64Handle, int s32Width, int s32Height) {
		VPOnNdkSurfaceChanged(s64Handle, s32Width, s32Height);
	}

	public static void SSOnNdkDrawFrame(long s64Handle) {
		// No frames arrive, so there is nothing to draw.
	}

	public static void SSCloseHandle(long s64Handle) {
		closeHandle(s64Handle);
	}

	// ------------------------------------------------------------------ TB: talk to a device

	public static long TBOpenHandle() {
		return newHandle(KIND_VIDEO).m_s64Id;
	}

	public static void TBSetNetInfo(long s64Handle, byte[] bytesInfo, int s32Len) {
		VPSetNetInfo(s64Handle, bytesInfo, s32Len);
	}

	public static void TBStartTalk(long s64Handle) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			handle.m_bTalk = true;
		}
	}

	public static void TBStopTalk(long s64Handle) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			handle.m_bTalk = false;
		}
	}

	/**
	 * PCM from the phone's microphone; the device side takes it and plays nothing back.
	 */
	public static void TBSendAudio(long s64Handle, byte[] bytesAudio, int s32Len) {
		Handle handle = handle(s64Handle);
		if (handle != null && handle.m_bTalk) {
			handle.m_s64TalkBytes += Math.max(0, s32Len);
		}
	}

	public static void TBCloseHandle(long s64Handle) {
		closeHandle(s64Handle);
	}

	// ------------------------------------------------------------------ video state

	private static void startPlay(long s64Handle, boolean bMainStream) {
		startPlay(s64Handle, bMainStream, 0);
	}

	/**
	 * Reports connecting (type 0), then a picture shown (type 1) with s32Arg: for live the stream
	 * rate in KB/s (none here), for a replay the second of the day it plays from.
	 */
	private static void startPlay(long s64Handle, boolean bMainStream, final int s32Arg) {
		final Handle handle = handle(s64Handle);
		if (handle == null) {
			return;
		}
		Log.d(TAG, "Play " + handle.m_strId + " ch " + handle.m_s32Ch);
		handle.m_bPlay = true;
		handle.m_bMainStream = bMainStream;
		handle.m_bPause = false;
		handle.m_strLocalFile = null;
		handle.post(new Runnable() {
			@Override
			public void run() {
				handle.callBackInts(0, 0);
				if (handle.m_bPlay) {
					handle.callBackInts(1, s32Arg);
				}
			}
		});
	}

	private static void stopPlay(long s64Handle) {
		Handle handle = handle(s64Handle);
		if (handle == null) {
			return;
		}
		handle.m_bPlay = false;
		handle.m_bAudio = false;
		handle.m_bPause = false;
		handle.m_strLocalFile = null;
		handle.m_bytesPlayback = null;
	}

	private static void startAudio(long s64Handle) {
		Handle handle = handle(s64Handle);
		if (handle != null && handle.m_bPlay) {
			handle.m_bAudio = true;
		}
	}

	private static void stopAudio(long s64Handle) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			handle.m_bAudio = false;
		}
	}

	private static void startPlayback(long s64Handle, byte[] bytesXml) {
		Handle handle = handle(s64Handle);
		if (handle == null) {
			return;
		}
		Element third = thirdElement(parseXml(bytesXml));
		startPlay(s64Handle, false, third == null ? 0 : s32(fields(third).get("SecLen"), 0));
		handle.m_bytesPlayback = bytesXml;
	}

	private static void pausePlayback(long s64Handle) {
		Handle handle = handle(s64Handle);
		if (handle != null && handle.m_bPlay) {
			handle.m_bPause = !handle.m_bPause;
		}
	}

	private static void startPlayLocalFile(long s64Handle, String strFilePath) {
		Handle handle = handle(s64Handle);
		if (handle == null || strFilePath == null || !new File(strFilePath).isFile()) {
			return;
		}
		startPlay(s64Handle, false);
		handle.m_strLocalFile = strFilePath;
	}

	private static void setPtz(long s64Handle, int s32Action, int s32Step) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			Log.d(TAG, "PTZ " + s32Action + "/" + s32Step + " to " + handle.m_strId + " ch " + handle.m_s32Ch);
		}
	}

	/**
	 * Writes a small grey JPEG named by the time into the directory strPath. 0 when written.
	 */
	private static int shotScreen(long s64Handle, String strPath) {
		Handle handle = handle(s64Handle);
		if (handle == null || strPath == null) {
			return -1;
		}
		File file = new File(dirPath(strPath) + timeName() + ".jpg");
		try {
			BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = image.createGraphics();
			graphics.setColor(Color.DARK_GRAY);
			graphics.fillRect(0, 0, 320, 180);
			graphics.dispose();
			if (!ImageIO.write(image, "jpg", file)) {
				return -1;
			}
		} catch (Throwable e) {
			Log.e(TAG, "shot " + file + ": " + e);
			return -1;
		}
		return 0;
	}

	/**
	 * Starts a recording file named by the time in the directory strPath; it stays empty, as no
	 * frames arrive. 0 when started.
	 */
	private static int startRecord(long s64Handle, String strPath) {
		Handle handle = handle(s64Handle);
		if (handle == null || strPath == null) {
			return -1;
		}
		if (handle.m_strRecordFile != null) {
			return 0;
		}
		File file = new File(dirPath(strPath) + timeName() + ".mp4");
		try {
			new FileOutputStream(file).close();
		} catch (IOException e) {
			Log.e(TAG, "record " + file + ": " + e);
			return -1;
		}
		handle.m_strRecordFile = file.getPath();
		return 0;
	}

	private static void stopRecord(long s64Handle) {
		Handle handle = handle(s64Handle);
		if (handle != null) {
			handle.m_strRecordFile = null;
		}
	}

	private static String dirPath(String strPath) {
		File dir = new File(strPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return strPath.endsWith("/") ? strPath : strPath + "/";
	}

	private static String timeName() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}

	// ------------------------------------------------------------------ handles

	static Handle newHandle(int s32Kind) {
		Handle handle = new Handle(s_s64NextHandle.getAndIncrement(), s32Kind);
		s_hmHandle.put(handle.m_s64Id, handle);
		return handle;
	}

	static Handle handle(long s64Handle) {
		return s_hmHandle.get(s64Handle);
	}

	static void closeHandle(long s64Handle) {
		Handle handle = s_hmHandle.remove(s64Handle);
		if (handle != null) {
			handle.m_bRunning = false;
			handle.m_bPlay = false;
			handle.m_bTalk = false;
			handle.m_strDownLoadFile = null;
			handle.m_strRecordFile = null;
			handle.m_worker.shutdown();
		}
	}

	static synchronized World world() {
		// A run that names another data file starts a new world from it.
		String strName = System.getProperty("netcore.data", "");
		if (s_world == null || !strName.equals(s_strWorldFile)) {
			s_world = new World();
			s_strWorldFile = strName;
			String strFile = strName;
			if (strFile != null && strFile.length() > 0) {
				try {
					s_world.load(new File(strFile));
				} catch (IOException e) {
					Log.e(TAG, "data file " + strFile + ": " + e);
				}
			}
		}
		return s_world;
	}

	/**
	 * One handle of the core, with its own thread for answers and callbacks.
	 */
	static class Handle {
		final long m_s64Id;
		final int m_s32Kind;
		final ExecutorService m_worker;
		volatile Object m_callBack;
		volatile boolean m_bRunning;
		// From the net info block.
		volatile String m_strName = "";
		volatile String m_strDomain = "";
		volatile int m_s32Port;
		volatile int m_s32Ch;
		volatile String m_strId = "";
		volatile String m_strPsw = "";
		volatile int m_s32Type;
		volatile String m_strDid = "";
		// NM
		volatile String m_strDevId;
		volatile String m_strUserId;
		volatile String m_strDirectDevId;
		// NA
		volatile String m_strServer;
		final Map<String, NetInfo> m_hmPeer = new ConcurrentHashMap<String, NetInfo>();
		final Map<String, Boolean> m_hmPeerLogin = new ConcurrentHashMap<String, Boolean>();
		final Map<String, Boolean> m_hmPeerAlive = new ConcurrentHashMap<String, Boolean>();
		// TP
		volatile byte[] m_bytesTapInfo;
		volatile String m_strPushAccount;
		// Video
		volatile long m_s64NetManage;
		volatile long m_s64NetManageAll;
		volatile boolean m_bPlay;
		volatile boolean m_bMainStream;
		volatile boolean m_bAudio;
		volatile boolean m_bPause;
		volatile String m_strRecordFile;
		volatile String m_strLocalFile;
		volatile byte[] m_bytesPlayback;
		volatile int m_s32Width;
		volatile int m_s32Height;
		final List<Long> m_listScreen = new ArrayList<Long>();
		volatile int m_s32Speed = 1;
		volatile int m_s32ViewMode;
		volatile float[] m_arrayView;
		volatile String m_strDownLoadFile;
		volatile boolean m_bTalk;
		volatile long m_s64TalkBytes;

		Handle(long s64Id, int s32Kind) {
			m_s64Id = s64Id;
			m_s32Kind = s32Kind;
			final String strName = "NetCore-" + s32Kind + "-" + Long.toHexString(s64Id);
			m_worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable runnable) {
					Thread thread = new Thread(runnable, strName);
					thread.setDaemon(true);
					return thread;
				}
			});
		}

		void setNetInfo(byte[] bytesInfo, int s32Len) {
			NetInfo netInfo = NetInfo.read(bytesInfo, s32Len);
			m_strName = netInfo.m_strName;
			m_strDomain = netInfo.m_strDomain;
			m_s32Port = netInfo.m_s32Port;
			m_s32Ch = netInfo.m_s32Ch;
			m_strId = netInfo.m_strId;
			m_strPsw = netInfo.m_strPsw;
			m_s32Type = netInfo.m_s32Type;
			m_strDid = netInfo.m_strDid;
		}

		/**
		 * The platform is reached at any address that is set, once the handle runs.
		 */
		boolean reachesPlatform() {
			return m_bRunning && m_strDomain != null && m_strDomain.length() > 0;
		}

		void post(Runnable runnable) {
			try {
				m_worker.execute(runnable);
			} catch (Exception e) {
				Log.d(TAG, "handle closed");
			}
		}

		void callBackBytes(byte[] bytes) {
			invoke(m_callBack, new Class<?>[] {byte[].class}, new Object[] {bytes});
		}

		void callBackInts(int s32Type, int s32Arg) {
			invoke(m_callBack, new Class<?>[] {int.class, int.class}, new Object[] {s32Type, s32Arg});
		}
	}

	/**
	 * Calls the public method of target whose name ends in "CallBack" and which takes these
	 * parameter types.
	 */
	static void invoke(Object target, Class<?>[] arrayTypes, Object[] arrayArgs) {
		if (target == null) {
			return;
		}
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().endsWith("CallBack")
					&& java.util.Arrays.equals(method.getParameterTypes(), arrayTypes)) {
				try {
					method.invoke(target, arrayArgs);
				} catch (Exception e) {
					Log.e(TAG, "callback " + method.getName() + ": " + e.getCause());
				}
				return;
			}
		}
		Log.e(TAG, "no callback on " + target.getClass().getName());
	}

	/**
	 * The StructNetInfo block: name[32] domain[64] port ch id[32] psw[32] type did[40].
	 */
	static class NetInfo {
		String m_strName = "";
		String m_strDomain = "";
		int m_s32Port;
		int m_s32Ch;
		String m_strId = "";
		String m_strPsw = "";
		int m_s32Type;
		String m_strDid = "";

		static NetInfo read(byte[] bytes, int s32Len) {
			NetInfo netInfo = new NetInfo();
			if (bytes == null || s32Len < 212 || bytes.length < 212) {
				return netInfo;
			}
			int s32Off = 0;
			netInfo.m_strName = readString(bytes, s32Off, 32);
			s32Off += 32;
			netInfo.m_strDomain = readString(bytes, s32Off, 64);
			s32Off += 64;
			netInfo.m_s32Port = readInt(bytes, s32Off);
			s32Off += 4;
			netInfo.m_s32Ch = readInt(bytes, s32Off);
			s32Off += 4;
			netInfo.m_strId = readString(bytes, s32Off, 32);
			s32Off += 32;
			netInfo.m_strPsw = readString(bytes, s32Off, 32);
			s32Off += 32;
			netInfo.m_s32Type = readInt(bytes, s32Off);
			s32Off += 4;
			netInfo.m_strDid = readString(bytes, s32Off, 40);
			return netInfo;
		}
	}

	// ------------------------------------------------------------------ frames

	/**
	 * Header (flag, command, length, serial; little-endian u16) and body; a null body gives the
	 * timeout frame.
	 */
	static byte[] packet(int s32Cmd, int s32Serial, byte[] bytesBody) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		writeU16(baos, 0xAA55);
		writeU16(baos, s32Cmd);
		if (bytesBody == null) {
			writeU16(baos, 0xFFFF);
			writeU16(baos, s32Serial);
		} else {
			writeU16(baos, Math.min(bytesBody.length, 0xFFFE));
			writeU16(baos, s32Serial);
			baos.write(bytesBody, 0, bytesBody.length);
		}
		return baos.toByteArray();
	}

	static byte[] intBytes(int s32Value) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		writeInt(baos, s32Value);
		return baos.toByteArray();
	}

	static void writeU16(ByteArrayOutputStream baos, int s32Value) {
		baos.write(s32Value & 0xFF);
		baos.write((s32Value >> 8) & 0xFF);
	}

	static void writeInt(ByteArrayOutputStream baos, int s32Value) {
		baos.write(s32Value & 0xFF);
		baos.write((s32Value >> 8) & 0xFF);
		baos.write((s32Value >> 16) & 0xFF);
		baos.write((s32Value >> 24) & 0xFF);
	}

	static void writeString(ByteArrayOutputStream baos, String strValue, int s32Len, Charset charset) {
		byte[] bytes = (strValue == null) ? new byte[0] : strValue.getBytes(charset);
		int s32Copy = Math.min(bytes.length, s32Len - 1);
		baos.write(bytes, 0, s32Copy);
		for (int i = s32Copy; i < s32Len; i++) {
			baos.write(0);
		}
	}

	static int readInt(byte[] bytes, int s32Off) {
		return (bytes[s32Off] & 0xFF) | ((bytes[s32Off + 1] & 0xFF) << 8)
				| ((bytes[s32Off + 2] & 0xFF) << 16) | ((bytes[s32Off + 3] & 0xFF) << 24);
	}

	static String readString(byte[] bytes, int s32Off, int s32Len) {
		int s32End = s32Off;
		while (s32End < s32Off + s32Len && bytes[s32End] != 0) {
			s32End++;
		}
		return new String(bytes, s32Off, s32End - s32Off, GBK);
	}

	static byte[] copy(byte[] bytes, int s32Len) {
		if (bytes == null) {
			return null;
		}
		int s32Copy = Math.max(0, Math.min(s32Len, bytes.length));
		byte[] bytesOut = new byte[s32Copy];
		System.arraycopy(bytes, 0, bytesOut, 0, s32Copy);
		return bytesOut;
	}

	// ------------------------------------------------------------------ XML helpers

	static Document parseXml(byte[] bytes) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception e) {
				// The parser takes no such feature; entities stay unexpanded.
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(new ByteArrayInputStream(bytes));
		} catch (Exception e) {
			Log.e(TAG, "bad XML: " + e);
			return null;
		}
	}

	static Document newXml() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] xmlBytes(Document document) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			transformer.transform(new DOMSource(document.getDocumentElement()), new StreamResult(baos));
			return baos.toByteArray();
		} catch (Exception e) {
			Log.e(TAG, "XML out: " + e);
			return null;
		}
	}

	static Element firstElement(Node parent) {
		if (parent == null) {
			return null;
		}
		NodeList list = parent.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
				return (Element) list.item(i);
			}
		}
		return null;
	}

	static Element child(Element parent, String strName) {
		NodeList list = parent.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeType() == Node.ELEMENT_NODE && list.item(i).getNodeName().equals(strName)) {
				return (Element) list.item(i);
			}
		}
		return null;
	}

	static Element thirdElement(Document document) {
		if (document == null) {
			return null;
		}
		return firstElement(firstElement(document.getDocumentElement()));
	}

	/**
	 * Child name to text (null when empty), Err left out.
	 */
	static LinkedHashMap<String, String> fields(Element parent) {
		LinkedHashMap<String, String> hmField = new LinkedHashMap<String, String>();
		NodeList list = parent.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE || node.getNodeName().equals("Err")) {
				continue;
			}
			String strText = node.getTextContent();
			hmField.put(node.getNodeName(), (strText == null || strText.length() == 0) ? null : strText);
		}
		return hmField;
	}

	/**
	 * Sets the text of parent's child strName, adding the child before Err when missing.
	 */
	static void setField(Element parent, String strName, String strValue) {
		Element element = child(parent, strName);
		if (element == null) {
			element = parent.getOwnerDocument().createElement(strName);
			Element err = child(parent, "Err");
			if (err != null) {
				parent.insertBefore(element, err);
			} else {
				parent.appendChild(element);
			}
		}
		element.setTextContent(strValue);
	}

	static void setErr(Element third, String strCode) {
		Element err = child(third, "Err");
		if (err == null) {
			err = third.getOwnerDocument().createElement("Err");
			third.appendChild(err);
		}
		err.setTextContent("ERR|" + strCode);
	}

	static void addRow(Element third, int s32Index, Map<String, String> hmRow) {
		Element row = third.getOwnerDocument().createElement("L" + s32Index);
		// A row holding only "L" is a plain value: the text of its L element.
		if (hmRow.size() == 1 && hmRow.containsKey("L")) {
			row.setTextContent(hmRow.get("L"));
			hmRow = new HashMap<String, String>();
		}
		for (Map.Entry<String, String> entry : hmRow.entrySet()) {
			// "S0.OnOffStatus" is the field OnOffStatus of the row's sub-element S0.
			Element parent = row;
			String strName = entry.getKey();
			int s32Dot = strName.indexOf('.');
			if (s32Dot > 0) {
				parent = child(row, strName.substring(0, s32Dot));
				if (parent == null) {
					parent = (Element) row.appendChild(third.getOwnerDocument().createElement(strName.substring(0, s32Dot)));
				}
				strName = strName.substring(s32Dot + 1);
			}
			Element element = third.getOwnerDocument().createElement(strName);
			if (entry.getValue() != null) {
				element.setTextContent(entry.getValue());
			}
			parent.appendChild(element);
		}
		Element err = child(third, "Err");
		if (err != null) {
			third.insertBefore(row, err);
		} else {
			third.appendChild(row);
		}
	}

	/**
	 * The value after "|" of a typed value, the text itself when it has no type.
	 */
	static String bare(String strTyped) {
		if (strTyped == null) {
			return null;
		}
		int s32Bar = strTyped.indexOf('|');
		return (s32Bar < 0) ? strTyped : strTyped.substring(s32Bar + 1);
	}

	static String typedStr(String strValue) {
		if (strValue == null) {
			strValue = "";
		}
		return "STR," + strValue.getBytes(UTF8).length + "|" + strValue;
	}

	static String typedPwd(String strValue) {
		if (strValue == null) {
			strValue = "";
		}
		return "PWD," + strValue.getBytes(UTF8).length + "|" + strValue;
	}

	static String typedS32(int s32Value) {
		return "S32," + s32Value + "," + s32Value + "|" + s32Value;
	}

	/**
	 * A data file value: typed values stay as they are, plain text becomes STR.
	 */
	static String typed(String strValue) {
		return (strValue.indexOf('|') >= 0) ? strValue : typedStr(strValue);
	}

	static int s32(String strTyped, int s32Default) {
		String strBare = bare(strTyped);
		if (strBare == null) {
			return s32Default;
		}
		try {
			return Integer.parseInt(strBare.trim());
		} catch (NumberFormatException e) {
			return s32Default;
		}
	}

	static boolean isTrue(String strTyped) {
		String strBare = bare(strTyped);
		return "T".equals(strBare) || "1".equals(strBare) || "true".equalsIgnoreCase(strBare);
	}

	static boolean isEmpty(String strValue) {
		return strValue == null || strValue.length() == 0;
	}

	static boolean isMeta(String strName) {
		for (String strMeta : META_FIELDS) {
			if (strMeta.equals(strName)) {
				return true;
			}
		}
		return false;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	// ------------------------------------------------------------------ the platform

	/**
	 * Parameters, lists, binary blocks, JSON answers and positions of a device or an account.
	 */
	static class Holder {
		final LinkedHashMap<String, LinkedHashMap<String, String>> m_hmParam = new LinkedHashMap<String, LinkedHashMap<String, String>>();
		final LinkedHashMap<String, List<LinkedHashMap<String, String>>> m_hmList = new LinkedHashMap<String, List<LinkedHashMap<String, String>>>();
		final HashMap<Integer, byte[]> m_hmBin = new HashMap<Integer, byte[]>();
		final HashMap<String, String> m_hmJson = new HashMap<String, String>();
		final List<String[]> m_listPos = new ArrayList<String[]>(); // lng, lat, dt

		List<LinkedHashMap<String, String>> list(String strKey) {
			List<LinkedHashMap<String, String>> list = m_hmList.get(strKey);
			if (list == null) {
				list = new ArrayList<LinkedHashMap<String, String>>();
				m_hmList.put(strKey, list);
			}
			return list;
		}

		LinkedHashMap<String, String> param(String strKey) {
			LinkedHashMap<String, String> hmParam = m_hmParam.get(strKey);
			if (hmParam == null) {
				hmParam = new LinkedHashMap<String, String>();
				m_hmParam.put(strKey, hmParam);
			}
			return hmParam;
		}

		/**
		 * The binary command of a device: read, write, or a door controller frame.
		 */
		byte[] binary(int s32Cmd, byte[] bytesData) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (s32Cmd == CMD_ACCESS_CONTROL) {
				// Door controller: the same frame back with RTN 0 in place of CID2.
				writeInt(baos, 0);
				baos.write(0);
				if (bytesData.length >= 3) {
					baos.write(bytesData, 1, bytesData.length - 1);
				} else {
					baos.write(0);
					baos.write(0);
				}
			} else if (s32Cmd == CMD_FORMAT_HDD) {
				byte[] bytesInfo = m_hmBin.get(CMD_GET_DEV_INFO);
				for (int i = 0; bytesInfo != null && 4 + (i + 1) * 9 <= bytesInfo.length; i++) {
					System.arraycopy(bytesInfo, 4 + i * 9, bytesInfo, 8 + i * 9, 4);
				}
				writeInt(baos, 0);
			} else if ((s32Cmd & 0xF000) == 0xA000) {
				m_hmBin.put(s32Cmd - 0x1000, bytesData);
				writeInt(baos, 0);
				baos.write(bytesData, 0, bytesData.length);
			} else {
				byte[] bytesBlock = m_hmBin.get(s32Cmd);
				writeInt(baos, 0);
				if (bytesBlock != null) {
					baos.write(bytesBlock, 0, bytesBlock.length);
				}
			}
			return baos.toByteArray();
		}
	}

	static class Account extends Holder {
		final String m_strName;
		String m_strPsw = "";
		final LinkedHashMap<String, String> m_hmField = new LinkedHashMap<String, String>();
		final List<LinkedHashMap<String, String>> m_listArea = new ArrayList<LinkedHashMap<String, String>>();
		final List<String> m_listDevId = new ArrayList<String>();

		Account(String strName) {
			m_strName = strName;
		}
	}

	static class Device extends Holder {
		final String m_strId;
		String m_strPsw = null;
		String m_strLocalIp = null;
		int m_s32LocalPort = 0;
		final LinkedHashMap<String, String> m_hmField = new LinkedHashMap<String, String>(); // GetDevList row.

		Device(String strId) {
			m_strId = strId;
			m_hmField.put("DevId", typedStr(strId));
		}
	}

	/**
	 * The platform, its accounts and the devices known to it. Callers hold its lock.
	 */
	static class World {
		final LinkedHashMap<String, String> m_hmServer = new LinkedHashMap<String, String>();
		final LinkedHashMap<String, Account> m_hmAccount = new LinkedHashMap<String, Account>();
		final LinkedHashMap<String, Device> m_hmDevice = new LinkedHashMap<String, Device>();
		final HashMap<String, String> m_hmCode = new HashMap<String, String>(); // account -> security code sent
		final List<String[]> m_listPush = new ArrayList<String[]>(); // account (or null), XML
		final Holder m_platform = new Holder();
		final Random m_random = new Random();
		final List<byte[]> m_listReport = new ArrayList<byte[]>(); // reports of the request being answered
		final List<Handle> m_listPushHandle = new ArrayList<Handle>(); // push clients logged in
		int m_s32NextUserDbId = 1;

		Account addAccount(String strName) {
			Account account = new Account(strName);
			account.m_hmField.put("UserDbId", typedS32(m_s32NextUserDbId++));
			m_hmAccount.put(strName, account);
			return account;
		}

		Device device(String strId) {
			Device device = m_hmDevice.get(strId);
			if (device == null) {
				device = new Device(strId);
				m_hmDevice.put(strId, device);
			}
			return device;
		}

		Device deviceAt(String strIp, int s32Port) {
			for (Device device : m_hmDevice.values()) {
				if (device.m_strLocalIp != null && device.m_strLocalIp.equals(strIp)
						&& (device.m_s32LocalPort == 0 || device.m_s32LocalPort == s32Port)) {
					return device;
				}
			}
			return null;
		}

		Device deviceByDid(String strDid) {
			for (Device device : m_hmDevice.values()) {
				if (strDid.equals(bare(device.m_hmField.get("P2pId")))) {
					return device;
				}
			}
			return null;
		}

		Holder holder(String strId) {
			if (m_hmDevice.containsKey(strId)) {
				return m_hmDevice.get(strId);
			}
			if (m_hmAccount.containsKey(strId)) {
				return m_hmAccount.get(strId);
			}
			return device(strId);
		}

		// -------------------------------------------------------------- data file

		void load(File file) throws IOException {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF8));
			try {
				String[] arrayRecord = null;
				LinkedHashMap<String, String> hmRecord = null;
				String strLine;
				while ((strLine = reader.readLine()) != null) {
					strLine = strLine.trim();
					if (strLine.length() == 0 || strLine.startsWith("#")) {
						continue;
					}
					if (strLine.startsWith("[") && strLine.endsWith("]")) {
						if (arrayRecord != null) {
							addRecord(arrayRecord, hmRecord);
						}
						arrayRecord = strLine.substring(1, strLine.length() - 1).trim().split("\\s+");
						hmRecord = new LinkedHashMap<String, String>();
					} else if (hmRecord != null && strLine.indexOf('=') > 0) {
						int s32Eq = strLine.indexOf('=');
						hmRecord.put(strLine.substring(0, s32Eq).trim(), strLine.substring(s32Eq + 1).trim());
					} else {
						Log.e(TAG, "data file: skipped " + strLine);
					}
				}
				if (arrayRecord != null) {
					addRecord(arrayRecord, hmRecord);
				}
			} finally {
				reader.close();
			}
		}

		private void addRecord(String[] arrayRecord, LinkedHashMap<String, String> hmRecord) {
			String strKind = arrayRecord[0];
			if (strKind.equals("server")) {
				m_hmServer.putAll(hmRecord);
			} else if (strKind.equals("account") && arrayRecord.length >= 2) {
				Account account = m_hmAccount.get(arrayRecord[1]);
				if (account == null) {
					account = addAccount(arrayRecord[1]);
				}
				for (Map.Entry<String, String> entry : hmRecord.entrySet()) {
					if (entry.getKey().equals("Psw")) {
						account.m_strPsw = bare(entry.getValue());
					} else if (entry.getKey().equals("Devs")) {
						for (String strDevId : entry.getValue().split(",")) {
							if (strDevId.trim().length() > 0) {
								account.m_listDevId.add(strDevId.trim());
								device(strDevId.trim());
							}
						}
					} else {
						account.m_hmField.put(entry.getKey(), typed(entry.getValue()));
					}
				}
			} else if (strKind.equals("area") && arrayRecord.length >= 2) {
				Account account = m_hmAccount.get(arrayRecord[1]);
				if (account == null) {
					account = addAccount(arrayRecord[1]);
				}
				account.m_listArea.add(typedRow(hmRecord));
			} else if (strKind.equals("device") && arrayRecord.length >= 2) {
				Device device = device(arrayRecord[1]);
				for (Map.Entry<String, String> entry : hmRecord.entrySet()) {
					if (entry.getKey().equals("Psw")) {
						device.m_strPsw = bare(entry.getValue());
					} else if (entry.getKey().equals("LocalIp")) {
						device.m_strLocalIp = bare(entry.getValue());
					} else if (entry.getKey().equals("LocalPort")) {
						device.m_s32LocalPort = s32(entry.getValue(), 0);
					} else {
						device.m_hmField.put(entry.getKey(), typed(entry.getValue()));
					}
				}
			} else if (strKind.equals("param") && arrayRecord.length >= 4) {
				String strKey = arrayRecord[2] + "/" + arrayRecord[3];
				if (arrayRecord.length >= 5) {
					String[] arrayId = arrayRecord[4].split("=", 2);
					strKey = idKey(strKey, arrayId[0], arrayId.length > 1 ? arrayId[1] : "");
				}
				holder(arrayRecord[1]).param(strKey).putAll(typedRow(hmRecord));
			} else if (strKind.equals("row") && arrayRecord.length >= 4) {
				holder(arrayRecord[1]).list(arrayRecord[2] + "/" + arrayRecord[3]).add(typedRow(hmRecord));
			} else if (strKind.equals("bin") && arrayRecord.length >= 3) {
				holder(arrayRecord[1]).m_hmBin.put(Integer.decode(arrayRecord[2]), hex(hmRecord.get("Hex")));
			} else if (strKind.equals("json") && arrayRecord.length >= 3) {
				holder(arrayRecord[1]).m_hmJson.put(arrayRecord[2], hmRecord.get("Json"));
				if (hmRecord.get("Item") != null) {
					holder(arrayRecord[1]).m_hmJson.put(arrayRecord[2] + "#Item", hmRecord.get("Item"));
				}
			} else if (strKind.equals("pos") && arrayRecord.length >= 2) {
				holder(arrayRecord[1]).m_listPos.add(new String[] {hmRecord.get("lng"), hmRecord.get("lat"), hmRecord.get("dt")});
			} else if (strKind.equals("push")) {
				m_listPush.add(new String[] {hmRecord.get("Account"), hmRecord.get("Xml")});
			} else {
				Log.e(TAG, "data file: unknown record " + strKind);
			}
		}

		private LinkedHashMap<String, String> typedRow(LinkedHashMap<String, String> hmRecord) {
			LinkedHashMap<String, String> hmRow = new LinkedHashMap<String, String>();
			for (Map.Entry<String, String> entry : hmRecord.entrySet()) {
				hmRow.put(entry.getKey(), typed(entry.getValue()));
			}
			return hmRow;
		}

		private byte[] hex(String strHex) {
			if (strHex == null) {
				return new byte[0];
			}
			strHex = strHex.replaceAll("[^0-9A-Fa-f]", "");
			byte[] bytes = new byte[strHex.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(strHex.substring(i * 2, i * 2 + 2), 16);
			}
			return bytes;
		}

		// -------------------------------------------------------------- XML requests

		/**
		 * An XML request reaching the platform at strAddr:s32Port; the answer document, or null
		 * when the request can not be read.
		 */
		byte[] platformXml(byte[] bytesReq, String strAddr, int s32Port) {
			Document document = parseXml(bytesReq);
			Element third = thirdElement(document);
			if (third == null) {
				return null;
			}
			Element root = document.getDocumentElement();
			Element second = firstElement(root);
			Element devId = child(root, "DevId");
			if (devId != null && !isEmpty(bare(devId.getTextContent()))) {
				// For the device, through the platform.
				Device device = m_hmDevice.get(bare(devId.getTextContent()));
				if (device == null) {
					setErr(third, ERR_NO_DEV);
				} else {
					generic(device, second.getNodeName(), third);
				}
			} else if (second.getNodeName().equals("Pat")) {
				pat(third, strAddr, s32Port);
			} else {
				generic(m_platform, second.getNodeName(), third);
			}
			return xmlBytes(document);
		}

		/**
		 * An XML request reaching a device directly.
		 */
		byte[] deviceXml(Device device, byte[] bytesReq) {
			Document document = parseXml(bytesReq);
			Element third = thirdElement(document);
			if (third == null) {
				return null;
			}
			generic(device, firstElement(document.getDocumentElement()).getNodeName(), third);
			return xmlBytes(document);
		}

		private void pat(Element third, String strAddr, int s32Port) {
			String strCmd = third.getNodeName();
			LinkedHashMap<String, String> hmReq = fields(third);
			String strErr;
			if (strCmd.equals("ServerInfo")) {
				strErr = serverInfo(third, hmReq, strAddr, s32Port);
			} else if (strCmd.equals("Login")) {
				strErr = login(third, hmReq);
			} else if (strCmd.equals("P2p")) {
				setField(third, "Addr", typedStr(server("P2pAddr", "")));
				setField(third, "Flag", typedStr(server("P2pFlag", "")));
				strErr = ERR_OK;
			} else if (strCmd.equals("GetAreaList")) {
				Account account = m_hmAccount.get(bare(hmReq.get("Account")));
				strErr = (account == null) ? ERR_NO_ACCOUNT : listAnswer(third, hmReq, account.m_listArea);
			} else if (strCmd.equals("GetDevList")) {
				strErr = devList(third, hmReq);
			} else if (strCmd.equals("PushEnable")) {
				Account account = account(hmReq);
				if (account == null) {
					strErr = ERR_NO_ACCOUNT;
				} else {
					store(account.param("Pat/PushEnable"), hmReq);
					strErr = ERR_OK;
				}
			} else if (strCmd.equals("GetSecurityCode")) {
				strErr = securityCode(hmReq);
			} else if (strCmd.equals("Register")) {
				strErr = register(hmReq);
			} else if (strCmd.equals("WeChatSecurityCode")) {
				String strAccount = bare(hmReq.get("ReqAccount"));
				String strCode = m_hmCode.get(strAccount);
				strErr = (strCode != null && strCode.equals(bare(hmReq.get("SecurityCode")))) ? ERR_OK : ERR_CODE;
				if (strErr.equals(ERR_OK)) {
					m_hmCode.remove(strAccount);
					Account account = m_hmAccount.get(strAccount);
					if (account != null && account.m_hmField.containsKey("Identities")) {
						account.m_hmField.put("Identities", typedStr(bare(account.m_hmField.get("Identities")) + "," + bare(hmReq.get("IdentityId"))));
					}
				}
			} else if (strCmd.equals("GetAccountInfo")) {
				strErr = accountInfo(third, hmReq);
			} else if (strCmd.equals("ModifyAccountInfo")) {
				strErr = modifyAccountInfo(hmReq);
			} else if (strCmd.equals("AddNewDev")) {
				strErr = addNewDev(hmReq);
			} else if (strCmd.equals("DelDev")) {
				Account account = account(hmReq);
				String strDevId = bare(hmReq.get("DevId"));
				if (account == null) {
					strErr = ERR_NO_ACCOUNT;
				} else {
					strErr = account.m_listDevId.remove(strDevId) ? ERR_OK : ERR_NO_DEV;
				}
			} else if (strCmd.equals("SetAlarmState")) {
				strErr = setAlarmState(m_hmDevice.get(bare(hmReq.get("DevId"))), s32(hmReq.get("State"), -1));
			} else if (strCmd.equals("Pos")) {
				Holder holder = !isEmpty(bare(hmReq.get("DevId"))) ? m_hmDevice.get(bare(hmReq.get("DevId"))) : account(hmReq);
				if (holder == null) {
					strErr = ERR_NO_ACCOUNT;
				} else {
					holder.m_listPos.add(new String[] {bare(hmReq.get("Longitude")), bare(hmReq.get("Latitude")), now()});
					strErr = ERR_OK;
				}
			} else {
				// Other Pat commands work on the device they name, else on the account.
				String strDevId = bare(hmReq.get("DevId"));
				Holder holder;
				if (!isEmpty(strDevId)) {
					holder = m_hmDevice.get(strDevId);
				} else {
					holder = account(hmReq);
					if (holder == null) {
						holder = m_platform;
					}
				}
				if (holder == null) {
					setErr(third, ERR_NO_DEV);
				} else {
					generic(holder, "Pat", third);
				}
				return;
			}
			setErr(third, strErr);
		}

		private String server(String strKey, String strDefault) {
			String strValue = m_hmServer.get(strKey);
			return (strValue == null) ? strDefault : bare(strValue);
		}

		private Account account(Map<String, String> hmReq) {
			String strName = bare(hmReq.get("ReqAccount"));
			if (isEmpty(strName)) {
				strName = bare(hmReq.get("Account"));
			}
			return isEmpty(strName) ? null : m_hmAccount.get(strName);
		}

		private void store(LinkedHashMap<String, String> hmStore, Map<String, String> hmReq) {
			for (Map.Entry<String, String> entry : hmReq.entrySet()) {
				if (entry.getValue() != null && !isMeta(entry.getKey())) {
					hmStore.put(entry.getKey(), entry.getValue());
				}
			}
		}

		/**
		 * The register server is this platform unless the data file names another; an unknown
		 * custom id gets an empty address.
		 */
		private String serverInfo(Element third, Map<String, String> hmReq, String strAddr, int s32Port) {
			String strRegIp = server("RegIp", strAddr);
			int s32RegPort = s32(server("RegPort", "" + s32Port), s32Port);
			String strCustomIds = m_hmServer.get("CustomIds");
			if (strCustomIds != null) {
				boolean bKnown = false;
				String strCustomId = bare(hmReq.get("CustomId"));
				for (String strId : strCustomIds.split(",")) {
					if (strId.trim().equals(strCustomId)) {
						bKnown = true;
					}
				}
				if (!bKnown) {
					strRegIp = "";
				}
			}
			setField(third, "RegIp", typedStr(strRegIp));
			setField(third, "RegPort", typedS32(s32RegPort));
			setField(third, "PushIp", typedStr(server("PushIp", strRegIp)));
			setField(third, "PushPort", typedS32(s32(server("PushPort", "" + s32RegPort), s32RegPort)));
			return ERR_OK;
		}

		String login(Element third, Map<String, String> hmReq) {
			Account account = m_hmAccount.get(bare(hmReq.get("Account")));
			if (account == null) {
				return ERR_NO_ACCOUNT;
			}
			String strPsw = bare(hmReq.get("Psw"));
			if (!account.m_strPsw.equals(strPsw == null ? "" : strPsw)) {
				return ERR_PSW;
			}
			for (String strName : new String[] {"UserType", "UserDbId", "AreaId"}) {
				if (account.m_hmField.containsKey(strName)) {
					setField(third, strName, account.m_hmField.get(strName));
				}
			}
			String strIds = account.m_hmField.get("Identities");
			if (strIds != null && !("," + bare(strIds) + ",").contains("," + bare(hmReq.get("IdentityId")) + ",")) {
				String strCode = server("SecurityCode", String.format(Locale.US, "%06d", m_random.nextInt(1000000)));
				m_hmCode.put(account.m_strName, strCode);
				Log.i(TAG, "security code for " + account.m_strName + ": " + strCode);
				return ERR_CHECK;
			}
			store(account.param("Pat/Login"), hmReq);
			if (hmReq.get("PushEn") != null) {
				account.param("Pat/PushEnable").put("PushEn", hmReq.get("PushEn"));
			}
			return ERR_OK;
		}

		private String devList(Element third, Map<String, String> hmReq) {
			Account account = m_hmAccount.get(bare(hmReq.get("Account")));
			if (account == null) {
				return ERR_NO_ACCOUNT;
			}
			List<LinkedHashMap<String, String>> listRow = new ArrayList<LinkedHashMap<String, String>>();
			for (String strDevId : account.m_listDevId) {
				Device device = m_hmDevice.get(strDevId);
				if (device != null) {
					// Every row carries the device's P2P id and password, empty when it has none.
					LinkedHashMap<String, String> hmRow = new LinkedHashMap<String, String>(device.m_hmField);
					for (String strName : new String[] {"P2pId", "P2pUserPwd"}) {
						if (!hmRow.containsKey(strName)) {
							hmRow.put(strName, typedStr(""));
						}
					}
					listRow.add(hmRow);
				}
			}
			LinkedHashMap<String, String> hmPage = new LinkedHashMap<String, String>(hmReq);
			hmPage.remove("Account");
			return listAnswer(third, hmPage, listRow);
		}

		/**
		 * Mode 0: code to reset the password of an account; 1: code to register a new account;
		 * 2: sign-up by email, which registers the account at once.
		 */
		private String securityCode(Map<String, String> hmReq) {
			String strAccount = bare(hmReq.get("Account"));
			if (isEmpty(strAccount)) {
				return ERR_FAIL;
			}
			int s32Mode = s32(hmReq.get("Mode"), 0);
			boolean bExists = m_hmAccount.containsKey(strAccount);
			if (s32Mode == 2) {
				if (bExists) {
					return ERR_VERIFIED;
				}
				Account account = addAccount(strAccount);
				String strPsw = bare(hmReq.get("Psw"));
				account.m_strPsw = (strPsw == null) ? "" : strPsw;
				if (hmReq.get("AreaId") != null) {
					account.m_hmField.put("AreaId", hmReq.get("AreaId"));
				}
				Log.i(TAG, "verification mail to " + strAccount);
				return ERR_OK;
			}
			if (s32Mode == 0 && !bExists) {
				return ERR_NO_ACCOUNT;
			}
			if (s32Mode == 1 && bExists) {
				return ERR_ACCOUNT_EXIST;
			}
			String strCode = server("SecurityCode", null);
			if (strCode == null) {
				strCode = String.format(Locale.US, "%06d", m_random.nextInt(1000000));
			}
			m_hmCode.put(strAccount, strCode);
			Log.i(TAG, "security code for " + strAccount + ": " + strCode);
			return ERR_OK;
		}

		/**
		 * Mode 0 registers a new account, mode 1 sets a new password; both with the code sent.
		 */
		private String register(Map<String, String> hmReq) {
			String strAccount = bare(hmReq.get("Account"));
			if (isEmpty(strAccount)) {
				return ERR_FAIL;
			}
			int s32Mode = s32(hmReq.get("Mode"), 0);
			boolean bExists = m_hmAccount.containsKey(strAccount);
			if (s32Mode == 0 && bExists) {
				return ERR_ACCOUNT_EXIST;
			}
			if (s32Mode != 0 && !bExists) {
				return ERR_NO_ACCOUNT;
			}
			String strCode = m_hmCode.get(strAccount);
			if (strCode == null || !strCode.equals(bare(hmReq.get("SecurityCode")))) {
				return ERR_CODE;
			}
			m_hmCode.remove(strAccount);
			Account account = bExists ? m_hmAccount.get(strAccount) : addAccount(strAccount);
			String strPsw = bare(hmReq.get("Psw"));
			account.m_strPsw = (strPsw == null) ? "" : strPsw;
			return ERR_OK;
		}

		/**
		 * One row: the account or device named by AccountId.
		 */
		private String accountInfo(Element third, Map<String, String> hmReq) {
			String strId = bare(hmReq.get("AccountId"));
			if (isEmpty(strId)) {
				strId = bare(hmReq.get("ReqAccount"));
			}
			LinkedHashMap<String, String> hmRow = new LinkedHashMap<String, String>();
			hmRow.put("AccountId", typedStr(strId));
			if (m_hmAccount.containsKey(strId)) {
				Account account = m_hmAccount.get(strId);
				hmRow.put("Psw", typedStr(account.m_strPsw));
				hmRow.putAll(account.m_hmField);
			} else if (m_hmDevice.containsKey(strId)) {
				Device device = m_hmDevice.get(strId);
				String strAlias = device.m_hmField.get("DevAlias");
				hmRow.put("Alias", (strAlias == null) ? typedStr(strId) : strAlias);
				hmRow.put("Psw", typedStr(device.m_strPsw));
				for (Map.Entry<String, String> entry : device.m_hmField.entrySet()) {
					if (!entry.getKey().equals("DevId") && !entry.getKey().equals("DevAlias")) {
						hmRow.put(entry.getKey(), entry.getValue());
					}
				}
			} else {
				return ERR_NO_ACCOUNT;
			}
			List<LinkedHashMap<String, String>> listRow = new ArrayList<LinkedHashMap<String, String>>();
			listRow.add(hmRow);
			LinkedHashMap<String, String> hmPage = new LinkedHashMap<String, String>();
			hmPage.put("IsOnlyTotal", hmReq.get("IsOnlyTotal"));
			return listAnswer(third, hmPage, listRow);
		}

		private String modifyAccountInfo(Map<String, String> hmReq) {
			String strId = bare(hmReq.get("AccountId"));
			if (isEmpty(strId)) {
				strId = bare(hmReq.get("ReqAccount"));
			}
			if (m_hmAccount.containsKey(strId)) {
				Account account = m_hmAccount.get(strId);
				for (Map.Entry<String, String> entry : hmReq.entrySet()) {
					String strName = entry.getKey();
					if (entry.getValue() == null || isMeta(strName) || strName.equals("AccountId")) {
						continue;
					}
					if (strName.equals("Psw")) {
						account.m_strPsw = bare(entry.getValue());
					} else {
						account.m_hmField.put(strName, entry.getValue());
					}
				}
				return ERR_OK;
			}
			if (m_hmDevice.containsKey(strId)) {
				Device device = m_hmDevice.get(strId);
				for (Map.Entry<String, String> entry : hmReq.entrySet()) {
					String strName = entry.getKey();
					if (entry.getValue() == null || isMeta(strName) || strName.equals("AccountId")) {
						continue;
					}
					if (strName.equals("Psw")) {
						device.m_strPsw = bare(entry.getValue());
					} else if (strName.equals("Alias")) {
						device.m_hmField.put("DevAlias", entry.getValue());
					} else {
						device.m_hmField.put(strName, entry.getValue());
					}
				}
				return ERR_OK;
			}
			return ERR_NO_ACCOUNT;
		}

		private String addNewDev(Map<String, String> hmReq) {
			String strOwner = bare(hmReq.get("DevOwnerId"));
			if (isEmpty(strOwner)) {
				strOwner = bare(hmReq.get("ReqAccount"));
			}
			Account account = m_hmAccount.get(strOwner);
			if (account == null) {
				return ERR_NO_ACCOUNT;
			}
			String strDevId = bare(hmReq.get("DevId"));
			Device device = m_hmDevice.get(strDevId);
			if (device == null) {
				return ERR_NO_DEV;
			}
			String strPsw = bare(hmReq.get("Psw"));
			if (!isEmpty(device.m_strPsw) && !device.m_strPsw.equals(strPsw)) {
				return ERR_DEV_PSW;
			}
			if (account.m_listDevId.contains(strDevId)) {
				return ERR_DEV_EXIST;
			}
			account.m_listDevId.add(strDevId);
			if (!isEmpty(bare(hmReq.get("Alias")))) {
				device.m_hmField.put("DevAlias", hmReq.get("Alias"));
			}
			if (hmReq.get("DevType") != null && !device.m_hmField.containsKey("DevType")) {
				device.m_hmField.put("DevType", hmReq.get("DevType"));
			}
			return ERR_OK;
		}

		/**
		 * State 0 arms (AlarmState 3), 1 arms at home (2), 2 disarms (1), 3 clears the alarm; the
		 * new state is reported to the push clients.
		 */
		private String setAlarmState(Device device, int s32State) {
			if (device == null) {
				return ERR_NO_DEV;
			}
			int[] arrayAlarmState = {3, 2, 1};
			if (s32State >= 0 && s32State < arrayAlarmState.length) {
				device.m_hmField.put("AlarmState", typedS32(arrayAlarmState[s32State]));
				pushState(device);
			} else if (s32State != 3) {
				return ERR_FAIL;
			}
			return ERR_OK;
		}

		/**
		 * Total, Offset, Ln and the rows L0... from Offset on, of the rows matching the values the
		 * request gives (fields the rows hold); with IsOnlyTotal only the total.
		 */
		private String listAnswer(Element third, Map<String, String> hmReq, List<LinkedHashMap<String, String>> listRow) {
			List<LinkedHashMap<String, String>> listMatch = new ArrayList<LinkedHashMap<String, String>>();
			for (LinkedHashMap<String, String> hmRow : listRow) {
				if (matches(hmRow, hmReq)) {
					listMatch.add(hmRow);
				}
			}
			int s32Offset = Math.max(0, Math.min(s32(hmReq.get("Offset"), 0), listMatch.size()));
			boolean bOnlyTotal = isTrue(hmReq.get("IsOnlyTotal"));
			int s32Count = bOnlyTotal ? 0 : listMatch.size() - s32Offset;
			int s32Page = s32(server("PageSize", "0"), 0);
			if (s32Page > 0) {
				s32Count = Math.min(s32Count, s32Page);
			}
			setField(third, "Total", typedS32(listMatch.size()));
			setField(third, "Offset", typedS32(s32Offset));
			setField(third, "Ln", typedS32(s32Count));
			for (int i = 0; i < s32Count; i++) {
				addRow(third, i, listMatch.get(s32Offset + i));
			}
			return ERR_OK;
		}

		private boolean matches(Map<String, String> hmRow, Map<String, String> hmReq) {
			for (Map.Entry<String, String> entry : hmReq.entrySet()) {
				String strValue = bare(entry.getValue());
				// TimeS and TimeE bound the rows' Time (texts that sort as times, e.g. GetLog).
				String strTime = bare(hmRow.get("Time"));
				if (!isEmpty(strValue) && strTime != null && (entry.getKey().equals("TimeS") && strTime.compareTo(strValue) < 0
						|| entry.getKey().equals("TimeE") && strTime.compareTo(strValue) > 0)) {
					return false;
				}
				if (isEmpty(strValue) || isMeta(entry.getKey()) || !hmRow.containsKey(entry.getKey())) {
					continue;
				}
				if (!strValue.equals(bare(hmRow.get(entry.getKey())))) {
					return false;
				}
			}
			return true;
		}

		// -------------------------------------------------------------- device side

		/**
		 * A device (or account) answers /Root/<strSecond>/<Command> from what it holds.
		 */
		void generic(Holder holder, String strSecond, Element third) {
			String strCmd = third.getNodeName();
			LinkedHashMap<String, String> hmReq = fields(third);
			// A panel's state is its one AlarmState: SetAlarmStatus (DevStatus ARM|0, DISARM|1, STAY|2,
			// CLEAR|3) sets it as SetAlarmState does, GetAlarmStatus answers it as DevStatus (3, 2, 1).
			if (holder instanceof Device && strCmd.matches("[GS]etAlarmStatus")) {
				int s32Status = s32(hmReq.get("DevStatus"), -1);
				if (strCmd.startsWith("Get")) {
					setField(third, "DevStatus", typedS32(s32(((Device) holder).m_hmField.get("AlarmState"), 0)));
				}
				setErr(third, strCmd.startsWith("Get") ? ERR_OK
						: setAlarmState((Device) holder, (s32Status >= 0 && s32Status <= 3) ? new int[] {0, 2, 1, 3}[s32Status] : -1));
				return;
			}
			String strVerb = "";
			for (String strPrefix : VERBS) {
				if (strCmd.startsWith(strPrefix) && strCmd.length() > strPrefix.length()
						&& Character.isUpperCase(strCmd.charAt(strPrefix.length()))) {
					strVerb = strPrefix;
					break;
				}
			}
			String strNoun = strCmd.substring(strVerb.length());
			// A command that names its verb last (OnvifEdit) is that verb on what it names first.
			for (int i = 0; strVerb.length() == 0 && i < VERBS.length; i++) {
				if (strCmd.endsWith(VERBS[i]) && strCmd.length() > VERBS[i].length()) {
					strVerb = VERBS[i];
					strNoun = strCmd.substring(0, strCmd.length() - strVerb.length());
				}
			}
			String strKey = strSecond + "/" + strNoun;
			String strIdName = null;
			for (String strName : ID_FIELDS) {
				if (!isEmpty(bare(hmReq.get(strName)))) {
					strIdName = strName;
					break;
				}
			}
			String strIdValue = (strIdName == null) ? null : bare(hmReq.get(strIdName));
			// A search started (<X>Search, Status 0) reports each find, a row of list
			// <Second>/<X>NewDevice (or, when there is none, <Second>/New<X>), as a message of its
			// own before the answer.
			String strFound = strCmd.replace("Search", "") + "NewDevice";
			if (!holder.m_hmList.containsKey(strSecond + "/" + strFound)) {
				strFound = "New" + strCmd.replace("Search", "");
			}
			List<LinkedHashMap<String, String>> listFound = holder.m_hmList.get(strSecond + "/" + strFound);
			for (int i = 0; strCmd.endsWith("Search") && s32(hmReq.get("Status"), -1) == 0 && listFound != null && i < listFound.size(); i++) {
				Document report = newXml();
				Element found = (Element) report.appendChild(report.createElement("Root"))
						.appendChild(report.createElement(strSecond)).appendChild(report.createElement(strFound));
				for (Map.Entry<String, String> entry : listFound.get(i).entrySet()) {
					setField(found, entry.getKey(), entry.getValue());
				}
				setErr(found, ERR_OK);
				m_listReport.add(xmlBytes(report));
			}
			// Format<X> formats the row of list <X>List at the place its id names (its free space
			// becomes its total); refused when there is no such row.
			List<LinkedHashMap<String, String>> listFormat = holder.m_hmList.get(strSecond + "/" + strCmd.replace("Format", "") + "List");
			if (strCmd.startsWith("Format") && strIdName != null) {
				int s32Place = s32(strIdValue, -1);
				boolean bDone = listFormat != null && s32Place >= 0 && s32Place < listFormat.size();
				if (bDone && listFormat.get(s32Place).containsKey("TotalVol")) {
					listFormat.get(s32Place).put("UnusedVol", listFormat.get(s32Place).get("TotalVol"));
				}
				setErr(third, bDone ? ERR_OK : ERR_FAIL);
				return;
			}
			boolean bList = hmReq.containsKey("Ln") || strCmd.endsWith("List") || holder.m_hmList.containsKey(strKey);
			String strErr = ERR_OK;
			if (strVerb.equals("Get") || strVerb.equals("")) {
				if (bList) {
					List<LinkedHashMap<String, String>> listRow = holder.m_hmList.get(strKey);
					if (listRow == null && strNoun.equals("AreaDevList")) {
						listRow = holder.m_hmList.get(strSecond + "/DevList");
					}
					strErr = listAnswer(third, hmReq, listRow == null ? new ArrayList<LinkedHashMap<String, String>>() : listRow);
					fill(third, hmReq, holder.m_hmParam.get(strKey));
				} else {
					Map<String, String> hmStored = null;
					if (strIdName != null) {
						hmStored = holder.m_hmParam.get(idKey(strKey, strIdName, strIdValue));
						if (hmStored == null) {
							hmStored = findRow(holder, strSecond, strKey, strIdName, strIdValue);
						}
					}
					if (hmStored == null) {
						hmStored = holder.m_hmParam.get(strKey);
					}
					fill(third, hmReq, hmStored);
				}
				// A learn (<X>Study) that reports a device (Status 0) keeps it in the list
				// GetWlsList answers, in place of the row with the same Num.
				LinkedHashMap<String, String> hmHeard = strCmd.endsWith("Study") ? fields(third) : null;
				if (hmHeard != null && s32(hmHeard.get("Status"), -1) == 0) {
					List<LinkedHashMap<String, String>> listWls = holder.list(strSecond + "/WlsList");
					LinkedHashMap<String, String> hmRow = new LinkedHashMap<String, String>();
					for (String strName : new String[] {"Num", "Code", "Type"}) {
						hmRow.put(strName, hmHeard.get(strName));
					}
					for (int i = listWls.size() - 1; i >= 0; i--) {
						if (s32(listWls.get(i).get("Num"), -1) == s32(hmRow.get("Num"), -2)) {
							listWls.remove(i);
						}
					}
					listWls.add(hmRow);
				}
			} else if (strVerb.equals("Add")) {
				List<LinkedHashMap<String, String>> listRow = holder.m_hmList.get(strKey + "List");
				if (listRow == null) {
					listRow = holder.m_hmList.containsKey(strKey) ? holder.m_hmList.get(strKey) : holder.list(strKey + "List");
				}
				LinkedHashMap<String, String> hmRow = new LinkedHashMap<String, String>();
				store(hmRow, hmReq);
				if (strIdName == null) {
					// Number the new row after the others.
					for (String strName : ID_FIELDS) {
						if (!listRow.isEmpty() && listRow.get(0).containsKey(strName)) {
							int s32Max = 0;
							for (Map<String, String> hmOther : listRow) {
								s32Max = Math.max(s32Max, s32(hmOther.get(strName), 0));
							}
							hmRow.put(strName, typedS32(s32Max + 1));
							setField(third, strName, typedS32(s32Max + 1));
							break;
						}
					}
				}
				listRow.add(hmRow);
			} else if (strVerb.equals("Del")) {
				boolean bFound = false;
				if (strIdName != null) {
					for (List<LinkedHashMap<String, String>> list : idLists(holder, strSecond, strKey, strIdName, strIdValue, false)) {
						Iterator<LinkedHashMap<String, String>> iter = list.iterator();
						while (iter.hasNext()) {
							if (strIdValue.equals(bare(iter.next().get(strIdName)))) {
								iter.remove();
								bFound = true;
							}
						}
					}
					bFound |= holder.m_hmParam.remove(idKey(strKey, strIdName, strIdValue)) != null;
				}
				strErr = bFound ? ERR_OK : ERR_FAIL;
			} else {
				// Set, Edit, Ctrl, Op, Modify, Config: the row named, else the stored values. A list
				// of plain values is addressed by place: the row numbered by the id takes the
				// request's last field; Set<X> on such a list X changes it before any other list.
				List<LinkedHashMap<String, String>> listPlain = holder.m_hmList.get(strKey);
				int s32Place = s32(strIdValue, -1);
				boolean bPlain = listPlain != null && s32Place >= 0 && s32Place < listPlain.size()
						&& listPlain.get(s32Place).containsKey("L") && !hmReq.isEmpty();
				boolean bFound = false;
				if (strIdName != null && !(bPlain && strVerb.equals("Set"))) {
					for (List<LinkedHashMap<String, String>> list : idLists(holder, strSecond, strKey, strIdName, strIdValue, true)) {
						for (LinkedHashMap<String, String> hmRow : list) {
							if (strIdValue.equals(bare(hmRow.get(strIdName)))) {
								store(hmRow, hmReq);
								// With an Index, the values also go to the row's sub-element S<Index>.
								for (Map.Entry<String, String> entryReq : hmReq.entrySet()) {
									String strSub = "S" + bare(hmReq.get("Index")) + "." + entryReq.getKey();
									if (hmRow.containsKey(strSub) && entryReq.getValue() != null) {
										hmRow.put(strSub, entryReq.getValue());
									}
								}
								// Op with En turns the row on or off; the answer tells its Status.
								if (strVerb.equals("Op") && hmReq.get("En") != null) {
									hmRow.put("Status", typedS32(isTrue(hmReq.get("En")) ? 1 : 0));
									setField(third, "Status", hmRow.get("Status"));
								}
								bFound = true;
							}
						}
					}
				}
				if (!bFound && bPlain) {
					String strLast = null;
					for (String strValue : hmReq.values()) {
						strLast = strValue;
					}
					listPlain.get(s32Place).put("L", strLast);
					bFound = true;
				}
				if (!bFound) {
					String strStoreKey = (strIdName == null) ? strKey : idKey(strKey, strIdName, strIdValue);
					store(holder.param(strStoreKey), hmReq);
				}
			}
			setErr(third, strErr);
		}

		/**
		 * The lists a Set or Del with an id works on: the list the command names (X or XList)
		 * when it holds a row with that id, else those under the second label named for the
		 * noun's stem (X less its last word: DelWlsDev -> WlsList) that hold one; else, for a Set
		 * only (bAll), every list under the second label.
		 */
		private List<List<LinkedHashMap<String, String>>> idLists(Holder holder, String strSecond, String strKey, String strIdName, String strIdValue, boolean bAll) {
			List<List<LinkedHashMap<String, String>>> listOut = new ArrayList<List<LinkedHashMap<String, String>>>();
			String strStem = strKey.replaceAll("([^/])[A-Z][a-z0-9]*$", "$1");
			for (int s32Pass = 0; s32Pass < (bAll ? 3 : 2) && listOut.isEmpty(); s32Pass++) {
				for (Map.Entry<String, List<LinkedHashMap<String, String>>> entry : holder.m_hmList.entrySet()) {
					String strName = entry.getKey();
					boolean bHolds = s32Pass == 2;
					for (int i = 0; !bHolds && i < entry.getValue().size(); i++) {
						bHolds = strIdValue.equals(bare(entry.getValue().get(i).get(strIdName)));
					}
					if (bHolds && (s32Pass == 0 ? strName.equals(strKey) || strName.equals(strKey + "List")
							: strName.startsWith(s32Pass == 1 ? strStem : strSecond + "/"))) {
						listOut.add(entry.getValue());
					}
				}
			}
			return listOut;
		}

		private Map<String, String> findRow(Holder holder, String strSecond, String strKey, String strIdName, String strIdValue) {
			List<LinkedHashMap<String, String>> listRow = holder.m_hmList.get(strKey);
			if (listRow != null) {
				for (LinkedHashMap<String, String> hmRow : listRow) {
					if (strIdValue.equals(bare(hmRow.get(strIdName)))) {
						return hmRow;
					}
				}
			}
			for (Map.Entry<String, List<LinkedHashMap<String, String>>> entry : holder.m_hmList.entrySet()) {
				if (!entry.getKey().startsWith(strSecond + "/")) {
					continue;
				}
				for (LinkedHashMap<String, String> hmRow : entry.getValue()) {
					if (strIdValue.equals(bare(hmRow.get(strIdName)))) {
						return hmRow;
					}
				}
			}
			return null;
		}

		/**
		 * Gives each field of the request the stored value, and each empty one without a stored
		 * value the empty text "STR,0|"; stored fields the request does not name are added.
		 */
		private void fill(Element third, Map<String, String> hmReq, Map<String, String> hmStored) {
			for (Map.Entry<String, String> entry : hmReq.entrySet()) {
				String strName = entry.getKey();
				if (strName.equals("Total") || strName.equals("Offset") || strName.equals("Ln")) {
					if (entry.getValue() == null && child(third, strName).getTextContent().length() == 0) {
						setField(third, strName, typedS32(0));
					}
					continue;
				}
				String strStored = (hmStored == null) ? null : hmStored.get(strName);
				if (strStored != null && !isMeta(strName)) {
					setField(third, strName, strStored);
				} else if (entry.getValue() == null) {
					setField(third, strName, "STR,0|");
				}
			}
			if (hmStored != null) {
				for (Map.Entry<String, String> entry : hmStored.entrySet()) {
					if (!hmReq.containsKey(entry.getKey()) && child(third, entry.getKey()) == null) {
						setField(third, entry.getKey(), entry.getValue());
					}
				}
			}
		}

		// -------------------------------------------------------------- JSON

		String json(String strReq, boolean bServer) {
			try {
				JSONObject objReq = new JSONObject(strReq);
				if (bServer && objReq.has("action")) {
					return action(objReq).toString();
				}
				return gateway(objReq).toString();
			} catch (Exception e) {
				Log.e(TAG, "bad JSON: " + e);
				return "{\"ret\":1}";
			}
		}

		private JSONObject action(JSONObject objReq) throws Exception {
			JSONObject objAnswer = new JSONObject();
			String strAction = objReq.optString("action");
			objAnswer.put("action", strAction);
			objAnswer.put("userData", objReq.opt("userData"));
			if (strAction.equals("getHistoryPos")) {
				Device device = m_hmDevice.get(objReq.optString("devId"));
				if (device == null) {
					objAnswer.put("ret", 1);
					return objAnswer;
				}
				String strBegin = objReq.optString("beginDt", "");
				String strEnd = objReq.optString("endDt", "");
				List<String[]> listPos = new ArrayList<String[]>();
				for (String[] arrayPos : device.m_listPos) {
					String strDt = (arrayPos[2] == null) ? "" : arrayPos[2];
					if ((strBegin.length() == 0 || strDt.compareTo(strBegin) >= 0)
							&& (strEnd.length() == 0 || strDt.compareTo(strEnd) <= 0)) {
						listPos.add(arrayPos);
					}
				}
				// The platform answers newest first.
				Collections.sort(listPos, new Comparator<String[]>() {
					@Override
					public int compare(String[] arrayA, String[] arrayB) {
						return ((arrayB[2] == null) ? "" : arrayB[2]).compareTo((arrayA[2] == null) ? "" : arrayA[2]);
					}
				});
				int s32Offset = Math.max(0, objReq.optInt("offset", 0));
				int s32Expect = objReq.optInt("expectNum", listPos.size());
				JSONArray arrayItem = new JSONArray();
				if (objReq.optInt("onlyReturnSum", 0) == 0) {
					for (int i = s32Offset; i < listPos.size() && arrayItem.length() < s32Expect; i++) {
						JSONObject objItem = new JSONObject();
						objItem.put("lng", listPos.get(i)[0]);
						objItem.put("lat", listPos.get(i)[1]);
						objItem.put("dt", listPos.get(i)[2]);
						arrayItem.put(objItem);
					}
				}
				objAnswer.put("ret", 0);
				objAnswer.put("sum", listPos.size());
				objAnswer.put("items", arrayItem);
			} else {
				objAnswer.put("ret", 1);
			}
			return objAnswer;
		}

		private JSONObject gateway(JSONObject objReq) throws Exception {
			String strId = objReq.optString("Id");
			Device device = m_hmDevice.get(strId);
			JSONObject objAnswer = new JSONObject();
			objAnswer.put("Id", strId);
			JSONArray arrayAnswer = new JSONArray();
			JSONArray arrayReq = objReq.optJSONArray("Data");
			for (int i = 0; arrayReq != null && i < arrayReq.length(); i++) {
				JSONObject objItem = arrayReq.getJSONObject(i);
				long s64Type = objItem.optLong("Type");
				String strCmd = null;
				Iterator<String> iter = objItem.keys();
				while (iter.hasNext()) {
					String strKey = iter.next();
					if (strKey.startsWith("Cmd")) {
						strCmd = strKey.substring(3);
					}
				}
				JSONObject objOut = new JSONObject();
				if (device == null || strCmd == null) {
					objOut.put("Type", 0x80000000L);
					objOut.put("RspDef", new JSONObject().put("Status", 1));
				} else if (strCmd.endsWith("Lst")) {
					JSONObject objList = storedList(device, strCmd);
					String strRows = rowsName(objList);
					Object objPayload = objItem.opt("Cmd" + strCmd);
					if (strRows != null && objPayload instanceof JSONObject) {
						JSONArray arrayRows = objList.getJSONArray(strRows);
						JSONArray arrayOut = new JSONArray();
						for (int j = 0; j < arrayRows.length(); j++) {
							if (sameRow(arrayRows.getJSONObject(j), (JSONObject) objPayload, null)) {
								arrayOut.put(arrayRows.get(j));
							}
						}
						objList.put(strRows, arrayOut);
					}
					objOut.put("Type", s64Type | 0x80000000L);
					objOut.put("Rsp" + strCmd, objList);
					JSONObject objBeside = new JSONObject(jsonItem(device, strCmd));
					for (Iterator<String> iterBeside = objBeside.keys(); iterBeside.hasNext();) {
						String strKey = iterBeside.next();
						objOut.put(strKey, objBeside.get(strKey));
					}
				} else if (strCmd.startsWith("Ir") || strCmd.startsWith("Onf")) {
					Object objPayload = objItem.opt("Cmd" + strCmd);
					JSONObject objRsp = (objPayload instanceof JSONObject)
							? new JSONObject(objPayload.toString()) : new JSONObject();
					objRsp.put("Status", (objPayload instanceof JSONObject) && changeList(device, strCmd, (JSONObject) objPayload));
					objOut.put("Type", s64Type | 0x80000000L);
					objOut.put("Rsp" + strCmd, objRsp);
				} else {
					// The gateway's mode (1 disarmed, 2 at home, 3 armed) is its AlarmState, reported
					// as a panel's state change is; an endpoint switched on or off keeps it as Onf.
					boolean bDone = true;
					if (strCmd.equals("GwMode")) {
						int s32Mode = objItem.optInt("CmdGwMode", -1);
						bDone = s32Mode >= 1 && s32Mode <= 3;
						if (bDone) {
							device.m_hmField.put("AlarmState", typedS32(s32Mode));
							pushState(device);
						}
					} else if (strCmd.equals("EpCtOnf")) {
						JSONObject objEp = objItem.optJSONObject("CmdEpCtOnf");
						bDone = objEp != null && setEp(device, objEp.optString("Ep"), "Onf", objEp.opt("Arg"));
					}
					objOut.put("Type", 0x80000000L);
					objOut.put("RspDef", new JSONObject().put("Status", bDone ? 0 : 1));
				}
				arrayAnswer.put(objOut);
			}
			objAnswer.put("Data", arrayAnswer);
			return objAnswer;
		}

		/**
		 * The stored answer of list strList, else the list empty: its row array named for what it
		 * holds (...KeyLst Keys, ...RuleLst Rules, ...TaskLst Tasks, other lists Devs).
		 */
		private JSONObject storedList(Device device, String strList) throws Exception {
			String strStored = device.m_hmJson.get(strList);
			if (strStored != null) {
				return withLimit(new JSONObject(strStored), strList, false);
			}
			String strWord = strList.replaceAll(".*([A-Z][a-z]*)Lst$", "$1");
			return withLimit(new JSONObject().put(strWord.matches("Key|Rule|Task") ? strWord + "s" : "Devs", new JSONArray()), strList, false);
		}

		/**
		 * Gives the list answer (or, bBeside, its Item) the default limit of list strList when it
		 * names none.
		 */
		private JSONObject withLimit(JSONObject obj, String strList, boolean bBeside) throws Exception {
			for (String[] arrayLimit : LIST_LIMITS) {
				if (arrayLimit[0].equals(strList) && arrayLimit[1].startsWith("Max") != bBeside && !obj.has(arrayLimit[1])) {
					obj.put(arrayLimit[1], DEFAULT_LIMIT);
				}
			}
			return obj;
		}

		/**
		 * Sets field strName of endpoint strEp in the gateway's device list; false when it has no
		 * such endpoint.
		 */
		private boolean setEp(Device device, String strEp, String strName, Object objValue) throws Exception {
			JSONObject objList = storedList(device, "DevLst");
			JSONArray arrayDev = objList.getJSONArray("Devs");
			for (int i = 0; i < arrayDev.length(); i++) {
				JSONArray arrayEp = arrayDev.getJSONObject(i).optJSONArray("Eps");
				for (int j = 0; arrayEp != null && j < arrayEp.length(); j++) {
					if (strEp.equals(arrayEp.getJSONObject(j).optString("Id"))) {
						arrayEp.getJSONObject(j).put(strName, objValue);
						device.m_hmJson.put("DevLst", objList.toString());
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Reports the device's state to the push clients logged in with an account that holds it,
		 * as the platform reports a state change: an InfoPush of InfoType 2.
		 */
		void pushState(Device device) {
			Document document = newXml();
			Element info = (Element) document.appendChild(document.createElement("Root"))
					.appendChild(document.createElement("Pat")).appendChild(document.createElement("InfoPush"));
			setField(info, "InfoType", typedS32(2));
			setField(info, "DevId", typedStr(device.m_strId));
			String[][] arrayField = {{"Alias", "DevAlias"}, {"DevType", "DevType"}, {"AlarmState", "AlarmState"}};
			for (String[] arrayName : arrayField) {
				String strValue = device.m_hmField.get(arrayName[1]);
				setField(info, arrayName[0], (strValue == null) ? typedStr("") : strValue);
			}
			setField(info, "State", typedS32(s32(device.m_hmField.get("DevState"), 1)));
			final byte[] bytesPush = xmlBytes(document);
			for (final Handle handle : m_listPushHandle) {
				Account account = m_hmAccount.get(handle.m_strPushAccount);
				if (handle.m_bRunning && account != null && account.m_listDevId.contains(device.m_strId)) {
					handle.post(new Runnable() {
						@Override
						public void run() {
							handle.callBackBytes(bytesPush);
						}
					});
				}
			}
		}

		private String jsonItem(Device device, String strList) throws Exception {
			String strItem = device.m_hmJson.get(strList + "#Item");
			return withLimit(new JSONObject((strItem == null) ? "{}" : strItem), strList, true).toString();
		}

		/**
		 * The name of the row array of a stored list answer (its first array), null if none.
		 */
		private String rowsName(JSONObject objList) {
			for (Iterator<String> iter = objList.keys(); iter.hasNext();) {
				String strKey = iter.next();
				if (objList.opt(strKey) instanceof JSONArray) {
					return strKey;
				}
			}
			return null;
		}

		/**
		 * Whether the row has the request's values: of arrayNames only, or of every field but the
		 * sub-device Id when null (255 asks for any).
		 */
		private boolean sameRow(JSONObject objRow, JSONObject objReq, String[] arrayNames) {
			for (Iterator<String> iter = objReq.keys(); iter.hasNext();) {
				String strKey = iter.next();
				boolean bNamed = (arrayNames == null) ? !strKey.equals("Id") && objReq.optInt(strKey, 0) != 255
						: java.util.Arrays.asList(arrayNames).contains(strKey);
				if (bNamed && objRow.has(strKey) && !objRow.optString(strKey).equals(objReq.optString(strKey))) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Adds, deletes, renames or finds (Send) a row of the list the command names.
		 */
		private boolean changeList(Device device, String strCmd, JSONObject objReq) throws Exception {
			String strList = strCmd.replaceAll("(New|Add|Del|Name|Send)$", "") + "Lst";
			JSONObject objList = storedList(device, strList);
			String strRows = rowsName(objList);
			if (strRows == null) {
				return false;
			}
			boolean bAdd = !strCmd.matches(".*(Del|Name|Send)$");
			String strNew = objReq.has("Index") ? "Key" : "Index";
			String[] arrayIds = bAdd ? new String[] {"Index"} : new String[] {"Index", "Key"};
			JSONArray arrayRows = objList.getJSONArray(strRows);
			JSONArray arrayOut = new JSONArray();
			int s32Found = 0;
			int s32Next = 1;
			for (int i = 0; i < arrayRows.length(); i++) {
				JSONObject objRow = arrayRows.getJSONObject(i);
				boolean bSame = sameRow(objRow, objReq, arrayIds);
				s32Found += bSame ? 1 : 0;
				s32Next = Math.max(s32Next, objRow.optInt(strNew) + 1);
				if (bSame && strCmd.endsWith("Name")) {
					objRow.put("Name", objReq.opt("Name"));
				}
				if (!bSame || !strCmd.endsWith("Del")) {
					arrayOut.put(objRow);
				}
			}
			if (bAdd) {
				JSONObject objMax = new JSONObject(jsonItem(device, strList));
				for (Iterator<String> iter = objList.keys(); iter.hasNext();) {
					String strKey = iter.next();
					objMax.put(strKey, objList.get(strKey));
				}
				for (Iterator<String> iter = objMax.keys(); iter.hasNext();) {
					String strKey = iter.next();
					if (strKey.contains("Max") && s32Found >= objMax.optInt(strKey, Integer.MAX_VALUE)) {
						return false;
					}
				}
				JSONObject objRow = new JSONObject(objReq.toString());
				objRow.remove("Id");
				objRow.put(strNew, s32Next);
				arrayOut.put(objRow);
			} else if (s32Found == 0) {
				return false;
			}
			objList.put(strRows, arrayOut);
			device.m_hmJson.put(strList, objList.toString());
			return true;
		}
	}

	static String idKey(String strKey, String strIdName, String strIdValue) {
		return strKey + "#" + strIdName + "=" + strIdValue;
	}
}
