package resource;

import android.content.Context;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Transformation;

/**
 * Provides a no-op implementation of a {@link Transformation} that leaves the provided resource unchanged.
 *
 * @param <T> The type of the Resource to transform.
 */
public final class UnitTransformation<T> implements Transformation<T> {
    /**
     * One shared instance serves every T because it keeps no state and returns its input.
     */
    private static final Transformation<?> instance = new UnitTransformation<>();

    @SuppressWarnings("unchecked")
    public static <T> UnitTransformation<T> get() {
        return (UnitTransformation<T>) UnitTransformation.instance;
    }

    private UnitTransformation() {
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }

    @Override
    public Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight) {
        // The width and height are ignored, and the same resource object is returned.
        return resource;
    }
}
