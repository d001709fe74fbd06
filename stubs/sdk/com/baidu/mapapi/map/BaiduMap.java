// Stand-in for the Baidu map SDK's map: keeps the map status (centre, zoom), the overlays and the listeners;
// the visible bounds are computed from the centre, the zoom and the view's size (Baidu zoom: 2^(18-zoom) m/px).
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private static final double EARTH_RADIUS = 6378137.0;

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    final List<Overlay> overlays = new CopyOnWriteArrayList<>();
    // Baidu's default status: Beijing at zoom 12
    private LatLng target = new LatLng(39.915, 116.404);
    private float zoom = 12;
    private float maxZoom = 21;
    private float minZoom = 4;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private final UiSettings uiSettings = new UiSettings();
    private OnMapStatusChangeListener statusChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
        zoom = clampZoom(zoom);
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MapStatus getMapStatus() {
        Point size = mapView.viewSize();
        LatLng southwest = fromScreen(0, size.y, size);
        LatLng northeast = fromScreen(size.x, 0, size);
        return new MapStatus(target, zoom, new LatLngBounds(northeast, southwest));
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create(this);
        overlay.map = this;
        overlays.add(overlay);
        mapView.postInvalidate();
        return overlay;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        ArrayList<Overlay> added = new ArrayList<>();
        for (OverlayOptions option : options) {
            added.add(addOverlay(option));
        }
        return added;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        mapView.postInvalidate();
    }

    public List<Marker> getMarkersInBounds(LatLngBounds bounds) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker && bounds.contains(((Marker) overlay).getPosition())) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    public Projection getProjection() {
        return new Projection();
    }

    /**
     * The move is animated: the new status is applied and the listeners are told once the main thread
     * gets to it, not in this call.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        // Baidu's SDK moves the map through intermediate frames, but this stub jumps straight to
        // the new centre and zoom in one posted step.
        final MapStatus next = update.status;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statusChangeListener != null) {
                    statusChangeListener.onMapStatusChangeStart(getMapStatus());
                    statusChangeListener.onMapStatusChangeStart(getMapStatus(), OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION);
                }
                if (next.target != null) {
                    target = next.target;
                }
                if (!Float.isNaN(next.zoom)) {
                    zoom = clampZoom(next.zoom);
                }
                finishChange();
            }
        });
    }

    /**
     * A drag on the view moves the centre by the distance dragged.
     */
    void moveBy(float dx, float dy, boolean first) {
        if (first && statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(getMapStatus());
            statusChangeListener.onMapStatusChangeStart(getMapStatus(), OnMapStatusChangeListener.REASON_GESTURE);
        }
        Point size = mapView.viewSize();
        target = fromScreen(size.x / 2f - dx, size.y / 2f - dy, size);
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChange(getMapStatus());
        }
        mapView.invalidate();
    }

    void finishChange() {
        mapView.invalidate();
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChange(getMapStatus());
            statusChangeListener.onMapStatusChangeFinish(getMapStatus());
        }
    }

    /**
     * A tap hits the top-most marker whose icon (anchored at its bottom centre) holds the point, else the map.
     */
    void tap(float x, float y) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (overlay instanceof Marker && mapView.iconRect((Marker) overlay).contains((int) x, (int) y)) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick((Marker) overlay);
                }
                return;
            }
        }
        // This stub has no POI layer, so onMapPoiClick is never called, whereas Baidu's map
        // reports a tap on a POI there instead of through onMapClick.
        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y, mapView.viewSize()));
        }
    }

    private float clampZoom(float value) {
        return Math.max(minZoom, Math.min(maxZoom, value));
    }

    private double metersPerPixel() {
        return Math.pow(2, 18 - zoom);
    }

    private static double mercatorX(double lng) {
        return Math.toRadians(lng) * EARTH_RADIUS;
    }

    private static double mercatorY(double lat) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) * EARTH_RADIUS;
    }

    /**
     * This stub uses plain spherical Mercator on the degrees as given, whatever coordinate type
     * SDKInitializer holds. Baidu's map projects in its own BD09 Mercator, so screen points can
     * differ from the real SDK's.
     */
    Point toScreen(LatLng point, Point size) {
        double x = (mercatorX(point.longitude) - mercatorX(target.longitude)) / metersPerPixel() + size.x / 2.0;
        double y = size.y / 2.0 - (mercatorY(point.latitude) - mercatorY(target.latitude)) / metersPerPixel();
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    LatLng fromScreen(float x, float y, Point size) {
        double mx = mercatorX(target.longitude) + (x - size.x / 2.0) * metersPerPixel();
        double my = mercatorY(target.latitude) + (size.y / 2.0 - y) * metersPerPixel();
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(my / EARTH_RADIUS)) - Math.PI / 2);
        return new LatLng(lat, Math.toDegrees(mx / EARTH_RADIUS));
    }

    public final class Projection {
        public Point toScreenLocation(LatLng point) {
            return toScreen(point, mapView.viewSize());
        }
    }

    public interface OnMapStatusChangeListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
