package com.lorritor;

import android.util.Base64;

import com.lorritor.api.AuthBuilder;

import org.json.JSONObject;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wire form of a signed request: {"data": Base64 of the UTF-8 body, "sign": hex HMAC-SHA256 of
 * that Base64 text keyed with the partner's pub_key}. The result is plain ASCII.
 */
public class RequestSigner {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String sign(ApiRequest request) throws Exception {
        // NO_WRAP keeps the Base64 on one line, so the signed text equals the sent data field
        // exactly.
        String data = Base64.encodeToString(request.body.getBytes(UTF_8), Base64.NO_WRAP);
        JSONObject wire = new JSONObject();
        wire.put("data", data);
        // The MAC covers the Base64 text, not the raw body; the receiver must check it over the
        // same string.
        wire.put("sign", hmac(AuthBuilder.PUB_KEY, data));
        return wire.toString();
    }

    /**
     * Lower-case hex HMAC-SHA256; throws when the key is missing or empty.
     */
    static String hmac(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(UTF_8))) {
            // %02x on b & 0xff gives two digits per byte, 64 in all.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
