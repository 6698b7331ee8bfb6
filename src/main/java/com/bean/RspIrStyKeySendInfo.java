package com.bean;

import java.util.List;

/**
 * Result of sending a key of a learned device (CmdIrStyKeySend).
 *
 * A JSON reply of a smart gateway, filled by JsonUtil.stringToClass (Gson; field names are the
 * JSON keys): {"Id": gateway id, "Data": [{"Type": reply type, "RspIrStyKeySend": {...}}]}.
 * The reply type is the request type with bit 0x80000000 set.
 */
public class RspIrStyKeySendInfo {
    private String Id;
    private List<DataBean> Data;

    public String getId() {
        return Id;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private RspIrStyKeySendBean RspIrStyKeySend;

        public RspIrStyKeySendBean getRspIrStyKeySend() {
            return RspIrStyKeySend;
        }

        public static class RspIrStyKeySendBean {
            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
