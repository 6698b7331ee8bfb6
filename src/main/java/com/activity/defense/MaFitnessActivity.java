/*
 * Shows the fitness screen layout with its title and a back button.
 */
package com.activity.defense;

import android.os.Bundle;

import com.zendevel.R;

public class MaFitnessActivity extends MaBaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_fitness);
        setTitle(R.string.live_health_fitness);
        setBackButton();
        initView();
    }

    private void initView(){

    }
}
