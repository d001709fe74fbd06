/*
 * Binds CsdnmapFilterModel options into layout_csdnmap_filter_item rows, styling each tv_item by
 * its selected flag: blue background with white text when selected, gray with black otherwise.
 */
package cordova.plugin.bakaan.tmsfmap.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrozo.zjweb.R;

import cordova.plugin.bakaan.tmsfmap.model.CsdnmapFilterModel;

import java.util.List;

public class CsdnmapFilterAdapter extends BaseQuickAdapter<CsdnmapFilterModel, BaseViewHolder> {
    public CsdnmapFilterAdapter(@Nullable List<CsdnmapFilterModel> data) {
        super(R.layout.layout_csdnmap_filter_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CsdnmapFilterModel item) {

        // Both branches set background and text color because recycled holders keep the previous
        // item's styling.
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
