/*
 * Loads images into ImageViews with Glide, choosing between a full URL and a path relative to
 * MyConfig.imgBaseUrl. Each loader first passes the url to isHaveHttp, and a url without an http
 * or https scheme is appended to the base URL. The loaders differ only in the placeholder and
 * error drawable, an optional circular crop, and an optional MyRequestListener that reports when a
 * load ends.
 */
package cordova.plugin.bakaan.tmsfmap.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import cordova.plugin.bakaan.tmsfmap.MyConfig;

public class ImgUtils {
    public static boolean isHaveHttp(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return TextUtils.indexOf(url, "http://") != -1 || TextUtils.indexOf(url, "https://") != -1 ? true : false;
    }
    public static void loadImgDefout(Context context, String url, ImageView iv) {
        // The same default drawable serves as the placeholder while loading and as the image shown
        // when the load fails.
        RequestOptions options = new RequestOptions().placeholder(com.evrozo.zjweb.R.drawable.default_pic).error(com.evrozo.zjweb.R.drawable.default_pic);
        if (isHaveHttp(url)){
            Glide.with(context).load(url).apply(options).into(iv);

        }else{
            // Relative paths are joined by plain concatenation, so any separator between the base
            // and the path must already be in one of them.
            Glide.with(context).load(MyConfig.imgBaseUrl+url).apply(options).into(iv);
        }
    }
    /**
     * Same as the overload above, except that the caller supplies the drawable resource id used
     * for both the placeholder and the error image.
     */
    public static void loadImgDefout(Context context, String url, ImageView iv,int defoutSrc) {
        RequestOptions options = new RequestOptions().placeholder(defoutSrc).error(defoutSrc);
        if (isHaveHttp(url)){
            Glide.with(context).load(url).apply(options).into(iv);

        }else{
            Glide.with(context).load(MyConfig.imgBaseUrl+url).apply(options).into(iv);
        }
    }
    public static void loadLogo(Activity activity, String url, ImageView iv) {
        // Returns without starting a load when AppUtils.isActivityExist reports false or when
        // there is no view to load into.
        if (!AppUtils.isActivityExist(activity)) {
            return;
        }
        if (iv == null) {
            return;
        }
        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop()).placeholder(com.evrozo.zjweb.R.drawable.photo_default).error(com.evrozo.zjweb.R.drawable.photo_default);
        if (isHaveHttp(url)){
            Glide.with(activity).load(url).apply(options).into(iv);
        }else {
            Glide.with(activity).load(MyConfig.imgBaseUrl+url).apply(options).into(iv);
        }
    }
    /**
     * Same checks and options as the loadLogo above, with mylistener attached so the caller learns
     * when the load ends.
     */
    public static void loadLogo(Activity activity, String url, ImageView iv, MyRequestListener mylistener) {
        if (!AppUtils.isActivityExist(activity)) {
            return;
        }
        if (iv == null) {
            return;
        }
        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop()).placeholder(com.evrozo.zjweb.R.drawable.photo_default).error(com.evrozo.zjweb.R.drawable.photo_default);
        if (isHaveHttp(url)){
            Glide.with(activity).load(url).apply(options).listener(mylistener).into(iv);
        }else {
            Glide.with(activity).load(MyConfig.imgBaseUrl+url).apply(options).listener(mylistener).into(iv);
        }
    }
    /**
     * Both callbacks funnel into onFinish and return false, so Glide still sets the loaded image
     * or the error drawable itself. Subclasses override onFinish to run code once a load succeeds
     * or fails.
     */
    public static class MyRequestListener implements RequestListener{

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
            onFinish();
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            onFinish();
            return false;
        }
        public void onFinish(){

        }

    }

}
