/*
 * Shows the weight self-test screen with its layout, title and back button; initView is empty, so
 * the screen adds no other behaviour.
 */
package com.activity.defense;

import android.os.Bundle;

import com.zendevel.R;

/** 体重自测 */
public class MaBodyWeightActivity extends MaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_body_weight);
        setTitle(R.string.live_health_weight_self_test);
        setBackButton();
        initView();
    }

    private void initView() {

    }
}
