/*
 * Immutable result of one server URL check, parsed from the JSON reply or restored from a Parcel.
 * fromJson gives a failed result with a 300-second ttl for a null reply. empty gives a non-failed,
 * status-0 result stamped with the current elapsed time. isExpired measures elapsed time since the
 * timestamp against ttl seconds. An optional sms_c object is kept as raw JSON for parcelling and
 * as a parsed SmsClusteringResponse rebuilt from it.
 */
package com.lantavia.zenlavex.velroro;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.Objects;

import org.json.JSONObject;

import json.JsonUtils;

public final class UrlCheckerResponse implements Parcelable {

  public static final Creator<UrlCheckerResponse> CREATOR =
      new Creator<UrlCheckerResponse>() {
        @Override
        public UrlCheckerResponse createFromParcel(Parcel in) {
          return new UrlCheckerResponse(in);
        }

        @Override
        public UrlCheckerResponse[] newArray(int size) {
          return new UrlCheckerResponse[size];
        }
      };

  /**
   * True for a null server reply. LambadaUrl then records scan state 1 and does not keep this
   * object.
   */
  private final boolean failed;
  /**
   * Milliseconds since boot, or 0 for a failed result, so it only compares with readings from the
   * same boot.
   */
  private final long timestamp;
  private final int statusCode;
  private final String[] messages;
  private final String[] categories;
  private final boolean domainGrey;
  private final String appCategory;
  /**
   * Lifetime in seconds, where 0 means the result never expires.
   */
  private final int ttl;
  private final boolean ignored;
  private final boolean sndt;
  private final boolean sndnr;
  private final String id;
  private final SmsClusteringResponse smsClustering;
  private final JSONObject smsClusterRoot;

  /**
   * The clustering object is derived here from smsClusterRoot, so every creation path, including
   * the Parcel one, rebuilds it the same way.
   */
  private UrlCheckerResponse(
          boolean failed,
          long timestamp,
          int statusCode,
          String[] messages,
          String[] categories,
          boolean domainGrey,
          String appCategory,
          int ttl,
          boolean ignored,
          boolean notifyHuman,
          boolean notifyMl,
          String id,
          JSONObject smsClusterRoot) {
    this.failed = failed;
    this.timestamp = timestamp;
    this.statusCode = statusCode;
    this.messages = messages;
    this.categories = categories;
    this.domainGrey = domainGrey;
    this.appCategory = appCategory;
    this.ttl = ttl;
    this.ignored = ignored;
    this.sndt = notifyHuman;
    this.sndnr = notifyMl;
    this.id = id;

    this.smsClustering = (smsClusterRoot != null) ? new SmsClusteringResponse(smsClusterRoot) : null;
    this.smsClusterRoot = smsClusterRoot;
  }

  private UrlCheckerResponse(Parcel in) {
    // Java evaluates these arguments left to right, so the reads consume the Parcel in
    // writeToParcel's order. That order is failed, timestamp, status, messages, categories,
    // domainGrey, appCategory, ttl, ignored, sndt, sndnr, id, then cluster JSON. Reordering either
    // side shifts every later field.
    this(
            in.readByte() != 0,
            in.readLong(),
            in.readInt(),
            in.createStringArray(),
            in.createStringArray(),
            in.readByte() != 0,
            in.readString(),
            in.readInt(),
            in.readByte() != 0,
            in.readByte() != 0,
            in.readByte() != 0,
            in.readString(),
            JsonUtils.parse(in.readString()));
  }

  /**
   * Used when no server call is made: a whitelisted domain, an exempt link or a link whose source
   * gives no payload. The id is null here.
   */
  static UrlCheckerResponse empty() {
    return new UrlCheckerResponse(
        false,
        SystemClock.elapsedRealtime(),
        0,
        new String[0],
        new String[0],
        false,
        "",
        0,
        false,
        false,
        false,
        null,
        null);
  }

