/*
 * Draws an overlay around a guide rectangle. setGuideAndRotation must run after layout with the
 * guide; until then onDraw draws nothing. VERSION_1 paints the frame color over the whole view
 * and, before detection starts, fills the guide with a rounded panel and a centred prompt text,
 * afterwards drawing the guide with the XOR paint; VERSION_2 draws four white rounded corner marks
 * instead. When isIDCard is set, an emblem or avatar icon is drawn inside the guide according to
 * cardType. The setters redraw at once, except setIDCard, which waits for the next invalidate.
 */
package com.lorritor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lorritor.R;

public class OverlayMaskView extends View {

    private static final String TAG = "OverlayMaskView";
    /**
     * Before detection starts the guide is covered and shows the prompt text; after that it is
     * left open.
     */
    private boolean startDetect = false;

    public static final int CARD_FRONT = 0;//头像面
    public static final int CARD_BACK = 1;//徽章面
    public static final int CARD_OTHER = -1; //其它面

    /**
     * version picks the drawing branch in onDraw; any other value draws only the card icons.
     */
    public static final int VERSION_1 = 1001;
    public static final int VERSION_2 = 1002;

    /**
     * 当前卡面
     */
    public int cardType = CARD_OTHER;
    /**
     * 当前页面的版本号
     */
    private int version = VERSION_1;
    private int guideFrameBackgroundColor;
    private int guideVideoBackgroundColor;

    private Bitmap emblemBitmap;

    private Bitmap avatarBitmap;

    private int bmp_margin_top;

    private int bmp_margin_left;

    private int avatar_margin_top;

    private int avatar_margin_left;
    /**
     * 12dp in pixels; also sets the size and offset of the version-2 corner marks.
     */
    private float mRadius;
    private Paint forePaint;
    private Paint backPaint;
    private Rect mGuide;
    private Rect backgroundRect;
    private Paint mTextPaint;
    private Paint paint;
    /**
     * Card icons are drawn only when true.
     */
    private boolean isIDCard;
    private Rect bounds;
    private String text;
    /**
     * Set by isBlackBackground and never cleared.
     */
    private boolean isBlack;

    /**
     * 圆角所在矩形的边长
     */
    private float arcBoxSize;
    /**
     * 圆角的path
     */
    private Path path;
    /**
     * 划过一个圆角的范围
     */
    private RectF arcRectF;
    /**
     * 圆角线段端点距边角的偏移
     */
    private float offset;
    /**
     * The guide as floats for the rounded-rect calls; null until setGuideAndRotation.
     */
    private RectF mRectF;


