/*
 * Lists subway stations by subname, reusing the subway line row layout so stations appear in the
 * same tv_name row style as lines.
 */
package cordova.plugin.bakaan.tmsfmap.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrozo.zjweb.R;

import cordova.plugin.bakaan.tmsfmap.model.SubwayStationModel;

import java.util.List;

/**
 *  自定义地铁地图--地铁站点的适配器
 */
public class TmsfmapSubwayStationAdapter extends BaseQuickAdapter<SubwayStationModel, BaseViewHolder> {
    public TmsfmapSubwayStationAdapter(@Nullable List<SubwayStationModel> data) {
        // Shares layout_tmsfmap_subway_line with the line adapter, so it relies on that layout
        // containing tv_name.
        super(R.layout.layout_tmsfmap_subway_line, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SubwayStationModel item) {
        helper.setText(R.id.tv_name,item.getSubname());

    }
}
