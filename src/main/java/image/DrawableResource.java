/*
 * Base Glide resource around a drawable that must not be null. initialize() prepares the bitmap
 * behind a BitmapDrawable, or the first frame of a GifDrawable, for drawing. get() returns a new
 * drawable from the constant state when one exists, so each caller gets its own instance;
 * otherwise it returns the wrapped drawable itself.
 */
package image;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.Preconditions;

/**
 * A resource that wraps a {@link android.graphics.drawable.Drawable}.
 *
 */
public abstract class DrawableResource<T extends Drawable> implements Resource<T>, Initializable {

  protected final T drawable;

  public DrawableResource(T drawable) {
    this.drawable = Preconditions.checkNotNull(drawable);
  }

  @Override
  public void initialize() {
    T toPrepare = drawable;
    // Only bitmap and GIF drawables are prepared; any other drawable type is left as it is.
    if (toPrepare instanceof BitmapDrawable) {
      ((BitmapDrawable) toPrepare).getBitmap().prepareToDraw();
    } else if (toPrepare instanceof GifDrawable) {
      ((GifDrawable) toPrepare).getFirstFrame().prepareToDraw();
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public final T get() {
    Drawable.ConstantState constantState = drawable.getConstantState();
    // Without a constant state, every call returns the same wrapped instance.
    if (constantState == null) {
      return drawable;
    } else {
      return (T) constantState.newDrawable();
    }
  }
}
