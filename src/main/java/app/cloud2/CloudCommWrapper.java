package app.cloud2;

import android.content.Context;
import android.os.AsyncTask;

import com.bd.android.shared.BDUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bd.android.shared.cloudguardian.CircuitBreaker;
import com.bd.android.shared.crash.ICrashReporter;
import time.Clock;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.util.Pair;

/**
 * Class for sending requests to a Cloud Comm server.
 * Generally speaking you should use one of these requests:
 * 	sendAsync - sends a JSONRPC call from an AsyncTask
 * 	sendRequest - performs the request on the calling thread (can lock the UI thread)
 * 	sendJsonRpc - sends the request as a JSONRPC call (can lock the UI thread)
 * 	sendJsonArray - sends JSONRPC calls as an array (can lock the UI thread)
 */
public class CloudCommWrapper {
    /**
     * Copy-on-write, so the for-each in uploadFileToServers walks a snapshot while refreshServers
     * or overrideServer replaces the list.
     */
    private volatile CopyOnWriteArrayList<String> servers = new CopyOnWriteArrayList<>();

    /**
     * Set by overrideServer, and cleared when it is given the default server. While true,
     * refreshServers does not query the dispatcher.
     */
    private boolean serversOverridden = false;


    private final CloudRequester dispatcher;
    private boolean enabled;

    /**
     * Static and shared by every instance. Until initializeWithListener runs it is null, and
     * reportError and reportMessage do nothing.
     */
    private static ICrashReporter errorListener;

    private static String appKey;
    /**
     * Taken from DispatchPrefs.peekInstance(), so initialize must run before any instance is
     * built; otherwise loadServers dereferences null.
     */
    private final DispatchPrefs prefs;

    /**
     * Creates a new instance of a Cloud CommWrapper class.
     *
     */
    public CloudCommWrapper() {
        //setenia in sharedpreferences se salveaza (json)
        prefs = DispatchPrefs.peekInstance();
        //daca la mine in shared preferences exista deja sa preia
        loadServers();
        // Created after loadServers so the dispatcher gets the stored list, or the default server
        // when none is stored.
        dispatcher = new CloudRequester();
        dispatcher.setServers(servers);
        setEnabled(true);
    }

