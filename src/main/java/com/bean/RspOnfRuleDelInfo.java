package com.bean;

import java.util.List;

/**
 * Result of deleting a linkage rule of a switch (CmdOnfRuleDel).
 *
 * A JSON reply of a smart gateway, filled by JsonUtil.stringToClass (Gson; field names are the
 * JSON keys): {"Id": gateway id, "Data": [{"Type": reply type, "RspOnfRuleDel": {...}}]}.
 * The reply type is the request type with bit 0x80000000 set.
 */
public class RspOnfRuleDelInfo {
    private String Id;
    private List<DataBean> Data;

    public String getId() {
        return Id;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private RspOnfRuleDelBean RspOnfRuleDel;

        public RspOnfRuleDelBean getRspOnfRuleDel() {
            return RspOnfRuleDel;
        }

        public static class RspOnfRuleDelBean {
            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
