/*
 * Builds log entries and empty log records for LogEngine. The getBodyBean overloads stamp an entry
 * with the current wall-clock time in milliseconds and an action, and optionally a level and a
 * JSON object of name/value pairs. getLogBean creates a LogBean on a new thread, sets its header
 * stage and hands it to the callback there, so callers receive the record asynchronously, on that
 * worker thread.
 */
package com.lorritor.ulog;

import com.lorritor.module.LogBean;
import com.google.gson.JsonObject;

public class LogBeanFactory {

    public static LogBean.BodyBean getBodyBean(String action) {
        LogBean.BodyBean body = new LogBean.BodyBean();
        body.setLog_time(System.currentTimeMillis());
        body.setAction(action);
        return body;
    }

    public static LogBean.BodyBean getBodyBean(String action, LogEnum.LogLevel level) {
        LogBean.BodyBean body = new LogBean.BodyBean();
        body.setLog_time(System.currentTimeMillis());
        body.setAction(action);
        body.setLog_level(level.getLevel());
        return body;
    }

    /**
     * Pairs are split by index parity: ("a","1","b","2") gives {"a":"1","b":"2"}. With an odd
     * count the last name is read but never added. Any exception is printed, and the body is
     * returned without content.
     */
    public static LogBean.BodyBean getBodyBean(String action, LogEnum.LogLevel level, String... value) {
        LogBean.BodyBean body = new LogBean.BodyBean();
        body.setLog_time(System.currentTimeMillis());
        body.setAction(action);
        body.setLog_level(level.getLevel());

        try {
            // values alternate as name, value, name, value ...
            JsonObject jo = new JsonObject();
            String name = null;
            for (int i = 0; i < value.length; i++) {
                if (i % 2 == 0) {
                    name = value[i];
                } else {
                    jo.addProperty(name, value[i]);
                }
            }

            body.setLog_content(jo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    public interface LogBeanFactoryCallback {
        void callback(LogBean logBean);
    }

    /**
     * The callback runs on the new thread, not the caller's. A null callback means the record is
     * built and then dropped.
     */
    static void getLogBean(final LogEnum.LogStage stage, final LogBeanFactoryCallback callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                final LogBean logBean = new LogBean();
                logBean.getHeader().setStage(stage.getValue());

                if (callback != null) {
                    callback.callback(logBean);
                }
            }
        }).start();

    }

}
