// Stand-in for the native library garlevel_face: the ID card engine behind com.garlevel.face.OCR,
// as a Robolectric shadow of its native methods. Works on the frames it is given (CardFrames).
package standin.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.garlevel.face.CardInfo;
import com.garlevel.face.DetectionInfo;
import com.garlevel.face.OCR;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Method;
import java.util.ArrayDeque;

@Implements(OCR.class)
public class ShadowOCR {

    private static final int CACHE = 3;

    @RealObject
    private OCR real;

    private final ArrayDeque<CardFrames.Card> cache = new ArrayDeque<>();
    private final Rect roi = new Rect();
    private boolean started;
    private int type;

    @Implementation
    protected void init(String face8Path, String face6Path, String modelPath) {
    }

    @Implementation
    protected synchronized void setRoi(int left, int top, int right, int bottom) {
        roi.set(left, top, right, bottom);
    }

    @Implementation
    protected synchronized void setType(int type) {
        this.type = type;
    }

    @Implementation
    protected synchronized void start() {
        started = true;
    }

    @Implementation
    protected synchronized void stop() {
        started = false;
    }

    @Implementation
    protected synchronized void release() {
        started = false;
        cache.clear();
    }

    @Implementation
    protected synchronized int getCacheSize() {
        return cache.size();
    }

    @Implementation
    protected synchronized void clearCache() {
        cache.clear();
    }

    /**
     * 1 when the card's edges are seen; a sharp enough card frame is kept for cardDetect.
     */
    @Implementation
    protected int cardEdgeDetect(byte[] data, int width, int height, DetectionInfo info, float minFocusScore, int level) {
        CardFrames.Card card;
        synchronized (this) {
            card = CardFrames.find(data, width, height, roi);
            CardFrames.fill(info, card, minFocusScore, type);
            if (card == null) {
                return 0;
            }
            if (started && card.focus >= minFocusScore) {
                if (cache.size() == CACHE) {
                    cache.removeFirst();
                }
                cache.addLast(card);
            }
        }
        return 1;
    }

    /**
     * Recognises the oldest kept frame: 6 when there is none, 2 when it is over-exposed; else the
     * frame, the card and (front) the portrait area of the card go to detectSuccess.
     */
    @Implementation
    protected int cardDetect(Bitmap.Config config) {
        CardFrames.Card card;
        synchronized (this) {
            if (!started || cache.isEmpty()) {
                return 6;
            }
            card = cache.removeFirst();
        }
        if (card.bright > 235) {
            return 2;
        }
        Bitmap src = CardFrames.frame(card);
        Bitmap cardCrop = CardFrames.crop(src, card.box);
        Bitmap face = null;
        if (type == 0) {
            // the portrait sits in the right third of the front, between 15% and 75% of its height
            Rect b = card.box;
            face = CardFrames.crop(src, new Rect(b.left + b.width() * 2 / 3, b.top + b.height() * 15 / 100,
                    b.right - b.width() / 20, b.top + b.height() * 75 / 100));
        }
        try {
            Method m = OCR.class.getDeclaredMethod("detectSuccess", Bitmap.class, Bitmap.class, Bitmap.class, CardInfo.class);
            m.setAccessible(true);
            if ((Boolean) m.invoke(real, src, cardCrop, face, new CardInfo())) {
                clearCache();
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return 0;
    }
}
