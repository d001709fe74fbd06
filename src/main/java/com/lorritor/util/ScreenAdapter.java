package com.lorritor.util;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Scales the display density so that a layout designed for a given width (e.g. 720 px) fills the
 * screen's width.
 */
public class ScreenAdapter {

    private static float systemDensity;
    private static float systemScaledDensity;

    public static void setup(Application application) {
        // The system values are captured once, before any match changes the metrics, so the
        // font-scale ratio below stays the user's own.
        if (systemDensity == 0) {
            DisplayMetrics metrics = application.getResources().getDisplayMetrics();
            systemDensity = metrics.density;
            systemScaledDensity = metrics.scaledDensity;
        }
    }

    /**
     * @param designSize width of the design in px
     * @param base       1 to match the width (0 would match the height)
     * @param unit       0 for dp-based layouts
     */
    public static void match(Context context, float designSize, int base, int unit) {
        // Does nothing before setup or with a non-positive design size.
        if (systemDensity == 0 || designSize <= 0) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int size = base == 0 ? metrics.heightPixels : metrics.widthPixels;
        // A 1080 px width with a 720 px design gives 3.0, so 360 dp spans 1080 px, the full width.
        float density = size / designSize * 2f;
        metrics.density = density;
        // Keeps the user's font-size ratio on top of the new density.
        metrics.scaledDensity = density * (systemScaledDensity / systemDensity);
        // For example, density 3.0 → 480 dpi.
        metrics.densityDpi = (int) (density * 160);
    }
}
