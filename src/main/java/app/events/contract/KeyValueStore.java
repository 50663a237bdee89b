/*
 * Contract to test a key's presence and read its long size.
 */
package app.events.contract;

public interface KeyValueStore {

    boolean contains(String key);

    long getSize(String key);
}
