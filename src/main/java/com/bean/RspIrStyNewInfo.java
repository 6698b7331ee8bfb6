package com.bean;

import java.util.List;

/**
 * Result of adding a learned device to an IR remote (CmdIrStyNew).
 *
 * A JSON reply of a smart gateway, filled by JsonUtil.stringToClass (Gson; field names are the
 * JSON keys): {"Id": gateway id, "Data": [{"Type": reply type, "RspIrStyNew": {...}}]}.
 * The reply type is the request type with bit 0x80000000 set.
 */
public class RspIrStyNewInfo {
    private String Id;
    private List<DataBean> Data;

    public String getId() {
        return Id;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private RspIrStyNewBean RspIrStyNew;

        public RspIrStyNewBean getRspIrStyNew() {
            return RspIrStyNew;
        }

        public static class RspIrStyNewBean {
            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
