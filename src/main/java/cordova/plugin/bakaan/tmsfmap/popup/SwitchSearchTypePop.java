package cordova.plugin.bakaan.tmsfmap.popup;

import android.content.Context;
import android.view.View;

import cordova.plugin.bakaan.tmsfmap.model.SwitchSearchTypeBean;

/**
 * 切换搜索类型的弹窗（新房/二手房/租房/顾问）
 */
public class SwitchSearchTypePop {
    private final Context mContext;
    private int gravity;
    private OnSelectListener selectListener;

    public SwitchSearchTypePop(Context context) {
        this.mContext = context;
    }

    public void setPopupGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void showPopupWindow(View anchor) {
    }

    public interface OnSelectListener {
        void onSelect(SwitchSearchTypeBean bean);
    }
}
