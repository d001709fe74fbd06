// Stand-in for the Baidu map SDK's status change: the centre and zoom to move to (unset parts stay).
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
