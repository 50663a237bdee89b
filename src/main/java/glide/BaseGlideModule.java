/*
 * Base for Glide modules; registerComponents is a no-op hook for adding Registry components.
 */
package glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

public abstract class BaseGlideModule {
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }
}
