/*
 * Lists search history items in the csdnmap history layout. Each name is suffixed by linktype in
 * the same way as the search adapter, but without keyword highlighting. Each row's delete icon is
 * routed to the child-click listener.
 */
package cordova.plugin.bakaan.tmsfmap.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrozo.zjweb.R;

import cordova.plugin.bakaan.tmsfmap.model.SearchData2;

import java.util.List;

public class TmsfmapSearchHistoryAdapter extends BaseQuickAdapter<SearchData2.ListBean, BaseViewHolder> {
    public TmsfmapSearchHistoryAdapter(@Nullable List<SearchData2.ListBean> data) {
        super(R.layout.layout_csdnmap_search_history, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchData2.ListBean item) {
        String text;
        // Same linktype-to-suffix mapping as TmsfmapSearchAdapter; for example, linktype 2 gives
        // "name-小区", and unknown types show the name alone.
        switch (item.getLinktype()) {
            case 1:
                text = item.getName() + "-楼盘";
                break;
            case 2:
                text = item.getName() + "-小区";
                break;
            case 3:
                text = item.getName() + "-城区";
                break;
            case 4:
                text = item.getName() + "-板块";
                break;
            case 5:
                text = item.getName() + "-商圈";
                break;
            case 6:
                text = item.getName() + "-地铁站";
                break;
            case 7:
                text = item.getName() + "-顾问";
                break;
            default:
                text = item.getName();
        }
        helper.setText(R.id.tv_name, text);
        // Delete taps reach the adapter's OnItemChildClickListener; removing the entry from data
        // is left to that listener.
        helper.addOnClickListener(R.id.iv_delete);

    }

}
