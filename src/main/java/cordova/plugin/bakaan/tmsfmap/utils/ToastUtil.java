/*
 * Shows messages through one shared Toast, updating its text instead of stacking toasts, and hides
 * it 1500 ms after the latest show.
 */
package cordova.plugin.bakaan.tmsfmap.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtil {
    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class.
     */
    private static Handler mHandler = new Handler();
    private static Toast mToast;
    /**
     * Runs only after showToast has set mToast, so mToast is non-null here.
     */
    private static Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            mToast.cancel();
        }
    };

    public static void showToast(Context context, String info, int duration) {
        // Removing the pending hide first restarts the 1500 ms window on every call.
        mHandler.removeCallbacks(dismissRunnable);
        if (mToast != null) { // 判断是否已经显示，如果为true则更新文字即可
            mToast.setText(info);
        } else {
            mToast = Toast.makeText(context, info, Toast.LENGTH_LONG);
        }
        mHandler.postDelayed(dismissRunnable, 1500);
        mToast.show();
    }

    public static void show(Context mContext, String msg) {
        if (mContext == null) return;
        try {
            showToast(mContext, msg, Toast.LENGTH_LONG);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The number is shown as its decimal text, so 5 displays "5" and is not treated as a string
     * resource.
     */
    public static void show(Context mContext, int msg) {
        if (mContext == null) return;
        try {
            showToast(mContext, msg + "", Toast.LENGTH_LONG);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the shared toast at once, for a screen that is closing.
     */
    public static void cancel() {
        // mToast is kept, so a later showToast reuses it through setText.
        mHandler.removeCallbacks(dismissRunnable);
        if (mToast != null) {
            mToast.cancel();
        }
    }

}
