package app.result;

/**
 * The outcome of a check: whether it succeeded, and the data it gave (may be null).
 */
public final class ReportResult<S, D> {
    public final S success;
    public final D data;

    private ReportResult(S success, D data) {
        this.success = success;
        this.data = data;
    }

    public static <S, D> ReportResult<S, D> of(S success, D data) {
        return new ReportResult<>(success, data);
    }
}
