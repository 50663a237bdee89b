/*
 * Wraps a link read from a social-media message node. The node's numeric type becomes one of three
 * SOCIAL_MEDIA_UI source types, and the node's origin salts the key.
 */
package com.lantavia.zenlavex.alerts.data.urls;

import reporting.ErrorReporter;

import app.accessibility.result.NodeResult;

import app.device.LinkExtractor;

public class LambadaSocialMessageUrl extends LambadaUrl {
  private final NodeResult message;

  private Long cachedKey = null;

  @Override
  public synchronized Long getKey() {
    if (cachedKey != null) {
      return cachedKey;
    }

    cachedKey = super.getKey() ^ LinkExtractor.crc32(getOrigin());
    return cachedKey;
  }


  public LambadaSocialMessageUrl(NodeResult message, String url) {
    // getUiType is static because its result is needed as a super() argument, before the instance
    // exists.
    super(url, getUiType(message), message.getOrigin());
    this.message = message;
  }

  /**
   * Maps 0 to received, 1 to sent and 2 to unknown.
   */
  private static String getUiType(NodeResult nodeResult) {
    int type = nodeResult.getType();
    switch (type) {
      case 0:
        return "SOCIAL_MEDIA_UI_RECEIVED";
      case 1:
        return "SOCIAL_MEDIA_UI_SENT";
      case 2:
        return "SOCIAL_MEDIA_UI_UNKNOWN";
      // Any other value is reported rather than thrown and falls through to the UNKNOWN type, so a
      // bad type never stops construction.
      default:
        ErrorReporter.getInstance()
            .report(
                new IllegalArgumentException("Unexpected type: " + type));
    }
    return "SOCIAL_MEDIA_UI_UNKNOWN";
  }

  public NodeResult getMessage() {
    return message;
  }
}
