/*
 * Keeps one process-wide object that connects the cloud pieces: the first getInstance builds a
 * batch sender and a request sender over the shared ControlStage and EventDatabase, plus an event
 * buffer, runs CloudInitializer.init and then creates the live-event queue. Live events go from
 * sendEvent onto that queue, and its worker hands each payload to the buffer. Stored events leave
 * through sendEvents unless clean state is active. Control requests go out on a new thread when
 * clean state is due, or on the caller's thread through sendNow.
 */
package cloud;

import com.lantavia.lambada.velroro.NotEnoughTimePassedException;
import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.lambada.shared.util.ThreadedQueue;

import java.util.Locale;
import java.util.Objects;

import app.clean.ControlStage;
import app.packages.EventDatabase;
import buffering.EventBuffer;
import reporting.ErrorReporter;
import app.payload.EventPayload;
import app.evrovio.Logger;
import tasks.CloudTask;

public class CloudEventSender {

    /**
     * Set once by getInstance under the class lock.
     */
    private static CloudEventSender instance;

    private final ErrorReporter errorReporter;
    private final Logger logger;
    private final String tag;
    private final ControlStage controlStage;
    private final EventDatabase eventDatabase;

    private final EventBatchSender eventBatchSender;
    private final CloudRequestSender cloudRequestSender;

    private final EventBuffer eventBuffer;

    private final EventSendTask eventSendTask;

    /**
     * The database and control stage are obtained first because the batch sender, the request
     * sender and CloudInitializer.init all take them.
     */
    private CloudEventSender(AppContext appContext) {
        Objects.requireNonNull(appContext);

        errorReporter = ErrorReporter.getInstance();
        logger = Logger.getInstance();
        tag = logger.getTag(this);
        controlStage = ControlStage.getInstance(appContext);
        eventDatabase = EventDatabase.getInstance(appContext);
        eventBatchSender = new EventBatchSender(appContext, eventDatabase);
        cloudRequestSender = new CloudRequestSender(appContext, controlStage);
        eventBuffer = new EventBuffer(appContext);

        CloudInitializer.getInstance().init(appContext, eventDatabase);

        eventSendTask = new EventSendTask(appContext);
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; the context passed on
     * any later call is ignored.
     */
    public static synchronized CloudEventSender getInstance(AppContext appContext) {
        if (instance == null) {
            instance = new CloudEventSender(appContext);
        }
        return instance;
    }

    /**
     * Does nothing unless the control stage reports that a clean state is due.
     */
    public void requestSendAsync() {
        if (controlStage.isCleanStateDue()) {
            cloudRequestSender.sendAsync();
        }
    }

    /**
     * Runs on the caller's thread and throws when the send interval has not elapsed; it returns
     * quietly with no network or while another send holds the lock.
     */
    public void sendNow() throws NotEnoughTimePassedException {
        cloudRequestSender.sendIfAllowed();
    }

    public void flushBuffer() {
        eventBuffer.flush();
    }

    /**
     * Forgets the BX events sent for the package, so they are sent again.
     */
    public void clearPackage(String packageName) {
        eventBuffer.clearPackage(packageName);
    }

    public void recordEvent(String eventName) {
        eventBuffer.add(eventName);
    }

    /**
     * Only logs and queues the payload; it reaches the buffer later, on the queue's worker thread.
     */
    public void sendEvent(EventPayload eventPayload) {
        logger.info(tag, String.format(Locale.UK, "Will send %s BX event", eventPayload.getEventName()));
        eventSendTask.add(eventPayload);
    }

    public void sendEvents() {
        // While clean state is active the stored events stay in the database for a later call.
        if (controlStage.isCleanStateActive()) {
            logger.info(tag, "Sending to cloud is temporary disabled for this device");
            return;
        }

        eventBatchSender.sendAsync();
    }

    private class EventSendTask extends ThreadedQueue<CloudTask> {
        public EventSendTask(AppContext appContext) {
            super(appContext, "LiveEventSending", false, 100, 60);
        }

        @Override
        public void process(AppContext appContext, CloudTask task) {
            // The check is an exact class match, so any other CloudTask type, including a subclass
            // of EventPayload, is dropped without a log.
            if (task.getClass().equals(EventPayload.class))
                eventBuffer.send((EventPayload) task);
        }
    }


}
