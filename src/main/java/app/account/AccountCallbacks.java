/*
 * Repository observer that turns completion signals into privacy commands on the shared event
 * dispatcher. A failure posts the Idle command and success posts the Done command.
 */
package app.account;

import breach.BreachActionListener;

import app.events2.EventDispatcher;

import accountprivacy.PrivacyCommand;

public final class AccountCallbacks implements BreachActionListener {
    AccountCallbacks() {
    }

    @Override // breach.BreachActionListener
    public void onFailed() {
        EventDispatcher.INSTANCE.dispatch(PrivacyCommand.Idle.instance);
    }

    @Override // breach.BreachActionListener
    public void onDone() {
        EventDispatcher.INSTANCE.dispatch(PrivacyCommand.Done.instance);
    }
}
