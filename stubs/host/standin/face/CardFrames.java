// Stand-in for the native library garlevel_face: finding a card in an NV21 preview frame, shared
// by the card engine shadows. Plain image statistics on the luminance plane, no model.
package standin.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.garlevel.face.CardInfo;
import com.garlevel.face.DetectionInfo;
import com.garlevel.face.ImageUtil;

import java.lang.reflect.Method;
import java.util.ArrayDeque;

final class CardFrames {

    private static final int STEP = 4;

    /** The card found in a frame: its box in the frame, and its sharpness and brightness. */
    static final class Card {
        final byte[] frame;
        final int width;
        final int height;
        final Rect box;
        final float focus;
        final float bright;

        Card(byte[] frame, int width, int height, Rect box, float focus, float bright) {
            this.frame = frame;
            this.width = width;
            this.height = height;
            this.box = box;
            this.focus = focus;
            this.bright = bright;
        }
    }

    private CardFrames() {
    }

    /**
     * One card engine (OCR, OCRBank, OCRDrive, OCRVehicle): the region of interest, the side
     * asked for, and the sharp card frames kept for recognition.
     */
    static final class Engine {
        private static final int CACHE = 3;

        private final ArrayDeque<Card> cache = new ArrayDeque<>();
        private final Rect roi = new Rect();
        private boolean started;
        private int type;

        synchronized void setRoi(int left, int top, int right, int bottom) {
            roi.set(left, top, right, bottom);
        }

        synchronized void setType(int type) {
            this.type = type;
        }

        synchronized void start(boolean start) {
            started = start;
        }

        synchronized void clear() {
            cache.clear();
        }

        synchronized int cacheSize() {
            return cache.size();
        }

        /**
         * 1 when the card's edges are seen; a sharp enough card frame is kept for detect.
         */
        synchronized int edges(byte[] data, int width, int height, DetectionInfo info, float minFocusScore) {
            Card card = find(data, width, height, roi);
            fill(info, card, minFocusScore, type);
            if (card == null) {
                return 0;
            }
            if (started && card.focus >= minFocusScore) {
                if (cache.size() == CACHE) {
                    cache.removeFirst();
                }
                cache.addLast(card);
            }
            return 1;
        }

        /**
         * Recognises the oldest kept frame: 6 when there is none, 2 when it is over-exposed; else
         * the frame, the card and (front) the portrait area of the card go to the engine's
         * detectSuccess.
         */
        int detect(Object engine) {
            Card card;
            int side;
            synchronized (this) {
                if (!started || cache.isEmpty()) {
                    return 6;
                }
                card = cache.removeFirst();
                side = type;
            }
            if (card.bright > 235) {
                return 2;
            }
            Bitmap src = frame(card);
            Bitmap cardCrop = crop(src, card.box);
            Bitmap face = null;
            if (side == 0) {
                // the portrait sits in the right third of the front, between 15% and 75% of its height
                Rect b = card.box;
                face = crop(src, new Rect(b.left + b.width() * 2 / 3, b.top + b.height() * 15 / 100,
                        b.right - b.width() / 20, b.top + b.height() * 75 / 100));
            }
            try {
                Method m = engine.getClass().getDeclaredMethod("detectSuccess", Bitmap.class, Bitmap.class, Bitmap.class, CardInfo.class);
                m.setAccessible(true);
                if ((Boolean) m.invoke(engine, src, cardCrop, face, new CardInfo())) {
                    clear();
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            return 0;
        }
    }

    /**
     * The card in the region of interest: the box of the samples that differ from the frame's
     * corners (the background) by more than 40 grey levels, when it fills at least a third of the
     * region each way. Null for a uniform frame or one without such a box.
     */
    static Card find(byte[] nv21, int width, int height, Rect roi) {
        Rect r = new Rect(roi);
        if (r.isEmpty() || !r.intersect(0, 0, width, height)) {
            r.set(0, 0, width, height);
        }
        int background = (y(nv21, width, 0, 0) + y(nv21, width, width - 1, 0)
                + y(nv21, width, 0, height - 1) + y(nv21, width, width - 1, height - 1)) / 4;
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = -1, bottom = -1;
        for (int yy = r.top; yy < r.bottom; yy += STEP) {
            for (int xx = r.left; xx < r.right; xx += STEP) {
                if (Math.abs(y(nv21, width, xx, yy) - background) > 40) {
                    left = Math.min(left, xx);
                    right = Math.max(right, xx);
                    top = Math.min(top, yy);
                    bottom = Math.max(bottom, yy);
                }
            }
        }
        if (right < 0 || (right - left) * 3 < r.width() || (bottom - top) * 3 < r.height()) {
            return null;
        }
        Rect box = new Rect(left, top, right + 1, bottom + 1);
        long gradient = 0, light = 0;
        int n = 0;
        for (int yy = box.top; yy < box.bottom; yy += STEP) {
            for (int xx = box.left; xx < box.right - STEP; xx += STEP) {
                int v = y(nv21, width, xx, yy);
                gradient += Math.abs(v - y(nv21, width, xx + STEP, yy));
                light += v;
                n++;
            }
        }
        return new Card(nv21.clone(), width, height, box, n == 0 ? 0 : (float) gradient / n, n == 0 ? 0 : (float) light / n);
    }

    static void fill(DetectionInfo info, Card card, float minFocusScore, int cardType) {
        boolean found = card != null;
        info.topEdge = found;
        info.bottomEdge = found;
        info.leftEdge = found;
        info.rightEdge = found;
        info.cardType = cardType;
        info.minFocusScore = minFocusScore;
        info.focusScore = found ? card.focus : 0;
        info.brightScore = found ? card.bright : 0;
        info.lightType = found && card.bright < 50 ? -1 : 0;
        info.isNeedFocus = found && card.focus < minFocusScore;
        info.exposure = found ? card.bright / 255f : 0;
    }

    static Bitmap frame(Card card) {
        return Bitmap.createBitmap(ImageUtil.nv21ToArgb(card.frame, card.width, card.height),
                card.width, card.height, Bitmap.Config.ARGB_8888);
    }

    static Bitmap crop(Bitmap src, Rect r) {
        return Bitmap.createBitmap(src, r.left, r.top, r.width(), r.height());
    }

    private static int y(byte[] nv21, int width, int x, int y) {
        return nv21[y * width + x] & 0xff;
    }
}
