// Stand-in for the native library garlevel_face: the face engine behind com.garlevel.face.FaceAr,
// as a Robolectric shadow of its native methods. It finds the face in each (portrait-turned) frame
// and judges the asked action by how the face moved or changed since the action began, and lip
// movement by how the mouth changed between the last two frames.
package standin.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.garlevel.face.FaceAr;
import com.garlevel.face.FaceInfo;
import com.garlevel.face.ImageUtil;
import com.garlevel.face.LLBitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Method;
import java.util.function.IntBinaryOperator;

@Implements(FaceAr.class)
public class ShadowFaceAr {

    // FVSdk.FVLivingType.valueOf() codes
    private static final int BLINK = 0;
    private static final int SMILE = 1;
    private static final int SHAKE = 2;
    private static final int LEFT = 3;
    private static final int RIGHT = 4;
    private static final int LIP = 5;
    private static final int GRID = 8;

    /** A face: its square in the portrait frame and an 8x8 grid of its mean grey levels. */
    static final class Face {
        final Rect box;
        final int[] grid;

        Face(Rect box, int[] grid) {
            this.box = box;
            this.grid = grid;
        }
    }

    @RealObject
    private FaceAr real;

    private final Rect clip = new Rect();
    private int type = BLINK;
    private Face last;
    // the face when the current action began
    private Face reference;
    private boolean hadFace;
    // lip movement: the face of the frame before the last one, the last frame, the face judged last
    private Face previous;
    private byte[] frame;
    private int frameWidth;
    private int frameHeight;
    private Face lipJudged;

    @Implementation
    protected void init(String face8Path, String face6Path, int left, int top, int right, int bottom) {
        clip.set(left, top, right, bottom);
    }

    @Implementation
    protected synchronized void setType(int type) {
        this.type = type;
        reference = null;
    }

    @Implementation
    protected int faceDet(byte[] data, int width, int height, FaceInfo info, boolean needBest) {
        Face face = find(data, width, height);
        boolean lost;
        int result = 0;
        synchronized (this) {
            previous = last;
            last = face;
            frame = data.clone();
            frameWidth = width;
            frameHeight = height;
            lost = hadFace && face == null;
            hadFace = face != null;
            info.faceCount = face == null ? 0 : 1;
            info.hasFace = face != null;
            info.isFaceToScreen = face != null;
            if (face != null) {
                info.faceX = face.box.left;
                info.faceY = face.box.top;
                info.faceSize = face.box.width();
                if (!needBest || reference == null) {
                    reference = face;
                } else {
                    result = judge(reference, face);
                }
            }
        }
        if (lost) {
            callback("onLoseFace");
        }
        return result;
    }

    /** 1 when the action is done, -1 when the face did the opposite turn, else 0. */
    private int judge(Face from, Face to) {
        int dx = to.box.centerX() - from.box.centerX();
        boolean turned = Math.abs(dx) * 100 > from.box.width() * 15;
        switch (type) {
            case BLINK:
                return !turned && changed(from, to, 0, GRID / 2) ? 1 : 0;
            case SHAKE:
                return turned ? 1 : 0;
            case LEFT:
                return turned ? (dx < 0 ? 1 : -1) : 0;
            case RIGHT:
                return turned ? (dx > 0 ? 1 : -1) : 0;
            default:
                return 0;
        }
    }

    /** 1 when the lower half of the face (the mouth) changed since the smile was asked. */
    @Implementation
    protected synchronized int detectFaceSmile() {
        if (type != SMILE || reference == null || last == null) {
            return 0;
        }
        boolean turned = Math.abs(last.box.centerX() - reference.box.centerX()) * 100 > reference.box.width() * 15;
        return !turned && changed(reference, last, GRID / 2, GRID) ? 1 : 0;
    }

    /**
     * 1 when the mouth (the lower half of the face) changed between the last two frames with the
     * face held in place; the last frame, turned to portrait, goes into out.bitmap. Each frame is
     * judged once.
     */
    @Implementation
    protected synchronized int lipDetect(LLBitmap out, Bitmap.Config config) {
        if (type != LIP || last == null || previous == null || last == lipJudged) {
            return 0;
        }
        lipJudged = last;
        boolean turned = Math.abs(last.box.centerX() - previous.box.centerX()) * 100 > previous.box.width() * 15;
        if (turned || !changed(previous, last, GRID / 2, GRID)) {
            return 0;
        }
        out.bitmap = ImageUtil.byte2Bitmap(frame, frameWidth, frameHeight).copy(config, false);
        return 1;
    }

    @Implementation
    protected void saveVideo(String path) {
    }

    @Implementation
    protected synchronized void release() {
        last = null;
        reference = null;
        hadFace = false;
        previous = null;
        frame = null;
        lipJudged = null;
    }

    private static boolean changed(Face a, Face b, int fromRow, int toRow) {
        for (int row = fromRow; row < toRow; row++) {
            for (int col = 0; col < GRID; col++) {
                if (Math.abs(a.grid[row * GRID + col] - b.grid[row * GRID + col]) > 40) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Face find(byte[] nv21, int width, int height) {
        return find((x, y) -> grey(nv21, width, x, y), height, width);
    }

    /**
     * The face in a pw x ph picture of the given grey levels: the box of the samples that differ
     * from its corners by more than 40 grey levels, squared; null when there is none of at least a
     * tenth of the width.
     */
    static Face find(IntBinaryOperator grey, int pw, int ph) {
        int background = (grey.applyAsInt(0, 0) + grey.applyAsInt(pw - 1, 0)
                + grey.applyAsInt(0, ph - 1) + grey.applyAsInt(pw - 1, ph - 1)) / 4;
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = -1, bottom = -1;
        for (int y = 0; y < ph; y += 4) {
            for (int x = 0; x < pw; x += 4) {
                if (Math.abs(grey.applyAsInt(x, y) - background) > 40) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right - left < pw / 10 || bottom - top < pw / 10) {
            return null;
        }
        int size = Math.max(right - left, bottom - top) + 1;
        Rect box = new Rect(left, top, left + size, top + size);
        int[] grid = new int[GRID * GRID];
        int[] count = new int[GRID * GRID];
        for (int y = top; y <= bottom; y += 2) {
            for (int x = left; x <= right; x += 2) {
                int cell = Math.min(GRID - 1, (y - top) * GRID / size) * GRID + Math.min(GRID - 1, (x - left) * GRID / size);
                grid[cell] += grey.applyAsInt(x, y);
                count[cell]++;
            }
        }
        for (int i = 0; i < grid.length; i++) {
            grid[i] = count[i] == 0 ? background : grid[i] / count[i];
        }
        return new Face(box, grid);
    }

    /** Grey level at (x, y) of the frame turned to portrait (as ImageUtil turns it). */
    private static int grey(byte[] nv21, int width, int x, int y) {
        return nv21[x * width + (width - 1 - y)] & 0xff;
    }

    private void callback(String name) {
        try {
            Method m = FaceAr.class.getDeclaredMethod(name);
            m.setAccessible(true);
            m.invoke(real);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
