package com.struct;

import android.text.InputType;

/**
 * One row of a simple list drawn by AdapterSimpleEdit: a title, a content and a row type that
 * picks the row layout (1 text row, 2 switch, 7 entry, 8 choice, ...). A row is editable and
 * off (not selected) until told otherwise.
 */
public class StructEditItem {
    private String m_strTitle;
    private String m_strContent;
    private String m_strTitleSub;       // second title; also used as a tag of the row
    private String m_strContentSub;
    private int m_s32Type;
    private int m_s32Status;            // light state: 0 off, 1 on, 2 unknown
    private int m_s32TextInputType;     // input type of the content; bit 0x80 shows a password
    private boolean m_bIsEdit;          // whether the row may be edited
    private boolean m_bIsEnable;        // a switch row (type 2, 14) that is on
    private boolean m_bIsSelected;      // the chosen row of a choice list (type 8)

    /**
     * @param strTitle      标题
     * @param strContent    内容, may be null
     * @param s32Type       row type
     */
    public StructEditItem(String strTitle, String strContent, int s32Type) {
        m_strTitle = strTitle;
        m_strContent = strContent;
        m_s32Type = s32Type;
        m_s32Status = 0;
        m_s32TextInputType = InputType.TYPE_CLASS_TEXT;
        m_bIsEdit = true;
        m_bIsEnable = false;
        m_bIsSelected = false;
    }

    public String getTitle() {
        return m_strTitle;
    }

    public String getContent() {
        return m_strContent;
    }

    public void setContent(String strContent) {
        m_strContent = strContent;
    }

    public String getTitleSub() {
        return m_strTitleSub;
    }

    public void setTitleSub(String strTitleSub) {
        m_strTitleSub = strTitleSub;
    }

    public String getContentSub() {
        return m_strContentSub;
    }

    public int getType() {
        return m_s32Type;
    }

    public int getStatus() {
        return m_s32Status;
    }

    public int getTextInputType() {
        return m_s32TextInputType;
    }

    public boolean isEdit() {
        return m_bIsEdit;
    }

    public void setEdit(boolean bIsEdit) {
        m_bIsEdit = bIsEdit;
    }

    public boolean isEnable() {
        return m_bIsEnable;
    }

    public void setEnable(boolean bIsEnable) {
        m_bIsEnable = bIsEnable;
    }

    public boolean isSelected() {
        return m_bIsSelected;
    }

    public void setSelected(boolean bIsSelected) {
        m_bIsSelected = bIsSelected;
    }
}
