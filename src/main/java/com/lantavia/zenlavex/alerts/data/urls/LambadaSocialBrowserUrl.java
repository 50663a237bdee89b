/*
 * Holds a link opened from a social app's browser under source type SOCIAL_MEDIA. Each link is
 * tagged with a random UUID and a capture time, and is keyed on link, type and package.
 */
package com.lantavia.zenlavex.alerts.data.urls;

import android.os.SystemClock;

import java.util.UUID;

import app.device.LinkExtractor;

public class LambadaSocialBrowserUrl extends LambadaUrl {
  private final UUID uuid;
  private final long timestamp;

  private Long cachedKey = null;

  @Override
  public synchronized Long getKey() {
    if (cachedKey != null) {
      return cachedKey;
    }

    cachedKey = super.getKey() ^ LinkExtractor.crc32(getOrigin());
    return cachedKey;
  }

  public LambadaSocialBrowserUrl(String packageName, String url) {
    // elapsedRealtime counts milliseconds since boot, so this timestamp compares only with other
    // readings from the same boot, not with wall-clock time.
    this(packageName, url, UUID.randomUUID(), SystemClock.elapsedRealtime());
  }

  public LambadaSocialBrowserUrl(String packageName, String url, UUID uuid, long timestamp) {
    super(url, "SOCIAL_MEDIA", packageName);
    this.uuid = uuid;
    this.timestamp = timestamp;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public UUID getUuid() {
    return uuid;
  }
}
