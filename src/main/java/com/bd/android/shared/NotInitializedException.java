package com.bd.android.shared;

public class NotInitializedException extends RuntimeException {
    public NotInitializedException(String message){
        super(message);
    }

    public RuntimeException report(String message){
        SettingsStore.getCurrentInstance().getCallback().log(message);
        return this;
    }
}
