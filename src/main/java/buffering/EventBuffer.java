package buffering;

import com.chilisecurity.security.R;
import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.lambada.shared.velroro.InternetConnectionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.device.AppStateManager;
import app.dispatch.CloudDispatcher;
import app.dispatch.ReportChannel;
import app.payload.EventPayload;
import app.evrovio.Logger;
import app.lambada.PermissionUtils;
import app.lambada.event.DetectionEvent;
import appinfo.AppVersion;
import cloud.CloudRequestSender;
import reporting.ErrorReporter;

/**
 * Sends behaviour (BX) events to the cloud as they happen, each kind of event of an app once,
 * until the cloud wipes the buffer or the app is updated or removed. The cloud answers with the
 * detections it makes; each goes to the SDK's event listener.
 */
public class EventBuffer {

    private final AppContext context;
    private final Logger logger = Logger.getInstance();
    private final String tag = logger.getTag(this);
    private final Set<String> sent = new HashSet<>();

    public EventBuffer(AppContext context) {
        this.context = context;
    }

    /** Marks the event as already sent. */
    public synchronized void add(String eventName) {
        sent.add(eventName);
    }

    /** Forgets every event sent, so each is sent again. */
    public synchronized void flush() {
        sent.clear();
    }

    /** Forgets the events sent for the package. */
    public synchronized void clearPackage(String packageName) {
        Iterator<String> iterator = sent.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().startsWith(packageName + "/")) {
                iterator.remove();
            }
        }
    }

    public void send(EventPayload payload) {
        String key = payload.getPackageName() + "/" + payload.getEventName();
        synchronized (this) {
            if (!sent.add(key)) {
                return;
            }
        }

        JSONObject response = null;
        try {
            JSONObject request = new JSONObject();
            request.put("s", ReportChannel.EVENTS.getId());
            request.put("bx", true);
            request.put("e", new JSONArray().put(payload.toJson()));
            request.put("d", AppStateManager.getInstance().getDeviceIdMd5());
            request.put("v", AppVersion.getVersion());

            CloudDispatcher dispatcher = CloudDispatcher.getInstance(context, context.getString(R.string.lambada_server), CloudRequestSender.isCloudEnabled());
            response = dispatcher.postBytes("lambada", request.toString().getBytes());
        } catch (JSONException e) {
            ErrorReporter.getInstance().report(e);
        } catch (InternetConnectionException e) {
            logger.error(tag, "No internet, couldn't send BX event");
        }

        // not sent: the event goes again next time it happens
        if (response == null) {
            synchronized (this) {
                sent.remove(key);
            }
            return;
        }

        JSONArray alerts = response.optJSONArray("alerts");
        if (alerts == null) {
            return;
        }
        for (int i = 0; i < alerts.length(); i++) {
            JSONObject alert = alerts.optJSONObject(i);
            if (alert == null) {
                continue;
            }
            DetectionEvent event = new DetectionEvent(alert.optString("pkn", payload.getPackageName()),
                    alert.optInt("code"), alert.optInt("type"), alert.optLong("ts", System.currentTimeMillis()));
            PermissionUtils.dispatchDetection(context, event);
        }
    }
}
