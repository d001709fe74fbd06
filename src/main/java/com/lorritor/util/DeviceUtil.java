/*
 * Builds the device fingerprint and the JSON request each API call sends. createRequest parses the
 * bean's JSON and adds a header of AuthBuilder's static sign values plus the fingerprint from
 * putParams. It then attaches the random IV and salt to the request along with the key used to
 * decrypt the answer.
 */
package com.lorritor.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.lorritor.ApiRequest;
import com.lorritor.api.AuthBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Device fingerprint (fp_info) and the request every JSON API gets: the bean's body with a header
 * of the flow's sign values, and fresh IV and salt for the encrypted answer.
 */
public enum DeviceUtil {
    INSTANCE;

    private final SecureRandom random = new SecureRandom();

    /**
     * A stable id of this device, made from its build fields.
     */
    public String getDeviceId() {
        // nameUUIDFromBytes gives a name-based UUID, so the same manufacturer, model and build
        // fingerprint always yield the same id.
        String fields = Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(fields.getBytes()).toString();
    }

    public JSONObject putParams(Context context) throws JSONException {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        JSONObject fp = new JSONObject();
        fp.put("device_id", getDeviceId());
        fp.put("brand", Build.BRAND);
        fp.put("model", Build.MODEL);
        fp.put("os", "android");
        fp.put("os_version", Build.VERSION.RELEASE);
        fp.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
        fp.put("package", context.getPackageName());
        fp.put("sdk_version", Constants.VER_SDK);
        return fp;
    }

    public ApiRequest createRequest(Context context, String beanJson, String version, String apiName) throws JSONException {
        // beanJson must be a JSON object; any "header" key it already has is replaced.
        JSONObject root = new JSONObject(beanJson);
        // hex(16) gives 32 hex characters and hex(8) gives 16. Both are fresh for every request.
        String iv = hex(16);
        String salt = hex(8);
        JSONObject header = new JSONObject();
        header.put("partner_order_id", AuthBuilder.PARTNER_ORDER_NUMBER);
        header.put("pub_key", AuthBuilder.PUB_KEY);
        header.put("sign", AuthBuilder.SIGN);
        header.put("sign_time", AuthBuilder.SIGN_TIME);
        header.put("session_id", AuthBuilder.PACKAGE_SESSION_ID);
        header.put("notify_url", AuthBuilder.URL_NOTIFY);
        header.put("version", version);
        header.put("api", apiName);
        header.put("iv", iv);
        header.put("salt", salt);
        header.put("fp_info", putParams(context));
        root.put("header", header);
        ApiRequest request = new ApiRequest(Constants.getRequestUrl(apiName), root.toString());
        // The same IV and salt sent in the header are kept on the request for decrypting its
        // answer.
        request.decryptKey = AuthBuilder.PUB_KEY;
        request.decryptIv = iv;
        request.decryptSalt = salt;
        return request;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            // The & 0xff maps a signed byte to 0–255, so -1 prints as "ff" instead of a
            // sign-extended value.
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
