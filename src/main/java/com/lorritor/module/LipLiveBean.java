/*
 * Every field is a String, the two levels included, so a caller holding an int level such as 2
 * sends it as "2". Fields left unset stay null.
 */
package com.lorritor.module;

/**
 * Request of "lip_living_detection" and "living_detection_by_video" (which adds living_video).
 */
public class LipLiveBean {
    public Body body = new Body();

    public static class Body {
        public String living_photo;
        public String living_voice;
        public String living_video;
        public String valid_code;
        public String hack_level;
        public String voice_level;
    }
}
