package com.lorritor.module;

/**
 * Request of "queryconfig" (config_key) and "model_config" (model, level).
 */
public class QueryConfigBean {
    public Body body = new Body();

    public static class Body {
        /**
         * Only the fields of the request being sent are set; the others stay null.
         */
        public String config_key;
        public String model;
        public String level;
    }
}
