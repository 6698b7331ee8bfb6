package com.bean;

import java.util.List;

/**
 * Timed tasks of an IR remote (CmdIrTaskLst) and the most tasks it can hold. Wday holds
 * seven day flags, Sunday first.
 *
 * A JSON reply of a smart gateway, filled by JsonUtil.stringToClass (Gson; field names are the
 * JSON keys): {"Id": gateway id, "Data": [{"Type": reply type, "RspIrTaskLst": {...}}]}.
 * The reply type is the request type with bit 0x80000000 set.
 */
public class RspIrTaskLstInfo {
    private String Id;
    private List<DataBean> Data;

    public String getId() {
        return Id;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private RspIrTaskLstBean RspIrTaskLst;
        private int IrTaskMax;

        public RspIrTaskLstBean getRspIrTaskLst() {
            return RspIrTaskLst;
        }

        public int getIrTaskMax() {
            return IrTaskMax;
        }

        public static class RspIrTaskLstBean {
            private List<Task> Tasks;

            public List<Task> getTasks() {
                return Tasks;
            }

            public static class Task {
                private int Index;
                private int Type;
                private int Number;
                private String Time;
                private int[] Wday;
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

                public String getTime() {
                    return Time;
                }

                public int[] getWday() {
                    return Wday;
                }

                public String getName() {
                    return Name;
                }
            }
        }
    }
}
