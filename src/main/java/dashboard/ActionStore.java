/*
 * Contract for a store that publishes integer action ids as one-shot events and reports whether
 * actions are enabled.
 */
package dashboard;

import onboarding2.SingleEventLiveData;

public interface ActionStore {
    SingleEventLiveData<Integer> getActions();

    boolean isEnabled();

    void postAction(int actionId);
}
