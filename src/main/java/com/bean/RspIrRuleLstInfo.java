package com.bean;

import java.util.List;

/**
 * Linkage rules of an IR remote (CmdIrRuleLst) and the most rules it can hold.
 *
 * A JSON reply of a smart gateway, filled by JsonUtil.stringToClass (Gson; field names are the
 * JSON keys): {"Id": gateway id, "Data": [{"Type": reply type, "RspIrRuleLst": {...}}]}.
 * The reply type is the request type with bit 0x80000000 set.
 */
public class RspIrRuleLstInfo {
    private String Id;
    private List<DataBean> Data;

    public String getId() {
        return Id;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private RspIrRuleLstBean RspIrRuleLst;
        private int IrRuleMax;

        public RspIrRuleLstBean getRspIrRuleLst() {
            return RspIrRuleLst;
        }

        public int getIrRuleMax() {
            return IrRuleMax;
        }

        public static class RspIrRuleLstBean {
            private List<Rule> Rules;

            public List<Rule> getRules() {
                return Rules;
            }

            public static class Rule {
                private int Index;
                private int Type;
                private int Number;
                private int Sec;
                private String Name;

                public int getIndex() {
                    return Index;
                }

                public int getType() {
                    return Type;
                }

                public int getNumber() {
                    return Number;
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
