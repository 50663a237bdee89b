package submit;

import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.zenlavex.alerts.data.urls.LambadaNotificationUrl;
import com.lantavia.zenlavex.alerts.data.urls.LambadaSmsUrl;
import com.lantavia.zenlavex.alerts.data.urls.LambadaSocialMessageUrl;

import reporting.ErrorReporter;

import app.evrovio.Logger;

/**
 * Routes each alert kind to one of two queues. The plain submit methods use the phone submitter,
 * and the flagged SMS path uses the SMS submitter.
 */
public class AlertSubmitter {
    private final SmsSubmitter smsSubmitter;
    private final WhatsAppPhoneSubmitter whatsAppSubmitter;

    public AlertSubmitter(AppContext ctx, ErrorReporter errorHandler, Logger idProvider) {
        smsSubmitter = new SmsSubmitter(ctx, errorHandler, idProvider);
        whatsAppSubmitter = new WhatsAppPhoneSubmitter(ctx, errorHandler, idProvider);
    }

    /**
     * Unlike submitSmsWithFlags, this uses the phone queue, which enqueues SMS without any package
     * check.
     */
    public void submitSms(LambadaSmsUrl urlResult, String originPackage, boolean isAppForeground) {
        whatsAppSubmitter.submitSms(urlResult, originPackage, isAppForeground);
    }

    /**
     * Returns false only when the origin is not com.whatsapp. A notification dropped later still
     * returns true.
     */
    public boolean submitNotification(LambadaNotificationUrl notification, String origin, boolean isAppForeground) {
        return whatsAppSubmitter.submitNotification(notification, origin, isAppForeground);
    }

    public boolean submitSocialMessage(LambadaSocialMessageUrl socialMessage, String originPackage, boolean isAppForeground) {
        return whatsAppSubmitter.submitSocialMessage(socialMessage, originPackage, isAppForeground);
    }

    public void submitSmsWithFlags(LambadaSmsUrl smsUrl, String package_name, boolean debug, boolean monitorSms) {
        smsSubmitter.submitSms(smsUrl, package_name, debug, monitorSms);
    }

    public boolean submitNotificationWithFlags(LambadaNotificationUrl socialMessage, String originPackage, boolean isAppForeground, boolean monitorNotifications) {
        return false;
    }
}
