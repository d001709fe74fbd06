/*
 * Runs a keyword search screen that hands the picked result back to its caller. The int type (0 to
 * 3) comes from the launch intent and can be changed through a popup. It selects which stored
 * history list, which hot-search list and which keywordtype query value are used, so every switch
 * on type has to stay in step. Each non-blank edit of the text box sends a search request, and hot
 * tags fill that box. Tapping a search or history row saves it at the front of that type's JSON
 * history, then ends the screen with a result code chosen by the row's linktype.
 */
package cordova.plugin.bakaan.tmsfmap;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.evrozo.zjweb.R;
import com.evrozo.zjweb.databinding.ActivityTmsfmapSearchBinding;

import cordova.plugin.bakaan.tmsfmap.adapter.HotSearchAdapter;
import cordova.plugin.bakaan.tmsfmap.adapter.TmsfmapSearchAdapter;
import cordova.plugin.bakaan.tmsfmap.adapter.TmsfmapSearchHistoryAdapter;
import cordova.plugin.bakaan.tmsfmap.model.HotSearchBean;
import cordova.plugin.bakaan.tmsfmap.model.SearchData2;
import cordova.plugin.bakaan.tmsfmap.nets.BaseResponseModel;
import cordova.plugin.bakaan.tmsfmap.nets.BaseResponseModelCallBack;
import cordova.plugin.bakaan.tmsfmap.nets.MyBaseResponseCallBack;
import cordova.plugin.bakaan.tmsfmap.nets.RetrofitUtils;
import cordova.plugin.bakaan.tmsfmap.popup.SwitchSearchTypePop;
import cordova.plugin.bakaan.tmsfmap.utils.SPUtilHelper;
import cordova.plugin.bakaan.tmsfmap.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class TmsfmapSearchActivity extends BaseActivity {

    /**
     * Result codes passed to setResult. Each one equals the linktype value it is chosen for in
     * setResultData, so FLOOR is 1 and BK is 4.
     */
    public static final int RETURN_TYPE_BK = 4;
    public static final int RETURN_TYPE_FLOOR = 1;
    public static final int RETURN_TYPE_COMMUNITY = 2;
    public static final int RETURN_TYPE_CQ = 3;
    public static final int RETURN_TYPE_SQ = 5;
    public static final int RETURN_TYPE_SUBWAY_STATION = 6;
    public static final int RETURN_TYPE_SUBWAY_ADVISER = 7;

    private ActivityTmsfmapSearchBinding mBinding;
    private TmsfmapSearchAdapter mTmsfmapSearchAdapter;
    private TmsfmapSearchHistoryAdapter mTmsfmapSearchHistoryAdapter;
    /**
     * The same list object is handed to the history adapter, so it is cleared and refilled in
     * place rather than replaced.
     */
    public List<SearchData2.ListBean> historyList = new ArrayList<>();
    /**
     * 搜索类型 0新房 1二手房 2租房 3顾问
     */
    private int type;
    /**
     * Latest non-blank text from the watcher, kept untrimmed. A search reply is shown only if its
     * keyword still equals this value.
     */
    private String keyword;
    private HotSearchAdapter hotAdapter;
    /**
     * Cached hot-search reply, so a type switch can rebuild the hot grid without fetching again.
     * It stays null until the request succeeds.
     */
    private HotSearchBean currentHotSearchData;
    /**
     * Created on the first tap and reused after that, so its listener is attached only once.
     */
    private SwitchSearchTypePop hotSelectPop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_tmsfmap_search);
        if (getIntent() != null) {
            // A missing extra falls back to 0. A value outside 0 to 3 leaves the label unset, and
            // every type switch then does nothing.
            type = getIntent().getIntExtra("type", 0);
            switch (type) {
                case 0:
                    mBinding.tvTypeSelect.setText("新房");
                    break;
                case 1:
                    mBinding.tvTypeSelect.setText("二手房");
                    break;
                case 2:
                    mBinding.tvTypeSelect.setText("租房");
                    break;
                case 3:
                    mBinding.tvTypeSelect.setText("顾问");
                    break;
            }
        }
        // initAdapter must run before initHistory, because initHistory notifies the history
        // adapter and would hit a null field otherwise.
        initView();
        initAdapter();
        initHistory();
        initHotData();
        initOnClick();
    }

    /**
     * 添加点击事件
     */
    private void initOnClick() {
        mBinding.tvTypeSelect.setOnClickListener(view -> {
            if (hotSelectPop == null){
                hotSelectPop = new SwitchSearchTypePop(this);
                hotSelectPop.setPopupGravity(Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL);
                // A new type reloads that type's stored history and re-picks the hot list from the
                // cache. If hot data has not arrived yet, initHoteAdapter returns at once.
                hotSelectPop.setSelectListener(bean -> {
                    mBinding.tvTypeSelect.setText(bean.getTitle());
                    type = bean.getType();
                    initHistory();
                    initHoteAdapter(currentHotSearchData);
                });
            }
            hotSelectPop.showPopupWindow(mBinding.tvTypeSelect);
        });
    }

    /**
     * 获取热门搜索数据
     */
    private void initHotData() {
        // The hot list is requested only from onCreate. Switching type reuses
        // currentHotSearchData.
        Call<BaseResponseModel<HotSearchBean>> hotsearch = RetrofitUtils.createApi(MyApi.class).getHotsearch();
        // The dialog shown here is dismissed in onFinish. A failure is ignored, so no hot data is
        // cached.
        showLoadingDialog();
        hotsearch.enqueue(new BaseResponseModelCallBack<HotSearchBean>(this) {
            @Override
            protected void onReqFailure(String code, String errorMsg) {

            }

            @Override
            protected void onSuccess(HotSearchBean data, String desc) {
                currentHotSearchData = data;
                initHoteAdapter(currentHotSearchData);
            }

            @Override
            protected void onFinish() {
                disMissLoadingDialog();
            }
        });
    }

    /**
     * 设置热门搜索适配器
     */
    private void initHoteAdapter(HotSearchBean currentHotSearchData) {
        if (currentHotSearchData == null){
            return;
        }
        mBinding.llHot.setVisibility(View.VISIBLE);
        List<HotSearchBean.ListBean> list = new ArrayList<>();
        // A type outside 0 to 3 leaves the empty list, so the grid shows nothing.
        switch (type) {
            case 0:
                list = currentHotSearchData.getXflist();
                break;
            case 1:
                list = currentHotSearchData.getEsflist();
                break;
            case 2:
                list = currentHotSearchData.getZflist();
                break;
            case 3:
                list = currentHotSearchData.getGwlist();
                break;
        }
        // Keeps at most six tags, which is two rows in the three-column grid below. With nine
        // tags, subList(0, 6) keeps indexes 0 to 5.
        if (list != null && list.size() > 0 && list.size() > 6) {
            list = list.subList(0, 6);
        }
        // A new adapter is built on every call, so the click listener is re-attached each time.
        hotAdapter = new HotSearchAdapter(list);
        mBinding.rvHot.setLayoutManager(new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false));
        mBinding.rvHot.setAdapter(hotAdapter);
        hotAdapter.setOnItemClickListener((adapter, view, position) -> {
            HotSearchBean.ListBean listBean = hotAdapter.getItem(position);
            mBinding.etKeyword.setText(listBean.getTagname());
            // Moves the cursor to the end of the inserted tag so further typing appends to it.
            mBinding.etKeyword.setSelection(mBinding.etKeyword.getText().length());
            getSearchData(listBean.getTagname());
        });
    }

    /**
     * 初始化View
     */
    private void initView() {
        mBinding.ivDeleteKeyword.setOnClickListener(view -> {
            mBinding.etKeyword.setText("");
        });
        mBinding.etKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only text counts as empty. It hides the results and the clear icon
                // and sends no request, and the keyword field keeps its last value.
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    mBinding.llSearch.setVisibility(View.GONE);
                    mBinding.ivDeleteKeyword.setVisibility(View.GONE);
                } else {
                    mBinding.llSearch.setVisibility(View.VISIBLE);
                    mBinding.ivDeleteKeyword.setVisibility(View.VISIBLE);
                    keyword = editable.toString();
                    // A request goes out for every edit. Stale replies are filtered in
                    // getSearchData's onSuccess by comparing against the keyword field set above.
                    getSearchData(editable.toString());
                }
            }
        });
        mBinding.tvCancel.setOnClickListener(view -> finish());
        // Wipes only the current type's stored history by writing an empty string, which
        // initHistory and addHistory both read as "no history".
        mBinding.ivDeleteHistory.setOnClickListener(view -> {
            switch (type) {
                case 0:
                    SPUtilHelper.setSearchNewHistory("");
                    break;
                case 1:
                    SPUtilHelper.setSearchSecondHistory("");
                    break;
                case 2:
                    SPUtilHelper.setSearchRentingHistory("");
                    break;
                case 3:
                    SPUtilHelper.setSearchAdviserHistory("");
                    break;
            }
            historyList.clear();
            mTmsfmapSearchHistoryAdapter.notifyDataSetChanged();
        });
    }

    /**
     * 设置Adapter
     */
    private void initAdapter() {
        // The search adapter starts with no data. Rows arrive through replaceData once a reply for
        // the current keyword comes back.
        mBinding.rvSearch.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ((DefaultItemAnimator) mBinding.rvSearch.getItemAnimator()).setSupportsChangeAnimations(false);
        mTmsfmapSearchAdapter = new TmsfmapSearchAdapter(null);
        mBinding.rvSearch.setAdapter(mTmsfmapSearchAdapter);
        mTmsfmapSearchAdapter.setOnItemClickListener((adapter, view, position) -> {
            SearchData2.ListBean itemData = mTmsfmapSearchAdapter.getItem(position);
            // finish() inside setResultData does not stop this lambda, so addHistory still runs
            // and saves the row.
            setResultData(itemData);
            addHistory(itemData);
        });
        mBinding.rvHistory.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ((DefaultItemAnimator) mBinding.rvHistory.getItemAnimator()).setSupportsChangeAnimations(false);
        mTmsfmapSearchHistoryAdapter = new TmsfmapSearchHistoryAdapter(historyList);
        mBinding.rvHistory.setAdapter(mTmsfmapSearchHistoryAdapter);
        mTmsfmapSearchHistoryAdapter.setOnItemClickListener((adapter, view, position) -> {
            SearchData2.ListBean itemData = mTmsfmapSearchHistoryAdapter.getItem(position);
            // The tapped row moves back to the front of the stored history before the screen
            // closes.
            addHistory(itemData);
            setResultData(itemData);
        });
        mTmsfmapSearchHistoryAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Only the delete icon inside a row removes it. A tap elsewhere in the row goes to the
            // item click listener above.
            if (view.getId() == R.id.iv_delete) {
                historyList.remove(position);
                mTmsfmapSearchHistoryAdapter.notifyItemChanged(position);
                mTmsfmapSearchHistoryAdapter.notifyDataSetChanged();
                switch (type) {
                    case 0:
                        // Rewrites the current type's stored history from the list after the
                        // removal, so the stored JSON matches what is shown.
                        SPUtilHelper.setSearchNewHistory(JSONArray.parseArray(JSON.toJSONString(historyList)).toJSONString());
                        break;
                    case 1:
                        SPUtilHelper.setSearchSecondHistory(JSONArray.parseArray(JSON.toJSONString(historyList)).toJSONString());
                        break;
                    case 2:
                        SPUtilHelper.setSearchRentingHistory(JSONArray.parseArray(JSON.toJSONString(historyList)).toJSONString());
                        break;
                    case 3:
                        SPUtilHelper.setSearchAdviserHistory(JSONArray.parseArray(JSON.toJSONString(historyList)).toJSONString());
                        break;
                }
            }
        });

    }

    /**
     * 初始化历史记录
     */
    private void initHistory() {
        // A type outside 0 to 3 leaves this empty, which yields an empty history list.
        String result = "";
        switch (type) {
            case 0:
                result = SPUtilHelper.getSearchNewHistory();
                break;
            case 1:
                result = SPUtilHelper.getSearchSecondHistory();
                break;
            case 2:
                result = SPUtilHelper.getSearchRentingHistory();
                break;
            case 3:
                result = SPUtilHelper.getSearchAdviserHistory();
                break;
        }
        historyList.clear();
        if (!TextUtils.isEmpty(result)) {
            // Stored text is a JSON array of ListBean, as written by addHistoryJson. It is parsed
            // into the shared list in place.
            historyList.addAll(JSONArray.parseArray(result, SearchData2.ListBean.class));
        }
        // The history section is made visible even when the list is empty.
        mBinding.llHistory.setVisibility(View.VISIBLE);
        mTmsfmapSearchHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * 添加历史记录
     */
    private void addHistory(SearchData2.ListBean itemData) {
        // The flag is set before saving, so every stored entry carries it when parsed back.
        itemData.setHostry(true);
        String result = "";
        switch (type) {
            case 0:
                result = SPUtilHelper.getSearchNewHistory();
                break;
            case 1:
                result = SPUtilHelper.getSearchSecondHistory();
                break;
            case 2:
                result = SPUtilHelper.getSearchRentingHistory();
                break;
            case 3:
                result = SPUtilHelper.getSearchAdviserHistory();
                break;
        }
        if (!TextUtils.isEmpty(result)) {
            //重新设置数据
            List<SearchData2.ListBean> list = JSONArray.parseArray(result, SearchData2.ListBean.class);
            for (int i = 0; i < list.size(); i++) {
                SearchData2.ListBean localListBean = list.get(i);
                // Entries are matched by name only. A repeat moves the stored entry, not the new
                // one, to the front. The list length does not change, so no cap is needed before
                // the early return.
                if (TextUtils.equals(itemData.getName(), localListBean.getName())) {
                    //从集合中删除该历史
                    list.remove(i);
                    //将历史重新添加至最首位
                    list.add(0, localListBean);
                    addHistoryJson(list);
                    return;
                }
            }
            // A new name goes in at the front. With ten stored entries the list grows to eleven,
            // and subList(0, 10) then drops the oldest entry at the end.
            list.add(0, itemData);
            //搜索历史记录只存储10条,所以这里要判断为10
            if (list.size() > 10) {
                list = list.subList(0, 10);
                addHistoryJson(list);
            } else {
                addHistoryJson(list);
            }
        } else {
            List<SearchData2.ListBean> list = new ArrayList<>();
            list.add(itemData);
            // With no stored history, a one-item list is saved.
            addHistoryJson(list);
        }
    }

    /**
     * 添加历史记录Json
     */
    private void addHistoryJson(List<SearchData2.ListBean> list) {
        // Serialises the list to a JSON array string and stores it under the current type. Any
        // other type stores nothing.
        switch (type) {
            case 0:
                SPUtilHelper.setSearchNewHistory(JSONArray.parseArray(JSON.toJSONString(list)).toJSONString());
                break;
            case 1:
                SPUtilHelper.setSearchSecondHistory(JSONArray.parseArray(JSON.toJSONString(list)).toJSONString());
                break;
            case 2:
                SPUtilHelper.setSearchRentingHistory(JSONArray.parseArray(JSON.toJSONString(list)).toJSONString());
                break;
            case 3:
                SPUtilHelper.setSearchAdviserHistory(JSONArray.parseArray(JSON.toJSONString(list)).toJSONString());
                break;
        }
    }

    /**
     * The parameter keyword hides the field of the same name. The raw parameter is compared with
     * the field when the reply arrives, while the escaped form is what gets sent.
     */
    private void getSearchData(String keyword) {
        Map<String, String> keyWordMap = new HashMap<>();
        keyWordMap.put("keyword", StringUtils.escape(keyword));
        switch (type) {
            case 0:
                // Types 1 and 2 send the same keywordtype. Any other type sends only the keyword.
                keyWordMap.put("keywordtype", "11");
                break;
            case 1:
                keyWordMap.put("keywordtype", "12");
                break;
            case 2:
                keyWordMap.put("keywordtype", "12");
                break;
            case 3:
                keyWordMap.put("keywordtype", "7");
                break;
        }
        // No loading dialog is shown, and a failure leaves the previous results on screen.
        RetrofitUtils.createApi(MyApi.class).getSearchData2(keyWordMap).enqueue(new MyBaseResponseCallBack<SearchData2>(this) {
            @Override
            protected void onReqFailure(String code, String errorMsg) {
            }

            @Override
            protected void onSuccess(SearchData2 data, String desc) {
                // A reply for a keyword that is no longer the typed one is dropped, so a late
                // reply does not replace newer results.
                if (null != data && TextUtils.equals(keyword, TmsfmapSearchActivity.this.keyword)) {
                    mTmsfmapSearchAdapter.setKeyword(TmsfmapSearchActivity.this.keyword);
                    // Replaces all rows with the reply's list, and the adapter gets the keyword it
                    // is given to match against.
                    mTmsfmapSearchAdapter.replaceData(data.getList());
                }
            }

            @Override
            protected void onFinish() {
            }
        });
    }

    /**
     * 按 linktype 设置返回结果并关闭页面
     */
    private void setResultData(SearchData2.ListBean itemData) {
        // The caller receives the whole row under "data" and the search type under "type".
        Intent intent = new Intent();
        intent.putExtra("data", itemData);
        intent.putExtra("type", type);
        // Linktypes 1 to 7 map one-to-one to the result codes. Any other linktype sets no result,
        // so the caller gets the activity's default result code.
        switch (itemData.getLinktype()) {
            case 1:
                setResult(RETURN_TYPE_FLOOR, intent);
                break;
            case 2:
                setResult(RETURN_TYPE_COMMUNITY, intent);
                break;
            case 3:
                setResult(RETURN_TYPE_CQ, intent);
                break;
            case 4:
                setResult(RETURN_TYPE_BK, intent);
                break;
            case 5:
                setResult(RETURN_TYPE_SQ, intent);
                break;
            case 6:
                setResult(RETURN_TYPE_SUBWAY_STATION, intent);
                break;
            case 7:
                setResult(RETURN_TYPE_SUBWAY_ADVISER, intent);
                break;
            default:
                break;
        }
        // The screen closes on every path, including an unmatched linktype.
        finish();
    }
}
