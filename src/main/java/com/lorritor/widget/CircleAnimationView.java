/*
 * Draws a grey ring with a blue arc that grows clockwise from twelve o'clock. start runs a linear
 * ValueAnimator from 0 to 360 degrees over duration, and each update stores the angle in sweep and
 * redraws. stop cancels it and empties the arc.
 */
package com.lorritor.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The recording ring round the record button: drawn round once over the recording's time.
 */
public class CircleAnimationView extends View {

    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progress = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * In milliseconds and read only when start runs, so setDuration must come first to affect a
     * run.
     */
    private long duration = 5000;
    private float sweep;
    private ValueAnimator animator;

    public CircleAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(8);
        ring.setColor(0xFFDDDDDD);
        progress.setStyle(Paint.Style.STROKE);
        progress.setStrokeWidth(8);
        progress.setColor(0xFF2F7DE1);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void start() {
        // Cancels any running animation first, so repeated calls restart from an empty ring
        // instead of stacking animators.
        stop();
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(duration);
        // Linear timing keeps the arc's angle proportional to elapsed time, e.g. 180° at 2.5 s of
        // 5 s.
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweep = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        sweep = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Subtracting 4 (half the 8 px stroke) keeps the stroke inside the view. A 200×200 view
        // gives r = 96 and an oval from 4 to 196.
        float r = Math.min(getWidth(), getHeight()) / 2f - 4;
        oval.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        canvas.drawOval(oval, ring);
        canvas.drawArc(oval, -90, sweep, false, progress);
    }
}
