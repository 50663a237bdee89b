/*
 * Base of the alert types. Each alert carries a type code, a key, a cached category, a notified
 * flag, a URL set and two timestamps in the LongPair base, wall-clock first and elapsed realtime
 * second. The non-parcel constructors look the key up in AlertValueCache, so a category learned by
 * updateCachedValue is reused by later alerts with the same key. submitAlert passes the alert to
 * the ZenlaVexChecker queue, and subclasses append their parcel fields after the ones written
 * here.
 */
package com.lantavia.zenlavex.alerts.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.lantavia.lambada.shared.context.AppContext;

import com.lantavia.zenlavex.alerts.data.urls.LambadaUrl;
import com.lantavia.zenlavex.velroro.ZenlaVexChecker;
import com.lantavia.zenlavex.velroro.UrlCheckerResponse;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import util.pair.LongPair;

public abstract class LambadaZenlaVex extends LongPair implements Parcelable {
    private final int type;
    private final String key;
    private String cachedValue;
    private boolean notified;
    private final Set<LambadaUrl> urls;

    /**
     * The count written by writeUrls sizes the array, because readTypedArray requires the array
     * length to match the stored one. Equal URLs collapse when copied into the HashSet.
     */
    private static Set<LambadaUrl> readUrls(Parcel in) {
        int size = in.readInt();
        LambadaUrl[] buf = new LambadaUrl[size];
        in.readTypedArray(buf, LambadaUrl.CREATOR);
        return new HashSet<LambadaUrl>(Arrays.asList(buf));
    }

    private static String orDefault(String toCheck, String defaultValue) {
        return toCheck != null ? toCheck : defaultValue;
    }

    private static void writeUrls(Parcel dest, Set<LambadaUrl> urls) {
        LambadaUrl[] arr = urls.toArray(new LambadaUrl[0]);
        dest.writeInt(arr.length);
        dest.writeTypedArray(arr, 0);
    }

    public String getCachedValue() {
        return cachedValue;
    }

    public String getKey() {
        return key;
    }

    public final int getType() {
        return type;
    }

    /**
     * Returns a copy, so callers cannot change the alert's own set.
     */
    public Set<LambadaUrl> getUrls() {
        return new HashSet<LambadaUrl>(urls);
    }

    /**
     * True for an empty set. Otherwise it returns false as soon as a non-null URL's isSafe()
     * returns false, and it skips null elements.
     */
    public boolean areUrlsSafe() {
        if (urls.isEmpty()) {
            return true;
        }
        for (LambadaUrl url: urls) {
            if (url == null) {
                continue;
            }
            if (!url.isSafe()) {
                return false;
            }
        }
        return true;
    }

    public boolean isNotified() {
        return notified;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final void submitAlert() {
        ZenlaVexChecker.getInstance(AppContext.requireInstance()).enqueueAlert(this);
    }

    /**
     * A null or empty category, or one equal to the current value, changes nothing. Otherwise both
     * the field and the shared cache are updated.
     */
    public void updateCachedValue(UrlCheckerResponse response) {
        String category = response.getAppCategory();
        if ((category == null) || (category.length() == 0)) {
            return;
        }
        if (category.equals(cachedValue)) {
            return;
        }
        cachedValue = category;
        AlertValueCache.getInstance().putValue(key, category);
    }

    public void markNotified() {
        notified = true;
    }

    @Override
    public String toString() {
        return Integer.toString(type);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(key);
        dest.writeString(cachedValue);
        dest.writeByte((byte) (notified ? 1 : 0));
        dest.writeLong(getFirst());
        dest.writeLong(getSecond());

        writeUrls(dest, urls);
    }

    private LambadaZenlaVex(int type, String key, String cachedValue, boolean notified, long timestamp, long monotonicTimestamp, Set<LambadaUrl> urls) {
        super(timestamp, monotonicTimestamp);
        this.type = type;
        this.key = key;
        this.cachedValue = cachedValue;
        this.notified = notified;
        this.urls = urls;
    }

    LambadaZenlaVex(Parcel parcel) {
        // Java evaluates arguments left to right, so the reads follow the order of writeToParcel.
        // A null key becomes an empty string, while a null cached value stays null.
        this(parcel.readInt(),
             orDefault(parcel.readString(), ""),
             orDefault(parcel.readString(), null),
             parcel.readByte() != 0,
             parcel.readLong(),
             parcel.readLong(),
             readUrls(parcel));
    }

    LambadaZenlaVex(int type, String key, long timestamp, long monotonicTimestamp, Set<LambadaUrl> urls) {
        this(type, key, AlertValueCache.getInstance().getValue(key), false, timestamp, monotonicTimestamp, urls);
    }

    LambadaZenlaVex(int type, String key) {
        // Uses the current time for both timestamps and an empty URL set.
        this(type, key, System.currentTimeMillis(), SystemClock.elapsedRealtime(), new HashSet<>());
    }
}