    public OverlayMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setLayerType(LAYER_TYPE_SOFTWARE, null);
        text = getResources().getString(R.string.super_no_agree);
        int guideLayerBackgroundColor = ActivityCompat.getColor(context, R.color.ocr_guideLayer_color);
        guideFrameBackgroundColor = ActivityCompat.getColor(context, R.color.ocr_video_backgroundColor);
        guideVideoBackgroundColor = ActivityCompat.getColor(context, R.color.ocr_videoStream_backgroundColor);

        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());

        backgroundRect = new Rect();

        forePaint = new Paint();
        forePaint.setAntiAlias(true);
        forePaint.setColor(guideLayerBackgroundColor);
        // XOR draws where the destination is empty and clears where both are opaque, which lets
        // the isBlack branch cut the guide out of the backPaint fill.
        forePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

        backPaint = new Paint();
        backPaint.setAntiAlias(true);
        backPaint.setColor(guideFrameBackgroundColor);
        backPaint.setStyle(Paint.Style.FILL);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(guideVideoBackgroundColor);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(ActivityCompat.getColor(context, R.color.ocr_needtoagree_titleColor));
        mTextPaint.setTextSize(context.getResources().getDimension(R.dimen.ocr_needtoagree_fontSize));

        isIDCard = false;
        bounds = new Rect();

        arcRectF = new RectF();
        path = new Path();
        // Each version-2 corner arc lies in a box of twice the radius, and the straight ends reach
        // 1.5 radii from the corner, e.g. a 24px radius gives a 48px box, a quarter arc of radius
        // 24 and 12px of straight line on each side.
        arcBoxSize = mRadius * 2;
        offset = mRadius * 1.5f;

        // Both icons are decoded once here and placed in setGuideAndRotation.
        emblemBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.udcredit_img_idcard_back);
        avatarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.udcredit_img_idcard_front);
    }

    public void isBlackBackground() {
        isBlack = true;
        invalidate();
    }

    public void setIDCard(boolean isIDCard) {
        this.isIDCard = isIDCard;
    }

    public void startDetecting(boolean need) {
        startDetect = need;
        invalidate();
    }

    public void setVersion(int version) {
        this.version = version;
        invalidate();
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
        invalidate();
    }

    /**
     * Must be called after layout: backgroundRect takes the view's current width and height, which
     * are 0 before.
     */
    public void setGuideAndRotation(Rect guide) {
        this.mGuide = guide;
        mRectF = new RectF(mGuide.left, mGuide.top, mGuide.right, mGuide.bottom);
        backgroundRect.left = 0;
        backgroundRect.top = 0;
        backgroundRect.right = getWidth();
        backgroundRect.bottom = getHeight();
        //徽章面图标位置
        bmp_margin_top = this.mGuide.top + emblemBitmap.getHeight() / 3;
        bmp_margin_left = this.mGuide.left + emblemBitmap.getWidth() / 3;

        //头像面图标位置
        avatar_margin_top = this.mGuide.top + avatarBitmap.getHeight() / 3;
        // The avatar ends 0.15 of its width from the guide's right edge, e.g. a 200px icon starts
        // 230px left of it.
        avatar_margin_left = (int) (this.mGuide.right - avatarBitmap.getWidth() * 1.15);

        invalidate();
    }


    @Override
    public void onDraw(Canvas canvas) {
        // 引导框尚未设置
        if (mGuide == null) {
            return;
        }
        // start v1
        if (version == VERSION_1) {
            canvas.drawColor(guideFrameBackgroundColor);
            //需处理虚化
            if (isBlack) {
                // The fill and the XOR cut-out go in a separate layer so the hole clears only the
                // backPaint fill, not the frame color already on the canvas, before the layer is
                // merged back.
                int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
                canvas.drawRect(backgroundRect, backPaint);
                canvas.drawRoundRect(mRectF, mRadius, mRadius, forePaint);
                canvas.restoreToCount(sc);
            }
            if (!startDetect) {
                paint.setColor(guideVideoBackgroundColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(mRectF, mRadius, mRadius, paint);
                mTextPaint.getTextBounds(text, 0, text.length(), bounds);
                // Centres the text horizontally; y is the text baseline, placed half the text
                // height above the guide's centre.
                int x = (mGuide.left + mGuide.width() / 2 - bounds.width() / 2);
                int y = (mGuide.top + mGuide.height() / 2 - bounds.height() / 2);
                //写文字
                canvas.drawText(text, x, y, mTextPaint);
            }else{
                canvas.drawRoundRect(mRectF, mRadius, mRadius, forePaint);
            }
        }
        //身份证卡面图标
        if (isIDCard) {
            // CARD_OTHER matches neither case, so no icon is drawn.
            switch (cardType) {
                case CARD_BACK:
                    canvas.drawBitmap(emblemBitmap, bmp_margin_left, bmp_margin_top, paint);
                    break;
                case CARD_FRONT:
                    canvas.drawBitmap(avatarBitmap, avatar_margin_left, avatar_margin_top, paint);
                    break;
            }
        }
        // start v2
        // 绘制视频流所在矩形的4个圆角
        if (version == VERSION_2) {
            if (!startDetect) {
                canvas.drawColor(guideVideoBackgroundColor);
            }else{
                canvas.drawColor(Color.TRANSPARENT);
            }
            // reset drops the XOR mode and color set in the constructor; later draws with
            // forePaint keep this white stroke style.
            forePaint.reset();
            forePaint.setAntiAlias(true);
            forePaint.setColor(Color.WHITE);
            forePaint.setStyle(Paint.Style.STROKE);
            forePaint.setStrokeCap(Paint.Cap.ROUND);
            forePaint.setStrokeWidth(5);

            arcRectF.left = mGuide.left;
            arcRectF.top = mGuide.top;
            arcRectF.right = mGuide.left + arcBoxSize;
            arcRectF.bottom = mGuide.top + arcBoxSize;
            // Each corner moves to a point offset from the corner on one edge, then arcTo with
            // forceMoveTo false joins it by a line to the arc start, the 90-degree arc turns the
            // corner, and lineTo runs along the other edge to the same offset. Start angles 180,
            // 270, 0 and 90 give the top-left, top-right, bottom-right and bottom-left quarters.
            path.moveTo(mGuide.left, mGuide.top + offset);
            path.arcTo(arcRectF, 180, 90, false);
            path.lineTo(mGuide.left + offset, mGuide.top);
            //top left

            arcRectF.left = mGuide.right - arcBoxSize;
            arcRectF.top = mGuide.top;
            arcRectF.right = mGuide.right;
            arcRectF.bottom = mGuide.top + arcBoxSize;
            path.moveTo(mGuide.right - offset, mGuide.top);
            path.arcTo(arcRectF, 270, 90, false);
            path.lineTo(mGuide.right, mGuide.top + offset);
            //top right

            arcRectF.left = mGuide.right - arcBoxSize;
            arcRectF.top = mGuide.bottom - arcBoxSize;
            arcRectF.right = mGuide.right;
            arcRectF.bottom = mGuide.bottom;
            path.moveTo(mGuide.right, mGuide.bottom - offset);
            path.arcTo(arcRectF, 0, 90, false);
            path.lineTo(mGuide.right - offset, mGuide.bottom);
            //bottom right

            arcRectF.left = mGuide.left;
            arcRectF.top = mGuide.bottom - arcBoxSize;
            arcRectF.right = mGuide.left + arcBoxSize;
            arcRectF.bottom = mGuide.bottom;
            path.moveTo(mGuide.left + offset, mGuide.bottom);
            path.arcTo(arcRectF, 90, 90, false);
            path.lineTo(mGuide.left, mGuide.bottom - offset);
            //bottom left

            canvas.drawPath(path, forePaint);
            if (!startDetect) {
                mTextPaint.getTextBounds(text, 0, text.length(), bounds);
                int x = (mGuide.left + mGuide.width() / 2 - bounds.width() / 2);
                // Here the baseline sits at the guide's vertical centre, so the text lies just
                // above it.
                int y = (mGuide.top + mGuide.height() / 2);
                //写文字
                canvas.drawText(text, x, y, mTextPaint);
            }
        }
    }

}
