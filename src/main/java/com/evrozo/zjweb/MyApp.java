/*
 * Initialises push, maps and analytics once per process. onCreate picks one push channel: Huawei
 * HMS when its package is installed, otherwise a launcher chosen by device brand for Xiaomi, OPPO
 * or Vivo, and none for other devices. It then starts the Baidu map SDK and the analytics SDKs.
 * sContext holds a process-wide Context for getContext.
 */
package com.evrozo.zjweb;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.huawei.android.hms.agent.HMSAgent;
import com.umeng.commonsdk.UMConfigure;

import cordova.plugin.bakaan.pushman.mi.TmsfXiaomiPushLauncher;
import cordova.plugin.bakaan.pushman.oppo.TmsfOppoPushLauncher;
import cordova.plugin.bakaan.pushman.vivopush.TmsfVivoPushLauncher;

import java.lang.reflect.Field;

import org.apache.cordova.LOG;

public class MyApp extends Application {
    private static final String BRAND_VIVO = "vivo";
    private static final String BRAND_HUAWEI = "huawei";
    private static final String BRAND_OPPO = "oppo";
    private static final String BRAND_XIAOMI = "xiaomi";
    private static Context sContext;
    private static final String HMS_PACKAGE = "com.huawei.hwid";

    /**
     * Setting sContext here makes getContext usable before onCreate runs; initialize can replace
     * it later.
     */
    public MyApp() {
        sContext = this;
    }

    /**
     * 大部分持久化连接，配置，初始化均需要放入onCreate方法中
     */
    @Override
    public void onCreate() {
        super.onCreate();

        final boolean bHasHMS = checkApkExist(this, HMS_PACKAGE);

        if (bHasHMS) {
            LOG.i("====","1111");
            HMSAgent.init(this);
        }else {
            LOG.i("====","222");
            // A huawei brand reaches this switch only when HMS is absent, and like an empty brand
            // it matches no case, so no push launcher starts.
            switch (brand()){
                case BRAND_XIAOMI:
                    TmsfXiaomiPushLauncher.init(this);
                    break;
                case BRAND_OPPO:
                    TmsfOppoPushLauncher.init(sContext);
                    break;
                case BRAND_VIVO:
                    TmsfVivoPushLauncher.init(this);
                    break;
            }
        }

        SDKInitializer.initialize(getApplicationContext());
        // Map coordinates are set to BD09LL, Baidu's latitude-longitude system.
        SDKInitializer.setCoordType(CoordType.BD09LL);

        //友盟应用基础组件
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        GrowingIO.startWithConfiguration(this, new Configuration()
                .setChannel("tmsf")
                .setRnMode(true)
                .setDebugMode(true));
    }

    public static void initialize(Context context) {
        sContext = context;
    }

    /**
     * Returns false for a null or empty name and when getApplicationInfo throws
     * NameNotFoundException; GET_UNINSTALLED_PACKAGES also lets it find packages removed with data
     * kept.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(
                    packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 获取手机brand，进行品牌机的判断
     */
    private static String brand() {
        // Loops over every public field of Build. For static fields the argument to get is
        // ignored, so both get calls read the current field's own value. Any value that lowercases
        // to vivo, huawei, oppo or xiaomi becomes the result, a later match overwrites an earlier
        // one, and no match leaves the empty string.
        String result = "";
        Field[] fields = Build.class.getFields();
        for (Field field : fields) {
            try {
                String name = field.getName();
                Object value = field.get(name);
                String brand = field.get("BRAND").toString();
                if (brand != null) {
                    brand = brand.toLowerCase();
                    if (BRAND_VIVO.equals(brand) || BRAND_HUAWEI.equals(brand) || BRAND_OPPO.equals(brand) || BRAND_XIAOMI.equals(brand)) {
                        result = brand;
                    }
                }

                field.get("MODEL").toString();
                Log.d("brand", "key:" + name + ":value:" + value);
            } catch (IllegalAccessException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        Log.e("PUSHCENTER", "push brand ---------->" + result);
        return result;
    }

    public static Context getContext() {
        return sContext;
    }
}
