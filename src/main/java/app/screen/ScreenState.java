/*
 * Two screen states, each with a fixed int code: off is 0, and on and unlocked is 1.
 */
package app.screen;

public enum ScreenState {
    SCREEN_STATE_OFF(0),
    SCREEN_STATE_ON_AND_UNLOCKED(1);

    private final int value;

    private ScreenState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
