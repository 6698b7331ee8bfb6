package com.bean;

import java.util.List;

/**
 * Result of learning a key of a learned device (CmdIrStyKey).
 *
 * A JSON reply of a smart gateway, filled by JsonUtil.stringToClass (Gson; field names are the
 * JSON keys): {"Id": gateway id, "Data": [{"Type": reply type, "RspIrStyKey": {...}}]}.
 * The reply type is the request type with bit 0x80000000 set.
 */
public class RspIrStyKeyInfo {
    private String Id;
    private List<DataBean> Data;

    public String getId() {
        return Id;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private RspIrStyKeyBean RspIrStyKey;

        public RspIrStyKeyBean getRspIrStyKey() {
            return RspIrStyKey;
        }

        public static class RspIrStyKeyBean {
            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
