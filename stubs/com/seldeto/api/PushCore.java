/*
 * Stand-in for com.seldeto.api.PushCore, the maker's native push client, and the push server
 * behind it. It shares the in-memory platform of the NetCore stand-in: on TPStartRun it logs in
 * with the Pat/Login XML given by TPSetTapInfo (the same account check as the platform's Login),
 * hands the Login answer to the TPCallBack(byte[]) method of the registered object, and, when the
 * login is accepted, the push messages that the run's data file holds ([push] records, see
 * NetCore) for that account or for all, then the state changes the platform reports for the
 * account's devices while it runs (a gateway's mode). There is no network traffic.
 */
package com.seldeto.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PushCore {

	public static long TPOpenHandle() {
		return NetCore.newHandle(NetCore.KIND_TP).m_s64Id;
	}

	public static void TPSetCallBack(long s64Handle, Object callBack) {
		NetCore.Handle handle = NetCore.handle(s64Handle);
		if (handle != null) {
			handle.m_callBack = callBack;
		}
	}

	public static void TPSetNetInfo(long s64Handle, byte[] bytesInfo, int s32Len) {
		NetCore.Handle handle = NetCore.handle(s64Handle);
		if (handle != null) {
			handle.setNetInfo(bytesInfo, s32Len);
		}
	}

	/**
	 * The login request (Root/Pat/Login) the client sends once it runs.
	 */
	public static void TPSetTapInfo(long s64Handle, byte[] bytesXml, int s32Len) {
		NetCore.Handle handle = NetCore.handle(s64Handle);
		if (handle != null) {
			handle.m_bytesTapInfo = NetCore.copy(bytesXml, s32Len);
		}
	}

	public static void TPStartRun(long s64Handle) {
		final NetCore.Handle handle = NetCore.handle(s64Handle);
		if (handle == null || handle.m_bRunning) {
			return;
		}
		handle.m_bRunning = true;
		handle.post(new Runnable() {
			@Override
			public void run() {
				if (!handle.reachesPlatform() || handle.m_bytesTapInfo == null) {
					return;
				}
				List<byte[]> listMessage = new ArrayList<byte[]>();
				synchronized (NetCore.world()) {
					Document document = NetCore.parseXml(handle.m_bytesTapInfo);
					Element third = NetCore.thirdElement(document);
					if (third == null || !third.getNodeName().equals("Login")) {
						return;
					}
					LinkedHashMap<String, String> hmReq = NetCore.fields(third);
					String strErr = NetCore.world().login(third, hmReq);
					NetCore.setErr(third, strErr);
					listMessage.add(NetCore.xmlBytes(document));
					if (strErr.equals(NetCore.ERR_OK)) {
						String strAccount = NetCore.bare(hmReq.get("Account"));
						// Later state changes of the account's devices come to this client too.
						handle.m_strPushAccount = strAccount;
						NetCore.world().m_listPushHandle.add(handle);
						for (String[] arrayPush : NetCore.world().m_listPush) {
							if (arrayPush[1] != null && (arrayPush[0] == null || arrayPush[0].equals(strAccount))) {
								listMessage.add(arrayPush[1].getBytes(NetCore.UTF8));
							}
						}
					}
				}
				for (byte[] bytesMessage : listMessage) {
					if (!handle.m_bRunning) {
						break;
					}
					handle.callBackBytes(bytesMessage);
				}
			}
		});
	}

	public static void TPStopRun(long s64Handle) {
		NetCore.Handle handle = NetCore.handle(s64Handle);
		if (handle != null) {
			handle.m_bRunning = false;
		}
	}

	public static void TPCloseHandle(long s64Handle) {
		NetCore.closeHandle(s64Handle);
	}
}
