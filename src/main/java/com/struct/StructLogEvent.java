package com.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * The log entries of a device (GetLog) gathered page by page, with Total and Offset of the last
 * page. An entry is an alarm when it has a CID, an operation when it has an operator, otherwise a
 * system event.
 */
public class StructLogEvent {
    private int m_s32Total;
    private int m_s32Offset;
    private int m_s32LogType;               // type of log asked for (alarm, operation, system)
    private int m_s32ErrNum;                // 0 for success
    private List<StructSingleLog> m_listLog;

    public StructLogEvent() {
        m_s32Total = 0;
        m_s32Offset = 0;
        m_s32LogType = 0;
        m_s32ErrNum = 0;
        m_listLog = new ArrayList<StructSingleLog>();
    }

    public int getTotal() {
        return m_s32Total;
    }

    public void setTotal(int s32Total) {
        m_s32Total = s32Total;
    }

    public int getOffset() {
        return m_s32Offset;
    }

    public void setOffset(int s32Offset) {
        m_s32Offset = s32Offset;
    }

    public void setLogType(int s32LogType) {
        m_s32LogType = s32LogType;
    }

    public int getErrNum() {
        return m_s32ErrNum;
    }

    public List<StructSingleLog> getList() {
        return m_listLog;
    }

    /**
     * Appends one entry.
     *
     * @param strTime       time, "yyyy.MM.dd.HH.mm.ss"
     * @param strCid        alarm CID, null for other entries
     * @param s32Num        zone number of an alarm
     * @param s32OptCode    operation code
     * @param s32OptType    operation type
     * @param strOperator   who operated, null for other entries
     * @param s32Event      system event code
     * @param strAreaName   area name, may be null
     * @param strDevName    device name, may be null
     */
    public void addLog(String strTime, String strCid, int s32Num, int s32OptCode, int s32OptType,
                       String strOperator, int s32Event, String strAreaName, String strDevName) {
        m_listLog.add(new StructSingleLog(strTime, strCid, s32Num, s32OptCode, s32OptType,
                strOperator, s32Event, strAreaName, strDevName));
    }

    /**
     * One log entry.
     */
    public static class StructSingleLog {
        private String m_strLogTime;
        private String m_strLogCid;
        private int m_s32LogNum;
        private int m_s32OptCode;
        private int m_s32OptType;
        private String m_strOperator;
        private int m_s32LogEvent;
        private String m_strAreaName;
        private String m_strDevName;

        public StructSingleLog(String strTime, String strCid, int s32Num, int s32OptCode,
                               int s32OptType, String strOperator, int s32Event,
                               String strAreaName, String strDevName) {
            m_strLogTime = strTime;
            m_strLogCid = strCid;
            m_s32LogNum = s32Num;
            m_s32OptCode = s32OptCode;
            m_s32OptType = s32OptType;
            m_strOperator = strOperator;
            m_s32LogEvent = s32Event;
            m_strAreaName = strAreaName;
            m_strDevName = strDevName;
        }

        public String getLogTime() {
            return m_strLogTime;
        }

        public String getLogCid() {
            return m_strLogCid;
        }

        public int getLogNum() {
            return m_s32LogNum;
        }

        public int getOptCode() {
            return m_s32OptCode;
        }

        public String getOperator() {
            return m_strOperator;
        }

        public int getLogEvent() {
            return m_s32LogEvent;
        }

        public String getDevName() {
            return m_strDevName;
        }
    }
}
