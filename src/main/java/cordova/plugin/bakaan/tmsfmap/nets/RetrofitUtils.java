/*
 * createApi returns a proxy for an API interface built from a cached Retrofit instance. That
 * instance uses an OkHttp client with 15-second connect and read timeouts, posts callbacks to the
 * main looper and parses responses with FastJsonResponseBodyConverter. The method is synchronized,
 * so two threads cannot build or swap the instance at the same time.
 */
package cordova.plugin.bakaan.tmsfmap.nets;

import android.os.Handler;
import android.os.Looper;

import cordova.plugin.bakaan.tmsfmap.MyConfig;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 描述：创建接口实例；Retrofit 按 MyConfig.apiBaseUrl 建一次，地址改变时重建；回调在主线程
 */
public class RetrofitUtils {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static Retrofit retrofit;

    public static synchronized <T> T createApi(Class<T> service) {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(MyConfig.apiBaseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(MyConfig.apiBaseUrl)
                    .client(client)
                    .callbackExecutor(command -> MAIN_HANDLER.post(command))
                    .addConverterFactory(new FastJsonConverterFactory())
                    .build();
        }
        return retrofit.create(service);
    }

    /**
     * 用 FastJsonResponseBodyConverter 解析响应体
     */
    static class FastJsonConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return new FastJsonResponseBodyConverter<>(type);
        }
    }
}
