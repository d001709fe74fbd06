/*
 * Writes and reads string values in the one private preferences file tmsfmap; put stores any value
 * as its toString text, so put(ctx, "n", 12) later reads back as "12".
 */
package cordova.plugin.bakaan.tmsfmap.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class SPUtils {
    private static final String FILE_NAME = "tmsfmap";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        // A null value stores null, which the editor treats as removing the key.
        editor.putString(key, value == null ? null : value.toString());
        editor.apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
