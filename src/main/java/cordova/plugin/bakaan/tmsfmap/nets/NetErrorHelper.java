/*
 * Turns a request failure into a string code and a message, and shows messages as toasts through
 * ToastUtil. The two mapping methods check the same exception types in the same order, so code and
 * message always match. An HttpException gives its HTTP status as text, such as "404" with 服务器错误.
 * A timeout gives "11", a connect or unknown-host failure "12", a fastjson parse error "13" and
 * anything else "14".
 */
package cordova.plugin.bakaan.tmsfmap.nets;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;

import cordova.plugin.bakaan.tmsfmap.utils.ToastUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * 描述：请求失败的错误码、提示文字和默认的界面处理（提示）
 */
public class NetErrorHelper {

    public static String getThrowableStateCode(Throwable t) {
        if (t instanceof HttpException) {
            return String.valueOf(((HttpException) t).code());
        } else if (t instanceof SocketTimeoutException) {
            return "11";
        } else if (t instanceof ConnectException || t instanceof UnknownHostException) {
            return "12";
        } else if (t instanceof JSONException) {
            return "13";
        }
        return "14";
    }

    public static String getThrowableStateString(Throwable t) {
        if (t instanceof HttpException) {
            return "服务器错误";
        } else if (t instanceof SocketTimeoutException) {
            return "连接超时";
        } else if (t instanceof ConnectException || t instanceof UnknownHostException) {
            return "连接服务器失败";
        } else if (t instanceof JSONException) {
            return "数据解析错误";
        }
        return "未知错误";
    }

    /**
     * A null or empty msg shows no toast; onLoginFailure and onNoNet pass msg to ToastUtil without
     * that check.
     */
    public static void onReqFailure(Context context, String code, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.show(context, msg);
        }
    }

    public static void onLoginFailure(Context context, String msg) {
        ToastUtil.show(context, msg);
    }

    public static void onNoNet(Context context, String msg) {
        ToastUtil.show(context, msg);
    }
}
