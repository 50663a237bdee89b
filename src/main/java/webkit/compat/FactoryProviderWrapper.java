/*
 * Implements CompatProvider over a WebViewProviderFactoryBoundaryInterface. Feature names come
 * straight from the factory. Each boundary object the factory returns is passed, with its
 * interface class, to px.a_2.a, and that call's result is returned as the interface.
 */
package webkit.compat;

import org.chromium.support_lib_boundary.DropDataContentProviderBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

public class FactoryProviderWrapper implements CompatProvider {
    /**
     * Package-visible and final; every getter reads from it.
     */
    final WebViewProviderFactoryBoundaryInterface factory;

    public FactoryProviderWrapper(WebViewProviderFactoryBoundaryInterface factory) {
        this.factory = factory;
    }

    @Override // webkit.compat.CompatProvider
    public String[] getFeatures() {
        // No copy is made here; the factory's array is returned as is.
        return this.factory.getSupportedFeatures();
    }

    @Override // webkit.compat.CompatProvider
    public DropDataContentProviderBoundaryInterface getDropDataProvider() {
        return px.a_2.a(DropDataContentProviderBoundaryInterface.class, this.factory.getDropDataProvider());
    }

    @Override // webkit.compat.CompatProvider
    public StaticsBoundaryInterface getStatics() {
        return px.a_2.a(StaticsBoundaryInterface.class, this.factory.getStatics());
    }

    @Override // webkit.compat.CompatProvider
    public WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter() {
        return px.a_2.a(WebkitToCompatConverterBoundaryInterface.class, this.factory.getWebkitToCompatConverter());
    }
}
