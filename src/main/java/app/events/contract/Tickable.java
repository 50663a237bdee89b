/*
 * Contract for objects driven by repeated calls to a no-argument tick.
 */
package app.events.contract;

public interface Tickable {

    void tick();

}
