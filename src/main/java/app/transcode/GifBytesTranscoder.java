package app.transcode;

import java.nio.ByteBuffer;

import engine.Resource;

import gif.GifDrawable;

import image.loader.ByteArrayResource;

import imageutil.ByteBuffers;

import load.Options;

/**
 * The output is the GifDrawable's buffer contents, not a re-encoding of its frames.
 */
public class GifBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {
   @Override
   public Resource<byte[]> transcode(Resource<GifDrawable> resource, Options options) {
      ByteBuffer buffer = resource.get().getBuffer();
      return new ByteArrayResource(ByteBuffers.toBytes(buffer));
   }
}
