package com.struct;

/**
 * Image parameters of a camera, one ChannelPara per video channel. The change mask tells the
 * device which parts a set request changes: bit 0 the channel image parameters.
 */
public class StructCameraPara {
    private int m_s32ChangeInfo1;               // change mask, bit 0: channel image parameters
    private ChannelPara[] m_arrayChannelPara;

    /**
     * @param s32ChannelNum number of video channels, at least 1
     */
    public StructCameraPara(int s32ChannelNum) {
        if (s32ChannelNum < 1) {
            s32ChannelNum = 1;
        }
        m_s32ChangeInfo1 = 0;
        m_arrayChannelPara = new ChannelPara[s32ChannelNum];
        for (int i = 0; i < s32ChannelNum; i++) {
            m_arrayChannelPara[i] = new ChannelPara();
        }
    }

    public int getChangeInfo1() {
        return m_s32ChangeInfo1;
    }

    public void setChangeInfo1(int s32ChangeInfo1) {
        m_s32ChangeInfo1 = s32ChangeInfo1;
    }

    public ChannelPara[] getChannelPara() {
        return m_arrayChannelPara;
    }

    /**
     * Image parameters of one channel.
     */
    public static class ChannelPara {
        private int m_s32Mirror;    // picture orientation: 0 normal, then mirror and flip modes

        public int getMirror() {
            return m_s32Mirror;
        }

        public void setMirror(int s32Mirror) {
            m_s32Mirror = s32Mirror;
        }
    }
}
