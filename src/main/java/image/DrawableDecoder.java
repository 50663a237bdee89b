/*
 * Passes an already-built Drawable through Glide's decode step. handles() accepts every source,
 * and decode() wraps the drawable with SimpleDrawableResource so later transformations can act on
 * it. The requested width, height and options are ignored.
 */
package image;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

/** Resource decoder that wraps an {@link Drawable} for later transformation. */
public class DrawableDecoder implements ResourceDecoder<Drawable, Drawable> {
  @Override
  public Resource<Drawable> decode(Drawable source, int width, int height, Options options) {
    // A null source gives a null resource, because wrap returns null for null.
    return SimpleDrawableResource.wrap(source);
  }

  @Override
  public boolean handles(Drawable source, Options options) {
    return true;
  }
}
