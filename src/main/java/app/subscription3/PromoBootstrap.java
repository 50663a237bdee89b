/*
 * Turns a bootstrap token from a partner into a stored trial id. requestBootstrap needs the
 * partner permission; it reads a token from the partner content provider, saves it in preferences
 * and redeems it on a new thread. startBootstrap redeems a caller's token on an AsyncTask and
 * reports the result code to a BootstrapListener. Both paths use fetchSubscription, which sends a
 * JSON-RPC retrieve call and passes the entry whose app id matches this app to saveTrialId. While
 * a token is stored, requestBootstrap returns early; saveTrialId clears it after a success.
 */
package app.subscription3;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.attrs.AppServices;
import app.attrs.CrashReporter;
import app.cloud2.CloudCommWrapper;
import app.cloud2.CloudResponse;
import app.settings.ResponseParser;

import com.bd.android.shared.BDUtils;
import com.lantavia.security.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoBootstrap {

    private static final String TAG = "d";

    /**
     * doInBackground runs fetchSubscription off the main thread, and onPostExecute then delivers
     * the code on the main thread.
     */
    private class BootstrapTask extends AsyncTask<Void, Void, Integer> {
        private String bootstrapToken;
        private BootstrapListener listener;

        BootstrapTask(String bootstrap, BootstrapListener listener) {
            this.bootstrapToken = bootstrap;
            this.listener = listener;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Any code other than 200, including the negative local codes from fetchSubscription,
            // is logged and reported with a RuntimeException; the listener still receives the code
            // afterwards.
            if (result != 200) {
                CrashReporter reporter = new CrashReporter();
                reporter.log("error from bootstrap token: " + result);
                reporter.report(new RuntimeException("Error from bootstrap token"));
            }

            if (listener != null) {
                listener.onBootstrapResult(result);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return fetchSubscription(bootstrapToken);
        }
    }

    public static void requestBootstrap(final Context cntx) {
        if (ContextCompat.checkSelfPermission(cntx,
                "com.lantavia.promo.agent.permission") != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // saveTrialId clears the saved token on success; while one is present, the provider is not
        // queried again.
        if (AppServices.getPreferences().getBootstrapToken() != null) {
            return;
        }

        Uri contentUri = Uri.parse("content://com.lantavia.promo.agent.provider");
        ContentResolver resolver = cntx.getContentResolver();

        // A null MIME type stops here, before any query reaches the provider.
        String mime = resolver.getType(contentUri);
        if (mime == null) {
            return;
        }

        BDUtils.logDebug(TAG, "from_partner_" + mime);

        // The string "bootstrap" goes to the provider as the selection, and only the first column
        // of the first row is read as the token.
        Cursor cursor = resolver.query(contentUri, null, "bootstrap", null, null);
        if (cursor == null) {
            return;
        }

        if (cursor.moveToFirst()) {
            final String token = cursor.getString(0);
            // A null or empty token is dropped without saving, and this early return closes the
            // cursor itself because the shared close below is skipped.
            if (token == null || token.length() == 0) {
                cursor.close();
                return;
            }

            // The token is saved before the network call, so a failed redeem keeps it, and later
            // requestBootstrap calls stop at the check above.
            AppServices.getPreferences().setBootstrapToken(token);

            BDUtils.logDebug(TAG, "Saved bootstrap token");

            (new Thread(new Runnable() {
                @Override
                public void run() {
                    // The result code is discarded here; unlike startBootstrap, no listener call
                    // and no crash report follow a failure.
                    fetchSubscription(token);
                }
            })).start();
        }

        cursor.close();
    }

    /**
     * Returns 200 when a trial id is saved, the HTTP status when it isn't 200, a parsed server
     * code when a 200 response has no result object, -108 when no matching app or trial id is
     * found, and -101 when no response arrives.
     */
    private static int fetchSubscription(String bootstrap) {
        CloudCommWrapper cloudWrapper = new CloudCommWrapper();

        JSONObject params = new JSONObject();
        try {
            params.put("bootstrap_token", bootstrap);
        } catch (JSONException e) {
            //shouldn't ever happen
        }

        CloudResponse response = cloudWrapper.sendJsonRpc ("connect/app_bootstrap", "retrieve", params, null);
        if (response != null) {

            int statusCode = response.getStatusCode();
            if (statusCode == 200) {
                JSONObject jsonObject = response.getResultObject();
                if (jsonObject != null) {
                    // A missing format_version counts as 1.0; any version other than 1.0 or 2.0
                    // falls through to -108.
                    String formatVersion = jsonObject.optString("format_version", "1.0");

                    switch (formatVersion) {
                        case "1.0":
                            String appId = jsonObject.optString("app_id");
                            if (AppConfig.fullConnectAppId.equals(appId))
                                return saveTrialId(jsonObject);
                            break;

                        case "2.0":
                            JSONArray array = jsonObject.optJSONArray("apps");
                            if (array != null) {
                                // Only the first entry whose app_id matches is used; if it lacks a
                                // trial id, saveTrialId returns -108 at once and later entries are
                                // not checked.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.optJSONObject(i);
                                    if (obj != null) {
                                        String id = obj.optString("app_id");
                                        if (AppConfig.fullConnectAppId.equals(id))
                                            return saveTrialId(obj);
                                    }
                                }
                            }
                            break;
                    }
                    return -108;
                }

                // parse error from the server response
                return ResponseParser.parseResultCode(response);
            }
            return statusCode;
        }

        return -101;
    }

    /**
     * Saves app_data.trial_id and clears the bootstrap token, returning 200; a missing app_data or
     * an empty trial id returns -108 and leaves the token in place.
     */
    private static int saveTrialId(JSONObject jsonObject) {
        JSONObject appData = jsonObject.optJSONObject("app_data");
        if (appData != null) {
            String trialId = appData.optString("trial_id");
            if (!TextUtils.isEmpty(trialId)) {
                AppServices.getPreferences().setTrialId(trialId);
                AppServices.getPreferences().setBootstrapToken(null);

                if (BDUtils.isLogEnabled())
                    Log.d(TAG, "Saved trial key");

                return 200;
            }
        }

        return -108;
    }

    /**
     * A new task is built on every call because an AsyncTask instance can run only once, and
     * execute must be called from the main thread.
     */
    public void startBootstrap(String bootstrap, BootstrapListener listener) {
        BootstrapTask task = new BootstrapTask(bootstrap, listener);
        task.execute();
    }

    public interface BootstrapListener {
        void onBootstrapResult(int code);
    }
}
