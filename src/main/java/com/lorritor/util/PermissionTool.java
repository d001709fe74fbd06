package com.lorritor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions of the SDK screens; the answer comes back to SuperActivity, which hands it
 * to the screen.
 */
public class PermissionTool {

    /**
     * Asks for the permissions not yet granted.
     *
     * @return true when a request went out (the caller waits for its answer), false when all are
     * granted
     */
    public static boolean requestPermission(Activity activity, String[] permissions, int requestCode) {
        // Only ungranted permissions are asked for, so the system dialog never lists one already
        // given.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Everything is granted: the caller goes on at once, and no permission answer will
            // come.
            return false;
        }
        // The answer comes in onRequestPermissionsResult with this requestCode and lists only the
        // missing permissions.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return true;
    }

    public static void showPermissionDeniedDialog(Activity activity, String permission, DialogInterface.OnClickListener onClose) {
        // Keeps the part after the last dot, e.g. android.permission.CAMERA → CAMERA.
        String name = permission.substring(permission.lastIndexOf('.') + 1);
        // Not cancelable, so the dialog closes only through its button, which runs onClose.
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("权限被拒绝")
                .setMessage("缺少权限 " + name + "，无法继续认证，请在设置中开启后重试")
                .setPositiveButton("确定", onClose)
                .show();
    }
}
