package app.transcode;

import engine.Resource;

import load.Options;

/**
 * Converts a resource of type Z into one of type R. Implementations may return null.
 */
public interface ResourceTranscoder<Z, R> {
   Resource<R> transcode(Resource<Z> resource, Options options);
}
