package app.module;

import applock.engine.LockEvent;

/**
 * Callbacks for a lock event's lifecycle: enter, update, dispatch, leave and reset.
 */
public interface EventListener
{
    /**
     * @param event the event that entered.
     */
    void onEnter(LockEvent event);

    void onLeave();

    /**
     * @param eventInfo the updated event.
     */
    void onUpdate(LockEvent eventInfo);

    /**
     * @param is_important the event to dispatch.
     */
    void onDispatch(LockEvent is_important);

    void onReset();

    int type();
}
