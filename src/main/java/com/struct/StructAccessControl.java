package com.struct;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * One binary command to a door access controller and the controller's answer, sent and received
 * through NetManage.reqBin.
 * <p>
 * A command frame is CID2 (1 byte, the command), LENGTH (2 bytes, big endian, the INFO length)
 * and INFO (the command data, e.g. "F101EE" opens door 1). The answer frame has the same layout
 * with RTN, the result code, in place of CID2: 0 is success, 225 a wrong gesture.
 */
public class StructAccessControl {
    private int m_s32Cid2;          // command
    private byte[] m_bytInfo;       // command data
    private int m_s32Rtn;           // result code of an answer

    public StructAccessControl() {
        m_s32Cid2 = 0;
        m_bytInfo = new byte[0];
        m_s32Rtn = -1;
    }

    public void setCid2(int s32Cid2) {
        m_s32Cid2 = s32Cid2;
    }

    public void setInfo(byte[] bytInfo) {
        m_bytInfo = (bytInfo != null) ? bytInfo : new byte[0];
    }

    public int getRtn() {
        return m_s32Rtn;
    }

    /**
     * Builds the command frame: CID2, LENGTH, INFO.
     */
    public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
        if (m_s32Cid2 < 0 || m_s32Cid2 > 0xFF) {
            throw new IOException("CID2 out of range: " + m_s32Cid2);
        }
        if (m_bytInfo.length > 0xFFFF) {
            throw new IOException("INFO too long: " + m_bytInfo.length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(m_s32Cid2);
        out.write((m_bytInfo.length >> 8) & 0xFF);
        out.write(m_bytInfo.length & 0xFF);
        out.write(m_bytInfo);
        return out;
    }

    /**
     * Reads an answer frame: RTN, LENGTH, INFO. Returns null when the data is shorter than its
     * header or than the length it declares.
     */
    public static StructAccessControl parseFrame(byte[] bytFrame) {
        if (bytFrame == null || bytFrame.length < 3) {
            return null;
        }
        int s32Len = ((bytFrame[1] & 0xFF) << 8) | (bytFrame[2] & 0xFF);
        if (bytFrame.length < 3 + s32Len) {
            return null;
        }
        StructAccessControl stAccessControl = new StructAccessControl();
        stAccessControl.m_s32Rtn = bytFrame[0] & 0xFF;
        byte[] bytInfo = new byte[s32Len];
        System.arraycopy(bytFrame, 3, bytInfo, 0, s32Len);
        stAccessControl.m_bytInfo = bytInfo;
        return stAccessControl;
    }
}
