package app.accessibility;

import app.event.model.Event2;

/**
 * This class is used to package the results of scanning of a single view tree.
 * Additionally, it can carry scan result codes.
 */
public final class ScanOutcome {

    private final int code;
    /**
     * Stored as Event2, but both constructors accept only ScanTarget, so getResult returns a
     * ScanTarget or null.
     */
    private final Event2 result;

    /**
     * Used to create an instance with result code 0.
     * @param result scan result, may be null
     */
    public ScanOutcome(ScanTarget result) {
        // Code 0 is the default for scanners that report no specific code.
        this(0, result);
    }

    /**
     * Used to create an instance with a scanner-defined error code.
     * @param code an implementation-dependent result code
     */
    public ScanOutcome(final int code, ScanTarget result) {
        this.code = code;
        if (result == null) {
            this.result = null;
            return;
        }
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public Event2 getResult() {
        return result;
    }
}
