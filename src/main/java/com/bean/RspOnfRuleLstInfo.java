package com.bean;

import java.util.List;

/**
 * Linkage rules of a switch (CmdOnfRuleLst) and the most rules it can hold. A rule turns switch
 * Number on (Action 1) or off (Action 0) Sec seconds after it fires.
 *
 * A JSON reply of a smart gateway, filled by JsonUtil.stringToClass (Gson; field names are the
 * JSON keys): {"Id": gateway id, "Data": [{"Type": reply type, "RspOnfRuleLst": {...}}]}.
 * The reply type is the request type with bit 0x80000000 set.
 */
public class RspOnfRuleLstInfo {
    private String Id;
    private List<DataBean> Data;

    public String getId() {
        return Id;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private RspOnfRuleLstBean RspOnfRuleLst;
        private int OnOffRuleMax;

        public RspOnfRuleLstBean getRspOnfRuleLst() {
            return RspOnfRuleLst;
        }

        public int getOnOffRuleMax() {
            return OnOffRuleMax;
        }

        public static class RspOnfRuleLstBean {
            private List<Rule> Rules;

            public List<Rule> getRules() {
                return Rules;
            }

            public static class Rule {
                private int Index;
                private int Number;
                private int Action;
                private int Sec;
                private String Name;

                public int getIndex() {
                    return Index;
                }

                public int getNumber() {
                    return Number;
                }

                public int getAction() {
                    return Action;
                }

                public int getSec() {
                    return Sec;
                }

                public String getName() {
                    return Name;
                }
            }
        }
    }
}
