package com.lorritor.ulog;

public class LogEnum {

    public enum LogLevel {
        I(1), W(2), E(3);

        private final int level;

        LogLevel(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }
    }

    /**
     * The flow stage a log bean belongs to; the value names it in the header and the body cache.
     */
    public enum LogStage {
        /**
         * The string is what gets sent and cached. Renaming a constant leaves it as it is, but
         * changing a string changes the stage name.
         */
        OCR_F("ocr_front"), OCR_B("ocr_back"), OCR_C("ocr_confirm"), LIVE("live"), MANUAL("manual"),
        AGREEMENT("agreement"), ON_RESULT("on_result");

        private final String value;

        LogStage(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
