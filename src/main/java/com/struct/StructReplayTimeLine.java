package com.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * The recordings of one day for playback: the date and the recorded ranges, each a start and an
 * end in seconds of that day.
 */
public class StructReplayTimeLine {
    private short m_s16Year;
    private byte m_s8Mon;
    private byte m_s8Day;
    private List<StructTime> m_listTime;

    public StructReplayTimeLine() {
        m_listTime = new ArrayList<StructTime>();
    }

    public short getYear() {
        return m_s16Year;
    }

    public void setYear(int s32Year) {
        m_s16Year = (short) s32Year;
    }

    public byte getMon() {
        return m_s8Mon;
    }

    public void setMon(int s32Mon) {
        m_s8Mon = (byte) s32Mon;
    }

    public byte getDay() {
        return m_s8Day;
    }

    public void setDay(int s32Day) {
        m_s8Day = (byte) s32Day;
    }

    /**
     * Adds one recorded range, start and end in seconds of the day.
     */
    public void addReplayTimeLine(int s32TimeS, int s32TimeE) {
        m_listTime.add(new StructTime(s32TimeS, s32TimeE));
    }

    public List<StructTime> getListTime() {
        return m_listTime;
    }

    /**
     * One recorded range.
     */
    public static class StructTime {
        private int m_s32TimeS;     // start, seconds of the day
        private int m_s32TimeE;     // end, seconds of the day

        public StructTime(int s32TimeS, int s32TimeE) {
            m_s32TimeS = s32TimeS;
            m_s32TimeE = s32TimeE;
        }

        public int getTimeS() {
            return m_s32TimeS;
        }

        public int getTimeE() {
            return m_s32TimeE;
        }
    }
}
