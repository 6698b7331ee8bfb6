package com.bean;

import java.util.List;

/**
 * Result of deleting a timed task of an IR remote (CmdIrTaskDel).
 *
 * A JSON reply of a smart gateway, filled by JsonUtil.stringToClass (Gson; field names are the
 * JSON keys): {"Id": gateway id, "Data": [{"Type": reply type, "RspIrTaskDel": {...}}]}.
 * The reply type is the request type with bit 0x80000000 set.
 */
public class RspIrTaskDelInfo {
    private String Id;
    private List<DataBean> Data;

    public String getId() {
        return Id;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private RspIrTaskDelBean RspIrTaskDel;

        public RspIrTaskDelBean getRspIrTaskDel() {
            return RspIrTaskDel;
        }

        public static class RspIrTaskDelBean {
            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
