package com.struct;

/**
 * One block device (TF card, disk) of a camera: size and free space in MB, and its state, an
 * index into the HddStatusName names.
 */
public class StructEavsBlockDevInfo {
    private int m_s32Capacity;      // MB
    private int m_s32FreeSpace;     // MB
    private byte m_s8Exist;         // state, e.g. 0 none, 1 present

    public StructEavsBlockDevInfo(int s32Capacity, int s32FreeSpace, byte s8Exist) {
        m_s32Capacity = s32Capacity;
        m_s32FreeSpace = s32FreeSpace;
        m_s8Exist = s8Exist;
    }

    public int getCapacity() {
        return m_s32Capacity;
    }

    public int getFreeSpace() {
        return m_s32FreeSpace;
    }

    public byte getExist() {
        return m_s8Exist;
    }
}
