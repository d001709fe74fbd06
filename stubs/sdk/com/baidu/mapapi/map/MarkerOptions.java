// Stand-in for the Baidu map SDK's marker options: position, icon, extra info and animation period.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    LatLng position;
    BitmapDescriptor icon;
    Bundle extraInfo;
    /**
     * The period is stored but never handed to the Marker here, so nothing animates, unlike the
     * SDK, where it sets how many frames pass between icon changes.
     */
    int period = 20;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public MarkerOptions period(int period) {
        this.period = period;
        return this;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    @Override
    Overlay create(BaiduMap map) {
        if (position == null || icon == null) {
            throw new IllegalArgumentException("marker's position and icon can not be null");
        }
        return new Marker(position, icon, extraInfo);
    }
}
