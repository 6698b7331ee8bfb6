package com.struct;

import java.util.HashMap;

/**
 * One row of a settings list drawn by AdapterXmlParam. A row is either a device value written as
 * a typed XML string ("TYPE,params|value", for example "BOL|T" or "STR,32|name") under a label,
 * or, when that value is null, a row drawn from its type alone (titles and contents, a label map,
 * or a switch status).
 */
public class StructXmlParam {
    private int m_s32Type;                          // row type; rewritten while drawing
    private int m_s32DisplayType;                   // 101 draws title and value on two rows
    private String m_strXmlVal;                     // typed XML value, e.g. "S32,0,99|5"
    private String m_strLabel;                      // XML label the value belongs to, e.g. "Tel"
    private String m_strOptionName;                 // option name shown in front of the value
    private String[] m_arraySelectorNames;          // names of the choices of a TYP value
    private int m_s32SelPosition;                   // index of the chosen name, or row in a group
    private String m_strTitle;
    private String m_strContent;
    private String m_strTitle2;
    private String m_strContent2;
    private HashMap<String, String> m_hmLabel;      // whole label map of one list entry
    private String m_strSwitchStatusXmlVal;         // typed switch status, e.g. "S32,0,3|1"
    private boolean m_bBtnEnable;                   // state of the row's switch button
    private boolean m_bIsNumScale;                  // number shown divided by the scale
    private int m_s32NumScale = 1;                  // divisor used when the scale is on

    public StructXmlParam() {
        m_s32Type = 0;
        m_s32DisplayType = 0;
        m_s32SelPosition = 0;
        m_bBtnEnable = false;
        m_bIsNumScale = false;
    }

    public int getType() {
        return m_s32Type;
    }

    public void setType(int s32Type) {
        m_s32Type = s32Type;
    }

    public int getDisplayType() {
        return m_s32DisplayType;
    }

    public String getXmlVal() {
        return m_strXmlVal;
    }

    public void setXmlVal(String strXmlVal) {
        m_strXmlVal = strXmlVal;
    }

    public String getLabel() {
        return m_strLabel;
    }

    public void setLabel(String strLabel) {
        m_strLabel = strLabel;
    }

    public String getOptionName() {
        return m_strOptionName;
    }

    public void setOptionName(String strOptionName) {
        m_strOptionName = strOptionName;
    }

    public String[] getSelectorNames() {
        return m_arraySelectorNames;
    }

    public void setSelectorNames(String[] arraySelectorNames) {
        m_arraySelectorNames = arraySelectorNames;
    }

    public int getSelPosition() {
        return m_s32SelPosition;
    }

    public void setSelPosition(int s32SelPosition) {
        m_s32SelPosition = s32SelPosition;
    }

    public String getTitle() {
        return m_strTitle;
    }

    public void setTitle(String strTitle) {
        m_strTitle = strTitle;
    }

    public String getContent() {
        return m_strContent;
    }

    public void setContent(String strContent) {
        m_strContent = strContent;
    }

    public String getTitle2() {
        return m_strTitle2;
    }

    public void setTitle2(String strTitle2) {
        m_strTitle2 = strTitle2;
    }

    public String getContent2() {
        return m_strContent2;
    }

    public void setContent2(String strContent2) {
        m_strContent2 = strContent2;
    }

    public HashMap<String, String> getMapLabel() {
        return m_hmLabel;
    }

    public void setMapLabel(HashMap<String, String> hmLabel) {
        m_hmLabel = hmLabel;
    }

    public String getSwitchStatusXmlVal() {
        return m_strSwitchStatusXmlVal;
    }

    public void setSwitchStatusXmlVal(String strSwitchStatusXmlVal) {
        m_strSwitchStatusXmlVal = strSwitchStatusXmlVal;
    }

    public void setBtnEnable(boolean bBtnEnable) {
        m_bBtnEnable = bBtnEnable;
    }

    public boolean isNumScale() {
        return m_bIsNumScale;
    }

    public int getNumScale() {
        return m_s32NumScale;
    }
}
