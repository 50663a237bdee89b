/*
 * Checked exception carrying a remaining time and a repeat interval, both set once in the
 * constructor and read back through the two getters.
 */
package com.lantavia.lambada.velroro;

public class NotEnoughTimePassedException extends Exception {

    private long howMuchTimeLeft;
    private long repeatInterval;

    public NotEnoughTimePassedException(long timeLeft, long timeToRepeat) {
        howMuchTimeLeft = timeLeft;
        repeatInterval = timeToRepeat;
    }

    public long getHowMuchTimeLeft() {
        return howMuchTimeLeft;
    }

    public long getRepeatInterval() {
        return repeatInterval;
    }
}
