/*
 * Callback contract that passes an action name and its JSON argument array to whoever implements
 * it.
 */
package cordova.plugin.bakaan.tmsfmap.inf;

import org.json.JSONArray;

public interface OnH5BroadcastCallBack{

    void callBack(String action, JSONArray args);
}
