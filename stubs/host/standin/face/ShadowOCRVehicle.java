// Stand-in for the native library garlevel_face: the vehicle licence engine behind
// com.garlevel.face.OCRVehicle, as a Robolectric shadow of its native methods (CardFrames).
package standin.face;

import android.graphics.Bitmap;

import com.garlevel.face.DetectionInfo;
import com.garlevel.face.OCRVehicle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(OCRVehicle.class)
public class ShadowOCRVehicle {

    @RealObject
    private OCRVehicle real;

    private final CardFrames.Engine engine = new CardFrames.Engine();

    @Implementation
    protected void init(String face8Path, String face6Path, String modelPath) {
    }

    @Implementation
    protected void setRoi(int left, int top, int right, int bottom) {
        engine.setRoi(left, top, right, bottom);
    }

    @Implementation
    protected void setCardType(int cardType) {
        engine.setType(cardType);
    }

    @Implementation
    protected void start() {
        engine.start(true);
    }

    @Implementation
    protected void stop() {
        engine.start(false);
    }

    @Implementation
    protected void release() {
        engine.start(false);
        engine.clear();
    }

    @Implementation
    protected int getCacheSize() {
        return engine.cacheSize();
    }

    @Implementation
    protected void clearCache() {
        engine.clear();
    }

    @Implementation
    protected int detectLine(byte[] data, int width, int height, DetectionInfo info, float minFocusScore) {
        return engine.edges(data, width, height, info, minFocusScore);
    }

    @Implementation
    protected int detectCard(Bitmap.Config config) {
        return engine.detect(real);
    }
}
