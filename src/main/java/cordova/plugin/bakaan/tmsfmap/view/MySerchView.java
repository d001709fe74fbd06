/*
 * A vertical block for one filter group: a title and a three-column grid of options, filled by
 * setData from a SearcChildBean. Tapping an option calls select, which marks only that option and
 * redraws the grid; clearSelect selects the first one. getSelectData reads the selection back as a
 * map keyed by the group's key.
 */
package cordova.plugin.bakaan.tmsfmap.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrozo.zjweb.R;

import cordova.plugin.bakaan.tmsfmap.adapter.FilterAdapter;
import cordova.plugin.bakaan.tmsfmap.model.ScreenBean;
import cordova.plugin.bakaan.tmsfmap.utils.DisplayHelper;

import java.util.HashMap;
import java.util.List;

/**
 * 筛选抽屉里的一组条件：标题和三列的选项，单选；第一个选项为默认（不限），不加入筛选条件
 */
public class MySerchView extends LinearLayout {
    private final TextView tvTitle;
    private final FilterAdapter mAdapter;
    /**
     * Null until setData runs; getSelectData returns an empty map while it is null.
     */
    private ScreenBean.SearcChildBean mData;

    public MySerchView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = DisplayHelper.dp2px(context, 12);
        setPadding(padding, padding, padding, 0);
        tvTitle = new TextView(context);
        tvTitle.setTextColor(getResources().getColor(R.color.black));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(tvTitle);
        RecyclerView recyclerView = new RecyclerView(context);
        // Vertical scrolling is turned off, so the grid, with wrap_content height, never scrolls
        // on its own.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mAdapter = new FilterAdapter(null);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, view, position) -> select(position));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setData(ScreenBean.SearcChildBean data) {
        mData = data;
        tvTitle.setText(data.getName());
        mAdapter.replaceData(data.getParammap());
    }

    /**
     * Works on the adapter's list, so a position outside it leaves every option unselected.
     */
    private void select(int position) {
        List<ScreenBean.SearcChildBean.ParammapBean> options = mAdapter.getData();
        for (int i = 0; i < options.size(); i++) {
            options.get(i).setSelected(i == position);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * On an empty option list nothing ends up selected.
     */
    public void clearSelect() {
        select(0);
    }

    /**
     * 选中的条件：{参数名: 选项值}；默认选项（值为空）时为空
     */
    public HashMap getSelectData() {
        HashMap<String, String> map = new HashMap<>();
        if (mData == null) return map;
        // Options with an empty value, such as the default one, add nothing; every match uses
        // mData's key, so a later match would overwrite an earlier one.
        for (ScreenBean.SearcChildBean.ParammapBean option : mAdapter.getData()) {
            if (option.isSelected() && !TextUtils.isEmpty(option.getValue())) {
                map.put(mData.getKey(), option.getValue());
            }
        }
        return map;
    }
}
