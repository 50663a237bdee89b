package events;

import notification.StatusNotification;

import sms.SmsMessage;

/**
 * Turns the notification of an incoming message, posted by the SMS app, into the message it
 * shows: sender from the title, body from the text, inbox (box type 1), sub type 2 (read from a
 * notification).
 */
public class EventFactory {

    public static SmsMessage create(StatusNotification notification) {
        return new SmsMessage(notification.getTitle(), notification.getText(), notification.getCreationTime(),
                1, 2, 0, -1, notification.getPackageName());
    }
}
