package com.tech.struct;

import java.util.HashMap;

/**
 * One row of the peripheral list grouped by device type: type 0 is the header of a group, type 1
 * a device. Both hold the label map of a device (DevType, DevNo, Name ...); a device row also
 * holds its index in the device list it came from.
 */
public class StructDeviceClassify {
    private int m_s32Type;                  // 0 header, 1 device
    private HashMap<String, Object> m_hmDevMap;
    private int m_s32DeviceInfo;            // index of the device in the source list

    public StructDeviceClassify() {
        m_s32Type = 0;
        m_hmDevMap = new HashMap<String, Object>();
        m_s32DeviceInfo = -1;
    }

    public int getType() {
        return m_s32Type;
    }

    public void setType(int s32Type) {
        m_s32Type = s32Type;
    }

    public HashMap<String, Object> getDevMap() {
        return m_hmDevMap;
    }

    public void setDevMap(HashMap<String, Object> hmDevMap) {
        m_hmDevMap = hmDevMap;
    }

    public void setDeviceInfo(int s32DeviceInfo) {
        m_s32DeviceInfo = s32DeviceInfo;
    }
}
