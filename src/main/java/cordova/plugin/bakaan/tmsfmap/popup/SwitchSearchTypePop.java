/*
 * On first show, builds a PopupWindow around a RecyclerView of four fixed search types and reuses
 * that window afterwards. Clicking a row marks only that row selected, refreshes the list, passes
 * the chosen bean to the listener and dismisses the popup. The gravity is read on every show and
 * the listener at click time, so both setters may be called before or after the first show.
 */
package cordova.plugin.bakaan.tmsfmap.popup;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evrozo.zjweb.R;

import cordova.plugin.bakaan.tmsfmap.adapter.SwitchSearchTypeAdapter;
import cordova.plugin.bakaan.tmsfmap.model.SwitchSearchTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换搜索类型的弹窗（新房/二手房/租房/顾问）
 */
public class SwitchSearchTypePop {
    private final Context mContext;
    private int gravity;
    private OnSelectListener selectListener;
    private PopupWindow popupWindow;

    public SwitchSearchTypePop(Context context) {
        this.mContext = context;
    }

    public void setPopupGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * 在 anchor 下方弹出，点中的类型变绿并回调
     */
    public void showPopupWindow(View anchor) {
        if (popupWindow == null) {
            List<SwitchSearchTypeBean> types = new ArrayList<>();
            types.add(new SwitchSearchTypeBean(0, "新房", false));
            types.add(new SwitchSearchTypeBean(1, "二手房", false));
            types.add(new SwitchSearchTypeBean(2, "租房", false));
            types.add(new SwitchSearchTypeBean(3, "顾问", false));
            SwitchSearchTypeAdapter adapter = new SwitchSearchTypeAdapter(types);
            RecyclerView recyclerView = new RecyclerView(mContext);
            recyclerView.setBackgroundResource(R.color.white);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerView.setAdapter(adapter);
            // The last argument makes the popup focusable, so it takes input focus, including the
            // back key, while it is shown.
            popupWindow = new PopupWindow(recyclerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            adapter.setOnItemClickListener((a, view, position) -> {
                for (SwitchSearchTypeBean bean : types) {
                    // The reference comparison clears every entry except the clicked one; clicking
                    // position 2 leaves only 租房 selected, and the state persists across later
                    // shows.
                    bean.setSelect(bean == types.get(position));
                }
                adapter.notifyDataSetChanged();
                if (selectListener != null) {
                    selectListener.onSelect(types.get(position));
                }
                popupWindow.dismiss();
            });
        }
        // gravity is 0 until setPopupGravity is called; this four-argument showAsDropDown overload
        // requires Android API 19 or higher.
        popupWindow.showAsDropDown(anchor, 0, 0, gravity);
    }

    public interface OnSelectListener {
        void onSelect(SwitchSearchTypeBean bean);
    }
}
