/*
 * Shows each SearchData2.ListBean search result as a plain layout_csdnmap_search row whose tv_name
 * holds the item's name, with no highlighting or type suffix.
 */
package cordova.plugin.bakaan.tmsfmap.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrozo.zjweb.R;

import cordova.plugin.bakaan.tmsfmap.model.SearchData2;

import java.util.List;

public class CsdnmapSearchAdapter extends BaseQuickAdapter<SearchData2.ListBean, BaseViewHolder> {
    public CsdnmapSearchAdapter(@Nullable List<SearchData2.ListBean> data) {
        super(R.layout.layout_csdnmap_search, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchData2.ListBean item) {
        helper.setText(R.id.tv_name, item.getName());

    }

}
