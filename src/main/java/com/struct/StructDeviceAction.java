package com.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions a smart device offers (GetDevActList): for each action its function name, such as
 * "DevOn" or "MoveToLevel", and the action number to send when controlling the device.
 */
public class StructDeviceAction {
    private int m_s32DevNo;                     // device the actions belong to
    private List<DeviceAction> m_listAction;
    private String m_strErrNo;                  // bare Err value, "00" for success

    public StructDeviceAction() {
        m_s32DevNo = -1;
        m_listAction = new ArrayList<DeviceAction>();
    }

    public void setmDevNo(int s32DevNo) {
        m_s32DevNo = s32DevNo;
    }

    public List<DeviceAction> getActionList() {
        return m_listAction;
    }

    /**
     * Appends one action of a device.
     *
     * @param s32DevNo          device number
     * @param strActionName     function name, e.g. "DevOn"
     * @param s32ActionCmd      action number (DevActionNo)
     * @param s32StatusInt      numeric state of the action, -1 when not reported
     * @param strStatusStr      text state of the action, null when not reported
     * @param strActionAlias    name to show for the action
     */
    public void addDeviceAction(int s32DevNo, String strActionName, int s32ActionCmd,
                                int s32StatusInt, String strStatusStr, String strActionAlias) {
        m_listAction.add(new DeviceAction(s32DevNo, strActionName, s32ActionCmd, s32StatusInt,
                strStatusStr, strActionAlias));
    }

    public void setErrNo(String strErrNo) {
        m_strErrNo = strErrNo;
    }

    /**
     * One action of a device.
     */
    public static class DeviceAction {
        private int m_s32DevNo;
        private String m_strActionName;
        private int m_s32ActionCmd;
        private int m_s32StatusInt;
        private String m_strStatusStr;
        private String m_strActionAlias;
        private int m_s32MultiPointSel;     // sub device (point) the action is for, 0 for all

        public DeviceAction(int s32DevNo, String strActionName, int s32ActionCmd,
                            int s32StatusInt, String strStatusStr, String strActionAlias) {
            m_s32DevNo = s32DevNo;
            m_strActionName = strActionName;
            m_s32ActionCmd = s32ActionCmd;
            m_s32StatusInt = s32StatusInt;
            m_strStatusStr = strStatusStr;
            m_strActionAlias = strActionAlias;
            m_s32MultiPointSel = 0;
        }

        public String getActionName() {
            return m_strActionName;
        }

        public int getActionCmd() {
            return m_s32ActionCmd;
        }

        public void setMultiPointSel(int s32MultiPointSel) {
            m_s32MultiPointSel = s32MultiPointSel;
        }
    }
}
