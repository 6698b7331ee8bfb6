package com.bean;

import java.util.List;

/**
 * Keys of a cloud code remote (CmdIrCloudKeyLst).
 *
 * A JSON reply of a smart gateway, filled by JsonUtil.stringToClass (Gson; field names are the
 * JSON keys): {"Id": gateway id, "Data": [{"Type": reply type, "RspIrCloudKeyLst": {...}}]}.
 * The reply type is the request type with bit 0x80000000 set.
 */
public class RspIrCloudKeyLstInfo {
    private String Id;
    private List<DataBean> Data;

    public String getId() {
        return Id;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private RspIrCloudKeyLstBean RspIrCloudKeyLst;

        public RspIrCloudKeyLstBean getRspIrCloudKeyLst() {
            return RspIrCloudKeyLst;
        }

        public static class RspIrCloudKeyLstBean {
            private List<KeyBean> Keys;

            public List<KeyBean> getKeys() {
                return Keys;
            }

            public static class KeyBean {
                private int Key;
                private String Name;

                public int getKey() {
                    return Key;
                }

                public String getName() {
                    return Name;
                }
            }
        }
    }
}
