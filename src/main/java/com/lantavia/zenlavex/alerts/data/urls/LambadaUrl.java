/*
 * Base record for a link found in an SMS, a notification or a social-media source, carrying its
 * source type, origin and server check result. storeResponse and applyCheckResult set scanState to
 * 0 and keep the response on success, or set 1 for a failed response; setScanState writes any
 * value. getKey gives a CRC-32 based key cached after first use, which each subclass XORs with one
 * more field. Parcelling writes and reads the base fields in a fixed order, and CREATOR rebuilds a
 * plain LambadaUrl.
 */
package com.lantavia.zenlavex.alerts.data.urls;

import android.os.Parcel;
import android.os.Parcelable;

import com.lantavia.zenlavex.alerts.data.LambadaZenlaVex;
import com.lantavia.zenlavex.velroro.UrlCheckerResponse;

import app.evrovio.Logger;

import java.util.Objects;

import app.device.LinkExtractor;

public class LambadaUrl implements Parcelable {
  public static final Parcelable.Creator<LambadaUrl> CREATOR =
      new Parcelable.Creator<LambadaUrl>() {
        public LambadaUrl createFromParcel(Parcel in) {
          return new LambadaUrl(in);
        }

        public LambadaUrl[] newArray(int size) {
          return new LambadaUrl[size];
        }
      };
  private final String url;
  private final String origin;
  private final String uid;
  private final Logger idFactory;
  private String sourceType;
  private UrlCheckerResponse response;
  /**
   * -1 means not scanned yet. The checker uses 2 for a scan cut off by a connection error.
   */
  private int scanState = -1;
  /**
   * Null until getKey first runs. It is written to a Parcel as -1 when unset.
   */
  private Long cachedKey = null;

  /**
   * Package-private, so instances come from this package; each subclass passes its own fixed or
   * derived source type here.
   */
  LambadaUrl(String url, String sourceType, String origin) {
    idFactory = Logger.getInstance();
    uid = idFactory.getTag(this);
    this.url = url;
    this.origin = origin;
    this.sourceType = sourceType;
  }

  /**
   * Reads in the exact order writeToParcel writes. A null url or origin becomes an empty string,
   * and a null type becomes NOTIFICATION. A stored key of -1 is read back as no cached key, so the
   * key is then recomputed.
   */
  private LambadaUrl(Parcel in) {
    this(
        orDefault(in.readString(), ""),
        orDefault(in.readString(), "NOTIFICATION"),
        orDefault(in.readString(), ""));
    long storedKey = in.readLong();
    cachedKey = storedKey != -1L ? Long.valueOf(storedKey) : null;
    UrlCheckerResponse stored = in.readParcelable(UrlCheckerResponse.class.getClassLoader());
    // Replaying the stored response through storeResponse restores the response field. The scan
    // state it sets is then overwritten by the parcelled value on the next line.
    if (stored != null) {
      this.storeResponse(stored);
    }
    setScanState(in.readInt());
  }

  private static String orDefault(final String val, final String nulled) {
    return val == null ? nulled : val;
  }

  private boolean isSocialMediaUiType(String source) {
    return "SOCIAL_MEDIA_UI_RECEIVED".equals(source)
        || "SOCIAL_MEDIA_UI_SENT".equals(source)
        || "SOCIAL_MEDIA_UI_UNKNOWN".equals(source);
  }

  private boolean isNotificationType(String source) {
    return "NOTIFICATION".equals(source);
  }

  private boolean isSmsType(String source) {
    return "SMS_RECEIVED".equals(source)
        || "SMS_SENT".equals(source);
  }

  private boolean isSocialMediaType(String source) {
    return "SOCIAL_MEDIA".equals(source);
  }

  /**
   * A failed response only sets state 1 and leaves any earlier response in place. Only a
   * successful response replaces it.
   */
  private void storeResponse(UrlCheckerResponse response) {
    if (response.isFailed()) {
      scanState = 1;
      return;
    }
    scanState = 0;
    this.response = response;
  }

  public synchronized Long getKey() {
    if (cachedKey != null) {
      return cachedKey;
    }

    // XORing in the source type's CRC means two records with the same link but different source
    // types, for example SMS_RECEIVED versus NOTIFICATION, get different keys.
    cachedKey = LinkExtractor.crc32(url);
    cachedKey = cachedKey ^ LinkExtractor.crc32(sourceType);
    return cachedKey;
  }

  public String getOrigin() {
    return origin;
  }

  public int getScanState() {
    return scanState;
  }

  public String getSourceType() {
    return sourceType;
  }

  public String getUrl() {
    return url;
  }

  public UrlCheckerResponse getResponse() {
    return response;
  }

  public boolean isSocialMessage() {
    return isSocialMediaUiType(sourceType);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof LambadaUrl)) {
      return false;
    }

    // Equality and hashCode both include scanState and response, so both values change once a
    // check result is applied.
    LambadaUrl other = (LambadaUrl) obj;

    return Objects.equals(getUrl(), other.getUrl())
        && Objects.equals(getOrigin(), other.getOrigin())
        && Objects.equals(getSourceType(), other.getSourceType())
        && getScanState() == other.getScanState()
        && Objects.equals(getResponse(), other.getResponse());
  }

  @Override
  public int hashCode() {
    return Objects.hash(url, origin, sourceType, scanState, response);
  }

  /**
   * True when no response is stored, which covers unscanned links and links whose only result
   * failed, or when the server returned status code 0.
   */
  public boolean isSafe() {
    return response == null
        || response.getStatusCode() == 0;
  }

  public boolean isNotification() {
    return isNotificationType(sourceType);
  }

  public boolean isSms() {
    return isSmsType(sourceType);
  }

  public boolean isSocialBrowser() {
    return isSocialMediaType(sourceType);
  }

  public void setScanState(int scanState) {
    this.scanState = scanState;
  }

  /**
   * This link's state is updated first, then the same response goes to the owning alert. That
   * includes a failed response, which leaves scanState at 1 here.
   */
  public void applyCheckResult(UrlCheckerResponse response, LambadaZenlaVex alert) {
    storeResponse(response);
    alert.updateCachedValue(response);
  }

  @Override
  public String toString() {
    return url;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(url);
    out.writeString(sourceType);
    out.writeString(origin);
    // -1 stands for no cached key, matching the check in the Parcel constructor.
    out.writeLong(cachedKey != null ? cachedKey : -1L);
    out.writeParcelable(response, flags);
    out.writeInt(scanState);
  }
}
