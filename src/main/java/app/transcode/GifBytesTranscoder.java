/*
 * Returns the encoded GIF data behind a GifDrawable as a byte array, copied out of the drawable's
 * ByteBuffer through ByteBufferUtil; the input resource is not recycled.
 */
package app.transcode;

import java.nio.ByteBuffer;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import image.loader.ByteArrayResource;

import com.bumptech.glide.util.ByteBufferUtil;

import com.bumptech.glide.load.Options;

public class GifBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {
   @Override
   public Resource<byte[]> transcode(Resource<GifDrawable> resource, Options options) {
      ByteBuffer buffer = resource.get().getBuffer();
      return new ByteArrayResource(ByteBufferUtil.toBytes(buffer));
   }
}
