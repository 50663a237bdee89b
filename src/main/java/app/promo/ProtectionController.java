/*
 * Controller that is started and stopped, receives an UpsellListener through a value callback and
 * also observes events.
 */
package app.promo;

import app.upsell2.ValueCallback;

import observer.EventObserver;

public interface ProtectionController extends ValueCallback<UpsellListener>, EventObserver {
    void start();
    void stop();
}
