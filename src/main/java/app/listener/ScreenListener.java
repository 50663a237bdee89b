package app.listener;

import app.event.EventListener;

/**
 * Adds no methods to EventListener.
 */
public interface ScreenListener extends EventListener {
}
