/*
 * Dialog that shows only a ProgressBar on a transparent window background. Back presses and
 * outside touches cannot close it, so it stays up until closeDialog or dismiss is called.
 */
package cordova.plugin.bakaan.tmsfmap.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * 加载中的模态对话框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void showDialog() {
        show();
    }

    public void closeDialog() {
        dismiss();
    }
}
