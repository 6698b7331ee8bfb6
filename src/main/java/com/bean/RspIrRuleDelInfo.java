package com.bean;

import java.util.List;

/**
 * Result of deleting a linkage rule of an IR remote (CmdIrRuleDel).
 *
 * A JSON reply of a smart gateway, filled by JsonUtil.stringToClass (Gson; field names are the
 * JSON keys): {"Id": gateway id, "Data": [{"Type": reply type, "RspIrRuleDel": {...}}]}.
 * The reply type is the request type with bit 0x80000000 set.
 */
public class RspIrRuleDelInfo {
    private String Id;
    private List<DataBean> Data;

    public String getId() {
        return Id;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private RspIrRuleDelBean RspIrRuleDel;

        public RspIrRuleDelBean getRspIrRuleDel() {
            return RspIrRuleDel;
        }

        public static class RspIrRuleDelBean {
            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
