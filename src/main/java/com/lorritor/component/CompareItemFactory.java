/*
 * Public route to a new CompareItemSession, whose constructor is package-private.
 */
package com.lorritor.component;

public class CompareItemFactory {

    public static CompareItemSession getCompareItemBySessionId(CompareItemSession.SessionType type) {
        return new CompareItemSession(type);
    }
}
