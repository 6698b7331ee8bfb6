package com.bean;

import java.util.List;

/**
 * Result of sending a key of a cloud code remote (CmdIrCloudKeySend).
 *
 * A JSON reply of a smart gateway, filled by JsonUtil.stringToClass (Gson; field names are the
 * JSON keys): {"Id": gateway id, "Data": [{"Type": reply type, "RspIrCloudKeySend": {...}}]}.
 * The reply type is the request type with bit 0x80000000 set.
 */
public class RspIrCloudKeySendInfo {
    private String Id;
    private List<DataBean> Data;

    public String getId() {
        return Id;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private RspIrCloudKeySendBean RspIrCloudKeySend;

        public RspIrCloudKeySendBean getRspIrCloudKeySend() {
            return RspIrCloudKeySend;
        }

        public static class RspIrCloudKeySendBean {
            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
