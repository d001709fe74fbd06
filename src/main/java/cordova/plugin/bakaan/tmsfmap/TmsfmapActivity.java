/*
 * Hosts a Cordova web page and a native house-hunting map in one activity and switches between
 * them by toggling visibility. On the map it draws server data as markers whose kind depends on
 * the zoom level, the selected mode tab, the drawer filters and an optional subway line or
 * station. Redraws go through refreshZoomData, which is called by the map's status-change finish
 * callback, tab switches, filter changes and clearing the subway selection; changeMapZoom animates
 * the camera so that the finish callback runs it again. Each marker kind is kept in its own
 * overlay list so clearMarkers or clearMarkersSing can remove it, and marker bitmaps are snapshots
 * of shared inflated bindings that are refilled for each marker. Retrofit callbacks fill cached
 * lists (regions, subway stations, drawer options) that later redraws reuse until a filter change
 * empties them, while Csdnmap carries the page's "close" and "launch" broadcasts in and marker-tap
 * JSON out.
 */
package cordova.plugin.bakaan.tmsfmap;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mobstat.StatService;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.evrozo.zjweb.R;
import com.evrozo.zjweb.databinding.ActivityTmsfmapBinding;
import com.evrozo.zjweb.databinding.MakerAdviserLayoutBinding;
import com.evrozo.zjweb.databinding.MakerCircularLayoutBinding;
import com.evrozo.zjweb.databinding.MakerTextviewLayoutBinding;

import cordova.plugin.bakaan.csdnmap.Csdnmap;
import cordova.plugin.bakaan.pushman.oppo.TmsfOppoPushService;
import cordova.plugin.bakaan.tmsfmap.adapter.BannerHolder;
import cordova.plugin.bakaan.tmsfmap.dialog.LoadingDialog;
import cordova.plugin.bakaan.tmsfmap.inf.OnH5BroadcastCallBack;
import cordova.plugin.bakaan.tmsfmap.model.AdviserBean;
import cordova.plugin.bakaan.tmsfmap.model.CQSQBKBean;
import cordova.plugin.bakaan.tmsfmap.model.CommunityBean;
import cordova.plugin.bakaan.tmsfmap.model.FloorBean;
import cordova.plugin.bakaan.tmsfmap.model.ScreenBean;
import cordova.plugin.bakaan.tmsfmap.model.SearchData2;
import cordova.plugin.bakaan.tmsfmap.model.SubwayAllModel;
import cordova.plugin.bakaan.tmsfmap.model.SubwayStationCountModel;
import cordova.plugin.bakaan.tmsfmap.nets.BaseResponseModel;
import cordova.plugin.bakaan.tmsfmap.nets.BaseResponseModelCallBack;
import cordova.plugin.bakaan.tmsfmap.nets.MyBaseResponseCallBack;
import cordova.plugin.bakaan.tmsfmap.nets.RetrofitUtils;
import cordova.plugin.bakaan.tmsfmap.utils.AppUtils;
import cordova.plugin.bakaan.tmsfmap.utils.LogUtil;
import cordova.plugin.bakaan.tmsfmap.utils.PermissionHelper;
import cordova.plugin.bakaan.tmsfmap.utils.StringUtils;
import cordova.plugin.bakaan.tmsfmap.utils.TmsfmapActivityHelp;
import cordova.plugin.bakaan.tmsfmap.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;

public class TmsfmapActivity extends CordovaActivity {

    /**
     * Zoom thresholds compared with the map's zoom in refreshZoomData. Outside subway mode, below
     * 15 shows region markers, 15 up to 17 shows sub-area markers, 17 and above shows properties
     * or communities, and 19 and above switches the adviser mode to adviser markers. In subway
     * mode, 17 separates station markers from listings near the station.
     */
    public static final float MAP_SUBWAY_BORDER = 17;
    public static final float MAP_AREA_SQ_BORDER = 15;
    public static final float MAP_AREA_COMMUNITY_BORDER = 17;
    public static final float MAP_ADVISER = 19;
    /**
     * Request code for the READ_PHONE_STATE prompt made in onCreate.
     */
    public static final int REQUEST_READ_PHONE_STATE = 1;

    private ActivityTmsfmapBinding mBinding;

    private MapView mMapView;

    private BaiduMap mBaiduMap;

    /**
     * Values stored under the "type" key of each marker's extraInfo bundle; mMarkerClickListener
     * and copyMaker branch on them to decide what a marker is.
     */
    private static final String TYPE_FLOOR = "type_floor";
    private static final String TYPE_COMUNITY = "type_community";
    private static final String TYPE_CQ = "type_cq";
    private static final String TYPE_SQ = "type_sq";
    /**
     * Request code for TmsfmapSearchActivity; onActivityResult handles only answers carrying it,
     * unboxing this Integer for the comparison.
     */
    private static Integer REQUEST_CODE = 2000;
    private static final String TYPE_SUBWAY_STATION_SING = "type_cq_search_subway";
    private static final String TYPE_ADVISER = "type_adviser";
    private TmsfmapActivityHelp tmsfmapActivityHelp;
    //存放当前页面的marker
    private ArrayList<Overlay> floorMarkers = new ArrayList<>();
    /**
     * One list per marker kind, so a whole layer can be removed with clearMarkers(List), and its
     * size tells whether the layer is already drawn, as addCqMarkers, refreshZoomData and
     * addMaikerSubwayLian check.
     */
    private ArrayList<Overlay> communitymarkers = new ArrayList<>();
    private ArrayList<Overlay> cqmarkers = new ArrayList<>();
    private ArrayList<Overlay> sqmarkers = new ArrayList<>();
    private ArrayList<Overlay> subWayMarkers = new ArrayList<>();
    private ArrayList<Overlay> adviserkers = new ArrayList<>();

    /**
     * Fallback center, used as longitude (defaultX) and latitude (defaultY) when a location fix
     * falls outside the box checked in startLocation.
     */
    private double defaultX = 120.628834;
    private double defaultY = 31.312512;

    /**
     * Last known point, set by each location fix, by the end of every map move and by
     * moveToSubwayStation.
     */
    private Double lat = 0.0, lng = 0.0;
    /**
     * Filter key/value pairs from the drawer. Every server request merges them into its parameters
     * and getH5JsonStr copies them into its JSON; a tab switch made by the user empties the map.
     */
    private HashMap<String, String> currentScreen = new HashMap<>();
    // 是否允许监听地图放大缩小事件
    private boolean enableMapStatusChangeListener = false;
    /**
     * True while a subway line or station is selected; refreshZoomData then draws stations or
     * listings near the station instead of regions.
     */
    private boolean isShowSubway = false;
    /**
     * Subway lines and stations for the picker; null until getSubwayStationList succeeds.
     */
    private SubwayAllModel subwayAllModel;
    /**
     * Picker built on first use by initSubwayDialog and shown again for later taps.
     */
    private OptionsPickerView subwaySelectDialog;
    /**
     * Picker wheel positions from the last selection, applied when the picker is first built.
     */
    private int subSelectOptions1;
    private int subSelectOptions2;
    /**
     * Selected line and station, set together by the picker or by a subway search result and both
     * reset to null when subway mode is left.
     */
    private SubwayAllModel.SubwaymapBean currentSybwayLine;
    private SubwayAllModel.SubwaymapBean.ListBean currentSybway;
    /**
     * Single location anchor drawn by drawPoint and single center marker drawn by drawBluePoint;
     * each draw removes the previous one first, so neither is duplicated.
     */
    private Overlay mAnchorMarker;
    private Overlay mAnchorBlueMarker;
    /**
     * Last non-null answer from getAdviserData.
     */
    private AdviserBean currentAdviserBean;
    /**
     * True until the first location fix, which triggers the first data load for the current mode.
     */
    private boolean isFirst = true;
    /**
     * type is the active mode read by every builder and request; tabType is the tab index asked
     * for by the intent or by the page's launch broadcast, which initTabSelect turns into a tab
     * selection.
     */
    private int type = 0;
    private int tabType;
    /**
     * Mode ids, used as tab tags, compared with type and sent as searchtype by loadCommunity. No
     * tab carries type_adviser, but type can still be 3 when the launch intent's "type" extra is
     * 3.
     */
    private final int type_new = 0;
    private final int type_second_hand = 1;
    private final int type_renting = 2;
    private final int type_adviser = 3;

    /**
     * Shared marker views: each builder fills one and snapshots it with
     * BitmapDescriptorFactory.fromView before the next marker is filled, so the builders must run
     * one after another.
     */
    public MakerCircularLayoutBinding circularMakerView;
    public MakerTextviewLayoutBinding makerTextView;

    /**
     * Pending community requests; loadCommunity cancels all of them before sending a new one, so a
     * cancelled call never reaches onSuccess and an older answer cannot redraw over a newer one.
     */
    private ArrayList<Call> callCommunitylist = new ArrayList<>();
    /**
     * Shared adviser marker layout, inflated once and refilled in each head-image callback.
     */
    private MakerAdviserLayoutBinding makerAdviserLayout;

    /**
     * Station counts cached per line id (psubid "-1", "-2", "1", "2" and "4");
     * getSubwayStationCount reuses a non-empty cache and changeSelectData empties them all.
     */
    private List<SubwayStationCountModel.ListBean> subwayLin1_1_1 = new ArrayList<>();
    private List<SubwayStationCountModel.ListBean> subwayLin1_1_2 = new ArrayList<>();
    private List<SubwayStationCountModel.ListBean> subwayLin1_all = new ArrayList<>();
    private List<SubwayStationCountModel.ListBean> subwayLin2 = new ArrayList<>();
    private List<SubwayStationCountModel.ListBean> subwayLin4 = new ArrayList<>();
    /**
     * Region, sub-area and bk lists from loadcqsqbk, replaced as a set on each answer and emptied
     * by changeSelectData.
     */
    private ArrayList<CQSQBKBean.CqlistBean> cqlist = new ArrayList<>();
    private ArrayList<CQSQBKBean.SqlistBean> sqlist = new ArrayList<>();
    private ArrayList<CQSQBKBean.BklistBean> bklist = new ArrayList<>();
    /**
     * Last property answer, also used as the banner's pages.
     */
    private ArrayList<FloorBean.ListBean> currentFloorList = new ArrayList<>();
    /**
     * Drawer options for all four modes; null until getDrawerData succeeds, and each tab switch
     * asks again while it is still null.
     */
    private ScreenBean screenData;
    private LoadingDialog loadingDialog;
    /**
     * True from the end of onCreate until the first onPause, which forwards the launch intent's
     * URI once.
     */
    private boolean launchType = false;
    /**
     * When false, the next onTabSelected keeps filters and markers and only sets the flag back to
     * true; onActivityResult clears it before selecting a tab.
     */
    boolean userSwitch = true;

