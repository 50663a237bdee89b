package defaults;

import java.util.Collections;
import java.util.Set;

/**
 * Defaults of the control stage's event lists, as EventType names, used until the cloud sends its
 * own. Empty: no event triggers or skips anything before the control stage is configured.
 */
public final class ActionCodes {
    public static final Set<String> DEFAULT_CLEAN_STATE_TRIGGERS = Collections.emptySet();
    public static final Set<String> DEFAULT_WHITELISTED_EVENTS = Collections.emptySet();
    public static final String[] DEFAULT_FG_SKIP_EVENTS = new String[0];

    private ActionCodes() {
    }
}
