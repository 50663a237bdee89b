/*
 * Wraps a link found in a status notification. It keeps the notification, its title, whether the
 * notification came from an SMS package, and the link's position. The key is salted with the
 * posting package, so the same link from two apps gets two keys.
 */
package com.lantavia.zenlavex.alerts.data.urls;

import notification.StatusNotification;

import app.device.LinkExtractor;

public class LambadaNotificationUrl extends LambadaUrl {
    public final String text;
    public final StatusNotification notification;
    public final boolean flagged;
    private final int index;

    private Long cachedKey = null;

    @Override
    public synchronized Long getKey() {
        if (cachedKey != null) {
            return cachedKey;
        }

        // The key is computed once and reused. XOR with the origin's CRC-32 gives different keys
        // for the same link and source type posted by different packages.
        cachedKey = super.getKey() ^ LinkExtractor.crc32(getOrigin());
        return cachedKey;
    }


    public LambadaNotificationUrl(StatusNotification statusNotification, String url, int index) {
        super(url, "NOTIFICATION", statusNotification.getPackageName());
        this.text = statusNotification.getTitle();
        this.notification = statusNotification;
        this.flagged = statusNotification.isSmsPackage();
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
