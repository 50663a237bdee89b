/*
 * Returns the first argument if non-null, otherwise the second, which must be non-null.
 */
package app.util;

import java.util.Objects;

public final class ObjectUtils {

    public static Object firstNonNull(Object o1, Object o2) {
        if (o1 != null) {
            return o1;
        }
        return Objects.requireNonNull(o2, "defaultObj");
    }
}
