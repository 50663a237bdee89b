/*
 * Pairs a throwable with a message in two package-visible fields.
 */
package nativeloader;

public class ErrorWrapper {

    Throwable cause;
    String message;

    public ErrorWrapper(Throwable throwable, String message) {
        this.cause = throwable;
        this.message = message;
    }
}
