/*
 * Turns an answer's encrypted payload back into readable text; it keeps no state and is keyed only
 * by the three strings passed in.
 */
package com.lorritor;

import android.util.Base64;

import org.json.JSONException;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens the "payload" of an answer: Base64 of AES/CBC/PKCS5 cipher text, keyed with
 * SHA-256(key + salt), with the hex IV the request sent.
 */
public class PayloadDecryptor {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String decrypt(String payload, String key, String iv, String salt) throws JSONException {
        try {
            byte[] secret = MessageDigest.getInstance("SHA-256").digest((key + salt).getBytes(UTF_8));
            // Two hex digits make one byte, so a 32-digit IV gives the 16 bytes that AES/CBC
            // needs.
            byte[] ivBytes = new byte[iv.length() / 2];
            for (int i = 0; i < ivBytes.length; i++) {
                ivBytes[i] = (byte) Integer.parseInt(iv.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret, "AES"), new IvParameterSpec(ivBytes));
            return new String(cipher.doFinal(Base64.decode(payload, Base64.NO_WRAP)), UTF_8);
        } catch (Exception e) {
            // Bad hex, bad Base64, a wrong key or bad padding all surface as one JSONException, so
            // callers handle them like a malformed answer.
            throw new JSONException("payload not readable: " + e);
        }
    }
}
