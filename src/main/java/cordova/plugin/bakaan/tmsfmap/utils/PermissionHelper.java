/*
 * Logs the outcome of each permission in a result an Activity forwards, one line per permission
 * with the Activity's simple class name and whether it was granted.
 */
package cordova.plugin.bakaan.tmsfmap.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * 权限申请结果的处理：Activity 的 onRequestPermissionsResult 转给 handleRequestPermissionsResult
 */
public class PermissionHelper {
    private final Activity mActivity;

    public PermissionHelper(Activity activity) {
        this.mActivity = activity;
    }

    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Stops at the shorter array, so an entry with no partner in the other array is not
        // logged.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            LogUtil.I(mActivity.getClass().getSimpleName() + " 权限 " + permissions[i]
                    + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? " 已允许" : " 被拒绝"));
        }
    }
}
