/*
 * Sends the locally recorded cache-hit logs to a cloud endpoint and removes them once they are
 * accepted. uploadPending reads all logs in timestamp order and passes slices of up to 2000 to
 * uploadBatch. uploadBatch builds one JSON request that groups entries by md5, packs it and sends
 * it through CloudQuery. On a 200 status the batch's rows are deleted up to its newest timestamp,
 * and any other status throws and stops the remaining batches.
 */
package app.cache;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.ralvorio.CloudQuery;
import app.ralvorio.CloudResponse;
import app.ralvorio.RequestPacker;

import com.bd.android.shared.BDUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheUploader {
    private final CacheStore store;
    private final String firmwareVersion;
    private final Context context;

    public CacheUploader(Context context, String firmwareVersion) {
        this.store = new CacheStore(context);
        this.firmwareVersion = firmwareVersion;
        this.context = context;
    }

    /**
     * Each scan carries only its time, type and message, because md5 and package are stored once
     * on the enclosing report.
     */
    private static JSONObject toJson(CacheStore.LogEntry logEntry) throws JSONException {
        JSONObject scan = new JSONObject();
        scan.put("t", logEntry.timestamp);
        scan.put("c", logEntry.type);
        scan.put("m", logEntry.message);
        return scan;
    }

    private static JSONArray getSupportedAbis() {
        JSONArray arr = new JSONArray();
        for (String abi : Build.SUPPORTED_ABIS) {
            arr.put(abi);
        }
        return arr;
    }

    private void uploadBatch(List<CacheStore.LogEntry> logs) throws JSONException {
        JSONObject json = new JSONObject();
        // The device id is optional: the d key is left out when none is returned, and otherwise it
        // is lowercased with a fixed locale.
        String md5DeviceId = BDUtils.getDeviceId(context, true);
        if (md5DeviceId != null) {
            json.put("d", md5DeviceId.toLowerCase(Locale.ENGLISH));
        }
        json.put("a", getSupportedAbis());
        if (!TextUtils.isEmpty(firmwareVersion)) {
            json.put("fv", firmwareVersion);
        }
        // Entries that share an md5 are merged into one report, whose p comes from the first such
        // entry. For example, three hits for one md5 give one report with three scans.
        Map<String, JSONObject> byMd5 = new HashMap<>();
        // Tracks the newest timestamp in the batch, which sets the bound for the delete after a
        // successful upload.
        long maxTimestamp = 0;
        for (CacheStore.LogEntry entry : logs) {
            maxTimestamp = Math.max(maxTimestamp, entry.timestamp);
            JSONObject report = byMd5.get(entry.md5);
            if (report == null) {
                report = new JSONObject();
                report.put("m", entry.md5);
                report.put("p", entry.pkg);
                report.put("scans", new JSONArray());
                byMd5.put(entry.md5, report);
            }
            report.getJSONArray("scans").put(toJson(entry));
        }

        json.put("s", new JSONArray(byMd5.values()));

        byte[][] packets = new byte[1][];
        packets[0] = RequestPacker.packMessageType4099(json.toString().getBytes(StandardCharsets.UTF_8));
        CloudResponse resp = CloudQuery.queryCloud(context,
                packets,
                CloudQuery.getProtocolId().getBytes(),
                CloudQuery.getUserAgent(context));
        // A null message is filled with the status code before the exception is thrown.
        if (resp.statusCode != 200) {
            if (resp.message == null) {
                resp.message = "http code " + resp.statusCode;
            }
            throw new RuntimeException("local cache logs upload error: " + resp.message);
        }

        // if upload is successful -> delete logs from database
        store.deleteLogsBefore(maxTimestamp);
    }

    /**
     * Uploads logs to backend in batches and deletes successful uploads from database.
     * Returns the number of uploaded logs (nb: original list size before deleting uploaded items)
     */
    public int uploadPending() {
        // The class-wide lock stops two uploaders in one process from reading and deleting the
        // same logs at the same time.
        synchronized (CacheUploader.class) {
            try {
                List<CacheStore.LogEntry> logs = store.getLogs();
                int BATCH_SIZE = 2_000;
                int i = 0;

                while (i < logs.size()) {
                    // For 4500 logs the slices are [0,2000), [2000,4000) and [4000,4500). A
                    // failure leaves the earlier batches already deleted.
                    uploadBatch(logs.subList(i, Math.min(logs.size(), i + BATCH_SIZE)));
                    i += BATCH_SIZE;
                }

                // Counts every log read at the start, not the rows that were removed.
                return logs.size();
            } catch (JSONException e) {
                throw new RuntimeException("json?", e);
            }
        }
    }
}
