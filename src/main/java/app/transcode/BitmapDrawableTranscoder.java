package app.transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import bitmap.BitmapDrawableResource;

import engine.Resource;

import imageutil.Preconditions;

import load.Options;

/**
 * Wraps a Bitmap resource as a BitmapDrawable resource using the given Resources.
 */
public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
   private final Resources resources;

   public BitmapDrawableTranscoder(Resources resources) {
      // Null Resources are rejected at construction rather than at transcode time.
      this.resources = Preconditions.checkNotNull(resources);
   }

   @Override
   public Resource<BitmapDrawable> transcode(Resource<Bitmap> resource, Options options) {
      return BitmapDrawableResource.obtain(this.resources, resource);
   }
}
