/*
 * Holds only the card photo to be checked for quality.
 */
package com.lorritor.module;

/**
 * Request of "idcard_quality".
 */
public class QualityRequestBean {
    public Body body = new Body();

    public static class Body {
        public String idcard_photo;
    }
}
