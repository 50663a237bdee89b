package submit;

import app.dispatch.CloudDispatcher;
import app.dispatch.Nameable;

import com.lantavia.lambada.shared.velroro.InternetConnectionException;
import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.lambada.shared.util.ThreadedQueue;

import reporting.ErrorReporter;

import app.evrovio.Logger;

import com.chilisecurity.security.R;

import payload.SubmitMessage;

/**
 * Shared queue base. Each subclass fixes its endpoint channel and queue name, and payloads are
 * posted as JSON.
 */
abstract class BaseSubmitter extends ThreadedQueue<SubmitMessage> {
    private final ErrorReporter errorHandler;
    private final CloudDispatcher nimbusClient;
    private final Nameable channel;
    private final Logger idProvider;
    private final String trackingId;
    final AppContext context;

    BaseSubmitter(final AppContext context, final Nameable channel, final String name, final ErrorReporter errorHandler, final Logger idProvider) {
        super(context, name, false, 1000, 300);
        this.context = context;
        this.channel = channel;
        this.errorHandler = errorHandler;
        this.idProvider = idProvider;
        this.trackingId = idProvider.getTag(this);
        this.nimbusClient = CloudDispatcher.getInstance(context, context.getString(R.string.scam_alert_server), true);
    }

    @Override
    public void process(final AppContext context, final SubmitMessage msg) {
        // A connection failure drops the message without reporting or requeueing it. Other
        // exceptions are not caught here.
        try {
            this.nimbusClient.postJsonWithRetries(this.channel, msg, true);
        } catch (InternetConnectionException ex) {
            // connection failures are ignored
        }
    }

    /**
     * The single path by which subclasses hand payloads to the queue.
     */
    void enqueue(final SubmitMessage message) {
        add(message);
    }
}
