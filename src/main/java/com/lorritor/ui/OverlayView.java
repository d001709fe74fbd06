/*
 * Draws a camera-scan overlay: a rounded guide frame with a translucent gradient, per-edge
 * highlights taken from the last DetectionInfo, and an optional laser bitmap that sweeps down the
 * frame. A background thread started in the constructor moves the laser's top coordinate every 16
 * ms. Separately, onDraw repaints and, while scanning, schedules its own next redraw of the guide
 * area, so movement and repainting run on separate clocks. Callers must set the preview rect
 * before the guide, or nothing is drawn. setVersion chooses between the full frame (VERSION_1) and
 * laser-only drawing (VERSION_2), and stop ends the mover thread.
 */
package com.lorritor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lorritor.R;
import com.lorritor.util.ULog;
import com.garlevel.face.DetectionInfo;

import java.lang.ref.WeakReference;

public class OverlayView extends View {

    private static final String TAG = "OverlayView";
    private static final int GUIDE_STROKE_WIDTH = 4;
    private static final int POINT_SIZE = 6;
    /**
     * Indexed by rotation / 90 modulo 4, so 0, 90, 180 and 270 degrees each pick a different start
     * side for the gradient.
     */
    private static final GradientDrawable.Orientation[] GRADIENT_ORIENTATIONS = {
            GradientDrawable.Orientation.TOP_BOTTOM,
            GradientDrawable.Orientation.LEFT_RIGHT,
            GradientDrawable.Orientation.BOTTOM_TOP,
            GradientDrawable.Orientation.RIGHT_LEFT
    };
    private static final int DEFAULT_LASER_LINE_HEIGHT = 5;
    /**
     * Values for setVersion; onDraw tests each one with its own if, so any other value draws
     * nothing after the early-return check.
     */
    public static final int VERSION_1 = 1001;
    public static final int VERSION_2 = 1002;


    private boolean isCheck;
    private boolean isLaserLine = false;
    private boolean isScanning = false;
    /**
     * Redraw interval in ms, computed once on first use and then kept; 0 means not yet computed.
     */
    private long animationDelay;
    private Rect laserRect;
    private int laserLineHeight;
    /**
     * Advanced by MoveThread every tick and reset by moveLaserSpeed on the UI thread; 0 counts as
     * not yet placed and snaps to the guide top.
     */
    private volatile int laserLineTop;
    /**
     * Pixels added to laserLineTop per 16 ms tick: 3.5 dp truncated to whole pixels, e.g. 10 at
     * density 3.0.
     */
    private long laserMoveSpeed;
    private Bitmap laserLineBitmap;
    private LinearGradient mLaserLineGradient;
    private MoveThread thread;
    private volatile boolean isRunning;
    private int version = VERSION_1;
    private int laserLineResId;

    private final Paint mGuidePaint;
    private int guideEdgeColor;
    private int guideEdgeLightColor;

    private final Paint mLockedBackgroundPaint;
    private final Paint mBackgroundPaint;
    private Path mLockedBackgroundPath;
    // 根据检测到的边缘反显不同颜色的倒影
    private boolean[] arcsEdges;
    /**
     * Both arrays are filled in setDetectionInfo: linesEdges holds the edges in top, right,
     * bottom, left order, and each arcsEdges slot is a corner set only when both edges meeting
     * there were detected.
     */
    private boolean[] linesEdges;

    private DetectionInfo mDInfo;
    private GradientDrawable mGradientDrawable;
    private float mRadius;
    private Rect mGuide;
    private Rect mCameraPreviewRect;
    private RectF mRectF;

