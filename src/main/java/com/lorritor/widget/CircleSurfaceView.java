/*
 * Clips everything this view draws to the largest circle centred in it.
 */
package com.lorritor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Camera preview shown inside a circle.
 */
public class CircleSurfaceView extends SurfaceView {

    private final Path clip = new Path();

    public CircleSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        // The path is rebuilt on every draw so it follows the view's current size; the clip is set
        // before super.draw so all drawing is masked.
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(clip);
        super.draw(canvas);
    }
}
