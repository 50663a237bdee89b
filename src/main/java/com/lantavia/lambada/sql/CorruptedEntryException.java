package com.lantavia.lambada.sql;

/**
 * Reported when a stored row cannot be used; carries the row's content for the report.
 */
public class CorruptedEntryException extends Exception {
    private final String entry;

    public CorruptedEntryException(String message, String entry) {
        super(message + ": " + entry);
        this.entry = entry;
    }

    public String getEntry() {
        return entry;
    }
}
