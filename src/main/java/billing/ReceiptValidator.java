/*
 * Validates a Google Play purchase receipt by sending its signed data and signature to the cloud
 * subscriptions_google JSON-RPC endpoint. It skips the request when ValidationCache holds the same
 * signed data within its window. validate is the entry point. verifyWithCloud builds the request
 * with login parameters for the app id that getProductKey finds from the receipt's productId.
 * Results carry a success flag and, when the cloud returns one, a service id.
 */
package billing;

import android.text.TextUtils;

import app.cloud2.CloudCommWrapper;
import app.cloud2.CloudResponse;
import app.result.ReportResult;

import com.bd.android.connect.login.ConnectLoginHelper;
import com.bd.android.shared.BDUtils;
import com.lantavia.security.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class ReceiptValidator {
    /**
     * Returns null when the signed data is not JSON. A productId found in no set falls back to the
     * full Connect app id; a com.lantavia.vpn.1m receipt maps to the VPN app id.
     */
    private static String getProductKey(String signedData) {
        JSONObject js;
        String productId;

        try {
            js = new JSONObject(signedData);
            productId = js.optString("productId");
        } catch (JSONException e) {
            return null;
        }

        for (String key : SkuLists.skuMap.keySet()) {
            if (SkuLists.skuMap.get(key).contains(productId)) {
                return key;
            }
        }
        // default return value
        return AppConfig.fullConnectAppId;
    }

    static ReportResult<Boolean, String> validate(final String signedData, final String signature, boolean force) {
        // Empty data or signature fails without touching the cache or network.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return ReportResult.of(false, null);
        }

        // A cache hit returns success with no service id, because only the fact of success is
        // cached.
        if (!force && ValidationCache.isCached(signedData)) {
            BDUtils.logDebug("IABUtil/Security bill",
                    "ValidationCache contains signedData => no request to Connect");
            return ReportResult.of(true, null);
        }
        BDUtils.logDebug("IABUtil/Security bill",
                "ValidationCache expired for signedData => continue with Connect request");

        ReportResult<Boolean, String> result = verifyWithCloud(signedData, signature);
        // Only successes are cached, so a failed receipt goes to the cloud again on the next call.
        if (result.success != null && result.success) {
            ValidationCache.store(signedData);
            return ReportResult.of(true, result.data);
        }
        return ReportResult.of(false, null);
    }

    private static ReportResult<Boolean, String> verifyWithCloud(final String signedData, final String signature) {
        BDUtils.logDebug("IABUtil/Security bill", "setting up verification");

        JSONObject body = new JSONObject();
        try {
            body.put("data", signedData);
            body.put("sign", signature);
        } catch (JSONException e) {
            body = null;
        }

        String productKey = getProductKey(signedData);

        JSONObject extraInfo = ConnectLoginHelper.buildLoginParams(productKey);

        // A JSON error while building the body, or null login parameters, fails without a request.
        if (body != null && extraInfo != null) {
            CloudCommWrapper wrapper = new CloudCommWrapper();
            CloudResponse response = wrapper.sendJsonRpc("connect/subscriptions_google",
                    "android_subscription", body, extraInfo);

            if (response != null) {
                int httpCode = response.getStatusCode();

                if (httpCode != HttpURLConnection.HTTP_OK) {
                    BDUtils.logDebug("IABUtil/Security bill", "Got HTTP error code: " + httpCode);
                    return ReportResult.of(false, null);
                }

                if (response.getErrorJson() != null) {
                    BDUtils.logDebug("IABUtil/Security bill", "Got error response code: " + response.toString());
                    return ReportResult.of(false, null);
                } else {
                    JSONObject rpcResponse = response.getResultObject();

                    if (rpcResponse == null) {
                        BDUtils.logDebug("IABUtil/Security bill", "Got error response code rpcResponse is null");
                        return ReportResult.of(false, null);
                    }

                    // A string status such as no_subscription is not numeric, so optInt gives -1
                    // and the string check below decides.
                    int status = rpcResponse.optInt("status", -1);

                    String serviceId = rpcResponse.optString("service_id");

                    if (status == 0) {
                        BDUtils.logDebug("IABUtil/Security bill", "SUCCESSFUL VALIDATING PURCHASE AT CLOUD!");
                        // An empty service_id becomes null data.
                        return ReportResult.of(true, !TextUtils.isEmpty(serviceId) ? serviceId : null);
                    } else if (rpcResponse.optString("status")
                            .equals("no_subscription")) {
                        BDUtils.logDebug("IABUtil/Security bill",
                                "SUCCESSFUL VALIDATING PURCHASE AT CLOUD WITH NO_SUBSCRIPTION RESPONSE!");
                        // A no_subscription reply counts as valid, so validate caches it too.
                        return ReportResult.of(true, null);
                    } else {
                        BDUtils.logDebug("IABUtil/Security bill", "Got error rpcResponse status:" + status);
                        return ReportResult.of(false, null);
                    }
                }
            }
        }

        return ReportResult.of(false, null);
    }
}
