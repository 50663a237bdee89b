/*
 * Holds one cached package record (hashes, certificates, status) with its timestamp and ttl in
 * seconds, plus state tests derived from them. Only the notify flag changes after construction.
 */
package lambada.cache;

public class CacheEntry {
    public final String[] certs;
    public final String dexMd5;
    public final String md5;
    public final String pkg;
    public final int status;
    public final long timestamp;
    public final long ttl;
    private boolean notified = false;

    public CacheEntry(String pkg, String md5, String dexMd5, String[] certs, int status, long timestamp, long ttl) {
        this.pkg = pkg;
        this.md5 = md5;
        this.dexMd5 = dexMd5;
        this.certs = certs;
        this.status = status;
        this.timestamp = timestamp;
        this.ttl = ttl;
    }

    /**
     * The comparison is strict: with timestamp 1000 and ttl 60, the entry is expired at 1061 but
     * not at 1060. A ttl of 0 or less never expires.
     */
    public boolean isExpired() {
        long now = System.currentTimeMillis() / 1000;
        return this.ttl > 0 && this.timestamp + this.ttl < now;
    }

    public boolean isFailed() {
        return this.status == -1 || (this.status == -2 && isExpired());
    }

    public boolean isClean() {
        return this.status == 0 && this.ttl == 0;
    }

    public boolean isValid() {
        return this.ttl > 0 && !isExpired();
    }

    /**
     * Returns the flag left by the previous call, which is false the first time. It then stores
     * whether the entry is no longer valid.
     */
    public boolean consumeNotifyFlag() {
        boolean flag = this.notified;
        this.notified = !isValid();
        return flag;
    }
}
