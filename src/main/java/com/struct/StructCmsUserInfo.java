package com.struct;

/**
 * The platform account the video settings requests are made for.
 */
public class StructCmsUserInfo {
    private String m_strUserId;

    public String getUserId() {
        return m_strUserId;
    }

    public void setUserId(String strUserId) {
        m_strUserId = strUserId;
    }
}
