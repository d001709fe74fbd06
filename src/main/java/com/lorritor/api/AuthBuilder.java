package com.lorritor.api;

import android.app.Activity;
import android.content.Intent;

import com.lorritor.component.AuthComponent;
import com.lorritor.ui.SuperActivity;

import java.util.ArrayList;

/**
 * Starts an identity-check flow: keeps the partner's sign values for every request of the flow,
 * the ordered steps, and the listener that gets each step's result.
 */
public class AuthBuilder {

    /**
     * Static: every request of the flow reads these, and a new AuthBuilder replaces the previous
     * flow's values for the whole process.
     */
    public static String PARTNER_ORDER_NUMBER;
    public static String PUB_KEY;
    public static String SIGN_TIME;
    public static String SIGN;
    public static String URL_NOTIFY;
    public static String PACKAGE_SESSION_ID;
    public static String ID_NAME;
    public static String ID_NO;
    /**
     * Subtracted from the ID card focus threshold, e.g. 2 to accept slightly softer frames.
     */
    public static float FOCUS_SCORE_OFFSET = 0f;

    /**
     * Static too, so the screens reach it through getListener; it does not travel in the Intent.
     */
    private static OnResultCallListener listener;

    private final ArrayList<AuthComponent> components = new ArrayList<>();

    public AuthBuilder(String partner_order_id, String pub_key, String sign_time, String sign, OnResultCallListener listener) {
        PARTNER_ORDER_NUMBER = partner_order_id;
        PUB_KEY = pub_key;
        SIGN_TIME = sign_time;
        SIGN = sign;
        // Cleared so that a flow without setUrlNotify does not reuse the last flow's address.
        URL_NOTIFY = null;
        // a new flow starts without the session and the person of the last one
        PACKAGE_SESSION_ID = null;
        ID_NAME = null;
        ID_NO = null;
        AuthBuilder.listener = listener;
    }

    public static OnResultCallListener getListener() {
        return listener;
    }

    public AuthBuilder setUrlNotify(String url) {
        URL_NOTIFY = url;
        return this;
    }

    public AuthBuilder addFollow(AuthComponent component) {
        components.add(component);
        return this;
    }

    public AuthBuilder start(Activity activity) {
        Intent intent = new Intent(activity, SuperActivity.class);
        // Steps are parcelled in the order added. SuperActivity gets copies, so changes made after
        // start do not reach it.
        intent.putParcelableArrayListExtra(SuperActivity.EXTRA_COMPONENTS, components);
        activity.startActivity(intent);
        return this;
    }
}