    /**
     * Needs a Context that resolves the three ocr colour resources; it starts the mover thread at
     * once, so every constructed view owns a running thread until stop is called.
     */
    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // init paint
        mGuidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guideEdgeColor = ActivityCompat.getColor(context, R.color.ocr_guideLayer_color);
        guideEdgeLightColor = ActivityCompat.getColor(context,
                R.color.ocr_guideLayer_highlight_color);
        int backgroundColor = ActivityCompat.getColor(context,
                R.color.ocr_video_backgroundColor);
        mLockedBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLockedBackgroundPaint.clearShadowLayer();
        mLockedBackgroundPaint.setStyle(Paint.Style.FILL);
        mLockedBackgroundPaint.setColor(backgroundColor);
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.clearShadowLayer();
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(backgroundColor);
        // 12 dp corner radius in pixels, e.g. 36 at density 3.0; the frame, the gradient and the
        // highlight arcs all use it.
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        laserMoveSpeed = dp2px(context, 3.5f);
        laserLineHeight = dp2px(context, DEFAULT_LASER_LINE_HEIGHT);
        laserRect = new Rect();
        isRunning = true;
        thread = new MoveThread(this);
        thread.setName("MoveThread");
        thread.start();
        ULog.i(TAG, "init view");
    }

    /**
     * A null argument returns before invalidate, keeping the previous highlights. Otherwise the
     * arrays are created on first use and then overwritten, e.g. top and left detected gives
     * linesEdges {true, false, false, true} with only arcsEdges[0] true.
     */
    public void setDetectionInfo(DetectionInfo detectionInfo) {
        if (detectionInfo == null) {
            return;
        } else {
            mDInfo = detectionInfo;
            if (arcsEdges == null) {
                arcsEdges = new boolean[4];
            }
            arcsEdges[0] = mDInfo.leftEdge && mDInfo.topEdge;
            arcsEdges[1] = mDInfo.topEdge && mDInfo.rightEdge;
            arcsEdges[2] = mDInfo.rightEdge && mDInfo.bottomEdge;
            arcsEdges[3] = mDInfo.bottomEdge && mDInfo.leftEdge;

            if (linesEdges == null) {
                linesEdges = new boolean[4];
            }
            linesEdges[0] = mDInfo.topEdge;
            linesEdges[1] = mDInfo.rightEdge;
            linesEdges[2] = mDInfo.bottomEdge;
            linesEdges[3] = mDInfo.leftEdge;
        }
        // 刷新UI
        invalidate();
    }

    public void setCameraPreviewRect(Rect rect) {
        this.mCameraPreviewRect = rect;
    }

    public void setGuideAndRotation(Rect rect, int rotation) {
        this.mGuide = rect;
        mRectF = new RectF(mGuide.left, mGuide.top, mGuide.right, mGuide.bottom);
        // The gradient and path are built only if the preview rect is already set, so
        // setCameraPreviewRect must come first; otherwise VERSION_1 drawing reaches
        // mGradientDrawable while it is still null.
        if (mCameraPreviewRect != null) {
            int degree = 90;
            GradientDrawable.Orientation orientation =
                    GRADIENT_ORIENTATIONS[((rotation / degree) % 4)];
            mGradientDrawable = new GradientDrawable(orientation, new int[]{
                    Color.WHITE, Color.BLACK});
            mGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            mGradientDrawable.setBounds(mGuide);
            mGradientDrawable.setCornerRadius(mRadius);
            mGradientDrawable.setAlpha(80);

            // Created empty here; onDraw draws it with one of two paints that share the same
            // background colour.
            mLockedBackgroundPath = new Path();
        }
        // Built only on the first call, so its width follows the first guide passed in.
        if (mLaserLineGradient == null) {
            mLaserLineGradient = new LinearGradient(0, 0, mGuide.width(), 0,
                    new int[]{Color.parseColor("#b4b4b6"), Color.parseColor("#ffffff"), Color.parseColor("#b4b4b6")},
                    new float[]{0, 0.5f, 1},
                    Shader.TileMode.CLAMP);
        }
        // 刷新
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Both rects are required; until both setters have run the view paints nothing.
        if (mGuide == null || mCameraPreviewRect == null) {
            return;
        }

        if (version == VERSION_1) {
            mGradientDrawable.draw(canvas);
            // isCheck is cleared after one use, so the locked paint applies for a single frame and
            // later frames fall back to the plain background paint.
            if (mDInfo != null && isCheck) {
                canvas.drawPath(mLockedBackgroundPath, mLockedBackgroundPaint);
                isCheck = false;
            } else {
                canvas.drawPath(mLockedBackgroundPath, mBackgroundPaint);
            }

            // 画引导框的描边
            mGuidePaint.clearShadowLayer();
            mGuidePaint.setStrokeWidth(GUIDE_STROKE_WIDTH);
            mGuidePaint.setColor(guideEdgeColor);
            mGuidePaint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(mRectF, mRadius, mRadius, mGuidePaint);

            // 画检测边缘高亮效果
            mGuidePaint.clearShadowLayer();
            mGuidePaint.setStrokeWidth(GUIDE_STROKE_WIDTH);
            mGuidePaint.setColor(guideEdgeLightColor);
            // Each detected edge is a straight segment between the corner curves plus the adjacent
            // 45-degree half of each corner arc. drawArc angles run clockwise from 3 o'clock, so
            // the top-left corner's 180 to 270 sweep splits into 180 to 225 for the left edge and
            // 225 to 270 for the top edge.
            if (mDInfo != null) {

                if (mDInfo.topEdge) {
                    canvas.drawLine(
                            mGuide.left + mRadius,
                            mGuide.top,
                            mGuide.right - mRadius,
                            mGuide.top,
                            mGuidePaint);
                    // Corner boxes are squares of side (int) mRadius * 2; the cast binds before
                    // the multiply, so a radius of 36.75 gives 72, not 73.
                    canvas.drawArc(getRectF(
                            mGuide.left,
                            mGuide.top,
                            mGuide.left + (int) mRadius * 2,
                            mGuide.top + (int) mRadius * 2),
                            225, 45, false, mGuidePaint);
                    canvas.drawArc(getRectF(
                            mGuide.right - (int) mRadius * 2,
                            mGuide.top,
                            mGuide.right,
                            mGuide.top + (int) mRadius * 2),
                            270, 45, false, mGuidePaint);
                }
                // The bottom edge takes 90 to 135 at the bottom-left corner and 45 to 90 at the
                // bottom-right corner, matching the halves the left and right edges leave free.
                if (mDInfo.bottomEdge) {
                    canvas.drawLine(
                            mGuide.left + mRadius,
                            mGuide.bottom,
                            mGuide.right - mRadius,
                            mGuide.bottom,
                            mGuidePaint);
                    canvas.drawArc(getRectF(
                            mGuide.left,
                            mGuide.bottom - (int) mRadius * 2,
                            mGuide.left + (int) mRadius * 2,
                            mGuide.bottom),
                            90, 45, false, mGuidePaint);
                    canvas.drawArc(getRectF(
                            mGuide.right - (int) mRadius * 2,
                            mGuide.bottom - (int) mRadius * 2,
                            mGuide.right,
                            mGuide.bottom),
                            45, 45, false, mGuidePaint);
                }

                if (mDInfo.leftEdge) {
                    canvas.drawLine(mGuide.left,
                            mGuide.top + mRadius,
                            mGuide.left,
                            mGuide.bottom - mRadius,
                            mGuidePaint);
                    canvas.drawArc(getRectF(
                            mGuide.left,
                            mGuide.top,
                            mGuide.left + (int) mRadius * 2,
                            mGuide.top + (int) mRadius * 2),
                            180, 45, false, mGuidePaint);
                    canvas.drawArc(getRectF(
                            mGuide.left,
                            mGuide.bottom - (int) mRadius * 2,
                            mGuide.left + (int) mRadius * 2,
                            mGuide.bottom),
                            135, 45, false, mGuidePaint);
                }
                if (mDInfo.rightEdge) {
                    canvas.drawLine(mGuide.right,
                            mGuide.top + mRadius,
                            mGuide.right,
                            mGuide.bottom - mRadius,
                            mGuidePaint);

                    canvas.drawArc(getRectF(
                            mGuide.right - (int) mRadius * 2,
                            mGuide.top,
                            mGuide.right,
                            mGuide.top + (int) mRadius * 2),
                            315, 45, false, mGuidePaint);
                    canvas.drawArc(getRectF(
                            mGuide.right - (int) mRadius * 2,
                            mGuide.bottom - (int) mRadius * 2,
                            mGuide.right,
                            mGuide.bottom),
                            0, 45, false, mGuidePaint);

                }
            }
            if (isLaserLine) {
                drawLaserLine(canvas);
                // The line is drawn at its current position before moveLaserSpeed wraps it and
                // schedules the next frame.
                moveLaserSpeed();
            }
        }
        // Draws no frame, gradient or highlights, only the laser; the paint is reset to white on
        // every frame.
        if (version == VERSION_2) {
            mGuidePaint.setStrokeWidth(GUIDE_STROKE_WIDTH);
            mGuidePaint.setStyle(Paint.Style.STROKE);
            mGuidePaint.setColor(Color.WHITE);
            if (isLaserLine) {
                drawLaserLine(canvas);
                moveLaserSpeed();
            }
        }

    }

    /**
     * 激光移动，扫描中时延迟刷新引导框区域
     */
    private void moveLaserSpeed() {
        // Zero doubles as the unplaced marker, so a line the thread has moved to exactly y = 0
        // also snaps to the guide top.
        if (laserLineTop == 0) {
            laserLineTop = mGuide.top;
        }
        // Wraps once the line would cross the bottom, e.g. a guide from 100 to 600 with a 26 px
        // line wraps at 574.
        if (laserLineTop >= mGuide.bottom - laserLineHeight) {
            laserLineTop = mGuide.top;
        }

        if (animationDelay == 0) {
            // Example: speed 10 px and guide height 500 give 10 * 1000 / 500 = 20 ms. The float
            // division by a zero height yields infinity, which the cast turns into
            // Integer.MAX_VALUE.
            animationDelay = (int) (laserMoveSpeed * 1000f / (mGuide.bottom - mGuide.top));
        }
        if (isScanning) {
            // Only the guide widened by 6 px on each side is invalidated, which covers the 4 px
            // stroke. onDraw calls back here, so redraws keep repeating while isScanning stays
            // true.
            postInvalidateDelayed(animationDelay, mGuide.left - 6, mGuide.top - 6, mGuide.right + 6, mGuide.bottom + 6);
        }
    }

    /**
     * 激光
     *
     * @param canvas 画布
     */
    private void drawLaserLine(Canvas canvas) {
        if (isScanning) {
            // Horizontal inset on each side is 1/25 of the guide height, e.g. 20 px for a 500 px
            // guide.
            int left = mGuide.height() / 25;
            // With a custom resource id the bitmap is decoded again on every call; otherwise the
            // default is decoded once and reused.
            if (laserLineResId != 0){
                laserLineBitmap = BitmapFactory.decodeResource(getResources(), laserLineResId);
            }
            if (laserLineBitmap == null) {
                laserLineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.udcredit_scan_line);
            }
            if (laserLineBitmap != null) {
                // Example: a 20 px bitmap gives 26. This also moves the wrap point that
                // moveLaserSpeed checks.
                laserLineHeight = (int) (laserLineBitmap.getHeight() * 1.3f);
                laserRect.left = mGuide.left + left;
                laserRect.top = laserLineTop;
                laserRect.right = mGuide.right - left;
                laserRect.bottom = laserLineTop + laserLineHeight;
                canvas.drawBitmap(laserLineBitmap, null, laserRect, mGuidePaint);
            }
        } else {
            // A transparent stroke shows nothing; the paint colour stays transparent, but both
            // version branches of onDraw set it again before the next draw.
            mGuidePaint.setStyle(Paint.Style.STROKE);
            mGuidePaint.setColor(Color.TRANSPARENT);
            canvas.drawRect(mGuide.left, laserLineTop,
                    mGuide.right, laserLineTop + laserLineHeight, mGuidePaint);
        }
    }

    public void setLaserLine(boolean laserLine) {
        ULog.i(TAG, "laserLine " + laserLine);
        isLaserLine = laserLine;
    }

    public void setScanning(boolean scanning) {
        // Logs the previous scanning flag, because it runs before the assignment.
        ULog.i(TAG, "isScanning " + isScanning + " isRunning " + isRunning);
        this.isScanning = scanning;
        // When scanning turns true, this redraw starts the self-rescheduling chain in
        // moveLaserSpeed.
        invalidate();
    }

    public void setLaserLineResId(int laserLineResId) {
        this.laserLineResId = laserLineResId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    private RectF getRectF(int left, int top, int right, int bottom) {
        RectF rectF = new RectF();
        rectF.left = left;
        rectF.top = top;
        rectF.right = right;
        rectF.bottom = bottom;
        return rectF;
    }

    /**
     * Truncates toward zero, e.g. 3.5 dp at density 2.75 is 9.625 and becomes 9.
     */
    public static int dp2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * The mover thread sees the cleared flag after its current 16 ms sleep and exits; nothing here
     * restarts it, so the laser stops advancing for the life of the view.
     */
    public void stop() {
        this.isRunning = false;
        thread = null;
        ULog.e(TAG, "overlayView stop ");
    }

    /**
     * Static, so it does not hold the outer view implicitly; it reaches the view only through the
     * weak reference.
     */
    static class MoveThread extends Thread {
        private WeakReference<OverlayView> reference;

        MoveThread(OverlayView view) {
            this.reference = new WeakReference<>(view);
        }

        @Override
        public void run() {
            super.run();
            // Checked once at start; after that the local variable keeps the view reachable for as
            // long as the loop runs.
            if (reference == null || reference.get() == null) {
                return;
            }
            OverlayView overlayView = reference.get();
            while (overlayView.isRunning) {
                try {
                    // About 60 steps a second, independent of how often the view actually redraws.
                    Thread.sleep(16);
                    overlayView.laserLineTop += overlayView.laserMoveSpeed;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
