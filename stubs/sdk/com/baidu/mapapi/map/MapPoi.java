// Stand-in for the Baidu map SDK's point of interest (the stand-in map has none to click).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapPoi {
    public String name;
    public LatLng position;
}
