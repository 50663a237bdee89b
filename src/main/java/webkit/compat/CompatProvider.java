/*
 * Narrow view of a WebView support-library factory: the supported feature names plus the statics,
 * drop-data provider and webkit-to-compat converter boundary objects.
 */
package webkit.compat;

import org.chromium.support_lib_boundary.DropDataContentProviderBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

public interface CompatProvider {
    DropDataContentProviderBoundaryInterface getDropDataProvider();

    String[] getFeatures();

    StaticsBoundaryInterface getStatics();

    WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter();
}
