package image;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cache.CachedResource;
import cache.Preparable;
import gifs.GifImageDrawable;
import imageutil.Checks;

/**
 * A resource that wraps a {@link android.graphics.drawable.Drawable}.
 *
 */
public abstract class DrawableResource<T extends Drawable> implements CachedResource<T>, Preparable {

  protected final T drawable;

  public DrawableResource(T drawable) {
    this.drawable = Checks.checkNotNull(drawable);
  }

  @Override
  public void prepare() {
    // Only bitmap and GIF drawables are prepared. Any other type is left untouched.
    T toPrepare = drawable;
    if (toPrepare instanceof BitmapDrawable) {
      ((BitmapDrawable) toPrepare).getBitmap().prepareToDraw();
    } else if (toPrepare instanceof GifImageDrawable) {
      ((GifImageDrawable) toPrepare).getFirstFrame().prepareToDraw();
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public final T get() {
    // Each call yields a new Drawable from the constant state. Without one, the stored instance
    // itself is returned and shared between callers.
    Drawable.ConstantState constantState = drawable.getConstantState();
    if (constantState == null) {
      return drawable;
    } else {
      return (T) constantState.newDrawable();
    }
  }
}
