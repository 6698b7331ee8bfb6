package com.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Learned devices of an IR remote (CmdIrStyLst) and the most it can hold. A device is
 * Serializable so it can be passed in an Intent.
 *
 * A JSON reply of a smart gateway, filled by JsonUtil.stringToClass (Gson; field names are the
 * JSON keys): {"Id": gateway id, "Data": [{"Type": reply type, "RspIrStyLst": {...}}]}.
 * The reply type is the request type with bit 0x80000000 set.
 */
public class RspIrStyLstInfo {
    private String Id;
    private List<DataBean> Data;

    public String getId() {
        return Id;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private RspIrStyLstBean RspIrStyLst;

        public RspIrStyLstBean getRspIrStyLst() {
            return RspIrStyLst;
        }

        public static class RspIrStyLstBean {
            private List<DevBean> Devs;
            private int MaxStyDevs;

            public List<DevBean> getDevs() {
                return Devs;
            }

            public int getMaxStyDevs() {
                return MaxStyDevs;
            }

            public static class DevBean implements Serializable {
                private static final long serialVersionUID = 1L;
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
