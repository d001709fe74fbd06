/*
 * Collects log entries per stage (OCR_F, OCR_B, LIVE, MANUAL, AGREEMENT) into static LogBean
 * records and uploads them as JSON on background threads. The add methods append an entry to the
 * stage's open record, creating one through LogBeanFactory.getLogBean when none exists, then call
 * preSubmitLogBean. That method either waits for three entries or sends at once. Sending copies
 * the record, nulls the stage's field so the next entry starts a fresh record, merges bodies kept
 * in bodyCache from a failed upload, and posts the copy through submit. onceMap suppresses
 * repeated actions, and clockOCR posts a separate map to another endpoint.
 */
package com.lorritor.ulog;

import android.text.TextUtils;

import com.lorritor.api.AuthBuilder;
import com.lorritor.AuthHttpClient;
import com.lorritor.ApiRequest;
import com.lorritor.module.BaseResponse;
import com.lorritor.module.LogBean;
import com.lorritor.util.Constants;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LogEngine {

    /**
     * Holds the bodies of failed uploads, keyed by stage value. preSubmitLogBean removes them and
     * appends them to the next record of that stage. It is a concurrent map because the submit
     * threads write to it.
     */
    static public Map<String, List<LogBean.BodyBean>> bodyCache = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Holds the actions already logged through the isOnce paths. Later entries with a seen action
     * are dropped. All three once paths share this map.
     */
    static public Map<String, Boolean> onceMap = new HashMap<>();
    /**
     * Holds the open record for each stage. Null means the next add creates a record, and
     * cleanData nulls the field when the record is sent.
     */
    static public LogBean ocrFLogBean, ocrBLogBean, liveLogBean, manualLogBean;
    private static LogBean agreementLogBean;
    public static final boolean isDebug = false;
    /**
     * Both URLs are formatted with AuthBuilder.PUB_KEY before each post.
     */
    public static  String URL_LOG = Constants.URL_LOG;
    public static  String URL_LOG_CLOCK = Constants.URL_LOG_CLOCK;

    /**
     * On a new thread: waits for a device id, stamps the upload time, posts the whole record as
     * JSON, and keeps the bodies for a retry when the reply does not report success. All errors
     * are printed, never rethrown.
     */
    public static void submit(final LogBean logBean) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int i = 0;
                    // wait a little for the device id to be filled in
                    while (TextUtils.isEmpty(logBean.getHeader().getDevice_id()) && i < 3) {
                        try {
                            Thread.sleep(500);
                            i++;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    logBean.getHeader().setUpload_time(System.currentTimeMillis());


                    ApiRequest request = new ApiRequest(String.format(URL_LOG, AuthBuilder.PUB_KEY), new Gson().toJson(logBean));
                    BaseResponse response = AuthHttpClient.INSTANCE.post(request);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.toJson());
                        // keep the body for the next upload of this stage if it failed
                        if (bodyCache != null && !Boolean.valueOf(jsonObject.getString("success"))) {
                            bodyCache.put(logBean.getHeader().getStage(), logBean.getBody());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * isPositive true routes to OCR_F, false to OCR_B.
     */
    public static void addOcrLog(LogBean.BodyBean body, boolean isPositive) {
        if (isPositive) {
            addOcrFLog(body);
        } else {
            addOcrBLog(body);
        }
    }

    public static void addOcrLog(LogBean.BodyBean body, boolean isOnce, boolean isPositive) {
        if (isPositive) {
            addOcrFLog(body, isOnce);
        } else {
            addOcrBLog(body, isOnce);
        }
    }

    /**
     * With no open record, the entry is added in the factory callback on a worker thread. The
     * field therefore stays null until that callback runs.
     */
    public static void addOcrFLog(final LogBean.BodyBean bodyBean) {
        if (ocrFLogBean == null) {
            LogBeanFactory.getLogBean(LogEnum.LogStage.OCR_F, new LogBeanFactory.LogBeanFactoryCallback() {
                @Override
                public void callback(LogBean logBean) {
                    ocrFLogBean = logBean;
                    ocrFLogBean.getBody().add(bodyBean);
                    preSubmitLogBean(ocrFLogBean, true);
                }
            });
        } else {
            ocrFLogBean.getBody().add(bodyBean);
            preSubmitLogBean(ocrFLogBean, true);
        }
    }

    /**
     * A forced send with isNow == 1 can find the field still null while the record is being
     * created, or already null after a send at three entries. preSubmitLogBean ignores a null
     * record.
     */
    public static void addOcrLog(LogBean.BodyBean body, int isNow, boolean isPositive) {
        if (isPositive) {
            addOcrFLog(body);
        } else {
            addOcrBLog(body);
        }

        if (isNow == 1) {
            if (isPositive) {
                preSubmitLogBean(ocrFLogBean, false);
            } else {
                preSubmitLogBean(ocrBLogBean, false);
            }
        }
    }

    /**
     * The action is the once key, shared with the OCR_B and confirm paths. An action logged once
     * on any of them is skipped on the others.
     */
    public static void addOcrFLog(LogBean.BodyBean body, boolean isOnce) {
        if (isOnce) {
            String key = body.getAction();
            if (onceMap != null) {
                if (!onceMap.containsKey(key)) {
                    onceMap.put(key, true);
                    addOcrFLog(body);
                }
            }
        } else {
            addOcrFLog(body);
        }
    }

    public static void addOcrBLog(final LogBean.BodyBean bodyBean) {
        if (ocrBLogBean == null) {
            LogBeanFactory.getLogBean(LogEnum.LogStage.OCR_B, new LogBeanFactory.LogBeanFactoryCallback() {
                @Override
                public void callback(LogBean logBean) {
                    ocrBLogBean = logBean;
                    ocrBLogBean.getBody().add(bodyBean);

                    preSubmitLogBean(ocrBLogBean, true);
                }
            });
        } else {
            ocrBLogBean.getBody().add(bodyBean);
            preSubmitLogBean(ocrBLogBean, true);
        }
    }

    /**
     * Unlike the OCR_F variant, this recreates onceMap if recyle cleared it. Exceptions are
     * swallowed without printing.
     */
    public static void addOcrBLog(LogBean.BodyBean body, boolean isOnce) {

        try {
            if (isOnce) {
                String key = body.getAction();
                if (onceMap == null) {
                    onceMap = new HashMap<>();
                }
                if (!onceMap.containsKey(key)) {
                    onceMap.put(key, true);
                    addOcrBLog(body);
                }
            } else {
                addOcrBLog(body);
            }
        } catch (Exception e) {
        }
    }

    /**
     * isNow == 1 sends immediately; any other value waits until three entries have gathered.
     */
    public static void addLiveLog(final LogBean.BodyBean bodyBean, final int isNow) {
        if (liveLogBean == null) {
            LogBeanFactory.getLogBean(LogEnum.LogStage.LIVE, new LogBeanFactory.LogBeanFactoryCallback() {
                @Override
                public void callback(LogBean logBean) {
                    liveLogBean = logBean;
                    liveLogBean.getBody().add(bodyBean);

                    if (isNow == 1) {
                        preSubmitLogBean(liveLogBean, false);
                    } else {
                        preSubmitLogBean(liveLogBean, true);
                    }
                }
            });
        } else {
            liveLogBean.getBody().add(bodyBean);
            if (isNow == 1) {
                preSubmitLogBean(liveLogBean, false);
            } else {
                preSubmitLogBean(liveLogBean, true);
            }
        }
    }

    /**
     * Same flow as addLiveLog, for the MANUAL stage.
     */
    public static void addManualLog(final LogBean.BodyBean bodyBean, final int isNow) {
        if (manualLogBean == null) {
            LogBeanFactory.getLogBean(LogEnum.LogStage.MANUAL, new LogBeanFactory.LogBeanFactoryCallback() {
                @Override
                public void callback(LogBean logBean) {
                    manualLogBean = logBean;
                    manualLogBean.getBody().add(bodyBean);

                    if (isNow == 1) {
                        preSubmitLogBean(manualLogBean, false);
                    } else {
                        preSubmitLogBean(manualLogBean, true);
                    }
                }
            });
        } else {
            manualLogBean.getBody().add(bodyBean);
            if (isNow == 1) {
                preSubmitLogBean(manualLogBean, false);
            } else {
                preSubmitLogBean(manualLogBean, true);
            }
        }
    }

    /**
     * Takes a boolean flag instead of 1. sumitAll does not flush agreement records, so they are
     * sent only from here.
     */
    public static void addAgreementLog(final LogBean.BodyBean bodyBean, final boolean isNow) {
        if (agreementLogBean == null) {
            LogBeanFactory.getLogBean(LogEnum.LogStage.AGREEMENT, new LogBeanFactory.LogBeanFactoryCallback() {
                @Override
                public void callback(LogBean logBean) {
                    agreementLogBean = logBean;
                    agreementLogBean.getBody().add(bodyBean);

                    if (isNow) {
                        preSubmitLogBean(agreementLogBean, false);
                    } else {
                        preSubmitLogBean(agreementLogBean, true);
                    }
                }
            });
        } else {
            agreementLogBean.getBody().add(bodyBean);
            if (isNow) {
                preSubmitLogBean(agreementLogBean, false);
            } else {
                preSubmitLogBean(agreementLogBean, true);
            }
        }
    }

    /**
     * With isCache false, any non-null record is sent. With isCache true it needs at least three
     * entries: two entries wait, and the third triggers the send. The Gson round trip yields a
     * separate copy, so later additions to the original list do not change what is uploaded.
     */
    public static void preSubmitLogBean(LogBean logBean, boolean isCache) {

        try {
            // when caching, only upload once at least 3 entries have gathered
            if (null != logBean && (!isCache || (isCache && logBean.getBody().size() >= 3))) {
                String json = new Gson().toJson(logBean);

                LogBean tmp = new Gson().fromJson(json, LogBean.class);
                String stage = tmp.getHeader().getStage();
                // Released before merging and posting, so an entry added meanwhile starts a new
                // record instead of joining this one.
                cleanData(stage);
                // After recyle, bodyCache is null and no earlier bodies are merged.
                if (bodyCache != null && bodyCache.containsKey(stage)) {
                    tmp.getBody().addAll(bodyCache.remove(stage));
                }
                submit(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a stage value to its static field. Stages without a field, such as OCR_C and ON_RESULT,
     * change nothing here.
     */
    public static void cleanData(String stage) {
        if (LogEnum.LogStage.OCR_F.getValue().equals(stage)) {
            ocrFLogBean = null;
        } else if (LogEnum.LogStage.OCR_B.getValue().equals(stage)) {
            ocrBLogBean = null;
        } else if (LogEnum.LogStage.LIVE.getValue().equals(stage)) {
            liveLogBean = null;
        } else if (LogEnum.LogStage.MANUAL.getValue().equals(stage)) {
            manualLogBean = null;
        } else if (LogEnum.LogStage.AGREEMENT.getValue().equals(stage)) {
            agreementLogBean = null;
        }
    }

    /**
     * Sends the OCR_F and OCR_B records regardless of size. preSubmitLogBean skips a null field.
     */
    public static void summitOcr() {
        LogEngine.preSubmitLogBean(LogEngine.ocrFLogBean, false);
        LogEngine.preSubmitLogBean(LogEngine.ocrBLogBean, false);
    }

    public static void summitLive() {
        LogEngine.preSubmitLogBean(LogEngine.liveLogBean, false);
    }

    public static void summitManual() {
        LogEngine.preSubmitLogBean(LogEngine.manualLogBean, false);
    }

    public static void sumitAll() {
        LogEngine.preSubmitLogBean(LogEngine.ocrFLogBean, false);
        LogEngine.preSubmitLogBean(LogEngine.ocrBLogBean, false);
        LogEngine.preSubmitLogBean(LogEngine.liveLogBean, false);
        LogEngine.preSubmitLogBean(LogEngine.manualLogBean, false);
    }

    /**
     * Afterwards submit no longer keeps failed bodies, and addOcrFLog with isOnce drops every
     * entry until another path recreates onceMap.
     */
    public static void recyle() {
        bodyCache = null;
        onceMap = null;
    }

    /**
     * Confirm entries are not accumulated: each call builds a fresh OCR_C record with one entry
     * and sends it. The key is marked before the asynchronous send, so a repeat is suppressed even
     * if the upload fails.
     */
    public static void addConfrimLog(final LogBean.BodyBean bodyBean, boolean isOnce) {
        try {
            if (isOnce) {
                String key = bodyBean.getAction();
                if (onceMap == null) {
                    onceMap = new HashMap<>();
                }
                if (onceMap.containsKey(key)) {
                    return;
                }
                onceMap.put(key, true);
            }
            LogBeanFactory.getLogBean(LogEnum.LogStage.OCR_C, new LogBeanFactory.LogBeanFactoryCallback() {
                @Override
                public void callback(LogBean logBean) {
                    logBean.getBody().add(bodyBean);
                    preSubmitLogBean(logBean, false);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call sends its own one-entry ON_RESULT record, with no suppression of repeats.
     */
    public static void addOnResultLog(final LogBean.BodyBean bodyBean) {
        try {
            LogBeanFactory.getLogBean(LogEnum.LogStage.ON_RESULT, new LogBeanFactory.LogBeanFactoryCallback() {
                @Override
                public void callback(LogBean logBean) {
                    logBean.getBody().add(bodyBean);
                    preSubmitLogBean(logBean, false);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The JSONObject is built on the caller's thread from the map, so later changes to the map are
     * not sent. The post runs on a new thread, and its response is ignored. Only IOException is
     * caught.
     */
    public static void clockOCR(Map<String, Object> data) {
        final JSONObject object = new JSONObject(data);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiRequest request = new ApiRequest(String.format(URL_LOG_CLOCK, AuthBuilder.PUB_KEY), object.toString());
                    AuthHttpClient.INSTANCE.post(request);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }
}
