/*
 * Wraps a decoded Bitmap resource as a BitmapDrawable resource using the given Resources, through
 * Glide's LazyBitmapDrawableResource, which creates the drawable only when get is called. The
 * options argument is not used.
 */
package app.transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.Options;

public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
   private final Resources resources;

   public BitmapDrawableTranscoder(Resources resources) {
      // Rejects a null Resources at construction instead of failing later during transcode.
      this.resources = Preconditions.checkNotNull(resources);
   }

   @Override
   public Resource<BitmapDrawable> transcode(Resource<Bitmap> resource, Options options) {
      return LazyBitmapDrawableResource.obtain(this.resources, resource);
   }
}
