package app.ralvorio;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.velroro.BdCloudComm;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

public class CloudQuery {
    private static final String TAG = "a";
    private static String userAgent;

    private static String buildUserAgent(Context context) {
        if (context == null) {
            return null;
        }

        String packageName = context.getPackageName();
        String version = "1.0_default_version";

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            BDUtils.logDebugError(TAG, e.toString());
        }

        String osVersion = "Android " + Build.VERSION.RELEASE;

        return packageName + "/" + version + " (" + osVersion + "; " + Build.MODEL + "/" + Build.ID + ")";
    }

    public static String getUserAgent(Context context) {
        return userAgent != null ? userAgent : buildUserAgent(context);
    }

    public static String getProtocolId() {
        return "jose/scanner_v3\u0000";
    }

    public static CloudResponse queryCloud(Context context, byte[][] requests, byte[] protocolId, String defaultServer) {
        return queryCloudWithHeaders(context, requests, protocolId, defaultServer, null);
    }

    public static CloudResponse queryCloudWithHeaders(Context context, byte[][] requests, byte[] protocolId, String defaultServer, List<Pair<String, String>> headers) {
        BDUtils.logDebugDebug(TAG, "queryCloud");

        CloudResponse result = new CloudResponse(-101, requests.length, "Unable to pack binary request");

        byte[] queries;
        try {
            BDUtils.logDebugDebug(TAG, "packing " + requests.length + " binary requests");
            queries = RequestPacker.packBatch(protocolId, requests);
        } catch (IOException e) {
            BDUtils.logDebugError(TAG, "Unable to pack binary request");
            BDUtils.logDebugError(TAG, Log.getStackTraceString(e));
            return result;
        }

        ServerDispatcher.refreshConfig(context);
        List<String> serverList = ServerDispatcher.getServerList(context);
        if (!defaultServer.equals(serverList.get(0))) {
            serverList.clear();
            serverList.add(ServerDispatcher.normalizeServerUrl(context, defaultServer));
        }
        int totalRetries = -1;

        for (String server : serverList) {
            //we'll try to contact each server twice
            //in case of failure we attempt a second time before trying out the next one
            for (int i = -1; i < 1; i++) {
                totalRetries++;
                result = queryServer(context, server, queries, requests.length, totalRetries, headers);
                if (result.statusCode == 200) {
                    return result;
                }
            }
        }
        return result;
    }

    private static CloudResponse queryServer(Context context, String serverUrl, byte[] queries, int reqNum, int totalRetries, List<Pair<String, String>> headers) {
        BDUtils.logDebugDebug(TAG, "querying " + serverUrl + " totalRetries: " + totalRetries);
        HttpURLConnection connection;
        ByteArrayOutputStream baos = null;
        final int BUFFER_SIZE = 8_192;
        final int MAX_MESSAGE_SIZE = 10_240;
        final int TIMEOUT = 30 * 1000;

        byte[] buffer = new byte[BUFFER_SIZE];

        try {
            URL url = new URL(serverUrl);
            BDUtils.logDebugDebug(TAG, "opening connection");
            connection = (HttpURLConnection) url.openConnection();
        } catch (MalformedURLException | UnknownHostException e) {
            BDUtils.logDebugError(TAG, Log.getStackTraceString(e));
            return new CloudResponse(-102, reqNum, "malformed / unknown host cloud URL: " + serverUrl);
        } catch (javax.net.ssl.SSLHandshakeException e) {
            BDUtils.logDebugError(TAG, Log.getStackTraceString(e));
            return new CloudResponse(-105, reqNum, "SSLHandshakeException when opening connection to " + serverUrl);
        } catch (IOException e) {
            BDUtils.logDebugError(TAG, Log.getStackTraceString(e));
            return new CloudResponse(-101, reqNum, "IO exception when opening connection to " + serverUrl);
        }
        BDUtils.logDebugDebug(TAG, "opened");

        try {
            connection.setDoOutput(true);
            connection.setDoInput(true);
            String clientid = BdCloudComm.getNimbusClientId();
            if (!TextUtils.isEmpty(clientid))
                connection.setRequestProperty("X-Nimbus-ClientId", clientid);

            String uuid = BdCloudComm.getNimbusUUID();
            if (!TextUtils.isEmpty(uuid))
                connection.setRequestProperty("X-Nimbus-UUID", uuid);

            String userAgent = buildUserAgent(context);
            if (!TextUtils.isEmpty(userAgent)) {
                connection.setRequestProperty("User-Agent", userAgent);
            }

            connection.setRequestProperty("Content-type", "application/octet-stream");
            if (totalRetries > 0) {
                BDUtils.logDebugDebug(TAG, "set x-scan-retry = " + totalRetries);
                connection.setRequestProperty("x-scan-retry", Integer.toString(totalRetries));
            }

            if (headers != null) {
                for (Pair<String, String> header : headers) {
                    connection.setRequestProperty(header.first, header.second);
                }
            }

            connection.setFixedLengthStreamingMode(queries.length);
            connection.setConnectTimeout(TIMEOUT); //30 seconds
            connection.setReadTimeout(TIMEOUT); //30 seconds

            BDUtils.logDebugDebug(TAG, "getting output stream");
            OutputStream stream = connection.getOutputStream();
            BDUtils.logDebugDebug(TAG, "writing to output");
            stream.write(queries);
            stream.close();
            BDUtils.logDebugDebug(TAG, "serverWrite " + queries.length + " bytes");


            BDUtils.logDebugDebug(TAG, "getting response");
            int responseLength = connection.getContentLength();
            BDUtils.logDebugDebug(TAG, "response content length: " + responseLength);
            baos = new ByteArrayOutputStream(Math.max(responseLength, 0));
            int responseCode = connection.getResponseCode();
            BDUtils.logDebugDebug(TAG, "Server status code " + responseCode);
            if (responseCode >= 400 && responseCode <= 599) {
                InputStream is = new BufferedInputStream(connection.getErrorStream());

                // truncate to MAX_MESSAGE_SIZE
                int totalRead = 0;
                for (int read; ((read = is.read(buffer, 0, BUFFER_SIZE)) != -1) && totalRead < MAX_MESSAGE_SIZE; ) {
                    totalRead += read;
                    baos.write(buffer, 0, read);
                }
                is.close();
                baos.close();

                return new CloudResponse(responseCode, null, reqNum, "invalid server response" + "(HTTP " + responseCode + ") : " + Arrays.toString(baos.toByteArray()), queries.length, 0);
            }

            BDUtils.logDebugDebug(TAG, "http " + responseCode + ", getting response");
            if (responseLength > 0) { //some valid response was received
                BDUtils.logDebugDebug(TAG, "getting input stream");
                InputStream is = new BufferedInputStream(connection.getInputStream());
                BDUtils.logDebugDebug(TAG, "got input stream");
                int totalRead = 0;
                for (int read; (read = is.read(buffer, 0, BUFFER_SIZE)) != -1; ) {
                    baos.write(buffer, 0, read);
                    totalRead += read;
                }

                is.close();

                if (totalRead != responseLength) {
                    BDUtils.logDebugDebug(TAG, "SERVER RESPONSE INCOMPLETE");
                    return new CloudResponse(-108, null, reqNum, "SERVER RESPONSE INCOMPLETE", queries.length, totalRead); // server did not send complete response
                }

                BDUtils.logDebugDebug(TAG, "server sent me " + responseLength + " bytes");
                return new CloudResponse(200, baos.toByteArray(), reqNum, null, queries.length, baos.size());
            } else { // response length <= 0

                return new CloudResponse(-109, null, reqNum, "response length is " + responseLength, queries.length, 0); // server sent an invalid response
            }
        } catch (MalformedURLException | UnknownHostException e) { // from the connection.write
            BDUtils.logDebugError(TAG, "MalformedURLException / UnknownHostException: " + e.getMessage());
            BDUtils.logDebugError(TAG, Log.getStackTraceString(e));
            return new CloudResponse(-102, reqNum, "MalformedURLException/UnknownHostException: " + e.getMessage());
        } catch (javax.net.ssl.SSLHandshakeException e) {
            BDUtils.logDebugError(TAG, "SSLHandshakeException: " + e.getMessage());
            BDUtils.logDebugError(TAG, Log.getStackTraceString(e));
            return new CloudResponse(-105, reqNum, "SSLHandshakeException: " + e.getMessage());
        } catch (SocketTimeoutException e) {
            BDUtils.logDebugError(TAG, "SocketTimeoutException: " + e.getMessage());
            BDUtils.logDebugError(TAG, Log.getStackTraceString(e));
            return new CloudResponse(-103, reqNum, "SocketTimeoutException: " + e.getMessage());
        } catch (IOException e) {
            BDUtils.logDebugError(TAG, "IOException: " + e.getMessage());
            BDUtils.logDebugError(TAG, Log.getStackTraceString(e));
            return new CloudResponse(-101, reqNum, "IO error: " + e.getMessage());
        } catch (Exception e) {
            BDUtils.logDebugError(TAG, "Exception while getting response: " + e.getMessage());
            BDUtils.logDebugError(TAG, Log.getStackTraceString(e));
            return new CloudResponse(-101, reqNum, "Exception while getting response: " + e.getMessage());
        } finally {
            connection.disconnect();
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException ex) {
                    BDUtils.logDebugError(TAG, Log.getStackTraceString(ex));
                }
            }
        }
    }

    public static void setUserAgent(String userAgent) {
        CloudQuery.userAgent = userAgent;
    }
}
