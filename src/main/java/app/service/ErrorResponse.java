package app.service;

/**
 * The body given back for an HTTP failure while the circuit is open: the failed request's error.
 */
public final class ErrorResponse {
    private final String error;

    public ErrorResponse(String error) {
        this.error = error;
    }
}
