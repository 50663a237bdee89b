/*
 * Wraps a value for one-time handling: consume and consumeWithHash return it and set the consumed
 * flag, peekContent returns it without touching the flag, and consumeWithHash also records an
 * owner hash that matchesHash compares against.
 */
package fentarel;

public class ConsumableEvent<T> {

    private boolean consumed;
    private T content;
    private int ownerHash;

    public ConsumableEvent(T content) {
        this.consumed = false;
        this.content = content;
    }

    public T consume() {
        this.consumed = true;
        return content;
    }

    public T consumeWithHash(int hashCode) {
        this.ownerHash = hashCode;
        this.consumed = true;
        return content;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public boolean matchesHash(int comparisonHash) {
        return this.ownerHash == comparisonHash;
    }

    public T peekContent() {
        return this.content;
    }
}
