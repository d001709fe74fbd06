/*
 * Handles outcomes for Retrofit calls whose body is used as it arrives. onFinish runs first, then
 * either onSuccess with the body and a fixed message, or onReqFailure with a code and text. A
 * failure that was not canceled also checks connectivity and calls onNoNet before the request
 * failure. The reporting hooks forward to NetErrorHelper with the context taken at construction.
 */
package cordova.plugin.bakaan.tmsfmap.nets;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrozo.zjweb.MyApp;

import cordova.plugin.bakaan.tmsfmap.utils.LogUtil;

import java.lang.ref.SoftReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 描述：retrofit响应体的通用处理策略
 * 注意：响应体为空时按失败处理。
 */
public abstract class MyBaseResponseCallBack<T> implements Callback<T> {
    private Context context;

    public MyBaseResponseCallBack(Context context) {
        SoftReference<Context> softReference = new SoftReference<Context>(context);
        this.context = softReference.get();
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // onFinish fires before the success or failure hook for every delivered response.
        onFinish();
        if (null != response && null != response.body()) {
            if (response.isSuccessful()) {
                try {
                    T body = response.body();
                    if (null == body) {
                        onReqFailure("14", "未知错误");
                    } else {
                        // The success message is always the same literal, since no envelope
                        // supplies one.
                        onSuccess(body, "成功");
                    }
                } catch (Exception e) {
                    if (LogUtil.isLog) {
                        onReqFailure("14", "未知错误" + e.toString());
                    } else {
                        onReqFailure("14", "未知错误");
                    }
                }
            } else {
                onReqFailure("14", "未知错误");
            }
        } else {
            onReqFailure("-2", "数据为空");
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Cancellation ends here without onFinish, so a canceled request gets no callback.
        if (call.isCanceled()) {
            return;
        }
        onFinish();
        // 联网错误处理
        if (!isNetworkConnected(MyApp.getContext())) {
            // The offline notice uses a literal text, and onReqFailure still runs after it.
            onNoNet("暂无网络");
        }
        onReqFailure(NetErrorHelper.getThrowableStateCode(t), NetErrorHelper.getThrowableStateString(t));
    }

    protected void onReqFailure(String errorno, String msg) {
        NetErrorHelper.onReqFailure(context, errorno, msg);
    }

    protected void onLoginFailure(Context context, String msg) {
        NetErrorHelper.onLoginFailure(context, msg);
    }

    protected void onNoNet(String msg) {
        NetErrorHelper.onNoNet(context, msg);
    }

    protected abstract void onSuccess(T data, String message);

    protected abstract void onFinish();

    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
}
