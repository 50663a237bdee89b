package app.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Converts a Drawable resource to bytes by choosing a delegate from the drawable's runtime type. A
 * BitmapDrawable's bitmap is wrapped in a pooled BitmapResource for the bitmap transcoder, and a
 * GifDrawable resource goes to the GIF transcoder as is. Any other drawable type gives null, which
 * callers must handle.
 */
public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
   private final BitmapPool bitmapPool;
   private final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
   private final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;

   public DrawableBytesTranscoder(BitmapPool bitmapPool, ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder, ResourceTranscoder<GifDrawable, byte[]> gifTranscoder) {
      this.bitmapPool = bitmapPool;
      this.bitmapTranscoder = bitmapTranscoder;
      this.gifTranscoder = gifTranscoder;
   }

   private static Resource<GifDrawable> castToGif(Resource<Drawable> resource) {
      // An unchecked cast, used only after get() has returned a GifDrawable, so the wrapped value
      // matches the cast type.
      return (Resource<GifDrawable>) (Resource) resource;
   }

   @Override
   public Resource<byte[]> transcode(Resource<Drawable> resource, Options options) {
      Drawable drawable = resource.get();
      if(drawable instanceof BitmapDrawable) {
         // A new BitmapResource is built around the drawable's bitmap and the shared pool, because
         // the bitmap transcoder takes a Resource<Bitmap>, not a drawable.
         return this.bitmapTranscoder.transcode(BitmapResource.obtain(((BitmapDrawable)drawable).getBitmap(), this.bitmapPool), options);
      }

      if(drawable instanceof GifDrawable) {
         return this.gifTranscoder.transcode(castToGif(resource), options);
      }

      return null;
   }
}
