package com.lorritor.component;

import java.io.Serializable;

/**
 * A comparison of photos the server already holds for the session.
 */
public class CompareItemSession implements Serializable {

    public enum SessionType {
        // the ID card portrait (or the registered photo of the given ID number) against the living photo
        PHOTO_LIVING
    }

    /**
     * Serializable so it can travel inside a serialized step; the enum serializes by name.
     */
    private final SessionType type;

    CompareItemSession(SessionType type) {
        this.type = type;
    }

    public SessionType getType() {
        return type;
    }
}
