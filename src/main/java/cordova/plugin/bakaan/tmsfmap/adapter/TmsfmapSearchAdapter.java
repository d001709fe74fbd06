/*
 * Shows search results in layout_tmsfmap_search rows. Each name gets a suffix chosen by its
 * linktype, and any occurrence of the current keyword is highlighted green through
 * StringUtils.tvHighlight. The keyword is held in a field set by setKeyword and read on each bind.
 */
package cordova.plugin.bakaan.tmsfmap.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrozo.zjweb.R;

import cordova.plugin.bakaan.tmsfmap.model.SearchData2;
import cordova.plugin.bakaan.tmsfmap.utils.StringUtils;

import java.util.List;

public class TmsfmapSearchAdapter extends BaseQuickAdapter<SearchData2.ListBean, BaseViewHolder> {

    /**
     * Read by convert on each bind; it stays null until setKeyword is called.
     */
    String keyword;

    /**
     * Returns this so it can be chained with other calls; it does not refresh rows, so a new
     * keyword shows only on rows bound afterwards.
     */
    public TmsfmapSearchAdapter setKeyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public TmsfmapSearchAdapter(@Nullable List<SearchData2.ListBean> data) {
        super(R.layout.layout_tmsfmap_search, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchData2.ListBean item) {

        String text;
        // Linktype 1 to 7 appends a category label, so linktype 6 turns "X" into "X-地铁站"; any
        // other linktype shows the bare name.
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
        // The highlight runs over the suffixed text, so a keyword matching the suffix is
        // highlighted too.
        helper.setText(R.id.tv_name, StringUtils.tvHighlight(text, keyword, R.color.green));

    }

}
