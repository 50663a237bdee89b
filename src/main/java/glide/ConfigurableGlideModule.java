/*
 * Adds a no-op applyOptions hook for GlideBuilder settings and enables manifest parsing by
 * default.
 */
package glide;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

public abstract class ConfigurableGlideModule extends BaseGlideModule {
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    public boolean isManifestParsingEnabled() {
        return true;
    }
}
