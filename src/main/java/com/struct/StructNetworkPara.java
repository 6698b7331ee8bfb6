/*
 * Holds what a set request sends about a camera's network: the change mask plus one wired
 * interface block and one DNS block. The two nested types are plain holders of dotted-text
 * addresses and the DHCP flag, and the outer class only owns them, so a caller fills the parts it
 * changes and marks them in the mask.
 */
package com.struct;

/**
 * Network parameters of a camera: the wired interface (eth0) and DNS. The change mask tells the
 * device which parts a set request changes: 0x02 eth0, 0x20 DNS.
 */
public class StructNetworkPara {
    /**
     * Bit mask of the parts a set request changes; both parts together would be 0x02 | 0x20 =
     * 0x22, and 0 marks nothing.
     */
    private int m_s32ChangeInfo;
    private TypeNetworkDevice m_stEth0Config;
    private TypeNetworkDns m_stDns;

    /**
     * Starts with empty parts, so the getters return objects that can be filled in place until a
     * setter replaces them.
     */
    public StructNetworkPara() {
        m_s32ChangeInfo = 0;
        m_stEth0Config = new TypeNetworkDevice();
        m_stDns = new TypeNetworkDns();
    }

    public int getChangeInfo() {
        return m_s32ChangeInfo;
    }

    public void setChangeInfo(int s32ChangeInfo) {
        m_s32ChangeInfo = s32ChangeInfo;
    }

    public TypeNetworkDevice getEth0Config() {
        return m_stEth0Config;
    }

    /**
     * Replaces the whole block, and the new object is kept as given; passing null makes
     * getEth0Config return null.
     */
    public void setEth0Config(TypeNetworkDevice stEth0Config) {
        m_stEth0Config = stEth0Config;
    }

    public TypeNetworkDns getDns() {
        return m_stDns;
    }

    /**
     * Replaces the whole DNS block, and the new object is kept as given; passing null makes getDns
     * return null.
     */
    public void setDns(TypeNetworkDns stDns) {
        m_stDns = stDns;
    }

    /**
     * Settings of one network interface; addresses as dotted text.
     */
    public static class TypeNetworkDevice {
        private int m_s32Dhcp;          // 1 DHCP on, 0 fixed address
        private String m_strLocalIp;
        private String m_strMask;
        private String m_strGateWay;
        private String m_strMac;

        public int getDhcp() {
            return m_s32Dhcp;
        }

        public void setDhcp(int s32Dhcp) {
            m_s32Dhcp = s32Dhcp;
        }

        public String getLocalIp() {
            return m_strLocalIp;
        }

        public void setLocalIp(String strLocalIp) {
            m_strLocalIp = strLocalIp;
        }

        public String getMask() {
            return m_strMask;
        }

        public void setMask(String strMask) {
            m_strMask = strMask;
        }

        public String getGateWay() {
            return m_strGateWay;
        }

        public void setGateWay(String strGateWay) {
            m_strGateWay = strGateWay;
        }

        public String getMac() {
            return m_strMac;
        }

        public void setMac(String strMac) {
            m_strMac = strMac;
        }
    }

    /**
     * The two DNS servers.
     */
    public static class TypeNetworkDns {
        private String m_strMainDnsIp;
        private String m_strSubDnsIp;

        public String getMainDnsIp() {
            return m_strMainDnsIp;
        }

        public void setMainDnsIp(String strMainDnsIp) {
            m_strMainDnsIp = strMainDnsIp;
        }

        public String getSubDnsIp() {
            return m_strSubDnsIp;
        }

        public void setSubDnsIp(String strSubDnsIp) {
            m_strSubDnsIp = strSubDnsIp;
        }
    }
}
