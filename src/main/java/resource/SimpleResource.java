package resource;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

/**
 * A simple Resource implementation that provides access to a resource in memory.
 *
 * @param <T> The type of resource wrapped by this class.
 */
public class SimpleResource<T> implements Resource<T> {
    protected final T value;

    public SimpleResource(T value) {
        // Null is rejected here, so getResourceClass and get never see null.
        this.value = Preconditions.checkNotNull(value);
    }

    @Override
    public final int getSize() {
        // Always reports size 1, whatever the wrapped value.
        return 1;
    }

    @Override
    public Class<T> getResourceClass() {
        // This is the runtime class, which may be a subclass of T.
        return (Class<T>) this.value.getClass();
    }

    @Override
    public final T get() {
        return this.value;
    }

    @Override
    public void recycle() {
    }
}
