/*
 * A wait dialog with its own style that shows one text message over a partly transparent
 * background.
 */
package com.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendevel.R;

public class LoadingDialog extends Dialog {
    private String m_strText;
    private TextView tv_text;

    public LoadingDialog(Context context) {
        super(context, R.style.loadingDialogStyle);
    }

    private LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The text is only stored here and reaches the TextView in onCreate, so call this before the
     * dialog is first shown; later calls do not change the visible text.
     */
    public void setText(String str) {
        m_strText = str;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_wait);

        tv_text = (TextView) findViewById(R.id.tv_text);
        tv_text.setText(m_strText);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayout);
        // 210 of 255 leaves the background about 82 percent opaque.
        linearLayout.getBackground().setAlpha(210);// 0~255透明度值 ,0为完全透明
    }
}
