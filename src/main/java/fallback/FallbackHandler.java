package fallback;

/**
 * What AppStateManager falls back on when device state cannot be read; none is set.
 */
public interface FallbackHandler {
}
