/*
 * Starts an identity-verification flow for three Cordova actions: execute parses the first
 * argument as a JSON string, chooses which SDK components to chain for the action, and starts them
 * on the host activity through the AuthBuilder that getAuthBuilder creates. That builder's
 * listener stores each step's result in instance fields by op_type. Once the step that ends the
 * action's chain reports, noticeH5 sends all stored results as one JSON string to the success
 * callback. The callback context and result fields belong to the plugin instance, so each execute
 * call replaces those of the previous one.
 */
package com.lorritor.cordova.plugin;

import android.util.Log;

import com.lorritor.api.AuthBuilder;
import com.lorritor.api.FormatException;
import com.lorritor.api.OnResultCallListener;
import com.lorritor.component.AuthComponentFactory;
import com.lorritor.component.CompareItemFactory;
import com.lorritor.component.CompareItemSession;
import com.lorritor.component.LivingComponent;
import com.lorritor.component.OCRComponent;
import com.lorritor.component.VerifyCompareComponent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UdYhyPlugin extends CordovaPlugin {

    private static final String ACTION_FACE = "ud_yhy_auth";

    private static final String ACTION_FACE_AUTH_SINGLE = "ud_yhy_face_auth_single";

    private static final String ACTION_FACE_SINGLE = "ud_yhy_auth_single";

    /**
     * Reassigned on every execute call; the SDK listener reports through it later, so results go
     * to the most recent caller.
     */
    private CallbackContext mCallbackContext;

    @Override
    public boolean execute(final String action, String rawArgs, final CallbackContext callbackContext) throws JSONException {
        super.execute(action, rawArgs, callbackContext);
        Log.i(UdYhyPlugin.class.getSimpleName(), "action " + action);
        mCallbackContext = callbackContext;
        JSONArray args = new JSONArray(rawArgs);
        JSONObject dataJsonObject = new JSONObject(args.getString(0));

        // Full chain: OCR with confirmation, then liveness, then comparison using the PHOTO_LIVING
        // compare item; the listener completes on the comparison result (op_type 9).
        if(ACTION_FACE.equals(action)){
            OCRComponent ocrComponent = AuthComponentFactory.getOcrComponent()
                    .showConfirm(true).setNotifyUrl("http:......");
            LivingComponent livingComponent = AuthComponentFactory.getLivingComponent().setNotifyUrl("http:......");
            VerifyCompareComponent verifyCompareComponent = AuthComponentFactory.getVerifyCompareComponent()
                    .setCompareItem(CompareItemFactory.getCompareItemBySessionId(CompareItemSession.SessionType.PHOTO_LIVING));

            getAuthBuilder(action, dataJsonObject)
                    .addFollow(ocrComponent)
                    .addFollow(livingComponent)
                    .addFollow(verifyCompareComponent)
                    .start(this.cordova.getActivity());
            return true;
        }else if(ACTION_FACE_SINGLE.equals(action)){
            OCRComponent ocrComponent = AuthComponentFactory.getOcrComponent();
            getAuthBuilder(action, dataJsonObject)
                    .addFollow(ocrComponent).start(this.cordova.getActivity());
            return true;
        }else if(ACTION_FACE_AUTH_SINGLE.equals(action)){
            VerifyCompareComponent verifyCompareComponent = AuthComponentFactory.getVerifyCompareComponent();
            // The optional second argument supplies idName and idNo; without it the comparison
            // component is used as the factory returns it, with no compare item set.
            if (args.length() > 1){
                JSONObject data = new JSONObject(args.optString(1));
                try {
                    verifyCompareComponent.setNameAndNumber(data.optString("idName"), data.optString("idNo"));
                } catch (FormatException e) {
                    e.printStackTrace();
                    JSONObject result = new JSONObject();
                    result.put("errorcode", "100002");
                    result.put("message", "姓名或身份证不正确");
                    mCallbackContext.error(result.toString());
                    return false;
                }
                verifyCompareComponent.setCompareItem(CompareItemFactory.getCompareItemBySessionId(CompareItemSession.SessionType.PHOTO_LIVING));
            }
            LivingComponent livingComponent = AuthComponentFactory.getLivingComponent();
            getAuthBuilder(action, dataJsonObject).addFollow(livingComponent).addFollow(verifyCompareComponent).start(this.cordova.getActivity());
            return true;
        }

        mCallbackContext.error("not action achieve:" + action);
        return false;
    }

    /**
     * Latest result of each step, written by the listener and read by noticeH5; null means the
     * step has not reported since getAuthBuilder last reset them.
     */
    JSONObject idcrad_result, face_result, comparison_result;

    /**
     * All four signing fields are required; clearing the result fields here keeps results from an
     * earlier flow out of the new one.
     */
    private AuthBuilder getAuthBuilder(final String action, JSONObject dataJsonObject) throws JSONException {
        String partner_order_id = dataJsonObject.getString("partner_order_id");
        String pub_key = dataJsonObject.getString("pub_key");
        String sign_time = dataJsonObject.getString("sign_time");
        String sign = dataJsonObject.getString("sign");

        idcrad_result = null;
        face_result = null;
        comparison_result = null;

        AuthBuilder authBuilder = new AuthBuilder(partner_order_id, pub_key, sign_time, sign, new OnResultCallListener() {
            @Override
            public void onResultCall(int op_type, String result, JSONObject object) {

                Log.e("UdYhyPlugin-op_type", op_type + "");
                Log.e("UdYhyPlugin-result", result);
                Log.e("UdYhyPlugin-object", object.toString());
                // Other op_type values store nothing but still reach the completion check below.
                switch (op_type) {
                    case 0: //证件结果
                        idcrad_result = object;
                        break;
                    case 2: //活体结果
                        face_result = object;
                        break;
                    case 9: //照片比对结果
                        comparison_result = object;
                        break;
                }

                // The action captured when the builder was made decides which result ends the
                // flow. Example: in the full chain, op_type 0 and then 2 only store their objects;
                // op_type 9 then triggers noticeH5 with all three fields set.
                if(ACTION_FACE.equals(action)){
                    if(comparison_result != null)
                        noticeH5();
                }else if(ACTION_FACE_SINGLE.equals(action)){
                    if(idcrad_result != null)
                        noticeH5();
                }else if(ACTION_FACE_AUTH_SINGLE.equals(action)){
                    if(comparison_result != null)
                        noticeH5();
                }else{
                    mCallbackContext.error("not action achieve:" + action);
                }


            }
        });
        if(dataJsonObject.has("notify_url"))
            authBuilder.setUrlNotify(dataJsonObject.getString("notify_url"));
        return authBuilder;
    }

    /**
     * Keys are idcrad, face and comparison; org.json's put with a null value removes the key, so a
     * step that never reported is absent from the output.
     */
    private void noticeH5(){
        JSONObject object = new JSONObject();
        try {
            object.put("idcrad", idcrad_result);
            object.put("face", face_result);
            object.put("comparison", comparison_result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("onResultCall: ", object.toString());
        mCallbackContext.success(object.toString());
    }
}
