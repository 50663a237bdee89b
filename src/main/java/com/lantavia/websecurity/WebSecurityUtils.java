/*
 * Static helpers for URL scanning: checking the core SDK status, normalising URLs and extracting
 * their domains, and parsing categories and status codes from scan JSON. Results and errors go out
 * as a UrlScanResult on one local broadcast action.
 */
package com.lantavia.websecurity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.ServiceController;
import com.bd.android.shared.SharedUtils;

import urlscan.UrlScanResult;

import broadcast.LocalBroadcast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSecurityUtils {

  private static final String TAG = "c";

  /**
   * Any status other than 200 is broadcast as an error result with no URL.
   */
  static boolean isSdkStatusOk(Context context) {

    int errorCode = ServiceController.getInstance().getStatusCode();

    if (200 != errorCode) {
      broadcastError(context, errorCode, null);
      return false;
    }
    return true;
  }

  static String decodeUrl(String urlDecoded) {
    String urlEncoded = null;
    try {
      urlEncoded = Uri.encode(urlDecoded).toLowerCase(Locale.ENGLISH).replaceAll("%e2%80%8e", "");
      urlEncoded = URLDecoder.decode(urlEncoded, "UTF-8");
      urlEncoded = urlEncoded.replace(" ", "+");
      urlEncoded = urlEncoded.replace("'", "%27");
    } catch (UnsupportedEncodingException ex) {
      BDUtils.logError(TAG, "WebSecuritySDK - AccessibilityUtils - decodeString: "
          + urlDecoded + ". Error: " + Log.getStackTraceString(ex));
      urlEncoded = null;
    }
    return urlEncoded;
  }

  static ArrayList<String> parseCategories(JSONObject json) {
    ArrayList<String> categories = new ArrayList<>();

    JSONArray array = json.optJSONArray("categories");
    // A missing or non-array "categories" gives an empty list, and null entries are skipped.
    if (array == null) return categories;

    for (int index = 0; index < array.length(); index++) {
      String category = array.optString(index, null);
      if (category != null) categories.add(category);
    }
    return categories;
  }

  static String getDomainFromUrl(String url) {
    String result = "";
    try {
      String temp;
      int i = url.indexOf("//www.");
      if (i != -1) {
        temp = url.substring(i + 6);
        int end = temp.indexOf("/");
        result = end != -1 ? temp.substring(0, end) : temp;
      } else {
        i = url.indexOf("//");
        if (i != -1) {
          temp = url.substring(i + 2);
          int end = temp.indexOf("/");
          result = end != -1 ? temp.substring(0, end) : temp;
        }
      }
    } catch (IndexOutOfBoundsException ex) {
      BDUtils.logError(TAG, "WebSecuritySDK - AccessibilityUtils - getDomainFromUrl: "
          + Log.getStackTraceString(ex));
    }
    return result;
  }

  static ArrayList<Integer> defaultStatusCodes(){
    ArrayList<Integer> statusCodes = new ArrayList<>();
    statusCodes.add(1);
    return statusCodes;
  }

  /**
   * Missing "status_code" gives an empty list. Code 0 gives [1]. Code 1 maps each keyword found in
   * status_message to a code in fixed order, so "malware phishing" gives [4, 5]; the matches are
   * case-sensitive, and any other code gives an empty list.
   */
  static ArrayList<Integer> parseStatusCodes(JSONObject json) {

    ArrayList<Integer> statusCodes = new ArrayList<>();

    try {
      if (!json.has("status_code")) return statusCodes;
      int statusCode = json.getInt("status_code");

      switch (statusCode) {
        case 0:
          statusCodes.add(1);
          break;
        case 1:
          String statusMessage = json.optString("status_message", null);
          if (statusMessage == null) break;
          if (statusMessage.contains("fraud")) statusCodes.add(6);
          if (statusMessage.contains("spam")) statusCodes.add(7);
          if (statusMessage.contains("malware")) statusCodes.add(4);
          if (statusMessage.contains("phishing")) statusCodes.add(5);
          if (statusMessage.contains("untrusted")) statusCodes.add(3);
          if (statusMessage.contains("pua")) statusCodes.add(9);
          if (statusMessage.contains("miner")) statusCodes.add(8);
        default:
          break;
      }
    } catch (JSONException ex) {
      BDUtils.logError(TAG, "WebSecuritySDK - AccessibilityUtils - getStatusUrl: "
          + Log.getStackTraceString(ex));
    }
    return statusCodes;
  }

  public static boolean isHttpUrl(String url) {
    return url.startsWith("http://") || url.startsWith("https://") ||
        url.startsWith("http%3A%2F%2F") || url.startsWith("https%3A%2F%2F");
  }

  static synchronized void broadcastResult(Context context, UrlScanResult result) {
    Intent intent = new Intent("com.lantavia.websecurity.URL_SCAN_RESULT");
    intent.putExtra("URL_RESULT", result);
    LocalBroadcast.getInstance(context).sendBroadcast(intent);
  }

  /**
   * A null categories list together with the error code is what marks the result as an error.
   */
  static void broadcastError(Context context, int errorCode, String url) {
    UrlScanResult result = new UrlScanResult();
    result.errorCode = errorCode;
    result.categories = null;
    result.url = url;
    broadcastResult(context, result);
  }

  static boolean isAppInstalled(Context context, String pkgName) {
    // Reports whatever SharedUtils.isPackageEnabled returns for the package.
    return SharedUtils.isPackageEnabled(context, pkgName);
  }
}