    /**
     * Takes alternating key/value arguments whose keys must be Strings. An odd count returns an
     * empty object, and a JSONException stops filling and keeps the pairs added so far. Example:
     * ("a", 1, "b", 2) gives {"a":1,"b":2}.
     */
    private static JSONObject buildJsonObject(Object... args) {
        JSONObject json = new JSONObject();
        if(args.length % 2 != 0) {
            return new JSONObject();
        }
        try {
            for (int i = 0; i < args.length; i += 2) {
                json.put((String) args[i], args[i + 1]);
            }
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * Copies params into a new object, so the caller's object is never modified; the id is always
     * 1. Example: method "m", params {"a":1}, connectParams {"x":2} gives
     * {"id":1,"jsonrpc":"2.0","method":"m","params":{"a":1,"connect_source":{"x":2}}}.
     */
    private JSONObject buildRequest(String method, JSONObject params, JSONObject connectParams) {
        JSONObject json = new JSONObject();
        JSONObject modifiedParams = new JSONObject();

        try {
            json.put("id", 1);
            json.put("jsonrpc", "2.0");
            json.put("method", method);
        } catch (JSONException e) {
            // never happens
        }

        try {
            if (params != null && params.length() > 0) {
                Iterator<String> it = params.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    modifiedParams.put(key, params.get(key));
                }
            }
        } catch (JSONException e) {
            // never happens
        }

        try {
            if (connectParams != null && connectParams.length() > 0) {
                // Added after the copy, so this replaces any "connect_source" key the caller put
                // in params.
                modifiedParams.put("connect_source", connectParams);
            }
        } catch (JSONException e) {
            // never happens
        }

        // When both inputs are null or empty, the "params" member is left out entirely.
        if (modifiedParams.length() > 0) {
            try {
                json.put("params", modifiedParams);
            } catch (JSONException e) {
                // never happens
            }
        }

        return json;
    }

    /**
     * Puts connect_source before the caller's key/value args, so an args key "connect_source"
     * wins. An odd args count makes the combined list odd too, so params becomes {} and loses
     * connect_source as well.
     */
    private JSONObject buildBatchItem(JSONObject connectParams, String method, int i, Object... args) {
        List<Object> argsList = new ArrayList<>();
        argsList.add("connect_source");
        argsList.add(connectParams);
        argsList.addAll(Arrays.asList(args));

        JSONObject params = buildJsonObject(argsList.toArray());

        return buildJsonObject("jsonrpc", "2.0",
                "id", i,
                "method", method,
                "params", params);
    }

    /**
     * Initialize the communication channel.
     *
     * @param appContext the application's context
     */
    public static void initialize(Context appContext, String apiKey) {

        // Reset the circuit breaker
        CircuitBreaker.init();

        // Initialize user preference
        DispatchPrefs.getInstance(appContext);

        // Set the application API key
        appKey = apiKey;
    }

    public static void initializeWithListener(Context appContext, String apiKey, ICrashReporter listener) {
        initialize(appContext, apiKey);

        errorListener = listener;
    }

    /**
     * Afterwards the list is never empty. An unreadable stored list (null) or an empty one falls
     * back to the normalized default server.
     */
    private void loadServers() {
        List<String> serverList = prefs.getServerList();

        if(serverList == null) {
            servers = new CopyOnWriteArrayList<String>();
        } else {
            servers = new CopyOnWriteArrayList<String>(serverList);
        }

        if (servers.size() == 0) {
            servers.add(normalizeServerUrl(DispatchPrefs.peekInstance().getDefaultServer()));
        }
    }

    static void reportError(Throwable error) {
        if(errorListener != null) {
            errorListener.report(error);
        }
    }

    static void reportMessage(String message) {
        if(errorListener != null) {
            errorListener.log(message);
        }
    }

    // Tries each server in turn until one accepts the upload.
    private CloudResponse uploadFileToServers(String restUrl, File file, String fileName) {
        BDUtils.logDebug("DISPATCH", "BdCloudComm requestUploadFile() call...");
        // Stays null when the list is empty. When every server fails, the last server's response
        // is returned.
        CloudResponse serverResponse = null;

        for (String server : servers) {
            BDUtils.logDebug("DISPATCH", " Dispatch server, trying - " + server);
            String endpoint = UrlUtils.joinUrl(server, restUrl);
            serverResponse = CloudHttpClient.getInstance().upload(endpoint, file, fileName, enabled);

            // Only exactly 200 counts as accepted; any other code moves on to the next server.
            if (serverResponse.getStatusCode() != 200) {
                continue;
            }

            break;
        }

        return serverResponse;
    }

    static String normalizeServerUrl(String serverUrl) {
        if (serverUrl != null && !serverUrl.isEmpty()) {
            if (!serverUrl.startsWith("http")) {
                serverUrl = "https://" + serverUrl;
            }
            if (serverUrl.endsWith("/")) {
                serverUrl = serverUrl.substring(0, serverUrl.length() - 1);
            }
        } else {
            serverUrl = "https://cloud.example";
        }

        return serverUrl;
    }

    /**
     * If the dispatcher is enabled, an HTTP or HTTPS request is sent to a dispatcher
     * in order to retrieve the list of backup servers and their orders.
     * The dispatcher is queried only if the time since the last check to the dispatcher is
     * greater than a specified (fixed) value.
     */
    protected void refreshServers() {
        if (!enabled) {
            return;
        }
        if (!serversOverridden) {
            long lastRefreshTime = prefs.getLastRefreshTime();
            // The millisecond difference is divided by 1000 and compared with the interval in
            // seconds. With the default 3600 and a refresh 600000 ms ago, 600 < 3600, so nothing
            // is sent. Math.abs stops a clock set backwards from blocking refreshes.
            boolean alreadyRefreshed = (Math.abs(Clock.now() - lastRefreshTime) / 1000) < prefs.getBenchmarkInterval();
            if (alreadyRefreshed)
                return;

            BDUtils.logDebug("DISPATCH", "Servers set in BdCloudCommWrapper...");

            JSONObject json = new JSONObject();

            CloudResponse response = dispatcher.request("bdnc/config", json.toString());
            // Returning before setLastRefreshTime leaves the throttle open, so the next request
            // retries the dispatcher.
            if (response == null || response.getStatusCode() != 200) {
                return;
            }

            try {
                json = response.getJsonObject();
                if (json == null) {
                    return;
                }
                // getInt throws when benchmarkInterval is missing or not a number. The catch below
                // then leaves the servers and the refresh time unchanged.
                int benchmarkInterval = json.getInt("benchmarkInterval");
                BDUtils.logDebug("DISPATCH", " benchmarkInterval = " + benchmarkInterval);
                prefs.setBenchmarkInterval(benchmarkInterval);

                // Reset servers if response is OK
                JSONArray jsonArray = json.getJSONArray("servers");
                if (jsonArray != null) {
                    BDUtils.logDebug("DISPATCH", "Loading backup server list... ");
                    CopyOnWriteArrayList<String> newServers = new CopyOnWriteArrayList<String>();


                    // Keep the default server in the list
                    String defaultServer = normalizeServerUrl(DispatchPrefs.peekInstance().getDefaultServer());
                    // The default server always comes first, and the backups follow it.
                    if (!newServers.contains(defaultServer)) {
                        newServers.add(defaultServer);
                    }


                    List<String> serverList = new LinkedList<String>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String server = jsonArray.getString(i);
                        server = normalizeServerUrl(server);
                        if (!serverList.contains(server)) {
                            serverList.add(server);

                            BDUtils.logDebug("DISPATCH", " server = " + server);
                        }
                    }

                    // Only the backups are shuffled, giving a new order on each refresh while the
                    // default stays first.
                    Collections.shuffle(serverList);

                    newServers.addAll(serverList);
                    servers = newServers;

                    dispatcher.setServers(servers);

                    // Persisted so that a later instance's loadServers starts from this list.
                    prefs.saveServerList(servers);
                }

                prefs.setLastRefreshTime(Clock.now());
            } catch (JSONException e) {
                BDUtils.logError(
                        "DISPATCH",
                        " jsonException = " + e);
            }
        }
    }

