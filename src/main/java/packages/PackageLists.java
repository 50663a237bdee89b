package packages;

import java.util.Collections;
import java.util.Set;

/**
 * Packages AppStateManager treats specially: those allowed without checks and those always
 * blocked. Both lists ship empty.
 */
public final class PackageLists {
    public static final Set<String> allowList = Collections.emptySet();
    public static final Set<String> blockList = Collections.emptySet();

    private PackageLists() {
    }
}
