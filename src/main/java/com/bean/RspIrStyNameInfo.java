package com.bean;

import java.util.List;

/**
 * Result of renaming a learned device of an IR remote (CmdIrStyName).
 *
 * A JSON reply of a smart gateway, filled by JsonUtil.stringToClass (Gson; field names are the
 * JSON keys): {"Id": gateway id, "Data": [{"Type": reply type, "RspIrStyName": {...}}]}.
 * The reply type is the request type with bit 0x80000000 set.
 */
public class RspIrStyNameInfo {
    private String Id;
    private List<DataBean> Data;

    public String getId() {
        return Id;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private RspIrStyNameBean RspIrStyName;

        public RspIrStyNameBean getRspIrStyName() {
            return RspIrStyName;
        }

        public static class RspIrStyNameBean {
            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
