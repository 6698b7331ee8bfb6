package com.bean;

import java.util.List;

/**
 * Keys of a learned device (CmdIrStyKeyLst) and the most keys it can hold.
 *
 * A JSON reply of a smart gateway, filled by JsonUtil.stringToClass (Gson; field names are the
 * JSON keys): {"Id": gateway id, "Data": [{"Type": reply type, "RspIrStyKeyLst": {...}}]}.
 * The reply type is the request type with bit 0x80000000 set.
 */
public class RspIrStyKeyLstInfo {
    private String Id;
    private List<DataBean> Data;

    public String getId() {
        return Id;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private RspIrStyKeyLstBean RspIrStyKeyLst;

        public RspIrStyKeyLstBean getRspIrStyKeyLst() {
            return RspIrStyKeyLst;
        }

        public static class RspIrStyKeyLstBean {
            private List<KeyBean> Keys;
            private int MaxStyKeys;

            public List<KeyBean> getKeys() {
                return Keys;
            }

            public int getMaxStyKeys() {
                return MaxStyKeys;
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
