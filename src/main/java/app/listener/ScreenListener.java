/*
 * Marker type that extends EventListener without adding any methods.
 */
package app.listener;

import app.event.model.EventListener;

public interface ScreenListener extends EventListener {
}
