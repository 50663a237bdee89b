package defaults;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Constants of the behaviour monitors: action codes of their events, the control stage's defaults,
 * and the detection keywords, patterns and categories of the accessibility screens. The product
 * keeps its detection keyword data hidden (and delivers more through the cloud), so those lists
 * ship empty here.
 */
public final class ActionCodes {

    /** Actions of a changed item (a user profile added or removed). */
    public static final int ACTION_ADDED = 1;
    public static final int ACTION_REMOVED = 2;

    /** System keys the accessibility monitor recognises (Android key codes). */
    public static final int HOME = 3;
    public static final int BACK = 4;

    /** A switch's state as the accessibility monitor reads it. */
    public static final int POSITIVE = 1;
    public static final int NEGATIVE = 0;

    /**
     * Defaults of the control stage's event lists, as EventType names, used until the cloud sends
     * its own. Empty: no event triggers or skips anything before the control stage is configured.
     */
    public static final Set<String> DEFAULT_CLEAN_STATE_TRIGGERS = Collections.emptySet();
    public static final Set<String> DEFAULT_WHITELISTED_EVENTS = Collections.emptySet();
    public static final String[] DEFAULT_FG_SKIP_EVENTS = new String[0];

    /** Detection data (hidden by the product): empty. */
    public static final List<String> ALL_KEYWORDS = Collections.emptyList();
    public static final List<String> TEXT_KEYWORDS = Collections.emptyList();
    public static final List<String> SECONDARY_KEYWORDS = Collections.emptyList();
    public static final Pattern FIRST_PATTERN = Pattern.compile("(?!)");
    public static final List<Pattern> SECOND_PATTERNS = Collections.emptyList();
    public static final List<Pattern> THIRD_PATTERNS = Collections.emptyList();
    public static final Set<String> FIRST_CATEGORY = Collections.emptySet();
    public static final Set<String> SECOND_CATEGORY = Collections.emptySet();
    public static final Set<String> THIRD_CATEGORY = Collections.emptySet();
    public static final Set<String> FOURTH_CATEGORY = Collections.emptySet();
    public static final Set<String> FIFTH_CATEGORY = Collections.emptySet();
    public static final Set<String> viewIds = Collections.emptySet();
    public static final List<String> viewIdParts = Collections.emptyList();
    public static final List<String> textKeywords = Collections.emptyList();

    private ActionCodes() {
    }
}
