package app.dispatch;

/**
 * Defines the channel used to report data.
 */
public enum ReportChannel {
    /**
     * The ids are powers of two (1, 2, 4), so several channels can be OR-combined into one int
     * without overlap.
     */
    EVENTS(1),
    CONTROL(2),
    PRESCAN(4);

    private int id;

    ReportChannel(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
