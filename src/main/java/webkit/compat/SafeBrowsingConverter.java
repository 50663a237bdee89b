/*
 * Converts framework SafeBrowsingResponse and WebResourceError objects to and from the
 * InvocationHandler form used across the support-library boundary, using one converter for both
 * directions. The to methods cast the converter's Object result, so a result of any other type
 * throws ClassCastException. The from methods pass the framework object to the converter's other
 * overload.
 */
package webkit.compat;

import android.webkit.SafeBrowsingResponse;
import android.webkit.WebResourceError;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

public class SafeBrowsingConverter {
    private final WebkitToCompatConverterBoundaryInterface converter;

    public SafeBrowsingConverter(WebkitToCompatConverterBoundaryInterface converter) {
        this.converter = converter;
    }

    public SafeBrowsingResponse toSafeBrowsingResponse(InvocationHandler invocationHandler) {
        return (SafeBrowsingResponse) this.converter.convertSafeBrowsingResponse(invocationHandler);
    }

    public InvocationHandler fromSafeBrowsingResponse(SafeBrowsingResponse safeBrowsingResponse) {
        return this.converter.convertSafeBrowsingResponse(safeBrowsingResponse);
    }

    public WebResourceError toWebResourceError(InvocationHandler invocationHandler) {
        return (WebResourceError) this.converter.convertWebResourceError(invocationHandler);
    }

    public InvocationHandler fromWebResourceError(WebResourceError webResourceError) {
        return this.converter.convertWebResourceError(webResourceError);
    }
}
