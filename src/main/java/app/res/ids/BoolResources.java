package app.res.ids;

import com.chilisecurity.security.R;

/**
 * Boolean resources of the app lock notifications.
 */
public final class BoolResources {
    public static final int enableModernDesign = R.bool.enable_modern_design;
}
