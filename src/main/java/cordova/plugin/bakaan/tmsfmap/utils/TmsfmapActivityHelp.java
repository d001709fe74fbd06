/*
 * Helps the rental map screen with four jobs: it builds a two-level subway line and station
 * picker, runs a one-shot location request, briefly shows a count banner, and wires the side
 * filter drawer. The drawer has two forms. One is filled with a MySerchView per server-supplied
 * filter group, and its selections are read back through setDrawerListener. The other uses five
 * grids of fixed options that toggle on tap. Instance methods that touch mContext or mBinding need
 * the two-argument constructor. The drawer button handlers read the drawer's children only when
 * clicked, so the drawer can be refilled without registering the handlers again.
 */
package cordova.plugin.bakaan.tmsfmap.utils;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.evrozo.zjweb.R;
import com.evrozo.zjweb.databinding.ActivityTmsfmapBinding;

import cordova.plugin.bakaan.tmsfmap.adapter.TmsfmapFilterAdapter;
import cordova.plugin.bakaan.tmsfmap.model.ScreenBean;
import cordova.plugin.bakaan.tmsfmap.model.SubwayAllModel;
import cordova.plugin.bakaan.tmsfmap.model.TmsfmapFilterModel;
import cordova.plugin.bakaan.tmsfmap.view.MySerchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TmsfmapActivityHelp {
    /**
     * Set by setDrawerListener; the click handlers there call the listener they captured as a
     * parameter, not this field.
     */
    private OnDrawerLayoutListener onDrawerLayoutListener;

    /**
     * Supplies the resources for picker colours and the context for the drawer views; it stays
     * null with the no-argument constructor.
     */
    private Activity mContext;
    private ActivityTmsfmapBinding mBinding;

    /**
     * Leaves mContext and mBinding null, so only the static methods and startLocation, which uses
     * only its parameters, can run on such an instance.
     */
    public TmsfmapActivityHelp() {
    }

    public TmsfmapActivityHelp(Activity mContext, ActivityTmsfmapBinding mBinding) {
        this.mContext = mContext;
        this.mBinding = mBinding;
    }


    /**
     * Changes the model in place by inserting one extra entry at the head of every line's station
     * list, then returns those lists in line order. Each call inserts again, so calling it twice
     * on the same model gives each line two leading entries. A null model or a null line list
     * throws.
     */
    public static ArrayList<List<SubwayAllModel.SubwaymapBean.ListBean>> getSubwaySellectList(SubwayAllModel data) {
        ArrayList<List<SubwayAllModel.SubwaymapBean.ListBean>> list = new ArrayList<>();
        List<SubwayAllModel.SubwaymapBean> subwaymap = data.getSubwaymap();
        for (int i = 0; i < subwaymap.size(); i++) {
            SubwayAllModel.SubwaymapBean subwaymapBean = subwaymap.get(i);
            // Every "全部" entry has subid "0". Lines "1", "1_1", "2" and "4" get fixed coordinates.
            // The "1_1" entry is given psubid "1", not "1_1".
            if (TextUtils.equals("1", subwaymapBean.getPsubid())) {
                SubwayAllModel.SubwaymapBean.ListBean listBean = new SubwayAllModel.SubwaymapBean.ListBean();
                listBean.setPsubid("1");
                listBean.setSubid("0");
                listBean.setSubname("全部");
                listBean.setPrjx(120.1831948);
                listBean.setPrjy(30.29106957);

                // Index 0 makes this entry the first item in the picker's second column, so the
                // default selection (0, 0) lands on it.
                subwaymapBean.getList().add(0, listBean);
            } else if (TextUtils.equals("1_1", subwaymapBean.getPsubid())) {
                SubwayAllModel.SubwaymapBean.ListBean listBean = new SubwayAllModel.SubwaymapBean.ListBean();
                listBean.setPsubid("1");
                listBean.setSubid("0");
                listBean.setSubname("全部");
                listBean.setPrjx(120.1831948);
                listBean.setPrjy(30.29106957);
                subwaymapBean.getList().add(0, listBean);
            } else if (TextUtils.equals("2", subwaymapBean.getPsubid())) {
                SubwayAllModel.SubwaymapBean.ListBean listBean = new SubwayAllModel.SubwaymapBean.ListBean();
                listBean.setPsubid("2");
                listBean.setSubid("0");
                listBean.setSubname("全部");
                listBean.setPrjx(120.188276);
                listBean.setPrjy(30.27008551);

                subwaymapBean.getList().add(0, listBean);
            } else if (TextUtils.equals("4", subwaymapBean.getPsubid())) {
                SubwayAllModel.SubwaymapBean.ListBean listBean = new SubwayAllModel.SubwaymapBean.ListBean();
                listBean.setPsubid("4");
                listBean.setSubid("0");
                listBean.setSubname("全部");
                listBean.setPrjx(120.2043959);
                listBean.setPrjy(30.23657452);

                subwaymapBean.getList().add(0, listBean);
            } else {
                SubwayAllModel.SubwaymapBean.ListBean listBean = new SubwayAllModel.SubwaymapBean.ListBean();
                listBean.setPsubid(subwaymapBean.getPsubid());
                listBean.setSubid("0");
                listBean.setSubname("全部");
                subwaymapBean.getList().add(0, listBean);
            }
        }
        // Runs only after every insertion, so each returned list already includes its leading
        // entry. Index i here matches index i of getSubwaymap(), which is what lets the picker use
        // one index for both.
        for (int i = 0; i < subwaymap.size(); i++) {
            list.add(subwaymap.get(i).getList());
        }
        return list;
    }

    /**
     * 定位
     */
    public LocationClient startLocation(final Context context, final MapView mapView, final LocationListener locationListener) {
        // Only the map's my-location layer is configured here; the fix itself is not drawn but
        // handed to locationListener.
        BaiduMap mBaiduMap = mapView.getMap();
        BitmapDescriptorFactory
                .fromResource(R.drawable.tmsfmapanchormarker);
        //设置定位图层配置
        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL,
                true, null
                , 0, 0));
        //定位初始化
        LocationClient mLocationClient = new LocationClient(context);
        //配置定位SDK参数
        LocationClientOption option = new LocationClientOption();
        // Lets the SDK use satellite positioning as well as network sources.
        option.setOpenGps(true); // 打开gps
        // Results come back in the bd09ll coordinate type that the Baidu map uses, so a BDLocation
        // can go straight onto this map.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A scan span below 1000 ms asks the SDK for a single fix rather than periodic updates.
        option.setScanSpan(-1);
        option.setLocationNotify(false);
        option.setIgnoreKillProcess(true);
        option.setEnableSimulateGps(false);
        // The options must be set before start() for them to apply to this request.
        mLocationClient.setLocOption(option);
        //注册定位监听
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(final BDLocation bdLocation) {
                // Stopping before forwarding makes the first delivered fix end the session, even
                // if the SDK would otherwise report again.
                mLocationClient.stop();
                // A null listener is allowed; the fix is then simply dropped.
                if (locationListener != null)
                    locationListener.onReceiveLocation(bdLocation);

            }

            @Override
            public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
                // The hotspot and diagnostic callbacks go to LocationListener's no-op defaults
                // unless the caller overrides them.
                super.onConnectHotSpotMessage(connectWifiMac, hotSpotState);
                if (locationListener != null)
                    locationListener.onConnectHotSpotMessage(connectWifiMac, hotSpotState);
            }

            @Override
            public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
                super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);
                if (locationListener != null)
                    locationListener.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);
            }
        });
        //启动定位
        mLocationClient.start();
        Log.i("location", "location start");
        // Returned so the caller owns the client and can stop it, for example when the screen
        // closes before any fix arrives.
        return mLocationClient;
    }

    /**
     * Shows the count for about three seconds and then hides the view. A null count prints as
     * "null", while 42 prints as "42". Every call starts its own timer, so an earlier timer can
     * hide the view less than three seconds after a later call.
     */
    public static void showTotalCommunityCount(final View view, TextView tvTotal, Long maplabelcount) {
        tvTotal.setText(maplabelcount + "");
        view.setVisibility(View.VISIBLE);

        //倒计时
        new CountDownTimer(3000, 1000) {
            // The tick is unused; only onFinish matters, after 3000 ms.
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                view.setVisibility(View.GONE);
            }

        }.start();
    }

    /**
     * 地铁筛选对话框
     */
    public OptionsPickerView getSubwayDialog(Context context, SubwayAllModel data, SubwayDialogSelectListener subwayDialogSelectListener) {
        // Goes through getSubwaySellectList, so every dialog opened on the same model prepends
        // another leading entry to each line.
        ArrayList<List<SubwayAllModel.SubwaymapBean.ListBean>> list = getSubwaySellectList(data);
        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                if (subwayDialogSelectListener != null) {
                    // options1 indexes both the line list and list, because they share one order.
                    // option2 counts the inserted entry, so option2 == 0 means the whole-line
                    // entry. options3 is never meaningful because there is no third column.
                    subwayDialogSelectListener.onOptionsSelect(options1, option2, options3, v, data.getSubwaymap().get(options1), list.get(options1).get(option2));
                }
            }
        }).setCancelColor(mContext.getResources().getColor(R.color.gray))
                .setSubmitColor(mContext.getResources().getColor(R.color.green))
                .build();
        // A null third list limits the picker to two linked columns. The colours above come from
        // mContext, so this method needs the two-argument constructor.
        pvOptions.setPicker(data.getSubwaymap(), list, null);//二级选择器
        //设置默认选中的条件
        pvOptions.setSelectOptions(0, 0);
        // Shown at once; the returned view lets the caller dismiss it or change the selection.
        pvOptions.show();//弹出条件选择器
        return pvOptions;
    }


    /**
     * 初始化筛选器
     */
    public void initDrawer(List<ScreenBean.SearcChildBean> data) {
        // A null list returns before anything is removed, so the previous filters stay. An empty
        // list clears them all and adds none.
        if (data == null) {
            return;
        }
        // 设置drawerlayout开关指示器，即那个三个横线的图片
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                mContext,  mBinding.dlLayout,R.string.activity_name, R.string.activity_name) {
            // Both overrides only call super; the toggle adds no behaviour of its own beyond the
            // drawer listener.
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        // Every call registers one more toggle on the drawer.
        mBinding.dlLayout.addDrawerListener(mDrawerToggle);
        // Clearing first makes repeated calls replace the filter groups instead of stacking them.
        mBinding.llScreenParent.removeAllViews();
        for (ScreenBean.SearcChildBean searcChildBean : data) {
            // One MySerchView per entry, added in list order, so on-screen order follows the data.
            MySerchView mySerchView = new MySerchView(mContext);
            mySerchView.setData(searcChildBean);
            mBinding.llScreenParent.addView(mySerchView);
        }
    }


    /**
     * 筛选器按钮点击
     */
    public void setDrawerListener(final OnDrawerLayoutListener onDrawerLayoutListener) {
        this.onDrawerLayoutListener = onDrawerLayoutListener;
        // Closes the drawer, clears every MySerchView, and resets the filter icon before
        // notifying. Children that are not MySerchView are skipped.
        mBinding.btnClear.setOnClickListener(v -> {
            mBinding.dlLayout.closeDrawers();
            for (int i = 0; i < mBinding.llScreenParent.getChildCount(); i++) {
                View childAt = mBinding.llScreenParent.getChildAt(i);
                if (childAt instanceof MySerchView) {
                    ((MySerchView) childAt).clearSelect();
                }
            }
            mBinding.ivFilter.setImageResource(R.drawable.filter);
            if (onDrawerLayoutListener != null) {
                onDrawerLayoutListener.clear();
            }
        });

        mBinding.btnConfirm.setOnClickListener(v -> {
            mBinding.dlLayout.closeDrawers();
            // putAll merges every group's map, so if two groups return the same key, the later
            // child's value wins.
            HashMap selectData = new HashMap<>();
            for (int i = 0; i < mBinding.llScreenParent.getChildCount(); i++) {
                View childAt = mBinding.llScreenParent.getChildAt(i);
                if (childAt instanceof MySerchView) {
                    HashMap data = ((MySerchView) childAt).getSelectData();
                    selectData.putAll(data);
                }
            }
            // The icon shows the selected state only when at least one key was gathered. An empty
            // map still reaches confirm, which is how a confirm with nothing picked is reported.
            if (selectData.size() > 0) {
                mBinding.ivFilter.setImageResource(R.drawable.filter_select);
            } else {
                mBinding.ivFilter.setImageResource(R.drawable.filter);
            }
            if (onDrawerLayoutListener != null) {
                onDrawerLayoutListener.confirm(selectData);
            }
        });
    }

    /**
     * 筛选器按钮点击
     */
    public void initDrawer(DrawerLayout drawerLayout, RecyclerView rvPrice, RecyclerView rvType, RecyclerView rvAppartment, RecyclerView rvArea, RecyclerView rvBrand,Button btnClear,Button btnConfirm,final OnDrawerLayoutListener onDrawerLayoutListener) {
        // 设置drawerlayout开关指示器，即那个三个横线的图片
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                mContext, drawerLayout, R.string.activity_name, R.string.activity_name) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }

            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        // All button handlers below cast each grid's adapter to TmsfmapFilterAdapter. That holds
        // because setRecyclerAdapter runs at the end of this method, before any click can happen.
        drawerLayout.addDrawerListener(mDrawerToggle);
        btnClear.setOnClickListener(v -> {
            List<TmsfmapFilterModel> dataPrice = ((TmsfmapFilterAdapter) rvPrice.getAdapter()).getData();
            clearFilter(dataPrice);
            // Items were changed in place by clearFilter, so the adapter has to be told to redraw.
            rvPrice.getAdapter().notifyDataSetChanged();

            List<TmsfmapFilterModel> dataType = ((TmsfmapFilterAdapter) rvType.getAdapter()).getData();
            clearFilter(dataType);
            rvType.getAdapter().notifyDataSetChanged();

            List<TmsfmapFilterModel> dataAppartment = ((TmsfmapFilterAdapter) rvAppartment.getAdapter()).getData();
            clearFilter(dataAppartment);
            rvAppartment.getAdapter().notifyDataSetChanged();


            List<TmsfmapFilterModel> dataArea = ((TmsfmapFilterAdapter) rvArea.getAdapter()).getData();
            clearFilter(dataArea);
            rvArea.getAdapter().notifyDataSetChanged();

            List<TmsfmapFilterModel> dataBrand = ((TmsfmapFilterAdapter) rvBrand.getAdapter()).getData();
            clearFilter(dataBrand);
            rvBrand.getAdapter().notifyDataSetChanged();

            if(onDrawerLayoutListener!=null){
                onDrawerLayoutListener.clear();
            }

        });
        // Each group's selection becomes a comma-joined key string through getFilterData.
        btnConfirm.setOnClickListener(v -> {
            List<TmsfmapFilterModel> dataPrice = ((TmsfmapFilterAdapter) rvPrice.getAdapter()).getData();
            String price = getFilterData(dataPrice);

            List<TmsfmapFilterModel> dataType = ((TmsfmapFilterAdapter) rvType.getAdapter()).getData();
            String type = getFilterData(dataType);

            List<TmsfmapFilterModel> dataAppartment = ((TmsfmapFilterAdapter) rvAppartment.getAdapter()).getData();
            String appartment = getFilterData(dataAppartment);

            List<TmsfmapFilterModel> dataArea = ((TmsfmapFilterAdapter) rvArea.getAdapter()).getData();
            String area = getFilterData(dataArea);

            List<TmsfmapFilterModel> dataBrand = ((TmsfmapFilterAdapter) rvBrand.getAdapter()).getData();
            String brand = getFilterData(dataBrand);

        });
        // Layout managers are set before the adapters are attached.
        setLayoutManager(rvPrice);
        setLayoutManager(rvType);
        setLayoutManager(rvAppartment);
        setLayoutManager(rvArea);
        setLayoutManager(rvBrand);
        List<TmsfmapFilterModel> dataPrice = getDrawerRecyclerData("price");
        List<TmsfmapFilterModel> dataType = getDrawerRecyclerData("type");
        // These type strings must match the checks in getDrawerRecyclerData exactly, including
        // "apartment"; any other string gives an empty grid.
        List<TmsfmapFilterModel> dataAppartment = getDrawerRecyclerData("apartment");
        List<TmsfmapFilterModel> dataArea = getDrawerRecyclerData("area");
        List<TmsfmapFilterModel> dataBrand = getDrawerRecyclerData("brand");
        setRecyclerAdapter(rvPrice, dataPrice);
        setRecyclerAdapter(rvType, dataType);
        setRecyclerAdapter(rvAppartment, dataAppartment);
        setRecyclerAdapter(rvArea, dataArea);
        setRecyclerAdapter(rvBrand, dataBrand);
    }

    /**
     * Each grid has three columns and its vertical scrolling turned off. The cast below assumes
     * the default item animator; turning off change animations stops notifyItemChanged from
     * cross-fading the toggled cell.
     */
    private void setLayoutManager(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void setRecyclerAdapter(RecyclerView recyclerView, List<TmsfmapFilterModel> list) {
        TmsfmapFilterAdapter mAdapter = new TmsfmapFilterAdapter(list);
        recyclerView.setAdapter(mAdapter);
        // A tap flips only that item's selected flag, so any number of items in a group can be
        // selected at once.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            TmsfmapFilterModel item = mAdapter.getItem(position);
            item.setSelected(!item.isSelected());
            mAdapter.notifyItemChanged(position);
        });
    }


    /**
     * Each type string picks its own fixed list. The key is what getFilterData emits and the value
     * is the label shown, for example key "0-1500" with label "1500及以下". The large upper bounds in
     * the last price and area keys pair with the "及以上" labels. A null type throws.
     */
    private List<TmsfmapFilterModel> getDrawerRecyclerData(String type) {
        List<TmsfmapFilterModel> list = new ArrayList<>();
        if (type.equals("price")) {
            TmsfmapFilterModel tmsfmapFilter = new TmsfmapFilterModel();
            tmsfmapFilter.setKey("0-1500");
            tmsfmapFilter.setValue("1500及以下");
            list.add(tmsfmapFilter);

            TmsfmapFilterModel tmsfmapFilter1 = new TmsfmapFilterModel();
            tmsfmapFilter1.setKey("1500-2500");
            tmsfmapFilter1.setValue("1500-2500");
            list.add(tmsfmapFilter1);

            TmsfmapFilterModel tmsfmapFilter2 = new TmsfmapFilterModel();
            tmsfmapFilter2.setKey("2500-3500");
            tmsfmapFilter2.setValue("2500-3500");
            list.add(tmsfmapFilter2);

            TmsfmapFilterModel tmsfmapFilter3 = new TmsfmapFilterModel();
            tmsfmapFilter3.setKey("3500-4500");
            tmsfmapFilter3.setValue("3500-4500");
            list.add(tmsfmapFilter3);

            TmsfmapFilterModel tmsfmapFilter4 = new TmsfmapFilterModel();
            tmsfmapFilter4.setKey("4500-999999");
            tmsfmapFilter4.setValue("4500及以上");
            list.add(tmsfmapFilter4);
        }

        if (type.equals("type")) {
            TmsfmapFilterModel tmsfmapFilter = new TmsfmapFilterModel();
            tmsfmapFilter.setKey("0");
            tmsfmapFilter.setValue("整租");
            list.add(tmsfmapFilter);

            TmsfmapFilterModel tmsfmapFilter1 = new TmsfmapFilterModel();
            tmsfmapFilter1.setKey("1");
            tmsfmapFilter1.setValue("合租");
            list.add(tmsfmapFilter1);

            TmsfmapFilterModel tmsfmapFilter2 = new TmsfmapFilterModel();
            tmsfmapFilter2.setKey("2");
            tmsfmapFilter2.setValue("品牌公寓");
            list.add(tmsfmapFilter2);
        }


        if (type.equals("area")) {
            TmsfmapFilterModel tmsfmapFilter = new TmsfmapFilterModel();
            tmsfmapFilter.setKey("0-50");
            tmsfmapFilter.setValue("50及以下");
            list.add(tmsfmapFilter);

            TmsfmapFilterModel tmsfmapFilter1 = new TmsfmapFilterModel();
            tmsfmapFilter1.setKey("50-70");
            tmsfmapFilter1.setValue("50-70");
            list.add(tmsfmapFilter1);

            TmsfmapFilterModel tmsfmapFilter2 = new TmsfmapFilterModel();
            tmsfmapFilter2.setKey("70-90");
            tmsfmapFilter2.setValue("70-90");
            list.add(tmsfmapFilter2);

            TmsfmapFilterModel tmsfmapFilter3 = new TmsfmapFilterModel();
            tmsfmapFilter3.setKey("90-110");
            tmsfmapFilter3.setValue("90-110");
            list.add(tmsfmapFilter3);

            TmsfmapFilterModel tmsfmapFilter4 = new TmsfmapFilterModel();
            tmsfmapFilter4.setKey("110-130");
            tmsfmapFilter4.setValue("110-130");
            list.add(tmsfmapFilter4);

            TmsfmapFilterModel tmsfmapFilter5 = new TmsfmapFilterModel();
            tmsfmapFilter5.setKey("130-99999");
            tmsfmapFilter5.setValue("130及以上");
            list.add(tmsfmapFilter5);
        }

        // Key "4" is the last choice, and its label covers four rooms and more.
        if (type.equals("apartment")) {
            TmsfmapFilterModel tmsfmapFilter1 = new TmsfmapFilterModel();
            tmsfmapFilter1.setKey("1");
            tmsfmapFilter1.setValue("一室");
            list.add(tmsfmapFilter1);

            TmsfmapFilterModel tmsfmapFilter2 = new TmsfmapFilterModel();
            tmsfmapFilter2.setKey("2");
            tmsfmapFilter2.setValue("两室");
            list.add(tmsfmapFilter2);

            TmsfmapFilterModel tmsfmapFilter3 = new TmsfmapFilterModel();
            tmsfmapFilter3.setKey("3");
            tmsfmapFilter3.setValue("三室");
            list.add(tmsfmapFilter3);

            TmsfmapFilterModel tmsfmapFilter4 = new TmsfmapFilterModel();
            tmsfmapFilter4.setKey("4");
            tmsfmapFilter4.setValue("四室及以上");
            list.add(tmsfmapFilter4);
        }

        // For brands the key and the label are the same string.
        if (type.equals("brand")) {
            TmsfmapFilterModel tmsfmapFilter1 = new TmsfmapFilterModel();
            tmsfmapFilter1.setKey("泊寓");
            tmsfmapFilter1.setValue("泊寓");
            list.add(tmsfmapFilter1);
            TmsfmapFilterModel tmsfmapFilter2 = new TmsfmapFilterModel();
            tmsfmapFilter2.setKey("魔方");
            tmsfmapFilter2.setValue("魔方");
            list.add(tmsfmapFilter2);
            TmsfmapFilterModel tmsfmapFilter3 = new TmsfmapFilterModel();
            tmsfmapFilter3.setKey("蛋壳");
            tmsfmapFilter3.setValue("蛋壳");
            list.add(tmsfmapFilter3);
            TmsfmapFilterModel tmsfmapFilter4 = new TmsfmapFilterModel();
            tmsfmapFilter4.setKey("红獾");
            tmsfmapFilter4.setValue("红獾");
            list.add(tmsfmapFilter4);
            TmsfmapFilterModel tmsfmapFilter5 = new TmsfmapFilterModel();
            tmsfmapFilter5.setKey("群岛");
            tmsfmapFilter5.setValue("群岛");
            list.add(tmsfmapFilter5);
            TmsfmapFilterModel tmsfmapFilter6 = new TmsfmapFilterModel();
            tmsfmapFilter6.setKey("冠寓");
            tmsfmapFilter6.setValue("冠寓");
            list.add(tmsfmapFilter6);
            TmsfmapFilterModel tmsfmapFilter7 = new TmsfmapFilterModel();
            tmsfmapFilter7.setKey("麦家");
            tmsfmapFilter7.setValue("麦家");
            list.add(tmsfmapFilter7);
            TmsfmapFilterModel tmsfmapFilter8 = new TmsfmapFilterModel();
            tmsfmapFilter8.setKey("自如");
            tmsfmapFilter8.setValue("自如");
            list.add(tmsfmapFilter8);
        }
        return list;
    }

    /**
     * Only changes the model objects; the caller must notify the adapter for the grid to redraw.
     */
    private void clearFilter(List<TmsfmapFilterModel> list) {
        for (TmsfmapFilterModel tmsfmapFilter : list) {
            tmsfmapFilter.setSelected(false);
        }
    }

    /**
     * Joins the selected keys in list order, each followed by a comma. Selecting keys "1" and "3"
     * gives "1,3,", with the trailing comma kept, and selecting none gives "".
     */
    private String getFilterData(List<TmsfmapFilterModel> list) {
        String str = "";
        for (TmsfmapFilterModel tmsfmapFilter : list) {
            if (tmsfmapFilter.isSelected()) {
                str += tmsfmapFilter.getKey() + ",";
            }
        }
        return str;
    }

    private void getSerchText() {

    }

    /**
     * Receives the raw picker indices along with the already resolved line and station objects.
     */
    public interface SubwayDialogSelectListener {
        public void onOptionsSelect(int options1, int option2, int options3, View v, SubwayAllModel.SubwaymapBean subwaymapBean, SubwayAllModel.SubwaymapBean.ListBean listBean);
    }

    /**
     * clear follows the clear button; confirm receives the merged selections from every
     * MySerchView.
     */
    public interface OnDrawerLayoutListener {
        public void clear();

        public void confirm(HashMap selectData);

    }

    /**
     * Only onReceiveLocation must be implemented; the other two callbacks default to doing
     * nothing.
     */
    public static abstract class LocationListener {
        public abstract void onReceiveLocation(BDLocation bdLocation);

        public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {

        }

        public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {

        }

    }

}
