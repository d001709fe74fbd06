package com.lorritor.api;

/**
 * Thrown when a name or ID number given to the SDK is not valid.
 */
public class FormatException extends Exception {
    /**
     * A checked exception, so callers must handle a bad name or ID number.
     */
    public FormatException(String message) {
        super(message);
    }
}
