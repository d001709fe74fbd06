/*
 * Stores and reads five separate search histories as JSON strings in shared preferences through
 * SPUtils, always using the application context from MyApp. Each setter and getter pair shares one
 * fixed key, and the getters pass an empty string as the default for when nothing is stored.
 */
package cordova.plugin.bakaan.tmsfmap.utils;

import com.evrozo.zjweb.MyApp;

/*
sharedPreferences存储类，总汇
 */
public class SPUtilHelper {
    public static void setSearchHistory(String json) {
        // This key string must stay identical to the one in the matching getter, or reads return
        // the empty default.
        SPUtils.put(MyApp.getContext(), "search_history", json);
    }
    public static String getSearchHistory() {
        // Callers must treat "" as the no-history case before parsing the value as JSON.
        return SPUtils.getString(MyApp.getContext(),"search_history","");
    }
    public static void setSearchNewHistory(String json) {
        SPUtils.put(MyApp.getContext(), "search_new_history", json);
    }
    public static String getSearchNewHistory() {
        return SPUtils.getString(MyApp.getContext(),"search_new_history","");
    }
    public static void setSearchSecondHistory(String json) {
        SPUtils.put(MyApp.getContext(), "search_second_history", json);
    }
    public static String getSearchSecondHistory() {
        return SPUtils.getString(MyApp.getContext(),"search_second_history","");
    }
    public static void setSearchRentingHistory(String json) {
        SPUtils.put(MyApp.getContext(), "search_renting_history", json);
    }
    public static String getSearchRentingHistory() {
        return SPUtils.getString(MyApp.getContext(),"search_renting_history","");
    }
    public static void setSearchAdviserHistory(String json) {
        SPUtils.put(MyApp.getContext(), "search_adviser_history", json);
    }
    public static String getSearchAdviserHistory() {
        return SPUtils.getString(MyApp.getContext(),"search_adviser_history","");
    }

}
