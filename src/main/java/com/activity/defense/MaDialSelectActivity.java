/*
 * Lets the user pick one of three watch faces on a BLE-connected watch and shows which one is
 * current. onCreate binds the views, takes the shared connection from MaApplication and queries
 * the current face. A tap on a thumbnail sends that face number, highlights the thumbnail in red
 * and queries again. The query callback then sets the large preview and the highlight to match the
 * face the watch reports, switching to the UI thread to do it.
 */
package com.activity.defense;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.crrepa.ble.conn.CRPBleConnection;
import com.crrepa.ble.conn.callback.CRPDeviceWatchFacesCallback;
import com.util.ViewUtil;

/**
 * 手表表盘选择界面
 */

public class MaDialSelectActivity extends MaBaseActivity {
    /**
     * Taken from the application in onCreate after initView, so the views exist before any query
     * result tries to update them.
     */
    private CRPBleConnection mBleConnection;

    /**
     * Large preview of the current face; it has no listener and changes only from query results.
     */
    private ImageView m_ivDesignate;    //指定表盘，一共3种
    private ImageView m_ivDial1;
    private ImageView m_ivDial2;
    private ImageView m_ivDial3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_dial_select);
        setTitle(R.string.live_health_dial_select);
        setBackButton();

        initView();

        mBleConnection = MaApplication.getCRPBleConnection();
        queryWatchFaces();
    }

    private void initView() {
        m_ivDesignate = (ImageView) findViewById(R.id.iv_designate);
        // All three thumbnails share one click listener, which tells them apart by view id.
        m_ivDial1 = (ImageView) ViewUtil.setViewListener(this, R.id.iv_dial1, m_OnClickListener);
        m_ivDial2 = (ImageView) ViewUtil.setViewListener(this, R.id.iv_dial2, m_OnClickListener);
        m_ivDial3 = (ImageView) ViewUtil.setViewListener(this, R.id.iv_dial3, m_OnClickListener);
    }

    //选择表盘
    private View.OnClickListener m_OnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_dial1:     //表盘1
                    // The highlight is set before the watch confirms anything; the query that
                    // follows redraws from the watch's answer, so if the watch reports a different
                    // face, that face ends up highlighted.
                    mBleConnection.sendWatchFaces((byte) 1);
                    m_ivDial1.setBackgroundColor(getResources().getColor(R.color.red));
                    m_ivDial2.setBackgroundColor(getResources().getColor(R.color.white));
                    m_ivDial3.setBackgroundColor(getResources().getColor(R.color.white));

                    queryWatchFaces();
                    break;
                case R.id.iv_dial2:     //表盘2
                    mBleConnection.sendWatchFaces((byte) 2);
                    m_ivDial1.setBackgroundColor(getResources().getColor(R.color.white));
                    m_ivDial2.setBackgroundColor(getResources().getColor(R.color.red));
                    m_ivDial3.setBackgroundColor(getResources().getColor(R.color.white));

                    queryWatchFaces();
                    break;
                case R.id.iv_dial3:     //表盘3
                    mBleConnection.sendWatchFaces((byte) 3);
                    m_ivDial1.setBackgroundColor(getResources().getColor(R.color.white));
                    m_ivDial2.setBackgroundColor(getResources().getColor(R.color.white));
                    m_ivDial3.setBackgroundColor(getResources().getColor(R.color.red));

                    queryWatchFaces();
                    break;
            }
        }
    };

    //查询当前表盘
    private void queryWatchFaces() {
        // The callback is not assumed to run on the main thread, so all view changes are posted
        // through runOnUiThread.
        mBleConnection.queryWatchFaces(new CRPDeviceWatchFacesCallback() {

            @Override
            public void onWatchFaces(final int type) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reported type other than 1, 2 or 3 leaves the preview and the
                        // highlights unchanged.
                        if (type == 1) {
                            m_ivDesignate.setBackground(getResources().getDrawable(R.drawable.bracelet_dev_dial1));
                            m_ivDial1.setBackgroundColor(getResources().getColor(R.color.red));
                            m_ivDial2.setBackgroundColor(getResources().getColor(R.color.white));
                            m_ivDial3.setBackgroundColor(getResources().getColor(R.color.white));
                        } else if (type == 2) {
                            m_ivDesignate.setBackground(getResources().getDrawable(R.drawable.bracelet_dev_dial2));
                            m_ivDial1.setBackgroundColor(getResources().getColor(R.color.white));
                            m_ivDial2.setBackgroundColor(getResources().getColor(R.color.red));
                            m_ivDial3.setBackgroundColor(getResources().getColor(R.color.white));
                        } else if (type == 3) {
                            m_ivDesignate.setBackground(getResources().getDrawable(R.drawable.bracelet_dev_dial3));
                            m_ivDial1.setBackgroundColor(getResources().getColor(R.color.white));
                            m_ivDial2.setBackgroundColor(getResources().getColor(R.color.white));
                            m_ivDial3.setBackgroundColor(getResources().getColor(R.color.red));
                        }
                    }
                });
            }
        });
    }
}