    /**
     * The order of steps matters: the data-binding layout must exist before loadUrl, because
     * loadUrl builds the Cordova web view through makeWebView, which wraps mBinding.tutorialView.
     * The tabs are added before initTabSelect, and initTabSelect runs at once on this UI thread
     * before initView registers the tab listener, so that first selection triggers no reload; type
     * is therefore copied from the intent directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatService.start(this);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_tmsfmap);

        tmsfmapActivityHelp = new TmsfmapActivityHelp(this, mBinding);
        mPermissionHelper = new PermissionHelper(this);

        if (getIntent() != null) {
            // The "type" extra picks the starting mode and tab; without an intent both stay 0.
            tabType = getIntent().getIntExtra("type", 0);
            type = tabType;
        }

        loadUrl(launchUrl);
        TmsfOppoPushService.onNotificationMessageClicked(this, getIntent());

        HMSAgent.connect(this, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                Log.d("hms", "HMS connect end:" + rst);
            }
        });
        // getToken runs on a separate thread, and its result only reaches the logging handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getToken();
            }
        }).start();

        // READ_PHONE_STATE is requested only if not yet granted; the answer comes back through
        // onRequestPermissionsResult with REQUEST_READ_PHONE_STATE.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
        }

        initAddTabLayout();
        initTabSelect();
        initMap();
        initView();
        initDrawer();
        initData();
        // Arms the one-time forwarding of the launch URI in onPause.
        launchType = true;

        /**
         * 绑定地图界面与WebView交互
         */
        Csdnmap.addOnH5BroadcastCallBack(new OnH5BroadcastCallBack() {
            @Override
            public void callBack(String action, JSONArray args) {
                // The page's "close" broadcast brings the web view back unless the activity is
                // finishing.
                if (TextUtils.equals("close", action)) {
                    if (!isFinishing()) {
                        showWebView();
                    }
                } else if (TextUtils.equals("launch", action)) {
                    try {
                        // For "launch", the first argument is a JSON string; for example
                        // {"type":2} selects the tab at index 2 when tabType is not already 2.
                        // Arguments without "type" are ignored, and parse errors or a missing
                        // argument end in the catch below.
                        String str = args.getString(0);
                        if (!TextUtils.isEmpty(str) && str.contains("type")) {
                            int tab = JSONObject.parseObject(str).getIntValue("type");
                            if (tabType != tab) {
                                tabType = tab;
                                initTabSelect();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }

    /**
     * 申请华为推送token
     */
    private void getToken() {
        Log.i("hms", "get token: begin");  //申请华为推送token
        // The result code is only logged; no token value is handled here.
        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rst) {
                Log.i("hms", "get token: end" + rst);
            }
        });
    }



    /**
     * Selects the tab at index tabType on the UI thread, running at once when already on it.
     * Indexes 1 and 2 are clamped to the last tab: with three tabs, getTabCount() - 1 is 2, so
     * tabType 2 selects index 2, while with two tabs it would select index 1. Index 0 is selected
     * without a check, and any other value leaves the selection alone. Selecting the tab already
     * shown fires only onTabReselected, which does nothing.
     */
    private void initTabSelect(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (tabType) {
                    case 0:
                        mBinding.tlTitle.getTabAt(tabType).select();

                        break;
                    case 1:
                        if (mBinding.tlTitle.getTabCount() - 1 >= tabType) {
                            mBinding.tlTitle.getTabAt(tabType).select();
                        } else {
                            mBinding.tlTitle.getTabAt(mBinding.tlTitle.getTabCount() - 1).select();
                        }
                        break;
                    case 2:
                        if (mBinding.tlTitle.getTabCount() - 1 >= tabType) {
                            mBinding.tlTitle.getTabAt(tabType).select();
                        } else {
                            mBinding.tlTitle.getTabAt(mBinding.tlTitle.getTabCount() - 1).select();
                        }
                        break;
                }
            }
        });

    }

    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * exits.
     */
    long lastTime;

    /**
     * Back is always consumed. With the web view showing it first walks the page history; once
     * that is empty, two presses within 2000 ms call onBackPressed, so presses at t=0 and t=1500
     * exit, while t=0 and t=2500 only show the toast twice. With the map showing, back is passed
     * to Csdnmap.closeCallBack instead. With appView null the key has no effect.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mBinding.tutorialView.getVisibility() == View.VISIBLE) {
                // 如果history没有历史记录，会finish()。
                if (null != appView) {
                    if (appView.canGoBack()) {
                        ((SystemWebView) appView.getView()).goBack();
                        return true;
                    }
                    long nowTime = new Date().getTime();
                    if (nowTime - lastTime < 2000) {
                        super.onBackPressed();
                    } else {
                        lastTime = nowTime;
                        ToastUtil.show(this, "再按一次退出");
                    }
                }
            } else {
                sendCloseMapH5();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);   //继续执行父类其他点击事件
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        /**
         * 保存最新的Intent
         */
        setIntent(intent);

        // Runs after setIntent so that getUriAndSendWeb reads the new intent's URI rather than the
        // launch one.
        getUriAndSendWeb();
        /**
         * 触发推送点击事件回执
         */
        TmsfOppoPushService.onNotificationMessageClicked(this, intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        Log.e("pppppp", "TmsfmapActivity重新显示了");
        // activity 恢复时同时恢复地图控件
        mMapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
        Log.e("pppppp", "TmsfmapActivity隐藏了");
        // activity 暂停时同时暂停地图控件
        mMapView.onPause();
        // Only the first pause after onCreate forwards the launch URI; later URIs arrive through
        // onNewIntent.
        if (launchType) {
            getUriAndSendWeb();
            launchType = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Location display is switched off before the view is destroyed, and mMapView is then
        // nulled so that late location callbacks, which check it, skip drawing.
        if (null != mBaiduMap) {
            mBaiduMap.setMyLocationEnabled(false);
        }
        Log.e("pppppp", "TmsfmapActivity销毁了");
        // activity 销毁时同时销毁地图控件
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }

    }

    /**
     * 使用mBinding.tutorialView作为CordovaWebView
     */
    @Override
    protected CordovaWebView makeWebView() {
        // The engine wraps the layout's own view, so the Cordova page lives inside the
        // data-binding layout next to the map.
        return new CordovaWebViewImpl(new SystemWebViewEngine(mBinding.tutorialView));
    }

    /**
     * Left empty so Cordova does not replace the content view with its web view; the layout set in
     * onCreate already holds that view.
     */
    @Override
    protected void createViews() {

    }

