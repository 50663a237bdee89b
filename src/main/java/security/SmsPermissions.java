/*
 * Exposes the Android permission names for reading and receiving SMS through a static getter.
 */
package security;

public final class SmsPermissions {
    private static final String[] smsPermissions = new String[]{
            "android.permission.READ_SMS", "android.permission.RECEIVE_SMS"};

    public static final String[] getSmsPermissions() {
        return smsPermissions;
    }
}
