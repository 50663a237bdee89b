/*
 * Static helpers for the URL-scanning flow: checking the license before work starts, normalising
 * and validating URLs, extracting the domain, turning the cloud JSON reply into integer status
 * codes and category names, and reporting results. Both results and errors reach listeners as a
 * ResultInfo inside a local broadcast with the URL_SCAN_RESULT action. sendErrorBroadcast fills
 * only the connection code and URL before handing off to sendBroadcast.
 */
package com.lantavia.websecurity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.SharedUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lantavia.websecurity.model.LicenseActivatorImpl;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    static boolean canStart(Context context){
        // Any value other than 200 is broadcast as the error code with no URL, and the caller is
        // told not to start.
        int result = LicenseActivatorImpl.INSTANCE.CanStartSDK();
        if (200 != result) {
            // send broadcast error
            sendErrorBroadcast(context, result, null);
            return false;
        }

        return true;
    }

    /**
     * Method that URL-decodes the text as UTF-8
     * @param text string that comes from url
     * @return decoded URL
     */
    static String decodeString(String text) {
        String finalText;
        try {
            // The text is percent-encoded first so the decode below only sees escape sequences;
            // one encoded sequence is then removed in both hex letter cases, because replaceAll
            // matches case-sensitively.
            String encodedUrl = Uri.encode(text);
            encodedUrl = encodedUrl.replaceAll("%e2%80%8e", "");
            encodedUrl = encodedUrl.replaceAll("%E2%80%8E", "");

            finalText = URLDecoder.decode(encodedUrl, "UTF-8");
            // After decoding, spaces become '+' and apostrophes are re-escaped; for example a'b c
            // is encoded to a'b%20c, decoded to a'b c, and returned as a%27b+c.
            finalText = finalText.replace(" ", "+");
            finalText = finalText.replace("'", "%27");
        } catch (UnsupportedEncodingException e) {
            // null is returned only when UTF-8 is reported as unsupported.
            finalText = null;
            BDUtils.logDebugError(TAG, "WebSecuritySDK - AccessibilityUtils - decodeString: " + text + ". Error: " + Log.getStackTraceString(e));
        }
        return finalText;
    }

    /**
     * Reads the categories returned by the cloud for an URL
     * @param response JSON received from server
     * @return list of categories, empty if none
     */
    static ArrayList<String> getCategoriesForUrl(JSONObject response) {
        ArrayList<String> categories = new ArrayList<>();
        // A missing or non-array categories key gives an empty list rather than null.
        JSONArray jsonCategories = response.optJSONArray("categories");
        if (jsonCategories == null) {
            return categories;
        }
        for (int i = 0; i < jsonCategories.length(); i++) {
            String category = jsonCategories.optString(i, null);
            if (category != null) {
                categories.add(category);
            }
        }
        return categories;
    }

    /**
     * Method that returns the domain from entered url
     * @return domain
     */
    static String getDomainFromUrl(String url) {
        String domain = "";
        try {
            int startIndex = url.indexOf("//www.");
            if (startIndex != -1) {
                domain = url.substring(startIndex + 6);
                int endIndex = domain.indexOf("/");
                if (endIndex != -1)
                    domain = domain.substring(0, endIndex);
            } else {
                startIndex = url.indexOf("//");
                if (startIndex != -1) {
                    domain = url.substring(startIndex+2);
                    int endIndex = domain.indexOf("/");
                    if (endIndex != -1)
                        domain = domain.substring(0, endIndex);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            domain = "";
            BDUtils.logDebugError(TAG, "WebSecuritySDK - AccessibilityUtils - getDomainFromUrl: " + Log.getStackTraceString(e));
        }
        return domain;
    }

    /**
     * Same list that status_code 0 produces in getStatusUrl; WebSecurity uses it when a URL is
     * answered from the whitelist.
     */
    static ArrayList<Integer> getResultCleanUrl() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(1);
        return list;
    }

    /**
     * Parses JSON received from server and returns the corresponding constants
     * for URL status.
     * @return arrayList containing constants
     */
    static ArrayList<Integer> getStatusUrl(JSONObject jsonURlStat) {
        ArrayList<Integer> list = new ArrayList<>();

        try {
            if (jsonURlStat.has("status_code")) {
                // Code 0 maps to [1], code 1 scans status_message for keywords, and any other code
                // or a missing status_code gives an empty list.
                switch (jsonURlStat.getInt("status_code")) {

                    case 0:
                        list.add(1);
                        break;
                    case 1:
                        // Each keyword found adds its own number; matching is by case-sensitive
                        // substring, and the output order follows these checks rather than the
                        // message, so both "malware,phishing" and "phishing malware" give [4, 5].
                        String statusMessage = jsonURlStat.optString("status_message", null);
                        if (statusMessage!=null) {
                            if (statusMessage.contains("fraud")) {
                                list.add(6);
                            }
                            if (statusMessage.contains("spam")) {
                                list.add(7);
                            }
                            if (statusMessage.contains("malware")) {
                                list.add(4);
                            }
                            if(statusMessage.contains("phishing")){
                              list.add(5);
                            }
                            if (statusMessage.contains("untrusted")) {
                                list.add(3);
                            }
                            if (statusMessage.contains("pua")) {
                                list.add(9);
                            }
                            if (statusMessage.contains("miner")) {
                                list.add(8);
                            }
                            if (statusMessage.contains("malvertising")) {
                                list.add(10);
                            }
                        }
                        break;
                    default:
                }
            }
        } catch (JSONException e) {
            // A status_code that is not an integer ends up here, and the list is returned empty.
            BDUtils.logDebugError(TAG, "WebSecuritySDK - AccessibilityUtils - getStatusUrl: " + Log.getStackTraceString(e));
        }
        return list;
    }

    static boolean isBrowserInstalled(Context context, String browserPackageName) {
        return SharedUtils.isAppInstalled(context, browserPackageName);
    }

    public static boolean isValidUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://") || url.startsWith("http%3A%2F%2F") || url.startsWith("https%3A%2F%2F");
    }

    /**
     * Sends a broadcast with the URL scan result
     */
    synchronized static void sendBroadcast(Context context, ResultInfo urlObj){
        // Being static synchronized, concurrent senders are serialized on the Utils class; the
        // ResultInfo travels as a Serializable extra through LocalBroadcastManager, so only
        // receivers in this app process get it.
        Intent intent = new Intent(WebSecurityIntent.INTENT_ACTION.URL_SCAN_RESULT);
        intent.putExtra(WebSecurityIntent.INTENT_XTRAS.URL_RESULT, urlObj);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    static void sendErrorBroadcast(Context context, int errorCode, String url){
        ResultInfo urlObj = new ResultInfo();
        urlObj.resultConnection = errorCode;
        // A null resultUrl, with categories also left null, marks the broadcast as an error;
        // resultConnection holds the code.
        urlObj.resultUrl = null;
        urlObj.sUrl = url;

        Utils.sendBroadcast(context, urlObj);
    }
}
