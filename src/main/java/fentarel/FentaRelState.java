package fentarel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bd.android.shared.repos.IWebSecurityRepoUpdater;
import com.lantavia.websecurity.WebSecurity;

/**
 * The state of web protection in browsers (com.lantavia.websecurity) as the app's screens and
 * reports read it.
 */
public final class FentaRelState implements IWebSecurityRepoUpdater {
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

    private final MutableLiveData<Boolean> status = new MutableLiveData<>();

    /** Web protection's on/off as WebSecurity reports it (set up with this as its repository). */
    public LiveData<Boolean> getStatusLiveData() {
        return status;
    }

    @Override
    public void updateStatus(boolean enabled) {
        status.postValue(enabled);
    }

    /** Web protection watches the browsers through the app's accessibility service. */
    public boolean requiresAccessibility() {
        return true;
    }
}
