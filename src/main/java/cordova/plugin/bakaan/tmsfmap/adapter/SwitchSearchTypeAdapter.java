/*
 * Renders search-type choices as item_switch_search rows, coloring each title green when its bean
 * reports isSelect and gray otherwise; which item is selected is decided by the caller on the
 * beans.
 */
package cordova.plugin.bakaan.tmsfmap.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrozo.zjweb.R;

import cordova.plugin.bakaan.tmsfmap.model.SwitchSearchTypeBean;

import java.util.List;

public class SwitchSearchTypeAdapter extends BaseQuickAdapter<SwitchSearchTypeBean, BaseViewHolder> {


    public SwitchSearchTypeAdapter(@Nullable List<SwitchSearchTypeBean> data) {
        super(R.layout.item_switch_search, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, SwitchSearchTypeBean item) {

        // The colour is set in both branches because holders are reused; the adapter only reads
        // the flag and never changes it.
        if (item.isSelect()) {
            helper.setTextColor(R.id.tv_title, mContext.getResources().getColor(R.color.green));
        } else {
            helper.setTextColor(R.id.tv_title, mContext.getResources().getColor(R.color.gray));
        }
        helper.setText(R.id.tv_title, item.getTitle());
    }


}
