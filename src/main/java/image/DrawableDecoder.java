package image;

import android.graphics.drawable.Drawable;

import cache.CachedResource;
import decoding.DecodeOptions;
import decoding.Decoder;

/** Resource decoder that wraps an {@link Drawable} for later transformation. */
public class DrawableDecoder implements Decoder<Drawable, Drawable> {
  @Override
  public CachedResource<Drawable> decode(Drawable source, int width, int height, DecodeOptions options) {
    // A null source yields a null resource.
    return SimpleDrawableResource.wrap(source);
  }

  @Override
  public boolean handles(Drawable source, DecodeOptions options) {
    // Every Drawable is accepted, whatever its type.
    return true;
  }
}
