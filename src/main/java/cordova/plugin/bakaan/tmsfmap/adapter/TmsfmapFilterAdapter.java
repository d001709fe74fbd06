/*
 * Binds TmsfmapFilterModel options into layout_tmsfmap_filter_item rows with the same blue/white
 * selected and gray/black unselected styling used for the csdnmap filters, showing each model's
 * value.
 */
package cordova.plugin.bakaan.tmsfmap.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrozo.zjweb.R;

import cordova.plugin.bakaan.tmsfmap.model.TmsfmapFilterModel;

import java.util.List;

public class TmsfmapFilterAdapter extends BaseQuickAdapter<TmsfmapFilterModel, BaseViewHolder> {
    public TmsfmapFilterAdapter(@Nullable List<TmsfmapFilterModel> data) {
        super(R.layout.layout_tmsfmap_filter_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TmsfmapFilterModel item) {

        // Styling is reapplied on every bind so reused rows reflect the current selected flag.
        if (item.isSelected()) {
            helper.setBackgroundRes(R.id.tv_item, R.drawable.btn_blue);
            helper.setTextColor(R.id.tv_item,ContextCompat.getColor(mContext, com.lorritor.R.color.white));
        } else {
            helper.setBackgroundRes(R.id.tv_item, R.drawable.btn_gray);
            helper.setTextColor(R.id.tv_item,ContextCompat.getColor(mContext, R.color.black));
        }
        helper.setText(R.id.tv_item,item.getValue());

    }

}
