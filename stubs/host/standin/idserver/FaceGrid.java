// Stand-in for the identity-check server's face comparison: the face of a stored JPEG as an 8x8
// grid of grey levels, and the correlation of two such grids as a score.
package standin.idserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class FaceGrid {

    static final int THRESHOLD = 70;
    private static final int GRID = 8;

    private FaceGrid() {
    }

    /**
     * The face: the box of the pixels that differ from the image's corners by more than 40 grey
     * levels; null when the image cannot be read or shows no such box.
     */
    static double[] of(byte[] jpeg) throws IOException {
        BufferedImage image = jpeg == null ? null : ImageIO.read(new ByteArrayInputStream(jpeg));
        if (image == null) {
            return null;
        }
        int w = image.getWidth(), h = image.getHeight();
        int background = (grey(image, 0, 0) + grey(image, w - 1, 0) + grey(image, 0, h - 1) + grey(image, w - 1, h - 1)) / 4;
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y += 2) {
            for (int x = 0; x < w; x += 2) {
                if (Math.abs(grey(image, x, y) - background) > 40) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right - left < GRID * 2 || bottom - top < GRID * 2) {
            return null;
        }
        double[] grid = new double[GRID * GRID];
        int[] count = new int[GRID * GRID];
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                int cell = Math.min(GRID - 1, (y - top) * GRID / (bottom - top + 1)) * GRID
                        + Math.min(GRID - 1, (x - left) * GRID / (right - left + 1));
                grid[cell] += grey(image, x, y);
                count[cell]++;
            }
        }
        for (int i = 0; i < grid.length; i++) {
            grid[i] /= Math.max(1, count[i]);
        }
        return grid;
    }

    /** 0..100: the correlation of the two faces' grids (0 when either has no face). */
    static int score(byte[] a, byte[] b) throws IOException {
        double[] x = of(a), y = of(b);
        if (x == null || y == null) {
            return 0;
        }
        double mx = 0, my = 0;
        for (int i = 0; i < x.length; i++) {
            mx += x[i] / x.length;
            my += y[i] / y.length;
        }
        double sxy = 0, sxx = 0, syy = 0;
        for (int i = 0; i < x.length; i++) {
            sxy += (x[i] - mx) * (y[i] - my);
            sxx += (x[i] - mx) * (x[i] - mx);
            syy += (y[i] - my) * (y[i] - my);
        }
        double r = sxx == 0 || syy == 0 ? 0 : sxy / Math.sqrt(sxx * syy);
        return (int) Math.round(Math.max(0, r) * 100);
    }

    static int grey(BufferedImage image, int x, int y) {
        int rgb = image.getRGB(x, y);
        return (((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
    }
}
