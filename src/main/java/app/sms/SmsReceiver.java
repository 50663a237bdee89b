package app.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import events.EventDispatcher;
import events.SmsEventListener;
import sms.SmsMessage;
import startup.AppInitializer;

/**
 * Receives incoming short messages (SMS_RECEIVED, declared in the manifest) and dispatches each
 * one, its parts joined, through EventDispatcher to the scam-alert SMS sensor and the behaviour
 * monitor. register/unregister hand the messages to a monitor as SmsEvents.
 */
public class SmsReceiver extends BroadcastReceiver {

    private static final Map<SmsListener, SmsEventListener> listeners = new ConcurrentHashMap<>();

    public static void register(Context context, final SmsListener listener) {
        SmsEventListener adapter = new SmsEventListener() {
            @Override
            public void onSms(SmsMessage sms) {
                listener.onSms(new SmsEvent(sms));
            }
        };
        listeners.put(listener, adapter);
        EventDispatcher.register(context, adapter);
    }

    public static void unregister(Context context, SmsListener listener) {
        SmsEventListener adapter = listeners.remove(listener);
        if (adapter != null) {
            EventDispatcher.unregister(context, adapter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }

        AppInitializer.init(context);

        android.telephony.SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (parts == null) {
            return;
        }

        // A long message arrives in several parts from one sender: join them in order.
        Map<String, StringBuilder> bodies = new LinkedHashMap<>();
        Map<String, Long> times = new LinkedHashMap<>();
        for (android.telephony.SmsMessage part : parts) {
            if (part == null) {
                continue;
            }
            String address = part.getOriginatingAddress();
            StringBuilder body = bodies.get(address);
            if (body == null) {
                body = new StringBuilder();
                bodies.put(address, body);
                times.put(address, part.getTimestampMillis());
            }
            if (part.getMessageBody() != null) {
                body.append(part.getMessageBody());
            }
        }

        int subscriptionId = intent.getIntExtra("subscription", -1);
        int simSlot = intent.getIntExtra("slot", 0);
        String smsApp = Telephony.Sms.getDefaultSmsPackage(context);
        for (Map.Entry<String, StringBuilder> entry : bodies.entrySet()) {
            EventDispatcher.dispatch(new SmsMessage(entry.getKey(), entry.getValue().toString(), times.get(entry.getKey()),
                    1, 0, simSlot, subscriptionId, smsApp));
        }
    }
}
