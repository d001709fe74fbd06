/*
 * Lists past searches as layout_csdnmap_search_history rows showing each item's name, each row
 * with a delete icon whose taps go to the adapter's child-click listener.
 */
package cordova.plugin.bakaan.tmsfmap.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrozo.zjweb.R;

import cordova.plugin.bakaan.tmsfmap.model.SearchData2;

import java.util.List;

public class CsdnmapSearchHistoryAdapter extends BaseQuickAdapter<SearchData2.ListBean, BaseViewHolder> {
    public CsdnmapSearchHistoryAdapter(@Nullable List<SearchData2.ListBean> data) {
        super(R.layout.layout_csdnmap_search_history, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchData2.ListBean item) {
        helper.setText(R.id.tv_name, item.getName());
        // Registers iv_delete as a child-click target, so removal is handled by whoever sets the
        // OnItemChildClickListener, not here.
        helper.addOnClickListener(R.id.iv_delete);

    }

}
