package com.bean;

import java.util.List;

/**
 * Result of adding a linkage rule to a switch (CmdOnfRuleAdd).
 *
 * A JSON reply of a smart gateway, filled by JsonUtil.stringToClass (Gson; field names are the
 * JSON keys): {"Id": gateway id, "Data": [{"Type": reply type, "RspOnfRuleAdd": {...}}]}.
 * The reply type is the request type with bit 0x80000000 set.
 */
public class RspOnfRuleAddInfo {
    private String Id;
    private List<DataBean> Data;

    public String getId() {
        return Id;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private RspOnfRuleAddBean RspOnfRuleAdd;

        public RspOnfRuleAddBean getRspOnfRuleAdd() {
            return RspOnfRuleAdd;
        }

        public static class RspOnfRuleAddBean {
            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
