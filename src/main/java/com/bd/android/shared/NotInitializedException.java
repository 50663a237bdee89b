/*
 * Unchecked exception whose report method logs a message to the current settings store's callback,
 * when a store exists, and returns itself so the caller can throw it.
 */
package com.bd.android.shared;

public class NotInitializedException extends RuntimeException {
    public NotInitializedException(String message){
        super(message);
    }

    public RuntimeException report(String message){
        if (SettingsStore.getCurrentInstance() != null) {
            SettingsStore.getCurrentInstance().getCallback().log(message);
        }
        return this;
    }
}
