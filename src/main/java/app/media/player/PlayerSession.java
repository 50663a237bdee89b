/*
 * Session contract with int state, LockEvent binding and listeners, destroy and reset.
 */
package app.media.player;

import applock.engine.LockEvent;

public interface PlayerSession {

    int getState();

    void bind(LockEvent activity);

    void unbind(LockEvent activity);

    void addListener(LockEvent listener);

    void destroy();

    void reset();

}
