package app.resources;

/**
 * Resource id used for the app theme.
 */
public final class ResourceIds {
    /**
     * Not final, so it can be reassigned at run time, and readers see the current value.
     */
    public static int themeRes = 2131820581;

}
