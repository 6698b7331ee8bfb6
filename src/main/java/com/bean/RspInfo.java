package com.bean;

import java.util.List;

/**
 * The head of every JSON reply of a smart gateway, read first to learn which gateway answered and
 * what kind of reply it is: {"Id": gateway id, "Data": [{"Type": reply type, ...}]}. Filled by
 * JsonUtil.stringToClass (Gson; field names are the JSON keys). Type 0x80000000 is a plain result
 * (RspDefInfo); other replies carry the request type with bit 0x80000000 set.
 */
public class RspInfo {
    private String Id;
    private List<Data> Data;

    public String getId() {
        return Id;
    }

    public List<Data> getData() {
        return Data;
    }

    public static class Data {
        private long Type;

        public long getType() {
            return Type;
        }
    }
}
