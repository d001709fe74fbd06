/*
 * Adds no logic: it passes the context straight to MyBaseResponseCallBack and returns its answer.
 */
package cordova.plugin.bakaan.tmsfmap.nets;

import android.content.Context;

/**
 * 描述：网络状态工具
 */
public class NetUtils {
    /**
     * 判断网络是否连接（与 MyBaseResponseCallBack.isNetworkConnected 相同）
     */
    public static boolean isNetworkConnected(Context context) {
        return MyBaseResponseCallBack.isNetworkConnected(context);
    }
}
