package com.lantavia.lambada.shared.velroro;

/**
 * A cloud request was not made, or failed, because the device has no internet connection.
 */
public class InternetConnectionException extends Exception {

    public InternetConnectionException() {
        super("No internet connection");
    }
}
