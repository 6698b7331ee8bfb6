package com.bean;

import java.util.List;

/**
 * Cloud code remotes of an IR remote (CmdIrCloudLst): the remotes whose codes come from the
 * cloud code library instead of being learned. Type is the device type, numbered as for the
 * learned devices (1 air conditioner ... 8 light).
 *
 * A JSON reply of a smart gateway, filled by JsonUtil.stringToClass (Gson; field names are the
 * JSON keys): {"Id": gateway id, "Data": [{"Type": reply type, "RspIrCloudLst": {...}}]}.
 * The reply type is the request type with bit 0x80000000 set.
 */
public class RspIrCloudLstInfo {
    private String Id;
    private List<DataBean> Data;

    public String getId() {
        return Id;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private RspIrCloudLstBean RspIrCloudLst;

        public RspIrCloudLstBean getRspIrCloudLst() {
            return RspIrCloudLst;
        }

        public static class RspIrCloudLstBean {
            private List<DevBean> Devs;

            public List<DevBean> getDevs() {
                return Devs;
            }

            public static class DevBean {
                private int Index;
                private int Type;
                private String Name;

                public int getIndex() {
                    return Index;
                }

                public int getType() {
                    return Type;
                }

                public String getName() {
                    return Name;
                }
            }
        }
    }
}
