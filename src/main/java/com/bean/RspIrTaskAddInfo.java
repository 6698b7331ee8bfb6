package com.bean;

import java.util.List;

/**
 * Result of adding a timed task to an IR remote (CmdIrTaskAdd).
 *
 * A JSON reply of a smart gateway, filled by JsonUtil.stringToClass (Gson; field names are the
 * JSON keys): {"Id": gateway id, "Data": [{"Type": reply type, "RspIrTaskAdd": {...}}]}.
 * The reply type is the request type with bit 0x80000000 set.
 */
public class RspIrTaskAddInfo {
    private String Id;
    private List<DataBean> Data;

    public String getId() {
        return Id;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private RspIrTaskAddBean RspIrTaskAdd;

        public RspIrTaskAddBean getRspIrTaskAdd() {
            return RspIrTaskAdd;
        }

        public static class RspIrTaskAddBean {
            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
