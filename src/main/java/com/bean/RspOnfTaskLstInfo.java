package com.bean;

import java.util.List;

/**
 * On/off tasks of a switch (CmdOnfTaskLst) and the most tasks it can hold. Wday holds seven
 * day flags, Sunday first.
 *
 * A JSON reply of a smart gateway, filled by JsonUtil.stringToClass (Gson; field names are the
 * JSON keys): {"Id": gateway id, "Data": [{"Type": reply type, "RspOnfTaskLst": {...}}]}.
 * The reply type is the request type with bit 0x80000000 set.
 */
public class RspOnfTaskLstInfo {
    private String Id;
    private List<DataBean> Data;

    public String getId() {
        return Id;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private RspOnfTaskLstBean RspOnfTaskLst;
        private int OnOffTaskMax;

        public RspOnfTaskLstBean getRspOnfTaskLst() {
            return RspOnfTaskLst;
        }

        public int getOnOffTaskMax() {
            return OnOffTaskMax;
        }

        public static class RspOnfTaskLstBean {
            private List<Task> Tasks;

            public List<Task> getTasks() {
                return Tasks;
            }

            public static class Task {
                private int Index;
                private String OnTime;
                private String OffTime;
                private int[] Wday;
                private String Name;

                public int getIndex() {
                    return Index;
                }

                public String getOnTime() {
                    return OnTime;
                }

                public String getOffTime() {
                    return OffTime;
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
