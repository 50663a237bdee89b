/*
 * Process-wide singleton action store backed by one SingleEventLiveData, so every observer of
 * getActions shares the same stream of action ids. isEnabled asks BiometricUtilsKt.consumeUnlock
 * using the application context.
 */
package dashboard;

import android.content.Context;

import com.lantavia.security.BDApplication;

import app.biometric.BiometricUtilsKt;

import onboarding2.SingleEventLiveData;

public class DefaultActionStore implements ActionStore {
    /**
     * Created eagerly when the class loads; getInstance only returns it.
     */
    public static final DefaultActionStore INSTANCE = new DefaultActionStore();
    private SingleEventLiveData<Integer> actions = new SingleEventLiveData<>();

    public static DefaultActionStore getInstance() {
        return INSTANCE;
    }


    @Override
    public SingleEventLiveData<Integer> getActions() {
        return actions;
    }

    @Override
    public boolean isEnabled() {
        // Reads the static application instance, so the application must exist before this is
        // called.
        Context context = BDApplication.instance.getApplicationContext();
        return BiometricUtilsKt.consumeUnlock(context);
    }

    @Override
    public void postAction(int actionId) {
        actions.setValue(actionId);
    }
}
