package com.tech.struct;

/**
 * One area (room) of a smart home: its number, name and kind; the kind, counted from 1, picks
 * the area's icon.
 */
public class StructArea {
    private int m_s32AreaNo;
    private String m_strName;
    private int m_s32Type;      // area kind, from 1

    public StructArea(int s32AreaNo, String strName, int s32Type) {
        m_s32AreaNo = s32AreaNo;
        m_strName = strName;
        m_s32Type = s32Type;
    }

    public int getAreaNo() {
        return m_s32AreaNo;
    }

    public String getName() {
        return m_strName;
    }

    public int getType() {
        return m_s32Type;
    }
}
