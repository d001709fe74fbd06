/*
 * Renders subway lines for the custom subway map in layout_tmsfmap_subway_line rows. Each line
 * name is blue when its model is selected and subway_gray otherwise.
 */
package cordova.plugin.bakaan.tmsfmap.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrozo.zjweb.R;

import cordova.plugin.bakaan.tmsfmap.model.SubwayLineModel;

import java.util.List;

/**
 * 自定义地铁地图--地铁线路的适配器
 */
public class TmsfmapSubwayLineAdapter extends BaseQuickAdapter<SubwayLineModel, BaseViewHolder> {
    public TmsfmapSubwayLineAdapter(@Nullable List<SubwayLineModel> data) {
        super(R.layout.layout_tmsfmap_subway_line, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SubwayLineModel item) {

        // Colour is set in both branches so a reused row does not keep the previous line's
        // highlight; selection state lives on the model.
        if (item.getSelected()) {
            helper.setTextColor(R.id.tv_name, ContextCompat.getColor(mContext, R.color.blue));
        } else {
            helper.setTextColor(R.id.tv_name, ContextCompat.getColor(mContext, R.color.subway_gray));
        }
        helper.setText(R.id.tv_name,item.getName());

    }
}
