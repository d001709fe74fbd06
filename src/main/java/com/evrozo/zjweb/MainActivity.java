/*
 * Hosts the Cordova web app inside a data-bound layout and sets up push, analytics and back-key
 * handling. onCreate sets the layout, starts analytics and loads launchUrl. It then connects to
 * Huawei push and fetches its token on a worker thread. makeWebView builds the Cordova web view
 * from the layout's tutorialView. The back key walks web history first, and otherwise needs two
 * presses within two seconds to leave.
 */
package com.evrozo.zjweb;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;

import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.evrozo.zjweb.databinding.ActivityMainBinding;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import cordova.plugin.bakaan.pushman.oppo.TmsfOppoPushService;
import cordova.plugin.bakaan.tmsfmap.utils.ToastUtil;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

public class MainActivity extends CordovaActivity {
    public static final int REQUEST_READ_PHONE_STATE = 1;

    public static String TAG = "MainActivitypppppp";

    ActivityMainBinding mBinding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before loadUrl below, because CordovaActivity builds the web view on first load
        // through makeWebView, which reads mBinding.tutorialView.
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_main);

        Bundle bundleExtra = getIntent().getExtras();
        // When launched with cdvStartInBackground set true, the task is sent to the back while
        // startup continues.
        if (bundleExtra != null && bundleExtra.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }

        //友盟
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        GrowingIO.startWithConfiguration(getApplication(), new Configuration()
                .setChannel("tmsf")
                .setRnMode(true)
                .setDebugMode(true));

        loadUrl(launchUrl);
        // Gives the launching intent to the OPPO push handler; onNewIntent does the same for
        // intents that arrive later.
        TmsfOppoPushService.onNotificationMessageClicked(this, getIntent());

        HMSAgent.connect(this, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                Log.d("hms", "HMS connect end:" + rst);
            }
        });
        // 获取token
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Running getToken on its own thread keeps onCreate from blocking on it; the
                // result is only logged.
                getToken();
            }
        }).start();

        // Asks only when the permission is not yet granted; the answer returns tagged with
        // REQUEST_READ_PHONE_STATE.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
        }

    }

    /**
     * 创建CordovaWebView
     */
    @Override
    protected CordovaWebView makeWebView() {
        // Wraps the layout's SystemWebView in the system engine, so the page renders inside the
        // data-bound layout.
        return new CordovaWebViewImpl(new SystemWebViewEngine(mBinding.tutorialView));
    }

    @Override
    protected void createViews() {
        // 视图已由数据绑定布局创建
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
        MobclickAgent.onPause(this);
    }

    /**
     * oppo推送相关
     */
    @Override
    protected void onNewIntent(Intent intent) {
        TmsfOppoPushService.onNotificationMessageClicked(this, intent);
    }


    /**
     * 获取华为token
     */
    private void getToken() {
        // 获取token
        Log.i("hms", "get token: begin");
        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rst) {
                Log.i("hms", "get token: end" + rst);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key in every branch. With no web history, a first press at 10000 ms
        // stores lastTime and shows the toast. A second press at 11500 ms is 1500 ms later, under
        // 2000, so the activity closes; a press at 12500 ms would instead only restart the count.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (appView != null) {
                if (appView.canGoBack()) {
                    ((SystemWebView) appView.getView()).goBack();
                } else {
                    long currentTime = new java.util.Date().getTime();
                    if (currentTime - lastTime < 2000) {
                        super.onBackPressed();
                    } else {
                        lastTime = currentTime;
                        ToastUtil.show(this, "再按一次退出");
                    }
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows it.
     */
    long lastTime;
}
