package com.bean;

import java.util.List;

/**
 * Result of adding an on/off task to a switch (CmdOnfTaskAdd).
 *
 * A JSON reply of a smart gateway, filled by JsonUtil.stringToClass (Gson; field names are the
 * JSON keys): {"Id": gateway id, "Data": [{"Type": reply type, "RspOnfTaskAdd": {...}}]}.
 * The reply type is the request type with bit 0x80000000 set.
 */
public class RspOnfTaskAddInfo {
    private String Id;
    private List<DataBean> Data;

    public String getId() {
        return Id;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private RspOnfTaskAddBean RspOnfTaskAdd;

        public RspOnfTaskAddBean getRspOnfTaskAdd() {
            return RspOnfTaskAdd;
        }

        public static class RspOnfTaskAddBean {
            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
