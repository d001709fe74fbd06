package com.lorritor.util;

/**
 * Settings of the SDK. The identity server and log service addresses point at this machine's
 * stand-in; a caller or test sets them before a flow starts.
 */
public class Constants {

    /**
     * Sent as sdk_version in every fp_info.
     */
    public static final String VER_SDK = "4.2.0";

    /**
     * Base URL of the identity-check server; each API name is appended to it.
     */
    public static String URL_BASE = "http://127.0.0.1:8095/";

    /**
     * Log service URLs; %s is the partner's pub_key.
     */
    public static String URL_LOG = "http://127.0.0.1:8095/log/post_log/%s";
    /**
     * Each %s is filled with String.format, so the URL needs exactly one placeholder.
     */
    public static String URL_LOG_CLOCK = "http://127.0.0.1:8095/log/clock/%s";

    /**
     * The name is appended with nothing between, so URL_BASE must end with "/".
     */
    public static String getRequestUrl(String apiName) {
        return URL_BASE + apiName;
    }
}
