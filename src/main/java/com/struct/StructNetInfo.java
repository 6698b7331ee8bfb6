package com.struct;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Where and as whom a network, push or video handle of the network core connects: server domain
 * and port, account name, device id and password, channel, login type and P2P id. The core takes
 * it as one block of 212 bytes, numbers little-endian, text GBK and NUL padded:
 * name[32] domain[64] port(s32) ch(s32) id[32] psw[32] type(s32) did[40].
 */
public class StructNetInfo {
	public static final int NAME_LEN = 32;
	public static final int DOMAIN_LEN = 64;
	public static final int ID_LEN = 32;
	public static final int PSW_LEN = 32;
	public static final int DID_LEN = 40;
	
	private String m_strName = ""; // Account name.
	private String m_strDomain = ""; // Server domain or ip.
	private int m_s32Port = 0; // Server port.
	private int m_s32Ch = 0; // Video channel.
	private String m_strId = ""; // Device or user id.
	private String m_strPsw = ""; // Password.
	private int m_s32Type = 0; // Login type, e.g. 5 through the platform.
	private String m_strDid = ""; // P2P id.
	
	public void setName(String strName) {
		m_strName = (strName == null) ? "" : strName;
	}
	
	public void setDomain(String strDomain) {
		m_strDomain = (strDomain == null) ? "" : strDomain;
	}
	
	public void setPort(int s32Port) {
		m_s32Port = s32Port;
	}
	
	public int getCh() {
		return m_s32Ch;
	}
	
	public void setCh(int s32Ch) {
		m_s32Ch = s32Ch;
	}
	
	public String getId() {
		return m_strId;
	}
	
	public void setId(String strId) {
		m_strId = (strId == null) ? "" : strId;
	}
	
	public String getPsw() {
		return m_strPsw;
	}
	
	public void setPsw(String strPsw) {
		m_strPsw = (strPsw == null) ? "" : strPsw;
	}
	
	public void setType(int s32Type) {
		m_s32Type = s32Type;
	}
	
	public String getDid() {
		return m_strDid;
	}
	
	public void setDid(String strDid) {
		m_strDid = (strDid == null) ? "" : strDid;
	}
	
	/**
	 * The block the core takes. Text longer than its field is cut, so the last byte of each text
	 * field stays 0.
	 */
	public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		writeString(baos, m_strName, NAME_LEN);
		writeString(baos, m_strDomain, DOMAIN_LEN);
		writeInt(baos, m_s32Port);
		writeInt(baos, m_s32Ch);
		writeString(baos, m_strId, ID_LEN);
		writeString(baos, m_strPsw, PSW_LEN);
		writeInt(baos, m_s32Type);
		writeString(baos, m_strDid, DID_LEN);
		return baos;
	}
	
	private static void writeInt(ByteArrayOutputStream baos, int s32Value) {
		baos.write(s32Value & 0xFF);
		baos.write((s32Value >> 8) & 0xFF);
		baos.write((s32Value >> 16) & 0xFF);
		baos.write((s32Value >> 24) & 0xFF);
	}
	
	private static void writeString(ByteArrayOutputStream baos, String strValue, int s32Len) throws IOException {
		byte[] bytes = strValue.getBytes("GBK");
		int s32Copy = Math.min(bytes.length, s32Len - 1);
		baos.write(bytes, 0, s32Copy);
		for (int i = s32Copy; i < s32Len; i++) {
			baos.write(0);
		}
	}
}
