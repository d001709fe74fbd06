/*
 * Handles Retrofit replies wrapped in BaseResponseModel by passing each outcome to one of a few
 * hooks. onFinish runs first for every delivered response and for every failure that was not
 * canceled. The envelope code then chooses between onSuccess, onLoginFailure and onReqFailure. The
 * failure, login and no-network hooks forward to NetErrorHelper with the context taken at
 * construction, and subclasses supply onSuccess and onFinish.
 */
package cordova.plugin.bakaan.tmsfmap.nets;

import android.content.Context;
import android.text.TextUtils;

import com.evrozo.zjweb.MyApp;
import com.evrozo.zjweb.R;

import cordova.plugin.bakaan.tmsfmap.utils.LogUtil;

import java.lang.ref.SoftReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseResponseModelCallBack<T> implements Callback<BaseResponseModel<T>> {
    private Context context;

    public BaseResponseModelCallBack(Context context) {
        SoftReference<Context> softReference = new SoftReference<Context>(context);
        this.context = softReference.get();
    }

    @Override
    public void onResponse(Call<BaseResponseModel<T>> call, Response<BaseResponseModel<T>> response) {
        onFinish();
        if (null != response && null != response.body()) {
            if (response.isSuccessful()) {
                try {
                    BaseResponseModel model = response.body();
                    // Any exception thrown from checkState, including one from a subclass's
                    // onSuccess, is reported as code 14. The exception text is added only when
                    // LogUtil.isLog is set.
                    checkState(model);
                } catch (Exception e) {
                    if (LogUtil.isLog) {
                        onReqFailure("14", "未知错误" + e);
                    } else {
                        onReqFailure("14", "未知错误");
                    }
                }
            } else {
                onReqFailure("14", "未知错误");
            }
        } else {
            // A missing response or body is reported as -2 before the HTTP status is checked.
            onReqFailure("-2", "数据为空");
        }
    }

    @Override
    public void onFailure(Call<BaseResponseModel<T>> call, Throwable t) {
        // A canceled call returns here, so neither onFinish nor any failure hook runs.
        if (call.isCanceled()) {
            return;
        }
        onFinish();
        // 联网错误处理
        if (!NetUtils.isNetworkConnected(MyApp.getContext())) {
            // When offline, onNoNet fires and onReqFailure still follows with the throwable's
            // code.
            onNoNet(MyApp.getContext().getString(R.string.no_net));
        }
        onReqFailure(NetErrorHelper.getThrowableStateCode(t), NetErrorHelper.getThrowableStateString(t));
    }

    /**
     * Codes are compared as strings. "0" with data calls onSuccess, and "0" with null data gives
     * -2. "4" calls onLoginFailure, and "3" reports getErrorBizCode. Any other code, for example
     * "7", is passed on unchanged with the message.
     */
    protected void checkState(BaseResponseModel model) {
        String messageCode = model.getCode();
        if (TextUtils.equals(messageCode, "0")) {
            // code为0代表接口成功返回数据，若为0。就准备解析数据
            Object responseData = model.getData();
            if (null == responseData) {
                onReqFailure("-2", MyApp.getContext().getString(R.string.net_data_is_null));
            } else {
                onSuccess((T) responseData, model.getMessage());
            }
        } else if (TextUtils.equals(messageCode, "4")) {
            onLoginFailure(context, context.getString(R.string.login_fail));
        } else {
            // code为3时为业务错误，使用业务错误码
            if (TextUtils.equals(messageCode, "3")) {
                onReqFailure(model.getErrorBizCode(), model.getMessage());
            } else {
                onReqFailure(model.getCode(), model.getMessage());
            }
        }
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

}
