/*
 * Drains stored events from EventDatabase to the server in a loop. Each pass loads a batch, wraps
 * the payloads with the channel id, the device id hash and the first entry's version, posts it,
 * and deletes the sent entries after a non-null reply. The loop ends when loadEntries returns
 * null, or earlier on any error or null reply. A static lock makes runs from all instances and
 * threads wait for one another. lastBatchSize carries the size of a batch that got a null reply
 * into the next run.
 */
package cloud;

import com.chilisecurity.security.R;

import com.lantavia.lambada.shared.velroro.InternetConnectionException;
import com.lantavia.lambada.shared.context.AppContext;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.device.AppStateManager;
import app.dispatch.CloudDispatcher;
import app.dispatch.ReportChannel;
import app.packages.EventDatabase;
import app.packages.StoredEntry;
import reporting.ErrorReporter;
import app.evrovio.Logger;

class EventBatchSender {
    /**
     * Static, so runs started by different instances or threads never overlap.
     */
    private static final Object lock = new Object();
    private final EventDatabase eventDatabase;
    private final AppContext appContext;
    private final AppStateManager appStateManager;

    private final Logger logger;
    private final String tag;

    /**
     * Zero means no failed batch is pending, and the loop then asks for 1024 entries.
     */
    private int lastBatchSize;

    EventBatchSender(AppContext appContext, EventDatabase eventDatabase) {
        lastBatchSize = 0;

        logger = Logger.getInstance();
        tag = logger.getTag(this);

        this.eventDatabase = eventDatabase;
        this.appContext = appContext;
        this.appStateManager = AppStateManager.getInstance();
    }

    private void sendBatches() {
        synchronized (lock) {
            while (true) {
                // a failed batch is retried with the same size, otherwise up to 1024 entries are sent
                int lastBatchSize = this.lastBatchSize;
                if (lastBatchSize <= 0) {
                    lastBatchSize = 1024;
                }

                ArrayList<StoredEntry> batch = eventDatabase.loadEntries(lastBatchSize);
                // A null result is the only exit that means nothing is left to send.
                if (batch == null) {
                    break;
                }

                JSONArray payloads = new JSONArray();
                ArrayList<String> entryIdList = new ArrayList<>();

                for (StoredEntry storedEntry : batch) {
                    entryIdList.add(storedEntry.entryId);
                    payloads.put(storedEntry.payload);
                }

                JSONObject requestJson = new JSONObject();
                try {
                    requestJson.put("s", ReportChannel.EVENTS.getId());
                    requestJson.put("e", payloads);
                    requestJson.put("d", appStateManager.getDeviceIdMd5());
                    // The whole batch is sent under the version of its first entry.
                    requestJson.put("v", batch.get(0).version);
                } catch (JSONException e) {
                    // The run stops and the entries stay stored, with lastBatchSize unchanged.
                    ErrorReporter.getInstance().report(e);
                    return;
                }

                CloudDispatcher dispatcher = CloudDispatcher.getInstance(appContext, appContext.getString(R.string.lambada_server), CloudRequestSender.isCloudEnabled());
                JSONObject response;
                try {
                    response = dispatcher.postBytes("lambada", requestJson.toString().getBytes());
                } catch (InternetConnectionException e) {
                    // Offline: the entries stay stored and lastBatchSize keeps its value for the
                    // next run.
                    return;
                }

                if (response == null) {
                    // Records the size actually loaded, not the size asked for. If 1024 were asked
                    // for and 300 came back, the next run asks for 300.
                    this.lastBatchSize = batch.size();
                    return;
                }

                // Reset before deleting, so the next pass of the loop asks for a full 1024 again,
                // and only the ids from this batch are removed.
                this.lastBatchSize = 0;
                eventDatabase.deleteEntries(entryIdList);
            }
        }
    }

    void sendAsync() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                sendBatches();
            }
        })).start();
    }
}
