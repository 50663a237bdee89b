/*
 * Compresses a Bitmap resource into a byte array resource, as JPEG at quality 100 unless another
 * format and quality are given. The input resource is recycled once compression ends, so the
 * caller must not use it afterwards.
 */
package app.transcode;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import com.bumptech.glide.load.engine.Resource;

import image.loader.ByteArrayResource;

import com.bumptech.glide.load.Options;

public class BitmapEncoder implements ResourceTranscoder<Bitmap, byte[]> {
   private final Bitmap.CompressFormat format;
   private final int quality;

   public BitmapEncoder() {
      this(Bitmap.CompressFormat.JPEG, 100);
   }

   public BitmapEncoder(Bitmap.CompressFormat format, int quality) {
      this.format = format;
      this.quality = quality;
   }

   @Override
   public Resource<byte[]> transcode(Resource<Bitmap> resource, Options options) {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // Bitmap.compress expects a quality from 0 to 100, and lossless formats such as PNG ignore
      // it.
      resource.get().compress(this.format, this.quality, stream);
      resource.recycle();
      return new ByteArrayResource(stream.toByteArray());
   }
}