    /**
     * Blocking request, suitable to use from async tasks.
     *
     * @param url The URL of the API.
     * @param file The file to be sent
     * @param fileName The file name
     * @return CloudResponse
     */
    public CloudResponse uploadFile(String url, File file, String fileName) {
        refreshServers();
        CloudResponse result = uploadFileToServers(url, file, fileName);

        return result;
    }

    /**
     * Sends a JSONRPC call.
     *
     * @param url The URL of the API to call. Ex: "quarantine/v1".
     * @param method The JSONRPC method to call.
     * @param params JSONRPC parameters.
     * @param connectSource JSONRPC connect source value for identification.
     * @return A JSONRPC response.
     */
    public CloudResponse sendJsonRpc(String url, String method, JSONObject params, JSONObject connectSource) {
        refreshServers();

        JSONObject json = buildRequest(method, params, connectSource);

        CloudResponse result = dispatcher.request(url, json.toString());

        return result;
    }

    /**
     * Sends as many JSONRPC calls as specified in the parameters in one shot.
     *
     * @param url The URL of the API to call, eg "quarantine/v1".
     * @param jsonRpcs Complete JSONRPC object array.
     * @return A CloudResponse object containing the results of the JSONRPC methods.
     */
    public CloudResponse sendJsonArray(String url, JSONArray jsonRpcs, String servers) {
        refreshServers();

        // The servers argument shadows the field and is passed to dispatch unchanged.
        CloudResponse result = dispatcher.dispatch(url, jsonRpcs.toString(), servers);

        return result;
    }

    /**
     * Sends a request synchronously.
     *
     * @param method The URL of the API.
     * @param obj The JSON object to be sent.
     * @return A CloudResponse object containing the results of the request.
     */
    public CloudResponse sendRequest(String method, JSONObject obj) {
        refreshServers();

        CloudResponse response = dispatcher.request(method, obj.toString());

        return response;
    }

