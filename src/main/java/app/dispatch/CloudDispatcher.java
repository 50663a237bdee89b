package app.dispatch;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.velroro.BdCloudComm;
import com.lantavia.lambada.shared.velroro.InternetConnectionException;
import com.lantavia.lambada.shared.context.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bdnc.BdncResource;
import app.evrovio.Logger;
import app.sdk.SdkInfo;
import reporting.ErrorReporter;
import time.Clock;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Client used to post data to the cloud, with optional fallback to backup servers.
 */
public class CloudDispatcher {

    /**
     * Class uses a separate instance of {@link CloudDispatcher} for each value of URL used.
     * The clients variable represents the global list of existing clients.
     */
    private static final HashMap<String, CloudDispatcher> clients = new HashMap<>();

    /**
     * Value representing the current active context used to perform operations
     */
    private final AppContext context;

    /**
     * Value representing the api end point used by the requests.
     */
    private final String baseUrl;

    /**
     * Value that toggles the usage of backup servers.
     */
    private final boolean useBackupServers;

    /**
     * Value representing the http client used to perform requests to the server.
     */
    private final OkHttpClient httpClient;

    /**
     * Value representing the backup servers.
     */
    private final List<String> serverList;

    /**
     * Target used to query the backup server list.
     */
    private final BdncResource cache;

    private final Logger logger;

    private final String tag;

    /**
     *
     * @param context the active app context
     * @param baseUrl the api end point
     * @param useBackupServers value indicating the usage of backup servers for failed requests
     */
    private CloudDispatcher(AppContext context, String baseUrl, boolean useBackupServers) {
        this.cache = new BdncResource();
        this.logger = Logger.getInstance();
        this.tag = logger.getTag(this);

        this.context = context;
        this.baseUrl = baseUrl;
        this.useBackupServers = useBackupServers;
        // All three timeouts on the HTTP client builder are set to 15 seconds.
        this.httpClient = new OkHttpClient
                .Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
        try {
            // A missing client ID is reported but does not abort construction; requestJson keeps
            // returning null until BdCloudComm provides one.
            fetchClientId(); //Reports early if BdCloudComm was not initialized
        } catch (NullPointerException e) {
            ErrorReporter.getInstance().report(e);
        }

        // Seeded from preferences so backup servers survive restarts. It is a synchronized list
        // because refreshServers replaces its contents while postJsonWithRetries copies it.
        List<String> serverList = Collections.synchronizedList(new ArrayList<>(getSavedServers()));
        this.serverList = serverList;
    }

    /**
     * Helper method to compress a byte array.
     * @param data the data to be compressed
     * @return the compressed data as an array of bytes
     * @throws IOException if reading/writing data fails
     */
    private static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream arr = new ByteArrayOutputStream(data.length);
        OutputStream gzip = new GZIPOutputStream(arr);
        gzip.write(data);
        // The stream must be closed before toByteArray so the gzip trailer is written. Reading
        // earlier would give a truncated stream.
        gzip.close();
        byte[] compressed = arr.toByteArray();
        arr.close();

