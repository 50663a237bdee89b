/*
 * Immutable status code and message list for SMS clustering. It is built from a JSON object nested
 * in a URL check reply, or restored from a Parcel. UrlCheckerResponse creates it when the reply
 * carries an sms_c object, and the alert checker later attaches it to SMS alerts. Equality and
 * hashing compare the message array by content.
 */
package com.lantavia.zenlavex.velroro;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Objects;

import org.json.JSONObject;

import json.JsonUtils;

public class SmsClusteringResponse implements Parcelable {
  public static final Creator<SmsClusteringResponse> CREATOR =
      new Creator<SmsClusteringResponse>() {
        @Override
        public SmsClusteringResponse createFromParcel(Parcel in) {
          return new SmsClusteringResponse(in);
        }

        @Override
        public SmsClusteringResponse[] newArray(int size) {
          return new SmsClusteringResponse[size];
        }
      };

  private final int status;
  private final String[] messages;

  SmsClusteringResponse(JSONObject result) {
    // A missing status_code becomes 0.
    this(result.optInt("status_code", 0), JsonUtils.getStringArray(result, "status_message"));
  }

  private SmsClusteringResponse(Parcel in) {
    // Field order must match writeToParcel: the int first, then the string array.
    this(in.readInt(), in.createStringArray());
  }

  private SmsClusteringResponse(int status, String[] messages) {
    this.status = status;
    this.messages = messages;
  }

  /**
   * Status 0 with a zero-length message array rather than null.
   */
  public static SmsClusteringResponse empty() {
    return new SmsClusteringResponse(0, new String[0]);
  }

  public int getStatus() {
    return status;
  }

  public String[] getMessages() {
    return messages;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    SmsClusteringResponse that = (SmsClusteringResponse) obj;
    // Arrays.equals compares the messages element by element, so two separately parsed responses
    // with the same strings are equal.
    return this.status == that.status && Arrays.equals(this.messages, that.messages);
  }

  @Override
  public int hashCode() {
    // Mixes in the array contents, so any two responses equal under equals also hash the same.
    return Objects.hash(status) * 31 + Arrays.hashCode(messages);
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
    out.writeInt(status);
    // writeStringArray followed by createStringArray on the read side restores null as null and
    // keeps element order.
    out.writeStringArray(messages);
  }
}
