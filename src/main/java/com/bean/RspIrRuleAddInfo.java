package com.bean;

import java.util.List;

/**
 * Result of adding a linkage rule to an IR remote (CmdIrRuleAdd).
 *
 * A JSON reply of a smart gateway, filled by JsonUtil.stringToClass (Gson; field names are the
 * JSON keys): {"Id": gateway id, "Data": [{"Type": reply type, "RspIrRuleAdd": {...}}]}.
 * The reply type is the request type with bit 0x80000000 set.
 */
public class RspIrRuleAddInfo {
    private String Id;
    private List<DataBean> Data;

    public String getId() {
        return Id;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private RspIrRuleAddBean RspIrRuleAdd;

        public RspIrRuleAddBean getRspIrRuleAdd() {
            return RspIrRuleAdd;
        }

        public static class RspIrRuleAddBean {
            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
