/*
 * Passes a resource through unchanged. A single shared instance serves every type, since transcode
 * keeps no state and converts nothing.
 */
package app.transcode;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Options;

public class UnitTranscoder<Z> implements ResourceTranscoder<Z, Z> {
   private static final UnitTranscoder<?> INSTANCE = new UnitTranscoder<>();

   public static <Z> ResourceTranscoder<Z, Z> get() {
      return (ResourceTranscoder<Z, Z>) INSTANCE;
   }

   @Override
   public Resource<Z> transcode(Resource<Z> resource, Options options) {
      return resource;
   }
}
