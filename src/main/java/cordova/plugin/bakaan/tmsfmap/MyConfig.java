package cordova.plugin.bakaan.tmsfmap;

/**
 * 地图找房的服务地址（设置）：接口地址和图片地址。默认指向本机的地图接口服务。
 */
public class MyConfig {
    /**
     * 接口地址，以 "/" 结尾
     */
    public static String apiBaseUrl = "http://127.0.0.1:8089/";
    /**
     * 相对图片路径的前缀
     */
    public static String imgBaseUrl = "http://127.0.0.1:8089/img/";
}
