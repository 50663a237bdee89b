/*
 * Lazily creates one shared cache object whose work is all done in native code; clear_cache only
 * takes effect on the first getInstance call, which runs initCache.
 */
package com.lantavia.webprotectiondns.sdk.internal.cache;

public class BDCache {
	private static BDCache instance = null;
	
	public static BDCache getInstance(boolean clear_cache) {
		if (null == instance) {
			instance = new BDCache();
			instance.initCache(clear_cache);
		}
		return instance;
	}

	private BDCache() {
	}

	public native void initCache(boolean clear_cache);
	public native void clearCache();
	public native String putInCache(String msg);
	public native String getFromCache(String msg, boolean down);
}
