package com.garlevel.face;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Frame helpers of the face engine: NV21 preview frames to Bitmaps (turned to portrait, as the
 * front camera's frames are shown), crops with a sharpness score, a similarity of two images, and
 * saving.
 */
public class ImageUtil {

    /**
     * ARGB pixels of an NV21 frame, in the frame's own (landscape) orientation.
     */
    public static int[] nv21ToArgb(byte[] nv21, int width, int height) {
        // NV21 is width*height Y bytes, then interleaved V,U pairs at half resolution. The array
        // must hold at least width*height*3/2 bytes.
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            // One chroma row serves two luma rows: row y reads chroma row y/2.
            int uvRow = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int lum = (nv21[y * width + x] & 0xff) - 16;
                if (lum < 0) lum = 0;
                // x & ~1 points at the V,U pair shared by columns x and x+1; V comes first in
                // NV21.
                int uv = uvRow + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                // BT.601 video-range coefficients scaled by 1024, undone by >>10. For example, Y
                // 235 with neutral chroma gives 1192*219>>10 = 254.
                int y1192 = 1192 * lum;
                int r = clamp((y1192 + 1634 * v) >> 10);
                int g = clamp((y1192 - 833 * v - 400 * u) >> 10);
                int b = clamp((y1192 + 2066 * u) >> 10);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }

    /**
     * The frame turned to portrait: width becomes the frame's height.
     */
    private static int[] portrait(byte[] nv21, int width, int height) {
        int[] src = nv21ToArgb(nv21, width, height);
        // The destination is height wide and width tall, e.g. a 640x480 frame becomes 480x640.
        int[] dst = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // a quarter turn anticlockwise: (x, y) -> (y, width - 1 - x)
                dst[(width - 1 - x) * height + y] = src[y * width + x];
            }
        }
        return dst;
    }

    public static Bitmap byte2Bitmap(byte[] nv21, int width, int height) {
        return Bitmap.createBitmap(portrait(nv21, width, height), height, width, Bitmap.Config.ARGB_8888);
    }

    /**
     * Crops clip out of the portrait frame into out.bitmap and scores its sharpness into
     * out.score; a score under minScore is given as 0.
     */
    public static void byte2BitmapByCheck(LLBitmap out, byte[] nv21, int width, int height, Rect clip, float minScore, Bitmap.Config config) {
        int[] pixels = portrait(nv21, width, height);
        Rect r = new Rect(clip);
        // clip is in portrait coordinates, so the bounds are height by width. A clip wholly
        // outside leaves bitmap null and score 0.
        if (!r.intersect(0, 0, height, width) || r.isEmpty()) {
            out.bitmap = null;
            out.score = 0;
            return;
        }
        int[] crop = new int[r.width() * r.height()];
        for (int y = 0; y < r.height(); y++) {
            // The row stride of the portrait array is height, the portrait width.
            System.arraycopy(pixels, (r.top + y) * height + r.left, crop, y * r.width(), r.width());
        }
        out.bitmap = Bitmap.createBitmap(crop, r.width(), r.height(), config);
        float score = sharpness(crop, r.width(), r.height());
        out.score = score < minScore ? 0 : score;
    }

    /**
     * Mean absolute difference of neighbouring grey levels.
     */
    private static float sharpness(int[] argb, int w, int h) {
        long sum = 0;
        int n = 0;
        // Each pixel adds its right and lower neighbour. A crop less than 2 pixels wide or tall
        // has no pairs and scores 0, so scores lie in 0..255.
        for (int y = 0; y < h - 1; y++) {
            for (int x = 0; x < w - 1; x++) {
                int g = grey(argb[y * w + x]);
                sum += Math.abs(g - grey(argb[y * w + x + 1])) + Math.abs(g - grey(argb[(y + 1) * w + x]));
                n += 2;
            }
        }
        return n == 0 ? 0 : (float) sum / n;
    }

    private static int grey(int c) {
        // BT.601 luma weights in thousandths; the result stays in 0..255.
        return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
    }

    /**
     * Similarity in 0..1 of the image and the portrait frame, both reduced to 16x16 grey levels.
     */
    public static float detectSame(Bitmap bitmap, byte[] nv21, int width, int height) {
        int[] a = thumb(Bitmap.createScaledBitmap(bitmap, 16, 16, true));
        int[] b = thumb(Bitmap.createScaledBitmap(byte2Bitmap(nv21, width, height), 16, 16, true));
        long diff = 0;
        for (int i = 0; i < a.length; i++) {
            diff += Math.abs(a[i] - b[i]);
        }
        // The mean grey difference over 256 cells, as a fraction of 255: identical thumbnails give
        // 1, black against white gives 0. Aspect ratio is ignored by the scaling.
        return 1f - diff / (255f * a.length);
    }

    private static int[] thumb(Bitmap small) {
        int[] px = new int[256];
        small.getPixels(px, 0, 16, 0, 0, 16, 16);
        for (int i = 0; i < px.length; i++) {
            px[i] = grey(px[i]);
        }
        return px;
    }

    public static void saveBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            // The mkdirs result is ignored, and a failed write is only printed. PNG ignores the
            // quality value.
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
