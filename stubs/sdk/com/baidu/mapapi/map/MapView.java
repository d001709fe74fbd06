// Stand-in for the Baidu map view: holds the map, draws a plain ground with the markers on it (no tiles),
// and turns a drag into a move of the centre and a tap into a marker or map click.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map;
    private boolean zoomControlsShown = true;
    private boolean resumed;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Only records the flag in this stub, whereas the SDK's MapView shows or hides its zoom
     * buttons; this view draws no zoom buttons either way.
     */
    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    /**
     * Only sets a flag in this stub, whereas the SDK's MapView resumes drawing the map; onPause
     * likewise only clears it.
     */
    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    /**
     * Only clears the overlays in this stub, whereas the SDK's MapView also releases its map
     * resources.
     */
    public void onDestroy() {
        map.overlays.clear();
    }

    /**
     * The view's size, or the screen's before the view is laid out.
     */
    Point viewSize() {
        if (getWidth() > 0 && getHeight() > 0) {
            return new Point(getWidth(), getHeight());
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    Rect iconRect(Marker marker) {
        Point p = map.toScreen(marker.getPosition(), viewSize());
        Bitmap bitmap = marker.getIcon().getBitmap(getResources());
        int w = bitmap == null ? 1 : bitmap.getWidth();
        int h = bitmap == null ? 1 : bitmap.getHeight();
        return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : map.overlays) {
            if (overlay instanceof Marker) {
                Bitmap bitmap = ((Marker) overlay).getIcon().getBitmap(getResources());
                if (bitmap != null) {
                    Rect rect = iconRect((Marker) overlay);
                    canvas.drawBitmap(bitmap, rect.left, rect.top, null);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
                    dragging = true;
                    map.moveBy(event.getX() - lastX, event.getY() - lastY, true);
                } else if (dragging) {
                    map.moveBy(event.getX() - lastX, event.getY() - lastY, false);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.finishChange();
                } else {
                    map.tap(event.getX(), event.getY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
