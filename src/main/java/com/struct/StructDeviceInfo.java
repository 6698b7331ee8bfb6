package com.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage information of a camera: one StructEavsBlockDevInfo per block device (TF card, disk).
 */
public class StructDeviceInfo {
    private List<StructEavsBlockDevInfo> m_listEavsBlockDevInfo;

    public StructDeviceInfo() {
        m_listEavsBlockDevInfo = new ArrayList<StructEavsBlockDevInfo>();
    }

    public List<StructEavsBlockDevInfo> getListEavsBlockDevInfo() {
        return m_listEavsBlockDevInfo;
    }
}
