package karma.events;

public final class ConfigResources {
    /**
     * Compared with the resource passed to initializeWithFlag so the default is not loaded twice.
     */
    public static final int themeResId;

    static {
        // Default XML configuration resource of the SDK.
        themeResId = 2132148225;
    }
}
