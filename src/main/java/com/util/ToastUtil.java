/*
 * Shows short toasts centred on screen and shifted down by 100 dp. The last toast is kept in a
 * static field, so each new tip cancels the previous one instead of queuing behind it.
 */
package com.util;

import android.view.Gravity;
import android.widget.Toast;

import com.zendevel.MaApplication;

/**
 * Toast工具类
 */
public class ToastUtil {
    /**
     * Shared by both overloads, so a string tip and a resource tip also cancel each other. The
     * field is null before the first call.
     */
    private static Toast m_toast;

    public static void showTips(String tips) {
        if (m_toast != null) {
            m_toast.cancel();
        }
        m_toast =Toast.makeText(MaApplication.getContext(),tips,Toast.LENGTH_SHORT);
        m_toast.setGravity(Gravity.CENTER, 0, ViewUtil.dp2px(100));
        m_toast.show();
    }

    public static void showTips(int tipsId) {
        if (m_toast != null) {
            m_toast.cancel();
        }
        m_toast = Toast.makeText(MaApplication.getContext(), MaApplication.getContext().getString(tipsId),Toast.LENGTH_SHORT);
        m_toast.setGravity(Gravity.CENTER,0,ViewUtil.dp2px(100));
        m_toast.show();
    }


}
