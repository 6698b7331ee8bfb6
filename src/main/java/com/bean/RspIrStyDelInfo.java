package com.bean;

import java.util.List;

/**
 * Result of deleting a learned device of an IR remote (CmdIrStyDel).
 *
 * A JSON reply of a smart gateway, filled by JsonUtil.stringToClass (Gson; field names are the
 * JSON keys): {"Id": gateway id, "Data": [{"Type": reply type, "RspIrStyDel": {...}}]}.
 * The reply type is the request type with bit 0x80000000 set.
 */
public class RspIrStyDelInfo {
    private String Id;
    private List<DataBean> Data;

    public String getId() {
        return Id;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private RspIrStyDelBean RspIrStyDel;

        public RspIrStyDelBean getRspIrStyDel() {
            return RspIrStyDel;
        }

        public static class RspIrStyDelBean {
            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
