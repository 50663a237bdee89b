package com.lantavia.zenlavex.alerts.data.urls;

import ads.SocialAd;

import app.device.LinkExtractor;

/**
 * Shares the source type "SOCIAL_MEDIA" with LambadaSocialBrowserUrl, so isSocialBrowser() is true
 * for it too.
 */
public class LambadaSocialAdUrl extends LambadaUrl {
  public final SocialAd ad;
  private Long cachedKey4 = null;

  @Override
  public synchronized Long getKey() {
    if (cachedKey4 != null) {
      return cachedKey4;
    }
    cachedKey4 = super.getKey() ^ LinkExtractor.crc32(getOrigin());
    return cachedKey4;
  }

  public LambadaSocialAdUrl(SocialAd ad, String url) {
    super(url, "SOCIAL_MEDIA", ad.getOrigin());
    this.ad = ad;
  }
}
