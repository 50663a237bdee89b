/*
 * Names the notification text fields, each with a distinct bit, so field sets can be combined with
 * OR.
 */
package notification;

public enum NotificationField {

        TITLE(0x01),
        TEXT(0x02),
        SUB_TEXT(0x04),
        TICKER_TEXT(0x08),
        BIG_TEXT(0x10);

        public final int flag;

        NotificationField(int flag) {
            this.flag = flag;
        }

    }
