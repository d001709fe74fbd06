// Stand-in for the Baidu map SDK's gesture and control switches.
package com.baidu.mapapi.map;

public final class UiSettings {
    boolean overlookingGesturesEnabled = true;
    boolean compassEnabled = true;

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGesturesEnabled = enabled;
    }

    /**
     * Only stored; no compass is drawn here, unlike in the Baidu SDK.
     */
    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
