/*
 * Each call returns a new, separate instance built with the no-argument constructor, so options
 * set on one never reach another.
 */
package com.lorritor.component;

public class AuthComponentFactory {

    public static OCRComponent getOcrComponent() {
        return new OCRComponent();
    }

    public static LivingComponent getLivingComponent() {
        return new LivingComponent();
    }

    public static VerifyCompareComponent getVerifyCompareComponent() {
        return new VerifyCompareComponent();
    }
}
