/*
 * Wraps a link found in an SMS. The message direction chooses the source type, and the message
 * body is mixed into the key.
 */
package com.lantavia.zenlavex.alerts.data.urls;

import sms.SmsMessage;

import app.device.LinkExtractor;

public class LambadaSmsUrl extends LambadaUrl {
    public final SmsMessage sms;

    private Long cachedKey = null;

    @Override
    public synchronized Long getKey() {
        if (cachedKey != null) {
            return cachedKey;
        }

        // Because the body is mixed in, the same link in two different messages gets two different
        // keys.
        cachedKey = super.getKey() ^ LinkExtractor.crc32(sms.getBody());
        return cachedKey;
    }

    public LambadaSmsUrl(SmsMessage sms, String url) {
        // Direction 1 maps to SMS_RECEIVED, and any other value maps to SMS_SENT.
        super(url, (sms.getDirection() == 1) ? "SMS_RECEIVED" : "SMS_SENT", sms.getOrigin());
        this.sms = sms;
    }

    public SmsMessage getSms() {
        return sms;
    }
}
