package com.bean;

import java.util.List;

/**
 * Result of deleting an on/off task of a switch (CmdOnfTaskDel).
 *
 * A JSON reply of a smart gateway, filled by JsonUtil.stringToClass (Gson; field names are the
 * JSON keys): {"Id": gateway id, "Data": [{"Type": reply type, "RspOnfTaskDel": {...}}]}.
 * The reply type is the request type with bit 0x80000000 set.
 */
public class RspOnfTaskDelInfo {
    private String Id;
    private List<DataBean> Data;

    public String getId() {
        return Id;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private RspOnfTaskDelBean RspOnfTaskDel;

        public RspOnfTaskDelBean getRspOnfTaskDel() {
            return RspOnfTaskDel;
        }

        public static class RspOnfTaskDelBean {
            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
