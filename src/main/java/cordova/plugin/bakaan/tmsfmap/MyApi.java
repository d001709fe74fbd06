package cordova.plugin.bakaan.tmsfmap;

import cordova.plugin.bakaan.tmsfmap.model.AdviserBean;
import cordova.plugin.bakaan.tmsfmap.model.CQSQBKBean;
import cordova.plugin.bakaan.tmsfmap.model.CommunityBean;
import cordova.plugin.bakaan.tmsfmap.model.FloorBean;
import cordova.plugin.bakaan.tmsfmap.model.FollerBean;
import cordova.plugin.bakaan.tmsfmap.model.HotSearchBean;
import cordova.plugin.bakaan.tmsfmap.model.ScreenBean;
import cordova.plugin.bakaan.tmsfmap.model.SearchData2;
import cordova.plugin.bakaan.tmsfmap.model.SubwayAllModel;
import cordova.plugin.bakaan.tmsfmap.model.SubwayStationCountModel;
import cordova.plugin.bakaan.tmsfmap.nets.BaseResponseModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 地图找房接口，路径相对 MyConfig.apiBaseUrl
 */
public interface MyApi {
    /**
     * 视野内的楼盘（新房）
     */
    @GET("getFloor")
    Call<BaseResponseModel<FloorBean>> getFloor(@QueryMap Map<String, String> map);

    /**
     * 筛选抽屉的条件
     */
    @GET("getScreenListData")
    Call<BaseResponseModel<ScreenBean>> getScreenListData();

    /**
     * 地铁线路及站点
     */
    @GET("getSubwaySelectData")
    Call<BaseResponseModel<SubwayAllModel>> getSubwaySelectData();

    /**
     * 地图中心附近的顾问
     */
    @GET("getAdviserData")
    Call<BaseResponseModel<AdviserBean>> getAdviserData(@QueryMap Map<String, String> map);

    /**
     * 视野内的小区
     */
    @GET("getXQData")
    Call<BaseResponseModel<CommunityBean>> getXQData(@QueryMap Map<String, String> map);

    /**
     * 城区、商圈、板块及其数量
     */
    @GET("getCQSQBKData")
    Call<BaseResponseModel<CQSQBKBean>> getCQSQBKData(@QueryMap Map<String, String> map);

    /**
     * 某条地铁线各站点附近的房源数量
     */
    @GET("getSubwayLineData")
    Call<BaseResponseModel<SubwayStationCountModel>> getSubwayLineData(@QueryMap Map<String, String> map);

    /**
     * 关注
     */
    @FormUrlEncoded
    @POST("orderDo")
    Call<FollerBean> orderDo(@FieldMap Map<String, String> map);

    /**
     * 取消关注
     */
    @FormUrlEncoded
    @POST("orderUndo")
    Call<FollerBean> orderUndo(@FieldMap Map<String, String> map);

    /**
     * 热门搜索
     */
    @GET("getHotsearch")
    Call<BaseResponseModel<HotSearchBean>> getHotsearch();

    /**
     * 关键字搜索，keyword 已按 escape 编码，再按 URL 编码发送（%u 不是合法的 URL 转义）
     */
    @GET("getSearchData2")
    Call<SearchData2> getSearchData2(@QueryMap Map<String, String> map);
}
