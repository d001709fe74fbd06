package com.lorritor.widget.shadow;

/**
 * Look of a card shadow: colour, offset, blur radius and the sides it shows on (LEFT 0x1, TOP
 * 0x10, RIGHT 0x100, BOTTOM 0x1000).
 */
public class ShadowProperty {

    /**
     * Each side has its own hex digit so sides combine with |; for example, LEFT | RIGHT = 0x101.
     */
    public static final int LEFT = 0x1;
    public static final int TOP = 0x10;
    public static final int RIGHT = 0x100;
    public static final int BOTTOM = 0x1000;

    /**
     * Package-private so ShadowViewDrawable reads them directly. The setters return this so calls
     * chain.
     */
    int shadowColor;
    int shadowDy;
    int shadowRadius;
    int shadowSide;

    public ShadowProperty setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        return this;
    }

    public ShadowProperty setShadowDy(int shadowDy) {
        this.shadowDy = shadowDy;
        return this;
    }

    public ShadowProperty setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
        return this;
    }

    public ShadowProperty setShadowSide(int shadowSide) {
        this.shadowSide = shadowSide;
        return this;
    }
}
