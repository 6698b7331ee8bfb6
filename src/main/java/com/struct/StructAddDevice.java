package com.struct;

import java.util.HashMap;

/**
 * One peripheral found while adding devices: its label map (DevType, Name, WlId, ZgbAddr ...)
 * and whether it is already added to the device.
 */
public class StructAddDevice {
    private HashMap<String, String> m_hmData;
    private boolean m_bIsAdd;

    public StructAddDevice() {
        m_hmData = new HashMap<String, String>();
        m_bIsAdd = false;
    }

    public HashMap<String, String> getMapData() {
        return m_hmData;
    }

    public void setMapData(HashMap<String, String> hmData) {
        m_hmData = hmData;
    }

    public boolean isAdd() {
        return m_bIsAdd;
    }

    public void setAdd(boolean bIsAdd) {
        m_bIsAdd = bIsAdd;
    }
}
