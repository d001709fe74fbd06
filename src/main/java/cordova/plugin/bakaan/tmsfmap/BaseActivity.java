/*
 * Base activity that owns at most one LoadingDialog, created lazily and reused, and shows or hides
 * it on request.
 */
package cordova.plugin.bakaan.tmsfmap;

import android.app.Activity;
import android.os.Bundle;

import cordova.plugin.bakaan.tmsfmap.dialog.LoadingDialog;

/**
 * 地图找房页面的基类：加载对话框
 */
public class BaseActivity extends Activity {
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 加载对话框出现
     */
    public void showLoadingDialog() {
        // Nothing is created or shown while the activity is finishing; otherwise the dialog is
        // built on first use and only shown if it is not already visible.
        if (isFinishing()) return;
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.showDialog();
        }
    }

    /**
     * 加载对话框消失
     */
    public void disMissLoadingDialog() {
        if (isFinishing()) return;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.closeDialog();
        }
    }
}
