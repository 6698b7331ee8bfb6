package com.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Devices of the gateway (CmdDevLst, reply type 0x82020004), each with its endpoints; App
 * of an endpoint is its kind (0 the gateway, 512 a switch ...). All nested classes are inner
 * classes and Serializable, so endpoints can be passed in an Intent.
 *
 * A JSON reply of a smart gateway, filled by JsonUtil.stringToClass (Gson; field names are the
 * JSON keys): {"Id": gateway id, "Data": [{"Type": reply type, "RspDevLst": {...}}]}.
 * The reply type is the request type with bit 0x80000000 set.
 */
public class RspDevLstInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String Id;
    private List<DataBean> Data;

    public String getId() {
        return Id;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public class DataBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private RspDevLstBean RspDevLst;

        public RspDevLstBean getRspDevLst() {
            return RspDevLst;
        }

        public class RspDevLstBean implements Serializable {
            private static final long serialVersionUID = 1L;
            private List<DevBean> Devs;

            public List<DevBean> getDevs() {
                return Devs;
            }

            public class DevBean implements Serializable {
                private static final long serialVersionUID = 1L;
                private List<EpBean> Eps;

                public List<EpBean> getEps() {
                    return Eps;
                }

                public class EpBean implements Serializable {
                    private static final long serialVersionUID = 1L;
                    private String Id;
                    private int App;

                    public String getId() {
                        return Id;
                    }

                    public int getApp() {
                        return App;
                    }

                    public void setApp(int app) {
                        this.App = app;
                    }
                }
            }
        }
    }
}
