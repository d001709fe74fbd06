package com.lorritor.module;

/**
 * Request of "living_detection": the best living photo, the action photos and the timings.
 */
public class SuperBean {
    public Body body = new Body();

    public static class Body {
        public String living_photo;
        public String action_history;
        public String action_photo;
        public String sdk_expend_time;
        public String expend_time;
        public String fail_times;
    }
}
