// Stand-in for the native library garlevel_face: the face search in a still photo behind
// com.garlevel.face.FaceUtil, as a Robolectric shadow of its native methods. It scans the search
// area, largest windows first, for one that shows a whole face as the face engine's stand-in
// (ShadowFaceAr) sees one in a frame, and answers that window; init prepares nothing, as the
// stand-in reads no cascade.
package standin.face;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.garlevel.face.FaceUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FaceUtil.class)
public class ShadowFaceUtil {

    /** A window of searchArea whose face's box lies inside it, cut from the photo; null when there is none. */
    @Implementation
    protected static Bitmap findFaceInBitmap1(Bitmap src, Rect searchArea) {
        Rect area = new Rect(searchArea);
        if (!area.intersect(0, 0, src.getWidth(), src.getHeight())) {
            return null;
        }
        int w = src.getWidth();
        int[] pixels = new int[w * src.getHeight()];
        src.getPixels(pixels, 0, w, 0, 0, w, src.getHeight());
        for (int size = Math.min(area.width(), area.height()); size >= 32; size = size * 9 / 10) {
            int step = size / 8;
            Rect inside = new Rect(4, 4, size - 4, size - 4);
            for (int top = area.top; top + size <= area.bottom; top += step) {
                for (int left = area.left; left + size <= area.right; left += step) {
                    int x0 = left, y0 = top;
                    ShadowFaceAr.Face face = ShadowFaceAr.find((x, y) -> grey(pixels[(y0 + y) * w + x0 + x]), size, size);
                    // a box at the window's edge is cut off: something larger than a face, or part of one
                    if (face != null && inside.contains(face.box)) {
                        return Bitmap.createBitmap(src, left, top, size, size);
                    }
                }
            }
        }
        return null;
    }

    @Implementation
    protected static void init(String face8Path, String face6Path) {
    }

    private static int grey(int argb) {
        return (Color.red(argb) * 299 + Color.green(argb) * 587 + Color.blue(argb) * 114) / 1000;
    }
}