    /**
     * Configures the map before the first location request and before any listener is set. Zoom is
     * limited to 8 through 21, which covers every threshold constant, and the first location fix
     * then starts the first load.
     */
    private void initMap() {
        mMapView = mBinding.mapView;
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMaxAndMinZoomLevel(21, 8);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 不显示3D图
        UiSettings uiSettings = mBaiduMap.getUiSettings();
        uiSettings.setOverlookingGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);
        //定位
        startLocation();
        //地图的监听事件
        addMapListener();
    }

    private void initView() {
        //关闭地图
        mBinding.flBack.setOnClickListener(v -> {
            sendCloseMapH5();
        });
        //切换tab
        mBinding.tlTitle.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag, not the position, gives the mode; drawer options are requested again
                // while they are still missing.
                type = (int) tab.getTag();
                LogUtil.E("切换找房模式"+type);
                if (screenData==null){
                    getDrawerData();
                }
                switch (type) {
                    case type_new:
                        mBinding.floorBanner.setVisibility(View.GONE);
                        mBinding.llFloorList.setVisibility(View.GONE);
                        mBinding.rlAdviser.setVisibility(View.GONE);
                        mBinding.cvSubway.setVisibility(View.VISIBLE);
                        mBinding.llSubwayBottom.setVisibility(View.VISIBLE);
                        tmsfmapActivityHelp.initDrawer(screenData != null ? screenData.getPropertyparamslist() : null);
                        break;
                    case type_second_hand:
                        mBinding.floorBanner.setVisibility(View.GONE);
                        mBinding.llFloorList.setVisibility(View.GONE);
                        mBinding.rlAdviser.setVisibility(View.GONE);
                        mBinding.cvSubway.setVisibility(View.VISIBLE);
                        mBinding.llSubwayBottom.setVisibility(View.VISIBLE);
                        tmsfmapActivityHelp.initDrawer(screenData != null ? screenData.getCommunityparamslist() : null);
                        break;
                    case type_renting:
                        mBinding.floorBanner.setVisibility(View.GONE);
                        mBinding.llFloorList.setVisibility(View.GONE);
                        mBinding.rlAdviser.setVisibility(View.GONE);
                        mBinding.cvSubway.setVisibility(View.VISIBLE);
                        mBinding.llSubwayBottom.setVisibility(View.VISIBLE);
                        tmsfmapActivityHelp.initDrawer(screenData != null ? screenData.getRentparamslist() : null);
                        break;
                    // Choosing the adviser mode also leaves subway mode, so the next refresh draws
                    // regions, communities or advisers instead of stations.
                    case type_adviser:
                        //重置地铁相关
                        isShowSubway = false;
                        mBinding.tvSubway.setText("地铁找房");
                        mBinding.ivClose.setVisibility(View.GONE);
                        currentSybway = null;
                        currentSybwayLine = null;
                        mBinding.floorBanner.setVisibility(View.GONE);
                        mBinding.llFloorList.setVisibility(View.GONE);
                        mBinding.cvSubway.setVisibility(View.GONE);
                        mBinding.rlAdviser.setVisibility(View.GONE);
                        mBinding.llSubwayBottom.setVisibility(View.VISIBLE);
                        tmsfmapActivityHelp.initDrawer(screenData != null ? screenData.getGwparamslist() : null);
                        break;
                }
                // A user tap resets the filter icon, the filters and the markers and redraws for
                // the new mode; a switch made by onActivityResult keeps all of them and only
                // re-arms the flag.
                if (userSwitch) {
                    mBinding.ivFilter.setImageResource(R.drawable.filter);
                    currentScreen.clear();
                    clearMarkers();
                    refreshZoomData();
                }else {
                    userSwitch = true;
                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        //添加定位按钮
        mBinding.cvLocation.setOnClickListener(v->{
            startLocation();
        });
        //开启搜索
        mBinding.flSearch.setOnClickListener(v -> {
            // The search screen gets the current mode, and its answer comes back through
            // onActivityResult with REQUEST_CODE.
            Intent intent = new Intent(this, TmsfmapSearchActivity.class);
            intent.putExtra("type", type);
            startActivityForResult(intent, REQUEST_CODE);
        });

        //点击确定过滤
        mBinding.btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tmsfmapActivityHelp.initDrawer(screenData.getGwparamslist());
            }
        });
        //地铁找房弹窗
        mBinding.cvSubway.setOnClickListener(v -> {
            // The first tap fetches subway data with the loading dialog and opens the picker on
            // success; later taps reuse the loaded model.
            if (subwayAllModel == null) {
                getSubwayStationList(true);
            } else {
                initSubwayDialog();
            }
        });
        //顾问
        mBinding.llAdviser.setOnClickListener(v -> {
            if (currentAdviserBean != null) {
            }
        });
        //关闭地铁弹窗的地铁
        mBinding.ivClose.setOnClickListener(v -> {
            // Leaves subway mode: clearMarkers removes the station layer and the refresh then
            // redraws by zoom alone.
            isShowSubway = false;
            mBinding.tvSubway.setText("地铁找房");
            mBinding.ivClose.setVisibility(View.GONE);
            currentSybway = null;
            currentSybwayLine = null;
            clearMarkers();
            refreshZoomData();
        });
        mBinding.ivFloorList.setOnClickListener(v -> {
            // Swaps the property list back for the subway bar, as a map click does.
            mBinding.llFloorList.setVisibility(View.GONE);
            mBinding.llSubwayBottom.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Adds three tabs tagged with the mode ids 0, 1 and 2 in that order, so tag and index match.
     * TabLayout selects the first added tab by itself, before any listener is registered.
     */
    private void initAddTabLayout() {
        TabLayout.Tab tab = mBinding.tlTitle.newTab();
        tab.setText("新房");
        tab.setTag(type_new);
        TabLayout.Tab tab3 = mBinding.tlTitle.newTab();
        tab3.setText("二手房");
        tab3.setTag(type_second_hand);
        TabLayout.Tab tab6 = mBinding.tlTitle.newTab();
        tab6.setText("租房");
        tab6.setTag(type_renting);
        mBinding.tlTitle.addTab(tab);
        mBinding.tlTitle.addTab(tab3);
        mBinding.tlTitle.addTab(tab6);
    }


    private void initDrawer() {
        mBinding.flFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBinding.dlLayout.isDrawerOpen(mBinding.llRightDrawerLayout)) {
                    mBinding.dlLayout.closeDrawer(mBinding.llRightDrawerLayout);
                } else {
                    mBinding.dlLayout.openDrawer(mBinding.llRightDrawerLayout);
                }
            }
        });

        // Drawer confirm replaces the whole filter map with the helper's map and clear empties it;
        // both go through changeSelectData, which drops cached data so the new filters reach the
        // server.
        tmsfmapActivityHelp.setDrawerListener(new TmsfmapActivityHelp.OnDrawerLayoutListener() {
            @Override
            public void confirm(HashMap map) {
                currentScreen = map;
                changeSelectData();
            }

            @Override
            public void clear() {
                currentScreen.clear();
                changeSelectData();
            }
        });
    }

    /**
     * The cached station and region lists were fetched with the old filters, so they are emptied
     * before the markers are cleared; the refresh then finds nothing cached and asks the server
     * again.
     */
    private void changeSelectData() {
        subwayLin1_1_1.clear();
        subwayLin1_1_2.clear();
        subwayLin1_all.clear();
        subwayLin2.clear();
        subwayLin4.clear();
        if (cqlist != null) cqlist.clear();
        if (sqlist != null) sqlist.clear();
        if (bklist != null) bklist.clear();
        clearMarkers();
        refreshZoomData();
    }

    /**
     * Requests properties around the current view: bounds and center from getCurrentCcoordinate, a
     * distance of "1.5" and the device id, then the filters, which are put after the coordinates
     * and so replace any coordinate key of the same name; with a subway station selected, its ids
     * are added too. The loading dialog stays up until onFinish.
     */
    private void getFoolData() {
        Map map = new HashMap();
        map.putAll(getCurrentCcoordinate());
        map.put("distance", "1.5");
        map.put("uuid", AppUtils.getAndroidId(this));
        map.putAll(currentScreen);
        //地铁相关
        if (currentSybway != null) {
            map.put("subid", "" + currentSybway.getSubid());
            map.put("psubid", "" + currentSybway.getPsubid());
            if (TextUtils.equals("全部", currentSybway.getSubname())) {

            } else {

            }
        }

        Call<BaseResponseModel<FloorBean>> floor = RetrofitUtils.createApi(MyApi.class).getFloor(map);
        showLoadingDialog();
        floor.enqueue(new BaseResponseModelCallBack<FloorBean>(this) {
            @Override
            protected void onSuccess(FloorBean data, String SucMessage) {
                // Markers are cleared before the empty check, so an empty answer still leaves the
                // map without markers.
                clearMarkers();
                if (data == null || data.getList().size() < 1) return;
                currentFloorList = (ArrayList<FloorBean.ListBean>) data.getList();
                addFloorMarkers(data.getList());
                // The loaded properties are also the banner's pages; the floor list takes the
                // place of the subway bar until the map click or ivFloorList hides it.
                mBinding.floorBanner.setPages(currentFloorList, BannerHolder::new);
                mBinding.floorBanner.setVisibility(View.VISIBLE);
                mBinding.llFloorList.setVisibility(View.VISIBLE);
                mBinding.llSubwayBottom.setVisibility(View.GONE);
            }

            @Override
            protected void onFinish() {
                disMissLoadingDialog();
            }
        });

    }


    /**
     * Starts the three independent first loads: drawer options, subway data without a dialog, and
     * the region lists.
     */
    private void initData() {
        getDrawerData();
        getSubwayStationList(false);
        loadcqsqbk();
    }


    /**
     * 获取筛选抽屉的数据
     */
    private void getDrawerData() {
        Call<BaseResponseModel<ScreenBean>> dataForScreen = RetrofitUtils.createApi(MyApi.class).getScreenListData();
        dataForScreen.enqueue(new BaseResponseModelCallBack<ScreenBean>(this) {
            @Override
            protected void onSuccess(ScreenBean data, String SucMessage) {
                LogUtil.E("获取筛选数据成功");
                screenData = data;
                // Marks the first option of every group as selected in each mode's list. A null
                // list or an empty option list throws and stops the marking at that point without
                // any message.
                try {
                    for (ScreenBean.SearcChildBean searcChildBean : screenData.getCommunityparamslist()){
                        searcChildBean.getParammap().get(0).setSelected(true);
                    }
                    for (ScreenBean.SearcChildBean searcChildBean : screenData.getGwparamslist()){
                        searcChildBean.getParammap().get(0).setSelected(true);
                    }
                    for (ScreenBean.SearcChildBean searcChildBean : screenData.getPropertyparamslist()){
                        searcChildBean.getParammap().get(0).setSelected(true);
                    }
                    for (ScreenBean.SearcChildBean searcChildBean : screenData.getRentparamslist()){
                        searcChildBean.getParammap().get(0).setSelected(true);
                    }
                }catch (Exception e){

                }

                // The drawer is filled for the mode that was current when the response arrived.
                if (type == type_new) {
                    tmsfmapActivityHelp.initDrawer(data.getPropertyparamslist());
                } else if (type == type_second_hand) {
                    tmsfmapActivityHelp.initDrawer(data.getCommunityparamslist());
                } else if (type == type_renting) {
                    tmsfmapActivityHelp.initDrawer(data.getRentparamslist());
                } else if (type == type_adviser) {
                    tmsfmapActivityHelp.initDrawer(data.getGwparamslist());
                }
            }

            @Override
            protected void onFinish() {
            }

            @Override
            protected void onReqFailure(String code, String Message) {
            }
        });

    }

    /**
     * 按照地图缩放等级刷新Maker覆盖物
     */
    private void refreshZoomData() {
        // While a highlighted copy marker is shown, redraws are skipped; a map click or
        // clearMarkers removes it.
        if (copyOverlay != null) return;
        float zoom = mBaiduMap.getMapStatus().zoom;
        Log.e("zoom", "" + zoom);
        if (isShowSubway) {// 首先判断是否打开地铁
            // In subway mode, zoom 17 or more lists what lies near the station, properties in
            // new-house mode and communities otherwise; below that the line's stations are drawn
            // with counts.
            if (zoom >= MAP_SUBWAY_BORDER) {
                //获取小区列表
                if (currentSybway != null && !TextUtils.equals("全部", currentSybway.getSubname())) {
                    mBinding.tvSubway.setText(currentSybway.getSubname());
                }
                if (type == type_new) {
                    getFoolData();
                } else {
                    loadCommunity();
                }
            } else {
                //在地铁模式下需要画线
                if (currentSybway != null) {
                    if (currentSybwayLine != null) {
                        mBinding.tvSubway.setText(currentSybwayLine.getSubwayname());
                    } else {
                        mBinding.tvSubway.setText(currentSybway.getSubname());
                    }
                }
                getSubwayStationCount(currentSybwayLine, true);
            }
        } else {
            // Without subway mode the zoom picks the layer: for example zoom 12 draws regions,
            // zoom 16 draws sub-areas (bk entries in new-house mode), zoom 18 loads properties or
            // communities, and zoom 19 in adviser mode loads advisers. An empty cache triggers
            // loadcqsqbk, whose answer calls this method again.
            if (zoom < MAP_AREA_SQ_BORDER) {
                if (cqlist != null && cqlist.size() > 0) {
                    addCqMarkers(cqlist);
                } else {
                    loadcqsqbk();
                }
            } else if (zoom >= MAP_AREA_SQ_BORDER && zoom < MAP_AREA_COMMUNITY_BORDER) {
                // Sub-area markers already on the map are kept, and nothing else in this method
                // runs.
                if (sqmarkers.size() > 0) return;
                if (type == type_new && bklist != null && bklist.size() > 0) {
                    addSqMarkers(bklist);
                } else if (sqlist != null && sqlist.size() > 0) {
                    addSqMarkers(sqlist);
                } else {
                    loadcqsqbk();
                }
            } else if (zoom >= MAP_AREA_COMMUNITY_BORDER) {
                if (type == type_new) {
                    getFoolData();
                } else if (zoom >= MAP_ADVISER && type == type_adviser) {
                    // 显示顾问界面 item和地图的点击事件
                    getAdviserData();
                } else if (zoom < MAP_ADVISER && type == type_adviser) {
                    loadCommunity();
                } else if (type == type_second_hand || type == type_renting) {
                    loadCommunity();
                }
            }

            // The adviser panel shows only in adviser mode at zoom 19 or more, and then takes the
            // place of the property banner.
            if ((zoom >= MAP_ADVISER)) {
                if (type == type_adviser) {//显示找人
                    mBinding.rlAdviser.setVisibility(View.VISIBLE);
                    mBinding.floorBanner.setVisibility(View.GONE);
                } else {
                    mBinding.rlAdviser.setVisibility(View.GONE);
                }
            } else {
                mBinding.rlAdviser.setVisibility(View.GONE);
            }
        }

    }

    /**
     * With isShow, the loading dialog is shown and the picker opens once data arrives; without it
     * the data is only cached for a later tap. onFinish closes any dialog that is showing in both
     * cases.
     */
    private void getSubwayStationList(boolean isShow) {
        Call<BaseResponseModel<SubwayAllModel>> subwaySelectData = RetrofitUtils.createApi(MyApi.class).getSubwaySelectData();
        if (isShow) showLoadingDialog();
        subwaySelectData.enqueue(new MyBaseResponseCallBack<BaseResponseModel<SubwayAllModel>>(this) {
            @Override
            protected void onSuccess(BaseResponseModel<SubwayAllModel> data, String SucMessage) {
                subwayAllModel = data.getData();
                if (isShow) initSubwayDialog();
            }

            @Override
            protected void onFinish() {
                disMissLoadingDialog();
            }

            @Override
            protected void onReqFailure(String code, String Message) {

            }
        });

    }

    /**
     * 地铁点击弹出框事件
     */
    private void initSubwayDialog() {
        // The picker is built once from subwayAllModel and afterwards only shown again. A
        // selection stores the wheel positions, the line and the station, then hands the station
        // to subway().
        if (subwaySelectDialog != null) {
            subwaySelectDialog.show();
        } else {
            subwaySelectDialog = tmsfmapActivityHelp.getSubwayDialog(this, subwayAllModel, new TmsfmapActivityHelp.SubwayDialogSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v, SubwayAllModel.SubwaymapBean currentSybwayLine, SubwayAllModel.SubwaymapBean.ListBean currentSybway) {
                    subSelectOptions1 = options1;
                    subSelectOptions2 = options2;
                    TmsfmapActivity.this.currentSybwayLine = currentSybwayLine;
                    TmsfmapActivity.this.currentSybway = currentSybway;
                    subway(TmsfmapActivity.this.currentSybway);
                }
            });
            subwaySelectDialog.setSelectOptions(subSelectOptions1, subSelectOptions2);
            subwaySelectDialog.show();
        }

    }

    /**
     * 百度地图事件
     */

    private void startLocation() {
        tmsfmapActivityHelp.startLocation(this, mBinding.mapView, new TmsfmapActivityHelp.LocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (bdLocation != null && mMapView != null) {
                    //记录本次定位结果
                    lat = bdLocation.getLatitude();
                    lng = bdLocation.getLongitude();
                    LogUtil.E("定位成功真实位置:lat:"+String.valueOf(lat)+"lng:"+String.valueOf(lng));
                    // A fix outside latitude 30.47 to 32.2 and longitude 119.55 to 121.2 is
                    // replaced by the default center; for example lat 31.3, lng 120.6 is kept,
                    // while lng 118.0 falls back to defaultY and defaultX.
                    if (lng>119.55&&lng<121.2&&lat<32.2&&lat>30.47){
                    }else {
                        lat = defaultY;
                        lng = defaultX;
                    }
                    // Only the first fix loads data directly, and only for the new-house,
                    // second-hand and renting modes; the adviser mode waits for the refresh after
                    // the move.
                    if (isFirst) {
                        switch (type) {
                            case type_new:
                                getFoolData();
                                break;
                            case type_second_hand:
                                loadCommunity();
                                break;
                            case type_renting:
                                loadCommunity();
                                break;
                        }
                        isFirst = false;
                    }
                    // Each fix redraws the location anchor and animates to zoom 17, and the end of
                    // that move calls refreshZoomData as well.
                    drawPoint(lat, lng);
                    changeMapZoom(lat, lng, MAP_AREA_COMMUNITY_BORDER);
                }
            }
        });
    }

    /**
     * Highlighted copy of a property marker placed by copyMaker; at most one exists, and while it
     * does, refreshZoomData returns without drawing.
     */
    private Overlay copyOverlay;

    private void addMapListener() {
        BaiduMap.OnMapStatusChangeListener onMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
            /**
             * 地图状态改变开始时的回调
             * @param mapStatus 地图状态
             */
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                Log.e(TAG, "onMapStatusChangeStart: 111111111");
            }

            /**
             * 地图状态改变开始时的回调
             * @param mapStatus  地图状态
             * @param reason   状态改变原因
             */
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
                Log.e(TAG, "onMapStatusChangeStart: 22222222222222");
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                Log.e(TAG, "onMapStatusChangeStart改变中: 33333333333333333" + enableMapStatusChangeListener);
            }

            /**
             * 地图状态改变结束后的回调
             * @param mapStatus 地图状态
             */
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                Log.e(TAG, "onMapStatusChangeStart改变完成: 444444444444444444444");
                // The end of every move, whether a gesture or a changeMapZoom animation, stores
                // the new center and redraws by zoom; this is how camera moves turn into reloads.
                double targetLat = mapStatus.target.latitude;
                double targetLng = mapStatus.target.longitude;
                lat = targetLat;
                lng = targetLng;
                refreshZoomData();
            }
        };

        BaiduMap.OnMapClickListener onMapClickListener = new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on empty map removes the highlighted copy and closes the property banner
                // and list, bringing back the subway bar.
                if (copyOverlay != null) {
                    copyOverlay.remove();
                    copyOverlay = null;
                }
                if (mBinding.floorBanner.getVisibility() == View.VISIBLE) {
                    mBinding.floorBanner.setVisibility(View.GONE);
                }
                if (mBinding.llFloorList.getVisibility() == View.VISIBLE) {
                    mBinding.llFloorList.setVisibility(View.GONE);
                    mBinding.llSubwayBottom.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // Taps on map points of interest are not consumed.
                return false;
            }
        };

        mBaiduMap.setOnMapStatusChangeListener(onMapStatusChangeListener);
        mBaiduMap.setOnMapClickListener(onMapClickListener);

        //设置百度地图maker事件
        mBaiduMap.setOnMarkerClickListener(mMarkerClickListener);
    }

    /**
     * Dispatches on the "type" string each builder stores in the marker's extraInfo. Markers
     * without extraInfo, such as the two anchor points, are not consumed, and every other tap is.
     * A region tap zooms to 15 on the stored center so the sub-area layer follows; a sub-area tap
     * zooms to 17 so listings follow.
     */
    private BaiduMap.OnMarkerClickListener mMarkerClickListener = marker -> {
        Bundle extraInfo = marker.getExtraInfo();
        if (extraInfo == null) return false;
        String markerType = extraInfo.getString("type");
        if (TYPE_CQ.equals(markerType)) {
            double lat = extraInfo.getDouble("lat");
            double lng = extraInfo.getDouble("lng");
            clearMarkers();
            changeMapZoom(lat, lng, MAP_AREA_SQ_BORDER);
        } else if (TYPE_SQ.equals(markerType)) {
            double lat = extraInfo.getDouble("lat");
            double lng = extraInfo.getDouble("lng");
            clearMarkers();
            changeMapZoom(lat, lng, MAP_SUBWAY_BORDER);
        } else if (TYPE_SUBWAY_STATION_SING.equals(markerType)) {
            // A station tap becomes a station selection by copying the station's ids, name and
            // position into a picker item.
            SubwayStationCountModel.ListBean station = (SubwayStationCountModel.ListBean) extraInfo.getSerializable("mode");
            SubwayAllModel.SubwaymapBean.ListBean item = new SubwayAllModel.SubwaymapBean.ListBean();
            item.setPrjy(station.getPrjy());
            item.setPrjx(station.getPrjx());
            item.setSubid(station.getSubid());
            item.setPsubid(station.getPsubid());
            item.setSubname(station.getSubname());
            subway(item);
        } else if (TYPE_COMUNITY.equals(markerType)) {
            // A community tap in new-house mode reloads properties for the current view instead of
            // using the tapped item.
            if (type == type_new) {
                getFoolData();
            } else if (type == type_second_hand) {
                CommunityBean.ListBean data = (CommunityBean.ListBean) extraInfo.getSerializable("data");
                // The tapped community goes out as {"result": {...}}; if that JSON cannot be
                // built, an object without "result" is sent.
                org.json.JSONObject result = new org.json.JSONObject();
                try {
                    result.put("result", new org.json.JSONObject(StringUtils.getRequestJsonString(data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Csdnmap.markerCommunityClickCallBack(result.toString());
            } else if (type == type_adviser) {
                CommunityBean.ListBean data = (CommunityBean.ListBean) extraInfo.getSerializable("data");
                // In adviser mode a community tap zooms to 19 on it, where the refresh loads
                // advisers.
                changeMapZoom(data.getPrjy(), data.getPrjx(), MAP_ADVISER);
            } else if (type == type_renting) {
                CommunityBean.ListBean data = (CommunityBean.ListBean) extraInfo.getSerializable("data");
                org.json.JSONObject result = new org.json.JSONObject();
                try {
                    result.put("result", new org.json.JSONObject(StringUtils.getRequestJsonString(data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Csdnmap.markerRentClickCallBack(result.toString());
            }
        } else if (TYPE_FLOOR.equals(markerType)) {
            FloorBean.ListBean data = (FloorBean.ListBean) extraInfo.getSerializable("data");
            org.json.JSONObject result = new org.json.JSONObject();
            try {
                result.put("result", new org.json.JSONObject(StringUtils.getRequestJsonString(data)));
                // Property taps also carry "isTrusted": false next to the result.
                result.put("isTrusted", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Csdnmap.markerPropertyClickCallBack(result.toString());
        } else if (TYPE_ADVISER.equals(markerType)) {
            AdviserBean.ListBean data = (AdviserBean.ListBean) extraInfo.getSerializable("data");
        }
        return true;
    };

    /**
     * Only the property branch acts: it builds the highlighted style (buildFloorMarker with an
     * extra argument) and replaces the single copyOverlay.
     */
    private <T> void copyMaker(String type, T data) {
        if (TYPE_CQ.equals(type)) {

        } else if (TYPE_SQ.equals(type)) {

        } else if (TYPE_SUBWAY_STATION_SING.equals(type)) {

        } else if (TYPE_COMUNITY.equals(type)) {

        } else if (TYPE_FLOOR.equals(type)) {
            MarkerOptions copyCommunityMarker = buildFloorMarker((FloorBean.ListBean) data, true);
            if (copyOverlay != null) {
                copyOverlay.remove();
            }
            copyOverlay = mBaiduMap.addOverlay(copyCommunityMarker);
        } else if (TYPE_ADVISER.equals(type)) {
            AdviserBean.ListBean bean = (AdviserBean.ListBean) data;
        }
    }

    /*顾问模式下获取*/
    private void getAdviserData() {
        // Filters go in first and the view coordinates after them, so a filter with a coordinate
        // key name is overwritten here, the reverse of getFoolData.
        HashMap<String, String> map = new HashMap<>();
        map.putAll(currentScreen);
        map.putAll(getCurrentCcoordinate());
        map.put("distance", "1");
        Call<BaseResponseModel<AdviserBean>> adviserData = RetrofitUtils.createApi(MyApi.class).getAdviserData(map);
        adviserData.enqueue(new BaseResponseModelCallBack<AdviserBean>(this) {
            @Override
            protected void onSuccess(AdviserBean data, String SucMessage) {
                if (data != null) {
                    currentAdviserBean = data;
                    addAdviserMarkers(data.getList());
                    AdviserBean.CommunityBean communityBean = data.getCommunity();
                    mBinding.tvCommunityName.setText(communityBean.getCommunityname());
                    mBinding.tvCommunityAddress.setText(communityBean.getCommunityaddr());
                    mBinding.tvAdviserNumber.setText("附近有" + data.getList().size() + "位靠谱的金领顾问");

                }
                // The blue center marker is drawn at the map's current center on every success,
                // even when the answer is null.
                drawBluePoint(mBaiduMap.getMapStatus().target.latitude, mBaiduMap.getMapStatus().target.longitude);

            }

            @Override
            protected void onFinish() {

            }

            @Override
            protected void onReqFailure(String code, String Message) {

            }
        });
    }

    /**
     * 添加adviser的Markers
     *
     * @param list adviser的数据集合
     */

    private void addAdviserMarkers(List<AdviserBean.ListBean> list) {
        // All layers are cleared at once, but markers are added later inside each head-image
        // callback, so they appear in load order rather than list order, and only after
        // onResourceReady delivers an image. The shared layout is filled and snapshotted within
        // that same callback.
        clearMarkers();
        for (int i = 0; i < list.size(); i++) {
            AdviserBean.ListBean bean = list.get(i);
            String name = bean.getRealname();
            double lat = bean.getPrjy();
            double lon = bean.getPrjx();
            LatLng latLng = new LatLng(lat, lon);
            if (makerAdviserLayout == null) {
                makerAdviserLayout = DataBindingUtil.inflate(getLayoutInflater(), R.layout.maker_adviser_layout, null, false);
            }

            RequestOptions options = RequestOptions
                    .bitmapTransform(new CircleCrop())
                    .placeholder(R.drawable.photo_default)
                    .error(R.drawable.photo_default);
            Glide.with(this)
                    .load(MyConfig.imgBaseUrl + bean.getHeadimage())
                    .apply(options)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            makerAdviserLayout.ivLogo.setImageDrawable(resource);
                            makerAdviserLayout.name.setText(name + "在售" + bean.getCscount() + "套");
                            makerAdviserLayout.llRoot.setBackgroundResource(R.drawable.maker_round_rect_un);
                            makerAdviserLayout.name.setTextColor(getResources().getColor(com.lorritor.R.color.white));
                            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(makerAdviserLayout.getRoot());
                            Bundle bundle = new Bundle();
                            bundle.putString("type", TYPE_ADVISER);
                            bundle.putSerializable("data", bean);
                            OverlayOptions options = new MarkerOptions().position(latLng).extraInfo(bundle).icon(bitmap);
                            Overlay overlay = mBaiduMap.addOverlay(options);
                            adviserkers.add(overlay);
                        }
                    });

        }
    }

    private void loadCommunity() {

        // Cancelling every pending community call first means only the newest request can draw.
        if (callCommunitylist.size() > 0) {
            for (int i = 0; i < callCommunitylist.size(); i++) {
                callCommunitylist.get(i).cancel();
            }
            callCommunitylist.clear();
        }
        // Parameters are the bounds and center, up to 100 results, the mode as searchtype and the
        // filters; with a station selected, its line id and a distance of "1" are added.
        Map map = new HashMap<>();
        map.putAll(getCurrentCcoordinate());
        map.put("rp", "100");
        map.put("searchtype", String.valueOf(type));
        map.putAll(currentScreen);
        //地铁相关
        if (currentSybway != null) {
            map.put("psubid", "" + currentSybway.getPsubid());
            map.put("distance", "1");
            if (TextUtils.equals("全部", currentSybway.getSubname())) {

            } else {

            }
        }
        Call<BaseResponseModel<CommunityBean>> xqData = RetrofitUtils.createApi(MyApi.class).getXQData(map);
        callCommunitylist.add(xqData);
        xqData.enqueue(new BaseResponseModelCallBack<CommunityBean>(this) {
            @Override
            protected void onSuccess(CommunityBean data, String SucMessage) {
                LogUtil.E("ppppppp小区成功");

                // Markers change only on success; a cancelled or failed call leaves the current
                // ones.
                addCommunityMarkers(data.getList());
            }

            @Override
            protected void onReqFailure(String code, String Message) {
                LogUtil.E("ppppppp小区失败" + Message);
            }

            @Override
            protected void onFinish() {
                LogUtil.E("ppppppp小区完成");
            }
        });
    }

    /**
     * 获取当前视图的东北角和西南角的经纬度求得此范围内的数据
     */

    private Map<String, String> getCurrentCcoordinate() {
        // Reads the visible bounds and their center from the current map status; every value
        // becomes a string by concatenation, so a latitude of 31.31 is sent as "31.31".
        LatLngBounds bounds = mBaiduMap.getMapStatus().bound;
        LatLng northeast = bounds.northeast;
        LatLng southwest = bounds.southwest;
        LatLng mapCenter = bounds.getCenter();
        Map map = new HashMap();
        map.put("neLat", "" + northeast.latitude);
        map.put("neLng", "" + northeast.longitude);
        map.put("swLat", "" + southwest.latitude);
        map.put("swLng", "" + southwest.longitude);
        map.put("lat", "" + mapCenter.latitude);
        map.put("lng", "" + mapCenter.longitude);
        return map;
    }

    private void addFloorMarkers(List<FloorBean.ListBean> list) {
        // The count shown is the number of properties in the answer, one per marker.
        showTotalCommunityCount((long) list.size());
        // Each marker view is built on the main thread because buildFloorMarker inflates and
        // renders a shared binding. The overlays are added and recorded in floorMarkers at once,
        // before the next answer's clearMarkers can run. An exception while building ends
        // the stream, so the remaining entries in the list get no marker.
        Observable.fromIterable(list)
                .map(this::buildFloorMarker)
                .subscribe(options -> {
                    if (options != null) {
                        Overlay overlay = mBaiduMap.addOverlay(options);
                        floorMarkers.add(overlay);
                    }
                }, e -> {
                    LogUtil.E("小区添加maker错误-会终止剩余事件的发送:" + e.getMessage());
                });
    }


    /**
     * 楼盘marker的创建
     *
     * @param bean 楼盘数据
     * @return 创建的marker的项
     */
    private MarkerOptions buildFloorMarker(FloorBean.ListBean bean, boolean... isLight) {
        String name = bean.getPropertyname();
        double lat = bean.getPrjy();
        double lon = bean.getPrjx();

        LatLng latLng = new LatLng(lat, lon);

        if (makerTextView == null) {
            makerTextView = DataBindingUtil.inflate(getLayoutInflater(), R.layout.maker_textview_layout, null, false);
        }

        // Only the presence of an extra argument matters: buildFloorMarker(bean) gives the plain
        // style, while buildFloorMarker(bean, true), or even (bean, false), gives the highlighted
        // style with a second line.
        if (isLight.length <= 0) {
            makerTextView.llRoot.setBackgroundResource(R.drawable.maker_round_rect_un);
            makerTextView.name.setText(name);
            makerTextView.name.setTextColor(getResources().getColor(com.lorritor.R.color.white));
            makerTextView.nameBottom.setVisibility(View.GONE);
        } else {
            makerTextView.llRoot.setBackgroundResource(R.drawable.maker_round_rect);
            makerTextView.name.setTextColor(getResources().getColor(com.lorritor.R.color.white));
            String priceStr = "";
            double averagePrice = bean.getPresel180();
            // The second line shows presel180 with a ㎡ suffix when above zero, so 18500.0 gives
            // "18500.0㎡"; zero or less shows 暂无价格.
            if (averagePrice > 0) {
                priceStr = bean.getPresel180() + "㎡";
            } else {
                priceStr = "暂无价格";
            }
            makerTextView.name.setText(name);
            makerTextView.nameBottom.setTextColor(getResources().getColor(com.lorritor.R.color.white));
            makerTextView.nameBottom.setVisibility(View.VISIBLE);
            makerTextView.nameBottom.setText(priceStr);
        }
        // fromView snapshots the shared view now, so the view can be refilled for the next marker.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(makerTextView.getRoot());
        Bundle bundle = new Bundle();
        bundle.putString("type", TYPE_FLOOR);
        bundle.putSerializable("data", bean);
        OverlayOptions options = new MarkerOptions().position(latLng).extraInfo(bundle).icon(bitmap);
        return (MarkerOptions) options;
    }


    private void addCommunityMarkers(List<CommunityBean.ListBean> list) {
        // The total follows the mode: second-hand sums cscount, renting czcount, adviser gwcount,
        // and new-house adds nothing; for example communities with cscount 3 and 5 show 8 in
        // second-hand mode.
        Long nums = 0L;
        for (int i = 0; i < list.size(); i++) {
            CommunityBean.ListBean listBean = list.get(i);
            if (type == type_new) {
                nums = nums + 0;
            } else if (type == type_second_hand) {
                nums = nums + listBean.getCscount();
            } else if (type == type_renting) {
                nums = nums + listBean.getCzcount();
            } else if (type == type_adviser) {
                nums = nums + listBean.getGwcount();
            }
        }
        showTotalCommunityCount(nums);
        // The total is shown first, then the old markers are removed and the new ones built.
        clearMarkers();
        Observable.fromIterable(list)
                .map(this::buildCommunityMarker)
                .onErrorResumeNext(new Observable<MarkerOptions>() {
                    @Override
                    protected void subscribeActual(Observer<? super MarkerOptions> observer) {
                    }
                })
                .subscribe(options -> {
                    // Options without extraInfo are the empty ones buildCommunityMarker returns
                    // for skipped communities.
                    if (options != null && options.getExtraInfo() != null) {
                        Overlay overlay = mBaiduMap.addOverlay(options);
                        communitymarkers.add(overlay);
                    }
                }, e -> {
                    LogUtil.E("小区添加maker错误:" + e.getMessage());
                });
    }

    private void showTotalCommunityCount(Long nums) {

        // The unit text follows the mode, and the helper then shows the number in llCount and
        // tvCount.
        if (type == type_new) {
            mBinding.tvUnit.setText("个楼盘");
        } else if (type == type_second_hand) {
            mBinding.tvUnit.setText("套房源");
        } else if (type == type_renting) {
            mBinding.tvUnit.setText("套房源");
        } else if (type == type_adviser) {
            mBinding.tvUnit.setText("位顾问");
        }
        TmsfmapActivityHelp.showTotalCommunityCount(mBinding.llCount, mBinding.tvCount, nums);
    }


    /**
     * 小区marker的创建
     *
     * @param bean 小区数据
     * @return 创建的marker的项
     */
    private MarkerOptions buildCommunityMarker(CommunityBean.ListBean bean, boolean... isLight) {

        if (makerTextView == null) {
            makerTextView = DataBindingUtil.inflate(getLayoutInflater(), R.layout.maker_textview_layout, null, false);
        }
        String name = bean.getCommunityname();
        // Coordinates are narrowed to float before the position is built.
        float lat = (float) bean.getPrjy();
        float lon = (float) bean.getPrjx();
        int count = 0;
        makerTextView.nameBottom.setVisibility(View.GONE);
        // The label follows the mode, for example "name 5套" for a second-hand community with
        // cscount 5, or just the name in new-house mode.
        if (type == type_new) {
            count = 0;
            makerTextView.name.setText(name);
        } else if (type == type_second_hand) {
            count = bean.getCscount();
            makerTextView.name.setText(name + " " + count + "套");
        } else if (type == type_renting) {
            count = bean.getCzcount();
            makerTextView.name.setText(name + " " + count + "套");
        } else if (type == type_adviser) {
            count = bean.getGwcount();
            makerTextView.name.setText(name + " " + count + "位");
        }

        // With filters active in second-hand or renting mode, a community with no matching
        // listings yields empty MarkerOptions, which addCommunityMarkers drops; without filters it
        // is still drawn with 0.
        if (count <= 0 && currentScreen.size() > 0 && (type == type_renting || type == type_second_hand)) {
            return new MarkerOptions();
        }
        LatLng latLng = new LatLng(lat, lon);


        if (isLight.length <= 0) {
            makerTextView.llRoot.setBackgroundResource(R.drawable.maker_round_rect_un);
            makerTextView.name.setTextColor(getResources().getColor(com.lorritor.R.color.white));
        } else {
            makerTextView.llRoot.setBackgroundResource(R.drawable.maker_round_rect);
            makerTextView.name.setTextColor(getResources().getColor(com.lorritor.R.color.white));
        }

        if (isLight.length <= 0) {
            makerTextView.llRoot.setBackgroundResource(R.drawable.maker_round_rect_un);
            makerTextView.name.setTextColor(getResources().getColor(com.lorritor.R.color.white));
        } else {
            makerTextView.llRoot.setBackgroundResource(R.drawable.maker_round_rect);
            makerTextView.name.setTextColor(getResources().getColor(com.lorritor.R.color.white));
        }
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(makerTextView.getRoot());
        Bundle bundle = new Bundle();
        bundle.putString("type", TYPE_COMUNITY);
        bundle.putSerializable("data", bean);
        OverlayOptions options = new MarkerOptions().position(latLng).extraInfo(bundle).icon(bitmap);
        return (MarkerOptions) options;
    }

    /**
     * 获取所有的区县数据
     */

    private void loadcqsqbk() {
        // Region data is fetched only once. After that, calls return and refreshZoomData draws from
        // the cached lists. changeSelectData empties those lists so that a new filter causes a refetch.
        if (cqlist != null && cqlist.size() > 0) {
            return;
        }
        // Region lists are fetched with the current filters, so their counts follow the drawer.
        Map<String, String> map = new HashMap<>();
        map.putAll(currentScreen);
        Call<BaseResponseModel<CQSQBKBean>> data = RetrofitUtils.createApi(MyApi.class).getCQSQBKData(map);
        data.enqueue(new BaseResponseModelCallBack<CQSQBKBean>(this) {
            @Override
            protected void onSuccess(CQSQBKBean data, String SucMessage) {
                // The three lists are replaced as a set, and the redraw that follows picks
                // whichever list fits the current zoom. An answer without regions has nothing to
                // draw, so it is not redrawn (a redraw would ask again).
                cqlist = (ArrayList<CQSQBKBean.CqlistBean>) data.getCqlist();
                sqlist = (ArrayList<CQSQBKBean.SqlistBean>) data.getSqlist();
                bklist = (ArrayList<CQSQBKBean.BklistBean>) data.getBklist();
                if (cqlist != null && cqlist.size() > 0) refreshZoomData();
            }

            @Override
            public void onFailure(Call<BaseResponseModel<CQSQBKBean>> call, Throwable t) {

            }

            @Override
            protected void onFinish() {

            }
        });
    }

    /**
     * 添加sq或bk层级的marker
     */
    private <T> void addSqMarkers(ArrayList<T> list) {
        // Takes either sub-area or bk entries, which buildSqMarker tells apart by class; all old
        // layers are removed first.
        clearMarkers();

        Observable.fromIterable(list)
                .map(this::buildSqMarker)
                .subscribe(options -> {
                    Overlay overlay = mBaiduMap.addOverlay(options);
                    sqmarkers.add(overlay);
                });
    }

    /**
     * 添加区域marker
     */
    private void addCqMarkers(ArrayList<CQSQBKBean.CqlistBean> list) {

        // If region markers are already present they are kept and only the other layers and the
        // copy are removed; the list argument is then not used.
        if (cqmarkers.size() > 0) {
            clearMarkersSing(cqmarkers);
            return;
        }
        clearMarkers();

        Observable.fromIterable(list)
                .map(this::buildCqMarker)
                .subscribe(options -> {
                    Overlay overlay = mBaiduMap.addOverlay(options);
                    cqmarkers.add(overlay);
                });
    }

    private MarkerOptions buildCqMarker(CQSQBKBean.CqlistBean bean, boolean... isLight) {

        // The marker sits at the region's own point, while the tap target stored in the bundle is
        // a mode-specific center; for example in renting mode a tap zooms to rentgisy and
        // rentgisx, and the adviser mode uses those same renting values.
        LatLng latLng = new LatLng(bean.getGisy(), bean.getGisx());
        if (circularMakerView == null) {
            circularMakerView = DataBindingUtil.inflate(getLayoutInflater(), R.layout.maker_circular_layout, null, false);
        }
        circularMakerView.name.setText(bean.getCqmc());
        double clx = 0, cly = 0;
        if (type == type_new) {
            long propertynum = bean.getPropertynum();
            circularMakerView.number.setText(propertynum + "个");
            clx = bean.getLpgisx();
            cly = bean.getLpgisy();
        } else if (type == type_second_hand) {
            long sellnum = bean.getSellnum();
            circularMakerView.number.setText(sellnum + "套");
            clx = bean.getEsfgisx();
            cly = bean.getEsfgisy();
        } else if (type == type_renting) {
            long rentnum = bean.getRentnum();
            circularMakerView.number.setText(rentnum + "套");
            clx = bean.getRentgisx();
            cly = bean.getRentgisy();
        } else if (type == type_adviser) {
            long rentnum = bean.getGwnum();
            circularMakerView.number.setText(rentnum + "位");
            clx = bean.getRentgisx();
            cly = bean.getRentgisy();
        }


        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(circularMakerView.getRoot());
        Bundle bundle = new Bundle();
        bundle.putString("type", TYPE_CQ);
        //这里的lat 和 lng 是指整个区域的中心
        bundle.putDouble("lng", clx);
        bundle.putDouble("lat", cly);
        OverlayOptions options = new MarkerOptions().position(latLng).extraInfo(bundle).icon(bitmap);
        return (MarkerOptions) options;
    }

    /**
     * sq或bk层级Maker的创建
     *
     * @param t 可以创建CQSQBKBean.SqlistBean和 CQSQBKBean.BklistBean
     * @return 创建的marker
     */
    private <T> MarkerOptions buildSqMarker(T t) {
        MarkerOptions options = null;
        BitmapDescriptor bitmap;
        Bundle bundle;
        String name = "";
        double lat = 0, lon = 0;
        double clx = 0, cly = 0;//城区坐标
        if (circularMakerView == null) {
            circularMakerView = DataBindingUtil.inflate(getLayoutInflater(), R.layout.maker_circular_layout, null, false);
        }
        // Sub-area entries give counts and tap centers per mode; clx and cly keep their initial 0
        // when no branch sets them.
        if (t instanceof CQSQBKBean.SqlistBean) {
            CQSQBKBean.SqlistBean bean = (CQSQBKBean.SqlistBean) t;
            name = bean.getSqmc();
            lon = bean.getGisx();
            lat = bean.getGisy();
            if (type == type_new) {

            } else if (type == type_second_hand) {
                long sellnum = bean.getSellnum();
                circularMakerView.number.setText(sellnum + "套");
                clx = bean.getEsfgisx();
                cly = bean.getEsfgisy();
            } else if (type == type_renting) {
                long rentnum = bean.getRentnum();
                circularMakerView.number.setText(rentnum + "套");
                clx = bean.getRentgisx();
                cly = bean.getRentgisy();
            } else if (type == type_adviser) {
                long rentnum = bean.getGwnum();
                circularMakerView.number.setText(rentnum + "位");
            }
        } else if (t instanceof CQSQBKBean.BklistBean) {
            CQSQBKBean.BklistBean bean = (CQSQBKBean.BklistBean) t;
            lon = bean.getGisx();
            lat = bean.getGisy();
            clx = bean.getLpgisx();
            cly = bean.getLpgisy();
            name = bean.getBkmc();
            long propertynum = bean.getPropertynum();
            circularMakerView.number.setText(propertynum + "个");
        }
        LatLng latLng = new LatLng(lat, lon);
        circularMakerView.name.setText(name);
        bitmap = BitmapDescriptorFactory.fromView(circularMakerView.getRoot());
        bundle = new Bundle();
        // Both kinds are tagged TYPE_SQ, so a tap on either zooms to 17 on the stored center.
        bundle.putString("type", TYPE_SQ);
        //这里的lat 和 lng 是指整个区域的中心
        bundle.putDouble("lat", cly);
        bundle.putDouble("lng", clx);
        options = new MarkerOptions().position(latLng).extraInfo(bundle).icon(bitmap);
        return options;
    }

    /**
     * 移动到相应的地铁线
     */
    private void moveToSubwayLine(SubwayAllModel.SubwaymapBean.ListBean mode, boolean isClearAndDraw) {
        // The mode argument only guards against null; the position comes from currentSybwayLine,
        // which must already be set. With isClearAndDraw the camera moves to the line at zoom 15,
        // below the subway border, so the refresh after the move draws the line's stations;
        // otherwise the stations are drawn at once.
        if (mode == null) return;
        isShowSubway = true;


        double lat = currentSybwayLine.getPrjy();
        double lng = currentSybwayLine.getPrjx();
        if (isClearAndDraw) {
            changeMapZoom(lat, lng, MAP_AREA_SQ_BORDER);
        } else {
            getSubwayStationCount(currentSybwayLine, true);
        }

    }

    /**
     * 地铁StationOption事件触发
     *
     * @param currentSybway 当前地铁item
     */
    private void subway(SubwayAllModel.SubwaymapBean.ListBean currentSybway) {
        // A station named 全部 stands for the whole line: markers are cleared and the camera goes to
        // the line. Any other name moves to that station at zoom 17, where the refresh loads
        // nearby listings; either way the close button shows.
        this.currentSybway = currentSybway;
        mBinding.ivClose.setVisibility(View.VISIBLE);
        if (TextUtils.equals(this.currentSybway.getSubname(), "全部")) {//判断是否是全部
            clearMarkers();
            if (this.currentSybway != null) {
                mBinding.tvSubway.setText((currentSybwayLine.getSubwayname()));
                moveToSubwayLine(currentSybway, true);
            }
        } else {
            mBinding.tvSubway.setText((this.currentSybway.getSubname()));
            moveToSubwayStation(currentSybway);
        }

    }

    /**
     * 移动到某个站点
     */
    private void moveToSubwayStation(SubwayAllModel.SubwaymapBean.ListBean mode) {
        // Subway mode is turned on before the move so the refresh at its end takes the subway
        // branch.
        isShowSubway = true;
        double lat = mode.getPrjy();
        double lng = mode.getPrjx();
        changeMapZoom(lat, lng, MAP_SUBWAY_BORDER);
        this.lat = mode.getPrjy();
        this.lng = mode.getPrjx();
    }


    /**
     * 获取某地铁线各站点附近的房源数量
     *
     * @param stationModel 地铁线
     */
    private void getSubwayStationCount(SubwayAllModel.SubwaymapBean stationModel, boolean isShow) {
        if (stationModel == null) return;

        // A cached station list is reused when the line id is "-1", "-2", "1", "2" or "4" (the ids
        // that fill the caches below) and that list is non-empty.
        if (TextUtils.equals(stationModel.getPsubid(), "-1") && subwayLin1_1_1.size() > 0) {
            addMaikerSubwayLian(subwayLin1_1_1);
            return;
        } else if (TextUtils.equals(stationModel.getPsubid(), "-2") && subwayLin1_1_2.size() > 0) {
            addMaikerSubwayLian(subwayLin1_1_2);
            return;
        } else if (TextUtils.equals(stationModel.getPsubid(), "1") && subwayLin1_all.size() > 0) {
            addMaikerSubwayLian(subwayLin1_all);
            return;
        } else if (TextUtils.equals(stationModel.getPsubid(), "2") && subwayLin2.size() > 0) {
            addMaikerSubwayLian(subwayLin2);
            return;
        } else if (TextUtils.equals(stationModel.getPsubid(), "4") && subwayLin4.size() > 0) {
            addMaikerSubwayLian(subwayLin4);
            return;
        }


        // The request carries the line id, a distance of "1" and the filters; only the five ids
        // above are cached, so any other line is requested again each time.
        Map map = new HashMap();
        map.put("psubid", "" + stationModel.getPsubid());
        map.put("distance", "1");
        map.putAll(currentScreen);
        Call<BaseResponseModel<SubwayStationCountModel>> SubwayLineData = RetrofitUtils.createApi(MyApi.class).getSubwayLineData(map);
        SubwayLineData.enqueue(new BaseResponseModelCallBack<SubwayStationCountModel>(this) {
            @Override
            protected void onSuccess(SubwayStationCountModel model, String SucMessage) {
                switch (stationModel.getPsubid()) {
                    case "-1":
                        subwayLin1_1_1 = model.getList();
                        LogUtil.E("pppppp一号线成功-数据长度为:" + subwayLin1_1_1.size());
                        break;
                    case "-2":
                        subwayLin1_1_2 = model.getList();
                        LogUtil.E("pppppp一号线临平成功-数据长度为:" + subwayLin1_1_2.size());
                        break;
                    case "1":
                        subwayLin1_all = model.getList();
                        LogUtil.E("pppppp一号线全部数据长度为:" + subwayLin1_all.size());
                        break;
                    case "2":
                        subwayLin2 = model.getList();
                        LogUtil.E("pppppp2号线临平成功-数据长度为:" + subwayLin2.size());
                        break;
                    case "4":
                        subwayLin4 = model.getList();
                        LogUtil.E("pppppp4号线成功-数据长度为:" + subwayLin4.size());
                        break;
                }
                // Station markers are drawn from the answer itself, so an uncached line is still
                // shown.
                if (isShow) addMaikerSubwayLian(model.getList());
            }

            @Override
            protected void onFinish() {
                Log.e(TAG, "onFinish: pppppp  地铁请求完成或失败了一次");
            }

            @Override
            protected void onReqFailure(String code, String Message) {

            }
        });


    }

    /**
     * 添加地铁线的某个站点的列表
     */
    private void addMaikerSubwayLian(List<SubwayStationCountModel.ListBean> list) {
        // Station markers already drawn are kept; another line is drawn only after clearMarkers
        // has emptied subWayMarkers.
        if (subWayMarkers.size() > 0) return;

        Long nums = 0L;
        List<OverlayOptions> mOverlayOptionList = new ArrayList<OverlayOptions>();
        for (SubwayStationCountModel.ListBean model : list) {
            nums = nums + model.getRentcount();
            mOverlayOptionList.add(buildSubWayMarker(model));
        }
        // All options are built before anything is removed, then added in one call, and the
        // returned overlays become the subway layer.
        clearMarkers();
        List<Overlay> overlay = mBaiduMap.addOverlays(mOverlayOptionList);
        subWayMarkers = (ArrayList<Overlay>) overlay;
    }

    /**
     * 地铁站的maker的创建
     *
     * @param bean 地铁站的数据
     * @return MarkerOptions 地铁站的构建类
     */
    private MarkerOptions buildSubWayMarker(@NonNull SubwayStationCountModel.ListBean bean) {

        // The count label follows the mode: properties with 个, and second-hand fycount, renting
        // rentcount or adviser gwcount with 套.
        String name = bean.getSubname();
        double lat = bean.getPrjy();
        double lon = bean.getPrjx();

        LatLng latLng = new LatLng(lat, lon);
        if (circularMakerView == null) {
            circularMakerView = DataBindingUtil.inflate(getLayoutInflater(), R.layout.maker_circular_layout, null, false);
        }
        circularMakerView.name.setText(name);
        if (type == type_new) {
            circularMakerView.number.setText(bean.getPropertycount() + "个");
        } else if (type == type_second_hand) {
            circularMakerView.number.setText(bean.getFycount() + "套");
        } else if (type == type_renting) {
            circularMakerView.number.setText(bean.getRentcount() + "套");
        } else if (type == type_adviser) {
            circularMakerView.number.setText(bean.getGwcount() + "套");
        }
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(circularMakerView.getRoot());
        Bundle bundle = new Bundle();
        bundle.putString("type", TYPE_SUBWAY_STATION_SING);
        bundle.putSerializable("mode", bean);
        OverlayOptions options = new MarkerOptions().extraInfo(bundle).position(latLng).icon(bitmap);
        return (MarkerOptions) options;
    }


    /**
     * 清理面板中的maker
     */
    private void clearMarkers() {
        //通用maker清理
        clearMarkers(communitymarkers);
        // Removes every marker layer, the highlighted copy and the blue center marker; the
        // location anchor from drawPoint stays.
        clearMarkers(cqmarkers);
        clearMarkers(sqmarkers);
        clearMarkers(subWayMarkers);
        clearMarkers(adviserkers);
        clearMarkers(floorMarkers);
        if (copyOverlay != null) {
            copyOverlay.remove();
            copyOverlay = null;
        }
        if (mAnchorBlueMarker != null) {
            mAnchorBlueMarker.remove();
            mAnchorBlueMarker = null;
        }
    }

    //清理差异面板中的其他模块maker
    private void clearMarkersSing(ArrayList<Overlay> singmarkers) {

        // Clears every layer except the one passed in, compared by identity, plus the copy, and an
        // unknown list clears them all; unlike clearMarkers it leaves the blue center marker.
        if (singmarkers == communitymarkers) {
            clearMarkers(cqmarkers);
            clearMarkers(sqmarkers);
            clearMarkers(subWayMarkers);
            clearMarkers(adviserkers);
            clearMarkers(floorMarkers);
            if (copyOverlay != null) {
                copyOverlay.remove();
                copyOverlay = null;
            }
        } else if (singmarkers == cqmarkers) {

            clearMarkers(communitymarkers);
            clearMarkers(sqmarkers);
            clearMarkers(subWayMarkers);
            clearMarkers(adviserkers);
            clearMarkers(floorMarkers);
            if (copyOverlay != null) {
                copyOverlay.remove();
                copyOverlay = null;
            }
        } else if (singmarkers == sqmarkers) {
            clearMarkers(communitymarkers);
            clearMarkers(cqmarkers);
            clearMarkers(subWayMarkers);
            clearMarkers(adviserkers);
            clearMarkers(floorMarkers);
            if (copyOverlay != null) {
                copyOverlay.remove();
                copyOverlay = null;
            }

        } else if (singmarkers == subWayMarkers) {
            clearMarkers(communitymarkers);
            clearMarkers(cqmarkers);
            clearMarkers(sqmarkers);
            clearMarkers(adviserkers);
            clearMarkers(floorMarkers);
            if (copyOverlay != null) {
                copyOverlay.remove();
                copyOverlay = null;
            }
        } else if (singmarkers == adviserkers) {
            clearMarkers(communitymarkers);
            clearMarkers(cqmarkers);
            clearMarkers(sqmarkers);
            clearMarkers(subWayMarkers);
            clearMarkers(floorMarkers);
            if (copyOverlay != null) {
                copyOverlay.remove();
                copyOverlay = null;
            }
        } else if (singmarkers == floorMarkers) {
            clearMarkers(communitymarkers);
            clearMarkers(cqmarkers);
            clearMarkers(sqmarkers);
            clearMarkers(subWayMarkers);
            clearMarkers(adviserkers);
            if (copyOverlay != null) {
                copyOverlay.remove();
                copyOverlay = null;
            }
        }else {
            clearMarkers(communitymarkers);
            clearMarkers(cqmarkers);
            clearMarkers(sqmarkers);
            clearMarkers(subWayMarkers);
            clearMarkers(adviserkers);
            clearMarkers(floorMarkers);
            if (copyOverlay != null) {
                copyOverlay.remove();
                copyOverlay = null;
            }
        }

    }


    private void clearMarkers(List<Overlay> list) {
        // Each overlay is removed from the map before the list is emptied; a null list is ignored.
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            Overlay marker = list.get(i);
            marker.remove();
        }
        list.clear();
    }


    /**
     * 在地图上画一个坐标，手动调用
     *
     * @param lat 纬度
     * @param lng 经度
     */

    private void drawPoint(double lat, double lng) {
        // The previous location anchor is removed before the new one is added. It carries no
        // extraInfo, so tapping it is not consumed.
        if (mAnchorMarker != null) {
            mAnchorMarker.remove();
        }
        LatLng mapStatusTarget = new LatLng(lat, lng);
        MarkerOptions option = new MarkerOptions();
        option.position(mapStatusTarget)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.tmsfmapanchormarker))
                .period(1);
        mAnchorMarker = mBaiduMap.addOverlay(option);
    }

    private void drawBluePoint(double lat, double lng) {
        // Same single-marker rule as drawPoint, for the center marker that clearMarkers also
        // removes.
        if (mAnchorBlueMarker != null) {
            mAnchorBlueMarker.remove();
        }
        LatLng mapStatusTarget = new LatLng(lat, lng);
        MarkerOptions option = new MarkerOptions();
        option.position(mapStatusTarget)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ceenter_maker))
                .period(1);
        mAnchorBlueMarker = mBaiduMap.addOverlay(option);
    }

    /**
     * 改变地图的显示中心
     *
     * @param lat   纬度
     * @param lng   经度
     * @param level 地图显示的缩放等级
     */
    private void changeMapZoom(double lat, double lng, float level) {
        // The animated move ends in onMapStatusChangeFinish, which stores the center and calls
        // refreshZoomData, so moving the camera is also how this class asks for new data; for
        // example changeMapZoom(lat, lng, 15) ends in the sub-area layer.
        Log.e("changeMapZoom()", "level=" + level);
        LatLng target = new LatLng(lat, lng);
        MapStatusUpdate map = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(target).zoom(level).build());
        mBaiduMap.animateMapStatus(map);

    }


    /**
     * Receives the permission results forwarded by onRequestPermissionsResult; it is set in
     * onCreate.
     */
    private PermissionHelper mPermissionHelper;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPermissionHelper != null) {
            mPermissionHelper.handleRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 判断从搜索界面返回的内容
     *
     * @param requestCode 请求
     * @param resultCode  请求返回码
     * @param data        请求返回内容
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only answers to the search request that carry extras are handled; resultCode says what
        // kind of item was found, and the item's prjy and prjx give the target.
        if (REQUEST_CODE == requestCode && data != null && data.getExtras() != null) {
            SearchData2.ListBean model = (SearchData2.ListBean) data.getSerializableExtra("data");
            int type = data.getIntExtra("type", -1);
            for (int i = 0; i < mBinding.tlTitle.getTabCount(); i++) {
                // The tab is matched by its mode tag and not by its position. userSwitch is
                // cleared just before selecting, so the filters and markers survive the switch.
                // The tab already shown is not selected again: that would only reselect it and
                // leave userSwitch cleared for the next tap.
                if (type == (int) mBinding.tlTitle.getTabAt(i).getTag() && !mBinding.tlTitle.getTabAt(i).isSelected()) {
                    userSwitch = false;
                    mBinding.tlTitle.getTabAt(i).select();
                }
            }
            // Property and community results move to zoom 17 and also load listings directly.
            if (resultCode == TmsfmapSearchActivity.RETURN_TYPE_FLOOR) {
                //搜索楼盘进行移动
                changeMapZoom(model.getPrjy(), model.getPrjx(), MAP_AREA_COMMUNITY_BORDER);
                getFoolData();
            } else if (resultCode == TmsfmapSearchActivity.RETURN_TYPE_COMMUNITY) {
                changeMapZoom(model.getPrjy(), model.getPrjx(), MAP_AREA_COMMUNITY_BORDER);
                loadCommunity();
            } else if (resultCode == TmsfmapSearchActivity.RETURN_TYPE_CQ) {
                // Region results use zoom 17 - 3 = 14, below the sub-area border, so regions are
                // drawn; bk and sub-area results use 15.
                changeMapZoom(model.getPrjy(), model.getPrjx(), MAP_AREA_COMMUNITY_BORDER - 3);
                loadcqsqbk();
            } else if (resultCode == TmsfmapSearchActivity.RETURN_TYPE_BK) {
                changeMapZoom(model.getPrjy(), model.getPrjx(), MAP_AREA_SQ_BORDER);
                loadcqsqbk();
            } else if (resultCode == TmsfmapSearchActivity.RETURN_TYPE_SQ) {
                changeMapZoom(model.getPrjy(), model.getPrjx(), MAP_AREA_SQ_BORDER);
                loadcqsqbk();
            } else if (resultCode == TmsfmapSearchActivity.RETURN_TYPE_SUBWAY_STATION) {
                // A subway result becomes a whole-line selection: a station named 全部 with subid
                // "0" and the result's link id as line id, plus a line object at the same point.
                // subway() then moves to the line, and getSubwayStationCount draws its stations.
                mBinding.ivClose.setVisibility(View.VISIBLE);
                mBinding.ivClose.setVisibility(View.VISIBLE);
                SubwayAllModel.SubwaymapBean.ListBean listBean = new SubwayAllModel.SubwaymapBean.ListBean();
                listBean.setSubname("全部");
                listBean.setSubid("0");
                listBean.setPsubid(model.getLinkid());
                listBean.setPrjx(model.getPrjx());
                listBean.setPrjy(model.getPrjy());
                SubwayAllModel.SubwaymapBean subwaymapBean = new SubwayAllModel.SubwaymapBean();
                subwaymapBean.setSubwayname(model.getName());
                subwaymapBean.setPrjx(model.getPrjx());
                subwaymapBean.setPrjy(model.getPrjy());
                subwaymapBean.setPsubid(model.getLinkid());
                currentSybway = listBean;
                currentSybwayLine = subwaymapBean;
                subway(currentSybway);
                getSubwayStationCount(currentSybwayLine, true);
            } else if (resultCode == TmsfmapSearchActivity.RETURN_TYPE_SUBWAY_ADVISER) {
                // Adviser results move to zoom 19, load advisers, mark the map's current center
                // and show the adviser panel in place of the banner.
                changeMapZoom(model.getPrjy(), model.getPrjx(), MAP_ADVISER);
                getAdviserData();
                drawPoint(mBaiduMap.getMapStatus().target.latitude, mBaiduMap.getMapStatus().target.longitude);
                mBinding.rlAdviser.setVisibility(View.VISIBLE);
                mBinding.floorBanner.setVisibility(View.GONE);
            }


        }
    }

    /**
     * Builds {"result": {...}} from type, xqid and xqmc, then every filter, then the selected
     * station and line ids (empty strings without a selection) and rp "30". Filters come after the
     * first three keys, so a filter with one of those names replaces it.
     */
    private String getH5JsonStr(String id, String name, String type) {
        org.json.JSONObject result = new org.json.JSONObject();
        org.json.JSONObject object = new org.json.JSONObject();
        try {
            object.put("type", type);
            object.put("xqid", id);
            object.put("xqmc", name);
            for (Map.Entry<String, String> entry : currentScreen.entrySet()) {
                object.put(entry.getKey(), entry.getValue());
            }
            object.put("subway", currentSybway != null ? currentSybway.getSubid() : "");
            object.put("psubway", currentSybway != null ? currentSybway.getPsubid() : "");
            object.put("rp", "30");
            result.put("result", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * 发送给模块一个关闭地图事件
     */
    private void sendCloseMapH5() {
        // Only notifies Csdnmap; nothing on the map side changes here.
        Csdnmap.closeCallBack();
    }

    /**
     * 显示地图界面
     */
    public void showMap() {
        // Records a stat event, then on the UI thread shows the map layout and hides the web view;
        // showWebView does the reverse, so the two toggle against each other.
        StatService.onEvent(this,"openMap","打开地图找房",1);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBinding.dlLayout.setVisibility(View.VISIBLE);
                mBinding.tutorialView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 显示WebView然html页面
     */
    public void showWebView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBinding.dlLayout.setVisibility(View.GONE);
                mBinding.tutorialView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * 加载对话框消失
     */
    public void disMissLoadingDialog() {
        // Does nothing once finishing, and closes the dialog only if it is showing, so extra calls
        // have no effect.
        if (isFinishing()) return;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.closeDialog();
        }
    }

    /**
     * 加载对话框出现
     */
    public void showLoadingDialog() {
        // The dialog is created once and shown only when not already showing, so overlapping
        // requests share it and the first onFinish closes it for all.
        if (isFinishing()) return;
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.showDialog();
        }
    }

    /**
     * 如果Intent携带szzffw协议的uri，将其传给H5并显示WebView
     */

    public void getUriAndSendWeb() {
        Uri uri = getIntent().getData();
        if (uri != null) {
            // Only URIs with the szzffw scheme are passed to the page, wrapped as {"result": uri}
            // in a javascript call to csdnmap.wakeupurl. The WebView percent-decodes a javascript
            // URL, so each "%" is sent as "%25" and the page gets the URI as it came. After that
            // the WebView is brought to the front.
            if ("szzffw".equals(uri.getScheme())) {
                org.json.JSONObject result = new org.json.JSONObject();
                try {
                    result.put("result", uri.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("json对象新增错误", "uri ==== " + uri.toString());
                }
                loadUrl("javascript:csdnmap.wakeupurl(" + result.toString().replace("%", "%25") + ")");
                showWebView();
            }
        }
    }

}
