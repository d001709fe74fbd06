package com.garlevel.face;

/**
 * Native detail of a recognised card, handed to detectSuccess.
 */
public class CardInfo {
}
