/*
 * Draws a grey ring and a green arc that startAnimator sweeps clockwise from twelve o'clock to a
 * full circle. The angle lives in sweep and is redrawn on each animator update.
 */
package com.lorritor.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring over the round preview; on success it is drawn round once, over the animator's time.
 */
public class CircleSurfaceViewOver extends View {

    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progress = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Milliseconds; read when startAnimator runs, so setAnimatorDuration must be called before it.
     */
    private long duration = 600;
    private float sweep;

    public CircleSurfaceViewOver(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(8);
        ring.setColor(0xFFDDDDDD);
        progress.setStyle(Paint.Style.STROKE);
        progress.setStrokeWidth(8);
        progress.setColor(0xFF2E9D52);
    }

    public void setAnimatorDuration(long duration) {
        this.duration = duration;
    }

    public void startAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(duration);
        // No interpolator is set, so ValueAnimator's default accelerate-decelerate timing applies.
        // After it ends, sweep stays at 360 and the ring remains full.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweep = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The 4 px inset is half the stroke width, keeping the ring inside the view's bounds.
        float r = Math.min(getWidth(), getHeight()) / 2f - 4;
        oval.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        canvas.drawOval(oval, ring);
        canvas.drawArc(oval, -90, sweep, false, progress);
    }
}
