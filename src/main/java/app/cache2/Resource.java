package app.cache2;

/**
 * Wraps a value of type Z together with its class, its size and a recycle hook.
 */
public interface Resource<Z> {
    Class<Z> getResourceClass();

    Z get();

    int getSize();

    void recycle();
}
