/*
 * Binds ScreenBean filter parameters (ParammapBean) into the shared filter item layout, marking
 * selected options with a green background and white text and unselected ones with gray and black.
 */
package cordova.plugin.bakaan.tmsfmap.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrozo.zjweb.R;

import cordova.plugin.bakaan.tmsfmap.model.ScreenBean;

import java.util.List;

public class FilterAdapter extends BaseQuickAdapter<ScreenBean.SearcChildBean.ParammapBean, BaseViewHolder> {
    public FilterAdapter(@Nullable List<ScreenBean.SearcChildBean.ParammapBean> data) {
        super(R.layout.layout_csdnmap_filter_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ScreenBean.SearcChildBean.ParammapBean item) {

        // Both branches set style fully so a recycled row never keeps a stale highlight; the
        // displayed label comes from getName.
        if (item.isSelected()) {
            helper.setBackgroundRes(R.id.tv_item, R.drawable.btn_green);
            helper.setTextColor(R.id.tv_item,ContextCompat.getColor(mContext, com.lorritor.R.color.white));
        } else {
            helper.setBackgroundRes(R.id.tv_item, R.drawable.btn_gray);
            helper.setTextColor(R.id.tv_item,ContextCompat.getColor(mContext, R.color.black));
        }
        helper.setText(R.id.tv_item,item.getName());

    }

}
