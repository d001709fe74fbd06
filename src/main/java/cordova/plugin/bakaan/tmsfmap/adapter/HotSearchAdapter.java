/*
 * Fills item_hot_search rows with the tag name of each HotSearchBean.ListBean, one hot-search
 * keyword per row.
 */
package cordova.plugin.bakaan.tmsfmap.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrozo.zjweb.R;

import cordova.plugin.bakaan.tmsfmap.model.HotSearchBean;

import java.util.List;

public class HotSearchAdapter extends BaseQuickAdapter<HotSearchBean.ListBean, BaseViewHolder> {
    public HotSearchAdapter(@Nullable List<HotSearchBean.ListBean> data) {
        super(R.layout.item_hot_search, data);
    }

    @Override
    protected void convert(BaseViewHolder helper,  HotSearchBean.ListBean item) {
        helper.setText(R.id.tv_name, item.getTagname());

    }

}
