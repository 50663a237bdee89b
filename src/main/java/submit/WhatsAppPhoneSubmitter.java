package submit;

import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.zenlavex.alerts.data.urls.LambadaNotificationUrl;
import com.lantavia.zenlavex.alerts.data.urls.LambadaSmsUrl;
import com.lantavia.zenlavex.alerts.data.urls.LambadaSocialMessageUrl;
import com.lantavia.zenlavex.alerts.data.urls.LambadaUrl;

import reporting.ErrorReporter;

import app.evrovio.Logger;

import app.contact.ContactCache;

import parser.ParseResult;

import notification.StatusNotification;

import app.accessibility.result.MessageNodeResult;
import app.accessibility.result.NodeResult;

import sms.ReceivedSmsInfo;
import sms.SmsInfo;

import endpoints.Endpoints;

import payload.PhoneSubmitMessage;

/**
 * Queues phone-submit payloads. Notifications and social messages are accepted only from
 * com.whatsapp; SMS is accepted from any source.
 */
final class WhatsAppPhoneSubmitter extends BaseSubmitter {
    private final ErrorReporter errorHandler;

    WhatsAppPhoneSubmitter(final AppContext context, final ErrorReporter errorHandler, final Logger idProvider) {
        super(context, Endpoints.PHONE_SUBMIT, "PhoneSubmit", errorHandler, idProvider);
        this.errorHandler = errorHandler;
    }

    private void enqueueMessage(final SmsInfo address, final LambadaUrl message, final String originPackage, final boolean isAppForeground) {
        // True only for a ReceivedSmsInfo that reports isReceived; every other SmsInfo counts as
        // not received.
        final boolean smsReception = address instanceof ReceivedSmsInfo && ((ReceivedSmsInfo)address).isReceived();
        enqueue(PhoneSubmitMessage.fromSms(super.context, originPackage, address, message, smsReception, isAppForeground));
    }

    private void enqueueNotification(final LambadaNotificationUrl message, final String originPackage, final boolean isAppForeground) {
        // On a contact cache miss, falls back to a ParseResult built from the raw text with all
        // three flags false.
        ParseResult result = ContactCache.getInstance().getEntry(message.text);
        if (result == null) {
            result = new ParseResult(message.text, false, false, false);
        }
        final StatusNotification notification = message.notification;
        // A missing notification is reported and the alert is dropped, yet submitNotification
        // still returns true to its caller.
        if (notification == null) {
            this.errorHandler.report(new IllegalStateException());
            return;
        }
        final PhoneSubmitMessage msg = PhoneSubmitMessage.fromNotification(super.context, originPackage, notification, result, message, isAppForeground);
        // If fromNotification yields no payload, nothing is enqueued.
        if (msg == null) {
            return;
        }
        this.enqueue(msg);
    }

    void submitSms(final LambadaSmsUrl message, final String originPackage, final boolean isAppForeground) {
        this.enqueueMessage(message.sms, message, originPackage, isAppForeground);
    }

    boolean submitNotification(final LambadaNotificationUrl message, final String originPackage, final boolean isAppForeground) {
        if ("com.whatsapp".equals(message.getOrigin())) {
            this.enqueueNotification(message, originPackage, isAppForeground);
            return true;
        }
        return false;
    }

    boolean submitSocialMessage(final LambadaSocialMessageUrl message, final String originPackage, final boolean isAppForeground) {
        final NodeResult messageNode = message.getMessage();
        if (!"com.whatsapp".equals(messageNode.getPackageName())) {
            return false;
        }
        // Any com.whatsapp node is taken to be a MessageNodeResult; another node type throws
        // ClassCastException here.
        final MessageNodeResult msgNode = (MessageNodeResult)messageNode;
        final ParseResult parseResult = msgNode.getParseResult();
        // Without a parse result there is nothing to submit, so the message is refused with false.
        if (parseResult == null) {
            return false;
        }
        final PhoneSubmitMessage msg = PhoneSubmitMessage.fromSocialMessage(super.context, originPackage, msgNode, parseResult, message, isAppForeground);
        if (msg == null) {
            return false;
        }
        this.enqueue(msg);
        return true;
    }
}
