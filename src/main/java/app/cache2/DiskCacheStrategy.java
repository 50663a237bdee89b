package app.cache2;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.EncodeStrategy;

/**
 * Each policy decides memory caching, disk caching, whether source data is stored for a given
 * DataSource, and whether a result is stored.
 */
public abstract class DiskCacheStrategy {

    public static final DiskCacheStrategy ALL =
            new DiskCacheStrategy()
            {
                @Override
                public boolean isMemoryCacheable()
                {
                    return true;
                }

                @Override
                public boolean isDiskCacheable()
                {
                    return true;
                }

                @Override
                public boolean isDataCacheable(DataSource dataSource)
                {
                    // Only remote fetches are stored as data; data from any other source is not.
                    return dataSource == DataSource.REMOTE;
                }

                @Override
                public boolean isResourceCacheable(
                        boolean isFromAlternateCacheKey,
                        DataSource dataSource,
                        EncodeStrategy encodeStrategy)
                {
                    // Everything is stored except results served from the resource disk cache or
                    // memory, so a cache hit is not written back.
                    return (dataSource != DataSource.RESOURCE_DISK_CACHE)
                            && (dataSource != DataSource.MEMORY_CACHE);
                }
            };

    /**
     * Nothing is cached for any source.
     */
    public static final DiskCacheStrategy NONE =
            new DiskCacheStrategy()
            {
                @Override
                public boolean isMemoryCacheable()
                {
                    return false;
                }

                @Override
                public boolean isDiskCacheable()
                {
                    return false;
                }

                @Override
                public boolean isDataCacheable(DataSource dataSource)
                {
                    return false;
                }

                @Override
                public boolean isResourceCacheable(
                        boolean isFromAlternateCacheKey,
                        DataSource dataSource,
                        EncodeStrategy encodeStrategy)
                {
                    return false;
                }
            };

    /**
     * isDiskCacheable is false even though isDataCacheable can be true; the flags are separate
     * answers.
     */
    public static final DiskCacheStrategy DATA =
            new DiskCacheStrategy()
            {
                @Override
                public boolean isMemoryCacheable()
                {
                    return true;
                }

                @Override
                public boolean isDiskCacheable()
                {
                    return false;
                }

                @Override
                public boolean isDataCacheable(DataSource dataSource)
                {
                    // Data from any source except the data disk cache or memory is stored. Unlike
                    // ALL, this includes local data.
                    return (dataSource != DataSource.DATA_DISK_CACHE)
                            && (dataSource != DataSource.MEMORY_CACHE);
                }

                @Override
                public boolean isResourceCacheable(
                        boolean isFromAlternateCacheKey,
                        DataSource dataSource,
                        EncodeStrategy encodeStrategy)
                {
                    return false;
                }
            };

    /**
     * No memory caching, unlike ALL and AUTOMATIC; only results are stored.
     */
    public static final DiskCacheStrategy RESOURCE =
            new DiskCacheStrategy()
            {
                @Override
                public boolean isMemoryCacheable()
                {
                    return false;
                }

                @Override
                public boolean isDiskCacheable()
                {
                    return true;
                }

                @Override
                public boolean isDataCacheable(DataSource dataSource)
                {
                    return false;
                }

                @Override
                public boolean isResourceCacheable(
                        boolean isFromAlternateCacheKey,
                        DataSource dataSource,
                        EncodeStrategy encodeStrategy)
                {
                    return (dataSource != DataSource.RESOURCE_DISK_CACHE)
                            && (dataSource != DataSource.MEMORY_CACHE);
                }
            };

    /**
     * Same as ALL for memory, disk and data; only the result rule differs.
     */
    public static final DiskCacheStrategy AUTOMATIC =
            new DiskCacheStrategy()
            {
                @Override
                public boolean isMemoryCacheable()
                {
                    return true;
                }

                @Override
                public boolean isDiskCacheable()
                {
                    return true;
                }

                @Override
                public boolean isDataCacheable(DataSource dataSource)
                {
                    return dataSource == DataSource.REMOTE;
                }

                @Override
                public boolean isResourceCacheable(
                        boolean isFromAlternateCacheKey,
                        DataSource dataSource,
                        EncodeStrategy encodeStrategy)
                {
                    // Only transformed results from local data or an alternate-key data cache hit
                    return ((isFromAlternateCacheKey && (dataSource == DataSource.DATA_DISK_CACHE))
                            || (dataSource == DataSource.LOCAL))
                            && (encodeStrategy == EncodeStrategy.TRANSFORMED);
                }
            };

    public abstract boolean isMemoryCacheable();

    public abstract boolean isDiskCacheable();

    public abstract boolean isDataCacheable(DataSource dataSource);

    public abstract boolean isResourceCacheable(
            boolean isFromAlternateCacheKey,
            DataSource dataSource,
            EncodeStrategy encodeStrategy);
}
