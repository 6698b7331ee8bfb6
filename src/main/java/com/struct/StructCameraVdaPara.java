package com.struct;

/**
 * Video detection parameters of a camera, one motion detection setup per channel. The change
 * mask tells the device which parts a set request changes: bit 0 the motion detection setup.
 */
public class StructCameraVdaPara {
    private int m_s32Changeinfo1;   // change mask, bit 0: motion detection setup
    private MdSetup[] m_arrayMdChn;

    /**
     * @param s32ChannelNum number of video channels, at least 1
     */
    public StructCameraVdaPara(int s32ChannelNum) {
        if (s32ChannelNum < 1) {
            s32ChannelNum = 1;
        }
        m_s32Changeinfo1 = 0;
        m_arrayMdChn = new MdSetup[s32ChannelNum];
        for (int i = 0; i < s32ChannelNum; i++) {
            m_arrayMdChn[i] = new MdSetup();
        }
    }

    public int getChangeinfo1() {
        return m_s32Changeinfo1;
    }

    public void setChangeinfo1(int s32Changeinfo1) {
        m_s32Changeinfo1 = s32Changeinfo1;
    }

    public MdSetup[] getMdChn() {
        return m_arrayMdChn;
    }

    public void setMdChn(MdSetup[] arrayMdChn) {
        m_arrayMdChn = arrayMdChn;
    }

    /**
     * Motion detection setup of one channel.
     */
    public static class MdSetup {
        private byte m_s8MDSwitch;  // 1 on, 0 off

        public byte getMDSwitch() {
            return m_s8MDSwitch;
        }

        public void setMDSwitch(byte s8MDSwitch) {
            m_s8MDSwitch = s8MDSwitch;
        }
    }
}
