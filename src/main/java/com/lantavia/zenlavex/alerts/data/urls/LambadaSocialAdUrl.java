/*
 * Wraps a link from a social-media ad under source type SOCIAL_MEDIA. The ad's origin is used both
 * as the link's origin and as the salt for its cached key.
 */
package com.lantavia.zenlavex.alerts.data.urls;

import ads.SocialAd;

import app.device.LinkExtractor;

public class LambadaSocialAdUrl extends LambadaUrl {
  public final SocialAd ad;
  private Long cachedKey = null;

  @Override
  public synchronized Long getKey() {
    if (cachedKey != null) {
      return cachedKey;
    }
    cachedKey = super.getKey() ^ LinkExtractor.crc32(getOrigin());
    return cachedKey;
  }

  public LambadaSocialAdUrl(SocialAd ad, String url) {
    super(url, "SOCIAL_MEDIA", ad.getOrigin());
    this.ad = ad;
  }
}
