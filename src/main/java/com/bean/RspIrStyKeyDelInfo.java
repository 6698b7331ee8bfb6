package com.bean;

import java.util.List;

/**
 * Result of deleting a key of a learned device (CmdIrStyKeyDel).
 *
 * A JSON reply of a smart gateway, filled by JsonUtil.stringToClass (Gson; field names are the
 * JSON keys): {"Id": gateway id, "Data": [{"Type": reply type, "RspIrStyKeyDel": {...}}]}.
 * The reply type is the request type with bit 0x80000000 set.
 */
public class RspIrStyKeyDelInfo {
    private String Id;
    private List<DataBean> Data;

    public String getId() {
        return Id;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private RspIrStyKeyDelBean RspIrStyKeyDel;

        public RspIrStyKeyDelBean getRspIrStyKeyDel() {
            return RspIrStyKeyDel;
        }

        public static class RspIrStyKeyDelBean {
            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
