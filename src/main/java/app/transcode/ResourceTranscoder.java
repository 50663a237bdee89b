package app.transcode;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Options;

/**
 * Converts a resource of one type into a resource of another, with the load options passed along.
 */
public interface ResourceTranscoder<Z, R> {
   Resource<R> transcode(Resource<Z> resource, Options options);
}