  static UrlCheckerResponse fromJson(JSONObject result) {
    // A null reply gives failed=true, timestamp 0 and ttl 300. checkUrl stops on a failed result
    // without applying or caching it.
    if (result == null) {
      return new UrlCheckerResponse(
          true,
          0,
          0,
          new String[0],
          new String[0],
          false,
          "",
          300,
          false,
          false,
          false,
          null,
          null);
    }

    return new UrlCheckerResponse(
        false,
        SystemClock.elapsedRealtime(),
        result.optInt("status_code", 0),
        JsonUtils.getStringArray(result, "status_message"),
        JsonUtils.getStringArray(result, "categories"),
        result.optBoolean("domain_grey", false),
        result.optString("app_category", ""),
        result.optInt(
            "ttl", 300),
        result.has("ignore"),
        result.has("sndt"),
        result.has("sndnr"),
        result.optString("_id"),
        result.optJSONObject("sms_c"));
  }

  public boolean isFailed() {
    return failed;
  }

  public String getAppCategory() {
    return appCategory;
  }

  public String[] getCategories() {
    return categories;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || UrlCheckerResponse.class != obj.getClass()) {
      return false;
    }
    UrlCheckerResponse that = (UrlCheckerResponse) obj;
    // The timestamp is part of equality, so two checks of the same link at different times are not
    // equal. smsClustering and smsClusterRoot are not compared.
    return this.failed == that.failed
        && this.timestamp == that.timestamp
        && this.statusCode == that.statusCode
        && this.domainGrey == that.domainGrey
        && this.ttl == that.ttl
        && this.ignored == that.ignored
        && this.sndt == that.sndt
        && this.sndnr == that.sndnr
        && Arrays.equals(this.messages, that.messages)
        && Arrays.equals(this.categories, that.categories)
        && Objects.equals(this.appCategory, that.appCategory)
        && Objects.equals(this.id, that.id);
  }

  SmsClusteringResponse getSmsClustering() {
    return smsClustering;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public String[] getMessages() {
    return messages;
  }

  @Override
  public int hashCode() {
    // Hashes the same scalar fields equals compares, then folds in both arrays by content with
    // factor 31.
    return (Objects.hash(
                    failed,
                    timestamp,
                    statusCode,
                    domainGrey,
                    ttl,
                    ignored,
                    sndt,
                    sndnr,
                    appCategory,
                    id)
                * 31
            + Arrays.hashCode(messages))
        * 31
        + Arrays.hashCode(categories);
  }

  String getId() {
    return id;
  }

  public boolean isDomainGrey() {
    return domainGrey;
  }

  boolean isExpired() {
    // A ttl of 0 turns expiry off.
    if (ttl == 0) {
      return false;
    }

    // The cast to long keeps ttl times 1000 from overflowing int. With ttl 300, the result expires
    // once more than 300000 ms have passed since the timestamp. A failed result with timestamp 0
    // therefore counts as expired 300 s after boot.
    return SystemClock.elapsedRealtime() - timestamp > (long)ttl * 1000;
  }

  public boolean isIgnored() {
    return ignored;
  }

  boolean isSndt() {
    return sndt;
  }

  boolean isSndnr() {
    return sndnr;
  }

  @Override
  public String toString() {
    return super.toString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeByte((byte) (failed ? 1 : 0));
    out.writeLong(timestamp);
    out.writeInt(statusCode);
    out.writeStringArray(messages);
    out.writeStringArray(categories);
    out.writeByte((byte) (domainGrey ? 1 : 0));
    out.writeString(appCategory);
    out.writeInt(ttl);
    out.writeByte((byte) (ignored ? 1 : 0));
    out.writeByte((byte) (sndt ? 1 : 0));
    out.writeByte((byte) (sndnr ? 1 : 0));
    out.writeString(id);

    // Stored as JSON text, or null when absent. The Parcel constructor parses it back with
    // JsonUtils.parse.
    out.writeString(smsClusterRoot != null ? smsClusterRoot.toString() : null);
  }
}
