/*
 * Converts dp to pixels using the display density, rounded: 10 dp at density 2.75 gives 28.
 */
package com.util;

import com.zendevel.MaApplication;

public class UiUtil {

    public static int dp2px(int dpVal) {
        float scale = MaApplication.getContext().getResources().getDisplayMetrics().density;
        return (int) (dpVal * scale + 0.5);
    }
}
