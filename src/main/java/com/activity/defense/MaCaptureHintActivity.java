/*
 * Shows scanning instructions. The start button opens the capture screen in add-device mode and
 * then finishes this screen, so going back from the scanner skips it.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zendevel.R;

public class MaCaptureHintActivity extends MaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_capture_hint);
        setBackButton();
        setTitle(R.string.title_add_device);
        initView();
    }

    private void initView() {
        Button btnCaptureScanStart = (Button)findViewById(R.id.btn_capture_scan_start);
        btnCaptureScanStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MaCaptureHintActivity.this, MaCaptureActivity.class);
                // Without this extra, handleDecode would treat every scan as an error and close.
                intent.putExtra(MaCaptureActivity.ACTIVITY_CLASS, MaCaptureActivity.ACTIVITY_ADD_DEVICE);
                MaCaptureHintActivity.this.startActivity(intent);
                MaCaptureHintActivity.this.finish();
            }
        });
    }
}
