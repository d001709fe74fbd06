package com.lorritor;

/**
 * One JSON POST: the target URL, the plain body, and the key, IV and salt that open an encrypted
 * "payload" in the answer. Log posts leave the three keys null.
 */
public class ApiRequest {

    public String url;
    public String body;
    public String decryptKey;
    public String decryptIv;
    public String decryptSalt;

    public ApiRequest(String url, String body) {
        this.url = url;
        this.body = body;
    }

    @Override
    public String toString() {
        // Leaves out the three decrypt keys, so a logged request does not show them.
        return "ApiRequest{url=" + url + ", body=" + body + "}";
    }
}
