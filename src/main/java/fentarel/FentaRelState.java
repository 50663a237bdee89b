package fentarel;

import android.content.pm.ResolveInfo;

import androidx.lifecycle.MutableLiveData;

import com.bd.android.shared.repos.IWebSecurityRepoUpdater;
import com.lantavia.websecurity.WebSecurity;
import com.lantavia.websecurity.accessibility.BrowserDescription;

import java.util.ArrayList;
import java.util.List;

import browsers.BrowserItem;

/**
 * The state of web protection in browsers (com.lantavia.websecurity) as the app's screens and
 * reports read it.
 */
public final class FentaRelState implements IWebSecurityRepoUpdater {
    private static final FentaRelState instance = new FentaRelState();

    private final MutableLiveData<Boolean> status = new MutableLiveData<>();

    private FentaRelState() {
    }

    public static FentaRelState getInstance() {
        return instance;
    }

    /** On when its licence module and its setting allow it; off until web protection is set up. */
    public boolean isEnabled() {
        return WebSecurity.isInitialized() && WebSecurity.getInstance().getWebSecurityStatus();
    }

    /** Whether web protection is on, as last set from the app's screens (isEnabled until then). */
    public MutableLiveData<Boolean> getStatusLiveData() {
        if (status.getValue() == null) {
            status.setValue(isEnabled());
        }
        return status;
    }

    /** The browsers web protection reads pages from. */
    public List<BrowserItem> getBrowsers() {
        List<BrowserItem> browsers = new ArrayList<>();
        for (BrowserDescription browser : WebSecurity.getInstance().getSupportedBrowsers()) {
            browsers.add(new BrowserItem(browser));
        }
        return browsers;
    }

    /** Whether one of the activities that open web links belongs to the package. */
    public boolean isBrowserResolvable(List<ResolveInfo> resolved, String packageName) {
        for (ResolveInfo info : resolved) {
            if (info.activityInfo != null && packageName.equals(info.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    /** Web protection reads the browsers through the accessibility service. */
    public boolean requiresAccessibility() {
        return WebSecurity.isInitialized() && WebSecurity.getInstance().useAccessibility();
    }

    /** WebSecurity reports its on/off here (this is its status repository). */
    @Override
    public void updateStatus(boolean enabled) {
        status.postValue(enabled);
    }
}
