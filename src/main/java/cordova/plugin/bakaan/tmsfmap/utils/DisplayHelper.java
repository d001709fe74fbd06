/*
 * Converts dp to whole pixels by the display density, rounding to the nearest pixel: 12 dp at
 * density 2.75 gives 33.
 */
package cordova.plugin.bakaan.tmsfmap.utils;

import android.content.Context;

public class DisplayHelper {
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
