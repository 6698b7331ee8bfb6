/*
 * Shows a web map in a WebView and offers to launch the installed map client through a
 * confirmation dialog. MaApplication's location service is set up in onCreate, started on every
 * resume and stopped in onStop. The first resume that finds the client package installed shows the
 * dialog once. After that, only the title-bar button opens it, and that button shows a toast when
 * the client is not installed. The dialog's allow and reject buttons share one click listener with
 * the title-bar button, and onDestroy dismisses any open dialog and destroys the WebView.
 */
package com.activity.defense;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.util.ToastUtil;
import com.util.ViewUtil;

public class MaMapNavigationActivity extends MaBaseActivity {

    public final static int REQUEST_SELECT_FILE = 100;

    private Button m_btnRight;
    private WebView m_wvWebView;
    private RelativeLayout m_rlProgress;

    /**
     * The page loaded into the WebView. Its host is also the only host that isMapOrigin lets use
     * geolocation.
     */
    private String m_strUrl = "https://map.baidu.com/mobile/webapp/index/index/foo=bar/vt=map&traffic=on";
    private String m_strBaidu = "com.baidu.BaiduMap";
    /**
     * Starts true and is cleared at the first automatic prompt, so later resumes do not prompt
     * again.
     */
    private boolean m_isInstall = true;

    private AlertDialog m_dialog;

    private OnClickListener m_onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_right:
                    if (isInstallByread(m_strBaidu)) {
                        dialogNavigationPrompting();
                    } else {
                        ToastUtil.showTips(getResources().getString(R.string.all_no_baidu_map_client_installed));
                    }
                    break;
                case R.id.btn_allow:
                    // The dialog is closed before launching. The client is started through its URI
                    // scheme, and a failure to start, such as no app handling the URI, is caught
                    // and only printed.
                    m_dialog.dismiss();
                    try {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse("baidumap://map?"));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.btn_reject:
                    m_dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MaApplication.initLbs();
        setContentView(R.layout.activity_ma_map_navigation);
        setTitle(R.string.my_car_map_navigation);
        setBackButton();
        initView();
        setWebView();
    }

    @Override
    protected void onResume() {
        MaApplication.startLbs();
        // 安装百度地图客户端并启动提示导航
        if (isInstallByread(m_strBaidu) && m_isInstall) {
            // Cleared before the dialog is shown, so the automatic prompt happens at most once per
            // activity instance.
            m_isInstall = false;
            dialogNavigationPrompting();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        MaApplication.stopLbs();
        super.onStop();
    }

    /**
     * Called both by the title-bar button and by the automatic prompt in onResume.
     */
    private boolean isInstallByread(String packageName) {
        // Presence is judged by the package manager: another app's data directory is not visible
        // to this app.
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void initView() {
        m_wvWebView = (WebView) findViewById(R.id.wv_web_view);
        m_rlProgress = (RelativeLayout) findViewById(R.id.rl_progress);

        m_btnRight = (Button) findViewById(R.id.btn_right);
        m_btnRight.setVisibility(View.VISIBLE);
        m_btnRight.setOnClickListener(m_onClickListener);
        m_btnRight.setText(getResources().getString(R.string.all_map_navigation));
    }

    @SuppressLint({"SetJavaScriptEnabled", "ObsoleteSdkInt"})
    private void setWebView() {
        WebSettings settings = m_wvWebView.getSettings();
        settings.setDatabaseEnabled(true);
        m_wvWebView.setFocusable(true);
        m_wvWebView.requestFocus();

        // Private app directory named database, created by getDir if it is absent, and passed
        // below as the geolocation database path.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

        // 是否使用缓存
        m_wvWebView.getSettings();
        // LOAD_CACHE_ELSE_NETWORK serves cached resources even when they are expired, and goes to
        // the network only when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // 是否阻塞加载网络图片 协议http or https
        settings.setBlockNetworkImage(false);
        // 自动加载图片
        settings.setLoadsImagesAutomatically(true);

        settings.setPluginState(WebSettings.PluginState.ON);
        // 禁用网页放大功能
        settings.setSupportZoom(false);
        // 启用JavaScript支持
        settings.setJavaScriptEnabled(true);
        // 支持多窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 启用地理定位
        settings.setGeolocationEnabled(true);
        // 设置定位的数据库路径
        settings.setGeolocationDatabasePath(dir);

        // 启用DomStorage - localStorage
        settings.setDomStorageEnabled(true);
        settings.setNeedInitialFocus(false);
        settings.setUseWideViewPort(true);

        settings.setDefaultTextEncodingName("utf-8");
        settings.setAllowContentAccess(true);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        WebViewClient myWebViewClient = new WebViewClient();
        m_wvWebView.setWebViewClient(myWebViewClient);
        m_wvWebView.loadUrl(m_strUrl);
        m_wvWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location to the asking origin only when isMapOrigin accepts it. Retain is
                // false, so the decision is not stored and each prompt is decided again.
                callback.invoke(origin, isMapOrigin(origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
    }

    /**
     * Accepts an origin only if its scheme is https and its host equals the host of m_strUrl,
     * ignoring case. An http origin for that host, any other host, or null is refused.
     */
    private boolean isMapOrigin(String origin) {
        if (origin == null) {
            return false;
        }
        Uri uriOrigin = Uri.parse(origin);
        Uri uriMap = Uri.parse(m_strUrl);
        return "https".equalsIgnoreCase(uriOrigin.getScheme())
                && uriMap.getHost() != null
                && uriMap.getHost().equalsIgnoreCase(uriOrigin.getHost());
    }

    /**
     * Builds a fresh dialog on each call and keeps it in m_dialog, which the allow and reject
     * handlers and onDestroy dismiss.
     */
    protected void dialogNavigationPrompting() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_navigation_prompting, null);

        ViewUtil.setViewListener(view, R.id.btn_allow, m_onClickListener);
        ViewUtil.setViewListener(view, R.id.btn_reject, m_onClickListener);

        m_dialog = builder.create();
        m_dialog.setView(view, 0, 0, 0, 0);
        m_dialog.show();
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void onDestroy() {
        // An open dialog is dismissed before the activity goes away so its window is not leaked.
        // The WebView's child views are removed before destroy releases it.
        if (m_dialog != null && m_dialog.isShowing()) {
            m_dialog.dismiss();
        }
        m_wvWebView.removeAllViews();
        m_wvWebView.destroy();
        super.onDestroy();
    }

}