        return compressed;
    }

    /**
     * Helper method used to build an URL from a base URL and a target {@link Nameable}.
     * @param baseUrl the API end point to be used in URL
     * @param target the {@link Nameable} object representing the final leg in URL path
     * @return the resulting URL used to perform the request
     */
    private static String buildUrl(String baseUrl, Nameable target) {
        if (target != null) {
            String name = target.getName();
            if (baseUrl.endsWith("/")) {
                baseUrl += name.startsWith("/") ? name.substring(1) : name;
            } else {
                baseUrl += name.startsWith("/") ? name : ("/" + name);
            }
            if (baseUrl.endsWith("/")) {
                baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
            }
        }
        return baseUrl;
    }

    /**
     * @return the value of benchmark interval in seconds
     */
    private long getBenchmarkInterval() {
        // The default is 2 * 60 * 60 = 7200 seconds, two hours. It is compared with elapsed
        // seconds in refreshServers.
        return this.context.getPreferences("LAMBADA_CLOUD_COMM")
                .getLong("dispatch_benchmark_interval_time", 2l * 60l * 60l);
    }

    /** Helper used to manage CloudDispatcher instances based on api end point
     * @param context the active context used to perform operations
     * @param baseUrl the api end point to be used
     * @param useBackupServers value denoting the usage of backup servers in the instance
     * @return an instance of the CloudDispatcher class
     */
    public static synchronized CloudDispatcher getInstance(AppContext context, String baseUrl, boolean useBackupServers) {
        // One instance per baseUrl. Later calls with the same URL get the existing instance and
        // their context and useBackupServers arguments are ignored.
        if (clients.get(baseUrl) == null) {
            clients.put(baseUrl, new CloudDispatcher(context, baseUrl, useBackupServers));
        }
		return clients.get(baseUrl);
    }

    /**
     * @return the time the servers were last refreshed
     */
    private long getLastRefreshTime() {
        // The default of 0 makes the first refresh due at once, because elapsed time is counted
        // from 0.
        return this.context.getPreferences("LAMBADA_CLOUD_COMM")
                .getLong("dispatch_last_refresh_time", 0l);
    }

    /**
     * Helper method used to query the client ID from BdCloudComm.
     * @return the value of the clientId property
     * @throws NullPointerException if BdCloudComm was not initialized earlier and clientId is null
     */
    private String fetchClientId() throws NullPointerException {
        String clientId = BdCloudComm.getNimbusClientId();
        if (clientId == null) {
            throw new NullPointerException("BdCloudComm not initialized");
        }
        return clientId;
    }

    /**
     * @return the set of saved backup servers
     */
    private Set<String> getSavedServers() {
        // Copied so later changes never touch the set returned by SharedPreferences.
        return new HashSet<>(this.context.getPreferences("LAMBADA_CLOUD_COMM")
                .getStringSet("dispatch_server_list", Collections.<String>emptySet()));
    }

    private static String identityUrl(String url) {
        return url;
    }

    private static String identityUrlFallback(String url) {
        return url;
    }

    /**
     * Performs a request synchronously. It determines elements to be set in
     * request based on passed parameters, sends the request and parses the response body.
     * @param url the api end point to be used in creating the resource URL
     * @param target an object representing the last leg in requested API URL
     * @param baseReq the main part of the request body to be sent
     * @param compressData value in case that request data must be compressed
     * @param requestCount number of previous attempts, sent as retry header when positive
     * @return the response object
     */
    private JSONObject requestJson(String url, Nameable target, BaseRequest baseReq, boolean compressData, int requestCount) throws InternetConnectionException{
        String clientId;
        try {
            // Without a client ID, null is returned before any network call or connectivity check.
            clientId = this.fetchClientId();
        } catch (NullPointerException e) {
            return null;
        }
		
        // Starts as true so that a NullPointerException from the connectivity check lets the
        // request go ahead. Only an explicit false throws InternetConnectionException.
        boolean isInternetAvailable = true;

        try {
            isInternetAvailable = BDUtils.isNetworkConnected(this.context);
        } catch (NullPointerException ignored) {}
        finally {
            if (!isInternetAvailable) {
                throw new InternetConnectionException();
            }
        }


        HttpUrl httpUrl = HttpUrl.get(buildUrl(url, target));

        Request.Builder reqBuilder = new Request.Builder()
                .url(httpUrl)
                .addHeader("Content-type", "application/json")
                .addHeader("X-Nimbus-ClientId", clientId)
                .addHeader("X-Nimbus-UUID", BdCloudComm.getNimbusUUID())
                .addHeader("User-Agent", BdCloudComm.buildUserAgentHeader());
        // The first attempt sends no retry header. The count keeps growing across servers, so
        // three servers with two attempts each send 1 to 5 on retries.
        if (requestCount > 0) {
            reqBuilder.addHeader("x-scan-retry", Integer.toString(requestCount));
        }

        // fetchJson passes no request, so no body is attached and no Content-Encoding header is
        // set.
        byte[] bodyData = baseReq != null ? baseReq.getBody() : null;
        if (bodyData != null) {
            if (compressData) {
                byte[] compressed;
                try {
                    compressed = compress(bodyData);
                    // The gzip header is added only after compression succeeds. On IOException the
                    // raw bytes are sent without it, so header and body always agree.
                    reqBuilder.addHeader("Content-Encoding", "gzip");
                } catch (IOException e) {
                    logger.error(tag, "Failed to compress request data.");
                    compressed = bodyData;
                }

                bodyData = compressed;
            }

            // The media type stays JSON even for gzipped data; compression is signalled only by
            // Content-Encoding.
            RequestBody body = RequestBody.create(bodyData, MediaType.get("application/json; charset=utf-8"));
            reqBuilder.post(body);
        } else {
            reqBuilder.get();
        }

        Request request = reqBuilder.build();
        Response response;

        try {
            response = httpClient
                    .newCall(request)
                    .execute();

            // A non-success status, a success with no body, or an unparsable body all yield null,
            // which makes the caller retry.
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    String bodyString = body.string();
                    return new JSONObject(bodyString);
                }
            } else {
                logger.error(tag, "Request failed with status code:" + response.code());
                response.close();
            }
        } catch (SocketTimeoutException | UnknownHostException e) {
            // Not reported
        } catch (IOException e) {
            // Timeouts and unknown hosts are silent; only other I/O failures are reported. Every
            // failure returns null.
            ErrorReporter.getInstance().report(e);
        } catch (JSONException e) {
            // Invalid response body
        }
        return null;
    }

    /**
     * @param benchmarkInterval the value of benchmark interval that was fetched
     */
    private void saveBenchmarkInterval(long benchmarkInterval) {
        this.context.getPreferences("LAMBADA_CLOUD_COMM")
                .edit()
                .putLong("dispatch_benchmark_interval_time", benchmarkInterval)
                .apply();
    }

    /**
     * @param lastRefreshTime last refresh time to be saved
     */
    private void saveLastRefreshTime(long lastRefreshTime) {
        this.context.getPreferences("LAMBADA_CLOUD_COMM")
                .edit()
                .putLong("dispatch_last_refresh_time", lastRefreshTime)
                .apply();
    }

    /**
     * @param serverList the list of fetched servers
     */
    private void saveServerList(Set<String> serverList) {
        this.context.getPreferences("LAMBADA_CLOUD_COMM")
                .edit()
                .putStringSet("dispatch_server_list", serverList)
                .apply();
    }

    /**
     * Helper method to normalize a server by adding the https prefix if missing.
     * @param server the server to be normalized
     * @return the URL with prefix and without trailing slash, or the base URL if the server is empty
     */
    private String normalizeServer(String server) {
        if(server == null || server.isEmpty())
            return baseUrl;

        // Any scheme starting with "http" is kept, so http and https URLs pass unchanged.
        if (!server.startsWith("http")) {
            server = "https://" + server;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }

        return server;
    }

    /**
     * Refreshes the benchmark interval and the cached servers once the benchmark interval has elapsed
     * since the last refresh.
     */
    synchronized protected void refreshServers() throws InternetConnectionException {
        long now = Clock.now();
        long lastRefreshTime = getLastRefreshTime();

        // abs keeps a clock set backwards from blocking refreshes. Division by 1000 gives seconds
        // to compare with the interval: a difference of 7,200,000 gives 7200, which meets the
        // default two hours.
        long diff = Math.abs(now - lastRefreshTime) / 1000;
        if (diff < getBenchmarkInterval()) {
            return;
        }

        JSONObject response = fetchJson(baseUrl, cache);
        // Returns before saving the refresh time, so a failed query is tried again on the next
        // post.
        if (response == null) {
            logger.error(tag, "bdnc query failed");
            return;
        }

        try {
            // A missing field throws JSONException and leaves the servers unchanged. The refresh
            // time is still saved below, so the next try waits a full interval.
            int benchmarkInterval = response.getInt("benchmarkInterval");
            logger.info(tag, " benchmarkInterval = " + benchmarkInterval);

            saveBenchmarkInterval(benchmarkInterval);

            JSONArray serverList = response.getJSONArray("servers");
            if (serverList != null) {
                logger.info(tag, "Loading backup server list... ");
                Set<String> freshList = new HashSet<>();
                for (int i = 0;i < serverList.length(); i++) {
                    String server = serverList.getString(i);
                    server = normalizeServer(server);

                    freshList.add(server);
                    logger.info(tag, " server = " + server);
                }

                // Clearing and refilling under the list's lock means the copy in
                // postJsonWithRetries sees either the old or the new list, never a mix.
                synchronized (this.serverList) {
                    this.serverList.clear();
                    this.serverList.addAll(freshList);
                    saveServerList(freshList);
                }
            }
        } catch (JSONException e) {
            logger.error(tag, "Failed to parse bdnc response. Will not refresh servers");
        }

        saveLastRefreshTime(Clock.now());
    }

    /**
     * Posts the data given by {@link BaseRequest} to {@link Nameable} (or to the base URL if the latter is null).
     * Compression is enabled.
     * @param target the object used to set the path
     * @param request the request to be sent
     * @return the result of the operation formatted as a {@link JSONObject}.
     * A {@code null} value means that the server request failed or the response was invalid.
     */
    public JSONObject postJson(final Nameable target, final BaseRequest request) throws InternetConnectionException {
        return postJsonWithRetries(target, request, true);
    }

    /**
     * Posts the data given by {@link BaseRequest} to {@link Nameable} (or to the base URL if the latter is null).
     * Compression is optional
     * @param target the object used to set the path
     * @param request the request to be sent
     * @param compress the value used in compression of request body
     * @return the result of the operation formatted as a {@link JSONObject}.
     * A {@code null} value means that the server request failed or the response was invalid.
     */
    public JSONObject postJsonWithRetries(final Nameable target, final BaseRequest request, boolean compress) throws InternetConnectionException {
        // Query at most 3 servers, the base one first, with up to 2 attempts each.

        List<String> serverList;

        if (useBackupServers) {
            // May throw InternetConnectionException before any request is sent.
            refreshServers();
            serverList = new ArrayList<>(this.serverList);
            // Shuffling spreads load across backups, while baseUrl is always inserted first.
            Collections.shuffle(serverList);
        } else {
            serverList = new ArrayList<>();
        }

        serverList.add(0, baseUrl);
        // At most 3 servers, with 2 attempts each, so at most 6 requests. For example, with five
        // backups only baseUrl and two random backups are tried.
        serverList = serverList.subList(0, Math.min(3, serverList.size()));
        JSONObject response = null;
        int requestCount = 0;
        for (String server : serverList) {
            int retryCount = 2;
            // A non-null response ends the attempts on this server, and the break below skips the
            // remaining servers.
            while (retryCount > 0 && response == null) {
                response = requestJson(server, target, request, compress, requestCount++);
                retryCount--;
            }
            // Server successful
            if (response != null) {
                break;
            }
        }
        return response;
    }

    /**
     * Posts the given {@code data} to {@code path}.
     * Compression is enabled.
     * @param path the path to be used
     * @param data the data to be sent
     * @return the result of the operation formatted as a {@link JSONObject}.
     * A {@code null} value means that the server request failed or the response was invalid.
     */
    public JSONObject postBytes(String path, final byte[] data) throws InternetConnectionException {
        // The lambda supplies path as the Nameable name, so buildUrl appends it to baseUrl or to
        // each backup server.
        return postJson(() -> identityUrl(path), new BytesRequest(data));
    }

    /**
     * Posts the given {@code data} to {@code path}.
     * @param path the path to be used
     * @param data the data to be sent
     * @param compress the value used in compression of request body
     * @return the result of the operation formatted as a {@link JSONObject}.
     * A {@code null} value means that the server request failed or the response was invalid.
     */
    public JSONObject postBytesCompressed(String path, final byte[] data, boolean compress) throws InternetConnectionException {
        return postJsonWithRetries(() -> identityUrlFallback(path), new BytesRequest(data), compress);
    }

    /**
     * Requests {@code cache} without a body and outputs the result as a {@link JSONObject}
     * @param requestUrl the url to be used
     * @param cache the object used to set the path
     * @return the result of the operation formatted as a {@link JSONObject}
     * A {@code null} value means that the server request failed or the response was invalid.
     */
    public JSONObject fetchJson(String requestUrl, Nameable cache) throws InternetConnectionException {
        // Makes a single attempt with no body, no compression and no retry header. Backup servers
        // are not used.
        return requestJson(requestUrl, cache, null,false, 0);
    }

    /**
     * Class used to memorize request body when coming from an array of bytes.
     */
    public static class BytesRequest extends BaseRequest {

        private final byte[] body;

        public BytesRequest(byte[] body) {
            super(new SdkVersionProvider());
            // The array is stored without copying, so changes the caller makes before sending
            // appear in the body.
            this.body = body;
        }

        /**
         * @return the content of request body object stored as a byte array
         */
        @Override
        public byte[] getBody() {
            return body;
        }
    }

    private static class SdkVersionProvider implements SdkInfo {
        @Override
        public String getSdkVersion() {
            return "";
        }
    }
}
