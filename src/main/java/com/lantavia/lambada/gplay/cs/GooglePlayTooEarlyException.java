/*
 * Checked exception carrying the milliseconds left until another report is allowed and the repeat
 * interval, read by GooglePlayControlWorker to schedule a retry.
 */
package com.lantavia.lambada.gplay.cs;

public class GooglePlayTooEarlyException extends Exception {

    private final long howMuchTimeLeft;
    private final long repeatIntervals;

    public GooglePlayTooEarlyException(long timeLeft, long timeToRepeat) {
        howMuchTimeLeft = timeLeft;
        repeatIntervals = timeToRepeat;
    }

    public long getHowMuchTimeLeft() {
        return howMuchTimeLeft;
    }

    public long getRepeatIntervals() {
        return repeatIntervals;
    }
}
