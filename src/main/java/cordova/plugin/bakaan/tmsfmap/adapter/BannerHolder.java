/*
 * Renders one FloorBean.ListBean as a page of an MZBanner carousel and lets the user follow or
 * unfollow that property from the page. createView inflates a data-bound layout and stores the
 * binding and host Activity in fields. onBind fills that binding with name, price, count, latest
 * comment, logo, sale-state badge and comma-separated tag chips. A tap on the follow icon calls
 * follow or unFollow depending on the bean's isorder flag. Each sends a request keyed by property
 * id and device Android ID, and on a matching success message flips isorder and repaints through
 * setFollerType. createView must run before onBind, since onBind and the network callbacks read
 * both fields.
 */
package cordova.plugin.bakaan.tmsfmap.adapter;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrozo.zjweb.R;
import com.evrozo.zjweb.databinding.ItemBannerNewFloorBinding;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import cordova.plugin.bakaan.tmsfmap.MyApi;
import cordova.plugin.bakaan.tmsfmap.model.FloorBean;
import cordova.plugin.bakaan.tmsfmap.model.FollerBean;
import cordova.plugin.bakaan.tmsfmap.nets.MyBaseResponseCallBack;
import cordova.plugin.bakaan.tmsfmap.nets.RetrofitUtils;
import cordova.plugin.bakaan.tmsfmap.utils.AppUtils;
import cordova.plugin.bakaan.tmsfmap.utils.DisplayHelper;
import cordova.plugin.bakaan.tmsfmap.utils.ImgUtils;
import cordova.plugin.bakaan.tmsfmap.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class BannerHolder implements MZViewHolder<FloorBean.ListBean> {

    /**
     * Set once in createView. onBind, setFollerType and the async callbacks all write into this
     * single view.
     */
    private ItemBannerNewFloorBinding mBinding;
    /**
     * Used for resources, the device id, toasts and moveTaskToBack inside the request callbacks.
     */
    private Activity mActivity;

    //创建View,可以直接返回XML中定义的布局，也可以返回新create的View
    @Override
    public View createView(Context context) {
        // The cast requires the banner to pass an Activity context; any other Context throws
        // ClassCastException here.
        mActivity = (Activity) context;
        // The view is inflated with no parent and not attached, so the banner adds the returned
        // root itself.
        mBinding = DataBindingUtil.inflate(mActivity.getLayoutInflater(), R.layout.item_banner_new_floor, null, false);
        return mBinding.getRoot();
    }

    @Override
    public void onBind(Context context, int position, final FloorBean.ListBean bean) {
        mBinding.tvName.setText(bean.getPropertyname());
        // A presel180 of zero or less shows the placeholder text; for example, 18000 is shown as
        // "18000/㎡".
        mBinding.tvPrice.setText(bean.getPresel180() <= 0 ? "暂无均价" : bean.getPresel180() + "/㎡");
        mBinding.tvSellNumber.setText(bean.getAvanum() + "套");
        // An empty or null comment shows the placeholder; otherwise the text is
        // "commentname:comment".
        mBinding.tvNewMsg.setText(TextUtils.isEmpty(bean.getComment()) ? "暂无最新动态" : (bean.getCommentname() + ":" + bean.getComment()));
        ImgUtils.loadImgDefout(context, bean.getLogo(), mBinding.ivBg, R.mipmap.default_floor_img);

        // State ids 1 to 5 each get a label and one of three backgrounds; any other id shows "未知"
        // on the closing-line background.
        switch (bean.getPropertystateid()) {
            case 1:
                mBinding.tvSellType.setText("打折");
                mBinding.tvSellType.setBackgroundResource(R.drawable.sp_closing_line_bg);
                break;
            case 2:
                mBinding.tvSellType.setText("在售");
                mBinding.tvSellType.setBackgroundResource(R.drawable.sp_on_sale_bg);
                break;
            case 3:
                mBinding.tvSellType.setText("尾盘");
                mBinding.tvSellType.setBackgroundResource(R.drawable.sp_closing_line_bg);
                break;
            case 4:
                mBinding.tvSellType.setText("售完");
                mBinding.tvSellType.setBackgroundResource(R.drawable.sp_closing_line_bg);
                break;
            case 5:
                mBinding.tvSellType.setText("待售");
                mBinding.tvSellType.setBackgroundResource(R.drawable.sp_for_sale_bg);
                break;
            default:
                mBinding.tvSellType.setText("未知");
                mBinding.tvSellType.setBackgroundResource(R.drawable.sp_closing_line_bg);
                break;
        }

        // Paints the follow icon and label from the bean's current isorder before the click
        // handler is attached.
        setFollerType(bean);

        // isorder is read at click time, not bind time, so a state already flipped by an earlier
        // successful callback decides whether the next tap follows or unfollows.
        mBinding.ivFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.getIsorder() == 1) {
                    unFollow(bean);
                } else {
                    follow(bean);
                }
            }
        });

        // Each comma-separated entry of bbs becomes one chip in flexboxSpec, so "a,b" gives two
        // chips; an empty string splits to one empty element and gives one blank chip.
        String[] tags = bean.getBbs().split(",");
        for (int i = 0; i < tags.length; i++) {
            TextView textView = new TextView(context);
            textView.setText(tags[i]);
            textView.setBackgroundColor(Color.parseColor("#E5F9F0"));
            textView.setPadding(DisplayHelper.dp2px(context, 8), 0, DisplayHelper.dp2px(context, 8), 0);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Adds 4dp above and to the right of each chip, which spaces consecutive chips apart.
            LLParams.setMargins(0, DisplayHelper.dp2px(context, 4), DisplayHelper.dp2px(context, 4), 0);//4个参数按顺序分别是左上右下
            textView.setTextColor(ContextCompat.getColor(context, R.color.green));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            mBinding.flexboxSpec.addView(textView, LLParams);
        }

    }

    /**
     * An isorder of exactly 1 shows the followed icon with red "已关注"; every other value shows the
     * unfollowed icon with black "关注".
     */
    private void setFollerType(FloorBean.ListBean bean) {
        if (bean.getIsorder() == 1) {
            mBinding.ivFollow.setImageResource(R.mipmap.icon_follow);
            mBinding.tvFollow.setText("已关注");
            mBinding.tvFollow.setTextColor(mActivity.getResources().getColor(R.color.red));
        } else {
            mBinding.ivFollow.setImageResource(R.mipmap.icon_un_follow);
            mBinding.tvFollow.setText("关注");
            mBinding.tvFollow.setTextColor(mActivity.getResources().getColor(R.color.black));
        }
    }


    /**
     * Sends linkid = property id, linktype = 1 and the device Android ID to orderDo; the bean is
     * changed only after the server confirms.
     */
    private void follow(final FloorBean.ListBean bean) {
        Map<String, String> map = new HashMap<>();
        map.put("linkid", "" + bean.getPropertyid());
        map.put("linktype", "1");
        map.put("uuid", AppUtils.getAndroidId(mActivity));

        RetrofitUtils.createApi(MyApi.class).orderDo(map).enqueue(new MyBaseResponseCallBack<FollerBean>(mActivity) {
            @Override
            protected void onFinish() {

            }

            @Override
            protected void onSuccess(FollerBean response, String msg) {
                // Success needs both code 0 and the exact message "关注成功"; code 0 with any other
                // message falls through to the toast.
                if (response.getCode() == 0 && TextUtils.equals("关注成功", response.getMsg())) {
                    bean.setIsorder(1);
                    setFollerType(bean);
                } else if (response.getCode() == 9) {
                    // On code 9 the app's task is moved to the background, and neither the bean
                    // nor the icon changes.
                    mActivity.moveTaskToBack(true);
                } else {
                    ToastUtil.show(mActivity, response.getMsg());
                }
            }
        });
    }

    /**
     * Sends the same three parameters to orderUndo. It has no code 9 branch, so a code 9 reply
     * only shows its message as a toast.
     */
    private void unFollow(final FloorBean.ListBean bean) {
        Map<String, String> map = new HashMap<>();
        map.put("linkid", "" + bean.getPropertyid());
        map.put("linktype", "1");
        map.put("uuid", AppUtils.getAndroidId(mActivity));

        RetrofitUtils.createApi(MyApi.class).orderUndo(map).enqueue(new MyBaseResponseCallBack<FollerBean>(mActivity) {


            @Override
            protected void onSuccess(FollerBean response, String msg) {
                // Success needs code 0 plus the exact message "取消关注成功" before isorder is reset to
                // 0 and the icon repainted.
                if (response.getCode() == 0 && TextUtils.equals("取消关注成功", response.getMsg())) {
                    bean.setIsorder(0);
                    setFollerType(bean);
                } else {
                    ToastUtil.show(mActivity, response.getMsg());
                }
            }

            @Override
            protected void onFinish() {

            }
        });
    }

}
