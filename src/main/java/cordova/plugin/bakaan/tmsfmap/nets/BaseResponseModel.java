/*
 * Generic reply wrapper whose code is a String, so success is tested with equals("0"). T is fixed
 * by the Call type declared in MyApi, and that full generic Type is what RetrofitUtils hands to
 * FastJsonResponseBodyConverter.
 */
package cordova.plugin.bakaan.tmsfmap.nets;

/**
 * 描述：接口返回的统一外壳。code 为 "0" 时成功，data 为内容；"3" 为业务错误（errorBizCode），"4" 为登录失效。
 */
public class BaseResponseModel<T> {
    private String code;
    private String message;
    private String errorBizCode;
    private T data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getErrorBizCode() {
        return errorBizCode;
    }

    public void setErrorBizCode(String errorBizCode) {
        this.errorBizCode = errorBizCode;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
