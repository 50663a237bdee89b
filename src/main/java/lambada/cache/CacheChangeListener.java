package lambada.cache;

/**
 * Told when the prescan cache entry of a package changes.
 */
public interface CacheChangeListener {
    void onEntryChanged(String packageName);
}
