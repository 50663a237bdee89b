/*
 * Concrete DrawableResource used by DrawableDecoder. It reports the drawable's runtime class,
 * estimates its size at 4 bytes per pixel, and does nothing on recycle.
 */
package image;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;

/** Waters down a Drawable to a DrawableResouce. */
final class SimpleDrawableResource extends DrawableResource<Drawable> {
  static Resource<Drawable> wrap(Drawable drawable) {
    // Null in gives null out, so callers must handle a missing resource.
    if (drawable != null) {
      return new SimpleDrawableResource(drawable);
    }
    return null;
  }

  private SimpleDrawableResource(Drawable drawable) {
    super(drawable);
  }

  @Override
  public Class<Drawable> getResourceClass() {
    return (Class<Drawable>) drawable.getClass();
  }

  @Override
  public int getSize() {
    // Example: a 10x20 drawable gives 800; a width of -1, meaning no intrinsic size, with height
    // 20 gives -80, which is raised to the floor of 1.
    return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
  }

  @Override
  public void recycle() {
    // Do nothing
  }
}