    /**
     * refreshServers and the request run in doInBackground, off the calling thread. The callback
     * is invoked from onPostExecute on the main thread.
     */
    private class PostTask extends AsyncTask<Void, Void, CloudResponse> {
        private String url;
        private String body;
        private ResponseCallback callback;

        public PostTask(String url, String body, ResponseCallback callback) {
            this.url = url;
            this.body = body;
            this.callback = callback;
        }

        @Override
        protected CloudResponse doInBackground(Void... params) {
            refreshServers();
            return dispatcher.request(url, body);
        }

        @Override
        protected void onPostExecute(CloudResponse result) {
            if (callback != null) {
                callback.onResponse(result);
            }
        }


    }

    public interface ResponseCallback {
        void onResponse(CloudResponse result);
    }

    public void sendAsync(String url, String method, JSONObject params, JSONObject connectSource, ResponseCallback callback) {
        JSONObject json = buildRequest(method, params, connectSource);

        new PostTask(url, json.toString(), callback).execute(null, null);
    }

    /**
     * Sends a JSONRPC call using batch.
     *
     * @param url The URL of the API to call. Ex: "quarantine/v1".
     * @param connectSource JSONRPC connect source value for identification.
     * @param subrequests JSONRPC subrequests list.
     * @return A JSONRPC response.
     */
    public CloudResponse sendBatch(String url, JSONObject connectSource, List<Pair<String, Object[]>> subrequests) {
        // Batch ids run 1, 2, 3, ... in list order. Each entry's first is the method, and its
        // second holds the key/value args.
        refreshServers();

        JSONArray json = new JSONArray();

        int i = 1;
        Iterator<Pair<String, Object[]>> it = subrequests.iterator();
        while(it.hasNext()) {
            Pair<String, Object[]> entry = it.next();
            json.put(
                buildBatchItem(
                    connectSource,
                    entry.first,
                    i++,
                    entry.second
                )
            );
        }

        CloudResponse result = dispatcher.request(url, json.toString());

        return result;
    }

    /**
     * Sets the server to a fixed value, disregarding the servers returned by the dispatcher.
     * @param server server to be used for this BdCloudCommWrapper
     */
    public void overrideServer(String server) {
        //not change the default server
        if (DispatchPrefs.peekInstance().getDefaultServer().equals(server)) {
            // Pinning the default server drops an earlier override and goes back to the stored
            // list. The comparison uses the raw default string, not the normalized one.
            if (serversOverridden) {
                serversOverridden = false;
                loadServers();
                dispatcher.setServers(servers);
            }
            return;
        }
        // The server is stored as given, without normalizeServerUrl. It is not saved to
        // preferences, so a new instance loads the stored list again.
        serversOverridden = true;
        servers = new CopyOnWriteArrayList<>(Collections.singletonList(server));
        dispatcher.setServers(servers);
    }

    /**
     * Enables or disables the built in retry/backup server mechanism.
     *
     * @param enable enables or disables the feature
     */
    public void setEnabled(boolean enable) {
        // Also decides whether refreshServers runs, and is passed to every upload.
        this.enabled = enable;
        dispatcher.setRetryEnabled(enable);
    }

    /**
     * Returns the request's user agent.
     * @return user agent as a string
     */
    public static String getUserAgent() {
        Context appContext = DispatchPrefs.peekInstance().getContext();

        return UrlUtils.userAgent(appContext);
    }

    /**
     * Returns the API key.
     * @return api key as a string
     */
    public static String getApiKey() {
        return appKey;
    }

    /**
     * Returns the generated client UUID.
     *
     * @return client UUID as a string
     */
    public static String getClientUuid() {
        return DispatchPrefs.peekInstance().getClientUuid();
    }

    /**
     * Uploads an image to the specified permanent URL and returns the server's response.
     *
     * @param url Permanent URL where the image should be uploaded.
     * @param file The file to be uploaded.
     *
     * @return A CloudResponse containing the server's response
     *     corresponding to the posted image.
     */
    public CloudResponse uploadFileDirect(String url, File file) {
        // Skips refreshServers and the server list; url is used as given.
        return CloudHttpClient.getInstance().upload(url, file, null, enabled);
    }
}
