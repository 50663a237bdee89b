/*
 * A singleton cache of ScanResult2 values that persists to the SharedPreferences store
 * "gplay_scan_cache". Each preference key is a record key such as "developer/label", and its value
 * is a string set whose elements are JSON objects holding an int "hash" and a "result" object. The
 * constructor runs loadCache, which rebuilds the in-memory entries from those sets. On the write
 * side, CacheEntryStore.writeEntry persists one result and replaces any element that has the same
 * hash.
 */
package app.scan;

import android.content.SharedPreferences;

import app.cache.CacheEntry;
import app.cache.KeyedCache;
import reporting.ErrorReporter;
import app.evrovio.Logger;

import com.lantavia.lambada.shared.context.AppContext;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GplayScanCache extends KeyedCache<ScanResult2, AppScanRecord, GplayScanCache.CacheEntryStore> {

    /**
     * Created on the first getInstance call; the context passed to later calls is ignored.
     */
    private static GplayScanCache instance;

    private static final ErrorReporter LOGGER = ErrorReporter.getInstance();
    private static final Logger settings = Logger.getInstance();
    private static final String LOG_TAG = settings.getTag(GplayScanCache.class);

    private GplayScanCache(AppContext appContext) {
        super(appContext, "gplay_scan_cache");
        loadCache();
    }

    public synchronized static GplayScanCache getInstance(AppContext appContext) {
        if (instance == null) {
            instance = new GplayScanCache(appContext);
        }
        return instance;
    }

    @Override
    protected CacheEntryStore createEntry(String key) {
        // Each entry is bound to the preference key it writes to.
        return register(key, new CacheEntryStore(key, getPreferences()));
    }

    @Override
    protected CacheEntryStore getEntry(AppScanRecord taskObj) {
        return getEntryByKey(taskObj.getKey());
    }

    protected void loadCache() {
        // getAll lists every stored preference, and each key with a non-empty string set becomes
        // one cache entry.
        Map logs = getPreferences().getAll();

        if (logs == null) {
            return;
        }

        Set<String> entries = logs.keySet();

        for (String e : entries) {
            // The set is copied because a set returned by getStringSet must not be changed by the
            // caller.
            HashSet<String> entryValue = new HashSet<>(getPreferences().getStringSet(e, new HashSet<>()));

            // Empty sets are skipped, so they create no entry.
            if (entryValue.size() == 0) {
                continue;
            }

            CacheEntry<ScanResult2> entry = createEntry(e);

            for (String t : entryValue) {
                try {
                    JSONObject obj = new JSONObject(t);
                    // optInt gives 0 when "hash" is missing.
                    int hash = obj.optInt("hash");
                    ScanResult2 result = ScanResult2.fromJson(obj.getJSONObject("result"));
                    entry.put(hash, result);
                } catch (JSONException ex) {
                    // A malformed element is reported and skipped, and the other elements in the
                    // same set still load.
                    LOGGER.report(ex);
                }
            }
        }
    }

    static final class CacheEntryStore extends CacheEntry<ScanResult2> {

        private final String cacheKey;

        @Override
        protected void writeEntry(int hash, ScanResult2 result) {
            // The stored set is copied before being changed, because SharedPreferences requires a
            // new set instance for putStringSet to take effect.
            Set<String> existing = new HashSet<>(getPreferences().getStringSet(cacheKey, new HashSet<>()));
            JSONObject obj = new JSONObject();
            try {
                obj.put("hash", hash);
                obj.put("result", result.toJson());
            } catch(JSONException e) {
                // If serialising fails, nothing is written and the stored set stays as it was.
                LOGGER.report(e);
                return;
            }
            // Any earlier element for the same hash is dropped so that only the newest result remains.
            Iterator<String> it = existing.iterator();
            while (it.hasNext()) {
                try {
                    if (new JSONObject(it.next()).optInt("hash") == hash) {
                        it.remove();
                    }
                } catch (JSONException ex) {
                    // A malformed element is left as it is; loadCache skips it.
                }
            }
            existing.add(obj.toString());

            // apply writes to disk asynchronously; the preference value in memory is updated at
            // once.
            getPreferences().edit().putStringSet(cacheKey, existing).apply();
        }

        private CacheEntryStore(String key, SharedPreferences sharedPreferences) {
            super(sharedPreferences);
            Objects.requireNonNull(key);
            this.cacheKey = key;
        }
    }
}
