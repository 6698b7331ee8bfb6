package com.bean;

import java.util.List;

/**
 * Plain result of a control request (type 0x80000000): Status 0 is success.
 *
 * A JSON reply of a smart gateway, filled by JsonUtil.stringToClass (Gson; field names are the
 * JSON keys): {"Id": gateway id, "Data": [{"Type": reply type, "RspDef": {...}}]}.
 * The reply type is the request type with bit 0x80000000 set.
 */
public class RspDefInfo {
    private String Id;
    private List<DataBean> Data;

    public String getId() {
        return Id;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private RspDefBean RspDef;

        public RspDefBean getRspDef() {
            return RspDef;
        }

        public static class RspDefBean {
            private int Status;

            public int getStatus() {
                return Status;
            }
        }
    }
}
