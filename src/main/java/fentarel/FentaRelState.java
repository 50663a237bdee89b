package fentarel;

import com.lantavia.websecurity.WebSecurity;

/**
 * The state of web protection in browsers (com.lantavia.websecurity) as the app's screens and
 * reports read it.
 */
public final class FentaRelState {
    private static final FentaRelState instance = new FentaRelState();

    private FentaRelState() {
    }

    public static FentaRelState getInstance() {
        return instance;
    }

    /** On when its licence module and its setting allow it; off until web protection is set up. */
    public boolean isEnabled() {
        return WebSecurity.isInitialized() && WebSecurity.getInstance().getWebSecurityStatus();
    }
}
